/*
 * Subclasses implement the FeedAdListener callbacks and read the two public fields set here to
 * reach their own list and key.
 */
package com.sdk;

import com.tornerel.ads.core.api.ad.feedlist.FeedList;
import com.tornerel.ads.core.api.listener.newapi.FeedAdListener;

/**
 * A feed list's listener that knows its list and the width key its views are cached under.
 */
public abstract class MyFeedAdListener implements FeedAdListener {
    public FeedList mFeedList;
    public String mWidth;

    public MyFeedAdListener(FeedList feedList, String width) {
        mFeedList = feedList;
        mWidth = width;
    }
}

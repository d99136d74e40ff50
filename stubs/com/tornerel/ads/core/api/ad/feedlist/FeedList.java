// Stand-in for the ad SDK's feed list (an ad service, not rebuilt): a load gives setCount(n) feeds.
package com.tornerel.ads.core.api.ad.feedlist;

import android.app.Activity;

import com.tornerel.ads.core.api.ad.config.AdSize;
import com.tornerel.ads.core.api.listener.newapi.FeedAdListener;
import com.tornerel.ads.core.api.model.AdType;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.BaseAd;

import java.util.ArrayList;
import java.util.List;

public class FeedList extends BaseAd<FeedAdListener> {
    private final Activity activity;
    private int count = 1;
    private AdSize expressAdSize = new AdSize(320, 180);
    private final List<Feed> feeds = new ArrayList<>();

    public FeedList(Activity activity) {
        super(AdType.FEED_LIST);
        this.activity = activity;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setExpressAdSize(AdSize expressAdSize) {
        this.expressAdSize = expressAdSize;
    }

    public List<Feed> getFeedList() {
        return feeds;
    }

    @Override
    protected void loaded(ILineItem item) {
        feeds.clear();
        for (int i = 0; i < count; i++) {
            feeds.add(new Feed(this, activity, item, expressAdSize));
        }
        super.loaded(item);
    }

    void shown(ILineItem item, Feed feed) {
        call(l -> l.onAdShown(item, feed));
    }
}

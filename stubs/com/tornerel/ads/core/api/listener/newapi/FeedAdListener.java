// Stand-in for the ad SDK's feed list listener (an ad service, not rebuilt).
package com.tornerel.ads.core.api.listener.newapi;

import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.LoadListener;

public interface FeedAdListener extends LoadListener {
    void onAdShown(ILineItem lineItem, Feed feed);

    void onAdClicked(ILineItem lineItem, Feed feed);

    void onAdClosed(ILineItem lineItem, Feed feed);
}

// Stand-in for the ad SDK's listener of a banner or full-screen ad (an ad service, not rebuilt).
package com.tornerel.ads.core.api.listener.newapi;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.LoadListener;

public interface AdListener extends LoadListener {
    void onAdShown(ILineItem lineItem);

    void onAdClicked(ILineItem lineItem);

    void onAdClosed(ILineItem lineItem);
}

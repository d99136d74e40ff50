// Stand-in for the ad SDK's splash ad listener (an ad service, not rebuilt).
package com.tornerel.ads.core.api.listener.newapi;

import com.tornerel.ads.core.api.model.ILineItem;

public interface SplashAdListener extends AdListener {
    void onAdSkipped(ILineItem lineItem);
}

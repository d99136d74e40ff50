// Stand-in for the ad SDK's banner sizes (an ad service, not rebuilt).
package com.tornerel.ads.core.api.model;

import com.tornerel.ads.core.api.ad.config.AdSize;

public enum BannerAdSize {
    BANNER_320_50(new AdSize(320, 50));

    private final AdSize adSize;

    BannerAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }
}

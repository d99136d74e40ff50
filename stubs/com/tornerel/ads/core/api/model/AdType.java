// Stand-in for the ad SDK's ad types (an ad service, not rebuilt).
package com.tornerel.ads.core.api.model;

public enum AdType {
    SPLASH("splash"),
    REWARDED_VIDEO("rewardedVideo"),
    INTERSTITIAL("interstitial"),
    BANNER("banner"),
    FEED_LIST("feedList");

    private final String type;

    AdType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}

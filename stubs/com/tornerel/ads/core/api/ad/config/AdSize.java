// Stand-in for the ad SDK's express ad size in dp (an ad service, not rebuilt).
package com.tornerel.ads.core.api.ad.config;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

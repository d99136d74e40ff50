// Stand-in for the ad SDK's native ad layout (an ad service, not rebuilt): the stand-in's feed
// views have one plain look, so the layout's choices are not kept.
package com.tornerel.ads.core.api.ad.nativead.layout;

public class NativeAdLayout {
    public static NativeAdLayout getMediumLayout() {
        return new NativeAdLayout();
    }

    public NativeAdLayout setInteractiveArea(InteractiveArea interactiveArea) {
        return this;
    }
}

// Stand-in for the ad SDK's clickable-area choice of a native ad (an ad service, not rebuilt).
package com.tornerel.ads.core.api.ad.nativead.layout;

public class InteractiveArea {
    public static InteractiveArea All() {
        return new InteractiveArea();
    }
}

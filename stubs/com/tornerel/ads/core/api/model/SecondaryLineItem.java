// Stand-in for the ad SDK's line item of the network that a mediating network chose (an ad
// service, not rebuilt).
package com.tornerel.ads.core.api.model;

public class SecondaryLineItem {
    private final double eCPM;

    public SecondaryLineItem(double eCPM) {
        this.eCPM = eCPM;
    }

    public double geteCPM() {
        return eCPM;
    }
}

// Stand-in for the ad SDK's ad unit (an ad service, not rebuilt).
package com.tornerel.ads.core.api.model;

public class AdUnit {
    private final String id;

    public AdUnit(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

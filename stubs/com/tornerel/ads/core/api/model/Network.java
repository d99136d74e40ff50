// Stand-in for the ad SDK's ad networks (an ad service, not rebuilt): the three mediating networks
// the game names, and one direct network that the stand-in fills ads from by default.
package com.tornerel.ads.core.api.model;

public enum Network {
    TOUTIAO(1),
    MOBRAIN(2),
    APPLOVIN_MAX(3),
    TOPON(4);

    private final int networkId;

    Network(int networkId) {
        this.networkId = networkId;
    }

    public int getNetworkId() {
        return networkId;
    }
}

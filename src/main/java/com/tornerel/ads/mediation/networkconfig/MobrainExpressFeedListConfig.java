/*
 * An empty NetworkConfig: nothing can be set, so every instance is alike and callers simply chain
 * Builder().build().
 */
package com.tornerel.ads.mediation.networkconfig;

import com.tornerel.ads.core.api.ad.networkconfig.NetworkConfig;

/**
 * Express feed list settings of ad-mobrain. TorneRelAdsManager builds it with no options set.
 */
public class MobrainExpressFeedListConfig extends NetworkConfig {
    /**
     * The Builder constructor is private, so this factory is the only way to obtain one.
     */
    public static Builder Builder() {
        // Returns a new builder on each call. The builder keeps no state, so reusing one changes
        // nothing.
        return new Builder();
    }

    /**
     * Private, so only the nested Builder's build can create one.
     */
    private MobrainExpressFeedListConfig() {
    }

    public static class Builder {
        private Builder() {
        }

        public MobrainExpressFeedListConfig build() {
            return new MobrainExpressFeedListConfig();
        }
    }
}

// Stand-in for the ad SDK's base type of a network's settings (an ad service, not rebuilt).
package com.tornerel.ads.core.api.ad.networkconfig;

public abstract class NetworkConfig {
}

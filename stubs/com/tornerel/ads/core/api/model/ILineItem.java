// Stand-in for the ad SDK's description of the ad that filled a request (an ad service, not rebuilt).
package com.tornerel.ads.core.api.model;

public interface ILineItem {
    AdUnit getAdUnit();

    AdType getAdType();

    Network getNetwork();

    float getEcpm();

    /** The line item of the network that a mediating network chose, or null. */
    SecondaryLineItem getSecondaryLineItem();
}

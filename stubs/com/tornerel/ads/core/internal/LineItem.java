// Stand-in for the ad SDK's line item (an ad service, not rebuilt). An ad unit is filled from one
// fixed network at one fixed eCPM, unless a test's own call to setFill says otherwise.
package com.tornerel.ads.core.internal;

import com.tornerel.ads.core.api.model.AdType;
import com.tornerel.ads.core.api.model.AdUnit;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.api.model.SecondaryLineItem;

import java.util.HashMap;
import java.util.Map;

public class LineItem implements ILineItem {
    public static final Network DEFAULT_NETWORK = Network.TOUTIAO;
    public static final float DEFAULT_ECPM = 10f;
    private static final Map<String, LineItem> FILLS = new HashMap<>();

    private final AdUnit adUnit;
    private final AdType adType;
    private final Network network;
    private final float ecpm;
    private final SecondaryLineItem secondaryLineItem;

    private LineItem(String adUnitId, AdType adType, Network network, float ecpm, SecondaryLineItem secondaryLineItem) {
        this.adUnit = new AdUnit(adUnitId);
        this.adType = adType;
        this.network = network;
        this.ecpm = ecpm;
        this.secondaryLineItem = secondaryLineItem;
    }

    /** For tests only: how later loads of this ad unit are filled. */
    public static void setFill(String adUnitId, Network network, float ecpm, SecondaryLineItem secondaryLineItem) {
        FILLS.put(adUnitId, new LineItem(adUnitId, null, network, ecpm, secondaryLineItem));
    }

    static LineItem fill(String adUnitId, AdType adType) {
        LineItem set = FILLS.get(adUnitId);
        if (set == null) {
            return new LineItem(adUnitId, adType, DEFAULT_NETWORK, DEFAULT_ECPM, null);
        }
        return new LineItem(adUnitId, adType, set.network, set.ecpm, set.secondaryLineItem);
    }

    @Override
    public AdUnit getAdUnit() {
        return adUnit;
    }

    @Override
    public AdType getAdType() {
        return adType;
    }

    @Override
    public Network getNetwork() {
        return network;
    }

    @Override
    public float getEcpm() {
        return ecpm;
    }

    @Override
    public SecondaryLineItem getSecondaryLineItem() {
        return secondaryLineItem;
    }
}

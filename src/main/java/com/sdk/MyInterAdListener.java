/*
 * Subclasses implement the AdListener callbacks and use the two public fields to track their own
 * ad. Each listener gets its own list, empty when it is made.
 */
package com.sdk;

import com.tornerel.ads.core.api.ad.InterstitialAd;
import com.tornerel.ads.core.api.listener.newapi.AdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * An interstitial's listener that knows its ad. An entry in listInterAd marks a pending show
 * before a load, or a loaded ad after one.
 */
public abstract class MyInterAdListener implements AdListener {
    public List<Integer> listInterAd = new ArrayList<Integer>();
    public InterstitialAd mInterAd;

    public MyInterAdListener(InterstitialAd interAd, String adIdx) {
        mInterAd = interAd;
    }
}

// Stand-in for the ad SDK's interstitial ad (an ad service, not rebuilt): a shown ad reports
// onAdShown and then onAdClosed, as if the player closed it.
package com.tornerel.ads.core.api.ad;

import android.app.Activity;

import com.tornerel.ads.core.api.listener.newapi.AdListener;
import com.tornerel.ads.core.api.model.AdType;
import com.tornerel.ads.core.internal.BaseAd;

public class InterstitialAd extends BaseAd<AdListener> {
    public InterstitialAd(Activity activity) {
        super(AdType.INTERSTITIAL);
    }

    public void show(Activity activity, String sceneId) {
        show(sceneId, item -> {
            call(l -> l.onAdShown(item));
            call(l -> l.onAdClosed(item));
        });
    }
}

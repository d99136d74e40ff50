// Stand-in for the ad SDK's rewarded video (an ad service, not rebuilt): a shown ad plays to the
// end at once, rewards, and closes.
package com.tornerel.ads.core.api.ad;

import android.app.Activity;

import com.tornerel.ads.core.api.listener.newapi.RewardedVideoAdListener;
import com.tornerel.ads.core.api.model.AdType;
import com.tornerel.ads.core.internal.BaseAd;

public class RewardedVideoAd extends BaseAd<RewardedVideoAdListener> {
    public static class RewardItem {
    }

    public RewardedVideoAd(Activity activity) {
        super(AdType.REWARDED_VIDEO);
    }

    public void show(Activity activity, String sceneId) {
        show(sceneId, item -> {
            call(l -> l.onAdShown(item));
            call(l -> l.onVideoStarted(item));
            call(l -> l.onVideoCompleted(item));
            call(l -> l.onRewarded(item, new RewardItem()));
            call(l -> l.onAdClosed(item));
        });
    }
}

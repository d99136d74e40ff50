// Stand-in for the ad SDK's splash ad (an ad service, not rebuilt): once loaded it shows a plain
// dark blue view in its container, and closes it after a short countdown.
package com.tornerel.ads.core.api.ad;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.tornerel.ads.core.api.listener.newapi.SplashAdListener;
import com.tornerel.ads.core.api.model.AdType;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.BaseAd;

public class SplashAd extends BaseAd<SplashAdListener> {
    public static final long COUNTDOWN_MS = 1000;
    private final Activity activity;
    private ViewGroup container;
    private String sceneId;

    public SplashAd(Activity activity) {
        super(AdType.SPLASH);
        this.activity = activity;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    @Override
    protected void loaded(ILineItem item) {
        super.loaded(item);
        takeReady();
        Log.i("SplashAd", "show " + item.getAdUnit().getId() + " scene " + sceneId);
        final View view = new View(activity);
        view.setBackgroundColor(Color.rgb(0x1A, 0x23, 0x7E));
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        call(l -> l.onAdShown(item));
        handler.postDelayed(() -> {
            container.removeView(view);
            call(l -> l.onAdClosed(item));
        }, COUNTDOWN_MS);
    }
}

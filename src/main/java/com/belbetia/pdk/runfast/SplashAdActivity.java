/*
 * Shows a splash ad in a container view and finishes itself when the ad flow ends. onCreate reads
 * the ad unit and scene ids from the launching intent, starts the load, and arms a 3-second
 * fallback that finishes the activity. A successful load cancels that fallback, so the listener
 * decides when to close. Closing or failing also finishes, and reports '1' or '0' to the script
 * side through TorneRelAdsManager.callNativeFunc.
 */
package com.belbetia.pdk.runfast;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.sdk.TorneRelAdsManager;
import com.tornerel.ads.core.api.ad.SplashAd;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.newapi.SplashAdListener;
import com.tornerel.ads.core.api.model.ILineItem;

public class SplashAdActivity extends FragmentActivity {
    private Handler _exitHandler;
    private FrameLayout _splashContainer;
    private SplashAd _splashAd;
    /**
     * This static field outlives the activity, and each onCreate overwrites it.
     */
    private static String sceneId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ad);
        _splashContainer = findViewById(R.id.splash_ad_container);
        Intent intent = getIntent();
        String adIndex = intent.getStringExtra("adIndex");
        // Must be assigned before initSplash, which passes sceneId to the ad. A missing extra
        // stores null.
        sceneId = intent.getStringExtra("sceneId");
        initSplash(adIndex);
        _exitHandler = new Handler();
        // If neither onAdLoaded nor onAdFailedToLoad fires within 3000 ms, the activity finishes
        // without reporting any result.
        _exitHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toGameActivity();
            }
        }, 3000);
    }

    private void initSplash(String adIndex) {
        Log.e("Splash initSplash", adIndex);
        _splashAd = new SplashAd(this);
        _splashAd.setAdUnitId(adIndex);
        _splashAd.setContainer(_splashContainer);
        _splashAd.setSceneId(sceneId);
        _splashAd.setADListener(new SplashAdListener() {
            @Override
            public void onAdLoaded(ILineItem lineItem) {
                Log.e("Splash onAdLoaded", "");
                // After a load, only onAdClosed finishes the activity. onAdSkipped only logs.
                _exitHandler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onAdShown(ILineItem lineItem) {
                Log.e("Splash onAdShown", "");
            }

            @Override
            public void onAdSkipped(ILineItem lineItem) {
                Log.e("Splash onAdSkipped", "");
            }

            @Override
            public void onAdClosed(ILineItem lineItem) {
                Log.e("Splash onAdClosed", "");
                toGameActivity();
                TorneRelAdsManager.callNativeFunc("cc.douzi.NativeManager.lookAdRes('1')");
            }

            @Override
            public void onAdFailedToLoad(AdError adError) {
                Log.e("Splash onAdFailedToLoad", adError.toString());
                // Cancels the pending timeout so it cannot call finish again, then reports '0'.
                _exitHandler.removeCallbacksAndMessages(null);
                toGameActivity();
                TorneRelAdsManager.callNativeFunc("cc.douzi.NativeManager.lookAdRes('0')");
            }

            @Override
            public void onAdClicked(ILineItem lineItem) {
            }
        });
        _splashAd.loadAd();
    }

    /**
     * Starts nothing itself, so control returns to whatever launched this activity.
     */
    private void toGameActivity() {
        finish();
    }
}

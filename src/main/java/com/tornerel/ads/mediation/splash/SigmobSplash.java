/*
 * Adapts the Sigmob splash SDK to the mediation layer's CustomSplash contract. The constructor
 * initialises the SDK from the line item's server extras and builds a request only when given an
 * Activity. loadAd applies title, description and auto-hide settings, then creates a WindSplashAD
 * whose listener forwards each SDK callback to the splash listener, and fetches the ad without
 * showing it. getAdView later shows the loaded ad in the container.
 */
package com.tornerel.ads.mediation.splash;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.sigmob.windad.Splash.WindSplashAD;
import com.sigmob.windad.Splash.WindSplashADListener;
import com.sigmob.windad.Splash.WindSplashAdRequest;
import com.sigmob.windad.WindAdError;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomSplash;
import com.tornerel.ads.mediation.helper.SigmobHelper;
import com.tornerel.ads.mediation.networkconfig.SigmobSplashConfig;

public class SigmobSplash extends CustomSplash {

    private WindSplashAD splashAd;
    private WindSplashAdRequest adRequest;
    /**
     * Set by the first getAdView call so that showAd runs at most once per instance.
     */
    private boolean adShown;
    private Activity activity;
    /**
     * When false, activity and adRequest stay null, and loadAd must reject the request before
     * touching them.
     */
    private boolean hasActivityContext;

    public SigmobSplash(Context context, ILineItem lineItem) {
        super(context, lineItem);
        SigmobHelper.init(context, SigmobHelper.getAppId(lineItem.getServerExtras()),
                SigmobHelper.getAppKey(lineItem.getServerExtras()));
        if (context instanceof Activity) {
            hasActivityContext = true;
            activity = (Activity) context;
            adRequest = new WindSplashAdRequest(SigmobHelper.getPlacementId(lineItem.getServerExtras()), null, null);
            // Integer division turns the timeout into whole seconds, dropping the remainder: 7500
            // gives 7, which is applied, while 5000 gives 5, which is not, so the SDK keeps its
            // own fetch delay.
            int requestTimeOut = lineItem.getRequestTimeOut() / 1000;
            if (requestTimeOut > 5) {
                adRequest.setFetchDelay(requestTimeOut);
            }
        }
    }

    @Override
    protected void loadAd() {
        // Guards against the null adRequest and activity left by a non-Activity context, reporting
        // an invalid request instead.
        if (!hasActivityContext) {
            getSplashAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST().appendError("Context is not Activity"));
            return;
        }
        SigmobSplashConfig config = getNetworkConfigOrGlobal(SigmobSplashConfig.class);
        LogUtil.d(TAG, config != null ? "Has SigmobSplashConfig" : "Don't Has SigmobSplashConfig");

        String title = getAdConfig().getSplashTitle();
        String desc = getAdConfig().getSplashDesc();
        LogUtil.d(TAG, "AdConfig Title: " + title + ", Desc: " + desc);
        // Empty or null values are skipped, so the request keeps whatever the SDK uses by default.
        if (!TextUtils.isEmpty(title)) {
            adRequest.setAppTitle(title);
        }
        if (!TextUtils.isEmpty(desc)) {
            adRequest.setAppDesc(desc);
        }
        // default false
        if (config != null) {
            adRequest.setDisableAutoHideAd(config.getDisableAutoHideAd());
            LogUtil.d(TAG, "AdConfig DisableAutoHideAd: " + config.getDisableAutoHideAd());
        } else {
            // Without a network or global config, auto-hide is set to false explicitly.
            adRequest.setDisableAutoHideAd(false);
            LogUtil.d(TAG, "Default DisableAutoHideAd: false");
        }

        splashAd = new WindSplashAD(activity, adRequest, new WindSplashADListener() {
            @Override
            public void onSplashAdSuccessPresent() {
                LogUtil.d(TAG, "onSplashAdSuccessPresentScreen");
                getSplashAdListener().onAdShown();
            }

            @Override
            public void onSplashAdSuccessLoad() {
                LogUtil.d(TAG, "onSplashAdSuccessLoad");
                getSplashAdListener().onAdLoaded();
            }

            @Override
            public void onSplashAdFailToLoad(final WindAdError error, String placeId) {
                LogUtil.e(TAG, "onSplashAdFailToLoad: " + error.toString());
                getSplashAdListener().onAdFailedToLoad(SigmobHelper.getAdError(error));
            }

            @Override
            public void onSplashAdClicked() {
                LogUtil.d(TAG, "onSplashAdClicked");
                getSplashAdListener().onAdClicked();
            }

            @Override
            public void onSplashClosed() {
                LogUtil.d(TAG, "onSplashClosed");
                getSplashAdListener().onAdClosed();
            }
        });
        // Only fetches the ad; display is deferred until getAdView supplies the container.
        splashAd.loadAdOnly();
    }

    @Override
    protected void destroy() {

    }

    @Override
    protected View getAdView() {
        // Requires loadAd to have run, since splashAd is created there; later calls just return
        // the same container.
        if (!adShown) {
            adShown = true;
            splashAd.showAd(getContainer());
        }
        return getContainer();
    }

    @Override
    public String getNetworkSdkVersion() {
        return SigmobHelper.getSdkVersion();
    }

    @Override
    public String getMediationVersion() {
        return SigmobHelper.getMediationVersion();
    }
}

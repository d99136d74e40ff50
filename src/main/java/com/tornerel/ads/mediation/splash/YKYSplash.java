/*
 * Adapts the SplashAd from com.tencent.klevin to the CustomSplash contract. loadAd requests one ad
 * through the static SplashAd.load with a five-second wait time and stores the ad handed to
 * onAdLoaded. getAdView attaches the show listener and starts the show on its first call only.
 * isReady depends on that stored ad, so getAdView must not run before a successful load.
 */
package com.tornerel.ads.mediation.splash;

import android.content.Context;
import android.view.View;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomSplash;
import com.tornerel.ads.mediation.helper.YKYHelper;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.ad.SplashAdRequest;

public class YKYSplash extends CustomSplash {

    private SplashAd splashAd;
    private Context context;
    private ILineItem lineItem;
    /**
     * Set by the first getAdView call so the listener is attached and show is called only once.
     */
    private boolean showStarted;

    @Override
    public String getNetworkSdkVersion() {
        return YKYHelper.getNetWorkVersion();
    }

    public YKYSplash(Context context, ILineItem lineItem) {
        super(context, lineItem);
        // The application context is kept here, while SDK init receives the context exactly as
        // passed in.
        this.context = context.getApplicationContext();
        this.lineItem = lineItem;
        YKYHelper.init(context,YKYHelper.getAppId(lineItem.getServerExtras()));
    }

    @Override
    protected void loadAd() {
        SplashAdRequest.Builder builder = new SplashAdRequest.Builder();
        // The position id comes from the server extras as text. A null or non-numeric value makes
        // Long.parseLong throw a NumberFormatException before any request is sent.
        builder.setWaitTime(5 * 1000L).setAdCount(1).setPosId(Long.parseLong(YKYHelper.getPosId(lineItem.getServerExtras())));

        SplashAd.load(builder.build(), new SplashAd.SplashAdLoadListener() {
            @Override
            public void onTimeOut() {
                LogUtil.e(TAG, "onTimeOut");
                getSplashAdListener().onAdFailedToLoad(AdError.TIMEOUT());
            }

            @Override
            public void onAdLoadError(int errorCode, String message) {
                LogUtil.e(TAG, "onAdLoadError, code : " + errorCode + ", msg: " + message);
                getSplashAdListener().onAdFailedToLoad(YKYHelper.getAdError(YKYHelper.LoadResult.fromCode(errorCode)));
            }

            @Override
            public void onAdLoaded(SplashAd splashAd) {
                LogUtil.d(TAG, "onAdLoaded");
                // The SDK hands over the ad only here, so splashAd stays null until a load
                // succeeds.
                YKYSplash.this.splashAd = splashAd;
                getSplashAdListener().onAdLoaded();
            }
        });
    }

    @Override
    protected View getAdView() {
        if (!showStarted) {
            showStarted = true;
            // Listener events are wired only when the show starts.
            splashAd.setListener(new SplashAd.SplashAdListener() {
                @Override
                public void onAdSkip() {
                    LogUtil.d(TAG, "onAdSkip");
                    getSplashAdListener().onAdSkipped();
                }

                @Override
                public void onAdShow() {
                    LogUtil.d(TAG, "onAdShow");
                    getSplashAdListener().onAdShown();
                }

                @Override
                public void onAdClick() {
                    LogUtil.d(TAG, "onAdClick");
                    getSplashAdListener().onAdClicked();
                }

                @Override
                public void onAdClosed() {
                    LogUtil.d(TAG, "onAdClosed");
                    getSplashAdListener().onAdClosed();
                }

                @Override
                public void onAdError(int code, String msg) {
                    LogUtil.e(TAG, "onAdError, code : " + code + ", msg: " + msg);
                    // An error during display is reported through onAdFailedToLoad, with the code
                    // mapped the same way as load errors.
                    getSplashAdListener().onAdFailedToLoad(YKYHelper.getAdError(YKYHelper.LoadResult.fromCode(code)));
                }
            });
            splashAd.show();
        }
        // The ad is drawn by SplashAd.show itself, so no view is handed back, on the first call or
        // after.
        return null;
    }

    @Override
    protected boolean isReady() {
        // False before a load succeeds and whenever the SDK reports the stored ad as no longer
        // valid.
        return splashAd != null && splashAd.isValid();
    }

    @Override
    public Object getNetworkAd() {
        return splashAd;
    }

    @Override
    protected void destroy() {
    }

    @Override
    public String getMediationVersion() {
        return "2.3.0.17.0";
    }
}

/*
 * Wraps a Sigmob WindInterstitialAd in TorneRel's CustomInterstitial contract. The constructor
 * does all setup: it requires an Activity, starts the SDK with the line item's credentials, builds
 * a request for its placement, and registers a listener. That listener turns Sigmob callbacks into
 * TorneRel ad-listener and interstitial-listener events. TorneRel then drives the ad through
 * loadAd, isReady and show. When the context is not an Activity, setup stops early and the fields
 * stay null.
 */
package com.tornerel.ads.mediation.interstitial;

import android.app.Activity;
import android.content.Context;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.interstitial.WindInterstitialAd;
import com.sigmob.windad.interstitial.WindInterstitialAdListener;
import com.sigmob.windad.interstitial.WindInterstitialAdRequest;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomInterstitial;
import com.tornerel.ads.mediation.helper.SigmobHelper;

public class SigmobInterstitial extends CustomInterstitial {
    /**
     * Non-null only when the constructor got an Activity; loadAd uses this to tell whether setup
     * finished.
     */
    private Context context;
    private WindInterstitialAd interstitialAd;
    private WindInterstitialAdRequest adRequest;

    @Override
    public String getNetworkSdkVersion() {
        return SigmobHelper.getSdkVersion();
    }

    @Override
    public String getMediationVersion() {
        return SigmobHelper.getMediationVersion();
    }

    public SigmobInterstitial(Context context, ILineItem lineItem) {
        super(context, lineItem);
        // Returning here leaves context, interstitialAd and adRequest unset.
        if (!(context instanceof Activity)) {
            LogUtil.e(TAG, "Must Use Activity Context.");
            return;
        }
        // The SDK must be started before the ad object is built; only the first adapter's app_id
        // and app_key take effect.
        SigmobHelper.init(context, SigmobHelper.getAppId(lineItem.getServerExtras()), SigmobHelper.getAppKey(lineItem.getServerExtras()));
        this.context = context;
        adRequest = new WindInterstitialAdRequest(SigmobHelper.getPlacementId(lineItem.getServerExtras()), null, null);
        interstitialAd = new WindInterstitialAd((Activity) this.context, adRequest);
        // The listener is registered once, here, so every later loadAd and show on this object
        // reports through it.
        interstitialAd.setWindInterstitialAdListener(new WindInterstitialAdListener() {
            @Override
            public void onInterstitialAdLoadSuccess(String placementId) {
                LogUtil.d(TAG, "onInterstitialAdLoadSuccess");
                getAdListener().onAdLoaded();
            }

            @Override
            public void onInterstitialAdPreLoadSuccess(String placementId) {
                LogUtil.d(TAG, "onInterstitialAdPreLoadSuccess");
            }

            @Override
            public void onInterstitialAdPreLoadFail(String placementId) {
                LogUtil.d(TAG, "onInterstitialAdPreLoadFail");
            }

            @Override
            public void onInterstitialAdPlayStart(String placementId) {
                LogUtil.d(TAG, "onInterstitialAdPlayStart");
                // Playback start and end go to the interstitial-specific listener, not to the
                // general ad listener.
                getInterstitialAdListener().onVideoStarted();
            }

            @Override
            public void onInterstitialAdPlayEnd(String placementId) {
                LogUtil.d(TAG, "onInterstitialAdPlayEnd");
                getInterstitialAdListener().onVideoCompleted();
            }

            @Override
            public void onInterstitialAdClicked(String placementId) {
                LogUtil.d(TAG, "onInterstitialAdClicked");
                getAdListener().onAdClicked();
            }

            @Override
            public void onInterstitialAdClosed(String placementId) {
                LogUtil.d(TAG, "onInterstitialAdClosed");
                getAdListener().onAdClosed();
            }

            @Override
            public void onInterstitialAdLoadError(WindAdError windAdError, String placementId) {
                LogUtil.e(TAG, "onInterstitialAdLoadError: " + windAdError.toString());
                // The Sigmob error is mapped before forwarding; for example, ERROR_SIGMOB_NETWORK
                // arrives as NETWORK_ERROR with Sigmob's message appended.
                getAdListener().onAdFailedToLoad(SigmobHelper.getAdError(windAdError));
            }

            @Override
            public void onInterstitialAdPlayError(WindAdError windAdError, String placementId) {
                // Playback errors are only logged; TorneRel receives no callback for them.
                LogUtil.e(TAG, "onInterstitialAdPlayError: " + windAdError.toString());
            }
        });
    }

    @Override
    protected void loadAd() {
        // Fails the load with INVALID_REQUEST instead of calling into the ad object when
        // constructor setup stopped early.
        if (context instanceof Activity) {
            interstitialAd.loadAd();
        } else {
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST().appendError("Context Is Not Activity"));
        }
    }

    @Override
    protected boolean isReady() {
        return interstitialAd.isReady();
    }

    @Override
    protected void show(Activity activity) {
        // With a null activity nothing is shown and no listener callback fires.
        if (null != activity) {
            showAd(activity);
        } else {
            LogUtil.e(TAG, "Cannot To Show, Context Is Not Activity");
        }
    }

    private void showAd(Activity activity) {
        interstitialAd.show(activity,null);
        // onAdShown is sent right after show returns, not from a Sigmob callback.
        getAdListener().onAdShown();
    }

    @Override
    protected void destroy() {

    }
}

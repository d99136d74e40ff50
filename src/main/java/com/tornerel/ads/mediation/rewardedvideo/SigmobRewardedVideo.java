/*
 * Wraps a Sigmob WindRewardedVideoAd in TorneRel's CustomRewardedVideo contract. The constructor
 * requires an Activity, starts the SDK with the line item's credentials, and builds a request for
 * the placement. It then registers a listener that passes Sigmob playback, click, close and load
 * events to TorneRel's ad listener. TorneRel then calls loadAd, isReady and show. The reward is
 * granted when playback ends, not when the ad closes.
 */
package com.tornerel.ads.mediation.rewardedvideo;

import android.app.Activity;
import android.content.Context;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.rewardedVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomRewardedVideo;
import com.tornerel.ads.mediation.helper.SigmobHelper;

public class SigmobRewardedVideo extends CustomRewardedVideo {
    /**
     * Non-null only after a successful Activity setup; loadAd checks it before touching the ad
     * object.
     */
    private Context context;
    private WindRewardedVideoAd rewardedVideoAd;
    private WindRewardAdRequest adRequest;

    @Override
    public String getNetworkSdkVersion() {
        return SigmobHelper.getSdkVersion();
    }

    @Override
    public String getMediationVersion() {
        return SigmobHelper.getMediationVersion();
    }

    public SigmobRewardedVideo(Context context, ILineItem lineItem) {
        super(context, lineItem);
        // Returning here leaves context, rewardedVideoAd and adRequest unset.
        if (!(context instanceof Activity)) {
            LogUtil.e(TAG, "Must Use Activity Context.");
            return;
        }
        // SDK start comes before building the ad; only the first adapter's app_id and app_key take
        // effect.
        SigmobHelper.init(context, SigmobHelper.getAppId(lineItem.getServerExtras()), SigmobHelper.getAppKey(lineItem.getServerExtras()));
        this.context = context;
        adRequest = new WindRewardAdRequest(SigmobHelper.getPlacementId(lineItem.getServerExtras()), null, null);
        rewardedVideoAd = new WindRewardedVideoAd((Activity) this.context, adRequest);
        // Registered once in the constructor, so all later loads and shows report through this
        // listener.
        rewardedVideoAd.setWindRewardedVideoAdListener(new WindRewardedVideoAdListener() {
            @Override
            public void onVideoAdLoadSuccess(String placementId) {
                LogUtil.d(TAG, "onVideoAdLoadSuccess");
                // The only signal to TorneRel that the ad loaded; preload results are only logged.
                getAdListener().onAdLoaded();
            }

            @Override
            public void onVideoAdPreLoadSuccess(String placementId) {
                LogUtil.d(TAG, "onVideoAdPreLoadSuccess");
            }

            @Override
            public void onVideoAdPreLoadFail(String placementId) {
                // Logged at error level but not forwarded, so TorneRel sees no failure from a
                // preload miss.
                LogUtil.e(TAG, "onVideoAdPreLoadFail");
            }

            @Override
            public void onVideoAdPlayStart(String placementId) {
                LogUtil.d(TAG, "onVideoAdPlayStart");
                // Unlike the interstitial adapter, video start and end go to the general ad
                // listener.
                getAdListener().onVideoStarted();
            }

            @Override
            public void onVideoAdPlayEnd(String placementId) {
                LogUtil.d(TAG, "onVideoAdPlayEnd");
                getAdListener().onVideoCompleted();
                // The reward is sent right after onVideoCompleted, with a null argument, every
                // time playback ends.
                getAdListener().onRewarded(null);
            }

            @Override
            public void onVideoAdClicked(String placementId) {
                LogUtil.d(TAG, "onVideoAdClicked");
                getAdListener().onAdClicked();
            }

            @Override
            public void onVideoAdClosed(WindRewardInfo windRewardInfo, String placementId) {
                // The WindRewardInfo passed on close is ignored; reward handling relies only on
                // the play-end callback.
                LogUtil.d(TAG, "onVideoAdClosed");
                getAdListener().onAdClosed();
            }

            @Override
            public void onVideoAdLoadError(WindAdError windAdError, String placementId) {
                LogUtil.e(TAG, "onVideoAdLoadError: " + windAdError.toString());
                // Mapped first; for example, ERROR_SIGMOB_NOT_READY arrives as NO_FILL with
                // Sigmob's message appended.
                getAdListener().onAdFailedToLoad(SigmobHelper.getAdError(windAdError));
            }

            @Override
            public void onVideoAdPlayError(WindAdError windAdError, String placementId) {
                // Playback errors are logged only; no TorneRel callback or reward follows.
                LogUtil.e(TAG, "onVideoAdPlayError: " + windAdError.toString());
            }
        });

    }

    @Override
    protected void loadAd() {
        // Reports INVALID_REQUEST instead of loading when constructor setup stopped early.
        if (context instanceof Activity) {
            rewardedVideoAd.loadAd();
        } else {
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST().appendError("Context Is Not Activity"));
        }
    }

    @Override
    protected boolean isReady() {
        return rewardedVideoAd.isReady();
    }

    @Override
    protected void show(Activity activity) {
        // A null activity is only logged; no show or shown callback happens.
        if (null != activity) {
            showAd(activity);
        } else {
            LogUtil.e(TAG, "Cannot To Show, Context Is Not Activity");
        }
    }

    private void showAd(Activity activity) {
        rewardedVideoAd.show(activity, null);
        // onAdShown fires as soon as show returns, not from a Sigmob event.
        getAdListener().onAdShown();
    }

    @Override
    protected void destroy() {
    }
}

/*
 * Wraps an express interstitial from the network SDK behind BaseInterstitial. When given an
 * Activity, the constructor initialises the SDK through MobrainHelper, creates the ad for the code
 * id in the line item's server extras and attaches a listener that forwards show, click and close
 * events to the AdListener. loadAd waits for the SDK's setting config, and then requestAd builds a
 * slot from the ad config, an optional download config and a computed size, and forwards the load
 * result. show, getInterstitialData, getNetworkAd and destroy then all act on the same expressAd
 * held by the instance.
 */
package com.tornerel.ads.mediation.interstitial;

import android.app.Activity;
import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdListener;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;
import com.tornerel.ads.core.api.ad.config.AdSize;
import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.contentinfo.InterstitialData;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ScreenUtil;
import com.tornerel.ads.core.custom.base.BaseInterstitial;
import com.tornerel.ads.mediation.gromore_fetcher.BaseAdInfo;
import com.tornerel.ads.mediation.gromore_fetcher.TrackInfo;
import com.tornerel.ads.mediation.gromore_fetcher.gromore.MBInterstitialFetcher;
import com.tornerel.ads.mediation.helper.MobrainHelper;
import com.tornerel.ads.mediation.networkconfig.MobrainAppDownloadConfig;

public class MobrainExpressInterstitial extends BaseInterstitial {
    /**
     * Stays null when the constructor was given a non-Activity context, and requestAd checks this
     * before loading.
     */
    private Context activityContext;
    private ILineItem lineItem;
    private GMInterstitialAd expressAd;
    /**
     * Kept so that destroy can unregister a config callback that has not fired yet.
     */
    private GMSettingConfigCallback configCallback;

    public MobrainExpressInterstitial(Context context, ILineItem lineItem, AdListener adListener) {
        super(context, lineItem, adListener);
        // Without an Activity no ad object is created, so activityContext, lineItem and expressAd
        // all stay null.
        if (!(context instanceof Activity)) {
            return;
        }
        activityContext = context;
        this.lineItem = lineItem;
        MobrainHelper.init(context, MobrainHelper.getAppId(lineItem.getServerExtras()));
        expressAd = new GMInterstitialAd((Activity) context, MobrainHelper.getCodeId(lineItem.getServerExtras()));
        expressAd.setAdInterstitialListener(new GMInterstitialAdListener() {

            @Override
            public void onInterstitialShow() {
                LogUtil.d(TAG, "onInterstitialShow");
                // Records the line item of the ad that was actually shown, built from the loaded
                // expressAd, before the listener is told.
                setSecondaryLineItem(MobrainHelper.generateSecondaryLineItem(TAG, expressAd));
                getAdListener().onAdShown();
            }

            @Override
            public void onInterstitialShowFail(AdError adError) {
                LogUtil.e(TAG, "onInterstitialShowFail, error is : " + adError.toString());
                //展示失败时也回调 onAdClosed()
                getAdListener().onAdClosed();
            }

            @Override
            public void onInterstitialAdClick() {
                LogUtil.d(TAG, "onInterstitialAdClick");
                getAdListener().onAdClicked();
            }

            @Override
            public void onInterstitialClosed() {
                LogUtil.d(TAG, "onInterstitialClosed");
                getAdListener().onAdClosed();
            }

            @Override
            public void onAdOpened() {
                LogUtil.d(TAG, "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                LogUtil.d(TAG, "onAdLeftApplication");
            }
        });
    }

    @Override
    public void loadAd() {
        // The request waits until the SDK reports its setting config as loaded. The callback
        // removes itself before requesting, so one registration leads to one requestAd call.
        MobrainHelper.registerConfigCallback(configCallback = new GMSettingConfigCallback() {
            @Override
            public void configLoad() {
                LogUtil.d(TAG, "configLoad");
                MobrainHelper.unregisterConfigCallback(this);
                requestAd();
            }
        });
    }

    private void requestAd() {
        // This is only true when the constructor skipped setup, so the failure goes to the
        // listener instead of a load on a null ad.
        if (!(activityContext instanceof Activity)) {
            getAdListener().onAdFailedToLoad(com.tornerel.ads.core.api.listener.AdError.INVALID_REQUEST()
                    .appendError("Context is not Activity"));
            return;
        }

        boolean isMuted = getAdConfig().isMuted();
        LogUtil.d(TAG, "AdConfig muted: " + isMuted);

        MobrainAppDownloadConfig downloadConfig =
                getNetworkConfigOrGlobal(MobrainAppDownloadConfig.class);
        LogUtil.d(TAG, downloadConfig != null ?
                "Has MobrainAppDownloadConfig" : "Don't Has MobrainAppDownloadConfig");
        // Without a download config, either network-specific or global, the slot uses download
        // type 0.
        int downloadType = downloadConfig != null ?
                downloadConfig.getAppDownloadType() : 0;
        LogUtil.d(TAG, "downloadType : " + downloadType);

        AdSize adSize = buildExpressAdSize();
        // Muting is applied both to the slot and to the per-network option object that
        // MobrainHelper builds from the same flag.
        GMAdSlotInterstitial adSlot = new GMAdSlotInterstitial.Builder()
                .setMuted(isMuted)
                .setGMAdSlotBaiduOption(MobrainHelper.createBaiduFeedListAdSlot())
                .setGMAdSlotGDTOption(MobrainHelper.createGDTFeedListAdSlot(isMuted))
                .setImageAdSize(adSize.getWidth(), adSize.getHeight())
                .setDownloadType(downloadType)
                .build();

        expressAd.loadAd(adSlot, new GMInterstitialAdLoadCallback() {
            @Override
            public void onInterstitialLoad() {
                // Both outcomes log the SDK's load info list before the listener is notified.
                logAdLoadInfoList();
                LogUtil.d(TAG, "onInterstitialLoad");
                getAdListener().onAdLoaded();
            }

            @Override
            public void onInterstitialLoadFail(AdError adError) {
                logAdLoadInfoList();
                LogUtil.e(TAG, "onInterstitialLoadFail, " + MobrainHelper.getAdErrorDesc(adError));
                getAdListener().onAdFailedToLoad(MobrainHelper.getAdError(adError));
            }

            private void logAdLoadInfoList() {
                LogUtil.e(TAG, "Failed AdLoadInfoList: " + expressAd.getAdLoadInfoList().toString());
            }
        });
    }

    /**
     * Uses the express size from the ad config only when both sides are positive. Otherwise it
     * derives a size in dp from the screen width and the size type in the server extras. For a 360
     * dp screen, type 1 gives 328 by 218 (328 / 1.5 = 218.67, truncated), type 2 gives 328 by 328,
     * and any other type gives 288 by 432.
     */
    private AdSize buildExpressAdSize() {
        int expressWidth = 0, expressHeight = 0;
        int finalWidth, finalHeight;
        AdSize adSize = getAdConfig().getExpressAdSize();
        if (adSize != null) {
            expressWidth = adSize.getWidth();
            expressHeight = adSize.getHeight();
            LogUtil.d(TAG, "AdConfig ExpressAdSize: " + adSize);
        }
        // A config size with one side zero or negative, such as 320 by 0, is discarded as a whole.
        if (expressWidth <= 0 || expressHeight <= 0) {
            int sizeType = MobrainHelper.getExpressInterstitialSize(lineItem.getServerExtras());
            switch (sizeType) {
                case 1:
                    LogUtil.d(TAG, "expressInterstitialSize: Size_3_2");
                    finalWidth = ScreenUtil.getScreenWidthDp(activityContext) - 32;
                    finalHeight = (int) (finalWidth / 1.5f);
                    break;
                case 2:
                    LogUtil.d(TAG, "expressInterstitialSize: Size_1_1");
                    finalWidth = ScreenUtil.getScreenWidthDp(activityContext) - 32;
                    finalHeight = finalWidth;
                    break;
                default:
                    LogUtil.d(TAG, "expressInterstitialSize: Size_2_3");
                    // The tall 2:3 case subtracts a wider margin, 72 dp instead of 32.
                    finalWidth = ScreenUtil.getScreenWidthDp(activityContext) - 72;
                    finalHeight = (int) (finalWidth * 1.5f);
                    break;
            }
            LogUtil.d(TAG, "Default ExpressViewAcceptedSize: " + finalWidth + "*" + finalHeight);
        } else {
            return adSize;
        }
        return new AdSize(finalWidth, finalHeight);
    }

    @Override
    public void show(Context context) {
        // Showing needs an Activity. With any other context the call only logs, and no listener
        // callback follows.
        if (context instanceof Activity) {
            expressAd.showAd((Activity) context);
        } else {
            LogUtil.e(TAG, "Cannot To Show, Context Is Not Activity");
        }
    }

    @Override
    public InterstitialData getInterstitialData() {
        // Ad mode is fixed at 0. The interaction type is set only when the fetcher returns track
        // info that carries base ad info, and otherwise keeps its default.
        InterstitialData interstitialData = new InterstitialData();
        interstitialData.setAdMode(0);
        TrackInfo trackInfo = MBInterstitialFetcher.fetch(activityContext, expressAd);
        if (trackInfo != null) {
            BaseAdInfo baseAdInfo = trackInfo.getBaseAdInfo();
            if (baseAdInfo != null) {
                LogUtil.d(TAG, "InteractionType: " + baseAdInfo.getInteractionType() +
                        ", ClickUrl: " + baseAdInfo.getClickUrl());
                interstitialData.setInteractionType(baseAdInfo.getInteractionType());
            }
        }
        return interstitialData;
    }

    @Override
    public Object getNetworkAd() {
        // Hands out the SDK ad object itself, which is null when setup was skipped.
        return expressAd;
    }

    @Override
    public void destroy() {
        // A callback still waiting for the config would load on this destroyed ad.
        if (configCallback != null) {
            MobrainHelper.unregisterConfigCallback(configCallback);
        }
        // Null when the constructor returned early for a non-Activity context.
        if (expressAd != null) {
            expressAd.destroy();
        }
    }
}

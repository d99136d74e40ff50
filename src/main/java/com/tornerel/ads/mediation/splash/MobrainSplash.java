/*
 * Adapts a GMSplashAd to the CustomSplash contract, relaying the SDK's load, show, click, skip and
 * close events to the splash listener. The constructor builds the ad and its show listener only
 * for an Activity context. loadAd then builds a GMAdSlotSplash from the mute flag, an image size
 * and the optional MobrainSplashConfig values, and adds backfill request info taken from the line
 * item's server extras. getAdView starts the show on its first call only. destroy releases the ad.
 */
package com.tornerel.ads.mediation.splash;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMNetworkRequestInfo;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.api.tracker.contentinfo.SplashData;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ScreenUtil;
import com.tornerel.ads.core.custom.CustomSplash;
import com.tornerel.ads.mediation.gromore_fetcher.BaseAdInfo;
import com.tornerel.ads.mediation.gromore_fetcher.TrackInfo;
import com.tornerel.ads.mediation.gromore_fetcher.gromore.MBSplashFetcher;
import com.tornerel.ads.mediation.helper.MobrainHelper;
import com.tornerel.ads.mediation.networkconfig.MobrainSplashConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class MobrainSplash extends CustomSplash {

    /**
     * Created once in the constructor and reused by load, show and destroy; it stays null when the
     * constructor received a non-Activity context.
     */
    private GMSplashAd splashAd;
    private ILineItem lineItem;
    private Context context;
    /**
     * Set by the first getAdView call so that showAd runs at most once per instance.
     */
    private boolean adShown;
    /**
     * Shared by the skip and dismiss callbacks so that onAdClosed reaches the listener once even
     * when both of them fire.
     */
    private AtomicBoolean closeNotified = new AtomicBoolean();

    public MobrainSplash(Context context, ILineItem lineItem) {
        super(context, lineItem);
        // Returning here leaves context, lineItem and splashAd null. loadAd then sees a null
        // context, which fails the instanceof check, and reports an invalid request instead of
        // loading.
        if (!(context instanceof Activity)) {
            return;
        }

        this.context = context;
        this.lineItem = lineItem;
        // The SDK is initialised with the app id from the server extras before the GMSplashAd is
        // built with the code id from the same extras.
        MobrainHelper.init(context, MobrainHelper.getAppId(lineItem.getServerExtras()));
        splashAd = new GMSplashAd((Activity) context, MobrainHelper.getCodeId(lineItem.getServerExtras()));
        splashAd.setAdSplashListener(new GMSplashAdListener() {
            @Override
            public void onAdClicked() {
                LogUtil.d(TAG, "onAdClicked");
                getSplashAdListener().onAdClicked();
            }

            @Override
            public void onAdShow() {
                LogUtil.d(TAG, "onAdShow");
                // The secondary line item is set before onAdShown so it is already in place when
                // the listener hears of the impression.
                setSecondaryLineItem(MobrainHelper.generateSecondaryLineItem(TAG, splashAd));
                getSplashAdListener().onAdShown();
            }

            @Override
            public void onAdShowFail(final AdError error) {
                LogUtil.e(TAG, "onAdShowFail, error is : " + error.toString());
                // A show failure is passed on as a close rather than a load error, and it does not
                // touch closeNotified.
                getSplashAdListener().onAdClosed();
            }

            @Override
            public void onAdSkip() {
                LogUtil.d(TAG, "onAdSkip");
                getSplashAdListener().onAdSkipped();
                // A skip reports onAdSkipped first and then the guarded close, so a dismiss that
                // follows does not close a second time.
                notifyClosedOnce();
            }

            @Override
            public void onAdDismiss() {
                LogUtil.d(TAG, "onAdDismiss");
                notifyClosedOnce();
            }

            private void notifyClosedOnce() {
                if (closeNotified.compareAndSet(false, true)) {
                    getSplashAdListener().onAdClosed();
                }
            }
        });

    }

    @Override
    public String getNetworkSdkVersion() {
        return MobrainHelper.getSdkVersion();
    }

    @Override
    protected void loadAd() {
        // Because the constructor leaves context null for a non-Activity, this check also covers
        // that case.
        if (!(context instanceof Activity)) {
            getSplashAdListener().onAdFailedToLoad(com.tornerel.ads.core.api.listener.AdError.INVALID_REQUEST()
                    .appendError("Context is not Activity"));
            return;
        }

        boolean muted = getAdConfig().isMuted();
        LogUtil.d(TAG, "AdConfig muted: " + muted);

        Size imageSize = getImageSize();
        // The slot uses a fixed 5000 timeout, the configured mute flag and the size chosen by
        // getImageSize.
        GMAdSlotSplash.Builder splashBuilder = new GMAdSlotSplash.Builder()
                .setTimeOut(5000)
                .setMuted(muted)
                .setImageAdSize(imageSize.width, imageSize.height);

        MobrainSplashConfig mobrainSplashConfig = getNetworkConfigOrGlobal(MobrainSplashConfig.class);
        LogUtil.d(TAG, mobrainSplashConfig != null ? "Has MobrainSplashConfig" : "Don't Has MobrainSplashConfig");


        // Without a MobrainSplashConfig the download type falls back to 0 and the clickable area
        // to 1. Otherwise both come from the config.
        int downLoadType = mobrainSplashConfig != null ? mobrainSplashConfig.getAppDownloadType() : 0;
        int clickArea = mobrainSplashConfig != null ? mobrainSplashConfig.getSplashClickableArea() : 1;
        LogUtil.d(TAG, "downloadType : " + downLoadType + ", clickArea : " + clickArea);
        splashBuilder.setDownloadType(downLoadType);
        splashBuilder.setSplashButtonType(clickArea);
        GMAdSlotSplash gmAdSlotSplash = splashBuilder.build();

        // Every load outcome, whether success, failure or timeout, first logs the SDK's load info
        // list and then reports exactly one listener event. A timeout becomes the core TIMEOUT
        // error rather than a mapped SDK error.
        splashAd.loadAd(gmAdSlotSplash, getNetworkRequestInfo(), new GMSplashAdLoadCallback() {
            @Override
            public void onSplashAdLoadSuccess() {
                logAdLoadInfoList();
                LogUtil.d(TAG, "onSplashAdLoadSuccess");
                getSplashAdListener().onAdLoaded();
            }

            @Override
            public void onSplashAdLoadFail(AdError adError) {
                logAdLoadInfoList();
                LogUtil.e(TAG, "onAdFailedToLoad, " + MobrainHelper.getAdErrorDesc(adError));
                getSplashAdListener().onAdFailedToLoad(MobrainHelper.getAdError(adError));
            }

            @Override
            public void onAdLoadTimeout() {
                logAdLoadInfoList();
                getSplashAdListener().onAdFailedToLoad(com.tornerel.ads.core.api.listener.AdError.TIMEOUT()
                        .appendError("onAdLoadTimeout()"));
            }

            private void logAdLoadInfoList() {
                LogUtil.e(TAG, "Failed AdLoadInfoList: " + splashAd.getAdLoadInfoList().toString());
            }
        });
    }

    /**
     * Returns null unless the backfill network is TOUTIAO or GDT and both the backfill app id and
     * ad unit id are non-empty. The null is passed to loadAd unchanged.
     */
    private GMNetworkRequestInfo getNetworkRequestInfo() {
        final Network backFillNetwork = MobrainHelper.getSplashBackFillNetwork(lineItem.getServerExtras());
        final String appId = MobrainHelper.getSplashBackfillNetworkAppId(lineItem.getServerExtras());
        final String adUnitId = MobrainHelper.getSplashBackfillNetworkAdUnitId(lineItem.getServerExtras());
        LogUtil.d(TAG, "getNetworkRequestInfo, backFillNetwork: " + backFillNetwork + ", backFill AppId: " + appId + ", backFill AdUnitId: " + adUnitId);


        GMNetworkRequestInfo networkRequestInfo = null;
        boolean isBackfillValid = (backFillNetwork == Network.TOUTIAO || backFillNetwork == Network.GDT)
                && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(adUnitId);

        if (isBackfillValid) {
            networkRequestInfo = new GMNetworkRequestInfo() {
                @Override
                public int getAdNetworkFlatFromId() {
                    // Only two networks get past isBackfillValid, so any network other than
                    // TOUTIAO here is GDT and gets 3. For example, GDT with app id "a" and unit
                    // "b" yields 3, "a" and "b".
                    if (backFillNetwork == Network.TOUTIAO) {
                        return 1;
                    } else {
                        return 3;
                    }
                }

                @Override
                public String getAppId() {
                    return appId;
                }

                @Override
                public String getAdNetworkSlotId() {
                    return adUnitId;
                }
            };
        }
        LogUtil.d(TAG, networkRequestInfo != null ? "Has TTNetworkRequestInfo" : "Don't Has TTNetworkRequestInfo");
        return networkRequestInfo;
    }

    /**
     * Uses the screen dimensions when both resolve to positive values. If either is zero or
     * negative, it falls back to the nearest of the preset sizes.
     */
    private Size getImageSize() {
        Size suitableSize = getSizeFromScreen(ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context));

        if (suitableSize.width > 0 && suitableSize.height > 0) {
            LogUtil.d(TAG, "Config Size Is Valid");
        } else {
            suitableSize = findClosestPresetSize();
            LogUtil.d(TAG, "getSuitableSize");
        }
        LogUtil.d(TAG, "ImageAcceptedSize: " + suitableSize.width + "*" + suitableSize.height);
        return suitableSize;
    }

    /**
     * A positive value is kept, -1 is replaced by the current screen dimension, and any other
     * value leaves that field at 0, which makes getImageSize fall back to a preset.
     */
    private Size getSizeFromScreen(int width, int height) {
        Size size = new Size();
        if (width > 0) {
            size.width = width;
        } else if (width == -1) {
            size.width = ScreenUtil.getScreenWidth(context);
        }

        if (height > 0) {
            size.height = height;
        }

        if (height == -1) {
            size.height = ScreenUtil.getScreenHeight(context);
        }

        return size;
    }

    /**
     * Picks the preset with the smallest squared distance to the screen size. With a 0x0 screen
     * the distances are 4852800, 5013333, 4000000, 3979300 and 2208425, so 1280x755 wins. On a tie
     * the earlier preset wins because the comparison is strict.
     */
    private Size findClosestPresetSize() {
        ArrayList<Size> sizes = new ArrayList<>();
        sizes.add(new Size(1080, 1920));
        sizes.add(new Size(1242, 1863));
        sizes.add(new Size(1200, 1600));
        sizes.add(new Size(1280, 1530));
        sizes.add(new Size(1280, 755));
        Size screenSize = new Size(ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context));
        // Size does not override equals or hashCode, so the map matches by identity. Lookups work
        // only because the second loop iterates the same instances.
        HashMap<Size, Integer> map = new HashMap<>();
        for (Size size : sizes) {
            Integer distance = size.getDistance(screenSize);
            map.put(size, distance);
        }

        Size targetSize = null;
        // Distances are sums of squares and never negative, so -1 serves as "nothing chosen yet".
        int minDistance = -1;
        for (Size key : sizes) {
            int distance = map.get(key);
            if (minDistance == -1 || distance < minDistance) {
                targetSize = key;
                minDistance = distance;
            }
        }
        return targetSize;
    }

    @Override
    protected View getAdView() {
        // Later calls return the same container without calling showAd again.
        if (adShown) {
            return getContainer();
        }
        adShown = true;
        splashAd.showAd(getContainer());
        return getContainer();
    }

    @Override
    public Object getNetworkAd() {
        return splashAd;
    }

    @Override
    protected SplashData getSplashData() {
        SplashData splashData = new SplashData();
        // Only the interaction type is copied, and only when both the TrackInfo and its BaseAdInfo
        // are present. Otherwise an empty SplashData is returned.
        TrackInfo trackInfo = MBSplashFetcher.fetch(context, splashAd);
        if (trackInfo != null) {
            BaseAdInfo baseAdInfo = trackInfo.getBaseAdInfo();
            if (baseAdInfo != null) {
                LogUtil.d(TAG, "InteractionType: " + baseAdInfo.getInteractionType()
                        + ", ClickUrl: " + baseAdInfo.getClickUrl());
                splashData.setInteractionType(baseAdInfo.getInteractionType());
            }
        }
        return splashData;
    }

    @Override
    protected void destroy() {
        // Guards against the null splashAd left by a non-Activity constructor call.
        if (splashAd != null) {
            splashAd.destroy();
        }
    }

    @Override
    public String getMediationVersion() {
        return "3.1.0.1.0";
    }

    public final class Size {
        private int width;
        private int height;

        public Size() {
        }

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Returns the squared Euclidean distance without a square root, which keeps the same
         * ordering for comparison. For example, 1080x1920 against 1080x2340 gives 0 + 420² =
         * 176400.
         */
        public int getDistance(Size size) {
            int width = Math.abs(size.width - this.width);
            int height = Math.abs(size.height - this.height);
            return width * width + height * height;
        }
    }
}

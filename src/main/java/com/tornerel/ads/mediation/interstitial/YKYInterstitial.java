/*
 * Adapts a single interstitial from the network SDK to CustomInterstitial. The constructor
 * initialises the SDK with the app id from the line item's server extras. loadAd requests one ad
 * for the position id found there and keeps the returned ad, which isReady, show and getNetworkAd
 * then use. Errors during loading and during display both go through YKYHelper.LoadResult.fromCode
 * and YKYHelper.getAdError to become the core AdError.
 */
package com.tornerel.ads.mediation.interstitial;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomInterstitial;
import com.tornerel.ads.mediation.helper.YKYHelper;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAdRequest;

public class YKYInterstitial extends CustomInterstitial {
    private Context appContext;
    private ILineItem lineItem;
    private InterstitialAd interstitialAd;

    public YKYInterstitial(Context context, ILineItem lineItem) {
        super(context, lineItem);
        this.appContext = context.getApplicationContext();
        this.lineItem = lineItem;
        YKYHelper.init(context, YKYHelper.getAppId(lineItem.getServerExtras()));
    }

    @Override
    protected void loadAd() {
        boolean isMuted = getAdConfig().isMuted();
        LogUtil.d(TAG, "AdConfig muted: " + isMuted);

        InterstitialAdRequest.Builder builder = new InterstitialAdRequest.Builder();
        // The position id in the server extras is text that must parse as a long, and exactly one
        // ad is requested.
        builder.setAdCount(1).setPosId(Long.parseLong(YKYHelper.getPosId(lineItem.getServerExtras())));
        InterstitialAdRequest request = builder.build();

        InterstitialAd.load(request, new InterstitialAd.InterstitialAdLoadListener() {
            @Override
            public void onAdLoadError(int code, String msg) {
                LogUtil.e(TAG, "onAdLoadError, code :" + code + ", msg: " + msg);
                getAdListener().onAdFailedToLoad(YKYHelper.getAdError(YKYHelper.LoadResult.fromCode(code)));
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                LogUtil.d(TAG, "onAdLoaded");
                // The ad is stored only on success, so after a failed load isReady stays false and
                // getNetworkAd returns null.
                interstitialAd = ad;
                getAdListener().onAdLoaded();
            }
        });
    }

    @Override
    protected void show(@Nullable Activity activity) {
        // The event listener is attached here, right before showing, so display callbacks go to
        // getInterstitialAdListener. Showing expects a loaded ad, which isReady reports.
        interstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {
            @Override
            public void onAdShow() {
                LogUtil.d(TAG, "onAdShow");
                getInterstitialAdListener().onAdShown();
            }

            @Override
            public void onAdClick() {
                LogUtil.d(TAG, "onAdClick");
                getInterstitialAdListener().onAdClicked();
            }

            @Override
            public void onAdClosed() {
                LogUtil.d(TAG, "onAdClosed");
                getInterstitialAdListener().onAdClosed();
            }

            @Override
            public void onAdError(int code, String msg) {
                LogUtil.e(TAG, "onAdError, code : " + code + ", msg: " + msg);
                // A display error is reported as a load failure, using the same code mapping as
                // loading.
                getInterstitialAdListener().onAdFailedToLoad(YKYHelper.getAdError(YKYHelper.LoadResult.fromCode(code)));
            }
        });
        interstitialAd.show();
    }

    @Override
    protected boolean isReady() {
        //判断广告是否有效
        return interstitialAd != null && interstitialAd.isValid();
    }

    @Override
    public Object getNetworkAd() {
        return interstitialAd;
    }

    @Override
    protected void destroy() {

    }

    @Override
    public String getMediationVersion() {
        return "2.3.0.17.0";
    }

    @Override
    public String getNetworkSdkVersion() {
        return YKYHelper.getNetWorkVersion();
    }
}

/*
 * Adapts an MBSplashHandler to the CustomSplash contract, with optional header bidding. The
 * constructor initialises the SDK and, for header-bidding line items only, builds a BidManager.
 * headerBidding stores the winning BidResponsed, and that stored token then drives preload,
 * readiness, show and the win/loss notices. loadAd must run before isReady or getAdView, because
 * it creates the handler lazily. headerBidding must finish before loadAd for the token path to be
 * taken.
 */
package com.tornerel.ads.mediation.splash;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.mbbid.out.SplashBidRequestParams;
import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomSplash;
import com.tornerel.ads.core.internal.bid.BidLossNotice;
import com.tornerel.ads.core.internal.bid.BidWinNotice;
import com.tornerel.ads.mediation.helper.MintegralBidHelper;
import com.tornerel.ads.mediation.helper.MintegralHelper;

/**
 * MTG 开屏
 */
public class MobvistaSplash extends CustomSplash {

    private MBSplashHandler splashHandler;
    private ILineItem lineItem;
    private String placementId;
    private String adUnitId;
    private Context context;
    private BidManager bidManager;
    /**
     * Null until the header-bidding success callback fires. While it is null, load, isReady and
     * show all use the token-less calls.
     */
    private BidResponsed bidResponse;

    @Override
    protected void setTag() {
        // Replaces the inherited TAG so that every log line from this adapter carries this fixed
        // tag.
        TAG = "MintegralSplash";
    }

    @Override
    public String getNetworkSdkVersion() {
        return MintegralHelper.getSdkVersion();
    }

    public MobvistaSplash(Context context, ILineItem lineItem) {
        super(context, lineItem);
        MintegralHelper.init(context, lineItem.getServerExtras());
        this.context = context;
        this.lineItem = lineItem;
        placementId = MintegralHelper.getPlacementId(lineItem.getServerExtras());
        adUnitId = MintegralHelper.getAdUnitId(lineItem.getServerExtras());

        // Only header-bidding line items get a BidManager. The same 30 is passed as the last two
        // request parameters.
        if (lineItem.isHeaderBidding()) {
            int bidTimeOutCore = 30;
            bidManager = new BidManager(new SplashBidRequestParams(placementId, adUnitId, true, 2, bidTimeOutCore, bidTimeOutCore));
        }
    }

    @Override
    protected void headerBidding() {
        MintegralBidHelper.doHeaderBidding(bidManager, getHeaderBiddingListener(), new MintegralBidHelper.BidSuccessCallback() {
            @Override
            public void onSuccess(BidResponsed headerBiddingToken) {
                // The stored response is what later selects preLoadByToken, the token-based
                // isReady and show, and the payload of the win/loss notices.
                bidResponse = headerBiddingToken;
            }
        });
    }

    @Override
    protected void notifyHeaderBiddingWin(BidWinNotice bidWinNotice) {
        MintegralBidHelper.sendWinNotice(context, bidResponse, bidWinNotice);
    }

    @Override
    protected void notifyHeaderBiddingLoss(BidLossNotice bidLossNotice) {
        MintegralBidHelper.sendLossNotice(context, bidResponse, bidLossNotice);
    }

    @Override
    protected void loadAd() {
        // The handler is built on the first call only, so repeated loads reuse the same handler
        // and listeners.
        initSplashHandler();

        // Loading by token has to match the token later given to isReady and show, so all three
        // branch on the same field.
        if (bidResponse != null) {
            splashHandler.preLoadByToken(bidResponse.getBidToken());
        } else {
            splashHandler.preLoad();
        }
    }

    private void initSplashHandler() {
        if (splashHandler != null) {
            return;
        }

        // An Activity is passed to the handler when one is available; otherwise only the placement
        // and unit ids are given.
        if (context instanceof Activity) {
            splashHandler = new MBSplashHandler((Activity) context, placementId, adUnitId);
        } else {
            splashHandler = new MBSplashHandler(placementId, adUnitId);
        }
        // Integer division drops the remainder, so a request timeout of 5500 becomes 5 and
        // anything below 1000 becomes 0.
        splashHandler.setLoadTimeOut(lineItem.getRequestTimeOut() / 1000);
        splashHandler.setSplashLoadListener(new MBSplashLoadListener() {
            @Override
            public void onLoadSuccessed(MBridgeIds ids, int reqType) {
                String type;
                switch (reqType) {
                    case 1:
                        type = "preLoad()";
                        break;
                    case 2:
                        type = "loadAndShow()";
                        break;
                    default:
                        type = "Unknown";
                        break;
                }
                LogUtil.d(TAG, "onLoadSuccessed, reqType: " + type);
                getSplashAdListener().onAdLoaded();
            }

            @Override
            public void onLoadFailed(MBridgeIds ids, String msg, int reqType) {
                LogUtil.d(TAG, "onLoadFailed, msg: " + msg + ", reqType: " + reqType);
                // The SDK message is appended to a generic INTERNAL_ERROR, since no code is
                // available to map.
                getSplashAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError(msg));
            }


            @Override
            public void isSupportZoomOut(MBridgeIds ids, boolean isSupportZoomOut) {
                LogUtil.d(TAG, "MBridgeIds : " + ids + ", isSupportZoomOut: " + isSupportZoomOut);
            }
        });

        splashHandler.setSplashShowListener(new MBSplashShowListener() {
            @Override
            public void onShowSuccessed(MBridgeIds ids) {
                LogUtil.d(TAG, "onShowSuccessed");
                getSplashAdListener().onAdShown();
            }

            @Override
            public void onShowFailed(MBridgeIds ids, String msg) {
                LogUtil.d(TAG, "onShowFailed: " + msg);
                // A failed show is reported as a close, which lets the caller move on, rather than
                // as a load failure.
                getSplashAdListener().onAdClosed();
            }


            @Override
            public void onAdClicked(MBridgeIds ids) {
                getSplashAdListener().onAdClicked();
            }


            @Override
            public void onDismiss(MBridgeIds ids, int type) {
                String reason;
                switch (type) {
                    case 1:
                        reason = "User click skip";
                        break;
                    case 2:
                        reason = "Countdown finish";
                        break;
                    case 3:
                        reason = "User click ad";
                        break;
                    default:
                        reason = "Unknown";
                        break;
                }
                LogUtil.d(TAG, "onDismiss: " + type + ", " + reason);

                if (type == 1) {
                    getSplashAdListener().onAdSkipped();
                }
                getSplashAdListener().onAdClosed();
            }

            @Override
            public void onAdTick(MBridgeIds ids, long millis) {
                LogUtil.d(TAG, "onAdTick: " + millis + "ms");
            }


            @Override
            public void onZoomOutPlayStart(MBridgeIds ids) {
                LogUtil.d(TAG, "onZoomOutPlayStart: " + ids);
            }


            @Override
            public void onZoomOutPlayFinish(MBridgeIds ids) {
                LogUtil.d(TAG, "onZoomOutPlayFinish: " + ids);
            }
        });
    }

    @Override
    protected boolean isReady() {
        if (bidResponse != null) {
            return splashHandler.isReady(bidResponse.getBidToken());
        }
        return splashHandler.isReady();
    }

    @Override
    protected View getAdView() {
        if (bidResponse != null) {
            splashHandler.show(getContainer(), bidResponse.getBidToken());
        } else {
            splashHandler.show(getContainer());
        }
        return getContainer();
    }

    /**
     * splashHandler exists only after loadAd has run, so before that there is nothing to destroy.
     */
    @Override
    protected void destroy() {
        if (splashHandler != null) {
            splashHandler.onDestroy();
        }
    }

    @Override
    public String getMediationVersion() {
        return "15.7.57.0";
    }
}

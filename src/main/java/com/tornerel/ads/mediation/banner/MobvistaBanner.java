/*
 * Adapts a Mintegral banner to the mediation layer's CustomBanner contract. The constructor
 * initializes the SDK, builds an MBBannerView from the line item's ids and size, routes its
 * callbacks to the mediation ad listener, and wraps it in a centered FrameLayout that getAdView
 * returns. For header-bidding line items, headerBidding stores the bid response from a successful
 * bid; loadAd then loads by that bid's token, and the win and loss notices forward the same
 * response. Without a stored response, loadAd does a plain load. destroy releases the banner view.
 */
package com.tornerel.ads.mediation.banner;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.mbridge.msdk.mbbid.out.BannerBidRequestParams;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;
import com.tornerel.ads.core.api.ad.track.InteractionTracker;
import com.tornerel.ads.core.api.ad.track.SimpleImpressionListener;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.BannerAdSize;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomBanner;
import com.tornerel.ads.core.internal.bid.BidLossNotice;
import com.tornerel.ads.core.internal.bid.BidWinNotice;
import com.tornerel.ads.mediation.helper.MintegralBidHelper;
import com.tornerel.ads.mediation.helper.MintegralHelper;
import com.tornerel.ads.mediation.networkconfig.MintegralBannerConfig;

public class MobvistaBanner extends CustomBanner {

    private Context context;
    private MBBannerView bannerView;
    private FrameLayout adContainer;
    /**
     * Created only for header-bidding line items and stays null otherwise.
     */
    private BidManager bidManager;
    /**
     * Set only by a successful header bid. While it is null, loadAd does a normal load and the win
     * and loss notices are passed null.
     */
    private BidResponsed bidResponse;

    @Override
    protected void setTag() {
        TAG = "MintegralBanner";
    }

    @Override
    public String getNetworkSdkVersion() {
        return MintegralHelper.getSdkVersion();
    }

    public MobvistaBanner(Context context, ILineItem lineItem) {
        super(context, lineItem);

        this.context = context;
        // Initialization comes first and reads the same server extras that supply the placement
        // and ad unit ids below.
        MintegralHelper.init(context, lineItem.getServerExtras());
        String placementId = MintegralHelper.getPlacementId(lineItem.getServerExtras());
        String adUnit = MintegralHelper.getAdUnitId(lineItem.getServerExtras());
        // These dimensions feed both the bid request and the container's layout params, so the bid
        // and the on-screen slot use the same size.
        int width = lineItem.getBannerAdSize().getWidth(context);
        int height = lineItem.getBannerAdSize().getHeight(context);

        if (lineItem.isHeaderBidding()) {
            bidManager = new BidManager(new BannerBidRequestParams(placementId, adUnit, width, height));
        }

        bannerView = new MBBannerView(context);
        bannerView.init(toMintegralSize(lineItem.getBannerAdSize()), placementId, adUnit);
        bannerView.setRefreshTime(0);
        bannerView.setBannerAdListener(new BannerAdListener() {
            @Override
            public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                LogUtil.d(TAG, "onLoadSuccessed");
                // Loaded is reported at once, but shown is reported only when InteractionTracker
                // sees an impression on the container, not from onLogImpression below.
                getAdListener().onAdLoaded();
                new InteractionTracker().trackImpression(adContainer, new SimpleImpressionListener() {
                    @Override
                    public void onImpression() {
                        LogUtil.d(TAG, "onImpression");
                        getAdListener().onAdShown();
                    }
                });
            }

            @Override
            public void onLoadFailed(MBridgeIds mBridgeIds, String msg) {
                LogUtil.d(TAG, "onLoadFailed: " + msg);
                // The SDK message is appended to a generic internal error so the failure reason
                // reaches the mediation listener.
                getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError(msg));
            }

            @Override
            public void onLogImpression(MBridgeIds mBridgeIds) {
                // Only logged, because onAdShown already comes from the container tracker set up
                // in onLoadSuccessed.
                LogUtil.d(TAG, "onLogImpression");
            }

            @Override
            public void onClick(MBridgeIds mBridgeIds) {
                LogUtil.d(TAG, "onClick");
                getAdListener().onAdClicked();
            }

            @Override
            public void onLeaveApp(MBridgeIds mBridgeIds) {
                LogUtil.d(TAG, "onLeaveApp");
            }

            @Override
            public void showFullScreen(MBridgeIds mBridgeIds) {
                LogUtil.d(TAG, "showFullScreen");
            }

            @Override
            public void closeFullScreen(MBridgeIds mBridgeIds) {
                LogUtil.d(TAG, "closeFullScreen");
            }

            @Override
            public void onCloseBanner(MBridgeIds mBridgeIds) {
                LogUtil.d(TAG, "onCloseBanner");
                // A close from the SDK view is reported to the mediation layer as onAdClosed.
                getAdListener().onAdClosed();
            }
        });

        // The banner sits inside its own fixed-size container and is centered there, so the
        // returned view keeps the line item dimensions.
        adContainer = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER;
        adContainer.addView(bannerView, layoutParams);
    }

    // Maps the mediation banner size to a Mintegral BannerSize (type, width, height)
    private BannerSize toMintegralSize(BannerAdSize size) {
        // For example, BANNER_728_90 gives type 5 with 728 by 90. BANNER_300_250 gives type 2 with
        // zero width and height, and any size not listed falls to type 4 with zeros.
        switch (size) {
            case BANNER_320_100:
                return new BannerSize(5, 320, 100);
            case BANNER_300_250:
                return new BannerSize(2, 0, 0);
            case BANNER_468_60:
                return new BannerSize(5, 468, 60);
            case BANNER_728_90:
                return new BannerSize(5, 728, 90);
            default:
                return new BannerSize(4, 0, 0);
        }
    }

    @Override
    protected void headerBidding() {
        // The callback only stores the response. Reporting bid results to the mediation layer is
        // left to the helper, which receives the header bidding listener.
        MintegralBidHelper.doHeaderBidding(bidManager, getHeaderBiddingListener(), new MintegralBidHelper.BidSuccessCallback() {
            @Override
            public void onSuccess(BidResponsed bidResponsed) {
                bidResponse = bidResponsed;
            }
        });
    }

    @Override
    protected void notifyHeaderBiddingWin(BidWinNotice bidWinNotice) {
        // Sends whatever headerBidding stored, so it depends on a bid having succeeded earlier.
        MintegralBidHelper.sendWinNotice(context, bidResponse, bidWinNotice);
    }

    @Override
    protected void notifyHeaderBiddingLoss(BidLossNotice bidLossNotice) {
        MintegralBidHelper.sendLossNotice(context, bidResponse, bidLossNotice);
    }

    @Override
    protected void loadAd() {

        MintegralBannerConfig mintegralConfig = getNetworkConfigOrGlobal(MintegralBannerConfig.class);
        LogUtil.d(TAG, mintegralConfig != null ? "Has MintegralBannerConfig" : "Don't Has MintegralBannerConfig");
        // A network-specific or global config takes precedence. Without one, the config class
        // default decides whether the close button shows. This is applied before either load path
        // runs.
        boolean isAllowShowCloseBtn = mintegralConfig != null ? mintegralConfig.isAllowShowCloseBtn() : MintegralBannerConfig.isAllowShowCloseBtnDefault();
        LogUtil.d(TAG, "isAllowShowCloseBtn: " + isAllowShowCloseBtn);
        bannerView.setAllowShowCloseBtn(isAllowShowCloseBtn);

        // A stored bid response switches loading to its token, so the bid path needs headerBidding
        // to finish before loadAd.
        if (bidResponse != null) {
            LogUtil.d(TAG, "loadFromBid");
            bannerView.loadFromBid(bidResponse.getBidToken());
        } else {
            LogUtil.d(TAG, "load normal");
            bannerView.load();
        }
    }

    @Override
    public View getAdView() {
        // Returns the wrapping container rather than the MBBannerView, so layout and impression
        // tracking both apply to the same view.
        return adContainer;
    }

    @Override
    protected void destroy() {
        // Only the SDK view is released. The container and the stored bid response stay referenced
        // by this object.
        bannerView.release();
    }

    @Override
    public String getMediationVersion() {
        // Reported as a constant, unlike getNetworkSdkVersion, which asks the helper for the SDK's
        // version.
        return "15.7.57.0";
    }

}

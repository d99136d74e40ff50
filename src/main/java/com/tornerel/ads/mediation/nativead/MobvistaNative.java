/*
 * Adapts a native-ad network SDK to the mediation's CustomNative contract. The constructor
 * initializes the SDK, builds one load listener and one tracking listener, and creates a single
 * handler. Header-bidding line items get a bid handler plus a BidManager, and all others get a
 * plain handler. In the bidding flow, headerBidding stores the bid response, and win and loss
 * notices report against it. loadAd later passes that response's bid token to bidLoad, so
 * headerBidding must succeed before loadAd. The first loaded Campaign is kept in a field for
 * getNativeData and getAdView, which must follow a successful load, and destroy releases whichever
 * handler was created.
 */
package com.tornerel.ads.mediation.nativead;

import android.content.Context;
import android.view.View;

import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.nativex.view.MBMediaView;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.out.OnMBMediaViewListener;
import com.tornerel.ads.core.api.ad.interaction.InteractionChecker;
import com.tornerel.ads.core.api.ad.interaction.SimpleImpressionListener;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.contentinfo.NativeData;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomNative;
import com.tornerel.ads.core.internal.bid.BidLossNotice;
import com.tornerel.ads.core.internal.bid.BidWinNotice;
import com.tornerel.ads.mediation.helper.MintegralBidHelper;
import com.tornerel.ads.mediation.helper.MintegralHelper;
import com.tornerel.ads.mediation.networkconfig.MintegralNativeConfig;

import java.util.List;
import java.util.Map;

public class MobvistaNative extends CustomNative {
    /**
     * Exactly one of bidNativeHandler and nativeHandler is non-null after construction, and
     * loadAd, getAdView and destroy branch on which one it is.
     */
    private MBBidNativeHandler bidNativeHandler;
    private MBNativeHandler nativeHandler;
    private Context context;
    /**
     * Holds the first campaign from the latest successful load and stays null until onAdLoaded
     * receives a non-empty list.
     */
    private Campaign campaign;
    private BidManager bidManager;
    /**
     * Set only by the header-bidding success callback; its bid token drives bidLoad, and the same
     * object is passed to the win and loss notices.
     */
    private BidResponsed bidResponsed;

    @Override
    protected void setTag() {
        TAG = "MintegralNative";
    }

    @Override
    public String getNetworkSdkVersion() {
        return MintegralHelper.getSdkVersion();
    }

    public MobvistaNative(Context context, ILineItem lineItem) {
        super(context, lineItem);
        this.context = context;
        // The SDK is initialized before any handler is built, using the same server extras that
        // later supply the placement and unit IDs.
        MintegralHelper.init(context, lineItem.getServerExtras());

        NativeListener.NativeAdListener nativeAdListener =
                new NativeListener.NativeAdListener() {
                    @Override
                    public void onAdLoaded(List<Campaign> list, int i) {
                        // Only the first campaign is kept, since the request sets ad_num to 1. A
                        // null or empty list is reported as a load failure with an explanatory
                        // message rather than as a load.
                        if (list != null && list.size() > 0) {
                            campaign = list.get(0);
                            getAdListener().onAdLoaded();
                        } else {
                            getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("onAdLoaded But List Is Null Or Empty"));
                        }
                    }

                    @Override
                    public void onAdLoadError(String msg) {
                        LogUtil.d(TAG, "onAdLoadError: " + msg);
                        getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError(msg));
                    }

                    // Handler clicks are forwarded here, while video clicks from the media view
                    // arrive separately through onVideoAdClicked.
                    @Override
                    public void onAdClick(Campaign campaign) {
                        getAdListener().onAdClicked();
                    }

                    @Override
                    public void onAdFramesLoaded(List<Frame> list) {
                        LogUtil.d(TAG, "onAdFramesLoaded");
                    }

                    // Only logs; the shown event comes instead from the InteractionChecker set up
                    // in getAdView.
                    @Override
                    public void onLoggingImpression(int adSourceType) {
                        LogUtil.d(TAG, "onLoggingImpression, adsourceType: " + adSourceType);
                    }
                };

        // Every tracking callback only logs, and the ternary prints an empty name when the SDK
        // passes a null campaign.
        NativeListener.NativeTrackingListener nativeTrackingListener = new NativeListener.NativeTrackingListener() {
            @Override
            public void onShowLoading(Campaign campaign) {
                LogUtil.d(TAG, "onShowLoading: " + (campaign == null ? "" : campaign.getAppName()));
            }

            @Override
            public void onDismissLoading(Campaign campaign) {
                LogUtil.d(TAG, "onDismissLoading: " + (campaign == null ? "" : campaign.getAppName()));
            }

            @Override
            public void onStartRedirection(Campaign campaign, String s) {
                LogUtil.d(TAG, "onStartRedirection: " + (campaign == null ? "" : campaign.getAppName()));
            }

            @Override
            public void onFinishRedirection(Campaign campaign, String s) {
                LogUtil.d(TAG, "onFinishRedirection: " + (campaign == null ? "" : campaign.getAppName()));
            }

            @Override
            public void onRedirectionFailed(Campaign campaign, String s) {
                LogUtil.d(TAG, "onRedirectionFailed: " + (campaign == null ? "" : campaign.getAppName()));
            }

            @Override
            public void onDownloadStart(Campaign campaign) {
                LogUtil.d(TAG, "onDownloadStart: " + (campaign == null ? "" : campaign.getAppName()));
            }

            @Override
            public void onDownloadFinish(Campaign campaign) {
                LogUtil.d(TAG, "onDownloadFinish: " + (campaign == null ? "" : campaign.getAppName()));
            }

            @Override
            public void onDownloadProgress(int progress) {
                LogUtil.d(TAG, "onDownloadProgress: " + progress);
            }

            // Returning false leaves the SDK's default loading dialog in place.
            @Override
            public boolean onInterceptDefaultLoadingDialog() {
                return false;
            }
        };

        String placementId = MintegralHelper.getPlacementId(lineItem.getServerExtras());
        String unitId = MintegralHelper.getAdUnitId(lineItem.getServerExtras());

        // Both branches attach the same two listeners and request one ad. Only the bidding branch
        // creates a BidManager and uses the bid-capable handler.
        if (lineItem.isHeaderBidding()) {
            bidManager = new BidManager(placementId, unitId);
            Map<String, Object> nativeProperties = MBBidNativeHandler.getNativeProperties(placementId, unitId);
            nativeProperties.put("ad_num", 1);
            bidNativeHandler = new MBBidNativeHandler(nativeProperties, context);
            bidNativeHandler.setAdListener(nativeAdListener);
            bidNativeHandler.setTrackingListener(nativeTrackingListener);
        } else {
            Map<String, Object> nativeProperties = MBNativeHandler.getNativeProperties(placementId, unitId);
            nativeProperties.put("ad_num", 1);
            nativeHandler = new MBNativeHandler(nativeProperties, context);
            nativeHandler.setAdListener(nativeAdListener);
            nativeHandler.setTrackingListener(nativeTrackingListener);
        }
    }

    @Override
    protected void headerBidding() {
        // The bid result arrives through the helper's callbacks. bidResponsed changes only on
        // success, so a failed bid leaves it null on a fresh instance.
        MintegralBidHelper.doHeaderBidding(bidManager, getHeaderBiddingListener(), new MintegralBidHelper.BidSuccessCallback() {
            @Override
            public void onSuccess(BidResponsed response) {
                bidResponsed = response;
            }
        });
    }

    @Override
    protected void notifyHeaderBiddingWin(BidWinNotice bidWinNotice) {
        // The win notice reuses the response stored by headerBidding.
        MintegralBidHelper.sendWinNotice(context, bidResponsed, bidWinNotice);
    }

    @Override
    protected void notifyHeaderBiddingLoss(BidLossNotice bidLossNotice) {
        MintegralBidHelper.sendLossNotice(context, bidResponsed, bidLossNotice);
    }

    @Override
    protected void loadAd() {
        // Picks the load path by which handler the constructor created; the bid path reads the
        // token from bidResponsed, so it needs a prior successful headerBidding.
        if (bidNativeHandler != null) {
            LogUtil.d(TAG, "loadFromBid");
            bidNativeHandler.bidLoad(bidResponsed.getBidToken());
        } else {
            LogUtil.d(TAG, "load normal");
            nativeHandler.load();
        }
    }

    @Override
    protected NativeData getNativeData() {
        NativeData nativeData = new NativeData();
        MintegralHelper.fillAdContentInfo(nativeData, campaign);
        return nativeData;
    }

    @Override
    protected View getAdView(NativeAdLayout nativeAdLayout) {
        // Uses the root view's context, not the one given to the constructor, when building the
        // media view.
        Context context = nativeAdLayout.getRootLayout().getContext();
        // A media view is built only when the layout declares a slot for one; otherwise null is
        // passed to the fill helper.
        MBMediaView mediaViewLayout = nativeAdLayout.hasMediaViewLayout() ? createMediaView(context, campaign) : null;
        MintegralHelper.fillNativeAdLayout(nativeAdLayout, mediaViewLayout, campaign);
        // Registers the layout's interactive views with the stored campaign on whichever handler
        // is active.
        if (bidNativeHandler != null) {
            bidNativeHandler.registerView(null, nativeAdLayout.getInteractiveViewList(), campaign);
        } else {
            nativeHandler.registerView(null, nativeAdLayout.getInteractiveViewList(), campaign);
        }
        // The shown event is raised by the framework's own visibility check on the root layout,
        // not by the SDK's onLoggingImpression.
        new InteractionChecker(context)
                .checkImpression(nativeAdLayout.getRootLayout(),
                        new SimpleImpressionListener() {
                            @Override
                            public void onImpression() {
                                getAdListener().onAdShown();
                            }
                        });
        // Returns the root layout after it has been filled and registered.
        return nativeAdLayout.getRootLayout();
    }

    /**
     * Builds a media view bound to the campaign. A MintegralNativeConfig, network-specific or
     * global, sets the playback options and sound; without one, sound follows the ad config's mute
     * flag.
     */
    private MBMediaView createMediaView(Context context, Campaign campaign) {
        MBMediaView mbMediaView = new MBMediaView(context);
        mbMediaView.setNativeAd(campaign);
        boolean videoSoundOn;

        MintegralNativeConfig networkConfig = getNetworkConfigOrGlobal(MintegralNativeConfig.class);
        LogUtil.d(TAG, networkConfig != null ? "Has MintegralNativeConfig" : "Don't Has MintegralNativeConfig");
        if (networkConfig != null) {
            mbMediaView.setAllowLoopPlay(networkConfig.allowLoopPlay());
            mbMediaView.setAllowScreenChange(networkConfig.allowScreenChange());
            mbMediaView.setAllowVideoRefresh(networkConfig.allowVideoRefresh());
            mbMediaView.setIsAllowFullScreen(networkConfig.isAllowFullScreen());
            mbMediaView.setProgressVisibility(networkConfig.progressVisibility());
            mbMediaView.setSoundIndicatorVisibility(networkConfig.soundIndicatorVisibility());
            videoSoundOn = networkConfig.videoSoundOnOff();
            LogUtil.d(TAG, "NetworkConfig VideoSoundOn: " + videoSoundOn);
        } else {
            // For example, isMuted() returning true gives videoSoundOn false, so the video starts
            // silent.
            videoSoundOn = !getAdConfig().isMuted();
            LogUtil.d(TAG,"AdConfig VideoSoundOn: " + videoSoundOn);
        }
        mbMediaView.setVideoSoundOnOff(videoSoundOn);
        mbMediaView.setOnMediaViewListener(new OnMBMediaViewListener() {
            @Override
            public void onEnterFullscreen() {
                LogUtil.d(TAG, "MBMediaView onEnterFullscreen");
            }

            @Override
            public void onExitFullscreen() {
                LogUtil.d(TAG, "MBMediaView onExitFullscreen");
            }

            @Override
            public void onStartRedirection(Campaign campaign, String s) {
                LogUtil.d(TAG, "MBMediaView onStartRedirection: " + campaign.getAppName());
            }

            @Override
            public void onFinishRedirection(Campaign campaign, String s) {
                LogUtil.d(TAG, "MBMediaView onFinishRedirection: " + campaign.getAppName());
            }

            @Override
            public void onRedirectionFailed(Campaign campaign, String s) {
                LogUtil.d(TAG, "MBMediaView onRedirectionFailed: " + campaign.getAppName());
            }

            @Override
            public void onVideoAdClicked(Campaign campaign) {
                LogUtil.d(TAG, "MBMediaView onVideoAdClicked: " + campaign.getAppName());
                // Video clicks are reported as ad clicks, in addition to handler clicks through
                // onAdClick.
                getAdListener().onAdClicked();
            }

            @Override
            public void onVideoStart() {
                LogUtil.d(TAG, "MBMediaView onVideoStart");
            }
        });
        return mbMediaView;
    }

    @Override
    protected void destroy() {
        // The two checks are independent, and since the constructor creates only one handler, only
        // one release call runs.
        if (bidNativeHandler != null) {
            bidNativeHandler.bidRelease();
        }
        if (nativeHandler != null) {
            nativeHandler.release();
        }
    }

    @Override
    public String getMediationVersion() {
        // A fixed adapter version, separate from getNetworkSdkVersion, which asks the SDK helper.
        return "15.7.57.0";
    }
}

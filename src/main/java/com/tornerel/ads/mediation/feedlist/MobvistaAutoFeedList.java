/*
 * Wraps a Mintegral native advanced handler, which renders its own view, as a feed list holding
 * one ad. The constructor initialises MintegralHelper from the line item's server extras. It
 * creates the handler only when the context is an Activity. loadAd configures size, mute, close
 * button and looping, attaches a listener that forwards SDK events to the FeedAdListener, and then
 * starts the load. getFeedList wraps the handler in a single Feed and stores it in a field that
 * those events report. getView returns the SDK's view group and pauses or resumes playback with
 * its visibility, and destroy releases the handler.
 */
package com.tornerel.ads.mediation.feedlist;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.mbridge.msdk.out.MBMultiStateEnum;
import com.mbridge.msdk.out.MBNativeAdvancedHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.NativeAdvancedAdListener;
import com.tornerel.ads.core.api.ad.config.AdSize;
import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.feedlist.FeedData;
import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.ad.track.InteractionTracker;
import com.tornerel.ads.core.api.ad.track.SimpleImpressionListener;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.FeedAdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomFeedList;
import com.tornerel.ads.core.custom.base.BaseFeedList;
import com.tornerel.ads.mediation.helper.MintegralHelper;

import java.util.ArrayList;
import java.util.List;

public class MobvistaAutoFeedList extends BaseFeedList<MBNativeAdvancedHandler> {
    private Context context;
    /**
     * True only when the constructor got an Activity; the handler is created only in that case,
     * and loadAd uses this flag to choose between loading and reporting failure.
     */
    private boolean activityContext;
    private MBNativeAdvancedHandler nativeHandler;
    /**
     * The Feed most recently built by getFeedList; the listener callbacks report this object, so
     * any event delivered before getFeedList has run passes null.
     */
    private Feed<MBNativeAdvancedHandler> feed;

    public MobvistaAutoFeedList(Context context, ILineItem lineItem, FeedAdListener feedAdListener) {
        super(context, lineItem, feedAdListener);
        TAG = "MintegralFeedList";
        this.context = context;

        // Helper initialisation runs for every context, before the Activity check, so it still
        // happens when loading will later fail.
        MintegralHelper.init(this.context, lineItem.getServerExtras());

        // The handler constructor needs an Activity; with any other context the handler stays null
        // and loadAd reports INVALID_REQUEST instead of loading.
        if (!(this.context instanceof Activity)) {
            return;
        }

        activityContext = true;

        nativeHandler = new MBNativeAdvancedHandler((Activity) context,
                MintegralHelper.getPlacementId(lineItem.getServerExtras()),
                MintegralHelper.getAdUnitId(lineItem.getServerExtras()));
    }

    @Override
    public void loadAd(int adNum) {
        // adNum is not read here; getFeedList always returns exactly one feed wrapping the
        // handler.
        if (activityContext) {
            // Set 1: Express Size
            AdSize expressAdSize = getAdConfig().getExpressAdSizeOrDefault();
            LogUtil.d(TAG, "AdConfig Express AdSize: " + expressAdSize);
            nativeHandler.setNativeViewSize(
                    expressAdSize.getWidthPx(context),
                    expressAdSize.getHeightPx(context));

            // Set 2: Mute (1 = muted, 2 = sound on)
            boolean muted = getAdConfig().isMuted();
            LogUtil.d(TAG, "AdConfig muted: " + muted);
            nativeHandler.setPlayMuteState(muted ? 1 : 2);

            // Set 3: hide the close button
            nativeHandler.setCloseButtonState(MBMultiStateEnum.negative);

            // Set 4: auto loop play
            nativeHandler.autoLoopPlay(3);

            // The listener is attached before load() below, so that the load result reaches the
            // FeedAdListener.
            nativeHandler.setAdListener(new NativeAdvancedAdListener() {
                @Override
                public void onLoadFailed(MBridgeIds ids, String errorCode) {
                    LogUtil.e(TAG, "onLoadFailed: " + errorCode);
                    // The SDK's error code string is appended to a generic INTERNAL_ERROR.
                    getFeedAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError(errorCode));
                }

                @Override
                public void onLoadSuccessed(MBridgeIds ids) {
                    LogUtil.d(TAG, "onLoadSuccessed");
                    getFeedAdListener().onAdLoaded();
                }

                @Override
                public void onLogImpression(MBridgeIds ids) {
                    LogUtil.d(TAG, "onLogImpression");
                    getFeedAdListener().onAdShown(feed);
                }

                @Override
                public void onClick(MBridgeIds ids) {
                    LogUtil.d(TAG, "onClick");
                    getFeedAdListener().onAdClicked(feed);
                }

                @Override
                public void onLeaveApp(MBridgeIds ids) {
                    LogUtil.d(TAG, "onLeaveApp");
                }

                @Override
                public void showFullScreen(MBridgeIds ids) {
                    LogUtil.d(TAG, "showFullScreen");
                }

                @Override
                public void closeFullScreen(MBridgeIds ids) {
                    LogUtil.d(TAG, "closeFullScreen");
                    // Closing the full-screen view is the only event reported as the ad being
                    // closed; onClose below only logs.
                    getFeedAdListener().onAdClosed(feed);
                }

                @Override
                public void onClose(MBridgeIds ids) {
                    LogUtil.d(TAG, "onClose");
                }
            });
            nativeHandler.load();
        } else {
            getFeedAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST().appendError("Context is Not Activity"));
        }

    }

    /**
     * feedType and nativeAdLayout are not used, because the handler supplies its own view group,
     * which is returned as it is.
     */
    @Override
    public View getView(@NonNull MBNativeAdvancedHandler networkAd, FeedType feedType, NativeAdLayout nativeAdLayout) {
        ViewGroup viewGroup = networkAd.getAdViewGroup();

        // The tracker's impression callback only logs; onAdShown is driven by the SDK's
        // onLogImpression instead.
        new InteractionTracker().trackImpression(viewGroup, new SimpleImpressionListener() {
            @Override
            public void onImpression() {
                LogUtil.d(TAG, "onImpression");
            }

            @Override
            public void onVisible() {
                LogUtil.d(TAG, "onVisible");
                // Resume playback when the view becomes visible, pause when hidden
                networkAd.onResume();
            }

            @Override
            public void onHidden() {
                LogUtil.d(TAG, "onHidden");
                networkAd.onPause();
            }
        });

        return viewGroup;
    }

    @Override
    public FeedData getFeedData(MBNativeAdvancedHandler networkAd) {
        FeedData feedData = new FeedData();
        // Only the ad mode is set; no title, image or other content is copied from the handler.
        feedData.setAdMode(1);
        return feedData;
    }

    @Override
    public List<Feed<MBNativeAdvancedHandler>> getFeedList(CustomFeedList<MBNativeAdvancedHandler> customFeedList) {
        List<Feed<MBNativeAdvancedHandler>> feeds = new ArrayList<>();
        // Each call replaces the feed field, so later SDK callbacks report the newest Feed.
        feed = new Feed<>(customFeedList, nativeHandler);

        feeds.add(feed);

        return feeds;
    }

    @Override
    public void destroy() {
        // The handler is null when the constructor's context was not an Activity.
        if (nativeHandler != null) {
            nativeHandler.release();
        }
    }
}

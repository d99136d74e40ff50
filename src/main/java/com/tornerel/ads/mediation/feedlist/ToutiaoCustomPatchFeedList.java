/*
 * Loads stream feed ads through the TTAdNative SDK and binds each one into a caller-supplied
 * NativeAdLayout. The constructor initialises the SDK and builds two listeners that all loads and
 * views reuse. loadAd builds an AdSlot and calls loadStream; its callback replaces feedAds and
 * reports either loaded or failed. getFeedList wraps each stored ad in a Feed and appends it to
 * feeds, which the show and click callbacks in getView search for the matching Feed. getView fills
 * text, rating, ad-choices, icon and media, and gives download-type ads a listener that updates
 * the call-to-action label and forwards download progress to an optional app listener.
 */
package com.tornerel.ads.mediation.feedlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.feedlist.FeedData;
import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.FeedAdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ScreenUtil;
import com.tornerel.ads.core.custom.CustomFeedList;
import com.tornerel.ads.core.custom.base.BaseFeedList;
import com.tornerel.ads.mediation.helper.ToutiaoAppDownloadHelper;
import com.tornerel.ads.mediation.helper.ToutiaoHelper;
import com.tornerel.ads.mediation.helper.ToutiaoNativeHelper;
import com.tornerel.ads.mediation.networkconfig.TikTokAppDownloadListener;
import com.tornerel.ads.mediation.networkconfig.TikTokFeedListConfig;

import java.util.ArrayList;
import java.util.List;

public class ToutiaoCustomPatchFeedList extends BaseFeedList<TTFeedAd> {
    private ILineItem lineItem;
    private TTAdNative adNative;
    /**
     * Replaced as a whole on each successful load; getFeedList and getNetworkAd both read it.
     */
    private List<TTFeedAd> feedAds = new ArrayList<>();
    /**
     * Collects every Feed ever returned by getFeedList and is never cleared, so show and click
     * callbacks can find the Feed for an ad from any earlier load.
     */
    private List<Feed<TTFeedAd>> feeds = new ArrayList<>();
    private TTFeedAd.VideoAdListener videoAdListener;
    private TTAdNative.FeedAdListener feedAdListener;
    /**
     * Set in loadAd from the feed-list config and possibly null; the ToutiaoAppDownloadHelper
     * report calls receive it as it is.
     */
    private TikTokAppDownloadListener tikTokDownloadListener;
    /**
     * Reassigned on each getView for a download-type ad, so the field holds only the latest
     * instance, while each ad was handed its own instance through setDownloadListener.
     */
    private TTAppDownloadListener ttDownloadListener;

    public ToutiaoCustomPatchFeedList(Context context, ILineItem lineItem, FeedAdListener feedAdListener) {
        super(context, lineItem, feedAdListener);
        this.lineItem = lineItem;
        ToutiaoHelper.init(context, ToutiaoHelper.getAppId(lineItem.getServerExtras()));
        adNative = TTAdSdk.getAdManager().createAdNative(context);

        // A single video listener shared by every ad bound in getView; its callbacks only log, and
        // progress updates are ignored.
        videoAdListener = new TTFeedAd.VideoAdListener() {
            @Override
            public void onVideoLoad(TTFeedAd ad) {
                LogUtil.d(TAG, "onVideoLoad, video title is :" + ad.getTitle());
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                LogUtil.d(TAG, "onVideoError, errorCode : " + errorCode + " extraCode : " + extraCode);
            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ad) {
                LogUtil.d(TAG, "onVideoAdStartPlay, video title is :" + ad.getTitle());
            }

            @Override
            public void onVideoAdPaused(TTFeedAd ad) {
                LogUtil.d(TAG, "onVideoAdPaused, video title is :" + ad.getTitle());
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ad) {
                LogUtil.d(TAG, "onVideoAdContinuePlay, video title is :" + ad.getTitle());
            }

            @Override
            public void onProgressUpdate(long current, long duration) {

            }

            @Override
            public void onVideoAdComplete(TTFeedAd ad) {
                LogUtil.d(TAG, "onVideoAdComplete, video title is :" + ad.getTitle());
            }
        };

        this.feedAdListener = new TTAdNative.FeedAdListener() {
            @Override
            public void onFeedAdLoad(List<TTFeedAd> adList) {
                // A null or empty list counts as a load failure, so onAdLoaded is reported only
                // when at least one ad arrived.
                if (adList != null && !adList.isEmpty()) {
                    LogUtil.d(TAG, "onFeedAdLoad, count: " + adList.size());
                    // Clearing drops the ads of an earlier load, but Feed objects already built
                    // for them stay in feeds.
                    feedAds.clear();
                    feedAds.addAll(adList);

                    getFeedAdListener().onAdLoaded();
                } else {
                    LogUtil.e(TAG, "onNativeAdLoad but List<TTNativeAd> is null or empty");
                    getFeedAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("onNativeAdLoad but List<TTNativeAd> is null or empty"));
                }
            }

            @Override
            public void onError(int code, String message) {
                LogUtil.e(TAG, "onError, code: " + code + ", message: " + message);
                // The SDK's numeric code and message are mapped to an AdError by ToutiaoHelper.
                getFeedAdListener().onAdFailedToLoad(ToutiaoHelper.getAdError(code, message));
            }
        };
    }

    @Override
    public void loadAd(int adNum) {
        // The caller's requested count goes through ToutiaoNativeHelper.getValidFeedListCount
        // before it is placed in the slot.
        int validFeedListCount = ToutiaoNativeHelper.getValidFeedListCount(adNum);

        // The accepted image size is fixed at 640 by 320, whatever layout the ad is later bound
        // to.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ToutiaoHelper.getCodeId(lineItem.getServerExtras()))
                .setImageAcceptedSize(640, 320)
                .setAdCount(validFeedListCount)
                .build();

        TikTokFeedListConfig feedListConfig = getNetworkConfigOrGlobal(TikTokFeedListConfig.class);
        // The config may be null; both the download listener and the slot's download type below
        // depend on it.
        LogUtil.d(TAG, feedListConfig != null ? "Has TikTokFeedListConfig" : "Don't Has TikTokFeedListConfig");

        tikTokDownloadListener = feedListConfig != null ? feedListConfig.getAppDownloadListener() : null;
        if (tikTokDownloadListener != null) {
            LogUtil.d(TAG, "Has AppDownloadListener");
        }

        // The slot's download type has to be set before loadStream, because the slot is handed
        // over there.
        ToutiaoHelper.setAdSlotDownloadType(adSlot, feedListConfig);

        adNative.loadStream(adSlot, feedAdListener);
    }

    @Override
    public List<Feed<TTFeedAd>> getFeedList(CustomFeedList<TTFeedAd> customFeedList) {
        // This local list shadows the field: the caller gets only the feeds from the current ads,
        // while the field keeps a running total for lookups.
        List<Feed<TTFeedAd>> feeds = new ArrayList<>();
        for (TTFeedAd feedAd : feedAds) {
            feeds.add(new Feed<>(customFeedList, feedAd));
        }

        this.feeds.addAll(feeds);

        return feeds;
    }

    @Override
    public void destroy() {

    }

    @Override
    public FeedType getFeedType(@NonNull TTFeedAd networkAd) {
        // The feed type is derived only from the ad's image mode.
        return ToutiaoNativeHelper.getFeedType(networkAd.getImageMode());
    }

    @Override
    public View getView(@NonNull final TTFeedAd networkAd, FeedType feedType, final NativeAdLayout nativeAdLayout) {
        // Every bound ad gets the same shared video listener.
        networkAd.setVideoAdListener(videoAdListener);

        nativeAdLayout.setTitle(networkAd.getTitle());
        nativeAdLayout.setBody(networkAd.getDescription());

        String buttonText = networkAd.getButtonText();
        // When the SDK gives no button text, a fallback label is used, with one label for
        // download-type ads and another for all other ads.
        if (TextUtils.isEmpty(buttonText)) {
            if (ToutiaoNativeHelper.isDownloadType(networkAd.getInteractionType())) {
                buttonText = "打开应用";
            } else {
                buttonText = "立即查看";
            }
        }
        nativeAdLayout.setCallToAction(buttonText);

        nativeAdLayout.setAdvertiser(networkAd.getSource());

        nativeAdLayout.setRating(networkAd.getAppScore());

        ViewGroup adChoicesLayout = nativeAdLayout.getAdChoicesLayout();
        if (adChoicesLayout != null) {
            ViewGroup.LayoutParams layoutParams = adChoicesLayout.getLayoutParams();
            // Resized only when neither dimension is positive; for example, WRAP_CONTENT on both
            // sides (-2, -2) becomes 26dp square, while a width of 40 with a height of -2 keeps
            // its size.
            if ((layoutParams.width <= 0 && layoutParams.height <= 0)) { // no explicit size: default to 26dp
                Context context = nativeAdLayout.getRootLayout().getContext();
                layoutParams.width = ScreenUtil.dp2px(context, 26);
                layoutParams.height = ScreenUtil.dp2px(context, 26);
                adChoicesLayout.setLayoutParams(layoutParams);
            }
        }

        nativeAdLayout.setAdChoices(networkAd.getAdLogo());

        bindIcon(networkAd, nativeAdLayout);

        nativeAdLayout.setMediaView(networkAd.getAdView());

        LogUtil.d(TAG, "InteractionType: " + networkAd.getInteractionType());
        // Only download-type ads get a download listener; each status callback rewrites the
        // call-to-action label and forwards the event, together with this line item, to the app's
        // download listener through ToutiaoAppDownloadHelper.
        if (ToutiaoNativeHelper.isDownloadType(networkAd.getInteractionType())) {
            ttDownloadListener = new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    LogUtil.d(TAG, "DownloadListener, onIdle");
                    setViewText(nativeAdLayout.getCallToAction(), "立即下载");

                    // tikTokDownloadListener is read when the callback fires, so it reflects the
                    // most recent loadAd rather than the load that produced this ad.
                    ToutiaoAppDownloadHelper.reportOnIdle(lineItem, tikTokDownloadListener);
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    setViewText(nativeAdLayout.getCallToAction(), "下载中...");

                    ToutiaoAppDownloadHelper.reportOnDownloadActive(lineItem,
                            tikTokDownloadListener,
                            totalBytes,
                            currBytes,
                            fileName,
                            appName);
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    LogUtil.d(TAG, "DownloadListener, onDownloadPaused: " + appName);
                    setViewText(nativeAdLayout.getCallToAction(), "下载暂停");

                    ToutiaoAppDownloadHelper.reportOnDownloadPaused(lineItem,
                            tikTokDownloadListener,
                            totalBytes,
                            currBytes,
                            fileName,
                            appName);
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    LogUtil.d(TAG, "DownloadListener, onDownloadFailed: " + appName);
                    setViewText(nativeAdLayout.getCallToAction(), "重新下载");

                    ToutiaoAppDownloadHelper.reportOnDownloadFailed(lineItem,
                            tikTokDownloadListener,
                            totalBytes,
                            currBytes,
                            fileName,
                            appName);
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    LogUtil.d(TAG, "DownloadListener, onDownloadFinished: " + appName);
                    setViewText(nativeAdLayout.getCallToAction(), "立即安装");

                    ToutiaoAppDownloadHelper.reportOnDownloadFinished(lineItem,
                            tikTokDownloadListener,
                            totalBytes,
                            fileName,
                            appName);
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    LogUtil.d(TAG, "DownloadListener, onInstalled: " + appName);
                    setViewText(nativeAdLayout.getCallToAction(), "打开应用");

                    ToutiaoAppDownloadHelper.reportOnInstalled(lineItem,
                            tikTokDownloadListener,
                            fileName,
                            appName);
                }
            };

            networkAd.setDownloadListener(ttDownloadListener);
        }

        List<View> interactiveViewList = nativeAdLayout.getInteractiveViewList();
        // The same view list is passed as both the click and the creative-click views, and both
        // callbacks report through notifyClicked, so the app sees a click either way.
        networkAd.registerViewForInteraction(nativeAdLayout.getRootLayout(), interactiveViewList, interactiveViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdShow(TTNativeAd ttNativeAd) {
                LogUtil.d(TAG, "onAdShow");
                // The ad and the accumulated feeds are passed to Feed.findFeed; an ad that is not
                // a TTFeedAd is reported with a null Feed.
                if (ttNativeAd instanceof TTFeedAd) {
                    getFeedAdListener().onAdShown(Feed.findFeed((TTFeedAd) ttNativeAd, feeds));
                } else {
                    getFeedAdListener().onAdShown(null);
                }
            }

            @Override
            public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                LogUtil.d(TAG, "onAdClicked");
                notifyClicked(ttNativeAd);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                LogUtil.d(TAG, "onAdCreativeClick");
                notifyClicked(ttNativeAd);
            }

            private void notifyClicked(TTNativeAd ttNativeAd) {
                if (ttNativeAd instanceof TTFeedAd) {
                    getFeedAdListener().onAdClicked(Feed.findFeed((TTFeedAd) ttNativeAd, feeds));
                } else {
                    getFeedAdListener().onAdClicked(null);
                }
            }
        });

        // The caller's root layout is returned after it has been registered with the SDK for
        // interaction.
        return nativeAdLayout.getRootLayout();
    }

    private void bindIcon(TTFeedAd networkAd, NativeAdLayout nativeAdLayout) {
        TTImage icon = networkAd.getIcon();
        // When the icon is missing or marked invalid, setIcon is not called at all.
        if (icon == null || !icon.isValid()) {
            return;
        }
        nativeAdLayout.setIcon(icon.getImageUrl());
    }

    private void setViewText(TextView textView, String text) {
        // A layout without a call-to-action view skips the label update instead of failing inside
        // a download callback.
        if (textView != null) {
            textView.setText(text);
        }
    }

    @Override
    public FeedData getFeedData(TTFeedAd networkAd) {
        FeedData feedData = new FeedData();
        // The content fields are filled by ToutiaoNativeHelper from the ad, with the constant 6
        // passed through to it.
        ToutiaoNativeHelper.fillAdContentInfo(feedData, networkAd, 6);
        return feedData;
    }

    @Override
    public Object getNetworkAd() {
        // Returns the whole list of loaded ads rather than a single ad object.
        return feedAds;
    }
}

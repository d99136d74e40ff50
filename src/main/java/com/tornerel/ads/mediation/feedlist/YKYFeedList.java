/*
 * Adapts a third-party native ad SDK to the CustomFeedList contract. The constructor initialises
 * the SDK with an app id from the line item's server extras. loadAd requests getCount() ads for a
 * position id and reports the outcome to the feed ad listener, and getFeedList then wraps each
 * loaded NativeAd in a Feed. The three Object-typed hooks cast to NativeAd and delegate to
 * getFeedType, toFeedData and bindView; bindView fills a NativeAdLayout and registers show, click,
 * video and download callbacks. Show and click events are matched back to their Feed through the
 * shared feeds list, and destroy releases every loaded ad.
 */
package com.tornerel.ads.mediation.feedlist;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.feedlist.FeedData;
import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.contentinfo.AdContentInfo;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ScreenUtil;
import com.tornerel.ads.core.custom.CustomFeedList;
import com.tornerel.ads.mediation.helper.YKYHelper;
import com.tencent.klevin.ads.ad.AppDownloadListener;
import com.tencent.klevin.ads.ad.NativeAd;
import com.tencent.klevin.ads.ad.NativeAdRequest;

import java.util.ArrayList;
import java.util.List;

public class YKYFeedList extends CustomFeedList {
    private Context context;
    /**
     * Ads from the latest successful load; null before any load and after destroy. getFeedList
     * iterates it without a null check, so it is expected to be called only after onAdLoaded has
     * been reported.
     */
    private List<NativeAd> nativeAds;
    private ILineItem lineItem;
    /**
     * Accumulates every Feed handed out by getFeedList across calls; interaction callbacks search
     * it with Feed.findFeed to report the Feed that wraps the ad the SDK names.
     */
    private List<Feed<NativeAd>> feeds = new ArrayList<>();

    /**
     * The ad arrives as Object; each of these hooks casts it to NativeAd without checking, so it
     * must be an ad produced by this adapter's own feeds.
     */
    @Override
    protected FeedData getFeedData(Object realAd) {

        return toFeedData((NativeAd) realAd);
    }

    @Override
    public FeedType getFeedType(@NonNull Object realAd) {
        return getFeedType((NativeAd) realAd);
    }

    @Override
    protected View getView(@NonNull Object realAd, FeedType feedType, NativeAdLayout
            adLayout) {
        return bindView((NativeAd) realAd, feedType, adLayout);
    }

    public YKYFeedList(Context context, ILineItem lineItem) {
        super(context, lineItem);
        this.context = context;
        this.lineItem = lineItem;
        // Initialisation happens at construction, before any loadAd call, with the app id read
        // from the line item's server extras.
        YKYHelper.init(context, YKYHelper.getAppId(lineItem.getServerExtras()));
    }

    @Override
    public String getNetworkSdkVersion() {
        return YKYHelper.getNetWorkVersion();
    }

    @Override
    protected void loadAd() {
        // A request is only made with an Activity context, because bindListeners later casts this
        // same context to Activity; otherwise the listener receives an INVALID_REQUEST error and
        // nothing is loaded.
        if (context instanceof Activity) {
            NativeAdRequest.Builder builder = new NativeAdRequest.Builder();
            builder.setAdCount(getCount());
            // The position id from server extras must be a decimal string; Long.parseLong throws
            // NumberFormatException on anything else, and nothing here catches it.
            builder.setPosId(Long.parseLong(YKYHelper.getPosId(lineItem.getServerExtras())));
            //网络请求
            NativeAd.load(builder.build(), new NativeAd.NativeAdLoadListener() {
                @Override
                public void onAdLoadError(int error, String msg) {
                    LogUtil.e(TAG, "onAdLoadError, code :" + error + ", msg: " + msg);
                    // The SDK's integer error code is converted through
                    // YKYHelper.LoadResult.fromCode and then into the mediation AdError passed to
                    // the listener.
                    getFeedAdListener().onAdFailedToLoad(YKYHelper.getAdError(YKYHelper.LoadResult.fromCode(error)));
                }

                @Override
                public void onAdLoaded(List<NativeAd> list) {
                    LogUtil.d(TAG, "onAdLoaded");
                    // The list is stored before notifying, so a getFeedList call made from inside
                    // onAdLoaded already sees the ads.
                    nativeAds = list;
                    getFeedAdListener().onAdLoaded();
                }
            });
        } else {
            LogUtil.e(TAG, "Context is not Activity");
            getFeedAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST().
                    appendError("Context is not Activity"));
        }
    }

    /**
     * Media mode 1001 gives LARGE_IMAGE, 1002 gives VIDEO, and every other value gives UNKNOWN;
     * toContentType maps the same two codes for the content-info type.
     */
    public FeedType getFeedType(@NonNull NativeAd nativeAd) {
        switch (nativeAd.getMediaMode()) {
            case 1001:
                return FeedType.LARGE_IMAGE;
            case 1002:
                return FeedType.VIDEO;
            default:
                return FeedType.UNKNOWN;
        }
    }

    /**
     * Copies only the text fields and icon URL, plus a content type derived from the media mode,
     * and always marks the render type CUSTOM; image and video sources are not copied.
     */
    protected FeedData toFeedData(NativeAd ad) {
        FeedData feedData = new FeedData();
        // 标题。
        feedData.setTitle(ad.getTitle());
        // 内容的主体文本。
        feedData.setBody(ad.getDescription());
        // 请求采取的操作文本。
        feedData.setCallToAction(ad.getDownloadButtonLabel());
        // 内容类型
        feedData.setContentType(toContentType(ad.getMediaMode()));
        // 渲染类型
        feedData.setRenderType(AdContentInfo.RenderType.CUSTOM);
        // 图标的 URL。
        feedData.setIconUrl(ad.getIcon());

        return feedData;
    }

    private static AdContentInfo.ContentType toContentType(int mediaMode) {
        switch (mediaMode) {
            case 1001:
                return AdContentInfo.ContentType.LARGE_IMAGE;
            case 1002:
                return AdContentInfo.ContentType.VIDEO;
            default:
                return AdContentInfo.ContentType.UNKNOWN;
        }
    }

    @Override
    public List<Feed<NativeAd>> getFeedList() {
        // A fresh list is returned for this call while the same Feed objects are also appended to
        // the shared field. Calling twice therefore returns two lists of new Feed objects and
        // leaves both sets in the field.
        List<Feed<NativeAd>> feeds = new ArrayList<>();
        for (NativeAd nativeAd : nativeAds) {
            feeds.add(new Feed(this, nativeAd));
        }
        this.feeds.addAll(feeds);
        return feeds;
    }

    protected View bindView(@NonNull NativeAd nativeAd, FeedType feedType, NativeAdLayout
            adLayout) {
        // Fills the layout views first, then attaches download, video and interaction listeners,
        // and returns the layout's root view for display.
        fillLayout(nativeAd, adLayout);
        bindListeners(nativeAd, adLayout);
        return adLayout.getRootLayout();
    }


    private void fillLayout(NativeAd nativeAd, NativeAdLayout adLayout) {
        // 广告标题。
        adLayout.setTitle(nativeAd.getTitle());
        // 正文文字
        adLayout.setBody(nativeAd.getDescription());
        // 行动号召
        adLayout.setCallToAction(nativeAd.getDownloadButtonLabel());
        // 图标
        adLayout.setIcon(nativeAd.getIcon());
        // 广告选择
        ViewGroup adChoicesLayout = adLayout.getAdChoicesLayout();
        if (adChoicesLayout != null) {
            ViewGroup.LayoutParams params = adChoicesLayout.getLayoutParams();
            // Only when neither dimension is positive, for example both wrap_content (-2) or
            // match_parent (-1), is the ad-choices container forced to 26 dp square; a layout with
            // a positive width or height keeps its own size.
            if (params.width <= 0 && params.height <= 0) {
                Context context = adLayout.getRootLayout().getContext();
                params.width = ScreenUtil.dp2px(context, 26);
                params.height = ScreenUtil.dp2px(context, 26);
                adChoicesLayout.setLayoutParams(params);
            }
        }
        // The SDK's ad logo is set into the ad-choices slot even when the container lookup above
        // returned null.
        adLayout.setAdChoices(nativeAd.getAdLogo());
        // 广告媒体View
        adLayout.setMediaView(nativeAd.getAdView());
    }

    private void bindListeners(NativeAd nativeAd, NativeAdLayout adLayout) {
        setDownloadListener(nativeAd, adLayout);
        setVideoListener(nativeAd);

        List<View> interactiveViewList = adLayout.getInteractiveViewList();
        // The cast relies on loadAd having accepted only an Activity context. The root layout and
        // the layout's interactive view list are registered with the SDK, whose callbacks report
        // show and click through the feed listener.
        nativeAd.registerAdInteractionViews((Activity) context, adLayout.getRootLayout(),
                interactiveViewList, new NativeAd.AdInteractionListener() {

                    @Override
                    public void onAdShow(NativeAd nativeAd) {
                        LogUtil.d(TAG, "onAdShow");
                        // findFeed searches all feeds handed out so far for the one wrapping this
                        // ad, so the listener gets the same Feed object the app received.
                        getFeedAdListener().onAdShown(Feed.findFeed(nativeAd, feeds));
                    }

                    @Override
                    public void onAdClick(NativeAd nativeAd, final View view) {
                        LogUtil.d(TAG, "onAdClick");
                        getFeedAdListener().onAdClicked(Feed.findFeed(nativeAd, feeds));
                    }

                    @Override
                    public void onAdError(NativeAd nativeAd, int code, String msg) {
                        // Display errors are only logged; the feed listener is not told of them.
                        LogUtil.e(TAG, "onAdError, ad title is : " + nativeAd.getTitle() +
                                ", error code : " + code + ", error msg : " + msg);
                    }
                });

    }

    private void setVideoListener(NativeAd nativeAd) {
        // Video callbacks only log and progress updates are ignored; none of them reach the feed
        // listener.
        nativeAd.setVideoAdListener(new NativeAd.VideoAdListener() {
            //视频开始播放
            @Override
            public void onVideoStartPlay(NativeAd nativeAd) {
                LogUtil.d(TAG, "onVideoStartPlay : " + nativeAd.getTitle());
            }

            //视频播放完成
            @Override
            public void onVideoComplete(NativeAd nativeAd) {
                LogUtil.d(TAG, "onVideoComplete : " + nativeAd.getTitle());
            }

            //视频暂停
            @Override
            public void onVideoPaused(NativeAd nativeAd) {
                LogUtil.d(TAG, "onVideoPaused : " + nativeAd.getTitle());
            }

            @Override
            public void onVideoCached(NativeAd nativeAd) {
                LogUtil.d(TAG, "onVideoCached : " + nativeAd.getTitle());
            }

            //视频加载成功
            @Override
            public void onVideoLoad(NativeAd nativeAd) {
                LogUtil.d(TAG, "onVideoLoad : " + nativeAd.getTitle());
            }

            //视频播放错误
            @Override
            public void onVideoError(int error, int extra) {
                LogUtil.d(TAG, "onVideoError, code : " + error + ", msg : " + extra);
            }

            @Override
            public void onProgressUpdate(long total, long progress) {
            }

        });
    }

    private void setDownloadListener(NativeAd nativeAd, final NativeAdLayout adLayout) {
        // Each download state rewrites the call-to-action text with a fixed label for idle,
        // downloading, paused, failed, finished or installed. onDownloadStart only logs and leaves
        // the text unchanged.
        nativeAd.setDownloadListener(new AppDownloadListener() {
            @Override
            public void onIdle() {
                LogUtil.d(TAG, "DownloadListener, onIdle");
                setButtonText(adLayout.getCallToAction(), "立即下载");
            }

            @Override
            public void onDownloadStart(long length, String url, String fileName) {
                LogUtil.d(TAG, "DownloadListener, onDownloadStart");
            }

            @Override
            public void onDownloadActive(long received, long total, String url, String fileName) {
                // Unlike the other states, this one updates the label without logging.
                setButtonText(adLayout.getCallToAction(), "下载中...");
            }

            @Override
            public void onDownloadPaused(long received, long total, String url, String fileName) {
                LogUtil.d(TAG, "DownloadListener, onDownloadPaused: " + fileName);
                setButtonText(adLayout.getCallToAction(), "下载暂停");
            }

            @Override
            public void onDownloadFailed(long total, long received, String url, String fileName) {
                LogUtil.d(TAG, "DownloadListener, onDownloadFailed: " + fileName);
                setButtonText(adLayout.getCallToAction(), "重新下载");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String url, String fileName) {
                LogUtil.d(TAG, "DownloadListener, onDownloadFinished: " + fileName);
                setButtonText(adLayout.getCallToAction(), "立即安装");
            }

            @Override
            public void onInstalled(String url, String fileName) {
                LogUtil.d(TAG, "DownloadListener, onInstalled: " + fileName);
                setButtonText(adLayout.getCallToAction(), "打开应用");
            }
        });
    }

    /**
     * The layout may have no call-to-action view; download state changes then leave no visible
     * trace.
     */
    private void setButtonText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    @Override
    protected void destroy() {
        // Destroys every loaded ad and then drops the list, so after destroy a new load must
        // complete before getFeedList is called again.
        if (nativeAds != null) {
            for (NativeAd nativeAd : nativeAds) {
                nativeAd.destroy();
            }
        }
        nativeAds = null;
    }

    @Override
    public String getMediationVersion() {
        return "2.3.0.17.0";
    }


}

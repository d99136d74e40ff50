/*
 * Connects a Cocos2d-x JavaScript game to the ads SDK. The game calls these static methods, which
 * move to the UI thread to load and show rewarded videos, interstitials, banners and native feed
 * ads. Listener callbacks send results back by evaluating JavaScript on the GL thread through
 * callNativeFunc. All state is static and shared: the activity and root FrameLayout from
 * setActivity, ad objects cached per unit id or per size key, and the scene ids and reward flag
 * that later callbacks read. init and setActivity must run before any ad method.
 */
package com.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.ad.BannerAdView;
import com.tornerel.ads.core.api.ad.InterstitialAd;
import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.ad.config.AdSize;
import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.feedlist.FeedList;
import com.tornerel.ads.core.api.ad.nativead.layout.InteractiveArea;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.newapi.AdListener;
import com.tornerel.ads.core.api.listener.newapi.RewardedVideoAdListener;
import com.tornerel.ads.core.api.model.BannerAdSize;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.api.segment.Segment;
import com.tornerel.ads.mediation.networkconfig.MobrainExpressFeedListConfig;
import com.tornerel.ads.mediation.networkconfig.MobrainGlobalConfig;
import com.belbetia.pdk.runfast.AppActivity;
import com.belbetia.pdk.runfast.R;
import com.belbetia.pdk.runfast.SplashAdActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class TorneRelAdsManager {
    /**
     * Set by setActivity. Every ad entry point and callNativeFunc use it, so they fail with a
     * NullPointerException if called before setActivity.
     */
    private static AppActivity _activity;
    /**
     * Root layout that the banner and feed layouts are inflated into and added to.
     */
    private static FrameLayout _frameLayout;
    /**
     * Reset when a video loads or is shown directly, set by onVideoCompleted or onRewarded, and
     * read by onAdClosed to report res "1" or "0".
     */
    private static Boolean videoEnd = false;//视频广告是否播放完成
    private static Boolean bFirstAd = false;
    /**
     * Scene id passed to show() for rewarded videos. playVideo stores it, and the shared listener
     * reads it when a load completes.
     */
    private static String rewardSceneId = "";
    /**
     * Scene id used by every interstitial show(). Each showInterstitialAd call overwrites it, so a
     * show that is delayed until a load completes uses the latest id.
     */
    private static String insertSceneId = "";

    public static void init(Context context, String channelId, String appId) {
        // Cached feeds and views and the feed and banner containers are dropped on init, so ads
        // are shown in the new activity's layout.
        _feedList.clear();
        _feedListView.clear();
        _feedAdContainer.clear();
        _bannerContainer = null;
        _bannerAdView = null;
        TorneRelAds.getDefault().setGdprConsent(true);
        TorneRelAds.getDefault().setLogEnable(true);
        TorneRelAds.getDefault().setSegment(Segment.Builder().setChannel(channelId).build());
        TorneRelAds.getDefault().init(context, appId);
        // Global mediation settings and a default express feed-list config are built after the SDK
        // init call. The built objects are not stored in this class.
        MobrainGlobalConfig.Builder()
                .isPanglePaid(false) // 设置 ad-mobrain-pangle 是否为付费应用
                .setPangleTitleBarTheme(0) // 设置 ad-mobrain-pangle 落地页标题栏主题
                .allowPangleShowNotify(true) // 设置 ad-mobrain-pangle 是否在通知栏显示下载信息
                .allowPangleShowPageWhenScreenLock(true) // 设置 ad-mobrain-pangle 是否允许锁屏时展示广告落地页
                .build();
        MobrainExpressFeedListConfig.Builder()
                .build();
    }

    /**
     * Must be called before the ad methods and callNativeFunc, since they all read these two
     * fields.
     */
    public static void setActivity(AppActivity activity, FrameLayout frameLayout) {
        _activity = activity;
        _frameLayout = frameLayout;
    }

    /**
     * Runs a JavaScript snippet in the engine on its GL thread. Every result reaches the game this
     * way, with JSON wrapped in single quotes, e.g.
     * cc.douzi.NativeManager.lookAdRes('{"res":"1","ecpm":12}').
     */
    public static void callNativeFunc(final String javascript) {
        _activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.i("callNativeFunc", javascript);
                Cocos2dxJavascriptJavaBridge.evalString(javascript);
            }
        });
    }

    /**
     * Opens SplashAdActivity from the UI thread, passing the unit id and scene id as the adIndex
     * and sceneId extras.
     */
    public static void showSplashAd(final String adIdx, final String insertSceneId) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSplashAdOnUI(adIdx, insertSceneId);
            }
        });
    }

    public static void showSplashAdOnUI(String adIdx, String insertSceneId) {
        Intent intent = new Intent(_activity, SplashAdActivity.class);
        intent.putExtra("adIndex", adIdx);
        intent.putExtra("sceneId", insertSceneId);
        _activity.startActivity(intent);
    }

    private static RewardedVideoAd _rewardVideoAd = null;
    /**
     * Does nothing when bOn is false. Otherwise it records the activity id and scene id that the
     * listener reports and uses, then shows or loads on the UI thread. Both fields are shared, so
     * a second call made before the first ad shows replaces them.
     */
    public static void playVideo(final String adIdx, final Boolean bOn, final String sceneId, final int actId) {
        if(bOn == false) {
            return;
        }
        VideoActID =actId;
        rewardSceneId = sceneId;
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playVideoOnUI(adIdx);
            }
        });
    }

    /**
     * Last eCPM seen, truncated to an int. onAdShown and onAdClosed each recompute it before
     * sending it.
     */
    private static int VideoAdEcpm = 0;
    /**
     * Activity id from playVideo, echoed back to the game as act_id in the show report.
     */
    private static int VideoActID = 0;
    /**
     * Rewarded video objects keyed by ad unit id. playVideoOnUI and preLookAd fill this map, and
     * the listener looks entries up by the line item's ad unit id, so both sides must use the same
     * id string.
     */
    private static Map<String, RewardedVideoAd> _videoList = new HashMap<String, RewardedVideoAd>();
    private static Map<String, Boolean> _bvideoFirstAd = new HashMap<String, Boolean>();
    /**
     * One listener shared by every rewarded video. It holds no per-ad state and relies on the
     * static scene id, activity id and videoEnd fields.
     */
    private static RewardedVideoAdListener _rewardVideoAdListener = new RewardedVideoAdListener() {
        @Override
        public void onAdLoaded(ILineItem iLineItem) {
            videoEnd = false;
            Log.e("视频广告加载成功", "onAdLoaded");
            // Reached after playVideoOnUI calls loadAd on an ad that was not ready, so the ad is
            // shown as soon as it arrives. Ads loaded by preLookAd have no listener yet, so their
            // load does not show them here.
            RewardedVideoAd rewardVideoAd = _videoList.get(iLineItem.getAdUnit().getId());
            rewardVideoAd.show(_activity, rewardSceneId);
            _bvideoFirstAd.put(iLineItem.getAdUnit().getId(), false);
        }
        @Override
        public void onAdShown(ILineItem iLineItem) {
            // Reports the impression to AppActivity first. For the three networks tested, the eCPM
            // comes from the secondary line item when one exists; otherwise it is the item's own
            // value. Example: 12.7 becomes 12 after the int cast.
            AppActivity.exportAd(iLineItem);
            Network net = iLineItem.getNetwork();
            if (iLineItem.getNetwork() == Network.MOBRAIN || iLineItem.getNetwork() == Network.APPLOVIN_MAX || iLineItem.getNetwork() == Network.TOPON) {
                if (iLineItem.getSecondaryLineItem() != null) {
                    VideoAdEcpm = (int) (iLineItem.getSecondaryLineItem().geteCPM());
                } else {
                    VideoAdEcpm = (int) (iLineItem.getEcpm());
                }

            } else {
                VideoAdEcpm = (int) (iLineItem.getEcpm());
            }
            Log.d("视频广告加载展示", "onAdShown ecpm:" + VideoAdEcpm);
            // Sends ecpm, act_id and the serving network's id as platcode to the game's
            // lookAdShow.
            JSONObject info = new JSONObject();
            try {
                info.put("ecpm", VideoAdEcpm);
                info.put("act_id", VideoActID);
                info.put("platcode", net.getNetworkId());
                String jsonStr = info.toString();
                String script = "cc.douzi.NativeManager.lookAdShow('" + jsonStr + "')";
                callNativeFunc(script);
                Log.d("视频广告展示", "onAdShown:" + jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onAdClicked(ILineItem iLineItem) {
            Log.e("视频广告点击", "onAdClicked");
        }

        @Override
        public void onAdClosed(ILineItem iLineItem) {

            // res is "1" only if onVideoCompleted or onRewarded fired since the last load or
            // direct show; otherwise it is "0".
            String res = "0";
            if (videoEnd) {
                res = "1";
            }
            JSONObject info = new JSONObject();
            String jsonStr = "";
            // Same eCPM choice as in onAdShown, recomputed here rather than reusing the stored
            // value.
            if (iLineItem.getNetwork() == Network.MOBRAIN || iLineItem.getNetwork() == Network.APPLOVIN_MAX || iLineItem.getNetwork() == Network.TOPON) {
                if (iLineItem.getSecondaryLineItem() != null) {
                    VideoAdEcpm = (int) (iLineItem.getSecondaryLineItem().geteCPM());
                } else {
                    VideoAdEcpm = (int) (iLineItem.getEcpm());
                }
            } else {
                VideoAdEcpm = (int) (iLineItem.getEcpm());
            }
            try {
                info.put("res", res);
                info.put("ecpm", VideoAdEcpm);
                jsonStr = info.toString();
                Log.d("视频广告关闭", "onAdClosed:" + jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Sent even if building the JSON failed; in that case jsonStr stays empty.
            String script = "cc.douzi.NativeManager.lookAdRes('" + jsonStr + "')";
            callNativeFunc(script);

            // The listener is detached before the reload, so the next load does not trigger an
            // automatic show through onAdLoaded. playVideoOnUI reattaches the listener later and
            // finds the ad ready.
            RewardedVideoAd rewardVideoAd = _videoList.get(iLineItem.getAdUnit().getId());
            rewardVideoAd.setADListener(null);
            // 重新加载视频广告
            rewardVideoAd.loadAd();
        }

        @Override
        public void onAdFailedToLoad(AdError adError) {
            Log.e("视频广告加载失败", "onAdFailedToLoad:" + adError.getMessage());
            // A failed load reports '0' to lookAdRes, the same result an unrewarded close gives.
            callNativeFunc("cc.douzi.NativeManager.lookAdRes('0')");
        }

        @Override
        public void onVideoStarted(ILineItem iLineItem) {
            Log.e("视频广告开始播放", "onVideoStarted");
        }

        @Override
        public void onVideoCompleted(ILineItem iLineItem) {
            // Completion and reward both mark the video as finished for onAdClosed.
            videoEnd = true;
            Log.e("视频广告结束播放", "onVideoCompleted");
        }

        @Override
        public void onRewarded(ILineItem iLineItem, RewardedVideoAd.RewardItem rewardItem) {
            Log.e("视频广告激励成功", "onRewarded");
            videoEnd = true;
        }

        @Override
        public void onRewardFailed(ILineItem iLineItem) {
            Log.e("视频广告激励失败", "onRewardFailed");
        }
    };

    /**
     * Creates and caches the ad for this unit id on first use and always attaches the shared
     * listener. A ready ad is shown at once; otherwise loadAd is called and onAdLoaded shows the
     * ad when it arrives.
     */
    private static void playVideoOnUI(final String adIdx) {
        RewardedVideoAd rewardVideoAd = _videoList.get(adIdx);
        if(rewardVideoAd == null) {
            rewardVideoAd = new RewardedVideoAd(_activity);
            rewardVideoAd.setAdUnitId(adIdx);
            rewardVideoAd.setADListener(_rewardVideoAdListener);
            _videoList.put(adIdx, rewardVideoAd);
        }else
        {
            // Reattaching is needed because onAdClosed clears the listener and preLookAd never
            // sets one.
            rewardVideoAd.setAdUnitId(adIdx);
            rewardVideoAd.setADListener(_rewardVideoAdListener);
        }
        if(rewardVideoAd.isReady()){
            // Cleared here as well, because a ready ad skips onAdLoaded, which is where videoEnd
            // is otherwise reset.
            videoEnd = false;
            rewardVideoAd.show(_activity, rewardSceneId);
        }else {
            // 尚未加载广告，需要调用loadAd()
            rewardVideoAd.loadAd();
        }
    }

    /**
     * Interstitials keyed by ad unit id. Each one carries its own MyInterAdListener, whose
     * listInterAd list serves as a one-slot show-pending token.
     */
    private static HashMap<String, InterstitialAd> _interstitialAdMap = new HashMap<String, InterstitialAd>();

    /**
     * Stores the scene id before posting to the UI thread, so the show uses the newest id.
     */
    public static void showInterstitialAd(final String adIdx, final String insertSceneId) {
        TorneRelAdsManager.insertSceneId = insertSceneId;
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInterstitialAdOnUI(adIdx);
            }
        });
    }
    private static void showInterstitialAdOnUI(final String adIdx) {
        InterstitialAd interstitialAd = _interstitialAdMap.get(adIdx);
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(_activity);
            interstitialAd.setAdUnitId(adIdx);

            MyInterAdListener interAdListener = new MyInterAdListener(interstitialAd, adIdx) {
                @Override
                public void onAdLoaded(ILineItem iLineItem) {
                    Log.d("InterstitialAd加载:", iLineItem.getAdUnit().getId());
                    // A token present at load time means a show was requested, so it is cleared
                    // and the ad shown. With no token the load was a pre-load, and a token is
                    // added instead. E.g. the first show request adds a token before loadAd and
                    // takes the show branch; after preInterstitialAd the list is empty, so the
                    // load only adds a token.
                    if (listInterAd.isEmpty()){
                        listInterAd.add(1);
                    } else
                    {
                        listInterAd.clear();
                        mInterAd.show(_activity, insertSceneId);
                    }
                }

                @Override
                public void onAdShown(ILineItem iLineItem) {
                    Log.e("插屏广告展示", "onAdShown");
                    AppActivity.exportAd(iLineItem);
                }

                @Override
                public void onAdClicked(ILineItem iLineItem) {
                    Log.e("插屏广告点击", "onAdClicked");
                }

                @Override
                public void onAdClosed(ILineItem iLineItem) {
                    Log.e("插屏广告关闭", "onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(AdError adError) {
                    Log.e("插屏广告加载失败", "onAdFailedToLoad");
                    String script = "cc.douzi.NativeManager.lookAdRes('0')";
                }
            };
            interstitialAd.setADListener(interAdListener);
            // The token is set before loadAd so the first load shows the ad.
            interAdListener.listInterAd.add(1);
            interstitialAd.loadAd();
            _interstitialAdMap.put(adIdx, interstitialAd);
        } else {
// Interstitial广告已加载并准备好，直接显示
            if(interstitialAd.isReady()){
                // Both creators in this class attach a MyInterAdListener, so this cast holds. Any
                // token left by a pre-load is cleared before the direct show.
                MyInterAdListener myAdListener = (MyInterAdListener)interstitialAd.getADListener();
                myAdListener.listInterAd.clear();
                interstitialAd.show(_activity, insertSceneId);
            }else {
                // Not ready yet: a token is set before loadAd so onAdLoaded shows the ad once it
                // loads.
                MyInterAdListener myAdListener = (MyInterAdListener)interstitialAd.getADListener();
                myAdListener.listInterAd.add(1);
                interstitialAd.loadAd();
            }
        }
    }

    /**
     * Created once by inflating R.layout.banner_ad into _frameLayout. Later calls reuse it and
     * only swap its child view.
     */
    private static LinearLayout _bannerContainer = null;
    /**
     * One BannerAdView is reused for every unit id; init drops both references.
     */
    private static BannerAdView _bannerAdView = null;

    public static void showBannerAd(final String adIdx, final Boolean bOn) {
        if(bOn == false)
            return;
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBannerAdOnUI(adIdx);
            }
        });
    }

    /**
     * The reused banner view is removed from the container before being added again, since an
     * Android view can have only one parent.
     */
    private static void showBannerAdOnUI(final String adIdx) {
        if (_bannerContainer == null) {
            LayoutInflater inflater = LayoutInflater.from(_activity);
            View mBannerAdLayout = inflater.inflate(R.layout.banner_ad, null);
            _frameLayout.addView(mBannerAdLayout);
            _bannerContainer = mBannerAdLayout.findViewById(R.id.banner_ad_container);
        }else{
            _bannerContainer.removeAllViews();
        }
        if(_bannerAdView == null)
            _bannerAdView = new BannerAdView(_activity);
        _bannerAdView.setAdUnitId(adIdx);
// 设置广告宽高
        _bannerAdView.setAdSize(BannerAdSize.BANNER_320_50);

// 此处是自定义广告容器的用法，传入广告容器
        _bannerContainer.addView(_bannerAdView);
        // The listener is set and a new load starts on every call, even when only the unit id has
        // changed.
        _bannerAdView.setADListener(_bannerAdListener);
        _bannerAdView.loadAd();
    }

    /**
     * Empties the banner container but keeps the inflated layout and the BannerAdView, so
     * showBannerAd can fill it again.
     */
    public static void hideBanner() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_bannerContainer != null)
                    _bannerContainer.removeAllViews();
            }
        });
    }

    /**
     * Banner callbacks only log, apart from impressions, which go to AppActivity.exportAd.
     */
    private static AdListener _bannerAdListener = new AdListener() {
        @Override
        public void onAdLoaded(ILineItem iLineItem) {
            Log.e("Banner加载成功", "onAdLoaded");
        }

        @Override
        public void onAdShown(ILineItem iLineItem) {
            Log.e("Banner展示", "onAdShown");
            AppActivity.exportAd(iLineItem);
        }

        @Override
        public void onAdClicked(ILineItem iLineItem) {
            Log.e("Banner点击", "onAdClicked");
        }

        @Override
        public void onAdClosed(ILineItem iLineItem) {
            Log.e("Banner关闭", "onAdClosed");
        }

        @Override
        public void onAdFailedToLoad(AdError adError) {
            Log.d("Banner加载失败", adError.toString());
            String script = "cc.douzi.NativeManager.lookAdRes('0')";
        }
    };

    /**
     * FeedList loaders keyed by width as a string, one loader per width.
     */
    private static Map<String, FeedList> _feedList = new HashMap<String, FeedList>();
    /**
     * Last rendered native view per width key. The loader's onAdLoaded fills it, and the next
     * showFeedAdOnUI call attaches it.
     */
    private static Map<String, View> _feedListView = new HashMap<String, View>();
    /**
     * Feed containers keyed by the bottom offset as a string, each inflated from R.layout.feed_ad
     * into _frameLayout.
     */
    private static Map<String, RelativeLayout> _feedAdContainer = new HashMap<String, RelativeLayout>();

    public static void showFeedAd(final String adIdx, final int width, final int height, final int bottom, final float scale) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showFeedAdOnUI(adIdx, width, height, bottom, scale);
            }
        });
    }

    /**
     * Uses two keys: the bottom offset picks the container, and the width picks the loader and its
     * cached view. A view loaded earlier for this width is shown at once, and every call starts a
     * new load for the next call. The first call for a width therefore shows nothing.
     */
    public static void showFeedAdOnUI(final String adIdx , final int width , final int height , final int bottom , final float scale) {
        String key = "" + bottom;
        // Every container is emptied first, so at most one feed view is on screen.
        for (RelativeLayout rlContainer : _feedAdContainer.values()) {
            rlContainer.removeAllViews();
        }
        RelativeLayout container = _feedAdContainer.get(key);
        // A new container keeps the layout's default padding and scale; bottom and scale are
        // applied only to a container that already exists.
        if(container == null) {
            LayoutInflater inflater = LayoutInflater.from(_activity);
            View mFeedAdLayout = inflater.inflate(R.layout.feed_ad, null);
            _frameLayout.addView(mFeedAdLayout);
            container = mFeedAdLayout.findViewById(R.id.feed_ad_container);
            _feedAdContainer.put(key, container);
        } else {
            RelativeLayout parent = (RelativeLayout) container.getParent();
            // bottom is in dp. For example, 50 on a screen with density 3.0 gives 150 px of bottom
            // padding on the parent.
            parent.setPadding(0,0,0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottom, Resources.getSystem().getDisplayMetrics()));
            Log.e("_feedListView", "bottom: " + bottom + "width: " + container.getWidth() + ",height:" + container.getHeight());
            // Pivot at the bottom centre, so scaling shrinks the container toward its bottom edge.
            // Width and height read 0 before the container has been laid out.
            container.setPivotX(container.getWidth() / 2.0f);
            container.setPivotY(container.getHeight());
            container.setScaleX(scale);
            container.setScaleY(scale);
        }
        // Switches the key to the width, e.g. 300 becomes "300", for the view and loader maps.
        key = "" + width;
        View feedListView = _feedListView.get(key);
        if(feedListView != null) {
            // All containers were emptied above, so the cached view has no parent and can be added
            // here.
            container.addView(feedListView);
        }
        FeedList feedList = _feedList.get(key);
        if (feedList == null) {
            feedList = new FeedList(_activity);
            _feedList.put(key, feedList);
            // The listener is created once per width and holds that key, so every load for this
            // width updates the same cache entry.
            feedList.setADListener(new MyFeedAdListener(feedList, key) {
                @Override
                public void onAdLoaded(ILineItem iLineItem) {
                    Log.e("原生广告加载", "onAdLoaded");
                    // Each feed is rendered with the medium layout, with the whole area clickable.
                    // If several views arrive, the last non-null one is kept.
                    List<Feed> feedList = mFeedList.getFeedList();
                    NativeAdLayout layout = NativeAdLayout.getMediumLayout().setInteractiveArea(InteractiveArea.All());
                    for (Feed feed : feedList) {
                        View parent = feed.getView(layout);
                        if (parent != null) {
                            _feedListView.put(mWidth, parent);
                        }
                    }
                }

                @Override
                public void onAdShown(ILineItem iLineItem, @Nullable Feed feed) {
                    Log.e("原生广告展示", "onAdShown");
                    AppActivity.exportAd(iLineItem);
                }

                @Override
                public void onAdClicked(ILineItem iLineItem, @Nullable Feed feed) {
                    Log.e("原生广告点击", "onAdClicked");
                }

                @Override
                public void onAdClosed(ILineItem lineItem, @Nullable Feed feed) {
                    Log.e("原生广告闭关", "onAdClosed");
                    // Closing a native ad reports '1' to the game.
                    String script = "cc.douzi.NativeManager.lookAdRes('1')";
                    callNativeFunc(script);
                }

                @Override
                public void onAdFailedToLoad(AdError adError) {
                    Log.e("原生广告加载失败", "onAdFailedToLoad");
                    // A failed native load reports '0' to the game.
                    String script = "cc.douzi.NativeManager.lookAdRes('0')";
                    callNativeFunc(script);
                }
            });
        }
        // Unit id, count and size are set again before each load, so one loader can serve
        // different unit ids of the same width.
        feedList.setAdUnitId(adIdx);
        feedList.setCount(1);
        feedList.setExpressAdSize(new AdSize(width, height));
        feedList.loadAd();
    }

    /**
     * Empties every feed container but keeps the containers, loaders and cached views.
     */
    public static void hideFeedAd() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (RelativeLayout container : _feedAdContainer.values()) {
                    container.removeAllViews();
                }
            }
        });
    }


    /**
     * Returns JSON with the ad type, eCPM, network id and the given unit id, or an empty string if
     * a put throws JSONException.
     */
    public static String formatAdInfo(String id, ILineItem iLineItem) {
        String jsonStr = "";
        Network network = iLineItem.getNetwork();
        try {
            JSONObject info = new JSONObject();
            info.put("type", iLineItem.getAdType().getType());
            info.put("ecpm", iLineItem.getEcpm());
            info.put("networkId", network.getNetworkId());
            info.put("unitId", id);
            jsonStr = info.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Creates and loads a rewarded video only if none is cached for this unit id. No listener is
     * set, so the load does not show the ad, and playVideoOnUI later finds it ready.
     */
    public static void preLookAd(final String adIdx) {
        Log.e("TorneRelAds adStr", adIdx);
        RewardedVideoAd rewardVideoAd = _videoList.get(adIdx);
        if(rewardVideoAd == null) {
            rewardVideoAd = new RewardedVideoAd(_activity);
            rewardVideoAd.setAdUnitId(adIdx);
            rewardVideoAd.loadAd();
            _videoList.put(adIdx, rewardVideoAd);
        }
    }

    /**
     * Pre-loading a feed ad works the same as showing one: it clears the containers and attaches
     * any cached view for this width.
     */
    public static void preLookFeedAd(final String adIdx, final int width, final int height, final int bottom, final float scale) {
        showFeedAd(adIdx, width, height, bottom, scale);
    }

    /**
     * Creates the interstitial with an empty token list, so its onAdLoaded only adds a token and
     * does not show the ad. An existing entry is left untouched.
     */
    public static void preInterstitialAd(final String adIdx) {
        Log.d("preInterstitialAd:", adIdx);
        InterstitialAd interstitialAd = _interstitialAdMap.get(adIdx);
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(_activity);
            interstitialAd.setAdUnitId(adIdx);
            MyInterAdListener interAdListener = new MyInterAdListener(interstitialAd, adIdx) {
                @Override
                public void onAdLoaded(ILineItem iLineItem) {
                    Log.d("InterstitialAd加载:", iLineItem.getAdUnit().getId());
                    if (listInterAd.isEmpty()){
                        listInterAd.add(1);
                    } else
                    {
                        listInterAd.clear();
                        mInterAd.show(_activity, insertSceneId);
                    }
                }

                @Override
                public void onAdShown(ILineItem iLineItem) {
                    Log.e("插屏广告展示", "onAdShown");
                    AppActivity.exportAd(iLineItem);
                }

                @Override
                public void onAdClicked(ILineItem iLineItem) {
                    Log.e("插屏广告点击", "onAdClicked");
                }

                @Override
                public void onAdClosed(ILineItem iLineItem) {
                    Log.e("插屏广告关闭", "onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(AdError adError) {
                    Log.e("插屏广告加载失败", "onAdFailedToLoad");
                    String script = "cc.douzi.NativeManager.lookAdRes('0')";
                }
            };
            interstitialAd.setADListener(interAdListener);
            _interstitialAdMap.put(adIdx, interstitialAd);
            interstitialAd.loadAd();
        }
    }

}

/*
 * Sets up the Mintegral SDK and converts its campaign data into TorneRel ad objects. Adapters read
 * ids and integer modes from the server-extras map through the getters and call init before
 * loading. Afterwards they copy a Campaign into an AdContentInfo or a NativeAdLayout. init is the
 * only writer of the two static fields: it sets the initialized flag and asks the core for a
 * global object, from which it reads the exchange rate that getExchangeRate returns.
 */
package com.tornerel.ads.mediation.helper;

import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.nativex.view.MBMediaView;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.widget.MBAdChoice;
import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.ad.networkconfig.NetworkConfigs;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.api.tracker.contentinfo.AdContentInfo;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adcore.SdkCore;
import com.tornerel.ads.mediation.networkconfig.MintegralGlobalConfig;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Static helper for the Mintegral network: reads keys from server extras, performs the one-time
 * SDK init and copies campaign fields into TorneRel objects.
 */
public class MintegralHelper {

    private static final String TAG = "MintegralHelper";

    /**
     * Set only at the end of a full init pass. A call that returns early because a key is missing
     * leaves it false, so the next init call tries again.
     */
    private static boolean initialized;
    /**
     * Stays 0.0 until the global callback stores a rate. It keeps its last value when the
     * reflective call returns null or fails.
     */
    private static double exchangeRate;

    public static double getExchangeRate() {
        return exchangeRate;
    }

    private static String getAppKey(Map<String, String> serverExtras) {
        String appKey = serverExtras.get("app_key");
        LogUtil.d(TAG, "app_key: " + appKey);
        return appKey;
    }

    private static String getAppId(Map<String, String> serverExtras) {
        String appId = serverExtras.get("app_id");
        LogUtil.d(TAG, "app_id: " + appId);
        return appId;
    }

    public static String getPlacementId(Map<String, String> serverExtras) {
        String placementId = serverExtras.get("placement_id");
        LogUtil.d(TAG, "placement_id: " + placementId);
        return placementId;
    }

    public static String getAdUnitId(Map<String, String> serverExtras) {
        String adUnitId = serverExtras.get("adunit_id");
        LogUtil.d(TAG, "adunit_id: " + adUnitId);
        return adUnitId;
    }

    /**
     * A missing, empty or blank value gives mode 0, and surrounding spaces are trimmed, so " 2 "
     * gives 2. A non-numeric value makes Integer.parseInt throw NumberFormatException to the
     * caller.
     */
    public static int getInterstitialMode(Map<String, String> serverExtras) {
        int mode = 0;
        String modeStr = serverExtras.get("interstitial_mode");
        if (modeStr != null && !TextUtils.isEmpty(modeStr.trim())) {
            mode = Integer.parseInt(modeStr.trim());
        }
        LogUtil.d(TAG, "interstitial_mode: " + mode);
        return mode;
    }

    /**
     * Same parsing and defaulting as getInterstitialMode, read from the rewardedvideo_mode key.
     */
    public static int getRewardedVideoMode(Map<String, String> serverExtras) {
        int mode = 0;
        String modeStr = serverExtras.get("rewardedvideo_mode");
        if (modeStr != null && !TextUtils.isEmpty(modeStr.trim())) {
            mode = Integer.parseInt(modeStr.trim());
        }
        LogUtil.d(TAG, "rewardedvideo_mode: " + mode);
        return mode;
    }

    /**
     * Same parsing and defaulting as getInterstitialMode, read from the feedlist_mode key.
     */
    public static int getFeedListMode(Map<String, String> serverExtras) {
        int mode = 0;
        String modeStr = serverExtras.get("feedlist_mode");
        if (modeStr != null && !TextUtils.isEmpty(modeStr.trim())) {
            mode = Integer.parseInt(modeStr.trim());
        }
        LogUtil.d(TAG, "feedlist_mode: " + mode);
        return mode;
    }

    /**
     * Synchronized so that two callers cannot both pass the initialized check and configure the
     * SDK twice. The version line is logged on every call, including calls made after init has
     * completed.
     */
    public static synchronized void init(Context context, Map<String, String> serverExtras) {
        LogUtil.d(TAG, "TikTok SDK Version: " + getSdkVersion() +
                ", Mediation SDK Version: " + getMediationVersion() +
                ", TorneRel Version Must >= 1.14.8");
        if (!initialized) {
            // The debug flag is set before the key check, so it is updated even when init returns
            // early.
            MBridgeConstans.DEBUG = isDebugMode();
            String appKey = getAppKey(serverExtras);
            String appId = getAppId(serverExtras);
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appId)) {
                return;
            }

            MBridgeSDK mBridgeSDK = MBridgeSDKFactory.getMBridgeSDK();
            // Passes 1 for the authority_all_info type when shouldAllowAllInfo is true and 0
            // otherwise, before the SDK's init call.
            mBridgeSDK.setUserPrivateInfoType(context, "authority_all_info", shouldAllowAllInfo() ? 1 : 0);
            MintegralGlobalConfig config = NetworkConfigs.getGlobalNetworkConfig(MintegralGlobalConfig.class);
            // A missing global config counts as no CCPA restriction, so do-not-track is set to
            // false.
            boolean ifCCPAForbidden = config != null && config.getCCPAStatus();
            mBridgeSDK.setDoNotTrackStatus(ifCCPAForbidden);
            // The application context is passed rather than the caller's context, so an Activity
            // given as context is not handed to the SDK init.
            mBridgeSDK.init(mBridgeSDK.getMBConfigurationMap(appId, appKey),
                    context.getApplicationContext());
            LogUtil.d(TAG, "getGlobal");
            ((SdkCore) TorneRelAds.getDefault()).getGlobal(new SdkCore.GetGlobalListener() {
                @Override
                public void onGlobal(Object global) {
                    try {
                        if (global != null) {
                            // The global object's type is not exposed, so the rate is read reflectively
                            Method method = global.getClass()
                                    .getDeclaredMethod("getExchangeRate", String.class);
                            // A result that is not a Double throws ClassCastException, which the
                            // catch below logs, leaving exchangeRate unchanged.
                            Object object = method.invoke(global, "cny");
                            if (object != null) {
                                exchangeRate = (Double) object;
                            }
                            LogUtil.d(TAG, "onGlobal: rate: " + exchangeRate);
                        } else {
                            LogUtil.d(TAG, "onGlobal: global is null");
                        }
                    } catch (Exception | Error e) {
                        LogUtil.d(TAG, "onGlobal: exception or error");
                        e.printStackTrace();
                    }
                }
            });
            // Set once the global request is issued, not when the callback arrives, so a later
            // init call does not request the global again.
            initialized = true;
        }
    }

    /**
     * Returns true whenever the China build is present, regardless of GDPR consent. Otherwise the
     * default instance's GDPR consent decides.
     */
    private static boolean shouldAllowAllInfo() {
        boolean isChinaSdk = isChinaSdk();
        LogUtil.d(TAG, "isChinaSdk: " + isChinaSdk);
        return isChinaSdk || TorneRelAds.getDefault().isGdprConsent();
    }

    /**
     * Detects the China build by whether SensitiveDataUtil can be loaded. A ClassNotFoundException
     * or a linkage error gives false, and its stack trace is printed.
     */
    public static boolean isChinaSdk() {
        boolean isChinaSdk;
        try {
            Class.forName("com.mbridge.msdk.optimize.SensitiveDataUtil");
            isChinaSdk = true;
        } catch (Exception | Error e) {
            e.printStackTrace();
            isChinaSdk = false;
        }
        return isChinaSdk;
    }

    private static boolean isDebugMode() {
        boolean debug = TorneRelAds.getDefault().isNetworkDebugMode(Network.MINTEGRAL);
        LogUtil.d(TAG, "isDebugMode: " + debug);
        return debug;
    }

    /**
     * Is-app is YES exactly when the campaign's package name is non-empty. The rating is stored as
     * the string form of getRating.
     */
    public static void fillAdContentInfo(AdContentInfo adContentInfo, Campaign campaign) {
        adContentInfo.setTitle(campaign.getAppName());
        adContentInfo.setBody(campaign.getAppDesc());
        adContentInfo.setCallToAction(campaign.getAdCall());
        adContentInfo.setPkgName(campaign.getPackageName());
        adContentInfo.setIsApp(TextUtils.isEmpty(campaign.getPackageName()) ? AdContentInfo.IsApp.NO : AdContentInfo.IsApp.YES);
        adContentInfo.setImageUrl(campaign.getImageUrl());
        adContentInfo.setIconUrl(campaign.getIconUrl());
        adContentInfo.setRating(String.valueOf(campaign.getRating()));
    }

    public static void fillNativeAdLayout(NativeAdLayout nativeAdLayout, MBMediaView mbMediaView, Campaign campaign) {
        nativeAdLayout.setTitle(campaign.getAppName());
        nativeAdLayout.setBody(campaign.getAppDesc());
        nativeAdLayout.setCallToAction(campaign.getAdCall());
        // The context comes from the layout's root view and is used only to build the ad choice
        // view.
        Context context = nativeAdLayout.getRootLayout().getContext();

        // The media view is attached only when the layout has a slot for it; otherwise mbMediaView
        // goes unused.
        if (nativeAdLayout.hasMediaViewLayout()) {
            nativeAdLayout.setMediaView(mbMediaView);
        }

        // An already loaded icon drawable is preferred over the icon URL.
        if (campaign.getIconDrawable() != null) {
            nativeAdLayout.setIcon(campaign.getIconDrawable());
        } else {
            nativeAdLayout.setIcon(campaign.getIconUrl());
        }

        if (nativeAdLayout.hasAdChoicesLayout()) {
            MBAdChoice mbAdChoice = new MBAdChoice(context);
            mbAdChoice.setCampaign(campaign);
            nativeAdLayout.setAdChoicesView(mbAdChoice);
        }
        nativeAdLayout.setRating(campaign.getRating());
    }

    /**
     * Both version strings are fixed constants, logged by init on each call.
     */
    public static String getMediationVersion() {
        return "15.7.57.0";
    }

    public static String getSdkVersion() {
        return "MAL_15.7.57";
    }
}

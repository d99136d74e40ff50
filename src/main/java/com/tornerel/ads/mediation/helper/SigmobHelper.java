/*
 * Connects TorneRel mediation to the Sigmob WindAds SDK. It starts the SDK once per process,
 * guarded by a static flag. It reads app_id, app_key and placement_id from a line item's
 * server-extras map and logs each value. It maps Sigmob error codes onto TorneRel AdError
 * categories. The ad adapters call init with the map values before building a request, then pass
 * load failures through getAdError.
 */
package com.tornerel.ads.mediation.helper;

import android.app.Activity;
import android.content.Context;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.WindConsentStatus;
import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.api.utils.LogUtil;

import java.util.Map;

public class SigmobHelper {
    private static final String TAG = "SigmobHelper";
    /**
     * Set only after startWithOptions returns, so later init calls with other credentials are
     * ignored for the rest of the process.
     */
    private static boolean initialized;

    public static void init(Context context, String appId, String appKey) {
        // Logged on every call, including calls made after the SDK is already started.
        LogUtil.d(TAG, "Sigmob SDK Version: " + getSdkVersion() + ", Mediation SDK Version: " + getMediationVersion()
                + ", TorneRel Version Must >= 1.14.3");
        if (!initialized) {
            WindAds windAds = WindAds.sharedAds();
            // The Sigmob debug switch follows TorneRel's per-network debug setting and must be
            // applied before start.
            windAds.setDebugEnable(isDebugMode());
            // Consent is only ever set to ACCEPT; without TorneRel consent the SDK's own default
            // status is left as is.
            if (TorneRelAds.getDefault().isGdprConsent()) {
                windAds.setUserGDPRConsentStatus(WindConsentStatus.ACCEPT);
            }
            // A permission request needs an Activity, so with a plain Context the SDK starts
            // without asking.
            if (context instanceof Activity) {
                WindAds.requestPermission((Activity) context);
            }
            windAds.startWithOptions(context, new WindAdOptions(appId, appKey, false));
            // If startWithOptions throws, the flag stays false and the next init call tries again.
            initialized = true;
        }
    }

    public static String getSdkVersion() {
        return WindAds.getVersion();
    }

    /**
     * Returns null when the key is absent; no default is supplied, so callers receive null.
     */
    public static String getAppId(Map<String, String> map) {
        String appId = map.get("app_id");
        LogUtil.d(TAG, "app_id: " + appId);
        return appId;
    }

    public static String getAppKey(Map<String, String> map) {
        String appKey = map.get("app_key");
        LogUtil.d(TAG, "app_key: " + appKey);
        return appKey;
    }

    public static String getPlacementId(Map<String, String> map) {
        String placementId = map.get("placement_id");
        LogUtil.d(TAG, "placement_id: " + placementId);
        return placementId;
    }

    private static boolean isDebugMode() {
        boolean debugMode = TorneRelAds.getDefault().isNetworkDebugMode(Network.SIGMOB);
        LogUtil.d(TAG, "isDebugMode: " + debugMode);
        return debugMode;
    }

    /**
     * Groups Sigmob codes into TorneRel categories. For example, ERROR_SIGMOB_SPLASH_TIMEOUT
     * becomes TIMEOUT, ERROR_REQUEST_NO_SUCH_APP becomes INVALID_REQUEST, and any code not listed
     * becomes INTERNAL_ERROR. A null error throws on the switch.
     */
    public static AdError getAdError(WindAdError error) {
        AdError adError = null;
        switch (error) {
            case ERROR_SIGMOB_NOT_READY:
                adError = AdError.NO_FILL();
                break;

            case ERROR_SIGMOB_AD_TIME_OUT:
            case ERROR_SIGMOB_SPLASH_TIMEOUT:
                adError = AdError.TIMEOUT();
                break;

            case ERROR_INVALID_ADSLOT_ID:
            case ERROR_REQUEST_APP_IS_CLOSED:
            case ERROR_REQUEST_APP_NOT_SET_CHANNEL:
            case ERROR_REQUEST_APP_NOT_SET_STRATEGY:
            case ERROR_REQUEST_NEED_AD_SLOTS_INFO:
            case ERROR_REQUEST_NEED_DEVICE_ID_INFO:
            case ERROR_REQUEST_NEED_DEVICE_INFO:
            case ERROR_REQUEST_NO_DEVICE_ID:
            case ERROR_REQUEST_NO_SUCH_APP:
                adError = AdError.INVALID_REQUEST();
                break;

            case ERROR_SIGMOB_NETWORK:
                adError = AdError.NETWORK_ERROR();
                break;

            default:
                adError = AdError.INTERNAL_ERROR();
        }

        // Appending Sigmob's message keeps the specific reason that the category alone would lose.
        return adError.appendError(error.getMessage());
    }

    /**
     * Hard-coded adapter version that both ad adapters report as their mediation version.
     */
    public static String getMediationVersion() {
        return "3.5.6.0";
    }
}

// Stand-in for the ad SDK's logger (an ad service, not rebuilt).
package com.tornerel.ads.core.api.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}

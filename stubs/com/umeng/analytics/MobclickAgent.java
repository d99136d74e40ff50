// Stand-in for the Umeng analytics SDK's event reporter (not served on Maven Central): logs what
// it is given.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    public static final String TAG = "MobclickAgent";

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.i(TAG, "setPageCollectionMode " + mode);
    }

    public static void onProfileSignIn(String userId) {
        Log.i(TAG, "onProfileSignIn " + userId);
    }

    public static void onProfileSignIn(String provider, String userId) {
        Log.i(TAG, "onProfileSignIn " + provider + " " + userId);
    }

    public static void onProfileSignOff() {
        Log.i(TAG, "onProfileSignOff");
    }

    /**
     * Only logs in this stub, unlike Umeng, which records the event for upload.
     */
    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Log.i(TAG, "onEventObject " + eventId + " " + map);
    }
}

/*
 * Wraps Umeng analytics for the game. preInit and init configure the SDK with the same app key and
 * a fixed channel, and init turns off logging and sets automatic page collection. The report
 * methods forward sign-in, sign-out and custom events to MobclickAgent on the UI thread of the
 * activity given to setActivity, which must be set before any report call.
 */
package com.sdk;

import android.app.Application;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class UmSdkManager {
    private static Cocos2dxActivity _activity;
    private static String appId = "YOUR_UMENG_APP_KEY";

    public static void preInit(Application application) {
        UMConfigure.preInit(application, appId, "bytedance");
    }

    public static void init(Application application) {
        UMConfigure.init(application, appId, "bytedance", UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setLogEnabled(false);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    public static void setActivity(Cocos2dxActivity activity) {
        _activity = activity;
    }

    /**
     * An empty provider signs in with the user id alone; otherwise both provider and user id are
     * passed.
     */
    public static void reportLogin(final String userId, final String provider) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(provider.length() > 0)
                    MobclickAgent.onProfileSignIn(provider,userId);
                else
                    MobclickAgent.onProfileSignIn(userId);
            }
        });
    }

    public static void reportLogout() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onProfileSignOff();
            }
        });
    }

    public static void reportCustomEvent(final String eventName, final Map<String, Object> props) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity from setActivity is passed as the context, along with the event
                // name and property map.
                MobclickAgent.onEventObject(_activity, eventName, props);
            }
        });
    }
}

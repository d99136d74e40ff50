/*
 * Checks that UmSdkManager's report calls, made from a separate thread, reach the analytics SDK
 * only once the main looper runs, and in call order. The test reads the messages the SDK logs
 * under the MobclickAgent tag, so a report counts only once it is logged there.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belbetia.pdk.runfast.AppActivity;
import com.belbetia.pdk.runfast.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** The script's analytics commands reach Umeng on the UI thread after the start. */
@RunWith(RobolectricTestRunner.class)
public class UmSdkManagerTest {

    private static List<String> reported() {
        List<String> messages = StartTest.logs("MobclickAgent");
        // Drops the page-collection message logged at start so that only reports are compared.
        // List.remove drops only the first match.
        messages.remove("setPageCollectionMode AUTO");
        return messages;
    }

    @Test
    public void reportsReachUmengOnTheUiThread() throws InterruptedException {
        Robolectric.setupActivity(AppActivity.class);
        Thread glThread = new Thread(() -> {
            UmSdkManager.reportLogin("player-1", "wechat");
            // An empty second argument leaves the provider out of the sign-in message, as the
            // expected 'onProfileSignIn player-2' shows.
            UmSdkManager.reportLogin("player-2", "");
            UmSdkManager.reportLogout();
            UmSdkManager.reportCustomEvent("win", Collections.<String, Object>singletonMap("level", 3));
        });
        glThread.start();
        glThread.join();
        // join ensures all four calls were made, yet nothing is reported until the main looper is
        // idled.
        assertTrue(reported().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onProfileSignIn wechat player-1, onProfileSignIn player-2, onProfileSignOff, onEventObject win {level=3}]",
                reported().toString());
    }
}

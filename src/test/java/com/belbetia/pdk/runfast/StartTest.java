/*
 * Checks the start-up path under Robolectric. The application class runs the analytics pre-init by
 * itself, and the launcher activity then initialises analytics and ads. A script call made from
 * Java reaches the engine's bridge only once the main looper runs. The logs helper reads
 * Robolectric's captured log and is shared with the other tests, which check SDK calls through the
 * messages logged under each tag.
 */
package com.belbetia.pdk.runfast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sdk.TorneRelAdsManager;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The start: the process's application, then the launcher activity, whose script calls reach the engine. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The messages logged under a tag so far. */
    public static List<String> logs(String tag) {
        // Only the message text is kept, in logging order, so a list's toString can be compared
        // whole.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void appStartsAndJavaReachesTheScript() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        // The comparison is exact, so before any activity exists only preInit may have run, not
        // init.
        assertEquals("[preInit YOUR_UMENG_APP_KEY bytedance]", logs("UMConfigure").toString());

        Robolectric.setupActivity(AppActivity.class);
        assertTrue(logs("UMConfigure").contains("init YOUR_UMENG_APP_KEY bytedance 1"));
        assertTrue(logs("TorneRelAds").contains("init YOUR_TORNEREL_APP_ID"));
        assertTrue(logs("TorneRelAds").contains("setSegment channel bytedance"));

        TorneRelAdsManager.callNativeFunc("cc.douzi.NativeManager.onStart()");
        // callNativeFunc only queues the call on the main looper, so nothing reaches the bridge
        // until the looper is idled.
        assertTrue(logs(Cocos2dxJavascriptJavaBridge.TAG).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cc.douzi.NativeManager.onStart()]", logs(Cocos2dxJavascriptJavaBridge.TAG).toString());
    }
}

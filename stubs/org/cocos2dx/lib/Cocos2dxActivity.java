// Stand-in for the Cocos2d-x engine's activity (the engine is not part of this project): an
// Activity whose content is a plain frame layout, with the engine's runOnGLThread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    protected FrameLayout mFrameLayout;
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stub adds no GL surface view, unlike Cocos2d-x, which adds one here.
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }

    /** The stand-in has no GL thread: the task is queued on the main looper, in order. */
    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}

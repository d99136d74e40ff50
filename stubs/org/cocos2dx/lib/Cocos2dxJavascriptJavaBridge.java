// Stand-in for the Cocos2d-x script bridge: the game script is not part of this project, so the
// script that Java hands it is only logged.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJsBridge";

    public static int evalString(String value) {
        Log.i(TAG, value);
        return 0;
    }
}

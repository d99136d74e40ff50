// Stand-in for the ad SDK's entry point (an ad service, not rebuilt): keeps and logs its settings.
package com.tornerel.ads.core.api;

import android.content.Context;
import android.util.Log;

import com.tornerel.ads.core.api.segment.Segment;

public class TorneRelAds {
    private static final String TAG = "TorneRelAds";
    private static final TorneRelAds DEFAULT = new TorneRelAds();

    public static TorneRelAds getDefault() {
        return DEFAULT;
    }

    public void setGdprConsent(boolean consent) {
        Log.i(TAG, "setGdprConsent " + consent);
    }

    public void setLogEnable(boolean enable) {
        Log.i(TAG, "setLogEnable " + enable);
    }

    public void setSegment(Segment segment) {
        Log.i(TAG, "setSegment channel " + segment.getChannel());
    }

    public void init(Context context, String appId) {
        Log.i(TAG, "init " + appId);
    }
}

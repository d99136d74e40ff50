/*
 * Runs the game's launcher on top of the engine's activity. onCreate first lets the engine build
 * its layout, then starts the analytics and ad managers and hands them this activity and that
 * layout.
 */
package com.belbetia.pdk.runfast;

import android.os.Bundle;

import com.sdk.TorneRelAdsManager;
import com.sdk.UmSdkManager;
import com.tornerel.ads.core.api.model.ILineItem;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity: the engine's activity, which sets the SDK managers going.
 */
public class AppActivity extends Cocos2dxActivity {
    private static String channelId = "bytedance";
    private static String appId = "YOUR_TORNEREL_APP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come first, because the engine's onCreate builds mFrameLayout, which is handed
        // to the ad manager below.
        super.onCreate(savedInstanceState);
        UmSdkManager.init(getApplication());
        UmSdkManager.setActivity(this);
        TorneRelAdsManager.init(this, channelId, appId);
        TorneRelAdsManager.setActivity(this, mFrameLayout);
    }

    /**
     * Hands a shown ad's details to the game script.
     */
    public static void exportAd(ILineItem iLineItem) {
        // Gives JSON such as {"type":"banner","ecpm":10,"networkId":1,"unitId":"banner-1"}, which
        // the script then receives as a quoted string.
        String jsonStr = TorneRelAdsManager.formatAdInfo(iLineItem.getAdUnit().getId(), iLineItem);
        TorneRelAdsManager.callNativeFunc("cc.douzi.NativeManager.exportAd('" + jsonStr + "')");
    }
}

/*
 * Application subclass that, when the process starts, runs UmSdkManager.preInit and then
 * FissionManager.init with itself as context. attachBaseContext only delegates to the superclass.
 */
package com.belbetia.pdk.runfast;

import android.app.Application;
import android.content.Context;

import com.sdk.FissionManager;
import com.sdk.UmSdkManager;

public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UmSdkManager.preInit(this);
        FissionManager.init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}

// Stand-in for an ad SDK value type that MobrainGlobalConfig reads: the app overrides what it
// allows; the defaults allow nothing and give no values.
package com.bytedance.msdk.api.v2;

public abstract class GMPrivacyConfig {
    public boolean isCanUseLocation() {
        return false;
    }

    public GMLocation getTTLocation() {
        return null;
    }

    public boolean appList() {
        return false;
    }

    public boolean isCanUsePhoneState() {
        return false;
    }

    public String getDevImei() {
        return null;
    }

    public boolean isCanUseWifiState() {
        return false;
    }

    public boolean isCanUseWriteExternal() {
        return false;
    }

    public String getDevOaid() {
        return null;
    }
}

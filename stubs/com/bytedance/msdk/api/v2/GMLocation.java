// Stand-in for the ad SDK's location value, returned by GMPrivacyConfig.getTTLocation(), which
// the app overrides.
package com.bytedance.msdk.api.v2;

public class GMLocation {
    public double getLatitude() {
        return 0;
    }

    public double getLongitude() {
        return 0;
    }
}

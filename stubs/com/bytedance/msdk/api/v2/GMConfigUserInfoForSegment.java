// Stand-in for an ad SDK value type that MobrainGlobalConfig reads: the user's segment details,
// which the app overrides; the defaults give none.
package com.bytedance.msdk.api.v2;

import java.util.Map;

public class GMConfigUserInfoForSegment {
    public String getChannel() {
        return null;
    }

    public String getSubChannel() {
        return null;
    }

    public String getGender() {
        return null;
    }

    public String getUserId() {
        return null;
    }

    public String getUserValueGroup() {
        return null;
    }

    public int getAge() {
        return 0;
    }

    public Map<String, String> getCustomInfos() {
        return null;
    }
}

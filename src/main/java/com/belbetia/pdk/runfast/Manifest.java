/*
 * Constant strings naming two permissions: a privileged phone-state permission and a
 * package-scoped TT_PANGOLIN permission.
 */
package com.belbetia.pdk.runfast;

public final class Manifest {
    public static final class permission {
        public static final String READ_PRIVILEGED_PHONE_STATE="android.permission.READ_PRIVILEGED_PHONE_STATE";
        public static final String TT_PANGOLIN = "com.belbetia.pdk.runfast.openadsdk.permission.TT_PANGOLIN";
    }
}

/*
 * Holds global settings for an ad-mediation SDK, built through a fluent Builder obtained from the
 * static Builder() factory. Each builder setter stores its value, logs it under a fixed tag and
 * returns the builder for chaining. build wraps the builder itself, and the config's getters read
 * the builder's fields directly, so setters called on that builder after build still change what
 * the config returns. Unset values keep their field defaults: title bar theme 0, show-notify and
 * remove-after-dislike true, other booleans false and object fields null.
 */
package com.tornerel.ads.mediation.networkconfig;

import com.bytedance.msdk.api.v2.GMConfigUserInfoForSegment;
import com.bytedance.msdk.api.v2.GMPrivacyConfig;
import com.tornerel.ads.core.api.ad.networkconfig.NetworkConfig;
import com.tornerel.ads.core.api.utils.LogUtil;

public class MobrainGlobalConfig extends NetworkConfig {
    /**
     * The config keeps a reference to its builder rather than copies of the values.
     */
    private Builder builder;

    /**
     * The static factory shares the nested class's name; because the Builder constructor is
     * private, this is the way outside code obtains one.
     */
    public static Builder Builder() {
        return new Builder();
    }

    private MobrainGlobalConfig(Builder builder) {
        this.builder = builder;
    }

    public boolean isPanglePaid() {
        return builder.panglePaid;
    }

    public String getPangleKeywords() {
        return builder.pangleKeywords;
    }

    public String getPangleData() {
        return builder.pangleData;
    }

    public int getPangleTitleBarTheme() {
        return builder.pangleTitleBarTheme;
    }

    public boolean allowPangleShowNotify() {
        return builder.pangleShowNotify;
    }

    public boolean allowPangleShowPageWhenScreenLock() {
        return builder.pangleShowPageWhenScreenLock;
    }

    public GMPrivacyConfig getPrivacyConfig() {
        return builder.privacyConfig;
    }

    /**
     * Returns a boxed Boolean. The builder defaults it to true and its setter takes a primitive,
     * so the shown setters never store null here.
     */
    public Boolean isRemoveAdAfterClickDislike() {
        return builder.removeAdAfterClickDislike;
    }

    public GMConfigUserInfoForSegment getUserInfoForSegment() {
        return builder.userInfoForSegment;
    }

    public static class Builder {
        private boolean panglePaid;
        private int pangleTitleBarTheme = 0;
        private String pangleKeywords;
        private String pangleData;
        private boolean pangleShowNotify = true;
        private boolean pangleShowPageWhenScreenLock;
        private GMPrivacyConfig privacyConfig;
        private Boolean removeAdAfterClickDislike = true;
        private GMConfigUserInfoForSegment userInfoForSegment;

        private Builder() {
        }

        public Builder isPanglePaid(boolean paid) {
            this.panglePaid = paid;
            LogUtil.d("MobrainGlobalConfig", "isPanglePaid: " + paid);
            return this;
        }

        public Builder setPangleTitleBarTheme(int theme) {
            this.pangleTitleBarTheme = theme;
            LogUtil.d("MobrainGlobalConfig", "setPangleTitleBarTheme: " + theme);
            return this;
        }

        public Builder setPangleKeywords(String keywords) {
            this.pangleKeywords = keywords;
            LogUtil.d("MobrainGlobalConfig", "setPangleKeywords: " + keywords);
            return this;
        }

        public Builder setPangleData(String data) {
            this.pangleData = data;
            LogUtil.d("MobrainGlobalConfig", "setPangleData: " + data);
            return this;
        }

        /**
         * 设置 Pangle 是否允许显示通知
         */
        public Builder allowPangleShowNotify(boolean show) {
            this.pangleShowNotify = show;
            LogUtil.d("MobrainGlobalConfig", "allowPangleShowNotify : " + show);
            return this;
        }

        /**
         * 设置 Pangle 在锁屏时是否允许广告展示的页面
         */
        public Builder allowPangleShowPageWhenScreenLock(boolean allow) {
            this.pangleShowPageWhenScreenLock = allow;
            LogUtil.d("MobrainGlobalConfig", "allowPangleShowPageWhenScreenLock : " + allow);
            return this;
        }

        /**
         * 设置 GMPrivacyConfig
         */
        public Builder setPrivacyConfig(GMPrivacyConfig privacyConfig) {
            this.privacyConfig = privacyConfig;
            LogUtil.d("MobrainGlobalConfig", "setPrivacyConfig: " + privacyConfigToString(privacyConfig));
            return this;
        }

        /**
         * Builds a log-only description; a null config yields "null". The location part is added
         * only when getTTLocation is non-null, and a null IMEI becomes an empty string. Any
         * exception or error from the config's getters is printed, and the partial string built so
         * far is returned.
         */
        private String privacyConfigToString(GMPrivacyConfig privacyConfig) {
            String result = "";
            try {
                if (privacyConfig != null) {
                    result = result.concat("isCanUseLocation: ").concat(String.valueOf(privacyConfig.isCanUseLocation())).concat("; ");
                    if (privacyConfig.getTTLocation() != null) {
                        result = result.concat("Location: lat ").concat(String.valueOf(privacyConfig.getTTLocation().getLatitude())).concat(",");
                        result = result.concat("long ").concat(String.valueOf(privacyConfig.getTTLocation().getLongitude())).concat(",");
                    }
                    result = result.concat("appList: ").concat(String.valueOf(privacyConfig.appList())).concat(",");
                    result = result.concat("isCanUsePhoneState").concat(String.valueOf(privacyConfig.isCanUsePhoneState())).concat(",");
                    result = result.concat("getDevImei: ").concat(privacyConfig.getDevImei() != null ? privacyConfig.getDevImei(): "").concat(",");
                    result = result.concat("isCanUseWifiState: ").concat(String.valueOf(privacyConfig.isCanUseWifiState())).concat(",");
                    result = result.concat("isCanUseWriteExternal").concat(String.valueOf(privacyConfig.isCanUseWriteExternal()));
                    result = result.concat("getDevOaid").concat(String.valueOf(privacyConfig.getDevOaid()));
                } else {
                    result = "null";
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            return result;
        }

        public Builder setRemoveAdAfterClickDislike(boolean removeAdAfterClickDislike) {
            this.removeAdAfterClickDislike = removeAdAfterClickDislike;
            LogUtil.d("MobrainGlobalConfig", "setRemoveAdAfterClickDislike: " + removeAdAfterClickDislike);
            return this;
        }

        /**
         * Calls every segment getter to log it, so userInfoForSegment must be non-null here.
         */
        public Builder setUserInfoForSegment(GMConfigUserInfoForSegment userInfoForSegment) {
            this.userInfoForSegment = userInfoForSegment;
            LogUtil.d("MobrainGlobalConfig", "channel: " + userInfoForSegment.getChannel()
                    + ", subChannel: " + userInfoForSegment.getSubChannel()
                    + ", gender: " + userInfoForSegment.getGender()
                    + ", userId: " + userInfoForSegment.getUserId()
                    + ", userValueGroup: " + userInfoForSegment.getUserValueGroup()
                    + ", age: " + userInfoForSegment.getAge()
                    + ", customInfos: " + userInfoForSegment.getCustomInfos());
            return this;
        }

        /**
         * The returned config shares this builder instance and does not take a snapshot of its
         * values.
         */
        public MobrainGlobalConfig build() {
            return new MobrainGlobalConfig(this);
        }
    }
}

/*
 * Picks between an image and a video interstitial for a line item, based on the interstitial mode
 * in its server extras, so that CustomMultiInterstitial can drive the chosen one, and reports the
 * adapter and network SDK versions.
 */
package com.tornerel.ads.mediation.interstitial;

import android.content.Context;

import androidx.annotation.Nullable;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.custom.base.BaseInterstitial;
import com.tornerel.ads.core.custom.multi.CustomMultiInterstitial;
import com.tornerel.ads.mediation.helper.MintegralHelper;

public class MobvistaInterstitial extends CustomMultiInterstitial {
    @Override
    protected void setTag() {
        TAG = "MintegralInterstitial";
    }

    public MobvistaInterstitial(Context activityContext, ILineItem line) {
        super(activityContext, line);
    }

    @Nullable
    @Override
    protected BaseInterstitial createInterstitial(Context activityContext, ILineItem line) {
        // Mode 0 gives the image wrapper and mode 1 the video wrapper, which alone also receives
        // the header-bidding listener; any other mode yields null.
        switch (MintegralHelper.getInterstitialMode(line.getServerExtras())) {
            case 0:
                return new MobvistaImageInterstitial(activityContext, line, getAdListener());
            case 1:
                return new MobvistaVideoInterstitial(activityContext, line, getAdListener(),
                        getHeaderBiddingListener());
            default:
                return null;
        }
    }

    @Override
    public String getMediationVersion() {
        return "15.7.57.0";
    }

    @Override
    public String getNetworkSdkVersion() {
        return MintegralHelper.getSdkVersion();
    }
}

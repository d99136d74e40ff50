/*
 * Picks which concrete interstitial the CustomMultiInterstitial base drives for a line item, based
 * on the interstitial mode read from its server extras, and reports the adapter and network SDK
 * versions.
 */
package com.tornerel.ads.mediation.interstitial;

import android.content.Context;

import androidx.annotation.Nullable;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.custom.base.BaseInterstitial;
import com.tornerel.ads.core.custom.multi.CustomMultiInterstitial;
import com.tornerel.ads.mediation.helper.MobrainHelper;

public class MobrainInterstitial extends CustomMultiInterstitial {
    public MobrainInterstitial(Context activityContext, ILineItem line) {
        super(activityContext, line);
    }

    @Nullable
    @Override
    protected BaseInterstitial createInterstitial(Context activityContext, ILineItem line) {
        // Modes 1 and 2 both map to the full-screen video wrapper, and any other mode yields null,
        // as the @Nullable return allows.
        switch (MobrainHelper.getInterstitialMode(line.getServerExtras())) {
            case 0:
                return new MobrainExpressInterstitial(activityContext, line, getAdListener());
            case 1:
            case 2:
                return new MobrainFullScreenVideo(activityContext, line, getAdListener());
            default:
                return null;
        }
    }

    @Override
    public String getMediationVersion() {
        return "3.1.0.1.0";
    }

    @Override
    public String getNetworkSdkVersion() {
        return MobrainHelper.getSdkVersion();
    }
}

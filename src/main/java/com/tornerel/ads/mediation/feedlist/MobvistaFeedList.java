/*
 * Chooses the Mintegral feed-list adapter for a line item. createFeedList reads the feed-list mode
 * from server extras and returns either the custom-rendering or the auto-rendering implementation,
 * handing both this object's FeedAdListener. The remaining overrides report the log tag, the
 * network SDK version and a fixed mediation version string.
 */
package com.tornerel.ads.mediation.feedlist;

import android.content.Context;

import androidx.annotation.Nullable;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.custom.base.BaseFeedList;
import com.tornerel.ads.core.custom.multi.CustomMultiFeedList;
import com.tornerel.ads.mediation.helper.MintegralHelper;

public class MobvistaFeedList extends CustomMultiFeedList {

    @Override
    protected void setTag() {
        TAG = "MintegralFeedList";
    }

    @Override
    public String getNetworkSdkVersion() {
        return MintegralHelper.getSdkVersion();
    }

    public MobvistaFeedList(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    @Nullable
    @Override
    protected BaseFeedList createFeedList(Context context, ILineItem lineItem) {
        // 0: custom rendering, 1: auto rendering
        switch (MintegralHelper.getFeedListMode(lineItem.getServerExtras())) {
            case 0:
                return new MobvistaCustomFeedList(context, lineItem, getFeedAdListener());
            case 1:
                return new MobvistaAutoFeedList(context, lineItem, getFeedAdListener());
            // Any mode other than 0 or 1 falls through to return null, so no adapter is created.
            default:
                break;
        }

        return null;
    }

    @Override
    public String getMediationVersion() {
        return "15.7.57.0";
    }
}

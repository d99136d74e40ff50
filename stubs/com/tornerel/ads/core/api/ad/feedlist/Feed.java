// Stand-in for the ad SDK's feed ad (an ad service, not rebuilt): its view is a plain green view of
// the express size, and the feed is reported shown when that view is attached to a window.
package com.tornerel.ads.core.api.ad.feedlist;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.tornerel.ads.core.api.ad.config.AdSize;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.model.ILineItem;

public class Feed {
    private final FeedList feedList;
    private final Context context;
    private final ILineItem lineItem;
    private final AdSize size;

    Feed(FeedList feedList, Context context, ILineItem lineItem, AdSize size) {
        this.feedList = feedList;
        this.context = context;
        this.lineItem = lineItem;
        this.size = size;
    }

    public View getView(NativeAdLayout layout) {
        View view = new View(context);
        view.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
        float density = context.getResources().getDisplayMetrics().density;
        view.setLayoutParams(new ViewGroup.LayoutParams((int) (size.getWidth() * density), (int) (size.getHeight() * density)));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                feedList.shown(lineItem, Feed.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }
}

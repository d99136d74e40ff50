// Stand-in for the ad SDK's banner view (an ad service, not rebuilt): once loaded it shows a plain
// orange child view of its ad size and reports it shown.
package com.tornerel.ads.core.api.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.tornerel.ads.core.api.ad.config.AdSize;
import com.tornerel.ads.core.api.listener.newapi.AdListener;
import com.tornerel.ads.core.api.model.AdType;
import com.tornerel.ads.core.api.model.BannerAdSize;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.BaseAd;

public class BannerAdView extends FrameLayout {
    private BannerAdSize adSize = BannerAdSize.BANNER_320_50;
    private final BaseAd<AdListener> ad = new BaseAd<AdListener>(AdType.BANNER) {
        @Override
        protected void loaded(ILineItem item) {
            super.loaded(item);
            takeReady();
            removeAllViews();
            View banner = new View(getContext());
            banner.setBackgroundColor(Color.rgb(0xEF, 0x6C, 0x00));
            float density = getResources().getDisplayMetrics().density;
            AdSize size = adSize.getAdSize();
            addView(banner, new LayoutParams((int) (size.getWidth() * density), (int) (size.getHeight() * density)));
            call(l -> l.onAdShown(item));
        }
    };

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        ad.setAdUnitId(adUnitId);
    }

    public void setAdSize(BannerAdSize adSize) {
        this.adSize = adSize;
    }

    public void setADListener(AdListener listener) {
        ad.setADListener(listener);
    }

    public void loadAd() {
        ad.loadAd();
    }
}

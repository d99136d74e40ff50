// Stand-in for the ad SDK (an ad service, not rebuilt): an ad that loads asynchronously on the
// main looper. An empty ad unit id fails; any other is filled. The ad is ready from its load until
// it is shown. The listener may be null or change at any time; each callback reads it anew.
package com.tornerel.ads.core.internal;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.AdType;
import com.tornerel.ads.core.api.model.ILineItem;

import java.util.function.Consumer;

public class BaseAd<L extends LoadListener> {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final AdType adType;
    private String adUnitId;
    private L listener;
    private ILineItem readyItem;

    public BaseAd(AdType adType) {
        this.adType = adType;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setADListener(L listener) {
        this.listener = listener;
    }

    public L getADListener() {
        return listener;
    }

    public boolean isReady() {
        return readyItem != null;
    }

    public void loadAd() {
        final String id = adUnitId;
        handler.post(() -> {
            if (id == null || id.isEmpty()) {
                call(l -> l.onAdFailedToLoad(new AdError("ad unit id is empty")));
            } else {
                readyItem = LineItem.fill(id, adType);
                loaded(readyItem);
            }
        });
    }

    protected void loaded(ILineItem item) {
        call(l -> l.onAdLoaded(item));
    }

    /** Shows the ready ad, if one is, through the ad's own sequence of callbacks. */
    protected void show(String sceneId, Consumer<ILineItem> sequence) {
        final ILineItem item = takeReady();
        if (item == null) {
            return;
        }
        Log.i(getClass().getSimpleName(), "show " + item.getAdUnit().getId() + " scene " + sceneId);
        handler.post(() -> sequence.accept(item));
    }

    /** The ready ad, which is no longer ready; null when none is. */
    protected ILineItem takeReady() {
        ILineItem item = readyItem;
        readyItem = null;
        return item;
    }

    protected void call(Consumer<L> callback) {
        L l = listener;
        if (l != null) {
            callback.accept(l);
        }
    }
}

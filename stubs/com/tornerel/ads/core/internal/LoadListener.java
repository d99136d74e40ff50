// Stand-in for the ad SDK (an ad service, not rebuilt): what every ad listener hears of a load.
package com.tornerel.ads.core.internal;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;

public interface LoadListener {
    void onAdLoaded(ILineItem lineItem);

    void onAdFailedToLoad(AdError adError);
}

/*
 * Singleton hub for ad-event reporting. init keeps the application context and registers a tracker
 * listener with TorneRelAdsTracker. When submitEnabled is set and a network is connected, it also
 * posts every cached track to the probe endpoint. reportAdLoad and reportAdShow build detailed
 * AdReports for networks NetworkSupport accepts and send them with the TorneRelAds default
 * context. Any other case, and any exception, falls back to ReportSender.sendTrackerInfo. The
 * listeners list is shared state, guarded by its own monitor in invokeAllListeners.
 */
package com.zalmelia.probe.tracker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalmelia.probe.builder.AdReportBuilder;
import com.zalmelia.probe.cache.TrackCache;
import com.zalmelia.probe.factory.AdReportFactory;
import com.zalmelia.probe.model.AdReport;
import com.zalmelia.probe.sender.ReportSender;
import com.zalmelia.probe.support.NetworkSupport;
import com.zalmelia.probe.upload.UploadCallback;
import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.model.AdType;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.TrackerInfo;
import com.tornerel.ads.core.api.tracker.TrackerListener;
import com.tornerel.ads.core.api.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ProbeHelper {
    /**
     * Work applied to each registered listener by invokeAllListeners.
     */
    interface ListenerAction<T> {
        void accept(T listener);
    }

    /**
     * volatile is needed so double-checked locking in getInstance never publishes a half-built
     * object.
     */
    public static volatile ProbeHelper instance;
    /**
     * Built along with this helper and given a reference to it; init registers this object with
     * the ad tracker.
     */
    public TrackerListener trackerListener = new ProbeTrackerListener(this);
    public List<TrackerListener> listeners = new ArrayList<>();
    public boolean initialized;
    /**
     * Defaults to true and gates the cached-track upload in init.
     */
    public boolean submitEnabled = true;

    public Context context;

    public static ProbeHelper getInstance() {
        if (instance == null) {
            synchronized (ProbeHelper.class) {
                if (instance == null) {
                    instance = new ProbeHelper();
                }
            }
        }
        return instance;
    }


    /**
     * A null context logs an error and returns with nothing initialized. Nothing prevents a second
     * call from registering the listener and uploading the cache again.
     */
    public void init(Context context) {
        if (context == null) {
            Log.e("ProbeHelper", "The context should not be null");
            return;
        }

        this.context = context.getApplicationContext();
        initialized = true;
        TorneRelAdsTracker.getInstance().registerListener(trackerListener);

        final Context appContext = context.getApplicationContext();
        // Reads the flag on the singleton, which is this same object when init is reached through
        // getInstance.
        if (getInstance().submitEnabled) {
            try {
                NetworkInfo activeNetInfo = null;
                // Any failure getting connectivity info leaves activeNetInfo null, which the next
                // check treats as offline.
                try {
                    ConnectivityManager cMgr = (ConnectivityManager) appContext
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    activeNetInfo = cMgr.getActiveNetworkInfo();
                } catch (Exception | Error ex) {
                    ex.printStackTrace();
                }
                // Offline means the cache is not read at all on this call.
                if (activeNetInfo == null || !activeNetInfo.isConnected()) {
                    LogUtil.d("Submitter", "Network Is Not Connected");
                    return;
                }

                List<TrackCache.CachedTrack> caches = TrackCache.getInstance(appContext).getCachedTracks();
                // An empty cache only logs; the loop below then does nothing.
                if (caches.isEmpty()) {
                    LogUtil.d("Submitter", "No Cached Track");
                }
                for (TrackCache.CachedTrack cache : caches) {
                    LogUtil.d("Submitter", "the filename is " + cache.fileName);

                    // Each cached track is posted separately with null as the second argument and
                    // 30 as the fourth. Its own UploadCallback receives the cache entry, so each
                    // result is handled per file.
                    ReportSender.post("https://config.probe.example/ggza", null, cache.data, 30, new UploadCallback(appContext, cache));
                }
            } catch (Exception | Error ex) {
                ex.printStackTrace();
            }
        }
    }

    public String getVersion() {
        return "2.2.4";
    }

    /**
     * Looping over a toArray snapshot means an action that changes the list does not break
     * iteration. The lock is held for the whole loop.
     */
    public final void invokeAllListeners(ListenerAction<TrackerListener> action) {
        synchronized (listeners) {
            for (Object listener : listeners.toArray()) {
                LogUtil.d("ProbeHelper", "invokeAllListeners");
                action.accept((TrackerListener) listener);
            }
        }
    }

    /**
     * Currently a no-op; init's registration is not undone here.
     */
    public void release() {
    }

    /**
     * A detailed report is sent only when the network is supported and buildReport returns
     * non-null. Every other path, and any Exception, sends the raw TrackerInfo instead. The
     * duration cast to int truncates, so 1234.9 becomes 1234.
     */
    public final void reportAdLoad(Context context, TrackerInfo info, String util) {
        try {
            if (NetworkSupport.isSupported(info.getLineItem().getNetwork().getNetworkId())) {
                AdReportBuilder builder = AdReportFactory.create(context, info);
                AdReport report = builder.buildReport();
                if (report != null) {
                    report.util = util;
                    report.duration = (int) info.getDuration();

                    // The secondary eCPM is filled only when a secondary line item exists, and it
                    // is narrowed from double to float.
                    if (info.getSecondaryLineItem() != null) {
                        report.secondaryEcpm = (float) info.getSecondaryLineItem().geteCPM();
                    }
                    // Sending uses the TorneRelAds default context. The context argument only
                    // builds the report.
                    ReportSender.send(TorneRelAds.getDefault().getContext(), report.build());
                    return;
                }
            }

            ReportSender.sendTrackerInfo(TorneRelAds.getDefault().getContext(), info, util);
        } catch (Exception ex) {
            ex.printStackTrace();
            ReportSender.sendTrackerInfo(TorneRelAds.getDefault().getContext(), info, util);
        }
    }

    /**
     * FeedList ads send one report per feed entry, and a null or empty list falls through to the
     * raw TrackerInfo send. Other ad types send one report, with no duration or secondary eCPM
     * set.
     */
    public final void reportAdShow(Context context, TrackerInfo info, String util) {
        try {
            if (NetworkSupport.isSupported(info.getLineItem().getNetwork().getNetworkId())) {
                AdReportBuilder builder = AdReportFactory.create(context, info);
                if (info.getLineItem().getAdType() == AdType.FeedList) {
                    List<AdReport> feedReports = builder.buildFeedReports();
                    if (feedReports != null && feedReports.size() > 0) {
                        for (AdReport feedReport : feedReports) {
                            feedReport.util = util;
                            ReportSender.send(TorneRelAds.getDefault().getContext(), feedReport.build());
                        }
                        return;
                    }
                } else {
                    AdReport report = builder.buildReport();
                    if (report != null) {
                        report.util = util;
                        ReportSender.send(TorneRelAds.getDefault().getContext(), report.build());
                        return;
                    }
                }
            }

            ReportSender.sendTrackerInfo(TorneRelAds.getDefault().getContext(), info, util);
        } catch (Exception ex) {
            ex.printStackTrace();
            ReportSender.sendTrackerInfo(TorneRelAds.getDefault().getContext(), info, util);
        }
    }
}

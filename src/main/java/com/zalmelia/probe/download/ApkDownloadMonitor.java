/*
 * Watches the folders where several ad SDKs save downloaded APKs, so each APK found can be tied to
 * the ad network that fetched it. start builds networkByPath from folders under external storage
 * and the app's external files and cache dirs, and creates any that are missing. It then registers
 * an ApkTrackerListener with the ad tracker and starts a DirectoryScanner over those folders,
 * reporting to a ScanResultCallback. Both of these receive this monitor, and the static helpers
 * let them read the path map, the context and the current line item stored here.
 */
package com.zalmelia.probe.download;

import android.content.Context;
import android.os.Environment;

import com.zalmelia.probe.scan.DirectoryScanner;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ApkDownloadMonitor extends DownloadHelperBase {

    /**
     * Key is a full folder path and value the network that downloads into it. Several entries
     * share the getExternalFilesDir(null) base.
     */
    public Map<String, Network> networkByPath = new HashMap<>();
    public Context context;
    public ILineItem lineItem;
    public boolean initialized;
    /**
     * Created eagerly at class load, so start is what actually initializes it.
     */
    public static ApkDownloadMonitor instance = new ApkDownloadMonitor();
    public DirectoryScanner scanner;


    /**
     * Storage-dir getters can return null when storage is unavailable, and passing that null on
     * lets start skip the entry.
     */
    public final String toAbsolutePath(File file) {
        if (file != null) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    // Cuts the path after ".apk" and drops a leading dot from the file name
    public final String trimToApkPath(String pathWithInfo) {
        // Example: "/d/Download/.game.apk.tmp" cuts at indexOf(".apk")+4 to
        // "/d/Download/.game.apk". The name ".game.apk" starts with a dot, so the result is
        // "/d/Download/game.apk". If ".apk" is absent, indexOf gives -1 and the cut ends at index
        // 3.
        String applicationInfo = pathWithInfo.substring(0, pathWithInfo.indexOf(".apk") + 4);
        String applicationName = applicationInfo.substring(applicationInfo.lastIndexOf(File.separator) + 1);
        if (applicationName.startsWith(".")) {
            return applicationInfo.replace(applicationName, applicationName.substring(1));
        } else {
            return applicationInfo;
        }
    }

    /**
     * synchronized together with the initialized flag turns repeat calls into no-ops. The flag is
     * set before the folder setup, so a failure part way through still blocks a later retry.
     */
    public synchronized void start(Context context) {
        if (initialized) {
            return;
        }
        // tag is inherited from DownloadHelperBase and must be set before the first log call.
        tag = "MobrainUpHelper";
        LogUtil.d(tag, "start");
        initialized = true;
        // Keeping the application context stops the long-lived singleton from holding an Activity.
        this.context = context.getApplicationContext();
        // toutiao default path
        String fatherDir = toAbsolutePath(Environment.getExternalStorageDirectory());
        if (fatherDir != null) {
            networkByPath.put(fatherDir + File.separator + "ByteDownload", Network.TOUTIAO);
        }
        fatherDir = toAbsolutePath(this.context.getExternalFilesDir(null));
        if (fatherDir != null) {
            networkByPath.put(fatherDir + File.separator + "Download", Network.TOUTIAO);
        }

        // guangdiantong default path
        fatherDir = toAbsolutePath(this.context.getExternalCacheDir());
        if (fatherDir != null) {
            networkByPath.put(fatherDir + File.separator + "com_qq_e_download" + File.separator + "apk", Network.GDT);
        }

        // kuaishou default path
        fatherDir = toAbsolutePath(this.context.getExternalFilesDir(null));
        if (fatherDir != null) {
            networkByPath.put(fatherDir + File.separator + "ksadsdk" + File.separator + "Download", Network.KUAISHOU);
        }

        // Baidu default path
        fatherDir = toAbsolutePath(this.context.getExternalFilesDir(null));
        if (fatherDir != null) {
            networkByPath.put(fatherDir + File.separator + "bddownload", Network.BAIDU);
        }

        // Mintegral default path
        fatherDir = toAbsolutePath(this.context.getExternalFilesDir(null));
        if (fatherDir != null) {
            networkByPath.put(fatherDir + File.separator + "other" + File.separator + "apk", Network.MINTEGRAL);
        }

        // Yky default path
        fatherDir = toAbsolutePath(this.context.getExternalCacheDir());
        if (fatherDir != null) {
            networkByPath.put(fatherDir + File.separator + "klevin_apkDownload", Network.YKY);
        }

        // Sigmob default path
        fatherDir = toAbsolutePath(this.context.getExternalCacheDir());
        if (fatherDir != null) {
            networkByPath.put(fatherDir + File.separator + "sigmob" + File.separator + "SigDownload", Network.SIGMOB);
        }

        // Order follows HashMap iteration. The result of mkdirs is ignored, so a folder that
        // cannot be created is still passed to the scanner.
        for (String filePath : networkByPath.keySet()) {
            File file = new File(filePath);
            LogUtil.d(tag, "checkdirs: " + filePath);

            if (!file.exists()) {
                LogUtil.d(tag, "mkdirs: " + filePath);
                file.mkdirs();
            }

        }


        // The listener is registered before the scan starts. The scanner gets a separate list copy
        // of the folder keys.
        TorneRelAdsTracker.getInstance().registerListener(new ApkTrackerListener(this));
        scanner = new DirectoryScanner(new ScanResultCallback(this));
        scanner.startScan(new ArrayList<String>(networkByPath.keySet()));
    }


    /**
     * Matching is by substring, so the APK path only has to contain a folder key. The first match
     * in HashMap order wins, and no match gives Network.UNKNOWN.
     */
    public static Network generateNetworkFromPath(ApkDownloadMonitor monitor, String apkPath) {
        LogUtil.d(monitor.tag, "generateNetworkFromPath, apkPath: " + apkPath);

        for (String key : monitor.networkByPath.keySet()) {
            LogUtil.d(monitor.tag, "generateNetworkFromPath, folderPath: " + key);
            if (apkPath.contains(key)) {
                return monitor.networkByPath.get(key);
            }
        }
        return Network.UNKNOWN;
    }

    public static String apkPathOf(ApkDownloadMonitor monitor, String pathWithInfo) {
        return monitor.trimToApkPath(pathWithInfo);
    }

    public static Context getContext(ApkDownloadMonitor monitor) {
        return monitor.context;
    }

    public static ILineItem getLineItem(ApkDownloadMonitor monitor) {
        return monitor.lineItem;
    }

    /**
     * Returns the value it stored, so the caller can assign and use it in one expression.
     */
    public static ILineItem setLineItem(ApkDownloadMonitor monitor, ILineItem lineItem) {
        monitor.lineItem = lineItem;
        return lineItem;
    }
}

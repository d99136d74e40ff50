/*
 * Decides whether the app is running on an emulator by running checks in order of increasing cost.
 * isEmulator first tries one system property and a fixed set of Build field matches, any of which
 * returns true at once. Next it computes a score from wider Build matches plus a folder on
 * external storage, caches the score in a static field, and returns true when it is above 3.
 * Otherwise it hands off to the nested EnvironmentChecker singleton, which tries Build values,
 * file paths, cpu info files, a process's output, system property probes and launchable packages,
 * stopping at the first hit. The match strings and paths come from StringDecoder.decode.
 */
package com.tornerel.ads.core.internal.utils.device;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.tornerel.ads.StringDecoder;
import com.tornerel.ads.core.api.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EmulatorDetector {
    private static final String TAG = "";
    /**
     * -1 means the score has not been computed yet, since any computed score is 0 or more. Because
     * the field is static, the first computed score is reused by every later call in the same
     * process.
     */
    private static int cachedScore = -1;

    /**
     * Returns true on the first hit: the system property check first, then one group per Build
     * field. Each group ORs several contains or equals tests, so one matching string is enough;
     * unlike the scored groups in isEmulator, a single hit here settles the result.
     */
    private static boolean isEmulatorBuild(Context context) {
        if (checkSystemProperty(context)) {
            return true;
        }
        if (Build.PRODUCT.contains(StringDecoder.decode(""))
                || Build.PRODUCT.contains(StringDecoder.decode("")) || Build.PRODUCT.contains(StringDecoder.decode(""))) {
            return true;
        }
        if (Build.PRODUCT.contains(StringDecoder.decode("")) || Build.PRODUCT.contains(StringDecoder.decode("")) || Build.PRODUCT.contains(StringDecoder.decode("")) || Build.PRODUCT.contains(StringDecoder.decode("")) || Build.PRODUCT.contains(StringDecoder.decode(""))) {
            return true;
        }
        if (Build.MANUFACTURER.equals(StringDecoder.decode("")) || Build.MANUFACTURER.contains(StringDecoder.decode("")) || Build.MANUFACTURER.contains(StringDecoder.decode("")) || Build.MANUFACTURER.contains(StringDecoder.decode(""))) {
            return true;
        }
        if (Build.BRAND.contains(StringDecoder.decode(""))) {
            return true;
        }
        if (Build.DEVICE.contains(StringDecoder.decode("")) || Build.DEVICE.contains(StringDecoder.decode("")) || Build.DEVICE.contains(StringDecoder.decode("")) || Build.DEVICE.contains(StringDecoder.decode("")) || Build.DEVICE.contains(StringDecoder.decode(""))) {
            return true;
        }
        if (Build.MODEL.contains(StringDecoder.decode("")) || Build.MODEL.equals(StringDecoder.decode("")) || Build.MODEL.contains(StringDecoder.decode("")) || Build.MODEL.contains(StringDecoder.decode("")) || Build.MODEL.contains(StringDecoder.decode("")) || Build.MODEL.equals(StringDecoder.decode("")) || Build.MODEL.equals(StringDecoder.decode(""))) {
            return true;
        }
        if (Build.HARDWARE.equals(StringDecoder.decode("")) || Build.HARDWARE.contains(StringDecoder.decode("")) || Build.HARDWARE.contains(StringDecoder.decode(""))) {
            return true;
        }
        return Build.FINGERPRINT.contains(StringDecoder.decode("")) || Build.FINGERPRINT.contains(StringDecoder.decode("")) || Build.FINGERPRINT.contains(StringDecoder.decode("")) || Build.FINGERPRINT.contains(StringDecoder.decode("")) || Build.FINGERPRINT.contains(StringDecoder.decode("")) || Build.FINGERPRINT.contains(StringDecoder.decode("")) || Build.FINGERPRINT.contains(StringDecoder.decode(""));
    }

    /**
     * Runs in three stages: the immediate Build matches, then the cached score, then
     * EnvironmentChecker. A later stage runs only when every earlier stage found nothing.
     */
    public static boolean isEmulator(Context context) {
        if (isEmulatorBuild(context)) {
            return true;
        }

        // The score is computed once and cached; a shared-folder hit weighs 10.
        if (cachedScore < 0) {
            // Each of the seven Build groups below adds at most 1, no matter how many of its
            // strings match, so Build fields alone give at most 7.
            int score = 0;

            if (Build.PRODUCT.contains(StringDecoder.decode(""))
                    || Build.PRODUCT.contains(StringDecoder.decode("")) || Build.PRODUCT.contains(StringDecoder.decode("")) || Build.PRODUCT.contains(StringDecoder.decode("")) || Build.PRODUCT.contains(StringDecoder.decode("")) || Build.PRODUCT.contains(StringDecoder.decode("")) || Build.PRODUCT.contains(StringDecoder.decode("")) || Build.PRODUCT.contains(StringDecoder.decode("")) || Build.PRODUCT.contains(StringDecoder.decode("")) || Build.PRODUCT.contains(StringDecoder.decode(""))) {
                score++;
            }

            if (Build.MANUFACTURER.equals(StringDecoder.decode("")) || Build.MANUFACTURER.equals(StringDecoder.decode("")) || Build.MANUFACTURER.contains(StringDecoder.decode("")) || Build.MANUFACTURER.contains(StringDecoder.decode("")) || Build.MANUFACTURER.contains(StringDecoder.decode("")) || Build.MANUFACTURER.contains(StringDecoder.decode(""))) {
                score++;
            }

            if (Build.BRAND.equals(StringDecoder.decode("")) || Build.BRAND.equals(StringDecoder.decode("")) || Build.BRAND.equals(StringDecoder.decode("")) || Build.BRAND.contains(StringDecoder.decode(""))) {
                score++;
            }

            if (Build.DEVICE.contains(StringDecoder.decode(""))
                    || Build.DEVICE.contains(StringDecoder.decode("")) || Build.DEVICE.contains(StringDecoder.decode("")) || Build.DEVICE.contains(StringDecoder.decode("")) || Build.DEVICE.contains(StringDecoder.decode("")) || Build.DEVICE.contains(StringDecoder.decode("")) || Build.DEVICE.contains(StringDecoder.decode("")) || Build.DEVICE.contains(StringDecoder.decode("")) || Build.DEVICE.contains(StringDecoder.decode(""))) {
                score++;
            }

            if (Build.MODEL.equals(StringDecoder.decode("")) || Build.MODEL.contains(StringDecoder.decode("")) || Build.MODEL.equals(StringDecoder.decode("")) || Build.MODEL.contains(StringDecoder.decode("")) || Build.MODEL.contains(StringDecoder.decode("")) || Build.MODEL.contains(StringDecoder.decode("")) || Build.MODEL.equals(StringDecoder.decode("")) || Build.MODEL.equals(StringDecoder.decode(""))) {
                score++;
            }

            if (Build.HARDWARE.equals(StringDecoder.decode("")) || Build.HARDWARE.equals(StringDecoder.decode("")) || Build.HARDWARE.contains(StringDecoder.decode("")) || Build.HARDWARE.contains(StringDecoder.decode(""))) {
                score++;
            }

            if (Build.FINGERPRINT.contains(StringDecoder.decode("")) || Build.FINGERPRINT.contains(StringDecoder.decode("")) || Build.FINGERPRINT.contains(StringDecoder.decode("")) || Build.FINGERPRINT.contains(StringDecoder.decode("")) || Build.FINGERPRINT.contains(StringDecoder.decode("")) || Build.FINGERPRINT.contains(StringDecoder.decode("")) || Build.FINGERPRINT.contains(StringDecoder.decode("")) || Build.FINGERPRINT.contains(StringDecoder.decode(""))) {
                score++;
            }

            // Any exception from building or probing the path is logged and swallowed, so the
            // score keeps whatever Build points it already has.
            try {
                File sharedFolder = new File(Environment.getExternalStorageDirectory().toString()
                        + File.separatorChar
                        + StringDecoder.decode("")
                        + File.separatorChar
                        + StringDecoder.decode(""));

                if (sharedFolder.exists()) {
                    score += 10;
                }
            } catch (Exception exc) {
                LogUtil.e(TAG, StringDecoder.decode(""));
            }

            // The score is stored even when the folder lookup failed, so that lookup is never
            // retried.
            cachedScore = score;
        }
        // Runs on every call that gets past the first stage, including calls that use the cached
        // score.
        logBuildInfo();
        // Worked example: three matching Build groups give 3, which is not above 3, so control
        // falls through to EnvironmentChecker. Four groups give 4 and return true, and the folder
        // alone gives 10 and returns true.
        if (cachedScore > 3) {
            return true;
        }

        // The singleton keeps these settings afterwards, so isEmulator leaves verbose off and
        // launcher checks on for anyone else who uses the instance.
        return EnvironmentChecker.getInstance(context)
                .setVerbose(false)
                .setCheckLaunchers(true)
                .detect();
    }

    /**
     * Reads one named system property through reflection and logs its value. It reports a match
     * only on an exact equals against the decoded expected value.
     */
    private static boolean checkSystemProperty(Context context) {
        String value = getSystemProperty(context, StringDecoder.decode(""));
        LogUtil.d(TAG, StringDecoder.decode("") + value);
        // The decoded literal is the receiver of equals, so a null from getSystemProperty gives
        // false instead of throwing.
        return StringDecoder.decode("")
                .equals(value);
    }

    /**
     * Builds one log line by joining decoded labels with the Build fields and a final newline. It
     * is used only by logBuildInfo.
     */
    private static String describeBuild() {
        return StringDecoder.decode("")
                + Build.PRODUCT
                + StringDecoder.decode("")
                + Build.MANUFACTURER
                + StringDecoder.decode("")
                + Build.BRAND
                + StringDecoder.decode("")
                + Build.DEVICE
                + StringDecoder.decode("")
                + Build.MODEL
                + StringDecoder.decode("")
                + Build.HARDWARE
                + StringDecoder.decode("")
                + Build.FINGERPRINT
                + StringDecoder.decode("")
                + Build.TAGS
                + "\n";
    }

    /**
     * Loads a class by its decoded name through the context's class loader. It then looks up a
     * method that takes one String and invokes it with the property name. Any failure along the
     * way is logged and turned into null.
     */
    private static String getSystemProperty(Context context, String name) {
        try {
            Class<?> sysProps = context.getClassLoader()
                    .loadClass(StringDecoder.decode(""));
            Method get = sysProps.getMethod(StringDecoder.decode(""), String.class);
            return (String) get.invoke(sysProps, name);
        } catch (Exception exc) {
            LogUtil.e(TAG, StringDecoder.decode(""));
            return null;
        }
    }

    /**
     * Package-private so other code in this package can log the same build summary.
     */
    static void logBuildInfo() {
        LogUtil.d(TAG, describeBuild());
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static class EnvironmentChecker {
        private static final String cpuinfoMarker = StringDecoder.decode("");
        private static final String[] suPaths = {StringDecoder.decode(""), StringDecoder.decode("")};
        private static final String[] qemuMarkers = {StringDecoder.decode("")};
        private static final String[] qemuFiles = {StringDecoder.decode(""), StringDecoder.decode("")};
        private static final String[] emulatorFilePaths = {StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode("")};
        private static final String[] qemuProperties = {StringDecoder.decode(""),
                StringDecoder.decode("")};
        private static final String[] rootAppPaths = {StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode("")};
        /**
         * Each entry pairs a property name with an optional expected value, which
         * checkSystemProbes compares against the property's current value.
         */
        private static final ProbeEntry[] probes = {
                new ProbeEntry(StringDecoder.decode(""), null),
                new ProbeEntry(StringDecoder.decode(""), null),
                new ProbeEntry(StringDecoder.decode(""), null),
                new ProbeEntry(StringDecoder.decode(""), null),
                new ProbeEntry(StringDecoder.decode(""), null),
                new ProbeEntry(StringDecoder.decode(""), StringDecoder.decode("")),
                new ProbeEntry(StringDecoder.decode(""), StringDecoder.decode("")),
                new ProbeEntry(StringDecoder.decode(""), StringDecoder.decode("")),
                new ProbeEntry(StringDecoder.decode(""), null),
                new ProbeEntry(StringDecoder.decode(""), null),
                new ProbeEntry(StringDecoder.decode(""), StringDecoder.decode("")),
                new ProbeEntry(StringDecoder.decode(""), StringDecoder.decode("")),
                new ProbeEntry(StringDecoder.decode(""), StringDecoder.decode("")),
                new ProbeEntry(StringDecoder.decode(""), StringDecoder.decode("")),
                new ProbeEntry(StringDecoder.decode(""), null),
        };
        /**
         * Holds the application context taken in getInstance, not the caller's context, which is
         * why the static reference is tolerated.
         */
        @SuppressLint("StaticFieldLeak")
        private static EnvironmentChecker instance;
        private Context appContext;
        private boolean verbose = false;
        private boolean checkLaunchers = true;
        /**
         * Filled with three decoded package names in the constructor; checkLauncherApps walks them
         * in insertion order.
         */
        private List<String> launcherPackages = new ArrayList<String>();

        private EnvironmentChecker(Context context) {
            appContext = context;
            launcherPackages.add(StringDecoder.decode(""));
            launcherPackages.add(StringDecoder.decode(""));
            launcherPackages.add(StringDecoder.decode(""));
        }

        /**
         * Lazily creates the single instance on first use. The first caller's application context
         * is kept for good, and later contexts are only checked for null.
         */
        static EnvironmentChecker getInstance(Context context) {
            if (context == null) {
                // A null context is rejected even when the instance already exists.
                throw new IllegalArgumentException(StringDecoder.decode(""));
            }

            if (instance == null) {
                instance = new EnvironmentChecker(context.getApplicationContext());
            }
            return instance;
        }

        EnvironmentChecker setVerbose(boolean verbose) {
            this.verbose = verbose;
            return this;
        }

        EnvironmentChecker setCheckLaunchers(boolean checkLaunchers) {
            this.checkLaunchers = checkLaunchers;
            return this;
        }

        /**
         * Chains three stages, logging the result of each. The stage results are ORed into one
         * flag, which is false before each later stage runs.
         */
        boolean detect() {
            boolean emulator = matchesFingerprintModel() || matchesBuildProps();
            logDebug(StringDecoder.decode("") + emulator);
            if (!emulator) {
                // Since emulator is false here, the |= amounts to plain assignment. The root-file
                // stage runs only when both Build matchers missed, and the launcher stage only
                // when this one also missed.
                emulator |= checkRootFiles();
                logDebug(StringDecoder.decode("") + emulator);
            }
            if (!emulator) {
                emulator |= checkLauncherApps();
                logDebug(StringDecoder.decode("") + emulator);
            }
            return emulator;
        }

        /**
         * compareTo(...) == 0 is an exact, case-sensitive equality test on each field. A single
         * equal field is enough to return true.
         */
        private boolean matchesBuildProps() {
            String board = Build.BOARD;
            String brand = Build.BRAND;
            String device = Build.DEVICE;
            String hardware = Build.HARDWARE;
            String model = Build.MODEL;
            String product = Build.PRODUCT;
            return (board.compareTo(StringDecoder.decode("")) == 0 ||
                    brand.compareTo(StringDecoder.decode("")) == 0 ||
                    device.compareTo(StringDecoder.decode("")) == 0 ||
                    model.compareTo(StringDecoder.decode("")) == 0 ||
                    product.compareTo(StringDecoder.decode("")) == 0 ||
                    hardware.compareTo(StringDecoder.decode("")) == 0);

        }

        /**
         * Works in three passes and returns as soon as one pass matches. The first ORs many tests,
         * some case-insensitive through toLowerCase. The second needs a brand prefix and a device
         * prefix together. The last is an exact equals on PRODUCT, with the literal as receiver.
         */
        private boolean matchesFingerprintModel() {
            boolean emulator = (Build.FINGERPRINT.startsWith(StringDecoder.decode(""))
                    || Build.MODEL.contains(StringDecoder.decode(""))
                    || Build.MODEL.toLowerCase().contains(StringDecoder.decode(""))
                    || Build.MODEL.contains(StringDecoder.decode(""))
                    || Build.MODEL.contains(StringDecoder.decode(""))
                    || Build.MANUFACTURER.contains(StringDecoder.decode(""))
                    || Build.HARDWARE.equals(StringDecoder.decode(""))
                    || Build.HARDWARE.equals(StringDecoder.decode(""))
                    || Build.PRODUCT.equals(StringDecoder.decode(""))
                    || Build.PRODUCT.equals(StringDecoder.decode(""))
                    || Build.PRODUCT.equals(StringDecoder.decode(""))
                    || Build.PRODUCT.equals(StringDecoder.decode(""))
                    || Build.BOARD.toLowerCase().contains(StringDecoder.decode(""))
                    || Build.BOOTLOADER.toLowerCase().contains(StringDecoder.decode(""))
                    || Build.HARDWARE.toLowerCase().contains(StringDecoder.decode(""))
                    || Build.PRODUCT.toLowerCase().contains(StringDecoder.decode(""))
                    || Build.SERIAL.toLowerCase().contains(StringDecoder.decode("")));
            if (emulator)
                return true;
            // Both prefixes must match; a matching brand with any other device does not count.
            emulator |= (Build.BRAND.startsWith(StringDecoder.decode(""))
                    && Build.DEVICE.startsWith(StringDecoder.decode("")));
            if (emulator)
                return true;
            emulator |= StringDecoder.decode("")
                    .equals(Build.PRODUCT);
            return emulator;
        }

        /**
         * Tests run left to right and stop at the first true. The cheap path existence checks and
         * the cpu info read come before the process launch and the property probes.
         */
        private boolean checkRootFiles() {

            return (checkPaths(suPaths, StringDecoder.decode(""))
                    || checkPaths(qemuProperties, StringDecoder.decode(""))
                    || checkPaths(rootAppPaths, StringDecoder.decode(""))
                    || checkQemuCpuInfo()
                    || checkPaths(qemuFiles, StringDecoder.decode(""))
                    || checkSuProcess()
                    || (checkSystemProbes()
                    && checkPaths(emulatorFilePaths, StringDecoder.decode(""))));

        }

        /**
         * Gives false straight away when launcher checks are off or the list is empty. Otherwise
         * it reports true for the first listed package that is installed with a launchable
         * activity.
         */
        private boolean checkLauncherApps() {
            if (!checkLaunchers || launcherPackages.isEmpty())
                return false;

            PackageManager mgr = appContext.getPackageManager();
            for (String app : launcherPackages) {
                Intent launchIntent = mgr.getLaunchIntentForPackage(app);
                if (launchIntent != null) {
                    // A launch intent by itself is not enough; it must also resolve to at least
                    // one activity under MATCH_DEFAULT_ONLY.
                    if (!mgr.queryIntentActivities(launchIntent,
                            PackageManager.MATCH_DEFAULT_ONLY)
                            .isEmpty())
                        return true;
                }
            }

            return false;
        }

        /**
         * Scans at most the first 1024 bytes of each of two files, and only those that exist and
         * are readable. Bytes the read does not fill stay zero.
         */
        private boolean checkQemuCpuInfo() {
            File[] cpuFiles = {new File(StringDecoder.decode("")),
                    new File(StringDecoder.decode(""))};

            for (File file : cpuFiles) {
                if (file.exists() && file.canRead()) {
                    byte[] cpuInfoBuffer = new byte[1024];
                    try {
                        InputStream is = new FileInputStream(file);
                        is.read(cpuInfoBuffer);
                        is.close();
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }

                    // Decodes the bytes with the platform default charset; the trailing zero bytes
                    // become NUL characters, which do not affect contains.
                    String cpuInfo = new String(cpuInfoBuffer);
                    for (String marker : qemuMarkers) {
                        if (cpuInfo.contains(marker)) {
                            logDebug(StringDecoder.decode(""));
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Reports true when any path in the array exists, stopping at the first one. The tag
         * appears only in the debug message.
         */
        private boolean checkPaths(String[] paths, String tag) {
            for (String path : paths) {
                if (new File(path).exists()) {
                    logDebug(StringDecoder.decode("") + tag + StringDecoder.decode(""));
                    return true;
                }
            }
            return false;
        }

        /**
         * Counts how many entries match and needs at least 5. An entry with a null value matches
         * when its property is non-empty. An entry with a value matches when the property contains
         * that value.
         */
        private boolean checkSystemProbes() {
            int positives = 0;

            for (ProbeEntry entry : probes) {
                String propertyValue = getSystemProperty(appContext, entry.name);
                if (entry.value == null && !TextUtils.isEmpty(propertyValue)) {
                    positives++;
                }
                if (entry.value != null && propertyValue.contains(entry.value)) {
                    positives++;
                }
            }
            // Worked example: 15 entries are defined, so four non-empty null-valued properties
            // plus one matching value give 5 and return true, while any four matches return false.
            if (positives >= 5) {
                logDebug(StringDecoder.decode(""));
                return true;
            }
            return false;
        }

        /**
         * Does nothing unless the app holds the decoded permission. When it does, it runs a
         * single-element command in a decoded working directory, with stderr merged into stdout,
         * and searches the combined output line by line.
         */
        private boolean checkSuProcess() {
            if (ContextCompat.checkSelfPermission(appContext, StringDecoder.decode("")) == PackageManager.PERMISSION_GRANTED) {
                String[] cmd = {StringDecoder.decode("")};
                StringBuilder output = new StringBuilder();
                try {
                    ProcessBuilder pb = new ProcessBuilder(cmd);
                    pb.directory(new File(StringDecoder.decode("")));
                    pb.redirectErrorStream(true);

                    InputStream is = pb.start()
                            .getInputStream();

                    byte[] buffer = new byte[1024];
                    int count;
                    // Reads until end of stream in 1024-byte chunks. Each chunk is decoded on its
                    // own with the default charset and appended.
                    while ((count = is.read(buffer)) != -1) {
                        output.append(new String(buffer, 0, count));
                    }
                    is.close();
                } catch (Exception exc) {
                    LogUtil.e(TAG, StringDecoder.decode(""));
                }
                // If the launch or read throws, whatever output was collected before the exception
                // is still parsed.
                String catOutput = output.toString();

                logDebug(StringDecoder.decode("") + catOutput);
                if (!TextUtils.isEmpty(catOutput)) {
                    String[] lines = catOutput.split("\n");
                    for (String line : lines) {
                        // A line counts only when it contains one of the three decoded substrings
                        // and also cpuinfoMarker.
                        boolean isBinDir = line.contains(StringDecoder.decode(""))
                                || line.contains(StringDecoder.decode(""))
                                || line.contains(StringDecoder.decode(""));
                        if (isBinDir && line.contains(cpuinfoMarker)) {
                            logDebug(StringDecoder.decode(""));
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Same reflective lookup as the outer class's getSystemProperty: it returns the invoked
         * method's String result, or null after logging on any exception.
         */
        private String getSystemProperty(Context context, String name) {
            try {
                ClassLoader classLoader = context.getClassLoader();
                Class<?> systemProperties = classLoader.loadClass(StringDecoder.decode(""));
                Method method = systemProperties.getMethod(StringDecoder.decode(""), new Class[]{String.class});
                return (String) method.invoke(systemProperties, name);

            } catch (Exception exc) {
                LogUtil.e(TAG, StringDecoder.decode(""));
                return null;
            }
        }

        /**
         * Debug output is controlled by the verbose flag on the shared instance, so calls made
         * through isEmulator, which turns verbose off, log nothing here.
         */
        private void logDebug(String message) {
            if (verbose) {
                LogUtil.d(getClass().getName(), message);
            }
        }

        /**
         * Plain holder for one probe; a null value switches checkSystemProbes from a contains test
         * to a non-empty test.
         */
        private static class ProbeEntry {
            String name;
            String value;

            ProbeEntry(String name, String value) {
                this.name = name;
                this.value = value;
            }
        }

    }
}

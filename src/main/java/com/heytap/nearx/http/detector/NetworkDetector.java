/*
 * Gathers network facts for a host by mapping each requested probe key to a string produced by
 * NetworkUtils. detectAll does this synchronously and returns the map, while start hands
 * runDetection to the executor, which fills a DetectionReport, adds the elapsed time and delivers
 * it to the callback. The volatile running flag allows one asynchronous run at a time and is
 * cleared when the task ends or is rejected. Both paths fetch the connectivity, telephony and wifi
 * managers once and reuse them for every probe.
 */
package com.heytap.nearx.http.detector;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.heytap.nearx.http.detector.exception.DetectorException;
import com.heytap.nearx.http.detector.network.NetworkUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public final class NetworkDetector {
    /**
     * Ten probe keys built from the string table when the class loads.
     */
    private static final List<String> probeKeys;
    public static final Companion Companion = new Companion((byte) 0);
    private static short[] $ = {11642, 11633, 11616, 11627, 11616, 11629, 11620, 11633, 4031, 4020, 4005, 4014, 4018, 4016, 4003, 4003, 4024, 4020, 4003, 8077, 8086, 8091, 8084, 8069, 8072, 8073, 8073, 8083, 3519, 3517, 3504, 3515, 3518, 3511, 3501, 3488, 3489, 3489, 3515, 1998, 1996, 1985, 1994, 1999, 1990, 2012, 2001, 1996, 1986, 1998, 1994, 1997, 1988, 2122, 2113, 2128, 2139, 2132, 2134, 2123, 2140, 2141, 5830, 5837, 5852, 5847, 5828, 5831, 5835, 5833, 5828, 5847, 5825, 5848, 11418, 11409, 11392, 11403, 11416, 11419, 11415, 11413, 11416, 11403, 11408, 11418, 11399, 12212, 12223, 12206, 12197, 12202, 12211, 12212, 12221, 305, 314, 299, 288, 299, 301, 318, 316, 314, 8210, 8222, 8223, 8197, 8212, 8201, 8197, 414, 386, 408, 399, 395, 398, 442, 389, 389, 390, 3916, 3918, 3905, 3964, 3931, 3918, 3933, 3931, 5137, 5146, 5131, 5120, 5131, 5126, 5135, 5146, 9610, 9601, 9616, 9627, 9620, 9613, 9610, 9603, 2164, 2175, 2158, 2149, 2166, 2165, 2169, 2171, 2166, 2149, 2163, 2154, 9426, 9424, 9437, 9430, 9427, 9434, 9408, 9421, 9420, 9420, 9430, 2508, 2519, 2522, 2517, 2500, 2505, 2504, 2504, 2514, 9002, 8993, 9008, 9019, 9008, 9014, 8997, 8999, 8993, 9092, 9103, 9118, 9109, 9114, 9112, 9093, 9106, 9107, 3897, 3890, 3875, 3880, 3892, 3894, 3877, 3877, 3902, 3890, 3877, 9126, 9133, 9148, 9143, 9124, 9127, 9131, 9129, 9124, 9143, 9132, 9126, 9147, 8052, 8054, 8059, 8048, 8053, 8060, 8038, 8043, 8054, 8056, 8052, 8048, 8055, 8062, 4735, 4706, 4710, 4718, 4724, 4735, 4708, 4735, 4714, 4711, 2291, 2238, 2208, 8339, 8351, 8350, 8350, 8341, 8339, 8324, 8345, 8326, 8345, 8324, 8329, 8400, 8345, 8323, 8400, 8325, 8350, 8337, 8326, 8337, 8345, 8348, 8337, 8338, 8348, 8341, 2032, 2043, 2041, 2037, 2045, 2042, 439, 418, 433, 420, 422, 439, 399, 426, 432, 439, 7602, 7609, 7611, 7607, 7615, 7608, 802, 823, 804, 817, 819, 802, 794, 831, 805, 802, 8034, 8039, 8061, 8058, 8043, 8032, 8043, 8060};
    private final Context context;
    /**
     * Set by start under the object lock and cleared by the worker task or on rejection; volatile
     * so start's unlocked first check sees the worker's reset.
     */
    private volatile boolean running;
    private final ExecutorService executor;
    /**
     * Consulted on the worker thread just before a run; false skips the run, and the callback is
     * never called.
     */
    private final Function0<Boolean> enabledCheck;

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(byte b) {
            this();
        }
    }

    /**
     * Switches on hashCode and then confirms with equals, so a different string with a matching
     * hash still falls through. Unknown keys give "". host is used only by the two cell queries.
     */
    private static String resolveProbe(String probe, String host, ConnectivityManager connectivityManager, NetworkInfo networkInfo, TelephonyManager telephonyManager, WifiManager wifiManager) {
        switch (probe.hashCode()) {
            case -2143465124:
                if (probe.equals($(219, 233, 7993))) {
                    return String.valueOf(NetworkUtils.isRoaming(networkInfo));
                }
                break;
            case -1620135469:
                if (probe.equals($(206, 219, 9192))) {
                    return NetworkUtils.getDnsServers(connectivityManager);
                }
                break;
            case -1269534186:
                if (probe.equals($(195, 206, 3959))) {
                    return NetworkUtils.getOperatorName(networkInfo, telephonyManager);
                }
                break;
            case 784371980:
                if (probe.equals($(186, 195, 9162))) {
                    return NetworkUtils.getBuildPropertiesPair();
                }
                break;
            case 788051939:
                if (probe.equals($(177, 186, 9060))) {
                    return NetworkUtils.queryCellInfo(host);
                }
                break;
            case 856381620:
                // Wifi results join the RSSI and its level with '#': an RSSI of -60 becomes "-60#"
                // followed by whatever rssiToLevel returns for -60.
                if (probe.equals($(168, 177, 2459))) {
                    int wifiRssi = NetworkUtils.getWifiRssi(wifiManager);
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(wifiRssi);
                    stringBuilder.append("#");
                    stringBuilder.append(NetworkUtils.rssiToLevel(wifiRssi));
                    return stringBuilder.toString();
                }
                break;
            case 868700628:
                if (probe.equals($(157, 168, 9375))) {
                    return NetworkUtils.getCellSignalSummary(telephonyManager);
                }
                break;
            case 1194663709:
                if (probe.equals($(145, 157, 2106))) {
                    return NetworkUtils.getLocalIpv4Address();
                }
                break;
            case 2103503604:
                if (probe.equals($(137, 145, 9668))) {
                    return NetworkUtils.queryCellLocation(host).toString();
                }
                break;
            case 2103638204:
                if (probe.equals($(129, 137, 5215))) {
                    return String.valueOf(NetworkUtils.getNetworkTypeCode(networkInfo, telephonyManager));
                }
                break;
            default:
                break;
        }
        // Reached for unknown keys and for hash collisions that fail the equals check.
        return "";
    }

    /**
     * str is the host passed to the cell queries and list holds the probe keys, resolved in list
     * order. Without a ConnectivityManager the result is MapsKt's empty map rather than a
     * LinkedHashMap; otherwise a duplicate key keeps one entry and unknown keys map to "".
     */
    public final Map<String, String> detectAll(String str, List<String> list) {
        Intrinsics.checkParameterIsNotNull(str, $(273, 279, 1940));
        Intrinsics.checkParameterIsNotNull(list, $(279, 289, 451));
        ConnectivityManager connectivityManager = NetworkUtils.getConnectivityManager(this.context);
        if (connectivityManager == null) {
            return MapsKt.emptyMap();
        }
        NetworkInfo activeNetworkInfo = NetworkUtils.getActiveNetworkInfo(connectivityManager);
        TelephonyManager telephonyManager = NetworkUtils.getTelephonyManager(this.context);
        WifiManager wifiManager = NetworkUtils.getWifiManager(this.context);
        Map<String, String> linkedHashMap = new LinkedHashMap<>();
        for (String probe : list) {
            linkedHashMap.put(probe, resolveProbe(probe, str, connectivityManager, activeNetworkInfo, telephonyManager, wifiManager));
        }
        return linkedHashMap;
    }

    /**
     * Runs on the executor thread when reached through start. A missing ConnectivityManager still
     * delivers a report carrying only the error entry, so the callback fires either way.
     */
    public static final void runDetection(Context context, String str, List list, DetectionReport detectionReport) {
        ConnectivityManager connectivityManager = NetworkUtils.getConnectivityManager(context);
        if (connectivityManager == null) {
            detectionReport.recordError(new DetectorException($(246, 273, 8432)));
            detectionReport.deliver();
            return;
        }
        NetworkInfo activeNetworkInfo = NetworkUtils.getActiveNetworkInfo(connectivityManager);
        TelephonyManager telephonyManager = NetworkUtils.getTelephonyManager(context);
        WifiManager wifiManager = NetworkUtils.getWifiManager(context);
        // uptimeMillis is monotonic, so the elapsed figure is not affected by wall-clock changes.
        long uptimeMillis = SystemClock.uptimeMillis();
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            String probe = it.next();
            detectionReport.addResult(probe, resolveProbe(probe, str, connectivityManager, activeNetworkInfo, telephonyManager, wifiManager));
        }
        // Added after all probes: a 15 ms run stores "15" followed by a suffix from the string
        // table under a fixed key, replacing any probe result stored under that same key.
        detectionReport.addResult($(233, 243, 4651), (SystemClock.uptimeMillis() - uptimeMillis) + $(243, 246, 2259));
        detectionReport.deliver();
    }

    /**
     * Returns true only if the task was queued; false means a run is already active or the
     * executor refused the task.
     */
    public final boolean start(final String str, final List<String> list, final DetectionCallback detectionCallback) {
        Intrinsics.checkParameterIsNotNull(str, $(289, 295, 7638));
        Intrinsics.checkParameterIsNotNull(list, $(295, 305, 854));
        Intrinsics.checkParameterIsNotNull(detectionCallback, $(305, 313, 7950));
        // Unlocked fast path; the check is repeated under the lock so two callers racing past it
        // cannot both set the flag.
        if (this.running) {
            return false;
        }
        synchronized (this) {
            if (this.running) {
                return false;
            }
            this.running = true;
        }
        try {
            this.executor.execute(new Runnable() {
                @Override
                public final void run() {
                    try {
                    // The flag is reset in finally, so a throwing probe or a false enabledCheck
                    // still frees the detector for the next start.
                    if (enabledCheck.invoke()) {
                        runDetection(NetworkDetector.this.context, str, list, new DetectionReport(str, detectionCallback));
                    }
                    } finally {
                        running = false;
                    }
                }
            });
            return true;
        } catch (RejectedExecutionException unused) {
            this.running = false;
            return false;
        }
    }

    public NetworkDetector(Context context, ExecutorService executorService, Function0<Boolean> eVar) {
        Intrinsics.checkParameterIsNotNull(context, $(104, 111, 8305));
        Intrinsics.checkParameterIsNotNull(executorService, $(111, 121, 490));
        Intrinsics.checkParameterIsNotNull(eVar, $(121, 129, 3887));
        this.context = context;
        this.executor = executorService;
        this.enabledCheck = eVar;
    }

    static {
        probeKeys = CollectionsKt.listOf(new String[]{$(0, 8, 11572), $(8, 19, 4081), $(19, 28, 8154), $(28, 39, 3570),
                $(39, 53, 1923), $(53, 62, 2052), $(62, 74, 5768), $(74, 87, 11476), $(87, 95, 12282),
                $(95, 104, 383)});
    }

    /**
     * Rebuilds a string from table entries i up to i2 (exclusive), XORing each with i3; the probe
     * keys and messages come from it.
     */
    private static String $(int i, int i2, int i3) {
        char[] cArr = new char[(i2 - i)];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) ($[i + i4] ^ i3);
        }
        return new String(cArr);
    }
}

/*
 * Process-wide singleton that periodically fetches a remote settings JSON and hands its data
 * object to the SettingsManager listener. scheduleUpdate decides, under the instance lock, whether
 * enough time has passed since the last success and the last attempt. startRequest then takes the
 * inFlight guard and starts a RequestThread, which calls runRequest and walks the configured hosts
 * through requestEndpoint, moving to the next host on each failure. Outcomes are posted as message
 * 101 or 102 to a main-looper handler, whose handleMessage clears requesting, records the success
 * time and releases inFlight. In non-main processes scheduleUpdate never starts a fetch and only
 * triggers the listener's onRefresh through refreshIfStale.
 */
package com.bytedance.sdk.core.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.sdk.core.SdkFacade;
import com.bytedance.sdk.core.net.Response;
import com.bytedance.sdk.core.net.RetryPolicy;
import com.bytedance.sdk.core.request.JsonRequest;
import com.bytedance.sdk.core.settings.Resolver;
import com.bytedance.sdk.core.settings.SettingsConfig;
import com.bytedance.sdk.core.settings.SettingsManager;
import com.bytedance.sdk.core.util.Logger;
import com.bytedance.sdk.core.util.MessageHandler;
import com.bytedance.sdk.core.util.NetworkUtils;
import com.bytedance.sdk.core.util.ProcessUtils;
import com.bytedance.sdk.core.util.UrlBuilder;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class LocationReporter implements Resolver, MessageHandler.Callback {

    private static LocationReporter instance;
    /**
     * Character table read only through decode; each call site supplies a start, an end and a key
     * that belong together.
     */
    private static short[] ENCODED = {4457, 4440, 4440, 4459, 4423, 4422, 4430, 4417, 4431, 7015, 7009, 7018, 6963, 7026, 7011, 7011, 6963, 7024, 7036, 7037, 7029, 7034, 7028, 6963, 7030, 7019, 7024, 7030, 7011, 7015, 7034, 7036, 7037, 6953, 6963, 4035, 4043, 4061, 4061, 4047, 4041, 4043, 2598, 2592, 2614, 2614, 2608, 2598, 2598, 5977, 5980, 5961, 5980, 3132, 3132, 3088, 3118, 3135, 3135, 3088, 3116, 3104, 3105, 3113, 3110, 3112, 6710, 6715, 6697, 6702, 6661, 6696, 6719, 6716, 6696, 6719, 6697, 6706, 6661, 6702, 6707, 6711, 6719, 3230, 3202, 3202, 3206, 3205, 3276, 3289, 3289, 26, 82, 80, 65, 106, 81, 90, 88, 84, 92, 91, 70, 26, 67, 1, 26, 6781, 6768, 6757, 6776, 6757, 6756, 6773, 6772, 4266, 4265, 4264, 4257, 4271, 4274, 4275, 4258, 4259, 90, 80, 77, 64, 7401, 7392, 7421, 7404, 7402, 8655, 8652, 8647, 7887, 7879, 7882, 4635, 4634, 4617, 4630, 4636, 4634, 4640, 4623, 4627, 4638, 4619, 4633, 4624, 4621, 4626, 134, 141, 132, 139, 139, 128, 137, 4369, 4354, 4373, 4372, 4366, 4360, 4361, 4408, 4356, 4360, 4355, 4354, 9290, 9291, 9304, 9287, 9293, 9291, 9329, 9287, 9290, 1994, 2000, 2013, 2003, 2047, 2032, 2047, 2041, 2043, 2028, 794, 785, 812, 795, 792, 780, 795, 781, 790, 850, 862, 795, 780, 780, 785, 780, 7953, 7947, 7942, 7944, 7972, 7979, 7972, 7970, 7968, 7991, 1008, 1019, 966, 1009, 1010, 998, 1009, 999, 1020, 952, 948, 999, 993, 1015, 1015, 2832, 2867, 2877, 2872, 2840, 2867, 2865, 2877, 2869, 2866, 2847, 2867, 2866, 2874, 2869, 2875, 2920, 2835, 2856, 2868, 2873, 2862, 2929, 2824, 2868, 2862, 2873, 2877, 2872, 1453, 1453, 1409, 1471, 1454, 1454, 1409, 1469, 1457, 1456, 1464, 1463, 1465, 1894, 1899, 1913, 1918, 1877, 1912, 1903, 1900, 1912, 1903, 1913, 1890, 1877, 1918, 1891, 1895, 1903, 3107, 3129, 3124, 3130, 3094, 3097, 3094, 3088, 3090, 3077, 5409, 5418, 5399, 5408, 5411, 5431, 5408, 5430, 5421, 5503, 5477, 5424, 5429, 5409, 5412, 5425, 5420, 5419, 5410, 5477, 5430, 5425, 5412, 5425, 5408, 5477, 2232, 2210, 2223, 2209, 2189, 2178, 2189, 2187, 2185, 2206, 157, 150, 171, 156, 159, 139, 156, 138, 145, 213, 217, 152, 149, 139, 156, 152, 157, 128, 217, 139, 140, 151, 151, 144, 151, 158, 9722, 9675, 9675, 9720, 9684, 9685, 9693, 9682, 9692, 9711, 9683, 9673, 9694, 9690, 9695, 8499, 8489, 8484, 8490, 8454, 8457, 8454, 8448, 8450, 8469, 6403, 6408, 6453, 6402, 6401, 6421, 6402, 6420, 6415, 6475, 6471, 6406, 6404, 6419, 6418, 6406, 6411, 6471, 6421, 6402, 6422, 6418, 6402, 6420, 6419};

    private final Context appContext;
    /**
     * If this is still true when a result arrives, handleMessage schedules a non-accurate
     * follow-up update. The first main-process scheduleUpdate that passes the requesting check
     * clears it and zeroes both timestamps.
     */
    private boolean firstRun;
    private final boolean isMainProcess;
    /**
     * Set once by loadState. scheduleUpdate uses it so that a request can start without a network
     * only before state has been loaded.
     */
    private volatile boolean loaded;
    /**
     * Wall-clock milliseconds. lastSuccessTime is restored from preferences and set on message
     * 101. lastAttemptTime is set only when startRequest runs with updateAccurate true.
     */
    private long lastAttemptTime, lastSuccessTime;
    /**
     * When true, buildRequestUrl adds an extra numeric parameter; the constructor sets it to
     * false.
     */
    private volatile boolean pending;
    /**
     * Set by runRequest on the worker thread and cleared by handleMessage on the main thread.
     * While it is true, scheduleUpdate does nothing in the main process.
     */
    private boolean requesting;
    /**
     * Bound to the main looper, so handleMessage runs on the main thread whichever thread posted
     * the result.
     */
    final MessageHandler handler;
    /**
     * Keeps requests from overlapping: startRequest claims it with compareAndSet, and both result
     * messages release it.
     */
    private AtomicBoolean inFlight;

    /**
     * Carries the updateAccurate flag to runRequest; false makes runRequest post 102 without
     * contacting any host.
     */
    final class RequestThread extends Thread {
        private final boolean updateAccurate;

        RequestThread(boolean b) {
            super(decode(364, 379, 9659));
            updateAccurate = b;
        }

        @Override
        public final void run() {
            runRequest(updateAccurate);
        }
    }

    /**
     * Runs refreshIfStale off the caller's thread; scheduleUpdate starts it in non-main processes.
     */
    final class RefreshThread extends Thread {

        RefreshThread() {
            super(decode(233, 262, 2908));
        }

        @Override
        public final void run() {
            refreshIfStale();
        }
    }

    /**
     * Receives the application context from getInstance. The handler is created here, so it is set
     * for the whole life of the instance.
     */
    private LocationReporter(Context context, boolean isMain) {
        pending = false;
        firstRun = true;
        requesting = false;
        lastSuccessTime = 0;
        lastAttemptTime = 0;
        inFlight = new AtomicBoolean(false);
        loaded = false;
        handler = new MessageHandler(Looper.getMainLooper(), this);
        appContext = context;
        isMainProcess = isMain;
    }

    /**
     * Does nothing before getInstance has created the singleton. Main-process callers get the
     * three-hour foreground interval. Other processes take the non-main branch of scheduleUpdate,
     * where the flag is ignored.
     */
    public static void onForeground(Context context) {
        LocationReporter instance = LocationReporter.instance;
        if (instance != null) {
            if (ProcessUtils.isMainProcess(context)) {
                instance.scheduleUpdate(true);
            } else {
                instance.scheduleUpdate(false);
            }
        }
    }

    /**
     * Returns null for an empty host, which requestEndpoint treats as a failure. Otherwise it
     * joins a fixed prefix, the host and a fixed path from the table. It then appends coordinates
     * and an encoded locality, but only when the config's address has both latitude and longitude.
     * It also adds a flag when pending is set, the primary ABI, and the app id, device id,
     * channel, version name and version code from the config.
     */
    private String buildRequestUrl(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        StringBuilder sb = new StringBuilder(decode(83, 91, 3318));
        sb.append(str);
        sb.append(decode(91, 107, 53));
        Address address = SdkFacade.getConfig().getAddress(appContext);
        UrlBuilder builder = new UrlBuilder(sb.toString());

        if (address != null && address.hasLatitude() && address.hasLongitude()) {
            builder.addParam(decode(107, 115, 6673), address.getLatitude());
            builder.addParam(decode(115, 124, 4294), address.getLongitude());
            String locality = address.getLocality();
            if (!TextUtils.isEmpty(locality)) {
                builder.addParam(decode(124, 128, 57), Uri.encode(locality));
            }
        }
        if (pending) {
            builder.addParam(decode(128, 133, 7311), 1);
        }
        try {
            String abi;
            // Build.SUPPORTED_ABIS exists from API 21, and older releases only have CPU_ABI. The
            // try block keeps a failure here from dropping the later parameters.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                abi = Build.CPU_ABI;
            } else {
                abi = Build.SUPPORTED_ABIS[0];
            }
            builder.addParam(decode(133, 136, 8622), abi);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        builder.addParam(decode(136, 139, 7854), SdkFacade.getConfig().getAppId());
        builder.addParam(decode(139, 154, 4735), SdkFacade.getConfig().getDeviceId());
        builder.addParam(decode(154, 161, 229), SdkFacade.getConfig().getChannel());
        builder.addParam(decode(161, 173, 4455), SdkFacade.getConfig().getVersionName());
        builder.addParam(decode(173, 182, 9262), SdkFacade.getConfig().getVersionCode());
        return builder.toString();
    }

    /**
     * Tries hosts in order from idx and recurses to idx + 1 after a non-success status, a rejected
     * response, a parse exception or a network error. Going past the end of the list, an empty
     * host or a URL that cannot be built posts 102. Example: with hosts [a, b], a failure on a
     * calls requestEndpoint(1). If b also fails, requestEndpoint(2) finds length 2 not greater
     * than 2 and posts 102.
     */
    private void requestEndpoint(int idx) {
        String[] endpoints = loadEndpoints();
        if (endpoints != null && endpoints.length > idx) {
            String ep = endpoints[idx];
            if (TextUtils.isEmpty(ep)) {
                sendResult(102);
                return;
            }
            try {
                String addr = buildRequestUrl(ep);
                if (TextUtils.isEmpty(addr)) {
                    sendResult(102);
                    return;
                }
                JSONObject body = new JSONObject();
                // The request gets a 10,000 ms timeout and zero retries, so each host has a single
                // attempt before the listener moves on. It is built on a new requester from
                // SdkFacade.
                new JsonRequest(0, addr, body, new Response.Listener<JSONObject>() {
                    private static short[] ENCODED = {3677, 3669, 3651, 3651, 3665, 3671, 3669, 9600, 9606, 9616, 9616, 9622, 9600, 9600};

                    @Override
                    public final void onResponse(Response<JSONObject> response) {
                        JSONObject resp = response.result;
                        if (resp != null) {
                            String status = null;
                            try {
                                status = resp.getString(decode(0, 7, 3632));
                            } catch (Exception ignored) {
                            }
                            // Calling equals on the decoded constant leaves a null status, from a
                            // failed getString, on the fall-through path to the next host.
                            if (decode(7, 14, 9715).equals(status)) {
                                try {
                                    if (handleResponse(resp)) {
                                        sendResult(101);
                                        return;
                                    }
                                    requestEndpoint(idx + 1);
                                } catch (Exception ignored) {
                                    requestEndpoint(idx + 1);
                                }
                                return;
                            }
                        }
                        requestEndpoint(idx + 1);
                    }

                    @Override
                    public final void onErrorResponse(Response<JSONObject> response) {
                        requestEndpoint(idx + 1);
                    }

                    // XOR-decodes a slice of this listener's string table.
                    private static String decode(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int i = 0; i < end - start; i++) {
                            chars[i] = (char) (ENCODED[start + i] ^ key);
                        }
                        return new String(chars);
                    }
                }).setRetryPolicy(new RetryPolicy().setTimeout(10000).setMaxRetries(0)).build(SdkFacade.createRequester(appContext));
                return;
            } catch (Throwable e3) {
                // Any throwable while building or sending ends the whole chain with 102 instead of
                // trying the next host.
                Logger.debug(decode(0, 9, 4392), decode(9, 35, 6931).concat(String.valueOf(e3)));
                sendResult(102);
                return;
            }
        }
        sendResult(102);
    }

    /**
     * Posts only a what code to the main-looper handler, so all state changes from results happen
     * on that one thread.
     */
    private void sendResult(int what) {
        MessageHandler h = handler;
        if (h != null) {
            h.sendEmptyMessage(what);
        }
    }

    /**
     * Accepts a raw string, which must parse and carry the success status, or a parsed JSONObject
     * whose status the listener has already checked. It reads the data object; getJSONObject
     * throws if that object is missing, which sends the caller to the next host. It then writes
     * the current time to SharedPreferences and passes data to the SettingsManager listener if one
     * is set. Any other input type returns false.
     */
    private boolean handleResponse(Object response) throws Exception {
        JSONObject jsonObject = null;
        if (response instanceof String) {
            String str2 = (String) response;
            if (TextUtils.isEmpty(str2)) {
                return false;
            }
            jsonObject = new JSONObject(str2);
            String result = jsonObject.getString(decode(35, 42, 4014));
            String success = decode(42, 49, 2645);
            if (!success.equals(result)) {
                return false;
            }
        } else if (response instanceof JSONObject) {
            jsonObject = (JSONObject) response;
        }
        if (jsonObject == null) {
            return false;
        }
        JSONObject data = jsonObject.getJSONObject(decode(49, 53, 5949));
        // Taking the instance monitor serializes this write with loadState, scheduleUpdate and
        // refreshIfStale.
        synchronized (this) {
            SharedPreferences.Editor editor = appContext.getSharedPreferences(decode(53, 66, 3151), 0).edit();
            long l = System.currentTimeMillis();
            editor.putLong(decode(66, 83, 6746), l);
            editor.apply();
        }
        if (SettingsManager.getInstance().getListener() != null) {
            SettingsManager.getInstance().getListener().onSettingsReceived(data);
        }
        return true;
    }

    /**
     * In a non-main process it only starts a RefreshThread, and only while lastSuccessTime is zero
     * or less. In the main process it skips while a request is running. It then needs more than
     * the interval since the last success (three hours when updateAccurate, twelve otherwise) and
     * more than two minutes since the last attempt. Example: a success four hours ago and an
     * attempt five minutes ago start a request when updateAccurate is true, but not when it is
     * false.
     */
    public final void scheduleUpdate(boolean updateAccurate) {
        synchronized (this) {
            if (!isMainProcess) {
                if (lastSuccessTime <= 0) {
                    try {
                        Thread t = new RefreshThread();
                        t.start();
                        return;
                    } catch (Throwable ignored) {
                        return;
                    }
                }
                return;
            }
            if (!requesting) {
                // With both times zeroed, now minus zero exceeds every interval, so the first
                // main-process pass always clears the timing checks.
                if (firstRun) {
                    firstRun = false;
                    lastSuccessTime = 0;
                    lastAttemptTime = 0;
                }
                long updateInterval = 12 * 60 * 60 * 1000;
                long minFgInterval = 3 * 60 * 60 * 1000;
                long interval;
                if (updateAccurate) {
                    interval = minFgInterval;
                } else {
                    interval = updateInterval;
                }
                long now = System.currentTimeMillis();
                long successDiff = now - lastSuccessTime;
                if (successDiff > interval) {
                    long attemptDiff = now - lastAttemptTime;
                    if (attemptDiff > 2 * 60 * 1000) {
                        boolean hasNet = NetworkUtils.isNetworkAvailable(appContext);
                        // Without a network a request still starts before state is loaded.
                        // startRequest(false) records no attempt time, and runRequest's loadState
                        // then sets loaded before posting 102.
                        if (!loaded || hasNet) {
                            startRequest(hasNet);
                        }
                    }
                }
            }
        }
    }

    /**
     * Messages 101 and 102 both clear requesting and release inFlight. Only 101 records the
     * success time. While firstRun is still set, each schedules a non-accurate follow-up. Other
     * what codes are ignored.
     */
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                requesting = false;
                lastSuccessTime = System.currentTimeMillis();
                Logger.debug(decode(208, 218, 8005), decode(218, 233, 916));
                if (firstRun) {
                    scheduleUpdate(false);
                }
                inFlight.set(false);
                break;
            case 102:
                requesting = false;
                if (firstRun) {
                    scheduleUpdate(false);
                }
                Logger.debug(decode(182, 192, 1950), decode(192, 208, 894));
                inFlight.set(false);
                break;
            default:
                break;
        }
    }

    /**
     * Uses lastSuccessTime as a throttle: after more than an hour it is reset to now before
     * onRefresh runs. Listener calls therefore come at most hourly, and a listener that throws
     * does not cause an earlier retry.
     */
    final void refreshIfStale() {
        synchronized (this) {
            long now = System.currentTimeMillis();
            long elapsed = now - lastSuccessTime;
            if (elapsed > 60 * 60 * 1000) {
                lastSuccessTime = System.currentTimeMillis();
                try {
                    if (SettingsManager.getInstance().getListener() != null) {
                        SettingsManager.getInstance().getListener().onRefresh();
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The body runs once per instance, and later calls return at once. It restores lastSuccessTime
     * from SharedPreferences, with 0 when the key is absent, then calls the listener's onLoad.
     */
    public final void loadState() {
        synchronized (this) {
            if (!loaded) {
                loaded = true;
                long storedTime = appContext.getSharedPreferences(decode(262, 275, 1502), 0).getLong(decode(275, 292, 1802), 0L);
                long now = System.currentTimeMillis();
                // A stored time in the future is clamped to the current time.
                lastSuccessTime = storedTime > now ? now : storedTime;
                if (SettingsManager.getInstance().getListener() != null) {
                    SettingsManager.getInstance().getListener().onLoad();
                }
            }
        }
    }

    /**
     * Runs on a RequestThread, with loadState first so the stored success time is in place. With
     * updateAccurate false or no hosts configured it posts 102 at once; otherwise
     * requestEndpoint(0) starts the host chain. An exception, including the one getConfig throws
     * with no provider, releases inFlight and posts 102.
     */
    final void runRequest(boolean updateAccurate) {
        Logger.debug(decode(379, 389, 8551), decode(389, 414, 6503));
        loadState();
        requesting = true;
        if (!updateAccurate) {
            handler.sendEmptyMessage(102);
            return;
        }
        try {
            String[] endpoints = loadEndpoints();
            if (endpoints != null && endpoints.length != 0) {
                requestEndpoint(0);
            } else {
                handler.sendEmptyMessage(102);
            }
        } catch (Exception e1) {
            inFlight.set(false);
            handler.sendEmptyMessage(102);
        }
    }

    /**
     * Returns the configured hosts as they are, or an empty array when they are null or empty;
     * getConfig throws if no provider is set.
     */
    private static String[] loadEndpoints() {
        SettingsConfig config = SdkFacade.getConfig();
        String[] hosts = config.getHosts();
        if (hosts == null) {
            return new String[0];
        }
        if (hosts.length > 0) {
            return hosts;
        }
        return new String[0];
    }

    /**
     * Returns false and starts nothing while another request holds inFlight. True records the
     * attempt time that scheduleUpdate's two-minute check reads and makes the thread fetch. False
     * only produces a 102 result.
     */
    public final boolean startRequest(boolean updateAccurate) {
        String msg = new StringBuilder(decode(302, 328, 5445)).append(inFlight.get()).toString();
        Logger.debug(decode(292, 302, 3191), msg);
        if (!inFlight.compareAndSet(false, true)) {
            Logger.debug(decode(328, 338, 2284), decode(338, 364, 249));
            return false;
        }
        if (updateAccurate) {
            lastAttemptTime = System.currentTimeMillis();
        }
        RequestThread t = new RequestThread(updateAccurate);
        t.start();
        return true;
    }

    /**
     * Returns the input unchanged when it is empty or when SettingsManager throws. On the main
     * thread it skips loadState and refreshIfStale, both of which take the instance lock. Off the
     * main thread it first loads state in the main process, or runs the hourly refresh in other
     * processes.
     */
    @Override
    public final String resolve(String addr) {
        String result = addr;
        if (TextUtils.isEmpty(addr)) {
            return addr;
        }
        Looper myLooper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        if (myLooper == mainLooper) {
            try {
                result = SettingsManager.getInstance().resolve(addr);
            } catch (Throwable ignored) {
            }
            return result;
        }
        try {
            if (isMainProcess) {
                loadState();
            } else {
                refreshIfStale();
            }
            result = SettingsManager.getInstance().resolve(addr);
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Creates the singleton lazily under the class lock with the application context and registers
     * it with SdkFacade as the stats callback. Later calls ignore their context, so the
     * main-process check is made once.
     */
    public static LocationReporter getInstance(Context context) {
        synchronized (LocationReporter.class) {
            if (LocationReporter.instance == null) {
                boolean isMain = ProcessUtils.isMainProcess(context);
                LocationReporter.instance = new LocationReporter(context.getApplicationContext(), isMain);
                SdkFacade.setStatsCallback(LocationReporter.instance);
            }
            return LocationReporter.instance;
        }
    }

    // XOR-decodes a slice of the encoded string table.
    private static String decode(int start, int end, int key) {
        // end is exclusive; decode(35, 42, k) reads seven entries, ENCODED[35] through
        // ENCODED[41].
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}

/*
 * Keeps a process-wide cache of the newest device location from two location providers and hands
 * out latitude and longitude from it without blocking. init stores the application context and
 * starts a background task that loads each provider's last known location and registers a periodic
 * listener on the main looper. getLocation reads the cache and starts a refresh task when either
 * cached fix is older than five minutes. The refresh task, on a pool thread, requests fresh fixes
 * and blocks on a CountDownLatch until a listener delivers one or a timeout passes. Every listener
 * and task feeds cacheLocation, and stop clears the context, releases any waiting latch and
 * unregisters both listeners.
 */
package com.ixtavio.mobad.service.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.prioritypool.SharedPools;
import com.ixtavio.cmn.device.ThrottledTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * <p>采用{@link LocationManager}获取地理位置信息。
 * 先采用系统缓存的最新数据，然后异步更新缓存，下次获取时采用新缓存的数据</p>
 */
public final class LocationService {
    /**
     * Singleton slot filled lazily by getInstance; volatile so the unsynchronized first read in
     * getInstance sees a fully published object.
     */
    private static volatile LocationService instance;

    /**
     * Character data read by the static $ helper: each call takes the shorts from start up to end,
     * XORs each with one key and turns the results into chars. Offsets and keys at every call site
     * must match this array, so inserting or removing entries shifts every later slice.
     */
    private static short[] $ = {5668, 5639, 5643, 5641, 5660, 5633, 5639, 5638, 5669, 5641, 5638, 5641, 5647, 5645,
            5658, 8253, 8234, 8252, 8234, 8251, 8303, 8227, 8224, 8236, 8238, 8251, 8230, 8224, 8225, 8303, 8255, 8253,
            8224, 8249, 8230, 8235, 8234, 8253, 8309, 4020, 4003, 4000, 2594, 2601, 2616, 2619, 2595, 2622, 2599, 8844,
            8879, 8867, 8865, 8884, 8873, 8879, 8878, 8845, 8865, 8878, 8865, 8871, 8869, 8882, 187, 184, 180, 182, 163,
            190, 184, 185, 247, 160, 190, 163, 191, 247, 162, 185, 178, 175, 167, 178, 180, 163, 178, 179, 247, 167,
            165, 184, 161, 190, 179, 178, 165, 2669, 2682, 2681, 2278, 2285, 2300, 2303, 2279, 2298, 2275, 9913, 9896,
            9914, 9914, 9888, 9919, 9900, 3567, 3532, 3520, 3522, 3543, 3530, 3532, 3533, 3566, 3522, 3533, 3522, 3524,
            3526, 3537, 2100, 2083, 2080, 2153, 7913, 7882, 7878, 7876, 7889, 7884, 7882, 7883, 7912, 7876, 7883, 7876,
            7874, 7872, 7895, 7460, 7463, 7467, 7465, 7484, 7469, 7528, 7471, 7480, 7483, 6261, 6242, 6241, 6563, 6528,
            6540, 6542, 6555, 6534, 6528, 6529, 6562, 6542, 6529, 6542, 6536, 6538, 6557, 4652, 4667, 4659, 4657, 4648,
            4667, 4734, 4658, 4657, 4669, 4671, 4650, 4667, 4734, 4665, 4654, 4653, 8550, 8517, 8521, 8523, 8542, 8515,
            8517, 8516, 8551, 8523, 8516, 8523, 8525, 8527, 8536, 6213, 6227, 6213, 6221, 6224, 6148, 6210, 6213, 6221,
            6216, 4592, 4563, 4575, 4573, 4552, 4565, 4563, 4562, 4593, 4573, 4562, 4573, 4571, 4569, 4558, 9978, 9965,
            9957, 9959, 9982, 9965, 9896, 9956, 9959, 9963, 9961, 9980, 9965, 9896, 9967, 9976, 9979, 390, 421, 425,
            427, 446, 419, 421, 420, 391, 427, 420, 427, 429, 431, 440, 2556, 2559, 2547, 2545, 2532, 2549, 2480, 2558,
            2549, 2532, 4526, 4517, 4532, 4535, 4527, 4530, 4523, 189, 158, 146, 144, 133, 152, 158, 159, 188, 144, 159,
            144, 150, 148, 131, 9429, 9410, 9418, 9416, 9425, 9410, 9351, 9419, 9416, 9412, 9414, 9427, 9410, 9351,
            9417, 9410, 9427, 5656, 5691, 5687, 5685, 5664, 5693, 5691, 5690, 5657, 5685, 5690, 5685, 5683, 5681, 5670,
            3065, 3055, 3065, 3057, 3052, 3000, 3070, 3065, 3057, 3060, 416, 387, 399, 397, 408, 389, 387, 386, 417,
            397, 386, 397, 395, 393, 414, 9571, 9588, 9596, 9598, 9575, 9588, 9521, 9597, 9598, 9586, 9584, 9573, 9588,
            9521, 9599, 9588, 9573, 5203, 5232, 5244, 5246, 5227, 5238, 5232, 5233, 5202, 5246, 5233, 5246, 5240, 5242,
            5229, 7324, 7323, 7297, 7312, 7303, 7323, 7316, 7321, 7381, 7375, 949, 954, 944, 934, 955, 957, 944, 1018,
            932, 945, 934, 953, 957, 935, 935, 957, 955, 954, 1018, 917, 919, 919, 913, 903, 903, 907, 914, 925, 922,
            913, 907, 920, 923, 919, 917, 896, 925, 923, 922, 8922, 8917, 8927, 8905, 8916, 8914, 8927, 8853, 8907,
            8926, 8905, 8918, 8914, 8904, 8904, 8914, 8916, 8917, 8853, 8954, 8952, 8952, 8958, 8936, 8936, 8932, 8952,
            8948, 8954, 8937, 8936, 8958, 8932, 8951, 8948, 8952, 8954, 8943, 8946, 8948, 8949, 3226, 3225, 3221, 3223,
            3202, 3231, 3225, 3224, 9884, 9867, 9864, 5765, 5798, 5802, 5800, 5821, 5792, 5798, 5799, 5764, 5800, 5799,
            5800, 5806, 5804, 5819, 2456, 2491, 2487, 2485, 2464, 2493, 2491, 2490, 2457, 2485, 2490, 2485, 2483, 2481,
            2470, 8736, 8762, 8718, 8761, 8762, 8729, 8763, 8742, 8767, 8736, 8749, 8748, 8763, 8716, 8743, 8744, 8747,
            8741, 8748, 8749, 8809, 8820, 5345, 5354, 5371, 5368, 5344, 5373, 5348, 1952, 1923, 1935, 1933, 1944, 1925,
            1923, 1922, 1953, 1933, 1922, 1933, 1931, 1929, 1950, 1381, 1350, 1354, 1352, 1373, 1344, 1350, 1351, 1380,
            1352, 1351, 1352, 1358, 1356, 1371, 6557, 6535, 6586, 6545, 6528, 6564, 6534, 6555, 6530, 6557, 6544, 6545,
            6534, 6577, 6554, 6549, 6550, 6552, 6545, 6544, 6612, 6601, 5415, 5430, 5412, 5412, 5438, 5409, 5426, 3609,
            3642, 3638, 3636, 3617, 3644, 3642, 3643, 3608, 3636, 3643, 3636, 3634, 3632, 3623, 9296, 9331, 9343, 9341,
            9320, 9333, 9331, 9330, 9297, 9341, 9330, 9341, 9339, 9337, 9326, 6975, 6949, 6918, 6967, 6949, 6949, 6975,
            6944, 6963, 6918, 6948, 6969, 6944, 6975, 6962, 6963, 6948, 6931, 6968, 6967, 6964, 6970, 6963, 6962, 7030,
            7019, 7059, 7088, 7100, 7102, 7083, 7094, 7088, 7089, 7058, 7102, 7089, 7102, 7096, 7098, 7085, 5236, 5237,
            5219, 5220, 5218, 5247, 5225, 8652, 8687, 8675, 8673, 8692, 8681, 8687, 8686, 8653, 8673, 8686, 8673, 8679,
            8677, 8690, 7646, 7677, 7665, 7667, 7654, 7675, 7677, 7676, 7647, 7667, 7676, 7667, 7669, 7671, 7648, 3924,
            3929, 3919, 3930, 3922, 3925, 3959, 3924, 3928, 3930, 3919, 3922, 3924, 3925};

    // 默认更新时间
    private static final long DEFAULT_REFRESH_INTERVAL_MILLIS = 180000;

    /**
     * Application context, set once by init and cleared by stop; a null value is the not-running
     * signal that getLocation, refreshLocation and requestLastKnownLocation check before doing any
     * work.
     */
    private Context context;
    /**
     * Cached system service, created lazily by getLocationManager and kept after stop.
     */
    private volatile LocationManager locationManager;
    /**
     * Newest fix from the provider matched in the first branch of cacheLocation; getLocation
     * returns it first while it is at most five minutes old.
     */
    private volatile Location preferredLocation;
    /**
     * Newest fix from the provider matched in the second branch of cacheLocation, used when the
     * preferred fix is stale or much older.
     */
    private volatile Location fallbackLocation;
    /**
     * elapsedRealtime, in milliseconds, of the last preferred-provider request in refreshLocation;
     * it starts at zero, so the first request is only held back if the device booted less than
     * three minutes ago.
     */
    private volatile long lastRequestTime;

    /**
     * Latch a refresh waits on; replaced with a fresh count-of-one latch before each request,
     * counted down by latchListener on a non-null fix and by stop so a waiting refresh wakes at
     * once.
     */
    private volatile CountDownLatch locationLatch;

    //回调
    private LocationListener latchListener = new LocationListener() {
        // Character data for this listener's own $ helper, which uses the same XOR scheme as the
        // outer one with its own offsets.
        private final short[] $ = {-23031, -22998, -23002, -23004, -22991, -22996, -22998, -22997, -23032, -23004,
                -22997, -23004, -23006, -23008, -22985, -23453, -23456, -23444, -23442, -23429, -23450, -23456, -23455,
                -23505, -23456, -23455, -23485, -23456, -23444, -23442, -23429, -23450, -23456, -23455, -23476, -23449,
                -23442, -23455, -23448, -23446, -23445, -23505, -23453, -23456, -23444, -23442, -23429, -23450, -23456,
                -23455, -10588, -10617, -10613, -10615, -10596, -10623, -10617, -10618, -10587, -10615, -10618, -10615,
                -10609, -10611, -10598, -10087, -10054, -10058, -10060, -10079, -10052, -10054, -10053, -10087, -10052,
                -10074, -10079, -10064, -10053, -10064, -10073, -9995, -10054, -10053, -10107, -10073, -10054, -10077,
                -10052, -10063, -10064, -10073, -10095, -10052, -10074, -10060, -10057, -10055, -10064, -10063, -9995,
                -10075, -10073, -10054, -10077, -10052, -10063, -10064, -10073, -10008, -2481, -2476, -2483, -2483,
                6454, 6421, 6425, 6427, 6414, 6419, 6421, 6420, 6455, 6427, 6420, 6427, 6429, 6431, 6408, 12006, 11973,
                11977, 11979, 11998, 11971, 11973, 11972, 12006, 11971, 11993, 11998, 11983, 11972, 11983, 11992, 11914,
                11973, 11972, 12026, 11992, 11973, 11996, 11971, 11982, 11983, 11992, 12015, 11972, 11979, 11976, 11974,
                11983, 11982, 11914, 11994, 11992, 11973, 11996, 11971, 11982, 11983, 11992, 11927, 7508, 7503, 7510,
                7510, -30538, -30571, -30567, -30565, -30578, -30573, -30571, -30572, -30537, -30565, -30572, -30565,
                -30563, -30561, -30584, -31124, -31153, -31165, -31167, -31148, -31159, -31153, -31154, -31124, -31159,
                -31149, -31148, -31163, -31154, -31163, -31150, -31232, -31153, -31154, -31117, -31148, -31167, -31148,
                -31147, -31149, -31133, -31160, -31167, -31154, -31161, -31163, -31164, -31232, -31152, -31150, -31153,
                -31146, -31159, -31164, -31163, -31150, -31203, -26675, -26666, -26673, -26673, -24729, -24776, -24769,
                -24790, -24769, -24770, -24776, -24714, -17807, -17864, -17883, -17879, -17873, -17860, -17874, -17824,
                -27742, -27719, -27744, -27744};

        // Runs on the main looper because refreshLocation registers this listener with
        // Looper.getMainLooper(). The fix is cached before the latch is released, so the woken
        // refresh thread already sees it. A null fix neither updates the cache nor releases the
        // waiting refresh.
        @Override
        public final void onLocationChanged(Location location) {
            LoganLogger.debug($(0, 15, -22971), $(15, 50, -23537));
            if (location != null) {
                cacheLocation(location);
                if (locationLatch != null) {
                    locationLatch.countDown();
                }
            }
        }

        // Only logs the provider, status and extras; extras.toString() is called only when extras
        // is non-null.
        @Override
        public final void onStatusChanged(String provider, int status, Bundle extras) {
            LoganLogger.debug($(177, 192, -30470), $(192, 234, -31200)
                    + (provider == null ? $(234, 238, -26717) : provider) + $(238, 246, -24757) + status
                    + $(246, 254, -17827) + (extras == null ? $(254, 258, -27700) : extras.toString()));
        }

        // Only logs; a provider becoming available changes neither the cache nor the latch.
        @Override
        public final void onProviderEnabled(String provider) {
            LoganLogger.debug($(114, 129, 6522), $(129, 173, 11946)
                    + (provider == null ? $(173, 177, 7482) : provider));
        }

        // Only logs; a disabled provider does not release the latch, so a waiting refresh runs
        // until its timeout.
        @Override
        public final void onProviderDisabled(String provider) {
            LoganLogger.debug($(50, 65, -10520), $(65, 110, -10027)
                    + (provider == null ? $(110, 114, -2527) : provider));
        }

        // Builds a string from the slice [start, end) of this listener's array XORed with key; end
        // smaller than start makes the array allocation throw.
        private String $(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) ($[start + index] ^ key);
            }
            return new String(chars);
        }
    };

    /**
     * Long-lived listener registered by requestLastKnownLocation for updates at most every 60 s or
     * 50 m; it only feeds the cache and never touches the latch, so it cannot wake a waiting
     * refresh, and only stop removes it.
     */
    private LocationListener periodicListener = new LocationListener() {
        private final short[] $ = {-31342, -31311, -31299, -31297, -31318, -31305, -31311, -31312, -31341, -31297,
                -31312, -31297, -31303, -31301, -31316, -32420, -32435, -32417, -32417, -32443, -32422, -32439, -32500,
                -32445, -32446, -32416, -32445, -32433, -32435, -32424, -32443, -32445, -32446, -32401, -32444, -32435,
                -32446, -32437, -32439, -32440, -32500, -32448, -32445, -32433, -32435, -32424, -32443, -32445, -32446};

        @Override
        public final void onLocationChanged(Location location) {
            // Runs on the main looper; a non-null fix goes through the same newest-wins rule in
            // cacheLocation.
            LoganLogger.debug($(0, 15, -31266), $(15, 49, -32468));
            if (location != null) {
                cacheLocation(location);
            }
        }

        // Status and provider changes are ignored by this listener.
        @Override
        public final void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public final void onProviderEnabled(String provider) {

        }

        @Override
        public final void onProviderDisabled(String provider) {

        }

        // Same XOR string helper as the others, over this listener's own array.
        private String $(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) ($[start + index] ^ key);
            }
            return new String(chars);
        }
    };

    //刷新任务
    private ThrottledTask refreshTask = new ThrottledTask(new ThrottledTask.Scheduler() {

        // Hands one refresh run to the shared CPU pool, since refreshLocation can block for up to
        // 60 s plus 10 s waiting on latches; the callback is passed through so refreshLocation
        // reports success or failure.
        @Override
        public final void schedule(final ThrottledTask.TaskCallback callback) {
            SharedPools.executeOnCpu(new Runnable() {
                private final short[] $ = {-20822, -20855, -20859, -20857, -20846, -20849, -20855, -20856, -20821,
                        -20857, -20856, -20857, -20863, -20861, -20844, -18474, -18475, -18471, -18469, -18482, -18465,
                        -19036, -19065, -19061, -19063, -19044, -19071, -19065, -19066, -19035, -19063, -19066, -19063,
                        -19057, -19059, -19046, -18746, -18747, -18743, -18741, -18722, -18737, -18806, -18740, -18741,
                        -18749, -18746};

                @Override
                public final void run() {
                    LoganLogger.debug($(0, 15, -20762), $(15, 21, -18502));
                    try {
                        // Exceptions thrown by refreshLocation are caught here and only logged at
                        // debug level.
                        refreshLocation(LocationService.this, callback);
                    } catch (Exception e) {
                        LoganLogger.debug($(21, 36, -18968), $(36, 47, -18774), e);
                    }
                }

                // Same XOR string helper, over this runnable's own array.
                private String $(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) ($[start + index] ^ key);
                    }
                    return new String(chars);
                }
            });
        }
    });

    //获取最近位置任务
    private ThrottledTask lastKnownTask = new ThrottledTask(new ThrottledTask.Scheduler() {
        // Runs requestLastKnownLocation on the shared CPU pool so the provider queries and
        // listener registration happen off the caller's thread; the callback is passed through for
        // it to report the result.
        @Override
        public final void schedule(final ThrottledTask.TaskCallback callback) {
            SharedPools.executeOnCpu(new Runnable() {
                private final short[] $ = {-26344, -26309, -26313, -26315, -26336, -26307, -26309, -26310, -26343,
                        -26315, -26310, -26315, -26317, -26319, -26330, -25524, -25525, -25524, -25519, -20355, -20386,
                        -20398, -20400, -20411, -20392, -20386, -20385, -20356, -20400, -20385, -20400, -20394, -20396,
                        -20413, -19490, -19495, -19490, -19517, -19561, -19503, -19498, -19490, -19493};

                @Override
                public final void run() {
                    LoganLogger.debug($(0, 15, -26284), $(15, 19, -25563));
                    try {
                        // Exceptions from the location manager are caught and logged rather than
                        // escaping into the pool thread.
                        requestLastKnownLocation(LocationService.this, callback);
                    } catch (Exception e) {
                        LoganLogger.debug($(19, 34, -20431), $(34, 43, -19529), e);
                    }
                }

                // Same XOR string helper, over this runnable's own array.
                private String $(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) ($[start + index] ^ key);
                    }
                    return new String(chars);
                }
            });
        }
    });

    /**
     * 初始化，并异步获取最近的位置。
     */
    public final void init(Context context) {
        // A null context is ignored rather than stored, leaving the service uninitialised.
        if (context == null) {
            return;
        }
        // Unsynchronized fast path: once a context is stored, further init calls return here
        // without starting the last-known task again.
        if (this.context != null) {
            // 已经初始化。
            return;
        }

        // Second check under the lock so only the first caller's context is stored; keeping the
        // application context rather than the one passed in means the singleton holds no
        // shorter-lived context such as an Activity.
        synchronized (this) {
            if (this.context == null) {
                this.context = context.getApplicationContext();
            }
        }

        // Loads the last known fixes and registers the periodic listener in the background; until
        // something is cached, getLocation returns zeros.
        lastKnownTask.start();
    }

    /**
     * 销毁。
     */
    public final void stop() {
        // Order matters: the permission check and manager lookup need the context, so they run
        // before it is cleared. Clearing the context before releasing the latch makes a refresh
        // that wakes up see null and fail instead of starting its second request.
        LoganLogger.debug($(661, 676, 7135), $(676, 683, 5136));
        if (context == null) {
            return;
        }
        try {
            LocationManager locationManager = null;
            // Without permission the manager is not fetched, so no listener removal is attempted.
            if (hasLocationPermission()) {
                locationManager = getLocationManager();
            }
            context = null;
            if (locationLatch != null) {
                locationLatch.countDown();
            }
            if (locationManager != null) {
                locationManager.removeUpdates(periodicListener);
                locationManager.removeUpdates(latchListener);
            }
        } catch (Exception e) {
            // Any exception during shutdown is logged at info level and swallowed.
            LoganLogger.info($(683, 698, 8576), "", e);
        }
    }

    /**
     * 获取经纬度。
     *
     * @return [latitude, longitude]
     */
    public final double[] getLocation() {
        LoganLogger.debug($(698, 713, 7570), $(713, 727, 3899));
        // A new two-element array is returned on every path; {0.0, 0.0} means not initialised or
        // nothing cached.
        double[] val = new double[]{0.0, 0.0};
        if (context == null) {
            //未初始化
            return val;
        }

        // Reads each volatile field once so every check below looks at the same pair of fixes,
        // even while listeners replace them.
        Location preferredLocation = this.preferredLocation;
        Location fallbackLocation = this.fallbackLocation;
        // A refresh starts if either fix is missing or older than five minutes, but the cached
        // value is still returned right away. Example: preferred 7 min old and fallback 1 min old
        // starts a refresh and returns the fallback below.
        if (isLocationStale(preferredLocation) || isLocationStale(fallbackLocation)) {
            // 尽快获取一个新的地理位置。
            refreshTask.start();
        }

        if (!isLocationStale(preferredLocation)) {
            return toLatLng(preferredLocation, val);
        }
        if (!isLocationStale(fallbackLocation)) {
            return toLatLng(fallbackLocation, val);
        }
        // Both fixes are stale here. The fallback wins only when it is more than 300 s newer:
        // preferred 20 min old and fallback 10 min old returns the fallback, while a fallback 17
        // min old, only 3 min newer, falls through to the preferred fix.
        if (preferredLocation != null && fallbackLocation != null &&
                fallbackLocation.getElapsedRealtimeNanos() >
                        preferredLocation.getElapsedRealtimeNanos() + 300000000000L) {
            return toLatLng(fallbackLocation, val);
        }
        // Remaining cases return whichever single fix exists, preferred first, however old it is.
        if (preferredLocation != null) {
            return toLatLng(preferredLocation, val);
        }
        if (fallbackLocation != null) {
            return toLatLng(fallbackLocation, val);
        }
        return val;
    }

    /**
     * Both permissions must be granted; this dereferences context, so callers check it for null
     * first.
     */
    private boolean hasLocationPermission() {
        return context.checkCallingOrSelfPermission($(396, 435, 980)) == PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission($(435, 476, 8891)) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Fetches the service once and caches it; returns null when it was never fetched and the
     * context is null.
     */
    private LocationManager getLocationManager() {
        if (locationManager == null && context != null) {
            locationManager = (LocationManager) context.getSystemService($(476, 484, 3318));
        }
        return locationManager;
    }

    /**
     * 获取最近的地址Location。
     */
    static void requestLastKnownLocation(LocationService self, ThrottledTask.TaskCallback callback) {
        // Fails fast when stopped or without permission, so no provider is queried.
        if (self.context == null || !self.hasLocationPermission()) {
            callback.onFailure();
            return;
        }
        LocationManager locationManager = self.getLocationManager();
        if (locationManager != null) {
            // Each provider's last known fix goes through cacheLocation, so a fix older than the
            // one already cached is ignored.
            Location location = locationManager.getLastKnownLocation($(97, 100, 2570));
            if (location != null) {
                self.cacheLocation(location);
            }
            location = locationManager.getLastKnownLocation($(100, 107, 2184));
            if (location != null) {
                self.cacheLocation(location);
            }
            // Success is reported only when periodic updates get registered; a null manager or a
            // disabled periodic provider reports failure.
            if (self.isPeriodicProviderEnabled()) {
                // 设置定期更新Location。
                locationManager.requestLocationUpdates($(107, 114, 9929), 60000, 50, self.periodicListener, Looper.getMainLooper());
                callback.onSuccess();
                return;
            }
        }
        callback.onFailure();
    }

    /**
     * 刷新位置。此函数单独线程中被调用
     */
    static void refreshLocation(LocationService self, ThrottledTask.TaskCallback callback) {
        // Runs on a pool thread and blocks through two phases, each waiting on a fresh latch that
        // latchListener or stop releases.
        if (self.context == null) {
            callback.onFailure();
            return;
        }
        if (!self.hasLocationPermission()) {
            callback.onFailure();
            return;
        }
        LoganLogger.debug($(114, 129, 3491), $(129, 133, 2131) + self.lastRequestTime);
        LocationManager locationManager;
        // The preferred provider is asked only when its fix is stale and more than 180000 ms have
        // passed since the last such request. Example: last request at 1,000,000 ms and now
        // 1,150,000 ms gives 1,180,000, not below now, so this phase is skipped.
        if (isLocationStale(self.preferredLocation) && self.lastRequestTime + DEFAULT_REFRESH_INTERVAL_MILLIS < SystemClock.elapsedRealtime()) {
            LoganLogger.debug($(133, 148, 7845), $(148, 158, 7496));
            locationManager = self.getLocationManager();
            if (locationManager != null && self.isPreferredProviderEnabled()) {
                // Stamped before requesting, so refreshes within the next three minutes skip this
                // phase even if this wait times out.
                self.lastRequestTime = SystemClock.elapsedRealtime();
                // 最多等待60s
                long timeout = 60000;
                // A new latch per request, because a latch already at zero would let await return
                // at once.
                self.locationLatch = new CountDownLatch(1);
                locationManager.requestLocationUpdates($(158, 161, 6162),
                        timeout, 1, self.latchListener, Looper.getMainLooper());
                try {
                    // Returns when a fix arrives, when stop releases the latch, or after 60 s; a
                    // timeout is not treated as an error and the method carries on.
                    self.locationLatch.await(timeout, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    LoganLogger.debug($(193, 208, 8490), $(208, 218, 6180), e);
                } finally {
                    LoganLogger.debug($(161, 176, 6639), $(176, 193, 4702));
                    // In finally so the one-shot listener is unregistered whether a fix came, the
                    // wait timed out or it was interrupted.
                    locationManager.removeUpdates(self.latchListener);
                }
            }
        }

        // Rechecked because stop may have cleared the context during the wait; this ends the
        // refresh before the fallback request.
        if (self.context == null) {
            callback.onFailure();
            return;
        }
        // The fallback phase has no interval guard, only the staleness test, and waits at most 10
        // s.
        if (isLocationStale(self.fallbackLocation)) {
            LoganLogger.debug($(250, 265, 458), $(265, 275, 2448));
            locationManager = self.getLocationManager();
            if (locationManager != null && self.isFallbackProviderEnabled()) {
                // 最多等待10s
                long timeout = 10000;
                // Same latch pattern as the first phase; latchListener releases whichever latch is
                // current when a fix arrives.
                self.locationLatch = new CountDownLatch(1);
                locationManager.requestLocationUpdates($(275, 282, 4544),
                        timeout, 1, self.latchListener, Looper.getMainLooper());
                try {
                    self.locationLatch.await(timeout, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    LoganLogger.debug($(314, 329, 5716), $(329, 339, 2968), e);
                } finally {
                    LoganLogger.debug($(282, 297, 241), $(297, 314, 9383));
                    locationManager.removeUpdates(self.latchListener);
                }
            }
        }
        // Reports success even when neither phase ran or both waits timed out; getLocation reads
        // the outcome later from the cache.
        callback.onSuccess();
    }

    private void cacheLocation(Location location) {
        // Keeps only the newest fix per provider, compared by getElapsedRealtimeNanos: a fix at
        // 5,000,000,000 ns replaces one at 4,000,000,000 ns, but an equal or older one is dropped.
        // Fixes from any other provider are only logged. It is called from main-looper listeners
        // and pool threads, and each field update is a single volatile write.
        LoganLogger.debug($(0, 15, 5736), $(15, 39, 8271) + location.getProvider());
        if ($(39, 42, 4051).equals(location.getProvider())) {
            if (preferredLocation == null || preferredLocation.getElapsedRealtimeNanos() < location.getElapsedRealtimeNanos()) {
                preferredLocation = location;
            }
        } else if ($(42, 49, 2636).equals(location.getProvider())) {
            if (fallbackLocation == null || fallbackLocation.getElapsedRealtimeNanos() < location.getElapsedRealtimeNanos()) {
                fallbackLocation = location;
            }
        } else {
            LoganLogger.debug($(49, 64, 8896), $(64, 97, 215));
        }
    }

    private boolean isFallbackProviderEnabled() {
        // Asks the manager whether the fallback provider is on; a null manager or any exception
        // from the query ends up as false.
        boolean enabled = false;
        try {
            enabled = getLocationManager().isProviderEnabled($(539, 546, 5263));
        } catch (Exception e) {
            LoganLogger.info($(546, 561, 2028), "", e);
        }
        LoganLogger.debug($(561, 576, 1321), $(576, 598, 6644) + enabled);
        return enabled;
    }

    private boolean isPreferredProviderEnabled() {
        // Same pattern for the preferred provider, which gates the 60 s request in
        // refreshLocation.
        boolean enabled = false;
        try {
            enabled = getLocationManager().isProviderEnabled($(484, 487, 9979));
        } catch (Exception e) {
            LoganLogger.info($(487, 502, 5833), "", e);
        }
        LoganLogger.debug($(502, 517, 2516), $(517, 539, 8777) + enabled);
        return enabled;
    }

    private boolean isPeriodicProviderEnabled() {
        // Same pattern for the provider that gates registration of periodicListener in
        // requestLastKnownLocation.
        boolean enabled = false;
        try {
            enabled = getLocationManager().isProviderEnabled($(598, 605, 5463));
        } catch (Exception e) {
            LoganLogger.info($(605, 620, 3669), "", e);
        }
        LoganLogger.debug($(620, 635, 9244), $(635, 661, 6998) + enabled);
        return enabled;
    }

    private static final boolean isLocationStale(Location location) {
        // Missing counts as stale. Age is measured with elapsedRealtimeNanos, which keeps counting
        // through deep sleep; 300000000000 ns is 300 s, so a fix exactly five minutes old is still
        // fresh.
        if (location == null) {
            return true;
        }
        // 5分钟内的有效。
        long dur = SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos();
        LoganLogger.debug($(371, 386, 5151), $(386, 396, 7413) + dur);
        return (dur > 300000000000L);
    }

    /**
     * Private so getInstance is the only way to obtain an instance.
     */
    private LocationService() {
    }

    /**
     * Double-checked locking: the volatile read skips the lock once the instance exists, and the
     * second check under the class lock keeps two racing callers from building two instances.
     */
    public static LocationService getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (LocationService.class) {
            if (instance == null) {
                instance = new LocationService();
            }
        }
        return instance;
    }

    /**
     * Writes into the caller's array and returns it, with latitude at index 0 and longitude at
     * index 1.
     */
    private static double[] toLatLng(Location location, double[] out) {
        out[0] = location.getLatitude();
        out[1] = location.getLongitude();
        return out;
    }

    // 还原加密的字符串
    private static String $(int start, int end, int key) {
        // Builds a string from the slice [start, end) of the class array; every entry is XORed
        // with the same key and narrowed to a char.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) ($[start + index] ^ key);
        }
        return new String(chars);
    }
}

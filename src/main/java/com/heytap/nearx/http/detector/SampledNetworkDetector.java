/*
 * Decides whether each network detection run should be recorded, by sampling against a ratio and a
 * per-day cap, and hands that decision to a lazily built NetworkDetector that probes a host's IP
 * list. The sampling ratio, cap and update period arrive from a DetectorConfigService obtained
 * from CloudConfig. The constructor subscribes to that service, and every emitted entity
 * overwrites the volatile fields. The detector's callback reads those fields on each call, so
 * updates apply without rebuilding anything. The config service, the NetworkDetector and the
 * SharedPreferences holding the daily count are each created on first use. The preferences file
 * name is made per process through ProcessUtils.buildProcessKey.
 */
package com.heytap.nearx.http.detector;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.heytap.nearx.cloudconfig.CloudConfig;
import com.heytap.nearx.cloudconfig.dispatch.TaskDispatcher;
import com.heytap.nearx.http.detector.config.DetectorConfigService;
import com.heytap.nearx.http.detector.config.DetectorEntity;
import com.heytap.nearx.http.detector.network.ProcessUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;

public final class SampledNetworkDetector {
    /**
     * Character table read by $(start, end, key): each char is the table entry at that index XORed
     * with key.
     */
    private static short[] $ = {11820, 11834, 11821, 11817, 11830, 11836, 11834, 5479, 5477, 5492, 5459, 5477, 5490,
            5494, 5481, 5475, 5477, 5416, 5417, 5452, 5475, 5487, 5485, 5423, 5480, 5477, 5497, 5492, 5473, 5488, 5423,
            5486, 5477, 5473, 5490, 5496, 5423, 5480, 5492, 5492, 5488, 5423, 5476, 5477, 5492, 5477, 5475, 5492, 5487,
            5490, 5423, 5475, 5487, 5486, 5478, 5481, 5479, 5423, 5444, 5477, 5492, 5477, 5475, 5492, 5487, 5490, 5459,
            5477, 5490, 5494, 5481, 5475, 5477, 5435, 3736, 3739, 3752, 3716, 3717, 3725, 3714, 3724, 5983, 5981, 5964,
            5995, 5960, 6011, 5975, 5974, 5982, 5969, 5983, 5904, 5905, 6004, 5977, 5974, 5980, 5962, 5975, 5969, 5980,
            5911, 5979, 5975, 5974, 5964, 5981, 5974, 5964, 5911, 5995, 5968, 5977, 5962, 5981, 5980, 5992, 5962, 5981,
            5982, 5981, 5962, 5981, 5974, 5979, 5981, 5963, 5891, 5195, 5194, 5211, 5194, 5196, 5211, 5184, 5213, 5403,
            5401, 5384, 5432, 5401, 5384, 5401, 5407, 5384, 5395, 5390, 5460, 5461, 5424, 5407, 5395, 5393, 5459, 5396,
            5401, 5381, 5384, 5405, 5388, 5459, 5394, 5401, 5405, 5390, 5380, 5459, 5396, 5384, 5384, 5388, 5459, 5400,
            5401, 5384, 5401, 5407, 5384, 5395, 5390, 5459, 5426, 5401, 5384, 5387, 5395, 5390, 5399, 5432, 5401, 5384,
            5401, 5407, 5384, 5395, 5390, 5447, 14, 2, 3, 25, 8, 21, 25, 8108, 8110, 8115, 8120, 8105, 8127, 8104, 8085,
            8120, 3599, 3584, 3587, 3609, 3592, 3631, 3587, 3586, 3594, 3589, 3595, 1427, 1423, 1429, 1410, 1414, 1411,
            1463, 1416, 1416, 1419, 4452, 4463, 4474, 4459, 4452, 4479, 4478, 4463, 4478, 4472, 4463, 4452, 4477, 4466,
            4451, 7918, 7909, 7911, 7915, 7907, 7908, 3497, 3516, 3503, 3514, 3512, 3497, 3473, 3508, 3502, 3497, 1962,
            1953, 1955, 1967, 1959, 1952, 893, 872, 891, 878, 876, 893, 837, 864, 890, 893, 1708, 1705, 1715, 1716,
            1701, 1710, 1701, 1714};

    public static final ConstructorMarker Companion = new ConstructorMarker((byte) 0);

    private final Context context;
    private final String name;

    private final CloudConfig cloudConfig;
    private final ExecutorService executor;
    private final Lazy configLazy = LazyKt.lazy(new ConfigProvider());

    private final boolean customConfig = false;
    /**
     * Starts at 0, so shouldRecord returns false until the config service delivers a positive
     * ratio. It is volatile because it is written on the dispatcher thread and read on the
     * detection thread.
     */
    private volatile int sampleRatio;
    /**
     * Milliseconds (10 seconds by default).
     */
    private volatile int updatePeriod = 10 * 1000;
    /**
     * Daily record cap used by shouldRecord; the default of 1000 allows stored counts 0 through
     * 999, that is 1000 records a day.
     */
    private volatile int maxRecordsNum = 1000;
    private volatile long lastUpdate;


    private final Lazy prefsLazy = LazyKt.lazy(new PrefsProvider());

    private final Lazy clientLazy = LazyKt.lazy(new ClientFactory(this));

    /**
     * Create SampledNetworkDetector Object
     *
     * @param context Context(Must)
     * @param cloudConfig CloudConfig(Must)
     * @param executor Concurrent task execution (must)
     * @param name This is a name that distinguishes between different instances
     */
    private SampledNetworkDetector(Context context, String name, CloudConfig cloudConfig, ExecutorService executor) {
        // Fields are assigned before subscribing, because the subscription callback and the lazy
        // providers read them.
        this.context = context;
        this.name = name;
        this.cloudConfig = cloudConfig;
        this.executor = executor;
        if (!customConfig) {
            // Subscription runs on the shared TaskDispatcher; each entity replaces all three
            // sampling values at once.
            getConfig().getObservable()
                    .subscribeOn(TaskDispatcher.Companion.getInstance())
                    .subscribe(entity -> {
                        maxRecordsNum = entity.getMaxRecordsNum();
                        updatePeriod = entity.getUpdatePeriod();
                        sampleRatio = entity.getSampleRatio();
                        // The subscriber is a Kotlin function type, so it must return Unit.
                        return Unit.INSTANCE;
                    });
        } else {
            lastUpdate = SystemClock.uptimeMillis();
        }
    }

    public SampledNetworkDetector(Context context, String name, CloudConfig cloudConfig, ExecutorService executor,
            byte marker) {
        // The byte parameter is ignored; it only gives this public constructor a signature
        // distinct from the private one.
        this(context, name, cloudConfig, executor);
    }

    /**
     * Detect an ip list with some callback tips
     *
     * @param host Server host(Must)
     * @param ipList IpList(Must)
     * @param callback DetectionCallback use to send some event tips
     * @return true or false
     */
    public boolean detectWithListener(String host, List<String> ipList, DetectionCallback callback) {
        // The first call to either detect method builds the NetworkDetector through ClientFactory.
        return getClient().start(host, ipList, callback);
    }

    /**
     * Detect an ip list without callback
     *
     * @param host Server host(Must)
     * @param ipList IpList(Must)
     * @return detect result
     */
    public Map<String, String> detect(String host, List<String> ipList) {
        return getClient().detectAll(host, ipList);
    }

    // Samples by ratio (out of 100000) while keeping a per-day record count in preferences
    private boolean shouldRecord(int sampleRatio, int maxNum) {
        Calendar instance = Calendar.getInstance();
        // MONTH is zero-based, so 5 March gives "2_5" plus a fixed suffix; the year is not part of
        // the key.
        String key = instance.get(Calendar.MONTH) + "_" + instance.get(Calendar.DATE) + $(236, 251, 4411);
        int recordCount = getPrefs().getInt(key, -1);
        if (recordCount >= maxNum - 1) {
            return false;
        }
        if (recordCount < 0) {
            getPrefs().edit().clear().apply();
        }
        if (sampleRatio >= 100000) {
            SharedPreferences.Editor editor = getPrefs().edit();
            if (editor != null) {
                // Pre-increment, so the first record of a day turns -1 into 0.
                SharedPreferences.Editor putInt = editor.putInt(key, ++recordCount);
                if (putInt != null) putInt.apply();
            }
            return true;
        }
        if (sampleRatio <= 0) {
            return false;
        }
        int rand = new Random().nextInt(100000);
        boolean isHit = rand < sampleRatio;
        if (isHit) {
            SharedPreferences.Editor editor = getPrefs().edit();
            if (editor != null) {
                SharedPreferences.Editor putInt = editor.putInt(key, ++recordCount);
                if (putInt != null) putInt.apply();
            }
        }
        return isHit;
    }

    private DetectorConfigService getConfig() {
        // Kotlin's lazy defaults to synchronized initialization, so each of these three values is
        // created once even under concurrent calls.
        return (DetectorConfigService) configLazy.getValue();
    }

    private NetworkDetector getClient() {
        return (NetworkDetector) clientLazy.getValue();
    }

    private SharedPreferences getPrefs() {
        return (SharedPreferences) prefsLazy.getValue();
    }

    private static String $(int i, int i1, int i2) {
        char[] cs = new char[i1 - i];
        for (int i3 = 0; i3 < i1 - i; i3++) {
            cs[i3] = (char) ($[i + i3] ^ i2);
        }
        return new String(cs);
    }

    /**
     * Inner class, so it reads the enclosing instance's cloudConfig.
     */
    private final class ConfigProvider extends Lambda implements Function0 {

ConfigProvider() {
super(0);
}

@Override
public Object invoke() {
        return cloudConfig.getService(DetectorConfigService.class);
        }
    }

/**
 * Static, so it holds the enclosing detector explicitly and reaches its private members through
 * that reference.
 */
private static final class ClientFactory extends Lambda implements Function0 {

    final SampledNetworkDetector detector;

ClientFactory(SampledNetworkDetector outer) {
    super(0);
    detector = outer;
}

    @Override
    public Object invoke() {
        // The anonymous Function0 is the sampling hook; the NetworkDetector calls it for the
        // record decision.
        return new NetworkDetector(detector.context,
                detector.executor, new Function0() {

            public Object invoke() {
                if (detector.customConfig) {
                    DetectorEntity entity = detector.getConfig().getEntity();
                    if (entity != null && entity.getSampleRatio() != 0) {
                        detector.sampleRatio = entity.getSampleRatio();
                        detector.updatePeriod = entity.getUpdatePeriod();
                        detector.maxRecordsNum = entity.getMaxRecordsNum();
                    }
                    if (SystemClock.uptimeMillis() - detector.lastUpdate > detector.updatePeriod) {
                        detector.cloudConfig.clearCache();
                        detector.lastUpdate = SystemClock.uptimeMillis();
                    }
                }
                // Passes the current volatile values, so config updates made after construction
                // take effect on the next call.
                return detector.shouldRecord(detector.sampleRatio, detector.maxRecordsNum);
            }
        });
    }

}

/**
 * Opens a private preferences file whose name depends on the instance name and the current
 * process, so separate instances and processes keep separate daily counts.
 */
private final class PrefsProvider extends Lambda implements Function0 {

PrefsProvider() {
super(0);
}

@Override
public Object invoke() {
        return context.getSharedPreferences(ProcessUtils.INSTANCE
                .buildProcessKey(context, name),
        Context.MODE_PRIVATE);
    }
}

    public static final class ConstructorMarker {
        private ConstructorMarker() {}

public ConstructorMarker(byte b) {
        this();
    }
    }
}

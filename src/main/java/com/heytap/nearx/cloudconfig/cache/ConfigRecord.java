/*
 * Holds one config-load record made of identifying fields, a creation time, a result code that can
 * change and a list of error messages, and turns them into listener callbacks and a flat string
 * map. ConfigRecordFactory.create builds a record with a random sampling choice, the current time,
 * an empty region and an empty error list. After that, setResultCode sends each code to the state
 * listener, addError passes each failure to the error reporter and keeps its message, and toMap
 * reads all of this back for sampled records. Map keys and toString labels are slices of the
 * static short tables, read through the private decode helpers. One Random is shared by all
 * records and is created lazily by RandomFactory.
 */
package com.heytap.nearx.cloudconfig.cache;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import android.content.Context;

import com.heytap.nearx.cloudconfig.api.ConfigErrorReporter;
import com.heytap.nearx.cloudconfig.api.ConfigStateListener;
import com.heytap.nearx.cloudconfig.device.DeviceInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class ConfigRecord {
    /**
     * Read only through decode, where each label is a slice XORed with a per-call key, so changing
     * the order or length of entries would shift every start, end and key used below.
     */
    private static short[] ENCODED = {5410, 5427, 5425, 5433, 5427, 5429, 5431, 5404, 5427, 5439, 5431, 5298, 5310, 5311,
            5303, 5304, 5302, 5272, 5301, 8622, 8613, 8628, 8596, 8633, 8624, 8613, 4103, 4104, 4109, 4097, 4106, 4112,
            4146, 4097, 4118, 4119, 4109, 4107, 4106, 4584, 4580, 4581, 4591, 4578, 4607, 4578, 4580, 4581, 10117,
            10136, 10115, 10117, 10128, 10132, 10121, 10127, 10126, 10152, 10113, 10126, 10116, 10124, 10117, 10130,
            2971, 2956, 2956, 2961, 2956, 2995, 2971, 2957, 2957, 2975, 2969, 2971, 2922, 2925, 2936, 2925, 2940, 2901,
            2928, 2922, 2925, 2940, 2935, 2940, 2923, 6423, 6427, 6426, 6400, 6417, 6412, 6400, 339, 322, 320, 328, 322,
            324, 326, 380, 333, 322, 334, 326, 8560, 8572, 8573, 8565, 8570, 8564, 8538, 8567, 5860, 5864, 5865, 5857,
            5870, 5856, 5843, 5886, 5879, 5858, 8374, 8378, 8379, 8371, 8380, 8370, 8323, 8368, 8359, 8358, 8380, 8378,
            8379, 6057, 6050, 6067, 6040, 6067, 6078, 6071, 6050, 6021, 6040, 6044, 6036, 6062, 6018, 6021, 6032, 6044,
            6017, 6645, 6650, 6655, 6643, 6648, 6626, 6601, 6624, 6643, 6628, 6629, 6655, 6649, 6648, 8030, 8018, 8014,
            8009, 8034, 8009, 8020, 8016, 8024, 2338, 2341, 2356, 2337, 3490, 3512, 3476, 3512, 3518, 3496, 3496, 3502,
            3512, 3512, 2345, 2366, 2366, 2339, 2366, 2323, 2337, 2345, 2367, 2367, 2349, 2347, 2345, 1881, 1214, 29454,
            29499, 29481, 29489, 29449, 29486, 29499, 29486, 29554, 29480, 29503, 29482, 29493, 29480, 29486, 29543,
            18945, 18957, 19037, 19020, 19022, 19014, 19020, 19018, 19016, 19043, 19020, 19008, 19016, 18960, 17745,
            17757, 17694, 17682, 17683, 17691, 17684, 17690, 17716, 17689, 17728, 20627, 20639, 20700, 20688, 20689,
            20697, 20694, 20696, 20715, 20678, 20687, 20698, 20610, 21466, 21462, 21376, 21395, 21380, 21381, 21407,
            21401, 21400, 21451, 20831, 20819, 20765, 20758, 20743, 20775, 20746, 20739, 20758, 20814, 23420, 23408,
            23332, 23353, 23357, 23349, 23299, 23332, 23345, 23357, 23328, 23405, 17416, 17412, 17479, 17480, 17485,
            17473, 17482, 17488, 17522, 17473, 17494, 17495, 17485, 17483, 17482, 17433, 24499, 24511, 24555, 24574,
            24556, 24564, 24524, 24555, 24570, 24559, 24482, 21642, 21638, 21701, 21705, 21704, 21698, 21711, 21714,
            21711, 21705, 21704, 21659, 29086, 29074, 29143, 29130, 29137, 29143, 29122, 29126, 29147, 29149, 29148,
            29178, 29139, 29148, 29142, 29150, 29143, 29120, 29071, 24211, 24223, 24282, 24269, 24269, 24272, 24269,
            24306, 24282, 24268, 24268, 24286, 24280, 24282, 24194, 28740, 28744, 28699, 28700, 28681, 28700, 28685,
            28708, 28673, 28699, 28700, 28685, 28678, 28685, 28698, 28757, 23818, 23814, 23882, 23881, 23873, 23911,
            23877, 23890, 23887, 23881, 23880, 23835, 29441};

    /**
     * Set once at creation; when false, toMap returns null, so nothing from this record reaches a
     * map.
     */
    private final boolean sampled;
    private final String appId;
    private final String packageName;
    private final int platform;
    private final int sdkVersion;
    private final String region;
    private final long timestamp;
    private final String traceId;
    /**
     * The only field that changes after construction: it starts at 0 and is written by
     * setResultCode, and values of 4 or more count as success in isSuccess and toMap.
     */
    private int resultCode;

    /**
     * Merged into toMap after the built-in entries, so an extra with the same key as a built-in
     * entry replaces it.
     */
    private final Map<String, String> extras;
    private final ConfigErrorReporter errorReporter;
    /**
     * Error messages in the order addError received them; getErrors returns this same list, so
     * callers see later additions.
     */
    private final List<String> errors;
    private final ConfigStateListener stateListener;
    private final Function1<String, Unit> callback;
    public static final ConfigRecordFactory Companion = new ConfigRecordFactory((byte) 0);
    /**
     * One Random shared by every record, built on the first getValue through RandomFactory.
     */
    private static final Lazy random = LazyKt.lazy(RandomFactory.INSTANCE);

    /**
     * Passes no message, so a code of 4 or more gives onConfigLoaded an empty string, and -6 or -7
     * gives onConfigLoadFailed a null Throwable.
     */
    public static void reportCode(ConfigRecord context, int resultCode) {
        context.setResultCode(resultCode, null);
    }

    @Override
    public final boolean equals(Object paramObject) {
        // Compares every field including resultCode, so a record stops equalling a copy of itself
        // once its code changes; listener and reporter fields are compared with their own equals.
        if (this != paramObject) {
            if ((paramObject instanceof ConfigRecord) && this.sampled == ((ConfigRecord) paramObject).sampled && Intrinsics
                    .areEqual(this.appId, ((ConfigRecord) paramObject).appId) && Intrinsics
                    .areEqual(this.packageName, ((ConfigRecord) paramObject).packageName) && this.platform == ((ConfigRecord) paramObject)
                    .platform && this.sdkVersion == ((ConfigRecord) paramObject).sdkVersion && Intrinsics
                    .areEqual(this.region, ((ConfigRecord) paramObject).region) && this.timestamp == ((ConfigRecord) paramObject).timestamp && Intrinsics
                    .areEqual(this.traceId, ((ConfigRecord) paramObject).traceId) && this.resultCode == ((ConfigRecord) paramObject).resultCode && Intrinsics
                    .areEqual(this.extras, ((ConfigRecord) paramObject).extras) && Intrinsics
                    .areEqual(this.errorReporter, ((ConfigRecord) paramObject).errorReporter) && Intrinsics
                    .areEqual(this.errors, ((ConfigRecord) paramObject).errors) && Intrinsics
                    .areEqual(this.stateListener, ((ConfigRecord) paramObject).stateListener) && Intrinsics
                    .areEqual(this.callback, ((ConfigRecord) paramObject).callback)) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the same fields in the same order as equals, using multiplier 31, 0 for null
        // and 1 or 0 for sampled; because resultCode is included, the hash changes after
        // setResultCode.
        int i = 0;
        boolean sampled = this.sampled;
        int j = 0;
        if (sampled) {
            i = 1;
        }
        int i1 = ((i * 31 + (this.appId != null ? this.appId.hashCode() : 0)) * 31 + (this.packageName != null ? this.packageName.hashCode() : 0)) * 31 + Integer.hashCode(platform);
        int i2 = Integer.hashCode(this.sdkVersion);
        int i3 = (this.region != null ? this.region.hashCode() : 0);
        int i4 = Long.hashCode(timestamp);
        int i5 = (this.traceId != null ? this.traceId.hashCode() : 0);
        int i6 = Integer.hashCode(this.resultCode);
        int i7 = (this.extras != null ? this.extras.hashCode() : 0);
        int i8 = (this.errorReporter != null ? this.errorReporter.hashCode() : 0);
        int i9 = this.errors != null ? this.errors.hashCode() : 0;
        int i10 = this.stateListener != null ? this.stateListener.hashCode() : 0;
        if (this.callback != null) {
            j = this.callback.hashCode();
        }
        return (((((((((i1 * 31 + i2) * 31 + i3) * 31 + i4) * 31 + i5) * 31 + i6) * 31 + i7) * 31 + i8) * 31 + i9) * 31 + i10) * 31 + j;
    }

    public final int getResultCode() {
        return resultCode;
    }

    /**
     * Unsampled records give null; sampled ones give a map in insertion order. The region is the
     * device value while resultCode <= 0 or the stored one is empty, and the stored one otherwise. The elapsed entry is
     * measured at call time: timestamp 1000 and now 1350 give 350. Success is written as "true" or
     * "false" using the same >= 4 rule as isSuccess.
     */
    public final Map<String, String> toMap(Context paramContext) {
        Map<String, String> localObject2 = null;

        if (this.sampled) {
            localObject2 = new LinkedHashMap<>();
            Map<String, String> localHashMap = localObject2;

            localHashMap.put(decode(96, 108, 291), this.appId);
            localHashMap.put(decode(108, 116, 8467), this.packageName);
            localHashMap.put(decode(116, 126, 5767), String.valueOf(platform));
            localHashMap.put(decode(126, 139, 8405), String.valueOf(this.sdkVersion));
            // With the factory's empty region this always takes the device value, as does any
            // record whose code is still 0 or less.
            localHashMap.put(decode(139, 147, 6087),
                    this.resultCode <= 0 || "".equals(this.region) ? DeviceInfo.Companion.getRegion(paramContext) : this.region);
            localHashMap.put(decode(147, 157, 6129), String.valueOf(timestamp));
            localHashMap.put(decode(157, 171, 6550), this.traceId);
            localHashMap.put(decode(171, 180, 7997), String.valueOf(System.currentTimeMillis() - timestamp));
            localHashMap.put(decode(180, 184, 2385), String.valueOf(this.resultCode));
            // Code 4 gives "true" and code 3 gives "false".
            localHashMap.put(decode(184, 194, 3531), String.valueOf(this.resultCode >= 4));
            // Errors are joined with a one-character separator and no prefix or postfix; a limit
            // of -1 means no limit, so the list is never cut short and "..." is not added.
            localHashMap.put(decode(194, 207, 2380), CollectionsKt
                    .joinToString(this.errors, decode(207, 208, 1890), "", "", -1, "...", null));
            // Added last, so extras override any built-in key they repeat.
            localHashMap.putAll(this.extras);
        }
        return localObject2;
    }

    public final boolean isSuccess() {
        return resultCode >= 4;
    }

    @Override
    public final String toString() {
        // Label slices sit next to each other in the table, running from 209 to 397, with each
        // label followed by the field value it names.
        return decode(209, 225, 29530) + this.sampled + decode(225, 239, 18989) + this.appId + decode(239, 250, 17789) + this.packageName + decode(250, 263, 20671) + this.platform + decode(263, 273, 21494) + this.sdkVersion + decode(273, 283, 20851) + this.region + decode(283, 295, 23376) + this.timestamp + decode(295, 311, 17444) + this.traceId + decode(311, 322, 24479) + this.resultCode + decode(322, 334, 21670) + this.extras + decode(334, 353, 29106) + this.errorReporter + decode(353, 368, 24255) + this.errors + decode(368, 384, 28776) + this.stateListener + decode(384, 396, 23846) + this.callback + decode(396, 397, 29480);
    }

    /**
     * Stores the code before notifying. Codes -6 and -7 first call onConfigLoadFailed with the
     * message cast to Throwable, so for these codes the message must be a Throwable or null. Every
     * code below 4, including those two, then calls onConfigUpdateFailed. For example, -6 reaches
     * two callbacks, while 5 with a message reaches only onConfigLoaded, with the message's
     * toString.
     */
    public final void setResultCode(int resultCode, Object message) {
        this.resultCode = resultCode;
        if (resultCode == -6 || resultCode == -7) {
            this.stateListener.onConfigLoadFailed(this.platform, this.packageName, resultCode, (Throwable) message);
        }
        if (resultCode < 4) {
            this.stateListener.onConfigUpdateFailed(this.packageName, resultCode);
        } else {
            String text;
            if (message == null || (text = message.toString()) == null) {
                text = "";
            }
            stateListener.onConfigLoaded(this.platform, this.packageName, this.sdkVersion, text);
        }
    }

    /**
     * resultCode always starts at 0, which is below the success level of 4; the callback is stored
     * through a cast to the narrower Function1 type.
     */
    public ConfigRecord(boolean sampled, String appId, String packageName, int platform, int sdkVersion, String region, long timestamp, String traceId, Map<String, String> extras, ConfigErrorReporter errorReporter, List<String> errors, ConfigStateListener stateListener, Function1<? super String, Unit> callback) {
        this.sampled = sampled;
        this.appId = appId;
        this.packageName = packageName;
        this.platform = platform;
        this.sdkVersion = sdkVersion;
        this.region = region;
        this.timestamp = timestamp;
        this.traceId = traceId;
        this.resultCode = 0;
        this.extras = extras;
        this.errorReporter = errorReporter;
        this.errors = errors;
        this.stateListener = stateListener;
        this.callback = (Function1<String, Unit>) callback;
    }

    public static final Lazy getRandom() {
        return random;
    }

    public final List<String> getErrors() {
        return this.errors;
    }

    public final void addError(Throwable throwable) {
        // Falls back to the throwable's toString when it has no message, so the stored entry is
        // never a null message.
        String message = throwable.getMessage();
        if (message == null) {
            message = throwable.toString();
        }
        // The reporter is called before the list grows, so if the reporter throws, the message is
        // not recorded.
        errorReporter.onError(message, throwable);
        this.errors.add(message);
    }

    // Reverses the XOR masking applied to the string table.
    private static String decode(int start, int end, int key) {
        // start is included and end is not, so the output length is end minus start; for example,
        // 207 and 208 give a single character.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Companion object that holds create; its byte constructor ignores the argument and delegates
     * to the private one.
     */
    public static final class ConfigRecordFactory {
        private static short[] ENCODED = {11376, 11362, 11374, 11379, 11375, 11366, 11345, 11362, 11373, 11367, 11372, 11374,
                7918, 7916, 7933, 7898, 7912, 7908, 7929, 7909, 7916, 7899, 7912, 7911, 7917, 7910, 7908, 7841, 7840,
                7877, 7907, 7912, 7935, 7912, 7846, 7932, 7933, 7904, 7909, 7846, 7899, 7912, 7911, 7917, 7910, 7908,
                7858, 8080, 8092, 8093, 8085, 8090, 8084, 8122, 8087, 3727, 3742, 3740, 3732, 3742, 3736, 3738, 3761,
                3742, 3730, 3738, 9264, 9276, 9277, 9271, 9274, 9255, 9274, 9276, 9277, 2463, 2434, 2457, 2463, 2442,
                2446, 2451, 2453, 2452, 2482, 2459, 2452, 2462, 2454, 2463, 2440, 7666, 7669, 7648, 7669, 7652, 7629,
                7656, 7666, 7669, 7652, 7663, 7652, 7667, 2998, 2986, 2997, 2986, 2992, 2986, 2997};
        static final KProperty[] delegatedProperties = new KProperty[]{
                Reflection.property1(
                        new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ConfigRecordFactory.class), decode(0, 12, 11267), decode(12, 47, 7817)))
        };

        // Samples the record with the given percentage and starts it with an empty error list.
        public static ConfigRecord create(int sampleRate, String packageName, int platform, int sdkVersion,
                String appId, Map<String, String> extras, ConfigErrorReporter errorReporter, ConfigStateListener stateListener,
                Function1<? super String, Unit> callback) {
            // nextInt(100)+1 lies in 1..100. With sampleRate 30, a draw of 29 gives 30 and is
            // sampled, while 30 gives 31 and is not; a rate of 0 or less never samples, and 100 or
            // more always does.
            boolean sampled = ((Random) ConfigRecord.getRandom().getValue()).nextInt(100) + 1 <= sampleRate;
            long currentTimeMillis = System.currentTimeMillis();
            // The same decoded string is used for every record built here.
            String traceId = decode(104, 111, 2948);
            List<String> errors = new ArrayList<>();
            // The region starts empty, and toMap uses the device region while it stays empty.
            return new ConfigRecord(sampled, appId, packageName, platform, sdkVersion, "", currentTimeMillis,
                    traceId, extras, errorReporter, errors, stateListener, callback);
        }

        public ConfigRecordFactory(byte marker) {
            this();
        }

        private ConfigRecordFactory() {
        }

        // Reverses the XOR masking applied to the string table.
        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (ENCODED[start + index] ^ key);
            }
            return new String(chars);
        }
    }
}

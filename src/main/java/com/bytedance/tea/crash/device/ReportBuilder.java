/*
 * Builds a crash report as a JSONObject held by this builder. create fills a base report from a
 * throwable, its thread and process details. The fluent put methods then add further sections and
 * return this for chaining, and getJson hands back the same object. Every JSON key is produced by
 * decode, and errors from org.json are logged, printed or ignored, never passed to callers.
 */
package com.bytedance.tea.crash.device;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.tea.crash.state.session.SessionInfo;
import com.bytedance.tea.crash.device2.Logger;
import com.bytedance.tea.crash.device2.ProcessInfoUtil;
import com.bytedance.tea.crash.device2.StackTraces;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportBuilder {
    /**
     * Holds every JSON key and the date pattern; each method names its slice by index range.
     */
    private static short[] encodedStrings = {7936, 7962, 7971, 7944, 7967, 7944, 4159, 4140, 4159, 4148, 4142, 4101, 4142, 4131, 4138, 4159, 984, 979, 964, 979, 1005, 977, 960, 979, 961, 986, 7146, 7159, 7155, 7163, 7149, 7146, 7167, 7155, 7150, 4418, 4423, 4434, 4423, 1771, 1777, 1741, 1741, 1743, 6682, 6667, 6680, 6666, 6673, 6694, 6669, 6672, 6676, 6684, 5380, 5382, 5403, 5399, 5393, 5383, 5383, 5419, 5402, 5397, 5401, 5393, 6323, 6308, 6316, 6318, 6325, 6308, 6302, 6321, 6323, 6318, 6306, 6308, 6322, 6322, 517, 532, 519, 533, 526, 569, 530, 526, 532, 515, 519, 514, 569, 520, 519, 523, 515, 8980, 8985, 8985, 9002, 8961, 8989, 8967, 8976, 8980, 8977, 9002, 8966, 8961, 8980, 8982, 8990, 8966, 8470, 8466, 8469, 8466, 8474, 8459, 8459, 8484, 8466, 8479, 8306, 8310, 8305, 8310, 8318, 8303, 8303, 8256, 8297, 8314, 8301, 8300, 8310, 8304, 8305, 8065, 8070, 8083, 8064, 8070, 8109, 8070, 8091, 8095, 8087, 8750, 8750, 8750, 8750, 8712, 8730, 8730, 8712, 8755, 8755, 8712, 8735, 8735, 8712, 8762, 8762, 8712, 8740, 8740, 9131, 9146, 9146, 9109, 9145, 9150, 9131, 9144, 9150, 9109, 9150, 9123, 9127, 9135, 9109, 9144, 9135, 9131, 9134, 9131, 9128, 9126, 9135, 525, 512, 516, 513, 512, 535, 872, 874, 893, 864, 895, 864, 893, 880, 854, 893, 891, 872, 874, 876, 9422, 9417, 9426, 9426, 9429, 9426, 9435, 9443, 9416, 9437, 9423, 9431, 9423, 3077, 3091, 3077, 3077, 3103, 3097, 3096, 3113, 3103, 3090, 1836, 1853, 1832, 1855, 1844, 1795, 1845, 1842, 1850, 1843, 7108, 7128, 7105, 7123, 7133, 7130, 7147, 7133, 7130, 7122, 7131, 3596, 3613, 3615, 3607, 3613, 3611, 3609, 3619, 3602, 3613, 3601, 3609, 52, 39, 48, 49, 43, 45, 44, 29, 33, 45, 38, 39, 6821, 6841, 6816, 6834, 6844, 6843, 6794, 6844, 6843, 6835, 6842, 304, 311, 300, 305, 290, 292, 294, 603, 600, 592, 596, 598, 579, 5635, 5652, 5659, 5679, 5657, 5662, 5654, 5663, 8376, 8375, 8370, 8362, 8379, 8364, 8365};
    /**
     * The same object is mutated by every method and returned as is by getJson, so changes made
     * after getJson are visible to whoever holds it.
     */
    protected JSONObject json;

    /**
     * A launchCrashTime of 0 means "now", so with 0 both time fields hold the current clock, read
     * in separate calls. A non-zero value goes into one field while the other still gets the
     * current clock.
     */
    public static ReportBuilder create(long launchCrashTime, Context context, @Nullable Thread thread, @NonNull Throwable e) {
        String str;
        long time = launchCrashTime == 0 ? System.currentTimeMillis() : launchCrashTime;
        ReportBuilder builder = new ReportBuilder();
        builder.put(decode(0, 6, 8041), Integer.valueOf(1));
        builder.put(decode(6, 16, 4186), decode(16, 26, 946));
        builder.put(decode(26, 35, 7070), Long.valueOf(System.currentTimeMillis()));
        builder.put(decode(35, 39, 4390), StackTraces.getStackTraceString(e));
        builder.put(decode(39, 44, 1666), Boolean.valueOf(StackTraces.isOutOfMemory(e)));
        builder.put(decode(44, 54, 6777), Long.valueOf(time));
        builder.put(decode(54, 66, 5492), ProcessInfoUtil.getProcessName(context));
        // The flag is written only for a non-main process, so its absence marks the main process.
        if (!ProcessInfoUtil.isMainProcess(context)) {
            builder.put(decode(66, 80, 6337), Integer.valueOf(1));
        }
        // Writes straight into json, so it bypasses the exception handling in put.
        ProcessInfoUtil.putMemoryInfo(context, builder.json);
        if (thread == null) {
            str = null;
        } else {
            str = thread.getName();
        }
        // Stays null when no thread is given. In that case the name key is omitted, but
        // getAllThreadStacks is still called with null.
        String threadName = str;
        if (threadName != null) {
            builder.put(decode(80, 97, 614), threadName);
        }
        builder.put(decode(97, 114, 9077), StackTraces.getAllThreadStacks(threadName));
        return builder;
    }

    public ReportBuilder() {
        this.json = new JSONObject();
    }

    /**
     * The given object is adopted by reference, so the builder and the caller share one
     * JSONObject.
     */
    public ReportBuilder(JSONObject json) {
        this.json = json;
    }

    /**
     * Writes the raw milliseconds and a text form in the default locale. If formatting throws, the
     * raw value is already stored and the error is printed.
     */
    public final ReportBuilder putTime(long time) {
        try {
            put(decode(139, 149, 8178), Long.valueOf(time));
            put(decode(168, 191, 9162), new SimpleDateFormat(decode(149, 168, 8791), Locale.getDefault()).format(new Date(time)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * sessionInfo must be non-null; its two values go under separate keys.
     */
    public final ReportBuilder putSessionInfo(SessionInfo sessionInfo) {
        put(decode(197, 211, 777), sessionInfo.getPrimaryInfo());
        put(decode(211, 224, 9404), sessionInfo.getSecondaryInfo());
        return this;
    }

    /**
     * A null or empty list still writes the key, with an empty array.
     */
    public final ReportBuilder putStringList(List<String> list) {
        JSONArray array = new JSONArray();
        if (list != null && !list.isEmpty()) {
            for (String item : list) {
                array.put(item);
            }
        }
        put(decode(234, 244, 1884), array);
        return this;
    }

    /**
     * A null map writes an empty array and returns early. Each entry becomes a small object
     * holding the key and its value. If anything throws mid-loop, the exception is swallowed and
     * the array is not stored.
     */
    public final ReportBuilder putIntMap(Map<String, Integer> map) {
        JSONArray array = new JSONArray();
        try {
            if (map == null) {
                this.json.put(decode(244, 255, 7092), array);
                return this;
            }
            for (String itemKey : map.keySet()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(decode(255, 267, 3708), itemKey);
                // org.json drops a key whose value is null, so an entry with a null value yields
                // an object without its value field.
                jsonObject.put(decode(267, 279, 66), map.get(itemKey));
                array.put(jsonObject);
            }
            this.json.put(decode(279, 290, 6869), array);
        } catch (Exception ignored) {
        }
        return this;
    }

    public final ReportBuilder putExtra(JSONObject data) {
        // Stored as a nested object by reference; a null data removes the key.
        put(decode(290, 297, 323), data);
        return this;
    }

    /**
     * A null or empty value is skipped despite the annotation.
     */
    public final ReportBuilder putNonEmptyString(@NonNull String value) {
        if (!TextUtils.isEmpty(value)) {
            put(decode(224, 234, 3190), value);
        }
        return this;
    }

    public final ReportBuilder putHeader(DeviceInfoCollector collector) {
        // getDeviceInfo is stored whole under one key.
        put(decode(191, 197, 613), collector.getDeviceInfo());
        return this;
    }

    /**
     * Unlike putStringList, a null list throws out of this method; an empty list gives an empty
     * array.
     */
    public final ReportBuilder putStringArray(List<String> list) {
        JSONArray array = new JSONArray();
        for (String item : list) {
            array.put(item);
        }
        put(decode(297, 303, 567), array);
        return this;
    }

    /**
     * A null or empty map writes nothing. Keys become decimal strings, so the key 7 is stored as
     * "7", and an entry that fails is logged and skipped.
     */
    public final ReportBuilder putIntStringMap(Map<Integer, String> map) {
        if (map != null) {
            if (map.size() > 0) {
                JSONObject jsonObject = new JSONObject();
                for (Integer key : map.keySet()) {
                    try {
                        jsonObject.put(String.valueOf(key), map.get(key));
                    } catch (JSONException e) {
                        Logger.logWarning(e);
                    }
                }
                try {
                    this.json.put(decode(303, 311, 5744), jsonObject);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return this;
    }

    /**
     * A null map writes nothing, while an empty one writes an empty object. An entry that fails is
     * printed and skipped.
     */
    public final ReportBuilder putStringMap(Map<? extends String, ? extends String> map) {
        if (map != null) {
            JSONObject jsonObject = new JSONObject();
            for (String key : map.keySet()) {
                try {
                    jsonObject.put(key, map.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            put(decode(311, 318, 8414), jsonObject);
        }
        return this;
    }

    /**
     * Shared by most methods; any exception from the underlying put is logged and the report keeps
     * its prior state for that key.
     */
    public final void put(@NonNull String key, @Nullable Object value) {
        try {
            this.json.put(key, value);
        } catch (Exception e) {
            Logger.logWarning(e);
        }
    }

    /**
     * Both fields are written directly; if the first write throws, the second is not attempted.
     */
    public final ReportBuilder putIntAndString(int code, String value) {
        try {
            this.json.put(decode(114, 124, 8571), code);
            this.json.put(decode(124, 139, 8223), value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    // Decodes an XOR-obfuscated string from the encoded table.
    private static String decode(int start, int end, int xorKey) {
        // Each output char is the table entry at the same offset XORed with the key; the result
        // has end - start chars.
        char[] chars = new char[end - start];
        for (int index = start; index < end; index++) {
            chars[index - start] = (char) (encodedStrings[index] ^ xorKey);
        }
        return new String(chars);
    }

    /**
     * Returns the live object, not a copy.
     */
    public final JSONObject getJson() {
        return this.json;
    }
}

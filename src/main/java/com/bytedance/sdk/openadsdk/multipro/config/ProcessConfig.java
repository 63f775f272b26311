/*
 * Holds seven playback and scheduling settings for a process (four booleans and three millisecond
 * longs) and converts them to and from a JSONObject. fromJson and toJson each use seven keys taken
 * from the string table, in the same field order. Supplier lets other code hand out an instance on
 * demand.
 */
package com.bytedance.sdk.openadsdk.multipro.config;

import org.json.JSONObject;

public class ProcessConfig {
    public boolean enabled;
    public boolean wifiOnly;
    public boolean visible;
    public long delayMillis;
    public long durationMillis;
    public long intervalMillis;
    public boolean muted;
    /**
     * Character table for the JSON keys: fromJson reads slices 0 to 102 and toJson reads slices
     * 102 to 204, and each slice has its own key, so any change to a key must keep both ranges and
     * every start and end offset in step.
     */
    private static short[] $ = {4000, 4026, 3978, 4006, 4004, 4025, 4005, 4012, 4029, 4012, 4013, 9734, 9756, 9769, 9757, 9728, 9730, 9785, 9734, 9739, 9738, 9728, 9771, 9738, 9755, 9742, 9734, 9731, 9791, 9742, 9736, 9738, 3800, 3778, 3831, 3779, 3806, 3804, 3829, 3796, 3781, 3792, 3800, 3805, 3809, 3792, 3798, 3796, 9161, 9176, 9183, 9164, 9177, 9156, 9154, 9155, 2253, 2262, 2253, 2264, 2261, 2281, 2261, 2264, 2240, 2301, 2252, 2251, 2264, 2253, 2256, 2262, 2263, 188, 170, 173, 173, 186, 177, 171, 143, 179, 190, 166, 143, 176, 172, 182, 171, 182, 176, 177, 5378, 5400, 5418, 5406, 5407, 5380, 5435, 5383, 5386, 5394, 4221, 4199, 4183, 4219, 4217, 4196, 4216, 4209, 4192, 4209, 4208, 5523, 5513, 5564, 5512, 5525, 5527, 5548, 5523, 5534, 5535, 5525, 5566, 5535, 5518, 5531, 5523, 5526, 5546, 5531, 5533, 5535, 4011, 4017, 3972, 4016, 4013, 4015, 3974, 4007, 4022, 4003, 4011, 4014, 3986, 4003, 4005, 4007, 7233, 7248, 7255, 7236, 7249, 7244, 7242, 7243, 8264, 8275, 8264, 8285, 8272, 8300, 8272, 8285, 8261, 8312, 8265, 8270, 8285, 8264, 8277, 8275, 8274, 6169, 6159, 6152, 6152, 6175, 6164, 6158, 6186, 6166, 6171, 6147, 6186, 6165, 6153, 6163, 6158, 6163, 6165, 6164, 9037, 9047, 9061, 9041, 9040, 9035, 9076, 9032, 9029, 9053};

    public interface Supplier {
        ProcessConfig get();
    }

    /**
     * Each setter assigns one field and returns this, so calls can be chained on one instance.
     */
    public ProcessConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ProcessConfig setMuted(boolean muted) {
        this.muted = muted;
        return this;
    }

    public ProcessConfig setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
        return this;
    }

    public ProcessConfig setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public ProcessConfig setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        return this;
    }

    public ProcessConfig setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
        return this;
    }

    public ProcessConfig setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
        return this;
    }

    /**
     * A null argument gives null rather than an empty config. optBoolean and optLong fall back to
     * false and 0 when a key is missing or its value can't be converted, so {} yields a config
     * with every flag false and every duration 0.
     */
    public static ProcessConfig fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ProcessConfig config = new ProcessConfig();
        config.setEnabled(json.optBoolean($(0, 11, 4041)));
        config.setWifiOnly(json.optBoolean($(11, 32, 9839)));
        config.setVisible(json.optBoolean($(32, 48, 3761)));
        config.setDelayMillis(json.optLong($(48, 56, 9133)));
        config.setDurationMillis(json.optLong($(56, 73, 2233)));
        config.setIntervalMillis(json.optLong($(73, 92, 223)));
        config.setMuted(json.optBoolean($(92, 102, 5483)));
        return config;
    }

    /**
     * Each put uses a string-table key. If any put throws, the puts after it are skipped and the
     * partly filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put($(102, 113, 4116), this.enabled);
            json.put($(113, 134, 5626), this.wifiOnly);
            json.put($(134, 150, 4034), this.visible);
            json.put($(150, 158, 7205), this.delayMillis);
            json.put($(158, 175, 8252), this.durationMillis);
            json.put($(175, 194, 6266), this.intervalMillis);
            json.put($(194, 204, 8996), this.muted);
        } catch (Exception e) {
        }
        return json;
    }

    // Decodes an XOR-masked slice of the string table.
    private static String $(int start, int end, int key) {
        // The result has end - start characters, each being key XOR the table entry, so start must
        // not exceed end and end must not exceed the table length, or the array access throws.
        char[] dest = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            dest[i] = (char) (key ^ $[start + i]);
        }
        return new String(dest);
    }
}

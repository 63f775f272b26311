/*
 * Collects a click's touch points, times, view geometry and input details through a builder and
 * turns them into JSON. build() wraps the builder itself rather than copying it, so toJson reads
 * the builder's current values: changing the builder after build() changes what an earlier object
 * reports. The arrays and touch records are held by reference in the same way.
 */
package com.bytedance.sdk.openadsdk.core.model;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A click as the ad reports it: where the touch went down and up, when, and on which views.
 */
public class ClickEventInfo {
    /**
     * Shared with the builder, not a copy.
     */
    private final ClickEventInfoBuilder b;

    private ClickEventInfo(ClickEventInfoBuilder builder) {
        this.b = builder;
    }

    /**
     * Turns an int array into a JSON array in order; e.g. {120, 48} becomes [120,48], and null
     * becomes an empty array rather than a missing key.
     */
    private static JSONArray pair(int[] values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (int v : values) {
                array.put(v);
            }
        }
        return array;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Primary view data goes out as button_location and button_size, secondary as
            // rectangle_location and rectangle_size; each is written even when its array is null,
            // as [].
            json.put("down_x", b.downX).put("down_y", b.downY).put("up_x", b.upX).put("up_y", b.upY)
                    .put("down_time", b.downTime).put("up_time", b.upTime)
                    .put("button_location", pair(b.primaryViewLocation)).put("button_size", pair(b.primaryViewSize))
                    .put("rectangle_location", pair(b.secondaryViewLocation)).put("rectangle_size", pair(b.secondaryViewSize))
                    .put("tool_type", b.toolType).put("device_id", b.deviceId).put("source", b.source)
                    .put("switch_state", b.switchState);
            // Only the record count is sent, and the key is left out entirely when no records were
            // given.
            if (b.touchRecords != null) {
                json.put("touch_count", b.touchRecords.size());
            }
        } catch (JSONException ignored) {
        }
        // A JSONException stops the filling, so the result keeps whatever keys were added before
        // it.
        return json;
    }

    /**
     * Fields start at 0 or null; each setter overwrites its field and returns the builder for
     * chaining.
     */
    public static class ClickEventInfoBuilder {
        private int downX;
        private int downY;
        private int upX;
        private int upY;
        private long downTime;
        private long upTime;
        private int[] primaryViewLocation;
        private int[] secondaryViewLocation;
        private int[] primaryViewSize;
        private int[] secondaryViewSize;
        private int toolType;
        private int deviceId;
        private int source;
        /**
         * Only its size is read, so the element type is left open.
         */
        private SparseArray<?> touchRecords;
        private int switchState;

        public ClickEventInfoBuilder downX(int v) {
            downX = v;
            return this;
        }

        public ClickEventInfoBuilder downY(int v) {
            downY = v;
            return this;
        }

        public ClickEventInfoBuilder upX(int v) {
            upX = v;
            return this;
        }

        public ClickEventInfoBuilder upY(int v) {
            upY = v;
            return this;
        }

        public ClickEventInfoBuilder downTime(long v) {
            downTime = v;
            return this;
        }

        public ClickEventInfoBuilder upTime(long v) {
            upTime = v;
            return this;
        }

        public ClickEventInfoBuilder primaryViewLocation(int[] v) {
            primaryViewLocation = v;
            return this;
        }

        public ClickEventInfoBuilder secondaryViewLocation(int[] v) {
            secondaryViewLocation = v;
            return this;
        }

        public ClickEventInfoBuilder primaryViewSize(int[] v) {
            primaryViewSize = v;
            return this;
        }

        public ClickEventInfoBuilder secondaryViewSize(int[] v) {
            secondaryViewSize = v;
            return this;
        }

        public ClickEventInfoBuilder toolType(int v) {
            toolType = v;
            return this;
        }

        public ClickEventInfoBuilder deviceId(int v) {
            deviceId = v;
            return this;
        }

        public ClickEventInfoBuilder source(int v) {
            source = v;
            return this;
        }

        public ClickEventInfoBuilder touchRecords(SparseArray<?> v) {
            touchRecords = v;
            return this;
        }

        public ClickEventInfoBuilder switchState(int v) {
            switchState = v;
            return this;
        }

        public ClickEventInfo build() {
            return new ClickEventInfo(this);
        }
    }
}

/*
 * Describes one monitor event as string key/value pairs that are kept in insertion order, so
 * buildUrl appends the query parameters in the order the setters were called. The Builder converts
 * each value to text as it is set and skips nulls. build copies the map, so calls on the builder
 * after build do not change an event already built. A setter called twice replaces the earlier
 * value but keeps the key in its first position.
 */
package com.ixtavio.cmn.biz.monitor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One monitor event: what happened (action, category, state), where it was clicked and how long
 * it played. Its values are added to a monitor url by MonitorManager.buildUrl.
 */
public final class MonitorEvent {

    public enum Action { FIRST, SECOND, THIRD, FOURTH, FIFTH, SIXTH }

    public enum Category { FIRST, SECOND }

    public enum State { FIRST, SECOND, THIRD, FOURTH, FIFTH }

    public enum ClickTarget { BLANK, DEEP_LINK, DOWNLOAD, OTHER, TRACKING, URL }

    /**
     * Read directly by MonitorManager.buildUrl, which appends every entry as a query parameter.
     */
    final Map<String, String> values;

    MonitorEvent(Map<String, String> values) {
        this.values = values;
    }

    public static final class Builder {
        private final Map<String, String> values = new LinkedHashMap<>();

        /**
         * A null value leaves the key absent instead of writing the text "null", so passing a null
         * enum removes nothing and adds nothing.
         */
        private Builder put(String key, Object value) {
            if (value != null) {
                values.put(key, String.valueOf(value));
            }
            return this;
        }

        public Builder setAction(Action action) {
            // Action, category and state are sent 1-based: FIRST becomes "1" and SIXTH becomes
            // "6".
            return put("action", action != null ? action.ordinal() + 1 : null);
        }

        public Builder setCategory(Category category) {
            return put("category", category != null ? category.ordinal() + 1 : null);
        }

        public Builder setState(State state) {
            return put("state", state != null ? state.ordinal() + 1 : null);
        }

        public Builder setClickArea(ClickTarget target) {
            // Click areas are sent 0-based, unlike the other enums: BLANK becomes "0" and URL
            // becomes "5".
            return put("clickArea", target != null ? target.ordinal() : null);
        }

        public Builder setClickCoordinates(int downX, int downY, int upX, int upY) {
            // The four ints are joined with commas, for example (10, 20, 12, 22) gives
            // "10,20,12,22"; ints are never null, so the key is always stored.
            return put("clickPos", downX + "," + downY + "," + upX + "," + upY);
        }

        public Builder setValues(int first, int second, int third, int fourth) {
            return put("values", first + "," + second + "," + third + "," + fourth);
        }

        public Builder setDuration(int duration) {
            return put("duration", duration);
        }

        public Builder setPlayPosition(int position) {
            return put("playPos", position);
        }

        public Builder setScene(int scene) {
            return put("scene", scene);
        }

        public Builder setExtra(String extra) {
            return put("extra", extra);
        }

        public Builder setExtraInfo(String extraInfo) {
            return put("extraInfo", extraInfo);
        }

        public MonitorEvent build() {
            // Copies the map so the built event is not affected by later builder calls.
            return new MonitorEvent(new LinkedHashMap<>(values));
        }
    }
}

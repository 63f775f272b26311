/*
 * Reuses all of EventStore's storage logic against a different table and a different counter
 * preference key; the flag accessors stay inherited.
 */
package com.bytedance.sdk.openadsdk.cache;

import android.content.Context;

public class ReportEventStore extends EventStore {

    private static short[] $ = new short[214];

    public ReportEventStore(Context context) {
        super(context);
    }

    @Override
    public String getTableName() {
        return $(201, 214, 2646);
    }

    @Override
    public int getCounter() {
        return prefs.getInt($(174, 201, 7501), 0);
    }

    @Override
    public void setCounter(int count) {
        prefs.putInt($(147, 174, 5027), count);
    }

    /**
     * Static string produced by $; none of the storage methods here refer to it.
     */
    public static String getStoreName() {
        return $(0, 147, 4628);
    }

    private static String $(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) ($[start + i] ^ key);
        }
        return new String(chars);
    }
}

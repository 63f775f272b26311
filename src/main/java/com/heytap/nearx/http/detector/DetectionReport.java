/*
 * Collects named string results for one detection run and hands them, with the run's name, to a
 * DetectionCallback. addResult and recordError only fill the map; nothing reaches the callback
 * until deliver is called.
 */
package com.heytap.nearx.http.detector;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DetectionReport {
    private final String name;
    private final DetectionCallback listener;
    /**
     * Insertion-ordered; a repeated key replaces its value but keeps its first position. The same
     * map object is passed to the callback, so entries added after deliver are visible through it.
     */
    private final Map<String, String> results;

    public DetectionReport(String str, DetectionCallback detectionCallback) {
        Intrinsics.checkParameterIsNotNull(str, $(0, 6, 3442));
        Intrinsics.checkParameterIsNotNull(detectionCallback, $(6, 14, 7717));
        this.name = str;
        this.listener = detectionCallback;
        this.results = new LinkedHashMap<>();
    }

    public final void addResult(String str, String str2) {
        Intrinsics.checkParameterIsNotNull(str, $(28, 31, 4000));
        Intrinsics.checkParameterIsNotNull(str2, $(31, 36, 1459));
        this.results.put(str, str2);
    }

    /**
     * Stores the exception message under a fixed key from the string table; a null message is
     * stored as the text "null" by String.valueOf, and a second error overwrites the first.
     */
    public final void recordError(IOException iOException) {
        Intrinsics.checkParameterIsNotNull(iOException, $(14, 15, 148));
        Map<String, String> map = this.results;
        String key = $(15, 28, 5230);
        String message = iOException.getMessage();
        map.put(key, String.valueOf(message));
    }

    /**
     * Hands the collected results to the callback the run was started with.
     */
    public final void deliver() {
        // May be called more than once; each call passes the same map again.
        this.listener.onDetected(this.name, this.results);
    }

    private static short[] $ = {3350, 3357, 3359, 3347, 3355, 3356, 7753, 7756, 7766, 7761, 7744, 7755, 7744, 7767, 241, 5152, 5163, 5178, 5169, 5163, 5174, 5165, 5163, 5182, 5178, 5159, 5153, 5152, 4043, 4037, 4057, 1477, 1490, 1503, 1478, 1494};

    /**
     * Rebuilds a string from table entries i up to i2 (exclusive), XORing each with i3.
     */
    private static String $(int i, int i2, int i3) {
        char[] cArr = new char[(i2 - i)];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) ($[i + i4] ^ i3);
        }
        return new String(cArr);
    }
}

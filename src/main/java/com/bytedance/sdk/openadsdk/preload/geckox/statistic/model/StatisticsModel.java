/*
 * Adds to EventStatistic the update check's request sections, kept as strings, and what came back:
 * network type, HTTP code and response headers.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.statistic.model;

import java.util.Map;

/**
 * The event of an update check: what was asked and how the server answered.
 */
public class StatisticsModel extends EventStatistic {
    public String local;
    public String deployments;
    public String custom;
    public String networkType;
    public int httpCode;
    public String responseHeaders;

    /**
     * A null map gives null and an empty map gives "". Otherwise each entry becomes one "key:
     * value" line in the map's iteration order, so {"a":"1"} gives "a: 1\n".
     */
    public static String formatHeaders(Map<String, String> headers) {
        if (headers == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            sb.append(header.getKey()).append(": ").append(header.getValue()).append('\n');
        }
        return sb.toString();
    }
}

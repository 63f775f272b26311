/*
 * An immutable record of one request's outcome. It is created only through Builder, whose
 * constructor takes the six required values; currentTime defaults to the moment the builder was
 * made and ext is optional. toJson turns the event into the JSON that
 * RequestStatisticManager.report queues as a record's data.
 */
package com.ixtavio.cmn.biz.requeststatistic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request's outcome: what was asked, on which network, the answer's code, the times spent,
 * a result flag and an extra note.
 */
public final class StatisticEvent {
    public final String name;
    public final String networkType;
    public final long code;
    public final long totalTime;
    public final long responseTime;
    public final String result;
    /**
     * Also used by report as the stored record's timestamp.
     */
    public final long currentTime;
    public final String ext;

    private StatisticEvent(Builder builder) {
        name = builder.name;
        networkType = builder.networkType;
        code = builder.code;
        totalTime = builder.totalTime;
        responseTime = builder.responseTime;
        result = builder.result;
        currentTime = builder.currentTime;
        ext = builder.ext;
    }

    /**
     * Uses short keys: networkType becomes "net", totalTime "total", responseTime "response" and
     * currentTime "time". With org.json, a null String field such as an unset ext leaves its key
     * out of the object.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("name", name).put("net", networkType).put("code", code)
                .put("total", totalTime).put("response", responseTime).put("result", result)
                .put("time", currentTime).put("ext", ext);
    }

    public static final class Builder {
        private final String name;
        private final String networkType;
        private final long code;
        private final long totalTime;
        private final long responseTime;
        private final String result;
        /**
         * Taken when the builder is constructed, not when build is called, so a builder that is
         * held for a while records that earlier time unless setCurrentTime overrides it.
         */
        private long currentTime = System.currentTimeMillis();
        private String ext;

        public Builder(String name, String networkType, long code, long totalTime, long responseTime, String result) {
            this.name = name;
            this.networkType = networkType;
            this.code = code;
            this.totalTime = totalTime;
            this.responseTime = responseTime;
            this.result = result;
        }

        public Builder setCurrentTime(long currentTime) {
            this.currentTime = currentTime;
            return this;
        }

        public Builder setExt(String ext) {
            this.ext = ext;
            return this;
        }

        public StatisticEvent build() {
            return new StatisticEvent(this);
        }
    }
}

package com.heytap.trace;

import com.heytap.cache.util.TimeUtil;

import java.net.URI;
import java.util.Random;
import java.util.UUID;

/**
 * Starts the record of a traced call, for the calls that the sampling ratio picks.
 */
public final class TraceRecordFactory {
    public static final Companion Companion = new Companion();

    private TraceRecordFactory() {
    }

    public static final class Companion {
        private static final char SEPARATOR = '\n';
        private final Random random = new Random();

        private Companion() {
        }

        /**
         * The call's url and method, and the trace id it already carries (null or empty for a new
         * trace).
         */
        public static String resolveKey(String url, String method, String traceId) {
            return url + SEPARATOR + method + SEPARATOR + (traceId == null ? "" : traceId);
        }

        /**
         * A new record for the call, or null when the call is not sampled (ratio in percent).
         */
        public static TraceRecord findRecord(String key, Integer samplingRatio) {
            int ratio = samplingRatio == null ? 0 : samplingRatio;
            if (ratio <= 0 || (ratio < 100 && TraceRecordFactory.Companion.random.nextInt(100) >= ratio)) {
                return null;
            }
            String[] parts = key.split(String.valueOf(SEPARATOR), -1);
            TraceRecord record = new TraceRecord();
            URI uri = URI.create(parts[0]);
            record.setProtocol(uri.getScheme());
            record.setHost(uri.getHost());
            record.setPath(uri.getRawPath());
            record.setMethod(parts.length > 1 ? parts[1] : "");
            String spanId = newId();
            boolean continued = parts.length > 2 && !parts[2].isEmpty();
            record.setTraceId(continued ? parts[2] : newId() + newId());
            record.setParentSpanId(continued ? parts[2] : spanId);
            record.setSpanId(spanId);
            record.setStartTime(TimeUtil.now());
            return record;
        }

        private static String newId() {
            return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        }
    }
}

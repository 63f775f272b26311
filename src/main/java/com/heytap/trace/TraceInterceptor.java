/*
 * Wraps one HTTP call with trace recording. It builds a key from the request URL, the name
 * argument and one request header, then asks TraceRecordFactory for a record at the configured
 * sampling ratio. With no record the request goes straight to next and nothing else happens. With
 * a record, trace and span ids are written into the request headers, the call runs, and the record
 * is filled with end time, status and content type or error details. The record is then handed to
 * the UploadDispatcher built from the same config, and upload failures are swallowed.
 */
package com.heytap.trace;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.heytap.cache.util.TimeUtil;
import com.heytap.nearx.http.HttpRequest;
import com.heytap.nearx.http.HttpResponse;

import java.io.IOException;
import java.util.Map;

public final class TraceInterceptor implements Interceptor {

    /**
     * Character table read by decrypt in half-open slices, each XOR-ed with its own key, so every
     * slice bound used below must stay aligned with this array's layout.
     */
    private static short[] encoded = {4697, 4687, 4702, 4702, 4675, 4676, 4685, 4697, 4729, 4702, 4677, 4696, 4687,
            1338, 1325, 1337, 1341, 1325, 1339, 1340, 211, 219, 202, 214, 209, 218, 5398, 5396, 5385, 5381, 5379, 5397,
            5397, 5413, 5390, 5383, 5391, 5384, 6985, 7022, 7026, 7029, 7266, 7268, 7287, 7285, 7283, 7263, 7282, 8336,
            8345, 8330, 8345, 8336, 4304, 4293, 4310, 4291, 4289, 4304, 4333, 4308, 6043, 6028, 6028, 6033, 6028, 1350,
            1361, 1361, 1356, 1361, 9715, 9701, 9703, 9709, 9701, 9710, 9716};

    public static final Companion Companion = new Companion((byte) 0);

    private final TraceConfig config;
    /**
     * Created once in the constructor from the same config; upload only delegates to it.
     */
    private final UploadDispatcher recorder;

    @Override
    public final void upload(TraceRecord record) throws Exception {
        // Exceptions from the dispatcher reach the caller here, but intercept calls this inside a
        // catch that drops them.
        Intrinsics.checkParameterIsNotNull(record, decrypt(72, 79, 9600));
        this.recorder.upload(record);
    }

    @Override
    public final int getSamplingRatio() {
        return this.config.getSamplingRatio();
    }

    @Override
    public final HttpResponse intercept(HttpRequest request, final String name, Function1<? super HttpRequest, HttpResponse> next) {
        try {
            Intrinsics.checkParameterIsNotNull(request, decrypt(13, 20, 1352));
            Intrinsics.checkParameterIsNotNull(name, decrypt(20, 26, 190));
            Intrinsics.checkParameterIsNotNull(next, decrypt(26, 38, 5478));

            String url = request.getUrl();
            String attribute = (String) request.getHeaders().get(decrypt(38, 42, 6913));
            String key = TraceRecordFactory.Companion.resolveKey(url, name, attribute);
            // The ratio is passed to findRecord, which alone decides whether this request gets a
            // record.
            int sampling = getSamplingRatio();

            TraceRecord record = TraceRecordFactory.Companion.findRecord(key, Integer.valueOf(sampling));
            // A null record means the request is not traced: no headers are added, no timing is
            // recorded and nothing is uploaded.
            if (record == null) {
                return next.invoke(request);
            }

            HttpResponse response;
            try {
                // next.invoke() may throw IOException without declaring it; this lets the handler below compile
                if (false) {
                    throw (IOException) null;
                }
                Map<String, String> map = request.getHeaders();
                String traceIdKey = decrypt(42, 49, 7190);
                String traceId = record.getTraceId();
                // Null ids are stored as empty strings, so the header map never receives a null
                // value from this method.
                map.put(traceIdKey, traceId == null ? "" : traceId);
                Map<String, String> spanMap = request.getHeaders();
                String spanIdKey = decrypt(49, 54, 8444);
                String spanId = record.getSpanId();
                spanMap.put(spanIdKey, spanId == null ? "" : spanId);
                // Ids are written before next runs, and end time and status are taken only after
                // it returns.
                response = next.invoke(request);
                String s = (String) response.getAttribute(decrypt(54, 62, 4260));
                record.setContentType(s != null ? s : "");
                record.setEndTime(TimeUtil.now());
                // The numeric response code is stored as text, e.g. code 200 becomes "200".
                record.setStatusCode(String.valueOf(response.getCode()));
            } catch (IOException e) {
                record.setEndTime(TimeUtil.now());
                record.setStatusCode(decrypt(67, 72, 1315));
                record.setErrorMessage(e.toString());
                throw e;
            } catch (RuntimeException e) {
                record.setEndTime(TimeUtil.now());
                record.setStatusCode(decrypt(62, 67, 6142));
                record.setErrorMessage(e.toString());
                throw e;
            } finally {
                // Runs on success and failure alike; catching Throwable keeps an upload error from
                // replacing the response or the original exception.
                try {
                    upload(record);
                } catch (Throwable ignored) {
                }
            }
            return response;
        } catch (Throwable thrown) {
            // sneakyThrow never returns, so the throw only satisfies the compiler; it lets checked
            // exceptions such as IOException leave this undeclaring method unchanged.
            throw sneakyThrow(thrown);
        }
    }

    public TraceInterceptor(TraceConfig config) {
        Intrinsics.checkParameterIsNotNull(config, decrypt(0, 13, 4650));
        this.config = config;
        this.recorder = new UploadDispatcher(this.config);
    }

    // each character of the slice is XOR-ed with the key
    private static String decrypt(int start, int end, int key) {
        // The result has end - start characters; e.g. (13, 20) reads indices 13 to 19 and yields 7
        // characters.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }

    // rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the same throwable object is thrown without
        // wrapping.
        throw (T) thrown;
    }

    /**
     * Holds no state; the public byte-taking constructor ignores its argument and forwards to the
     * private one.
     */
    public static final class Companion {

        private Companion() {
        }

        public Companion(byte unused) {
            this();
        }
    }
}

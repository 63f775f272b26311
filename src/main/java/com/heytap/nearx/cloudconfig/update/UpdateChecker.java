/*
 * Builds a protobuf check-update request from app and device details, sends it to a server as part
 * of the URL, and turns the reply into a CheckUpdateConfigResponse. checkUpdate takes a
 * per-version snapshot of the ConfigCache, wraps its fields in a SystemCondition and passes the
 * finished request to fetchConfig. fetchConfig serializes the request with Wire, gzips it, runs it
 * through the PayloadCodec encoder and appends the result to baseUrl before executing it through
 * the HttpExecutor. A successful body is gunzipped and Wire-decoded; every other outcome is logged
 * and becomes a response that carries only the HTTP code, or -1. Every literal string in the class
 * is produced by decode from one shared short array.
 */
package com.heytap.nearx.cloudconfig.update;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import com.heytap.cache.Logger;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigRequest;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse;
import com.heytap.nearx.cloudconfig.bean.SystemCondition;
import com.heytap.nearx.cloudconfig.device.ConfigCache;
import com.heytap.nearx.cloudconfig.system.PayloadCodec;
import com.heytap.nearx.http.HttpExecutor;
import com.heytap.nearx.http.HttpRequest;
import com.heytap.nearx.http.HttpResponse;
import com.squareup.wire.ProtoAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.GzipSink;
import okio.GzipSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

public final class UpdateChecker {

    private final String baseUrl;
    private final HttpExecutor httpClient;
    private final String appId;
    private final ConfigCache systemInfo;
    private final Logger logger;

    public static final Companion Companion = new Companion((byte) 0);

    /**
     * Gzips bytes in memory through Okio; the output buffer starts at the input's size only as an
     * initial capacity and grows as needed.
     */
    private static final byte[] gzip(byte[] bytes) throws Throwable {
        ByteArrayOutputStream output = new ByteArrayOutputStream(bytes.length);
        byte[] compressed;
        try {
            Sink sink = Okio.sink(output);
            BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
            try {
                gzipSink.write(bytes);
            } finally {
                // Closing the gzip sink before toByteArray flushes the buffered data and writes
                // the gzip trailer; reading the output earlier would yield a truncated stream.
                gzipSink.close();
            }
            compressed = output.toByteArray();
            Intrinsics.checkExpressionValueIsNotNull(compressed, decode(413, 443, 3005));
        } finally {
            output.close();
        }
        return compressed;
    }

    /**
     * Has no members; the public byte constructor only forwards to the private one so that the
     * static Companion field can be created.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(byte b) {
            this();
        }
    }

    // XOR-decodes the slice [start, end) of encodedStrings with the given key.
    private static  String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            // Each short is XORed with key and narrowed to a char, so the result has end - start
            // characters; decode(12, 21, key), for example, yields nine.
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Holds the encoded text of every literal in the class back to back, addressed only by [start,
     * end) ranges, so inserting or removing a value shifts every slice after it.
     */
    private  static short[] encodedStrings = {6237, 6226, 6231, 6235, 6224, 6218, 9733, 9734, 9742, 9742, 9740, 9755, 3883, 3886, 3898, 3903, 3882, 3899, 3851, 3884, 3890, 5312, 5314, 5343, 5332, 5317, 5331, 5316, 5369, 5332, 3468, 3456, 3477, 3458, 3465, 3490, 3470, 3471, 3461, 3464, 3477, 3464, 3470, 3471, 3474, 4054, 4093, 4080, 4086, 4094, 4032, 4069, 4081, 4084, 4065, 4080, 4054, 4090, 4091, 4083, 4092, 4082, 4039, 4080, 4068, 4064, 4080, 4070, 4065, 12211, 4039, 4080, 4068, 4064, 4080, 4070, 4065, 3999, 4021, 4021, 4021, 4021, 4021, 4021, 4021, 4021, 4021, 4021, 4021, 4021, 4021, 4021, 4021, 4021, 4028, 5219, 5184, 5202, 5188, 5143, 5141, 5135, 5190, 5188, 5205, 5236, 5203, 5197, 5220, 5199, 5186, 5198, 5189, 5188, 5203, 5129, 5128, 5135, 5188, 13319, 5121, 5121, 5121, 5128, 5135, 5190, 5211, 5192, 5201, 5129, 5128, 5163, 5121, 5121, 5121, 5121, 5121, 5121, 5121, 5121, 5121, 5121, 5121, 5121, 5128, 2311, 5069, 5001, 4996, 5007, 5010, 5078, 2828, 2897, 2908, 2903, 2890, 2830, 3183, 3168, 3171, 3193, 3176, 3155, 3183, 3171, 3170, 3178, 3155, 3196, 3198, 3171, 3176, 3193, 3183, 3192, 3155, 3173, 3176, 2195, 2196, 2186, 2268, 2246, 4477, 4439, 4477, 4399, 4408, 4396, 4392, 4408, 4398, 4393, 4455, 4477, 46, 4, 46, 124, 107, 125, 126, 97, 96, 125, 107, 46, 5328, 5371, 5366, 5360, 5368, 5318, 5347, 5367, 5362, 5351, 5366, 5313, 5366, 5346, 5350, 5366, 5344, 5351, 3653, 3694, 3683, 3685, 3693, 3667, 3702, 3682, 3687, 3698, 3683, 3653, 3689, 3688, 3680, 3695, 3681, 3668, 3683, 3701, 3702, 3689, 3688, 3701, 11808, 3698, 3630, 3631, 3596, 3622, 3622, 3622, 3622, 3622, 3622, 3622, 3622, 3622, 3622, 3622, 3622, 3622, 3622, 3622, 3622, 3622, 3622, 3622, 3622, 3622, 3707, 6047, 6040, 6022, 6096, 6090, 772, 776, 772, 854, 833, 853, 849, 833, 855, 848, 798, 772, 3278, 3300, 3278, 3211, 3228, 3228, 3201, 3228, 3278, 3228, 3211, 3229, 3230, 3201, 3200, 3229, 3211, 3284, 3278, 3213, 3201, 3210, 3211, 3253, 5396, 5477, 5481, 5409, 5420, 5416, 5421, 5420, 5435, 5394, 7516, 7469, 7435, 7457, 7523, 7534, 7525, 7544, 7483, 7514, 5688, 5701, 4166, 4161, 4191, 4105, 4115, 1938, 1950, 1938, 1984, 2007, 1987, 1991, 2007, 1985, 1990, 1928, 1938, 6706, 6680, 6706, 6775, 6752, 6752, 6781, 6752, 6706, 6696, 4013, 4013, 8296, 8303, 8305, 8231, 8253, 2513, 2525, 2513, 2435, 2452, 2432, 2436, 2452, 2434, 2437, 2507, 2513, 5946, 5904, 5946, 6015, 5992, 5992, 6005, 5992, 5946, 5920, 2413, 2374, 2379, 2381, 2373, 2427, 2398, 2378, 2383, 2394, 2379, 2428, 2379, 2399, 2395, 2379, 2397, 2394, 3039, 3012, 3017, 3032, 3058, 3016, 3017, 3021, 3016, 3017, 3054, 3017, 3023, 3032, 3036, 3024, 2963, 3017, 3026, 3071, 3012, 3017, 3032, 3068, 3023, 3023, 3036, 3012, 2965, 2964, 386, 415, 398, 390, 408};


    public UpdateChecker(HttpExecutor httpExecutor, Logger logger, String baseUrl, String appId, ConfigCache configCache) {
        // Each argument is null-checked before any field is assigned, so a null argument throws
        // before the object is built.
        Intrinsics.checkParameterIsNotNull(httpExecutor, decode(0, 6, 6206));
        Intrinsics.checkParameterIsNotNull(logger, decode(6, 12, 9833));
        Intrinsics.checkParameterIsNotNull(baseUrl, decode(12, 21, 3934));
        Intrinsics.checkParameterIsNotNull(appId, decode(21, 30, 5296));
        Intrinsics.checkParameterIsNotNull(configCache, decode(30, 45, 3553));
        this.httpClient = httpExecutor;
        this.logger = logger;
        this.baseUrl = baseUrl;
        this.appId = appId;
        this.systemInfo = configCache;
    }

    /**
     * Returns the decoded server reply on success; on an HTTP failure, an IOException or a timeout
     * it logs the details and returns a response holding only the status code. Any other Throwable
     * is rethrown unchecked.
     */
    private final CheckUpdateConfigResponse fetchConfig(CheckUpdateConfigRequest checkUpdateConfigRequest) {
        try {
            PayloadCodec.Encoder encoder = PayloadCodec.getEncoder();
            byte[] encode = CheckUpdateConfigRequest.ADAPTER.encode(checkUpdateConfigRequest);
            Intrinsics.checkExpressionValueIsNotNull(encode, decode(45, 95, 3989));
            // The order is Wire encoding, then gzip, then PayloadCodec encoding; the receiving
            // side has to undo these steps in reverse.
            byte[] encoded = encoder.encode(gzip(encode));
            String payload = new String(encoded, 0, 0, encoded.length);
            Intrinsics.checkExpressionValueIsNotNull(payload, decode(95, 145, 5153));
            StringBuilder append;
            String separator;
            // The separator depends on whether baseUrl already contains one particular decoded
            // character; each branch appends a different six-character decoded string before the
            // payload.
            if (StringsKt.contains(this.baseUrl, decode(145, 146, 2360), false)) {
                append = new StringBuilder();
                append.append(this.baseUrl);
                separator = decode(146, 152, 5099);
            } else {
                append = new StringBuilder();
                append.append(this.baseUrl);
                separator = decode(152, 158, 2867);
            }
            String str = append.append(separator).append(payload).toString();
            HttpRequest.Builder builder = new HttpRequest.Builder().setUrl(str);
            String key = decode(158, 179, 3084);
            String product_id = checkUpdateConfigRequest.getProduct_id();
            // The product id goes into a decoded header name, and an empty string is sent when it
            // is null. setTimeouts receives the fixed values 10000, 10000 and -1.
            HttpRequest request = builder.addHeader(key, product_id == null ? "" : product_id).setTimeouts(10000, 10000, -1).build();
            // Stays null if execute throws, which is how the fallback response at the end gets the
            // code -1.
            HttpResponse response = null;
            result: {
                StringBuilder failure;
                try {
                    // Lets the checked TimeoutException be caught; the executor may throw it undeclared.
                    if (false) {
                        throw (TimeoutException) null;
                    }
                    response = httpClient.execute(request);
                    // Success requires both a successful status and a non-null body; anything else
                    // falls through to the failure log below.
                    if (response.isSuccessful() && response.getBody() != null) {
                        ProtoAdapter<CheckUpdateConfigResponse> adapter = CheckUpdateConfigResponse.ADAPTER;
                        byte[] body = response.getBody();
                        if (body == null) {
                            Intrinsics.throwNpe();
                        }
                        Source source = Okio.source(new ByteArrayInputStream(body));
                        // The response body is treated as gzip data; the source is closed in
                        // finally even if reading fails.
                        BufferedSource gzipSource = Okio.buffer(new GzipSource(source));
                        byte[] bytes;
                        try {
                            bytes = gzipSource.readByteArray();
                        } finally {
                            gzipSource.close();
                        }
                        CheckUpdateConfigResponse configResponse = adapter.decode(bytes);
                        String message = new StringBuilder(decode(179, 184, 2278)).append(request.getUrl())
                                .append(decode(184, 196, 4445)).append(checkUpdateConfigRequest)
                                .append(decode(196, 208, 14)).append(configResponse).toString();
                        // Successful exchanges are logged at debug level with the URL, the request
                        // and the decoded response.
                        Logger.debug(logger, decode(208, 226, 5267), String.valueOf(message), null, null, 12);
                        Intrinsics.checkExpressionValueIsNotNull(configResponse, decode(226, 276, 3590));
                        return configResponse;
                    }
                    // The non-success message includes the status code, the status message and the
                    // body as UTF-8 text, or "null" when there is no body.
                    StringBuilder builder2 = new StringBuilder(decode(276, 281, 6122)).append(request.getUrl())
                            .append(decode(281, 293, 804)).append(checkUpdateConfigRequest)
                            .append(decode(293, 317, 3310)).append(response.getCode())
                            .append(decode(317, 327, 5449)).append(response.getMessage())
                            .append(decode(327, 337, 7425));
                    byte[] body = response.getBody();
                    logFailure(this, builder2.append(body != null ? new String(body, Charsets.UTF_8) : null)
                            .append(decode(337, 339, 5733)).toString());
                    // Leaves the labeled block so the shared logFailure after the catches does not
                    // log this failure a second time.
                    break result;
                } catch (IOException e) {
                    failure = new StringBuilder(decode(368, 373, 8221));
                    failure.append(request.getUrl());
                    failure.append(decode(373, 385, 2545));
                    failure.append(checkUpdateConfigRequest);
                    failure.append(decode(385, 395, 5914));
                    failure.append(e);
                    failure.append(' ');
                } catch (TimeoutException e) {
                    failure = new StringBuilder(decode(339, 344, 4147));
                    failure.append(request.getUrl());
                    failure.append(decode(344, 356, 1970));
                    failure.append(checkUpdateConfigRequest);
                    failure.append(decode(356, 366, 6674));
                    failure.append(e);
                    failure.append(decode(366, 368, 3981));
                }
                logFailure(this, failure.toString());
            }
            // Example: a 500 reply yields a response with code 500, and an execute call that
            // throws yields -1. The other four constructor arguments are null.
            return new CheckUpdateConfigResponse(response != null ? Integer.valueOf(response.getCode()) : Integer.valueOf(-1),
                    null, null, null, null, 30, null);
        } catch (Throwable th) {
            // sneakyThrow rethrows the original Throwable without wrapping it, so checked
            // exceptions from gzip or the codec reach the caller even though fetchConfig declares
            // none.
            throw sneakyThrow(th);
        }
    }

    /**
     * Builds the request for the given config items using the device state recorded for version,
     * and returns whatever fetchConfig returns, including its fallback responses.
     */
    public final CheckUpdateConfigResponse checkUpdate(List<CheckUpdateConfigItem> list, int version) {
        Intrinsics.checkParameterIsNotNull(list, decode(443, 448, 491));
        // Every device field below is read from this per-version snapshot, not from systemInfo
        // directly.
        ConfigCache info = this.systemInfo.forVersion(version);
        Object requestCompanion = CheckUpdateConfigRequest.Companion;
        String str = this.appId;
        Object conditionCompanion = SystemCondition.Companion;
        String regionCode = info.getRegionCode();
        String packageName = info.getPackageName();
        Integer versionCode = info.getVersionCode();
        String buildNumber = info.getBuildNumber();
        String channelId = info.getChannelId();
        String model = info.getModel();
        Integer platformVersion = info.getPlatformVersion();
        String romVersion = info.getRomVersion();
        String osVersion = info.getOsVersion();
        Integer androidVersion = info.getAndroidVersion();
        Integer networkType = info.getNetworkType();
        // The snapshot values are passed in the constructor's parameter order, which differs from
        // the order they were read above; romVersion, for example, comes before platformVersion.
        SystemCondition condition = new SystemCondition(packageName, versionCode, buildNumber, channelId, model,
                romVersion, platformVersion, osVersion, regionCode, androidVersion, networkType, null, 2048, null);
        Map<String, String> customParams = info.getCustomParams();
        // The request combines the item list, appId, the condition and the snapshot's custom
        // parameters.
        return fetchConfig(new CheckUpdateConfigRequest(list, str, condition, customParams, null, 16, null));
    }

    private final void log(Object message, String tag) {
        // Failures are written at error level under the tag chosen by the caller.
        Logger.error(this.logger, tag, String.valueOf(message), null, null, 12);
    }

    private static void logFailure(UpdateChecker updateChecker, Object message) {
        // Every failure message is logged under the same decoded tag.
        updateChecker.log(message, decode(395, 413, 2350));
    }

    /**
     * The generic T lets a checked Throwable be thrown without a throws clause at the call site.
     * The method never returns, so callers can write "throw sneakyThrow(th)" to satisfy flow
     * analysis.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}

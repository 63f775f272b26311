/*
 * Runs each MixnetRequest synchronously on one lazily built OkHttpClient and turns the OkHttp
 * Response into a MixnetResponse. A request goes through execute, which first ensures a client:
 * initClient locks on initLock and calls getClient, and createClient builds one process-wide
 * sharedClient from NetConfig (timeouts, SSL, hostname verifier) and the HeyConfig settings that
 * buildHeyConfig assembles. While a call runs, it is held in pendingCalls under its requestId,
 * guarded by callLock, and takeCall removes it in execute's finally block. toResponse copies the
 * status, message, body stream and headers, and parses one header as a number. Log texts come from
 * decrypt slices of encodedStrings.
 */
package com.ixtavio.cmn.func.mixnet.okhttp;

import android.content.Context;
import android.net.SSLSessionCache;
import android.text.TextUtils;

import com.heytap.cache.LogLevel;
import com.heytap.httpdns.env.HttpDnsConfig;
import com.heytap.httpdns.env.ServerConfig;
import com.heytap.nearx.okhttp.extension.HeyConfig;
import com.heytap.nearx.okhttp.extension.api.IPv6Config;
import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.heytap.nearx.taphttp.statitics.HttpStatConfig;
import com.heytap.nearx.taphttp.statitics.StatisticCallback;
import com.heytap.trace.TraceConfig;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.func.mixnet.MixnetEnv;
import com.ixtavio.cmn.func.mixnet.api.HeaderProvider;
import com.ixtavio.cmn.func.mixnet.api.MixnetRequest;
import com.ixtavio.cmn.func.mixnet.api.MixnetResponse;
import com.ixtavio.cmn.func.mixnet.api.config.AppTraceOptions;
import com.ixtavio.cmn.func.mixnet.api.config.CloudConfigOptions;
import com.ixtavio.cmn.func.mixnet.api.config.HeyConfigOptions;
import com.ixtavio.cmn.func.mixnet.api.config.HttpDnsOptions;
import com.ixtavio.cmn.func.mixnet.api.config.Ipv6Options;
import com.ixtavio.cmn.func.mixnet.api.config.NetConfig;
import com.ixtavio.cmn.func.mixnet.api.config.StatOptions;
import com.ixtavio.cmn.func.mixnet.okhttp.support.NetConfigProvider;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The client field is per instance, but it is filled from the static sharedClient, so every
 * instance in the process ends up on the same OkHttpClient once one has been built.
 */
public class OkHttpNetwork implements MixnetEngine {
    /**
     * A map whose get reads straight from the attached OkHttp Headers when headers is set, so a
     * lookup uses OkHttp's case-insensitive, last-value rule instead of the copied entries; the
     * copied entries answer only while headers is null.
     */
    private static final class HeaderMap<K, V> extends HashMap<K, V> {
        Headers headers;

        @Override
        public final V get(Object obj) {
            // A null key returns null without touching the headers or the map.
            if (obj == null) {
                return null;
            }
            // Keys must be Strings; any other key type fails this cast with a ClassCastException.
            String name = (String) obj;
            Headers headers = this.headers;
            if (headers == null) {
                return super.get(obj);
            }
            String value = headers.get(name);
            // Every header read is logged with its name and value, including values that are
            // absent.
            LoganLogger.debug(decrypt(0, 23, -25838), decrypt(23, 38, -32027) + name + decrypt(38, 45, -27249) + value);
            if (value != null) {
                return (V) value;
            }
            return null;
        }

        private HeaderMap() {
        }

        HeaderMap(byte b) {
            this();
        }

        // Decodes the slice [start, end) of the encoded table by XOR with the key.
        private static String decrypt(int start, int end, int key) {
            char[] cArr = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                cArr[i] = (char) (encodedStrings[start + i] ^ key);
            }
            return new String(cArr);
        }

        /**
         * Encoded characters for this nested class's log texts; each decrypt call picks its slice
         * by start and end index.
         */
        private static short[] encodedStrings = {-25766, -25754, -25754, -25758, -25786, -25741, -25758, -25769, -25750, -25754, -25737, -25760, -25732, -25741, -25730, -25766, -25754, -25754, -25758, -25765, -25729, -25758, -25730, -32083, -32128, -32124, -32127, -32128, -32105, -32088, -32124, -32107, -32059, -32117, -32124, -32120, -32128, -32033, -27217, -27143, -27154, -27165, -27142, -27158, -27211};
    }

    /**
     * Answers getHeader from the OkHttp Headers it was built with; with null headers every lookup
     * returns null.
     */
    private static final class HeaderAccessor implements HeaderProvider {
        private Headers headers;
        private Map<String, String> headerMap = null;

        @Override
        public final String getHeader(String name) {
            Headers headers = this.headers;
            if (headers != null) {
                return headers.get(name);
            }
            return null;
        }

        /**
         * Besides keeping the Headers, the constructor copies each non-null header name and its
         * value into headerMap; any exception during the copy is swallowed, so construction never
         * fails because of it.
         */
        public HeaderAccessor(Headers headers) {
            this.headers = headers;
            if (this.headers != null) {
                try {
                    this.headerMap = new HashMap<>();
                    for (String name : this.headers.names()) {
                        if (name != null) {
                            // Headers.get keeps only the last value, so a header sent several
                            // times ends up with a single entry here.
                            this.headerMap.put(name, this.headers.get(name));
                        }
                    }
                } catch (Exception unused) {
                }
            }
        }
    }

    /**
     * Set once by initClient and never reset; it stays null while client creation keeps failing.
     */
    private OkHttpClient client;
    private Object initLock = new Object();
    /**
     * In-flight calls keyed by requestId; a second request with the same id replaces the earlier
     * entry.
     */
    private HashMap<Long, Call> pendingCalls = new HashMap<>();
    /**
     * Guards every read and write of pendingCalls, since execute may run on several threads at
     * once.
     */
    private Object callLock = new Object();

    /**
     * Removes and returns the call registered under requestId, or returns null if none is
     * registered; any exception is logged and also yields null.
     */
    private Call takeCall(long requestId) {
        try {
            synchronized (this.callLock) {
                Call call = this.pendingCalls.get(Long.valueOf(requestId));
                if (call != null) {
                    this.pendingCalls.remove(Long.valueOf(requestId));
                    return call;
                }
            }
        } catch (Exception e) {
            LoganLogger.debug(decrypt(297, 320, 108), decrypt(320, 345, 2041), e);
        }
        return null;
    }

    @Override
    public final void init(Context context) {
        initClient(context);
    }

    @Override
    public final MixnetResponse execute(Context context, MixnetRequest mixnetRequest) {
        LoganLogger.debug(decrypt(732, 755, 3338), decrypt(755, 763, 7864));
        if (mixnetRequest != null && context != null) {
            try {
                // The application context is passed so the shared client never holds an Activity.
                initClient(context.getApplicationContext());
                OkHttpClient okHttpClient = this.client;
                if (okHttpClient != null) {
                    Request request = null;
                    if (mixnetRequest != null) {
                        Request.Builder builder = new Request.Builder();
                        if (mixnetRequest.headers != null) {
                            for (String name : mixnetRequest.headers.keySet()) {
                                // addHeader appends values, so each map entry becomes one header
                                // line.
                                builder.addHeader(name, mixnetRequest.headers.get(name));
                            }
                        }
                        // When the method equals the first encoded literal, OkHttp's get() is set;
                        // otherwise the request keeps the builder's default method unless the next
                        // check matches.
                        if (decrypt(763, 766, 8394).equals(mixnetRequest.method)) {
                            builder = builder.url(mixnetRequest.url).get();
                        } else {
                            if (decrypt(766, 770, 898).equals(mixnetRequest.method)) {
                                // The body is sent with no media type; a null body becomes an
                                // empty byte array, so the second method literal always carries a
                                // body. Any other method string ignores the body and keeps
                                // OkHttp's default GET.
                                builder.post(RequestBody.create(null, mixnetRequest.body != null ? mixnetRequest.body : new byte[0]));
                            }
                            builder = builder.url(mixnetRequest.url);
                        }
                        request = builder.build();
                    }
                    if (request != null) {
                        LoganLogger.debug(decrypt(770, 793, 3860), request.toString());
                        Call newCall = okHttpClient.newCall(request);
                        // The call is registered under the request's id before it runs, so
                        // takeCall can find it while the call is in flight.
                        long requestId = mixnetRequest.requestId;
                        LoganLogger.debug(decrypt(793, 816, 984), decrypt(816, 834, 3233) + String.valueOf(requestId));
                        if (newCall != null) {
                            synchronized (this.callLock) {
                                this.pendingCalls.put(Long.valueOf(requestId), newCall);
                                LoganLogger.debug(decrypt(834, 857, 1284), decrypt(857, 882, 2170) + this.pendingCalls.size());
                            }
                        }
                        // execute blocks the calling thread until the response headers arrive or a
                        // timeout fires.
                        MixnetResponse response = toResponse(newCall.execute());
                        StringBuilder sb = new StringBuilder();
                        sb.append(decrypt(905, 916, 1222));
                        sb.append(response == null ? decrypt(916, 920, 7835) : response.toString());
                        LoganLogger.debug(decrypt(882, 905, 7273), sb.toString());
                        return response;
                    }
                }
            } catch (Exception e) {
                LoganLogger.debug(decrypt(920, 943, 342), decrypt(943, 956, 341), e);
            } finally {
                // Runs on every exit from the try, including the normal return, so the registered
                // call never outlives this method.
                takeCall(mixnetRequest.requestId);
            }
            return null;
        }
        return null;
    }

    /**
     * Double-checked under initLock, so only one thread builds the client. The build time in
     * milliseconds is logged. If getClient returns null, the field stays null and the next call
     * tries again.
     */
    private void initClient(Context context) {
        if (this.client == null) {
            synchronized (this.initLock) {
                if (this.client == null) {
                    Context applicationContext = context.getApplicationContext();
                    long currentTimeMillis = System.currentTimeMillis();
                    this.client = getClient(applicationContext);
                    StringBuilder sb = new StringBuilder();
                    sb.append(decrypt(441, 467, 7874));
                    sb.append(System.currentTimeMillis() - currentTimeMillis);
                    LoganLogger.debug(decrypt(418, 441, 2829), sb.toString());
                }
            }
        }
    }

    /**
     * Turns any exception from createClient into a logged null, so callers only have to check for
     * null.
     */
    private static OkHttpClient getClient(Context context) {
        try {
            return createClient(context);
        } catch (Exception e) {
            LoganLogger.debug(decrypt(694, 717, 6723), decrypt(717, 732, 8576), e);
            return null;
        }
    }

    /**
     * Builds sharedClient at most once, locking on the class and checking again inside the lock.
     * If the build throws, the error is logged, sharedClient stays null and null is returned, so a
     * later call retries the build.
     */
    private static OkHttpClient createClient(Context context) {
        OkHttpClient okHttpClient = sharedClient;
        if (okHttpClient != null) {
            return okHttpClient;
        }
        synchronized (OkHttpNetwork.class) {
            if (sharedClient == null) {
                try {
                    NetConfig netConfig = NetConfigProvider.getNetConfig(context);
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // These 30000 ms defaults apply only when NetConfig is null; otherwise the
                    // values set further down replace them.
                    builder.readTimeout(30000L, TimeUnit.MILLISECONDS);
                    builder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
                    if (netConfig != null) {
                        if (netConfig.sslSocketFactory != null) {
                            LoganLogger.debug(decrypt(467, 490, 2093), decrypt(490, 517, 9161));
                            // With a trust manager the two-argument form is used; otherwise OkHttp
                            // has to work out the trust manager from the factory itself.
                            if (netConfig.trustManager != null) {
                                builder.sslSocketFactory(netConfig.sslSocketFactory, netConfig.trustManager);
                            } else {
                                builder.sslSocketFactory(netConfig.sslSocketFactory);
                            }
                        }
                        if (netConfig.hostnameVerifier != null) {
                            LoganLogger.debug(decrypt(517, 540, 2663), decrypt(540, 567, 7445));
                            builder.hostnameVerifier(netConfig.hostnameVerifier);
                        }
                        // The NetConfig timeouts always replace the defaults; in OkHttp a value of
                        // 0 means no timeout, so a readTimeout of 0 leaves reads unbounded.
                        builder.readTimeout(netConfig.readTimeout, TimeUnit.MILLISECONDS).connectTimeout(netConfig.connectTimeout, TimeUnit.MILLISECONDS);
                        StringBuilder sb = new StringBuilder();
                        sb.append(decrypt(590, 613, 9111));
                        sb.append(netConfig.readTimeout);
                        LoganLogger.debug(decrypt(567, 590, 3737), sb.toString());
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(decrypt(636, 662, 9499));
                        sb2.append(netConfig.connectTimeout);
                        LoganLogger.debug(decrypt(613, 636, 2184), sb2.toString());
                        // The HeyConfig is applied to the OkHttp builder before build() runs, so
                        // its DNS, trace, IPv6 and cache settings end up in sharedClient.
                        buildHeyConfig(netConfig.heyConfigOptions, context).build(context).config(builder);
                    }
                    sharedClient = builder.build();
                } catch (Exception e) {
                    LoganLogger.debug(decrypt(662, 685, 4800), decrypt(685, 694, 3733), e);
                }
            }
            return sharedClient;
        }
    }

    /**
     * Turns HeyConfigOptions into a HeyConfig.Builder. Each feature (HTTP DNS, log level,
     * statistics, cloud config, app trace, IPv6) is added only when its options are present, while
     * the server env, log level and SSL session cache are always set.
     */
    private static HeyConfig.Builder buildHeyConfig(HeyConfigOptions options, Context context) {
        if (options == null) {
            // Null options are replaced by the defaults from HeyConfigOptions.Builder, so the
            // steps below always read a non-null object.
            options = new HeyConfigOptions.Builder().build();
        }
        HeyConfig.Builder builder = new HeyConfig.Builder();
        ServerConfig env = new ServerConfig(MixnetEnv.dnsServers);
        // The plain servers are the default, and the primary ones are used only when MixnetEnv.usePrimaryEnv is set.
        if (MixnetEnv.usePrimaryEnv) {
            env = new ServerConfig(MixnetEnv.primaryDnsServers);
        }
        LoganLogger.debug(decrypt(0, 23, 2598), decrypt(23, 41, 2410) + env);
        builder.setEnv(env);
        if (options.httpDnsOptions != null) {
            LoganLogger.debug(decrypt(41, 64, 2391), decrypt(64, 74, 129) + options.httpDnsOptions.toString());
            HttpDnsOptions dnsOptions = options.httpDnsOptions;
            HttpDnsConfig dnsConfig = null;
            if (dnsOptions != null) {
                String appId = dnsOptions.appId;
                // A null or empty appId falls back to the configured app id.
                if (TextUtils.isEmpty(appId)) {
                    appId = NetConfigProvider.getAppId(context);
                }
                // The explicit DNS items become the white list; the tag, read through TagProvider, the region.
                dnsConfig = new HttpDnsConfig(dnsOptions.dnsOption, dnsOptions.dnsExtra, dnsOptions.dnsItems,
                        dnsOptions.tagSource != null ? new TagProvider(dnsOptions).getTag() : null, null, appId);
            }
            if (dnsConfig != null) {
                builder.useHttpDns(dnsConfig);
            }
        }
        // The logEnabled flag chooses between just two levels: VERBOSE when it is true, ERROR
        // otherwise.
        if (options.logEnabled) {
            builder.setLogLevel(LogLevel.VERBOSE);
            LoganLogger.debug(decrypt(74, 97, 358), decrypt(97, 117, 2774) + LogLevel.VERBOSE);
        } else {
            builder.setLogLevel(LogLevel.ERROR);
            LoganLogger.debug(decrypt(117, 140, 6369), decrypt(140, 160, 3102) + LogLevel.ERROR);
        }
        if (options.statOptions != null) {
            StatOptions.StatListener listener = options.statOptions.listener;
            // Statistics are switched on only when a listener is supplied; the stat config also
            // carries statParam.
            if (listener != null) {
                builder.useHttpStat(new HttpStatConfig(true, new StatisticCallback() {
                    @Override
                    public final void recordCustomEvent(Context context, int eventType, String category, String eventId,
                            Map<String, String> map) {
                    }
                }, options.statOptions.statParam));
            }
        }
        // A disabled cloud config sets no cloud config here, while app trace, IPv6 and the SSL
        // session cache below are still set in that case.
        if (options.cloudConfig != null && options.cloudConfig.enabled) {
            LoganLogger.debug(decrypt(160, 183, 8231), decrypt(183, 193, 541) + options.cloudConfig.toString());
            CloudConfigOptions.Area area = options.cloudConfig.area;
            if (area == null) {
                // A missing area is taken from NetConfigProvider's default for this context.
                area = NetConfigProvider.getDefaultArea(context);
            }
            String areaCode;
            // Maps each area to its index in cloudConfigServers: SECOND to 1, THIRD to 2 and
            // FOURTH to 3. Any other value goes to 0; for example, THIRD selects
            // cloudConfigServers[2].
            switch (area) {
                case SECOND:
                    areaCode = MixnetEnv.cloudConfigServers[1];
                    break;
                case THIRD:
                    areaCode = MixnetEnv.cloudConfigServers[2];
                    break;
                case FOURTH:
                    areaCode = MixnetEnv.cloudConfigServers[3];
                    break;
                default:
                    areaCode = MixnetEnv.cloudConfigServers[0];
                    break;
            }
            builder.setCloudConfig(options.cloudConfig.productId, areaCode);
        }
        if (options.appTraceOptions != null) {
            LoganLogger.debug(decrypt(193, 216, 2191), decrypt(216, 226, 3824) + options.appTraceOptions);
            AppTraceOptions traceOptions = options.appTraceOptions;
            TraceConfig appTrace;
            if (traceOptions == null) {
                appTrace = null;
            } else {
                // The enabled flag and sampleRatio are passed on unchanged from the trace options.
                appTrace = new TraceConfig(traceOptions.enabled, traceOptions.sampleRatio, (byte) 0);
            }
            if (appTrace != null) {
                builder.useAppTrace(appTrace);
            }
        }
        if (options.ipv6Options != null) {
            LoganLogger.debug(decrypt(226, 249, 7480), decrypt(249, 259, 5092) + options.ipv6Options);
            Ipv6Options ipv6Options = options.ipv6Options;
            IPv6Config ipv6Config;
            if (ipv6Options == null) {
                ipv6Config = null;
            } else {
                // All four IPv6 fields are passed on unchanged from Ipv6Options.
                ipv6Config = new IPv6Config(ipv6Options.enabled, ipv6Options.strategy, ipv6Options.timeout, ipv6Options.fallback);
            }
            if (ipv6Config != null) {
                builder.useIPv6Switch(ipv6Config);
            }
        }
        try {
            // The session cache lives in a private app directory (mode 0 is Context.MODE_PRIVATE).
            // If creating it fails, the error is only logged and the client is built without a
            // cache.
            builder.setSSLSessionCache(new SSLSessionCache(context.getDir(decrypt(259, 274, 5864), 0)));
        } catch (Exception e) {
            LoganLogger.debug(decrypt(274, 297, 9686), "", e);
        }
        return builder;
    }

    /**
     * Returns null for a null response. The body stream is handed on unread, so the caller of
     * execute owns it and must read and close it.
     */
    private static MixnetResponse toResponse(Response response) {
        long parsedValue;
        if (response == null) {
            return null;
        }
        int code = response.code();
        LoganLogger.debug(decrypt(345, 368, 5797), decrypt(368, 373, 6835) + String.valueOf(code));
        String message = response.message();
        LoganLogger.debug(decrypt(373, 396, 7475), decrypt(396, 400, 5773) + (message != null ? message : decrypt(400, 404, 8791)));
        InputStream inputStream = null;
        if (response.body() != null) {
            inputStream = response.body().byteStream();
        }
        // The headers are copied through newBuilder().build(), so the response keeps its own
        // Headers instance.
        Headers build = response.headers().newBuilder().build();
        if (build != null) {
            // One named header is parsed as a long. A missing, empty or unparsable value gives -1;
            // for example, "42" gives 42 and "4x" gives -1.
            String headerValue = build.get(decrypt(404, 418, 3441));
            if (!TextUtils.isEmpty(headerValue)) {
                try {
                    parsedValue = Long.parseLong(headerValue);
                } catch (Exception unused) {
                    parsedValue = -1;
                }
                return new MixnetResponse.Builder().setCode(code).setMessage(message).setHeaderNumber(parsedValue).setHeaders(toHeaderMap(build)).setHeaderProvider(new HeaderAccessor(build)).setInputStream(inputStream).build();
            }
        }
        parsedValue = -1;
        // Apart from the fallback -1, this builds the same response as the branch above.
        return new MixnetResponse.Builder().setCode(code).setMessage(message).setHeaderNumber(parsedValue).setHeaders(toHeaderMap(build)).setHeaderProvider(new HeaderAccessor(build)).setInputStream(inputStream).build();
    }

    /**
     * Returns a HeaderMap that holds both the copied entries and the live Headers, so its get
     * follows OkHttp's lookup rules; null headers or any exception during the copy give null.
     */
    private static Map<String, String> toHeaderMap(Headers headers) {
        if (headers == null) {
            return null;
        }
        try {
            Iterator it = headers.names().iterator();
            HeaderMap headerMap = new HeaderMap();
            headerMap.headers = headers;
            while (it.hasNext()) {
                String name = (String) it.next();
                if (name != null) {
                    headerMap.put(name, headers.get(name));
                }
            }
            return headerMap;
        } catch (Exception unused) {
            return null;
        }
    }

    // Decodes the slice [start, end) of the encoded table by XOR with the key.
    private static String decrypt(int start, int end, int key) {
        char[] cArr = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            cArr[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(cArr);
    }

    /**
     * Encoded characters for the outer class's log texts and literals; each decrypt call picks its
     * slice by start and end index.
     */
    private static short[] encodedStrings = {2670, 2642, 2642, 2646, 2674, 2631, 2646, 2659, 2654, 2642, 2627, 2644, 2632, 2631, 2634, 2670, 2642, 2642, 2646, 2671, 2635, 2646, 2634, 2313, 2309, 2308, 2316, 2307, 2317, 2378, 2329, 2319, 2334, 2378, 2347, 2330, 2307, 2351, 2308, 2332, 2378, 2335, 2339, 2339, 2343, 2307, 2358, 2343, 2322, 2351, 2339, 2354, 2341, 2361, 2358, 2363, 2335, 2339, 2339, 2343, 2334, 2362, 2343, 2363, 226, 238, 239, 231, 232, 230, 161, 242, 228, 245, 302, 274, 274, 278, 306, 263, 278, 291, 286, 274, 259, 276, 264, 263, 266, 302, 274, 274, 278, 303, 267, 278, 266, 2741, 2745, 2744, 2736, 2751, 2737, 2806, 2725, 2739, 2722, 2806, 2714, 2745, 2737, 2714, 2739, 2720, 2739, 2746, 2806, 6313, 6293, 6293, 6289, 6325, 6272, 6289, 6308, 6297, 6293, 6276, 6291, 6287, 6272, 6285, 6313, 6293, 6293, 6289, 6312, 6284, 6289, 6285, 3197, 3185, 3184, 3192, 3191, 3193, 3134, 3181, 3195, 3178, 3134, 3154, 3185, 3193, 3154, 3195, 3176, 3195, 3186, 3134, 8303, 8275, 8275, 8279, 8307, 8262, 8279, 8290, 8287, 8275, 8258, 8277, 8265, 8262, 8267, 8303, 8275, 8275, 8279, 8302, 8266, 8279, 8267, 638, 626, 627, 635, 628, 634, 573, 622, 632, 617, 2247, 2299, 2299, 2303, 2267, 2286, 2303, 2250, 2295, 2299, 2282, 2301, 2273, 2286, 2275, 2247, 2299, 2299, 2303, 2246, 2274, 2303, 2275, 3731, 3743, 3742, 3734, 3737, 3735, 3792, 3715, 3733, 3716, 7536, 7500, 7500, 7496, 7532, 7513, 7496, 7549, 7488, 7500, 7517, 7498, 7510, 7513, 7508, 7536, 7500, 7500, 7496, 7537, 7509, 7496, 7508, 4999, 5003, 5002, 4994, 5005, 4995, 5060, 5015, 4993, 5008, 5769, 5772, 5787, 5815, 5787, 5787, 5764, 5815, 5787, 5773, 5787, 5787, 5761, 5767, 5766, 9630, 9634, 9634, 9638, 9602, 9655, 9638, 9619, 9646, 9634, 9651, 9636, 9656, 9655, 9658, 9630, 9634, 9634, 9638, 9631, 9659, 9638, 9658, 36, 24, 24, 28, 56, 13, 28, 41, 20, 24, 9, 30, 2, 13, 0, 36, 24, 24, 28, 37, 1, 28, 0, 1931, 1948, 1940, 1942, 1935, 1948, 1963, 1948, 1928, 1932, 1948, 1930, 1933, 1983, 1931, 1942, 1940, 1972, 1944, 1929, 2009, 1951, 1944, 1936, 1941, 5869, 5841, 5841, 5845, 5873, 5828, 5845, 5856, 5853, 5841, 5824, 5847, 5835, 5828, 5833, 5869, 5841, 5841, 5845, 5868, 5832, 5845, 5833, 6864, 6876, 6871, 6870, 6798, 7547, 7495, 7495, 7491, 7527, 7506, 7491, 7542, 7499, 7495, 7510, 7489, 7517, 7506, 7519, 7547, 7495, 7495, 7491, 7546, 7518, 7491, 7519, 5856, 5886, 5866, 5808, 8761, 8738, 8763, 8763, 3378, 3358, 3359, 3333, 3348, 3359, 3333, 3420, 3389, 3348, 3359, 3350, 3333, 3353, 2885, 2937, 2937, 2941, 2905, 2924, 2941, 2888, 2933, 2937, 2920, 2943, 2915, 2924, 2913, 2885, 2937, 2937, 2941, 2884, 2912, 2941, 2913, 7845, 7847, 7862, 7821, 7849, 7818, 7862, 7862, 7858, 7809, 7854, 7851, 7847, 7852, 7862, 7906, 7841, 7853, 7857, 7862, 7906, 7862, 7851, 7855, 7847, 7928, 2149, 2137, 2137, 2141, 2169, 2124, 2141, 2152, 2133, 2137, 2120, 2143, 2115, 2124, 2113, 2149, 2137, 2137, 2141, 2148, 2112, 2141, 2113, 9130, 9126, 9127, 9135, 9120, 9134, 9193, 9146, 9132, 9149, 9193, 9146, 9146, 9125, 9114, 9126, 9130, 9122, 9132, 9149, 9103, 9128, 9130, 9149, 9126, 9147, 9136, 2607, 2579, 2579, 2583, 2611, 2566, 2583, 2594, 2591, 2579, 2562, 2581, 2569, 2566, 2571, 2607, 2579, 2579, 2583, 2606, 2570, 2583, 2571, 7542, 7546, 7547, 7539, 7548, 7538, 7477, 7526, 7536, 7521, 7477, 7549, 7546, 7526, 7521, 7547, 7540, 7544, 7536, 7491, 7536, 7527, 7548, 7539, 7548, 7536, 7527, 3793, 3821, 3821, 3817, 3789, 3832, 3817, 3804, 3809, 3821, 3836, 3819, 3831, 3832, 3829, 3793, 3821, 3821, 3817, 3792, 3828, 3817, 3829, 9204, 9208, 9209, 9201, 9214, 9200, 9143, 9188, 9202, 9187, 9143, 9189, 9202, 9206, 9203, 9155, 9214, 9210, 9202, 9208, 9186, 9187, 9130, 2240, 2300, 2300, 2296, 2268, 2281, 2296, 2253, 2288, 2300, 2285, 2298, 2278, 2281, 2276, 2240, 2300, 2300, 2296, 2241, 2277, 2296, 2276, 9592, 9588, 9589, 9597, 9586, 9596, 9531, 9576, 9598, 9583, 9531, 9592, 9588, 9589, 9589, 9598, 9592, 9583, 9551, 9586, 9590, 9598, 9588, 9582, 9583, 9510, 4744, 4788, 4788, 4784, 4756, 4769, 4784, 4741, 4792, 4788, 4773, 4786, 4782, 4769, 4780, 4744, 4788, 4788, 4784, 4745, 4781, 4784, 4780, 3836, 3835, 3836, 3809, 3765, 3827, 3828, 3836, 3833, 6667, 6711, 6711, 6707, 6679, 6690, 6707, 6662, 6715, 6711, 6694, 6705, 6701, 6690, 6703, 6667, 6711, 6711, 6707, 6666, 6702, 6707, 6703, 8679, 8677, 8692, 8655, 8683, 8648, 8692, 8692, 8688, 8643, 8684, 8681, 8677, 8686, 8692, 3394, 3454, 3454, 3450, 3422, 3435, 3450, 3407, 3442, 3454, 3439, 3448, 3428, 3435, 3430, 3394, 3454, 3454, 3450, 3395, 3431, 3450, 3430, 7901, 7872, 7901, 7899, 7915, 7873, 7894, 7899, 8333, 8335, 8350, 978, 973, 977, 982, 3932, 3936, 3936, 3940, 3904, 3957, 3940, 3921, 3948, 3936, 3953, 3942, 3962, 3957, 3960, 3932, 3936, 3936, 3940, 3933, 3961, 3940, 3960, 912, 940, 940, 936, 908, 953, 936, 925, 928, 940, 957, 938, 950, 953, 948, 912, 940, 940, 936, 913, 949, 936, 948, 3281, 3284, 3285, 3298, 3264, 3277, 3277, 3201, 3283, 3268, 3280, 3284, 3268, 3282, 3285, 3304, 3269, 3228, 1356, 1392, 1392, 1396, 1360, 1381, 1396, 1345, 1404, 1392, 1377, 1398, 1386, 1381, 1384, 1356, 1392, 1392, 1396, 1357, 1385, 1396, 1384, 2058, 2063, 2062, 2105, 2075, 2070, 2070, 2138, 2071, 2105, 2075, 2070, 2070, 2057, 2103, 2075, 2058, 2132, 2057, 2067, 2048, 2079, 2130, 2131, 2119, 7201, 7197, 7197, 7193, 7229, 7176, 7193, 7212, 7185, 7197, 7180, 7195, 7175, 7176, 7173, 7201, 7197, 7197, 7193, 7200, 7172, 7193, 7173, 1193, 1192, 1172, 1187, 1205, 1206, 1193, 1192, 1205, 1187, 1258, 7925, 7918, 7927, 7927, 286, 290, 290, 294, 258, 311, 294, 275, 302, 290, 307, 292, 312, 311, 314, 286, 290, 290, 294, 287, 315, 294, 314, 304, 301, 304, 310, 262, 300, 315, 310, 373, 307, 308, 316, 313};
    /**
     * Static, so one client is shared by every OkHttpNetwork in the process; only createClient
     * writes it.
     */
    private static OkHttpClient sharedClient = null;
}

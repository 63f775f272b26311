/*
 * Carries stats, cache and download reports between processes through a content provider. The
 * static notify and request methods build a URI from MultiProcessConstants.authority, a fixed path
 * segment and query text, then call ContentResolver.getType on it only to deliver the message,
 * ignoring the result. handleRequest takes the action name from the URI path, decodes its
 * parameters with Encoder and forwards them to lazily created singletons: three Cache queues in
 * CacheHolder, an EventUploadApi and a ReportManager. The senders catch every Throwable, so a
 * missing context or provider means the message is dropped.
 */
package com.bytedance.sdk.openadsdk.multipro.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.cache.Cache;
import com.bytedance.sdk.openadsdk.cache.CacheItem;
import com.bytedance.sdk.openadsdk.cache.CacheStore;
import com.bytedance.sdk.openadsdk.cache.CacheUploader;
import com.bytedance.sdk.openadsdk.cache.EventStore;
import com.bytedance.sdk.openadsdk.cache.ReportEventStore;
import com.bytedance.sdk.openadsdk.cache.strategy.NetworkCondition;
import com.bytedance.sdk.openadsdk.cache.strategy.StrategyProvider;
import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.multipro.Encoder;
import com.bytedance.sdk.openadsdk.multipro.MultiProcessConstants;
import com.bytedance.sdk.openadsdk.multipro.ProviderContract;
import com.bytedance.sdk.openadsdk.report.manager.ReportManager;
import com.bytedance.sdk.openadsdk.stats.event.model.ReportEvent;
import com.bytedance.sdk.openadsdk.report.model.JsonSource;
import com.bytedance.sdk.openadsdk.tracking.DatabaseEventStore;
import com.bytedance.sdk.openadsdk.tracking.EventUploadApi;
import com.bytedance.sdk.openadsdk.tracking.EventUploader;
import com.bytedance.sdk.openadsdk.utils.Logger;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MultiProProvider implements ProviderContract {
    private Context context;
    /**
     * Character table for path segments, parameter names and log text. Each $ call picks a slice
     * by start and end and unmasks it with its own key, so the offsets have to line up exactly
     * with the table.
     */
    private static short[] $ = {7930, 7903, 7934, 7885, 7902, 7893, 7887, 7915, 7881, 7892, 7885, 7890, 7903, 7902, 7881, 7922, 7894, 7883, 7895, 9382, 9387, 9393, 9394, 9379, 9398, 9377, 9386, 9442, 9383, 9396, 9383, 9388, 9398, 2347, 2350, 2319, 2364, 2351, 2340, 2366, 2318, 2339, 2361, 2362, 2347, 2366, 2345, 2338, 2421, 2351, 2364, 2351, 2340, 2366, 2423, 2156, 2121, 2152, 2139, 2120, 2115, 2137, 2173, 2143, 2114, 2139, 2116, 2121, 2120, 2143, 2148, 2112, 2141, 2113, 4171, 4166, 4188, 4191, 4174, 4187, 4172, 4167, 4111, 4170, 4185, 4170, 4161, 4187, 4111, 4219, 4167, 4189, 4160, 4184, 4174, 4173, 4163, 4170, 4117, 4664, 4801, 4762, 4759, 4762, 4803, 8065, 8147, 8149, 8134, 8132, 8140, 8090, 8941, 8889, 8878, 8891, 8871, 8874, 8872, 8878, 8950, 2048, 2054, 2069, 2071, 2079, 2081, 2054, 2072, 2052, 2142, 2125, 2142, 2133, 2127, 2054, 2238, 2289, 2283, 2250, 2301, 2297, 2292, 2252, 2289, 2293, 2301, 2213, 7512, 7515, 7507, 7527, 7488, 7509, 7488, 7489, 7495, 7536, 7517, 7495, 7492, 7509, 7488, 7511, 7516, 1916, 1834, 1840, 1809, 1830, 1826, 1839, 1815, 1834, 1838, 1830, 1918, 1789, 1790, 1782, 1730, 1765, 1776, 1765, 1764, 1762, 1730, 1765, 1776, 1763, 1765, 5231, 5225, 5242, 5240, 5232, 5213, 5242, 5234, 5239, 5246, 5247, 5156, 5247, 5234, 5247, 5158, 1500, 1497, 1528, 1483, 1496, 1491, 1481, 1518, 1481, 1500, 1487, 1481, 4204, 4207, 4199, 4179, 4212, 4193, 4212, 4213, 4211, 4181, 4208, 4204, 4207, 4193, 4196, 4159, 4197, 4214, 4197, 4206, 4212, 4157, 4472, 4475, 4467, 4423, 4448, 4469, 4448, 4449, 4455, 4445, 4474, 4477, 4448, 3316, 3247, 3204, 3262, 3245, 3262, 3253, 3247, 3204, 3258, 3263, 3204, 3262, 3245, 3262, 3253, 3247, 3316, 4455, 4428, 4470, 4453, 4470, 4477, 4455, 4428, 4466, 4471, 4428, 4470, 4453, 4470, 4477, 4455, 2870, 7223, 7218, 7187, 7200, 7219, 7224, 7202, 7173, 7202, 7223, 7204, 7202, 8900, 8929, 8896, 8947, 8928, 8939, 8945, 8917, 8951, 8938, 8947, 8940, 8929, 8928, 8951, 8908, 8936, 8949, 8937, 3073, 3073, 3073, 3073, 3165, 3160, 3100, 3161, 3146, 3161, 3154, 3144, 3100, 3162, 3145, 3154, 3167, 3144, 3157, 3155, 3154, 3100, 3147, 3157, 3152, 3152, 3100, 3166, 3161, 3100, 3151, 3144, 3165, 3150, 3144, 3073, 3073, 3073, 3073, 7081, 7082, 7074, 7062, 7089, 7076, 7089, 7088, 7094, 7062, 7089, 7076, 7095, 7089, 7041, 7076, 7045, 7094, 7077, 7086, 7092, 7056, 7090, 7087, 7094, 7081, 7076, 7077, 7090, 7049, 7085, 7088, 7084, 6219, 6219, 6219, 6219, 6170, 6169, 6161, 6230, 6149, 6146, 6167, 6146, 6149, 6230, 6160, 6147, 6168, 6165, 6146, 6175, 6169, 6168, 6230, 6145, 6175, 6170, 6170, 6230, 6164, 6163, 6230, 6149, 6146, 6167, 6148, 6146, 6219, 6219, 6219, 6219, 367, 373, 340, 355, 359, 362, 338, 367, 363, 355, 5925, 5920, 5889, 5938, 5921, 5930, 5936, 5888, 5933, 5943, 5940, 5925, 5936, 5927, 5932, 905, 940, 909, 958, 941, 934, 956, 920, 954, 935, 958, 929, 940, 941, 954, 897, 933, 952, 932, 9780, 9785, 9763, 9760, 9777, 9764, 9779, 9784, 9840, 9750, 9733, 9758, 9743, 9745, 9748, 9743, 9749, 9734, 9749, 9758, 9732, 9743, 9748, 9753, 9731, 9728, 9745, 9732, 9747, 9752, 7119, 7132, 7119, 7108, 7134, 7818, 7817, 7809, 7861, 7826, 7815, 7826, 7827, 7829, 7842, 7823, 7829, 7830, 7815, 7826, 7813, 7822, 9854, 9828, 9797, 9842, 9846, 9851, 9795, 9854, 9850, 9842, 7889, 7874, 7889, 7898, 7872, 5091, 5093, 5110, 5108, 5116, 5058, 5093, 5115, 3134, 3123, 3134, 8190, 8169, 8188, 8160, 8173, 8175, 8169, 6176, 6182, 6197, 6199, 6207, 9820, 1247, 1241, 1226, 1224, 1216, 1261, 1226, 1218, 1223, 1230, 1231, 7948, 7937, 7948, 2750, 2715, 2746, 2697, 2714, 2705, 2699, 2735, 2701, 2704, 2697, 2710, 2715, 2714, 2701, 2742, 2706, 2703, 2707, 6970, 6972, 6959, 6957, 6949, 7022, 6952, 6959, 6951, 6946, 6955, 6954, 7028, 7022, 4929, 4930, 4938, 4990, 4953, 4940, 4953, 4952, 4958, 4964, 4931, 4932, 4953, 7338, 7337, 7329, 7317, 7346, 7335, 7346, 7347, 7349, 7315, 7350, 7338, 7337, 7335, 7330, 2823, 2836, 2823, 2828, 2838};

    /**
     * Starts the stats queues of this process; sync also uploads what they hold.
     */
    public static void init(boolean sync) {
        // The local queue is flushed first, then the remote one. Each getter creates its queue on
        // first use, so even the first call with sync set flushes two freshly built caches.
        if (sync) {
            CacheHolder.getLocalCache().flush();
            CacheHolder.getRemoteCache().flush();
        }
    }

    /**
     * Queues a stats event given as {@link ReportEvent#getData()} text: remote ones in the queue
     * uploaded at once, the others in the local queue.
     */
    public static void report(String data, boolean remote) {
        // Text that ReportEvent.parse can't read gives null and the event is dropped without any
        // error.
        ReportEvent event = ReportEvent.parse(data);
        if (event != null) {
            (remote ? CacheHolder.getRemoteCache() : CacheHolder.getLocalCache()).save(event);
        }
    }

    public static void notifyCleared() {
        // With no SDK context there is no resolver to send through, so nothing is sent.
        if (AdSdkManager.getContext() == null) {
            return;
        }
        try {
            ContentResolver resolver = resolveResolver();
            if (resolver != null) {
                // The fixed segment is appended straight after the base URI, and the getType call
                // acts purely as a one-way signal.
                Uri uri = Uri.parse(getBaseUri() + $(207, 219, 1469));
                resolver.getType(uri);
            }
        } catch (Throwable throwable) {
        }
    }

    public static void notifyFlagChanged(boolean enable) {
        if (AdSdkManager.getContext() == null) {
            return;
        }
        try {
            ContentResolver resolver = resolveResolver();
            if (resolver != null) {
                // String.valueOf on the boolean appends the literal text true or false to the
                // query.
                String suffix = $(165, 177, 1859) + String.valueOf(enable);
                Uri uri = Uri.parse(getBaseUri() + $(177, 191, 1681) + suffix);
                resolver.getType(uri);
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * There is no early context check here, but resolveResolver returns null when the context is
     * missing, so the outcome matches notifyCleared.
     */
    public static void notifyRefresh() {
        try {
            ContentResolver resolver = resolveResolver();
            if (resolver != null) {
                Uri uri = Uri.parse(getBaseUri() + $(241, 254, 4372));
                resolver.getType(uri);
            }
        } catch (Throwable throwable) {
        }
    }

    public static void notifyListUpdated(String scope, List<String> urls, boolean listOnly) {
        // Nothing is sent for a null or empty scope or for a null or empty list.
        if (TextUtils.isEmpty(scope) || urls == null || urls.isEmpty()) {
            return;
        }
        try {
            StringBuilder encoded = new StringBuilder();
            // Each URL is encoded and followed by a one-character separator, and the joined text
            // is then encoded once more. For ["a", "b"] the payload is encode(encode(a) + sep +
            // encode(b) + sep). handleRequest reverses this by decoding once, splitting, and
            // decoding each piece.
            for (String url : urls) {
                encoded.append(Encoder.encode(url));
                encoded.append($(99, 100, 4628));
            }
            String payload = Encoder.encode(encoded.toString());
            // The scope is inserted as given, without Encoder, whereas notifyDeleted and
            // requestSync encode it. A scope holding query syntax therefore changes how the
            // receiving side parses the parameters.
            String suffix = $(100, 105, 4862) + String.valueOf(scope) + $(105, 112, 8103) + String.valueOf(payload) + $(112, 121, 8907) + String.valueOf(listOnly);
            ContentResolver resolver = resolveResolver();
            if (resolver != null) {
                Uri uri = Uri.parse(getBaseUri() + $(121, 129, 2164) + suffix);
                resolver.getType(uri);
            }
        } catch (Throwable th) {
        }
    }

    public static void notifyDeleted(String scope) {
        if (TextUtils.isEmpty(scope)) {
            return;
        }
        try {
            ContentResolver resolver = resolveResolver();
            if (resolver != null) {
                // Here the scope is encoded before it is appended to the path segment.
                Uri uri = Uri.parse(getBaseUri() + $(219, 241, 4096) + Encoder.encode(scope));
                resolver.getType(uri);
            }
        } catch (Throwable th) {
        }
    }

    public static void requestSync(String scope) {
        if (TextUtils.isEmpty(scope)) {
            return;
        }
        // This is the only sender that logs, once before sending and once with the throwable text
        // if sending fails.
        Logger.debug($(0, 19, 7867), $(19, 33, 9410));
        try {
            ContentResolver resolver = resolveResolver();
            if (resolver != null) {
                String encoded = Encoder.encode(scope);
                Uri uri = Uri.parse(getBaseUri() + $(33, 55, 2378) + encoded);
                resolver.getType(uri);
            }
        } catch (Throwable t) {
            Logger.error($(55, 74, 2093), $(74, 99, 4143) + t.toString());
        }
    }

    public static void requestSyncFlag(String scope, boolean value) {
        if (TextUtils.isEmpty(scope)) {
            return;
        }
        try {
            ContentResolver resolver = resolveResolver();
            if (resolver != null) {
                String encoded = Encoder.encode(scope);
                // The query joins the encoded scope with the value, written as the text true or
                // false.
                String query = $(129, 136, 2107) + encoded + $(136, 148, 2200) + String.valueOf(value);
                Uri uri = Uri.parse(getBaseUri() + $(148, 165, 7476) + query);
                resolver.getType(uri);
            }
        } catch (Throwable th) {
        }
    }

    public static void requestByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            ContentResolver resolver = resolveResolver();
            if (resolver != null) {
                // The key is appended as given with no encoding, so the caller must pass text that
                // is already valid inside a URI.
                Uri uri = Uri.parse(getBaseUri() + $(191, 207, 5147) + key);
                resolver.getType(uri);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Both a missing context and any Throwable thrown while getting the resolver give null, and
     * every caller takes null to mean send nothing.
     */
    private static ContentResolver resolveResolver() {
        try {
            if (AdSdkManager.getContext() != null) {
                return AdSdkManager.getContext().getContentResolver();
            }
            return null;
        } catch (Throwable th) {
            return null;
        }
    }

    private static String getBaseUri() {
        StringBuilder sb = new StringBuilder();
        // The base URI is rebuilt on each call from the current authority value followed by a
        // fixed segment from the string table.
        return sb.append(MultiProcessConstants.authority).append($(254, 272, 3291)).toString();
    }

    @Override // com.bytedance.sdk.openadsdk.multipro.ProviderContract
    @NonNull
    public String getName() {
        // This is the fixed name the provider reports through ProviderContract.
        return $(272, 288, 4371);
    }

    @Override // com.bytedance.sdk.openadsdk.multipro.ProviderContract
    public void onCreate() {
    }

    /**
     * The standard query, update, insert and delete calls do nothing here: they return no cursor,
     * no URI and 0 changed rows, and all messages go through handleRequest instead.
     */
    @Override // com.bytedance.sdk.openadsdk.multipro.ProviderContract
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override // com.bytedance.sdk.openadsdk.multipro.ProviderContract
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override // com.bytedance.sdk.openadsdk.multipro.ProviderContract
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override // com.bytedance.sdk.openadsdk.multipro.ProviderContract
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override // com.bytedance.sdk.openadsdk.multipro.ProviderContract
    public void attachContext(Context context) {
        this.context = context;
    }

    @Override // com.bytedance.sdk.openadsdk.multipro.ProviderContract
    public String handleRequest(@NonNull Uri uri) {
        // The path is split on one character and element 2 is taken. With a leading separator
        // element 0 is empty, so a path like sep + segment + sep + action yields the action. A
        // path with fewer parts throws ArrayIndexOutOfBoundsException, and a null path throws
        // NullPointerException. Every branch below returns null.
        String path = uri.getPath().split($(288, 289, 2841))[2];
        if ($(289, 301, 7254).equals(path)) {
            Logger.debug($(301, 320, 8837), $(320, 359, 3132));
            // This flushes only the default CacheItem queue, not the two ReportEvent queues.
            CacheHolder.getDefaultCache().flush();
            return null;
        }
        if ($(359, 373, 7109).equals(path)) {
            Logger.debug($(373, 392, 7104), $(392, 432, 6262));
            // Boolean.valueOf is true only for the text true, in any case, so a missing or other
            // parameter picks the local queue.
            boolean remote = Boolean.valueOf(uri.getQueryParameter($(432, 442, 262))).booleanValue();
            Cache<ReportEvent> cache = remote ? CacheHolder.getRemoteCache() : CacheHolder.getLocalCache();
            cache.flush();
            return null;
        }
        if ($(442, 457, 5956).equals(path)) {
            Logger.debug($(457, 476, 968), $(476, 506, 9808));
            String base64 = uri.getQueryParameter($(506, 511, 7082));
            // The parameter is decoded and then parsed, and a payload that fails to parse is
            // dropped without logging.
            String payload = Encoder.decode(base64);
            CacheItem parse = CacheItem.parse(payload);
            if (parse == null) {
                return null;
            }
            CacheHolder.getDefaultCache().save(parse);
            return null;
        }
        if ($(511, 528, 7910).equals(path)) {
            // This mirrors report(), handling the data sent from another process, and picks the
            // same remote or local queue.
            String remoteParam = uri.getQueryParameter($(528, 538, 9751));
            boolean remote2 = Boolean.valueOf(remoteParam).booleanValue();
            String base642 = uri.getQueryParameter($(538, 543, 7860));
            String payload2 = Encoder.decode(base642);
            ReportEvent parse2 = ReportEvent.parse(payload2);
            if (parse2 == null) {
                return null;
            }
            Cache<ReportEvent> cache2 = remote2 ? CacheHolder.getRemoteCache() : CacheHolder.getLocalCache();
            cache2.save(parse2);
            return null;
        }
        if ($(543, 551, 5015).equals(path)) {
            // The whole batch branch runs inside one try. A missing batch parameter or any failure
            // while decoding only ends the branch with null.
            try {
                String scope = uri.getQueryParameter($(551, 554, 3162));
                String enable = uri.getQueryParameter($(554, 561, 8076));
                boolean status = Boolean.valueOf(enable).booleanValue();
                String batch = uri.getQueryParameter($(561, 566, 6228));
                String result = Encoder.decode(batch);
                // String.split drops trailing empty strings, so the separator after the last URL
                // adds no entry. Entries that decode to empty text are skipped as well, so the
                // downloader gets only non-empty URLs, with the scope passed through as received.
                String[] split = result.split($(566, 567, 9840));
                if (split.length > 0) {
                    List<String> decoded = new ArrayList<>();
                    for (String item : split) {
                        String url = Encoder.decode(item);
                        if (!TextUtils.isEmpty(url)) {
                            decoded.add(url);
                        }
                    }
                    DownloaderHolder.getInstance().report(scope, decoded, status);
                }
                return null;
            } catch (Throwable th) {
                return null;
            }
        }
        if ($(567, 578, 1195).equals(path)) {
            String key = uri.getQueryParameter($(578, 581, 8040));
            // The key may be null when the parameter is missing, and it is passed on unchanged.
            DownloaderHolder.getInstance().reportStored(key);
            Logger.debug($(581, 600, 2815), $(600, 614, 6990) + String.valueOf(key));
            return null;
        }
        if ($(614, 627, 4909).equals(path)) {
            // This resets the shared ReportManager, which is created here if no earlier request
            // made it.
            ClientHolder.getInstance().clear();
            return null;
        }
        if ($(627, 642, 7366).equals(path)) {
            String batch2 = uri.getQueryParameter($(642, 647, 2914));
            // Text that decodes to null or empty is ignored. Non-empty text that isn't valid JSON
            // still reaches handle, wrapped with a null JSONObject.
            String json = Encoder.decode(batch2);
            if (!TextUtils.isEmpty(json)) {
                ClientHolder.getInstance().handle(JsonResult.parse(json));
                return null;
            }
            return null;
        }
        return null;
    }

    // Decodes an XOR-masked slice of the string table.
    private static String $(int start, int end, int key) {
        // Same unmasking as the table decoder in CacheHolder: one character per table entry, each
        // XORed with the given key.
        char[] dest = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            dest[i] = (char) ($[start + i] ^ key);
        }
        return new String(dest);
    }

    /**
     * Wraps decoded request text as a JsonSource, and getJson returns null when the text could not
     * be parsed.
     */
    private static class JsonResult implements JsonSource {
        JSONObject json;

        private JsonResult(String text) {
            try {
                json = new JSONObject(text);
            } catch (Throwable th) {
                // Malformed input leaves the object null.
            }
        }

        private static JsonResult parse(String text) {
            return new JsonResult(text);
        }

        @Override
        public JSONObject getJson() {
            return json;
        }
    }

    private static class ClientHolder {
        /**
         * Double-checked lazy singleton: volatile makes sure other threads see the fully built
         * ReportManager, and the lock is taken only while instance is still null.
         */
        private static volatile ReportManager instance;

        private ClientHolder() {
        }

        public static ReportManager getInstance() {
            if (instance == null) {
                synchronized (ReportManager.class) {
                    if (instance == null) {
                        instance = new ReportManager();
                    }
                }
            }
            return instance;
        }
    }

    private static class DownloaderHolder {
        private static volatile EventUploadApi instance;

        private DownloaderHolder() {
        }

        /**
         * Built once with the SDK context current at the first call, so the uploader and its
         * database store keep that context from then on.
         */
        public static EventUploadApi getInstance() {
            if (instance == null) {
                synchronized (EventUploadApi.class) {
                    if (instance == null) {
                        instance = new EventUploader(AdSdkManager.getContext(), new DatabaseEventStore(AdSdkManager.getContext()));
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Holds the three shared queues of this process. All three getters lock on AdSdkManager.class,
     * so their first creations are serialized with each other.
     */
    private static class CacheHolder {
        private static volatile Cache<CacheItem> defaultCache;
        private static volatile Cache<ReportEvent> remoteCache;
        private static volatile Cache<ReportEvent> localCache;
        private static short[] $ = {8012, 8012, 8025, 8028, 8039, 8026, 8019, 8039, 8026, 8025, 8012, 8027, 8016, 8039, 8011, 8012, 8025, 8012, 8011, 8348, 8377, 8334, 8361, 8380, 8361, 8366, 8344, 8363, 8376, 8371, 8361, 8351, 8380, 8361, 8382, 8373, 8329, 8373, 8367, 8376, 8380, 8377, 1398, 1398, 1379, 1382, 1373, 1376, 1385, 1373, 1393, 1398, 1379, 1398, 1393, 1443, 1414, 1457, 1430, 1411, 1430, 1425, 1447, 1428, 1415, 1420, 1430, 1462, 1418, 1424, 1415, 1411, 1414};

        private CacheHolder() {
        }

        static Cache<CacheItem> getDefaultCache() {
            if (defaultCache == null) {
                synchronized (AdSdkManager.class) {
                    if (defaultCache == null) {
                        // The default queue pairs a CacheStore with the SDK's event uploader, the
                        // primary strategy and a Wi-Fi-only condition.
                        defaultCache = new Cache<>(new CacheStore(AdSdkManager.getContext()), AdSdkManager.createEventUploader(), StrategyProvider.primary(), createStrategy());
                    }
                }
            }
            return defaultCache;
        }

        public static Cache<ReportEvent> getLocalCache() {
            if (localCache == null) {
                synchronized (AdSdkManager.class) {
                    if (localCache == null) {
                        // With async false the local queue gets a ReportEventStore and the
                        // secondary strategy.
                        localCache = createCache($(0, 19, 7992), $(19, 42, 8413), false);
                    }
                }
            }
            return localCache;
        }

        public static Cache<ReportEvent> getRemoteCache() {
            if (remoteCache == null) {
                synchronized (AdSdkManager.class) {
                    if (remoteCache == null) {
                        // With async true the remote queue gets an EventStore and the primary
                        // strategy.
                        remoteCache = createCache($(42, 55, 1282), $(55, 73, 1506), true);
                    }
                }
            }
            return remoteCache;
        }

        public static Cache<ReportEvent> createCache(String tag, String fileName, boolean async) {
            StrategyProvider provider;
            EventStore store;
            if (async) {
                store = new EventStore(AdSdkManager.getContext());
                provider = StrategyProvider.primary();
            } else {
                provider = StrategyProvider.secondary();
                store = new ReportEventStore(AdSdkManager.getContext());
            }
            NetworkCondition condition = createStrategy();
            // The cache and its CacheUploader share the same store, strategy and condition
            // instance, so upload decisions and stored events stay consistent. The uploader
            // argument to Cache is null, and the upload work is given to the CacheUploader built
            // with the tag and file name.
            return new Cache<>(store, null, provider, condition, new CacheUploader(tag, fileName, store, null, provider, condition));
        }

        private static NetworkCondition createStrategy() {
            // Each call makes a new condition that checks Wi-Fi on every isAllowed call, so a
            // change in network state takes effect without rebuilding the cache.
            return new NetworkCondition() {
                @Override // com.bytedance.sdk.openadsdk.cache.strategy.NetworkCondition
                public final boolean isAllowed() {
                    return NetworkUtils.isWifi(AdSdkManager.getContext());
                }
            };
        }

        // Decodes an XOR-masked slice of this holder's string table.
        private static String $(int start, int end, int key) {
            // Same per-character XOR unmasking, but over this holder's own table of queue tags and
            // file names.
            char[] dest = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                dest[i] = (char) ($[start + i] ^ key);
            }
            return new String(dest);
        }
    }
}

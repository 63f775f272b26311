/*
 * Serves strategy configuration values from local caches and refreshes them from a server per
 * package name, as the StConfigService implementation. getConfig and getStConfig only read the
 * caches. updateConfig and updateConfigAsync first decide whether a refresh is due, then call
 * requestConfig, which builds the request through buildRequest, buildHeaders and buildRequestBody,
 * runs it through MixnetClient and passes the response to a ResponseCallback. A static map of
 * per-package AtomicBoolean flags, shared by every instance, keeps two refreshes for one package
 * from overlapping, and the refresh work clears its flag in a finally block. Results reach the
 * caller's listener only through the three notify helpers, which ignore a null listener.
 */
package com.ixtavio.cmn.biz.ststrategy.impl;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.cmn.an.dvcinfo.BuildInfo;
import com.ixtavio.cmn.an.dvcinfo.SystemProps;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.prioritypool.PriorityThreadPool;
import com.ixtavio.cmn.an.prioritypool.SharedPools;
import com.ixtavio.cmn.biz.ext.AppTokenBuilder;
import com.ixtavio.cmn.biz.ext.BrandStore;
import com.ixtavio.cmn.biz.ext.DeviceIdStore;
import com.ixtavio.cmn.biz.requeststatistic.RequestStatisticManager;
import com.ixtavio.cmn.biz.requeststatistic.StatisticEvent;
import com.ixtavio.cmn.biz.ststrategy.UpdateParams;
import com.ixtavio.cmn.biz.ststrategy.api.StConfigService;
import com.ixtavio.cmn.biz.ststrategy.cache.CacheSettings;
import com.ixtavio.cmn.biz.ststrategy.cache.ConfigValueReader;
import com.ixtavio.cmn.biz.ststrategy.cache.ConnectivityChecker;
import com.ixtavio.cmn.biz.ststrategy.cache.StConfigKeys;
import com.ixtavio.cmn.biz.ststrategy.cache.StrategyConfigCache;
import com.ixtavio.cmn.biz.ststrategy.entity.STConfigEntity;
import com.ixtavio.cmn.biz.ststrategy.listener.ResponseCallback;
import com.ixtavio.cmn.biz.ststrategy.listener.UpdateSTConfigListener;
import com.ixtavio.cmn.func.mixnet.api.MixnetClient;
import com.ixtavio.cmn.func.mixnet.api.MixnetRequest;
import com.ixtavio.cmn.func.mixnet.api.MixnetResponse;
import com.ixtavio.cmn.third.id.IdFacade;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Strategy configuration manager.
 */
public class StConfigManager implements StConfigService {

    /**
     * Character table read by the $ helper; every log tag, message, JSON key and header string in
     * this class comes from a slice of it.
     */
    private static short[] $ = new short[1034];
    private Context context;
    /**
     * Log tag built from the last table entry, range 1033 to 1034, so it is a single character.
     */
    private static String TAG = $(1033, 1034, 6710);
    // Tracks whether a request is already in progress for a package name.
    private static ConcurrentHashMap<String, AtomicBoolean> sLoadingFlags = new ConcurrentHashMap<>();

    /**
     * The context is held for the instance's lifetime; most methods test it for null and skip
     * their work when it is missing.
     */
    public StConfigManager(Context context) {
        this.context = context;
    }

    /**
     * Always returns a value: defaultValue when the context is null, when the lookup is skipped,
     * or when ConfigValueReader throws, because result starts as defaultValue and is only
     * overwritten on a successful read.
     */
    @Override
    public String getConfig(String key, String defaultValue) {
        String result = defaultValue;

        try {
            // The cache is consulted only when ConnectivityChecker.isValidPkgName rejects the key;
            // a key it accepts falls through to defaultValue.
            if (context != null && !ConnectivityChecker.isValidPkgName(key)) {
                result = ConfigValueReader.getValue(context, key, defaultValue);
            }
        } catch (Exception e) {
            LoganLogger.warn(TAG, "", e);
        }

        // Null key, default or result is swapped for a fixed table string, so the log line is
        // built without a NullPointerException.
        LoganLogger.debug(TAG, $(828, 851, 9030) + (key == null
                ? $(851, 855, 2923)
                : key) + $(855, 862, 7200) + (defaultValue == null
                ? $(862, 866, 1770)
                : defaultValue) + $(866, 874, 5491) + (result == null
                ? $(874, 878, 7313)
                : result));
        return result;
    }

    /**
     * Reads the stored strategy entity straight from StrategyConfigCache with no refresh or
     * staleness check; call updateConfig first to get fresh data.
     */
    @Override
    public STConfigEntity getStConfig() {
        return StrategyConfigCache.getConfig(context);
    }

    /**
     * App-driven refresh: validates params, claims the package's loading flag, then runs the
     * freshness check and network request on the shared sync executor, so this method returns
     * before the result arrives.
     */
    @Override
    public void updateConfig(UpdateParams params, UpdateSTConfigListener listener) {
        // Holding the instance lock serialises the validation and flag claim with fetchConfig and
        // getLoadingFlag, which lock the same object.
        synchronized (this) {
            LoganLogger.debug(TAG, $(878, 905, 9408));
            // Null params or an empty pkgName end with onFail, never with onNotNeedUpdate.
            if (params == null) {
                LoganLogger.debug(TAG, $(905, 926, 6276));
                notifyFailure(listener);
                return;
            }
            if (TextUtils.isEmpty(params.pkgName)) {
                LoganLogger.debug(TAG, $(926, 955, 5632));
                notifyFailure(listener);
                return;
            }
            // Use an atomic flag so repeated requests for the same package are ignored.
            AtomicBoolean loadingFlag = getLoadingFlag(params.pkgName);
            // compareAndSet(false, true) succeeds for only one caller at a time; a second call for
            // the same package while the first is still running gets onNotNeedUpdate instead of
            // starting a duplicate request.
            if (loadingFlag == null || !
                    loadingFlag.compareAndSet(false, true)) {
                LoganLogger.debug(TAG, $(977, 1002, 1726));
                notifyNotNeedUpdate(listener);
                return;
            }
            LoganLogger.debug(TAG, $(955, 977, 2548));
            // Run the request in the shared sync executor.
            SharedPools.getSyncExecutor().execute((new Runnable() {
                // Per-runnable string table used by its own $ helper for the log line in the
                // not-needed branch.
                private short[] $ = new short[29];

                @Override
                public void run() {
                    try {
                        // The decision here uses needsUpdateFor (config file, last update time,
                        // cache interval), not the failure and retry checks that fetchConfig uses.
                        if (StConfigManager.this.needsUpdateFor(params.pkgName)) {
                            StConfigManager.this.requestConfig(params.pkgName, true,
                                    new ResponseCallback() {
                                private short[] $ = new short[22];

                                // Runs on the executor thread, because requestConfig calls it
                                // synchronously after a response with status 200.
                                @Override
                                public void onResponse(MixnetResponse response) {
                                    // Record the latest update time before parsing.
                                    long currentTime = System.currentTimeMillis();
                                    // The update time is stored before parsing, so a reply that
                                    // fails to parse or carries a non-zero code still starts a new
                                    // cache interval and needsUpdateFor will skip this package
                                    // until that interval passes.
                                    CacheSettings.setLastUpdateTime(StConfigManager.this.context,
                                            params.pkgName, currentTime);
                                    LoganLogger.debug(StConfigManager.TAG, $(0, 12, 5840) + params.pkgName + $(12, 22, 6049) + currentTime);
                                    JSONObject parsedJson = StrategyConfigCache.
                                            parseConfigResponse(StConfigManager.this.context, response);
                                    // Only result code 0 counts as success; -3 and -1 both end in
                                    // onFail on this path.
                                    if (StConfigManager.this.parseResultCode(parsedJson) == 0) {
                                        boolean updated = StrategyConfigCache.
                                                updateConfig(StConfigManager.this.context, parsedJson);
                                        if (updated) {
                                            // After a successful cache update, the value read from
                                            // the parsed JSON by readCountFromJson is stored for
                                            // this package, and buildRequestBody later sends it as
                                            // a retry count when caching is enabled.
                                            CacheSettings.setConfigJson(StConfigManager.this.
                                                    context, params.pkgName,
                                                    StrategyConfigCache.
                                                            readCountFromJson(StConfigManager.this.
                                                                            context,
                                                            parsedJson));
                                            StConfigManager.this.notifySuccess(listener);
                                        } else {
                                            StConfigManager.this.notifyFailure(listener);
                                        }
                                    } else {
                                        StConfigManager.this.notifyFailure(listener);
                                    }

                                }

                                // Called by requestConfig when there was no 200 response or the
                                // request could not be sent.
                                @Override
                                public void onError() {
                                    StConfigManager.this.notifyFailure(listener);
                                }

                                private String $(int start, int end, int key) {
                                    char[] chars = new char[end - start];
                                    for (int index = 0; index < end - start; index++) {
                                        chars[index] = (char) ($[start + index] ^ key);
                                    }
                                    return new String(chars);
                                }
                            });
                        } else {
                            // Cache is still fresh, so the listener gets onNotNeedUpdate and no
                            // request is made.
                            LoganLogger.debug(StConfigManager.TAG, $(0, 29, -23881));
                            StConfigManager.this.notifyNotNeedUpdate(listener);
                        }

                    } finally {
                        // Releases the package's flag even if the check or request throws, so
                        // later calls for this package are not locked out.
                        loadingFlag.set(false);
                    }

                }

                private String $(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) ($[start + index] ^ key);
                    }
                    return new String(chars);
                }
            }));
        }

    }

    /**
     * Queues fetchConfig on a single-thread pool and returns at once; when queueing throws, the
     * error is only logged and the listener is never called.
     */
    @Override
    public void updateConfigAsync(String pkgName, UpdateSTConfigListener listener) {
        initExecutor();
        // A null executor means no work is queued and the listener hears nothing.
        if (sExecutor != null) {
            try {
                sExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        fetchConfig(pkgName, listener);
                    }
                });

            } catch (Exception e) {
                LoganLogger.warn($(1002, 1016, 1333), $(1016, 1033, 6817), e);
            }
        }
    }

    // Lazily created executor for updateConfigAsync.
    private static PriorityThreadPool sExecutor = null;
    /**
     * Lock object that guards the one-time creation of sExecutor.
     */
    private final static byte[] sLock = new byte[1];

    /**
     * Double-checked lazy start: the first test skips locking once the pool exists, and the
     * second, inside the lock, stops two threads from each building one.
     */
    private void initExecutor() {
        if (sExecutor == null) {
            synchronized (sLock) {
                if (sExecutor == null) {
                    // Core and maximum size of 1 mean queued fetchConfig tasks run one after
                    // another, in the order the pool schedules them.
                    sExecutor = new PriorityThreadPool.PriorityThreadPoolBuilder()
                            .withCorePoolSize(1).withMaxPoolSize(1)
                            .withThreadNamePrefix($(740, 759, 9090)).build();
                }
            }
        }
    }


    /**
     * Background refresh path: checks the package, claims its loading flag, and requests the
     * config only when needsUpdate says so, all on the calling thread while holding the instance
     * lock.
     */
    private void fetchConfig(final String pkgName, final UpdateSTConfigListener listener) {
        synchronized (this) {
            LoganLogger.debug(TAG, $(431, 466, 7181) + pkgName);
            if (TextUtils.isEmpty(pkgName)) {
                LoganLogger.debug(TAG, $(466, 515, 4861));
                notifyFailure(listener);
                return;
            }
            // Check the per-package loading flag first.
            AtomicBoolean loadingFlag = getLoadingFlag(pkgName);
            // Same single-flight rule as in updateConfig; a package already being fetched gets
            // onNotNeedUpdate.
            if (loadingFlag == null || !loadingFlag.compareAndSet(false, true)) {
                LoganLogger.debug(TAG, $(537, 562, 673));
                notifyNotNeedUpdate(listener);
                LoganLogger.debug(TAG, $(562, 595, 8174) + pkgName);
                return;
            }
            LoganLogger.debug(TAG, $(515, 537, 2212));
            try {
                // needsUpdate checks the cached meta entry, the failure retry window and the fetch
                // interval, a different rule from needsUpdateFor.
                boolean needUpd = needsUpdate(context, pkgName);
                if (needUpd) {// needs an update
                    // isAppRequest is false here, so buildRequestBody sends the package name under
                    // a single key and skips the app-specific type mapping.
                    this.requestConfig(pkgName, false,
                            new ResponseCallback() {
                        private short[] $ = new short[33];

                        @Override
                        public void onResponse(MixnetResponse response) {
                            JSONObject parsedJson =
                                    StrategyConfigCache.parseConfigResponse(context, response);
                            // parseResultCode reduces the reply to 0, -3 or -1, and only these
                            // three branch the handling below.
                            int resultCode = parseResultCode(parsedJson);
                            if (resultCode == 0) {// success
                                boolean updateResult =
                                        StrategyConfigCache.updateConfig(context, parsedJson);
                                if (updateResult) {
                                    notifySuccess(listener);
                                } else {
                                    notifyFailure(listener);
                                }
                            } else if (resultCode == -3) {
                                // For code -3 the attempt times are recorded; the first-attempt
                                // time is written only while none is stored, so later -3 replies
                                // leave it unchanged and only move the last-attempt time.
                                long currTime = System.currentTimeMillis();
                                if (isNeverUpdated(context, pkgName)) {
                                    LoganLogger.debug(TAG, $(0, 23, 8909) + pkgName +
                                            $(23, 33, 9402) + currTime);
                                    CacheSettings.setFirstAttemptTime(context, pkgName, currTime);
                                }
                                CacheSettings.setLastAttemptTime(context, pkgName, currTime);
                            }
                            // Every non-zero code, including -3 after its bookkeeping, ends in
                            // onFail; code 0 has already signalled in the branch above.
                            if (resultCode != 0) {
                                notifyFailure(listener);
                            }
                        }

                        @Override
                        public void onError() {
                            notifyFailure(listener);
                        }

                        private String $(int start, int end, int key) {
                            char[] chars = new char[end - start];
                            for (int index = 0; index < end - start; index++) {
                                chars[index] = (char) ($[start + index] ^ key);
                            }
                            return new String(chars);
                        }
                    });

                } else {
                    // no update needed
                    notifyNotNeedUpdate(listener);
                }
            } finally {
                // requestConfig runs synchronously, so the flag is released only after the
                // callback has finished and any listener call has been made.
                loadingFlag.set(false);
            }
            // Logged only on normal completion; an exception from the request path leaves this
            // method after the finally block without reaching this line.
            LoganLogger.debug(TAG, $(562, 595, 8174) + pkgName);
        }

    }

    /**
     * A stored first-attempt time of 0 means none has been written; a null context or empty name
     * returns false.
     */
    private boolean isNeverUpdated(Context context, String pkgName) {
        boolean result = false;
        if (context != null && !TextUtils.isEmpty(pkgName)) {
            long firstAttemptTime = CacheSettings.getFirstAttemptTime(context, pkgName);
            if (0 == firstAttemptTime) {
                result = true;
            }
        }

        LoganLogger.debug(TAG, $(804, 828, 6278) + result);
        return result;
    }

    /**
     * networkType is passed in but not used in building the request; isAppRequest picks the body
     * layout in buildRequestBody.
     */
    private MixnetRequest buildRequest(String pkgName, String networkType, boolean isAppRequest) {
        Map<String, String> headers = this.buildHeaders();
        // The body may be null when buildRequestBody could not build it, and it is still set on
        // the builder.
        MixnetRequest.Builder builder = new MixnetRequest.Builder().setUrl(StConfigKeys.getConfigUrl()).setHeaders(headers)
                .setMethod($(38, 42, 6959)).setBody(this.buildRequestBody(pkgName, isAppRequest));

        // Returns null when builder.build() throws; requestConfig passes this straight to
        // MixnetClient without checking it.
        MixnetRequest request;
        try {
            request = builder.build();
            return request;
        } catch (Exception e) {
            LoganLogger.warn(TAG, $(42, 68, 9194), e);
            request = null;
        }
        return request;
    }

    /**
     * Parses the response result code.
     *
     * @return 0 for success, -3 when the server returned -3, -1 otherwise
     */
    private int parseResultCode(JSONObject configJson) {
        // Starts at -1, so a null object, a missing or null field, an unparsable value, or any
        // code other than 0 and -3 all give -1.
        int ret = -1;
        // The field must be present and non-null before getInt is tried, which keeps a JSON null
        // from reaching getInt.
        if (configJson != null &&
                configJson.has($(0, 4, 7916)) && !configJson.isNull($(4, 8, 7570))) {
            try {
                int result = configJson.getInt($(8, 12, 5065));
                if (result == 0) {
                    ret = 0;
                } else if (-3 == result) {
                    ret = -3;
                }
            } catch (JSONException e) {
                LoganLogger.warn(TAG, "", e);
            }
        }
        LoganLogger.debug(TAG, $(12, 38, 1895) + (ret == 0));
        return ret;
    }

    /**
     * Sends the request synchronously on the calling thread and calls exactly one callback method
     * at most: onResponse for a 200 reply, or onError otherwise; nothing is called when the
     * context or pkgName is null.
     */
    private void requestConfig(String pkgName, boolean isAppRequest,
                               final ResponseCallback callback) {
        LoganLogger.debug(TAG, $(68, 88, 681));
        // A null context or pkgName skips the request and both callbacks, so the caller's listener
        // is not notified from here.
        if (this.context != null && pkgName != null) {
            boolean isSuccess = false;
            MixnetResponse response = null;

            try {
                String networkType = ConnectivityChecker.getNetworkType(this.context);
                MixnetRequest request = this.buildRequest(pkgName, networkType, isAppRequest);
                long startTime = System.currentTimeMillis();

                try {
                    // A non-200 status or a null response is reported with a statistic event
                    // instead of going to the callback.
                    response = MixnetClient.getInstance().execute(this.context, request);
                    // isSuccess is set before onResponse runs, so an exception thrown inside
                    // onResponse goes to the catch below and is reported with status -1, but
                    // onError is not called.
                    if (response != null && 200 == response.statusCode) {
                        isSuccess = true;
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    } else {
                        // -2 marks the case where the client returned no response at all, keeping
                        // it apart from real HTTP codes.
                        long statusCode = -2L;
                        if (response != null) {
                            statusCode = response.statusCode;
                        }

                        // The same elapsed time fills both duration arguments of the statistic
                        // event; for example a call started at 1000 ms and ending at 1350 ms
                        // reports 350 for each.
                        long spent = System.currentTimeMillis() - startTime;
                        RequestStatisticManager.getInstance()
                                .report((new StatisticEvent.Builder($(88, 91, 7254),
                                        networkType, statusCode, spent, spent,
                                        $(91, 92, 5710))).setCurrentTime(System.currentTimeMillis
                                        ()).build());
                        LoganLogger.debug(TAG, $(92, 137, 1044));
                    }
                } catch (Exception e) {
                    LoganLogger.warn(TAG, "", e);
                    // Status -1 marks an exception during the call, and the exception message goes
                    // in the event's ext field.
                    long spent = System.currentTimeMillis() - startTime;
                    RequestStatisticManager.getInstance()
                            .report((new StatisticEvent.Builder($(137, 140, 5646),
                                    networkType, -1L, spent, spent,
                                    $(140, 141, 2281))).setExt(e.getMessage()).setCurrentTime
                                    (System.currentTimeMillis()).build());
                } finally {
                    // The response is closed whether or not the callback ran, so onResponse must
                    // finish reading it before it returns.
                    if (response != null) {
                        response.close();
                    }

                }
            } catch (Exception e) {
                LoganLogger.warn(TAG, "", e);
            }

            // Any path without a 200 response, including a failure in buildRequest or
            // getNetworkType caught by the outer catch, ends with onError.
            if (!isSuccess && callback != null) {
                callback.onError();
            }

        }
    }

    /**
     * Builds a JSON object with a device-info part and an extension part and encodes it with the
     * charset named by the table; returns null for a null context, an empty pkgName, or a JSON or
     * encoding error.
     */
    private byte[] buildRequestBody(String pkgName, boolean isAppRequest) {
        LoganLogger.debug(TAG, $(237, 256, 7402));
        byte[] requestBody = null;
        if (this.context != null && !TextUtils.isEmpty(pkgName)) {
            JSONObject requestHeader = new JSONObject();

            try {
                JSONObject deviceInfo = new JSONObject();
                deviceInfo.put($(256, 261, 6037), BuildInfo.getModel());
                deviceInfo.put($(261, 270, 6150), SystemProps.getVendorProperty());
                // A fixed integer 130 is sent in the device info.
                deviceInfo.put($(270, 276, 5732), 130);
                deviceInfo.put($(276, 282, 5286), DeviceIdStore.getDeviceId(this.context));
                deviceInfo.put($(282, 287, 6742), BrandStore.loadBrand(this.context));
                // The OAID field is only added when ConnectivityChecker.isIdentifierEnabled allows
                // it; the other identifiers are always added.
                if (ConnectivityChecker.isIdentifierEnabled(this.context)) {
                    deviceInfo.put($(287, 291, 1687), IdFacade.getOaid(this.context));
                }
                deviceInfo.put($(291, 295, 4505), IdFacade.getSystemId(this.context));
                deviceInfo.put($(295, 299, 822), IdFacade.getAndroidId(this.context));
                deviceInfo.put($(299, 309, 5036), IdFacade.isHeytapSupportedTimed(this.context));
                JSONObject extInfo = new JSONObject();
                // App requests map the package name to a type value; background requests, the else
                // branch, send pkgName under another key.
                if (isAppRequest) {
                    // FIRST_KEY and the fixed package string below both send DEFAULT_TYPE,
                    // SECOND_KEY sends a fixed string, and any other name is sent as given.
                    if (StConfigKeys.FIRST_KEY.equals(pkgName)) {
                        extInfo.put($(309, 316, 428), StConfigKeys.DEFAULT_TYPE);
                    } else if (StConfigKeys.SECOND_KEY.equals(pkgName)) {
                        extInfo.put($(316, 323, 1400), $(323, 342, 4477));
                    } else {
                        if (!$(342, 358, 8468).equals(pkgName)) {
                            extInfo.put($(365, 372, 822), pkgName);
                        } else {
                            extInfo.put($(358, 365, 7421), StConfigKeys.DEFAULT_TYPE);
                        }
                    }
                } else {
                    extInfo.put($(372, 380, 2059), pkgName);
                }

                // A retry count is sent only for app requests when caching is enabled; every other
                // case sends 0 under a key from a different table range.
                if (ConnectivityChecker.isCacheEnabled(this.context) && isAppRequest) {
                    if (isAppRequest) {
                        extInfo.put($(380, 388, 7893), CacheSettings.getRetryCount(this.context, pkgName));
                    }
                } else {
                    extInfo.put($(388, 396, 8061), 0);
                }
                requestHeader.put($(396, 400, 1802), deviceInfo);
                requestHeader.put($(400, 404, 1642), extInfo);
                // Encoding errors are caught below, so requestBody stays null if getBytes fails.
                requestBody = requestHeader.toString().getBytes($(404, 409, 5408));
                LoganLogger.debug(TAG, $(409, 431, 7093) + requestHeader.toString());
            } catch (JSONException | UnsupportedEncodingException e) {
                LoganLogger.warn(TAG, "", e);
            }

            return requestBody;
        }
        return requestBody;
    }

    /**
     * Whether the last recorded attempt time for this package is older than the retry interval.
     *
     * @return true when the interval has passed; false otherwise
     */
    private boolean isCacheExpired(Context context, String pkgName) {
        // Starts false, so a missing context, an empty name, or no stored failure time (0) all
        // count as not expired.
        boolean isCacheExpired = false;
        if (context != null && !TextUtils.isEmpty(pkgName)) {
            long lastFailTime = CacheSettings.getLastFailTime(context, pkgName);
            if (0 != lastFailTime) {
                long d = System.currentTimeMillis() - lastFailTime;

                // Interval minutes times 60000 gives milliseconds; with a 5-minute interval the
                // limit is 300000 ms, so a failure 400000 ms ago is expired and one 200000 ms ago
                // is not.
                if (CacheSettings.getRetryIntervalMinutes(context) * 60000L < d) {
                    isCacheExpired = true;
                }
            }
        }

        LoganLogger.debug(TAG, $(714, 729, 3026) + isCacheExpired + $(729, 740, 3211) + pkgName);
        return isCacheExpired;
    }

    /**
     * Whether the cached strategy config already contains a meta entry for this package.
     *
     * @return true if an entry for this package is cached; false otherwise
     */
    private boolean hasMetaEntry(Context context, String pkgName) {
        // Looks only at the in-memory entity from getCachedConfig, not the persisted file, and
        // each step of the chain is null-checked.
        boolean hasMetaEntry = false;
        if (context != null && !TextUtils.isEmpty(pkgName)) {
            STConfigEntity entity = StrategyConfigCache.getCachedConfig();
            if (entity != null && entity.dataEntity != null &&
                    entity.dataEntity.metaEntityMap != null &&
                    entity.dataEntity.metaEntityMap.containsKey(pkgName)) {
                hasMetaEntry = true;
            }
        }
        LoganLogger.debug(TAG, $(595, 605, 5022) + pkgName + $(605, 637, 6295) + hasMetaEntry);
        return hasMetaEntry;
    }

    /**
     * Determines whether this package needs a fresh request.
     *
     * @return true when an update is required; false otherwise
     */
    private boolean needsUpdate(Context context, String pkgName) {
        // Starts false, so a null context, an empty name, or an exception from any check all mean
        // no request.
        boolean needs = false;
        if (context != null && !TextUtils.isEmpty(pkgName)) {
            try {
                // A failed attempt holds off new requests until the retry interval has passed.
                if (hasMetaEntry(context, pkgName) || (0 != CacheSettings.getLastFailTime(context, pkgName) &&
                        !isCacheExpired(context, pkgName)) || isRecentlyUpdated(context, pkgName)) {
                    // A request is skipped when a meta entry is already cached, when a recorded
                    // failure is still inside its retry interval, or when the last fetch is inside
                    // the update interval; only when none of these holds is needs true.
                    needs = false;
                } else {
                    needs = true;
                }
            } catch (Exception e) {
                LoganLogger.warn(TAG, "", e);
            }
        }
        LoganLogger.debug(TAG, $(141, 153, 3613) + needs + $(153, 164, 3712) + pkgName);
        return needs;
    }


    /**
     * Determines whether the config for this package needs to be requested again.
     *
     * @return true when an update is required; false otherwise
     */
    private boolean needsUpdateFor(String pkgName) {
        // Reads the time stored by updateConfig's onResponse; 0 means it was never set.
        long lastUpdateTime = CacheSettings.getLastUpdateTime(this.context, pkgName);
        long cacheInterval = CacheSettings.getCacheIntervalMinutes(this.context);
        // Was a locally persisted config file found?
        boolean hasConfigFile = StrategyConfigCache.hasConfigFile(this.context);
        boolean needsUpdate = false;
        LoganLogger.debug(TAG, $(164, 179, 659) + hasConfigFile +
                $(179, 188, 7419) + cacheInterval + $(188, 198, 8408) + lastUpdateTime +
                $(198, 207, 6025) + System.currentTimeMillis());

        // No cached config, no update time, or the cached copy expired: request an update.
        if (hasConfigFile && 0x0L != lastUpdateTime &&
                System.currentTimeMillis() < (lastUpdateTime + cacheInterval * 60000L)
                && ConnectivityChecker.isCacheEnabled(context)) {
            // The cache counts as fresh only when all four hold; for example lastUpdateTime T and
            // a 30-minute interval keep it fresh until T + 1800000 ms, and turning caching off
            // forces an update even inside that window.
            needsUpdate = false;
        } else {
            needsUpdate = true;
        }

        LoganLogger.debug(TAG, $(207, 227, 9592) + needsUpdate + $(227, 237, 2215) + pkgName);
        return needsUpdate;
    }

    /**
     * Returns whether the last fetch for this package is still within the update interval.
     *
     * @return true when it was fetched and the interval has not passed; false otherwise
     */
    private boolean isRecentlyUpdated(Context context, String pkgName) {
        // Starts false, so a missing fetch time (0) or bad input never counts as recent.
        boolean isRecentlyUpdated = false;

        if (context != null && !TextUtils.isEmpty(pkgName)) {
            long lastSuccessTime = CacheSettings.getLastFetchTime(context, pkgName);
            if (0 != lastSuccessTime) {
                long d = System.currentTimeMillis() - lastSuccessTime;

                // For example a 60-minute interval gives 3600000 ms, so a fetch 1000000 ms ago is
                // recent and one 4000000 ms ago is not.
                if (CacheSettings.getUpdateIntervalMinutes(context) * 60000L > d) {
                    isRecentlyUpdated = true;
                }
            }

            // Logged only when the context and name are valid.
            LoganLogger.debug(TAG, $(759, 794, 1235) + lastSuccessTime +
                    $(794, 804, 738) + isRecentlyUpdated);
        }

        return isRecentlyUpdated;
    }

    /**
     * Three headers come from fixed table strings; the fourth carries a token AppTokenBuilder
     * builds from the context on each call.
     */
    private Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put($(637, 649, 4694), $(649, 665, 423));
        headers.put($(665, 679, 6321), $(679, 684, 1006));
        headers.put($(684, 694, 6497), $(694, 704, 9365));
        headers.put($(704, 714, 129), AppTokenBuilder.buildAppToken(this.context));
        return headers;
    }

    /**
     * The three notify helpers keep the null check in one place, so callers can pass a null
     * listener on any path.
     */
    private void notifySuccess(UpdateSTConfigListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    private void notifyNotNeedUpdate(UpdateSTConfigListener listener) {
        if (listener != null) {
            listener.onNotNeedUpdate();
        }
    }

    private void notifyFailure(UpdateSTConfigListener listener) {
        if (listener != null) {
            listener.onFail();
        }
    }

    /**
     * Returns the atomic request flag for a package name.
     */
    private AtomicBoolean getLoadingFlag(String pkgName) {
        // Locks on the instance, so get-or-create is atomic only among callers of the same
        // instance, while the map itself is static and shared by all instances.
        synchronized (this) {
            if (TextUtils.isEmpty(pkgName)) {
                return null;
            }

            AtomicBoolean loadingFlag = null;
            // The first request for a package adds a flag that is never removed, so the map grows
            // by one entry per distinct package name.
            if (sLoadingFlags.containsKey(pkgName)) {
                loadingFlag = sLoadingFlags.get(pkgName);
            } else {
                loadingFlag = new AtomicBoolean(false);
                sLoadingFlags.put(pkgName, loadingFlag);
            }

            return loadingFlag;
        }

    }

    // Decodes an XOR-encoded string from the table.
    private static String $(int start, int end, int key) {
        // Each character is the table entry XORed with key, so the result has end - start
        // characters; callers must keep end no smaller than start and inside the table.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) ($[start + index] ^ key);
        }
        return new String(chars);
    }
}

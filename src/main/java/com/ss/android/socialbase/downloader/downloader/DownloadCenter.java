/*
 * Holds the download engine's process-wide setup in static fields. The first init copies the
 * caller's configuration over them, fills any gaps with built-in defaults, registers a receiver
 * and may start the download service. Getters build executors, policies and HTTP clients lazily
 * under a lock on the class, so code that runs before init still gets a working object. Network
 * calls go through download and downloadWithFallback, which get an order of requesters from
 * getRequesterOrder and try each one through a private helper that times and reports the call when
 * monitoring is on. Thread names, actions and messages are rebuilt at run time from the table of
 * shorts by decodeString.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ss.android.socialbase.downloader.aidl.ChunkListener;
import com.ss.android.socialbase.downloader.aidl.DownloadEventCallback;
import com.ss.android.socialbase.downloader.aidl.DownloadConfig;
import com.ss.android.socialbase.downloader.aidl.DownloadTaskRecord;
import com.ss.android.socialbase.downloader.aidl.TaskValidator;
import com.ss.android.socialbase.downloader.base.DownloadLifecycle;
import com.ss.android.socialbase.downloader.constants.ConfigConstants;
import com.ss.android.socialbase.downloader.constants.TaskTypes;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.impls.DefaultChunkCountPolicy;
import com.ss.android.socialbase.downloader.impls.OkHttpRequester;
import com.ss.android.socialbase.downloader.impls.DefaultThreadPolicy;
import com.ss.android.socialbase.downloader.impls.DownloadCacheImpl;
import com.ss.android.socialbase.downloader.impls.DownloadHandleService;
import com.ss.android.socialbase.downloader.impls.DownloadServiceStarter;
import com.ss.android.socialbase.downloader.impls.DownloadStorageFactory;
import com.ss.android.socialbase.downloader.impls.OkHttpDownloadConnector;
import com.ss.android.socialbase.downloader.impls.RetryCountAdjuster;
import com.ss.android.socialbase.downloader.impls.RetryDelayProvider;
import com.ss.android.socialbase.downloader.impls.ProcessDownloadBinder;
import com.ss.android.socialbase.downloader.impls.ThreadPolicy;
import com.ss.android.socialbase.downloader.impls.UrlHashCalculator;
import com.ss.android.socialbase.downloader.logging.Logger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.NameValuePair;
import com.ss.android.socialbase.downloader.lifecycle.ForegroundMonitor;
import com.ss.android.socialbase.downloader.network.DownloadConnection;
import com.ss.android.socialbase.downloader.network.DownloadConnectionFactory;
import com.ss.android.socialbase.downloader.network.DownloadResult;
import com.ss.android.socialbase.downloader.network.HttpRequester;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;
import com.ss.android.socialbase.downloader.report.DownloadReporter;
import com.ss.android.socialbase.downloader.report.EventListener;
import com.ss.android.socialbase.downloader.report.SessionInfo;
import com.ss.android.socialbase.downloader.scheduler.NamedThreadFactory;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import org.json.JSONObject;

/**
 * Only static members are used; the private constructor near the end means no instance is ever
 * made.
 */
public class DownloadCenter {

    /**
     * Set at the end of the first init(DownloadCenterConfig); any later call to init only logs and
     * returns.
     */
    private static volatile boolean initialized;

    /**
     * Source table for decodeString: each string used in this class is a slice of it, chosen by a
     * start and end index and XORed with its own key.
     */
    private static short[] encodedChars = {2109, 2111, 2094, 9181, 9183, 9166, 9242, 9222, 9222, 9218, 9249, 9239, 9216, 9220, 9243, 9233, 9239, 9298, 9244, 9245, 9222, 9298, 9239, 9226, 9243, 9217, 9222, 9310, 9298, 9244, 9239, 9222, 9278, 9243, 9232, 9298, 9295, 9298, 6831, 6819, 6817, 6882, 6847, 6847, 6882, 6829, 6818, 6824, 6846, 6819, 6821, 6824, 6882, 6824, 6819, 6843, 6818, 6816, 6819, 6829, 6824, 6825, 6846, 6882, 6829, 6831, 6840, 6821, 6819, 6818, 6882, 6785, 6809, 6784, 6808, 6789, 6803, 6812, 6814, 6787, 6799, 6793, 6815, 6815, 6803, 6786, 6787, 6808, 6789, 6794, 6805, 5103, 5060, 5084, 5061, 5063, 5060, 5066, 5071, 5096, 5060, 5062, 5083, 5060, 5061, 5070, 5061, 5087, 5094, 5066, 5061, 5066, 5068, 5070, 5081, 7480, 7476, 7478, 7467, 7476, 7477, 7486, 7477, 7471, 7547, 7475, 7482, 7464, 7547, 7474, 7477, 7474, 7471, 8909, 8898, 8904, 8926, 8899, 8901, 8904, 8834, 8898, 8905, 8920, 8834, 8911, 8899, 8898, 8898, 8834, 8943, 8931, 8930, 8930, 8937, 8943, 8952, 8933, 8954, 8933, 8952, 8949, 8947, 8943, 8932, 8941, 8930, 8939, 8937, 1578, 1581, 1581, 1578, 8198, 8203, 8207, 8202, 4402, 4415, 4411, 4414, 4795, 4775, 4775, 4771, 4736, 4790, 4769, 4773, 4794, 4784, 4790, 4851, 4797, 4796, 4775, 4851, 4790, 4779, 4794, 4768, 4775, 4863, 4851, 4797, 4790, 4775, 4767, 4794, 4785, 4851, 4846, 4851, 7127, 7130, 7127, 7108, 7131, 4779, 4736, 4760, 4737, 4739, 4736, 4750, 4747, 4795, 4743, 4765, 4746, 4750, 4747, 4799, 4736, 4736, 4739, 4802, 4748, 4767, 4762, 4802, 4745, 4742, 4759, 4746, 4747, 8954, 8913, 8905, 8912, 8914, 8913, 8927, 8922, 8938, 8918, 8908, 8923, 8927, 8922, 8942, 8913, 8913, 8914, 8851, 8915, 8919, 8902, 8851, 8920, 8919, 8902, 8923, 8922, 7998, 7957, 7949, 7956, 7958, 7957, 7963, 7966, 7982, 7954, 7944, 7967, 7963, 7966, 7978, 7957, 7957, 7958, 8023, 7961, 7954, 7951, 7956, 7953, 8023, 7964, 7955, 7938, 7967, 7966, 36, 15, 23, 14, 12, 15, 1, 4, 52, 8, 18, 5, 1, 4, 48, 15, 15, 12, 77, 4, 2, 77, 6, 9, 24, 5, 4};
    private static volatile Context appContext;
    private static volatile DownloadInfoStore downloadInfoStore;
    private static volatile DownloadServiceDelegate serviceDelegate;
    private static volatile DownloadServiceDelegate processServiceDelegate;
    private static volatile DownloadIdResolver idResolver;
    private static volatile ThreadPolicy threadPolicy;
    private static volatile ChunkCountPolicy chunkCountPolicy;
    private static volatile ExecutorService mainExecutor;
    private static volatile ExecutorService backgroundExecutor;
    private static volatile ExecutorService cacheExecutor;
    private static volatile ExecutorService downloadExecutor;
    private static volatile ExecutorService serialExecutor;
    private static volatile ExecutorService networkExecutor;
    private static volatile ExecutorService scheduledExecutor;
    private static volatile ExecutorService httpExecutor;
    /**
     * After init this lies between 1 and defaultPoolSize.
     */
    private static int maxThreadCount;
    private static volatile RetryCountPolicy retryCountPolicy;
    private static volatile RetryDelayPolicy retryDelayPolicy;
    private static volatile DownloadConnectionFactory primaryRequester;
    private static volatile HttpRequester primaryHttpRequester;
    private static volatile DownloadConnectionFactory fallbackRequester;
    private static volatile HttpRequester fallbackHttpRequester;
    private static volatile DownloadMonitor downloadMonitor;
    private static volatile OkHttpClient okHttpClient;
    /**
     * Guards the single receiver registration; it stays false when registration throws.
     */
    private static boolean receiverRegistered;
    private static volatile TaskValidator taskValidator;
    private static volatile DownloadReceiver networkReceiver;
    private static volatile AlarmManager alarmManager;
    private static volatile List<DownloadEventCallback> callbacks;
    private static volatile SessionInfo sessionInfo;
    private static volatile DownloadConfig downloadConfig;
    private static volatile DownloadListener downloadListener;
    private static volatile ChunkListener networkProvider;
    /**
     * True when a primary connection factory is present after init reads the config, whether it
     * came from that config or was already set.
     */
    private static boolean hasDefaultDownloader;
    private static ExtraConfig extraConfig;
    private static EventListener eventListener;
    private static volatile DownloadLifecycle lifecycle;
    /**
     * Turned on by init when the config asks for the service and by startDownloadService;
     * isMultiProcess and isServiceStarted both report it.
     */
    private static volatile boolean serviceStarted = false;

    static {
        // Created in the static block so addCallback and getCallbacks can lock on it before init
        // runs.
        callbacks = new ArrayList<>();
        okHttpClient = null;
        receiverRegistered = false;
    }

    /**
     * With 4 processors, defaultPoolSize is 5 and maxPoolSize is 9: the main, cache and network
     * pools use 5 threads and the scheduled pool uses 9.
     */
    private static final int defaultPoolSize =
            Runtime.getRuntime().availableProcessors() + 1;
    private static final int maxPoolSize =
            Runtime.getRuntime().availableProcessors() * 2 + 1;
    private static final int ioPoolSize = defaultPoolSize;
    private static final int fallbackPoolSize = ioPoolSize;
    /**
     * Read buffer size; init replaces it only with a config value above 1024, so a configured 512
     * keeps 8192.
     */
    private static int bufferSize = 8192;
    private static final List<DownloadTaskRecord> tasks;
    private static final List<Object> lockObject;
    private static int retryCount;
    private static boolean flagEnabled;

    static {
        tasks = new ArrayList<>();
        lockObject = new ArrayList<>();
        // Stays true until init overwrites it with config.isPreferred().
        flagEnabled = true;
    }

    /**
     * Every record is removed, whatever the type. init calls this with the config's clear type
     * before it applies any other setting.
     */
    public static void clearTasks(int type) {
        synchronized (tasks) {
            if (tasks == null) {
                return;
            }
            for(DownloadTaskRecord record : tasks) {
                if (record != null) {
                    if (type != TaskTypes.primary) {
                        if (type == TaskTypes.secondary) {
                        } else {
                        }
                    } else {
                    }
                }
            }
            tasks.clear();
        }
    }

    /**
     * Opens a connection through one requester: reqType 1 uses the configured primaryRequester,
     * and any other value uses the fallback connector, built on first use. When mockReporting is
     * true the call is timed and reported with its cost in milliseconds, on success and on failure
     * alike.
     */
    private static DownloadConnection requestConnection(int port, String downloadId, List<NameValuePair> headers, int reqType, boolean mockReporting, DownloadInfo task) throws DownloadException, IOException {
        DownloadConnectionFactory connectionFactory = null;
        if (reqType == 1) {
            connectionFactory = primaryRequester;
        } else {
            connectionFactory = getFallbackRequester();
        }
        // Happens for reqType 1 when no factory was configured. Error 1022 carries the requester
        // type in its message, and the calling loop then moves on to the next requester in its
        // order.
        if (connectionFactory == null) {
            throw new DownloadException(1022,
                    new IOException(decodeString(6, 38, 9330).concat(String.valueOf(reqType))));
        }
        long traceStart = 0L;
        DownloadConnection response;
        try {
            if (mockReporting) {
                // The start time is taken only when reporting, so costMs is computed only in the
                // reporting branches.
                traceStart = System.currentTimeMillis();
            }
            response = connectionFactory.createConnection(port, downloadId, headers);
        } catch (Throwable err) {
            // Only I/O failures are passed on to the report; other failures are reported without a cause.
            IOException ioError = err instanceof IOException ? (IOException) err : null;
            if (mockReporting) {
                long costMs = System.currentTimeMillis() - traceStart;
                // A failed call is reported with a null connection and with the I/O cause, if
                // there is one.
                DownloadReporter.reportRequest(null, downloadId, costMs,
                        decodeString(3, 6, 9146), reqType, ioError, task);
            }
            // Rethrown unchanged, so downloadWithFallback's loop keeps the original exception as
            // its latest error.
            throw err;
        }
        if (mockReporting) {
            long costMs = System.currentTimeMillis() - traceStart;
            DownloadReporter.reportRequest(response, downloadId, costMs,
                    decodeString(0, 3, 2138), reqType, null, task);
        }
        return response;
    }

    public static ExecutorService getDownloadExecutor() {
        // Without a configured download executor, download work shares the cache pool.
        return downloadExecutor != null ? downloadExecutor : getCacheExecutor();
    }

    public static RetryCountPolicy getRetryCountPolicy() {
        // Double-checked lazy creation: the volatile field lets other threads see the built object
        // once it is assigned. Every lazy getter in this class follows the same pattern.
        if (retryCountPolicy == null) {
            synchronized (DownloadCenter.class) {
                if (retryCountPolicy == null) {
                    retryCountPolicy = new RetryCountAdjuster();
                }
            }
        }
        return retryCountPolicy;
    }

    /**
     * Tries each requester in the order given by getRequesterOrder and returns the first non-null
     * HEAD result. A thrown exception is kept and the next requester is tried. If no requester
     * returns a result, the last exception is thrown, or null is returned when none threw.
     * Example: policy 0 gives the order {1, 0}; if the primary throws and the fallback returns a
     * result, that result is returned and the error is dropped.
     */
    public static DownloadResult download(String webUrl, List<NameValuePair> requestHeaders, int requestPolicy, boolean isMonitor, DownloadInfo task) throws Exception {
        int[] requestSequence = getRequesterOrder(requestPolicy);
        Exception finalErr = null;
        for(int reqType : requestSequence) {
            try {
                DownloadResult downloadResult =
                        downloadByRequester(webUrl, requestHeaders, reqType, isMonitor, task);
                if (downloadResult != null) {
                    return downloadResult;
                }
            } catch (Exception err) {
                finalErr = err;
            }
        }
        if (finalErr != null) {
            throw finalErr;
        }
        return null;
    }

    /** Starts the engine with its defaults, from a component of the host (a service or receiver). */
    public static synchronized void init(Context context) {
        if (context != null) {
            setAppContext(context);
        }
        init(new DownloadCenterConfig(getAppContext()));
    }

    public static synchronized void init(DownloadCenterConfig config) {
        // Only the first call applies its config; a second call logs and leaves all state as it
        // is.
        if (initialized) {
            Logger.error(decodeString(91, 115, 5035),
                    decodeString(115, 133, 7515));
            return;
        }
        // Captured before the config can set serviceStarted. The storage service further down
        // therefore starts only when this call switched the flag on, not when startDownloadService
        // had already done so.
        boolean hasStarted = serviceStarted;
        if (config != null) {
            // Runs before any other setting, so the task list is empty when the new config takes
            // effect.
            clearTasks(config.getTaskClearType());
            // Each config value replaces the current one only when it is non-null, or positive for
            // the thread count, so values set earlier survive a config that leaves them out.
            DownloadInfoStore infoStore = config.getDownloadInfoStore();
            if (infoStore != null) {
                downloadInfoStore = infoStore;
            }
            DownloadIdResolver resolver = config.getIdResolver();
            if (resolver != null) {
                idResolver = resolver;
            }
            ChunkCountPolicy policy = config.getChunkCountPolicy();
            if (policy != null) {
                chunkCountPolicy = policy;
            }
            ChunkListener chunkListener = config.getChunkListener();
            if (chunkListener != null) {
                networkProvider = chunkListener;
            }
            int threadLimit = config.getMaxThreadCount();
            if (threadLimit > 0) {
                maxThreadCount = threadLimit;
            }
            DownloadConnectionFactory connectionFactory = config.getConnectionFactory();
            if (connectionFactory != null) {
                primaryRequester = connectionFactory;
            }
            // Read after the factory may have been replaced, so it reflects the final primary
            // requester.
            hasDefaultDownloader = primaryRequester != null;
            HttpRequester httpRequester = config.getHttpRequester();
            if (httpRequester != null) {
                primaryHttpRequester = httpRequester;
            }
            // Runs before the default store is created below. scheduleFlush can fire here only
            // when the config, or an earlier call, already supplied a DownloadCacheImpl store.
            setDownloadListener(config.getDownloadListener());
            ExecutorService service = config.getMainExecutor();
            if (service != null) {
                mainExecutor = service;
            }
            ExecutorService service1 = config.getBackgroundExecutor();
            if (service1 != null) {
                backgroundExecutor = service1;
            }
            ExecutorService service2 = config.getCacheExecutor();
            if (service2 != null) {
                cacheExecutor = service2;
            }
            ExecutorService service3 = config.getDownloadExecutor();
            if (service3 != null) {
                downloadExecutor = service3;
            }
            ExecutorService service4 = config.getSerialExecutor();
            if (service4 != null) {
                serialExecutor = service4;
            }
            ExecutorService service5 = config.getNetworkExecutor();
            if (service5 != null) {
                networkExecutor = service5;
            }
            ExecutorService service6 = config.getScheduledExecutor();
            if (service6 != null) {
                scheduledExecutor = service6;
            }
            ExecutorService service7 = config.getHttpExecutor();
            if (service7 != null) {
                httpExecutor = service7;
            }
            TaskValidator holder = config.getTaskValidator();
            // Unlike the other settings, the validator is taken from the config only while none is
            // set yet, and a null one is accepted.
            if (taskValidator == null) {
                taskValidator = holder;
            }
            if (config.getDownloadMonitor() != null) {
                downloadMonitor = config.getDownloadMonitor();
            }
            if (config.getBufferSize() > 1024) {
                bufferSize = config.getBufferSize();
            }
            RetryCountPolicy countPolicy = config.getRetryCountPolicy();
            if (countPolicy != null) {
                retryCountPolicy = countPolicy;
            }
            // The config can only turn the service flag on, never off.
            if (config.shouldStartService()) {
                serviceStarted = true;
            }
            // These three are overwritten unconditionally, so a config without them sets
            // retryCount, downloadConfig and the preferred flag to whatever it returns, including
            // 0 or null.
            retryCount = config.getRetryCount();
            downloadConfig = config.getDownloadConfig();
            // Settings are initialized before the config JSON is copied into ConfigConstants.
            DownloadSettings.init();
            loadConfig(downloadConfig != null ? downloadConfig.getConfig() : null);
            flagEnabled = config.isPreferred();
        }
        // Defaults fill every component the config left empty, so the engine works even when init
        // received a null config.
        if (downloadInfoStore == null) {
            downloadInfoStore = new DownloadCacheImpl();
        }
        if (serviceDelegate == null) {
            serviceDelegate = new DownloadServiceStarter();
        }
        if (processServiceDelegate == null) {
            processServiceDelegate = new ProcessDownloadBinder();
        }
        if (idResolver == null) {
            idResolver = new UrlHashCalculator();
        }
        if (threadPolicy == null) {
            threadPolicy = new DefaultThreadPolicy();
        }
        if (chunkCountPolicy == null) {
            chunkCountPolicy = new DefaultChunkCountPolicy();
        }
        if (retryCountPolicy == null) {
            retryCountPolicy = new RetryCountAdjuster();
        }
        if (retryDelayPolicy == null) {
            retryDelayPolicy = new RetryDelayProvider();
        }
        // Clamps the thread count: with 4 processors, a configured 20 or an unset 0 both become 5,
        // while 3 is kept.
        if (maxThreadCount <= 0 || maxThreadCount > defaultPoolSize) {
            maxThreadCount = defaultPoolSize;
        }
        if (networkReceiver == null) {
            networkReceiver = new DownloadReceiver();
        }
        // Registration is attempted once per init. A failure, such as a null appContext when init
        // ran without a context, is caught and printed, and the flag stays false.
        if (!receiverRegistered) {
            try {
                IntentFilter intentFilter = new IntentFilter();
                // The action is decoded from the table; networkReceiver is the only receiver
                // registered here.
                intentFilter.addAction(decodeString(133, 169, 8876));
                appContext.registerReceiver(networkReceiver, intentFilter);
                receiverRegistered = true;
            } catch (Throwable err) {
                err.printStackTrace();
            }
        }
        // When this call turned the service on and this is not the download process, the storage's
        // service is started. Otherwise the current process name is looked up for its effect, with
        // its return value unused; on the main thread the lookup is moved to the background pool.
        if (serviceStarted && !hasStarted &&
                !DownloadUtils.isDownloadProcess()) {
            DownloadStorageFactory
                    .getStorage(true).startService();
        } else if (DownloadUtils.isMainThread()) {
            ExecutorService execPool = getBackgroundExecutor();
            if (execPool != null) {
                execPool.execute(new Runnable() {
                    @Override
                    public final void run() {
                        Context host = DownloadCenter.getAppContext();
                        if (host != null) {
                            DownloadUtils.getCurrentProcessName(host);
                        }
                    }
                });
            }
        } else {
            Context host = getAppContext();
            if (host != null) {
                DownloadUtils.getCurrentProcessName(host);
            }
        }
        // Set last, so an exception thrown earlier in this method leaves init open to another
        // call.
        initialized = true;
    }

    /** True when the host runs the engine's tasks in the independent download process. */
    public static boolean isMultiProcess() {
        return serviceStarted;
    }

    /** Stops every task of this process. */
    public static void shutdown() {
        ThreadPolicy policy = getThreadPolicy();
        if (policy != null) {
            // getThreadPolicy creates a default policy when none exists, so shutdown before init
            // stops that fresh policy.
            policy.stopAll();
        }
    }

    public static void prepareStartup() {
    }

    /**
     * Null callbacks are ignored; the same callback added twice appears twice, since the list is
     * not checked.
     */
    public static void addCallback(DownloadEventCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    public static synchronized Context getAppContext() {
        return appContext;
    }

    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (DownloadCenter.class) {
                if (okHttpClient == null) {
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    // Every request through this client times out after 30 seconds on connect,
                    // read and write, retries failed connections, follows redirects and uses
                    // HTTP/1.1 only.
                    clientBuilder.connectTimeout(30000L, TimeUnit.MILLISECONDS)
                            .readTimeout(30000L, TimeUnit.MILLISECONDS)
                            .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                            .retryOnConnectionFailure(true)
                            .followRedirects(true)
                            .protocols(Collections.singletonList(Protocol.HTTP_1_1));
                    // The dispatcher uses httpExecutor only if one is set when the client is first
                    // built; setting it later does not reach the built client.
                    if (httpExecutor != null) {
                        clientBuilder.dispatcher(new Dispatcher(httpExecutor));
                    }
                    okHttpClient = clientBuilder.build();
                }
            }
        }
        return okHttpClient;
    }

    public static synchronized int getBufferSize() {
        return bufferSize;
    }

    public static ExecutorService getScheduledExecutor() {
        if (scheduledExecutor == null) {
            synchronized (DownloadCenter.class) {
                if (scheduledExecutor == null) {
                    // Core and maximum sizes are equal and the queue is unbounded, so the pool
                    // never grows past maxPoolSize and queues extra tasks instead of rejecting
                    // them.
                    ThreadPoolExecutor workerExecutor = new ThreadPoolExecutor(maxPoolSize,
                            maxPoolSize, 15L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue(),
                            new NamedThreadFactory(decodeString(274, 304, 8058), true));
                    try {
                        // Lets even core threads end after 15 idle seconds; if this throws, the
                        // error is printed and the pool is still used.
                        workerExecutor.allowCoreThreadTimeOut(true);
                    } catch (Throwable err) {
                        err.printStackTrace();
                    }
                    scheduledExecutor = workerExecutor;
                }
            }
        }
        return scheduledExecutor;
    }

    /**
     * Performs a HEAD request with one HttpRequester, chosen as in requestConnection: reqType 1
     * means primaryHttpRequester, and anything else means the OkHttp fallback, built on first use.
     * Timing, reporting and rethrowing follow the same rules as requestConnection.
     */
    private static DownloadResult downloadByRequester(String webUrl, List<NameValuePair> requestHeaders, int reqType, boolean isMonitor, DownloadInfo rec) throws DownloadException, IOException {
        HttpRequester targetRequester = null;
        if (reqType == 1) {
            targetRequester = primaryHttpRequester;
        } else {
            targetRequester = getFallbackHttpRequester();
        }
        // Error 1022 when no primary HTTP requester was configured; download's loop then tries the
        // next requester.
        if (targetRequester == null) {
            throw new DownloadException(1022,
                    new IOException(decodeString(181, 213, 4819).concat(String.valueOf(reqType))));
        }
        long startMs = 0L;
        DownloadResult result;
        try {
            if (isMonitor) {
                startMs = System.currentTimeMillis();
            }
            result = targetRequester.doHeadRequest(webUrl, requestHeaders);
        } catch (Throwable err) {
            IOException ioError = err instanceof IOException ? (IOException) err : null;
            if (isMonitor) {
                long costMs = System.currentTimeMillis() - startMs;
                DownloadReporter.reportRequest(null, webUrl, costMs,
                        decodeString(177, 181, 4442), reqType, ioError, rec);
            }
            throw err;
        }
        if (isMonitor) {
            long costMs = System.currentTimeMillis() - startMs;
            DownloadReporter.reportRequest(result, webUrl, costMs,
                    decodeString(173, 177, 8302), reqType, null, rec);
        }
        return result;
    }

    public static ExecutorService getMainExecutor() {
        if (mainExecutor == null) {
            synchronized (DownloadCenter.class) {
                if (mainExecutor == null) {
                    // Fixed pool of defaultPoolSize threads with an unbounded queue and idle
                    // timeout, like the scheduled pool.
                    ThreadPoolExecutor mainWorker = new ThreadPoolExecutor(defaultPoolSize,
                            defaultPoolSize, 15L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue(),
                            new NamedThreadFactory(decodeString(218, 246, 4847), true));
                    try {
                        mainWorker.allowCoreThreadTimeOut(true);
                    } catch (Throwable err) {
                        err.printStackTrace();
                    }
                    mainExecutor = mainWorker;
                }
            }
        }
        return mainExecutor;
    }

    public static ChunkCountPolicy getChunkCountPolicy() {
        if (chunkCountPolicy == null) {
            synchronized (DownloadCenter.class) {
                if (chunkCountPolicy == null) {
                    chunkCountPolicy = new DefaultChunkCountPolicy();
                }
            }
        }
        return chunkCountPolicy;
    }

    @NonNull
    public static JSONObject getConfigJson() {
        // Each call copies the config JSON into ConfigConstants again, but loadConfig keeps a
        // value that is already set, so only the first non-empty one takes effect.
        if (downloadConfig != null && downloadConfig.getConfig() != null) {
            JSONObject result = downloadConfig.getConfig();
            loadConfig(result);
            return result;
        }

        // Returned when no config or no JSON was supplied, so callers always receive an object.
        return ConfigConstants.defaultConfig;
    }

    private static DownloadConnectionFactory getFallbackRequester() {
        if (fallbackRequester == null) {
            synchronized (DownloadCenter.class) {
                if (fallbackRequester == null) {
                    // The OkHttp-based connector is created on first use only, when a fallback
                    // attempt needs it.
                    fallbackRequester = new OkHttpDownloadConnector();
                }
            }
        }
        return fallbackRequester;
    }

    public static AlarmManager getAlarmManager() {
        if (alarmManager == null) {
            synchronized (DownloadCenter.class) {
                if (alarmManager == null) {
                    // Nothing is cached while appContext is null, so a call made after
                    // setAppContext can still obtain the service.
                    if (appContext != null) {
                        alarmManager = (AlarmManager) appContext.getSystemService(
                                decodeString(213, 218, 7094));
                    }
                }
            }
        }
        return alarmManager;
    }

    public static ExecutorService getNetworkExecutor() {
        if (networkExecutor == null) {
            synchronized (DownloadCenter.class) {
                if (networkExecutor == null) {
                    // Network pool with fallbackPoolSize threads, equal to defaultPoolSize, and
                    // the same idle timeout.
                    ThreadPoolExecutor networkWorker = new ThreadPoolExecutor(fallbackPoolSize,
                            fallbackPoolSize, 15L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue(),
                            new NamedThreadFactory(decodeString(304, 331, 96), true));
                    try {
                        networkWorker.allowCoreThreadTimeOut(true);
                    } catch (Throwable err) {
                        err.printStackTrace();
                    }
                    networkExecutor = networkWorker;
                }
            }
        }
        return networkExecutor;
    }

    public static DownloadConnection downloadWithFallback(boolean enableFallback, int flags, String linkUrl, List<NameValuePair> requestHeaders, int requesterPolicy, boolean isMonitor, DownloadInfo rec) throws Exception {
        // Turning fallback off forces policy 2, whose order {1} uses only the configured
        // connection factory.
        if (!enableFallback) {
            requesterPolicy = 2;
        }
        // Same loop rules as download: first non-null connection wins, the last exception is
        // thrown if every attempt fails, and null is returned if none threw.
        int[] requestSequence = getRequesterOrder(requesterPolicy);
        Exception finalErr = null;
        for(int reqType : requestSequence) {
            try {
                DownloadConnection resp =
                        requestConnection(flags, linkUrl, requestHeaders, reqType, isMonitor, rec);
                if (resp != null) {
                    return resp;
                }
            } catch (Exception err) {
                finalErr = err;
            }
        }
        if (finalErr != null) {
            throw finalErr;
        }
        return null;
    }

    public static void executeOnBackground(Runnable task) {
        // Uses the main pool when no background executor was configured.
        getBackgroundExecutor().execute(task);
    }

    public static int computeRequestKey(DownloadInfo info) {
        // A null info gives 0; otherwise the id comes from the resolver, applied to the URL and
        // the save path.
        if (info == null) {
            return 0;
        }
        return getSettingInt(info.getUrl(), info.getSavePath());
    }

    private static HttpRequester getFallbackHttpRequester() {
        if (fallbackHttpRequester == null) {
            synchronized (DownloadCenter.class) {
                if (fallbackHttpRequester == null) {
                    fallbackHttpRequester = new OkHttpRequester();
                }
            }
        }
        return fallbackHttpRequester;
    }

    public static ExecutorService getCacheExecutor() {
        if (cacheExecutor == null) {
            synchronized (DownloadCenter.class) {
                if (cacheExecutor == null) {
                    // Cache pool with ioPoolSize threads; the download and serial getters fall
                    // back to it.
                    ThreadPoolExecutor ioWorker = new ThreadPoolExecutor(ioPoolSize, ioPoolSize,
                            15L, TimeUnit.SECONDS, new LinkedBlockingQueue(),
                            new NamedThreadFactory(decodeString(246, 274, 8894), true));
                    try {
                        ioWorker.allowCoreThreadTimeOut(true);
                    } catch (Throwable err) {
                        err.printStackTrace();
                    }
                    cacheExecutor = ioWorker;
                }
            }
        }
        return cacheExecutor;
    }

    public static DownloadServiceDelegate getProcessServiceDelegate() {
        if (processServiceDelegate == null) {
            synchronized (DownloadCenter.class) {
                if (processServiceDelegate == null) {
                    processServiceDelegate = new ProcessDownloadBinder();
                }
            }
        }
        return processServiceDelegate;
    }

    public static void executeOnNetwork(Runnable runnable) {
        // Off the main thread the runnable runs at once on the calling thread; only calls made on
        // the main thread go to the network pool.
        if (!DownloadUtils.isMainThread()) {
            runnable.run();
            return;
        }
        getNetworkExecutor().execute(runnable);
    }

    public static synchronized void setAppContext(Context ctx) {
        // Only the first non-null context is kept, stored as its application context, and
        // ForegroundMonitor is set up with it once; later contexts are ignored.
        if (ctx != null && appContext == null) {
            appContext = ctx.getApplicationContext();
            ForegroundMonitor.getInstance().init(appContext);
        }
    }

    public static int getSettingInt(String linkUrl, String fileUrl) {
        // getIdResolver creates a UrlHashCalculator when none is set, so the lookup uses the
        // default resolver before init.
        DownloadIdResolver resolver = getIdResolver();
        if (resolver == null) {
            return 0;
        }
        return resolver.resolveId(linkUrl, fileUrl);
    }

    public static RetryDelayPolicy getRetryDelayPolicy() {
        if (retryDelayPolicy == null) {
            synchronized (DownloadCenter.class) {
                if (retryDelayPolicy == null) {
                    retryDelayPolicy = new RetryDelayProvider();
                }
            }
        }
        return retryDelayPolicy;
    }

    private static void loadConfig(JSONObject descriptor) {
        // Copies one string from the JSON into ConfigConstants only while none is stored yet, and
        // keeps an upper-case copy once it is non-empty. optString gives an empty string for a
        // missing key, so a later call can still fill the value.
        if (descriptor == null) {
            return;
        }
        if (TextUtils.isEmpty(ConfigConstants.configValue)) {
            ConfigConstants.configValue = descriptor.optString(decodeString(169, 173, 1601));
            if (!TextUtils.isEmpty(ConfigConstants.configValue)) {
                ConfigConstants.configValueUpper = ConfigConstants.configValue.toUpperCase();
            }
        }
    }

    public static DownloadResult download(String webUrl, List<NameValuePair> requestHeaders) throws Exception {
        // Uses policy 0 (configured requester first, then fallback), no reporting and no task
        // record.
        return download(webUrl, requestHeaders, 0, false, null);
    }

    public static void clearPending() {
        synchronized (lockObject) {
            for(Object iteratorV : lockObject) {
            }
        }
    }

    public static synchronized void startDownloadService() {
        // The flag is set before starting, so repeated calls return early. If starting throws,
        // including when no context is set, the flag goes back to false so a later call can retry.
        // Outside the download process the storage's service is started too.
        if (serviceStarted) {
            return;
        }
        serviceStarted = true;
        try {
            Intent serviceIntent = new Intent(getAppContext(), DownloadHandleService.class);
            serviceIntent.setAction(decodeString(38, 91, 6860));
            getAppContext().startService(serviceIntent);
            if (!DownloadUtils.isDownloadProcess()) {
                DownloadStorageFactory
                        .getStorage(true).startService();
            }
        } catch (Throwable err) {
            serviceStarted = false;
            err.printStackTrace();
        }
    }

    public static void clearPendingLocks() {
        synchronized (lockObject) {
            for(Object iteratorV : lockObject) {
                {
                }
            }
        }
    }

    public static ExecutorService getBackgroundExecutor() {
        // Uses the main pool when no background executor was configured.
        return backgroundExecutor != null ? backgroundExecutor : getMainExecutor();
    }

    public static synchronized boolean isDefaultDownloader() {
        return hasDefaultDownloader;
    }

    public static void executeOnMainThread(Runnable r) {
        // Same split as executeOnNetwork: off the main thread the runnable runs inline, and on the
        // main thread it goes to the main pool.
        if (!DownloadUtils.isMainThread()) {
            r.run();
            return;
        }
        getMainExecutor().execute(r);
    }

    public static synchronized DownloadMonitor getDownloadMonitor() {
        return downloadMonitor;
    }

    public static void setLifecycle(DownloadLifecycle state) {
        lifecycle = state;
    }

    public static DownloadLifecycle getLifecycle() {
        return lifecycle;
    }

    public static void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public static DownloadServiceDelegate getServiceDelegate() {
        if (serviceDelegate == null) {
            synchronized (DownloadCenter.class) {
                if (serviceDelegate == null) {
                    serviceDelegate = new DownloadServiceStarter();
                }
            }
        }
        return serviceDelegate;
    }

    public static synchronized void setDownloadListener(DownloadListener listener) {
        // A null listener leaves the current one in place. When the store is a DownloadCacheImpl,
        // setting a listener also schedules a flush of that store.
        if (listener != null) {
            downloadListener = listener;
            if (downloadInfoStore instanceof DownloadCacheImpl) {
                ((DownloadCacheImpl) downloadInfoStore).scheduleFlush();
            }
        }
    }

    public static DownloadInfoStore getDownloadInfoStore() {
        if (downloadInfoStore == null) {
            synchronized (DownloadCenter.class) {
                if (downloadInfoStore == null) {
                    downloadInfoStore = new DownloadCacheImpl();
                }
            }
        }
        return downloadInfoStore;
    }

    // Requester type 1 is the configured requester, any other type the built-in fallback.
    private static int[] getRequesterOrder(int reqType) {
        // Worked orders: policy 1 gives {0}, fallback only; 2 gives {1}, configured only; 3 gives
        // {0, 1}, fallback first; any other value, such as 0, gives {1, 0}, configured first.
        int[] result;
        switch (reqType) {
            case 1:
                result = new int[]{0};
                break;
            case 2:
                result = new int[]{1};
                break;
            case 3:
                result = new int[]{0, 1};
                break;
            default:
                result = new int[]{1, 0};
                break;
        }
        return result;
    }

    public static EventListener getEventListener() {
        return eventListener;
    }

    public static DownloadIdResolver getIdResolver() {
        if (idResolver == null) {
            synchronized (DownloadCenter.class) {
                if (idResolver == null) {
                    idResolver = new UrlHashCalculator();
                }
            }
        }
        return idResolver;
    }

    public static TaskValidator getTaskValidator() {
        return taskValidator;
    }

    public static synchronized DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public static int getRetryCount() {
        // The value last set by init; 0 until init runs with a config.
        return retryCount;
    }

    public static ExecutorService getSerialExecutor() {
        // Without a configured serial executor this returns the cache pool, which has ioPoolSize
        // threads.
        return serialExecutor != null ? serialExecutor : getCacheExecutor();
    }

    public static ThreadPolicy getThreadPolicy() {
        if (threadPolicy == null) {
            synchronized (DownloadCenter.class) {
                if (threadPolicy == null) {
                    threadPolicy = new DefaultThreadPolicy();
                }
            }
        }
        return threadPolicy;
    }

    public static List<DownloadEventCallback> getCallbacks() {
        // Returns the shared list itself, the one addCallback locks on and adds to; the lock here
        // covers only reading the field.
        synchronized (callbacks) {
            return callbacks;
        }
    }

    public static ExtraConfig getExtraConfig() {
        return extraConfig;
    }

    public static ChunkListener getNetworkProvider() {
        return networkProvider;
    }

    public static DownloadConnection downloadWithFallback(boolean enableFallback, int flags, String linkUrl, List<NameValuePair> requestHeaders) throws Exception {
        // Uses policy 0 unless enableFallback is false, with no reporting and no task record.
        return downloadWithFallback(enableFallback, flags, linkUrl, requestHeaders, 0, false, null);
    }

    public static boolean isPreferred() {
        return flagEnabled;
    }

    public static synchronized boolean isServiceStarted() {
        return serviceStarted;
    }

    /**
     * No instances; all state is static.
     */
    private DownloadCenter() {
    }

    /** The host app's id, device id and version, put into the engine's reports. */
    public interface HostInfo {
        String getAppId();

        String getDeviceId();

        int getVersionCode();
    }

    /**
     * Null until setHostInfo is called.
     */
    private static volatile HostInfo hostInfo;

    public static void setHostInfo(HostInfo info) {
        hostInfo = info;
    }

    public static HostInfo getHostInfo() {
        return hostInfo;
    }

    public static SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    /**
     * Builds a string of end minus start characters, each being the table entry at start plus its
     * index, XORed with key. For example, start 0 and end 3 read entries 0, 1 and 2 into a
     * three-character string. An end below start makes the array size negative and throws.
     */
    private static String decodeString(int start, int end, int key) {
        char[] decoded = new char[end - start];
        for(int index = 0; index < end - start; ++index) {
            decoded[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(decoded);
    }
}

/*
 * Bundles the collaborators and settings a host supplies to the engine: eight executors, the task
 * cache, id and chunk-count policies, network factories, listeners, a monitor, retry settings and
 * a few flags, all exposed through getters only. The constructor assigns just context and
 * downloadConfig. Every other field keeps its Java default (null, 0 or false) until it is
 * assigned, and each getter returns that value unchanged, so readers must treat null and zero as
 * unset.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.aidl.ChunkListener;
import com.ss.android.socialbase.downloader.aidl.DownloadConfig;
import com.ss.android.socialbase.downloader.aidl.TaskValidator;
import com.ss.android.socialbase.downloader.network.DownloadConnectionFactory;
import com.ss.android.socialbase.downloader.network.HttpRequester;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;

/**
 * What the host hands DownloadCenter.init: its own executors, stores, network and policies;
 * anything it leaves empty gets the engine's default.
 */
public final class DownloadCenterConfig {

    /**
     * Final, so the context stays fixed for the object's life; it is the only value a caller must
     * supply.
     */
    private final Context context;
    /**
     * The eight executor fields below are independent slots. Nothing here checks that they differ,
     * and nothing falls back from one slot to another when a slot is null.
     */
    private ExecutorService mainExecutor;
    private ExecutorService backgroundExecutor;
    private ExecutorService cacheExecutor;
    private ExecutorService downloadExecutor;
    private ExecutorService serialExecutor;
    private ExecutorService networkExecutor;
    private ExecutorService scheduledExecutor;
    private ExecutorService httpExecutor;
    private DownloadInfoStore downloadInfoStore;
    private DownloadIdResolver idResolver;
    private ChunkCountPolicy chunkCountPolicy;
    private ChunkListener chunkListener;
    /**
     * A plain int with no range check here; it reads 0 until assigned. bufferSize and retryCount
     * behave the same way.
     */
    private int maxThreadCount;
    private DownloadConnectionFactory connectionFactory;
    private HttpRequester httpRequester;
    private DownloadListener downloadListener;
    private TaskValidator taskValidator;
    private DownloadMonitor downloadMonitor;
    private int bufferSize;
    private RetryCountPolicy retryCountPolicy;
    private int retryCount;
    private DownloadConfig downloadConfig;
    private int taskClearType;
    /**
     * preferred and startService start as false; isPreferred and shouldStartService return them
     * unchanged.
     */
    private boolean preferred;
    private boolean startService;

    public DownloadCenterConfig(Context context) {
        this.context = context;
        // The default is a constructor reference to JSONObject, so getDownloadConfig returns a
        // non-null DownloadConfig even when the host supplies none. Each invocation of that
        // default builds a new JSONObject rather than sharing one.
        this.downloadConfig = JSONObject::new;
    }

    public Context getContext() {
        return context;
    }

    public ExecutorService getMainExecutor() {
        return mainExecutor;
    }

    public ExecutorService getBackgroundExecutor() {
        return backgroundExecutor;
    }

    public ExecutorService getCacheExecutor() {
        return cacheExecutor;
    }

    public ExecutorService getDownloadExecutor() {
        return downloadExecutor;
    }

    public ExecutorService getSerialExecutor() {
        return serialExecutor;
    }

    public ExecutorService getNetworkExecutor() {
        return networkExecutor;
    }

    public ExecutorService getScheduledExecutor() {
        return scheduledExecutor;
    }

    public ExecutorService getHttpExecutor() {
        return httpExecutor;
    }

    /**
     * Returns null until a DownloadInfoStore is assigned; this class does not create a default
     * cache itself.
     */
    public DownloadInfoStore getDownloadInfoStore() {
        return downloadInfoStore;
    }

    public DownloadIdResolver getIdResolver() {
        return idResolver;
    }

    public ChunkCountPolicy getChunkCountPolicy() {
        return chunkCountPolicy;
    }

    public ChunkListener getChunkListener() {
        return chunkListener;
    }

    public int getMaxThreadCount() {
        return maxThreadCount;
    }

    public DownloadConnectionFactory getConnectionFactory() {
        return connectionFactory;
    }

    public HttpRequester getHttpRequester() {
        return httpRequester;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public TaskValidator getTaskValidator() {
        return taskValidator;
    }

    public DownloadMonitor getDownloadMonitor() {
        return downloadMonitor;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public RetryCountPolicy getRetryCountPolicy() {
        return retryCountPolicy;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public DownloadConfig getDownloadConfig() {
        return downloadConfig;
    }

    public int getTaskClearType() {
        return taskClearType;
    }

    public boolean isPreferred() {
        return preferred;
    }

    public boolean shouldStartService() {
        return startService;
    }

}

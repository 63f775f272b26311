/*
 * Gathers a download's options and callbacks through chained setters. init() then turns the
 * collected options into a DownloadInfo and passes this object to DownloadDispatcher. Each
 * listener array is guarded by synchronizing on the array itself, and typeByTaskId by its own
 * monitor. typedSegments is used without locks because it is a ConcurrentHashMap. Listener sets
 * can be replaced from another builder with copyFrom or merged with mergeFrom. stopAll hands the
 * primary and secondary listeners back to the dispatcher and reports an error through the monitor.
 */
package com.ss.android.socialbase.downloader.model;

import android.util.SparseArray;

import com.ss.android.socialbase.downloader.aidl.ChunkListener;
import com.ss.android.socialbase.downloader.aidl.DownloadCallback;
import com.ss.android.socialbase.downloader.aidl.DownloadTaskListener;
import com.ss.android.socialbase.downloader.aidl.ErrorListener;
import com.ss.android.socialbase.downloader.aidl.BytesListener;
import com.ss.android.socialbase.downloader.aidl.FlagCallback;
import com.ss.android.socialbase.downloader.aidl.JsonCallback;
import com.ss.android.socialbase.downloader.aidl.TaskFilter;
import com.ss.android.socialbase.downloader.aidl.TaskValidator;
import com.ss.android.socialbase.downloader.aidl.UriResolver;
import com.ss.android.socialbase.downloader.base.ListenerType;
import com.ss.android.socialbase.downloader.downloader.DownloadDispatcher;
import com.ss.android.socialbase.downloader.downloader.RetryDelayPolicy;
import com.ss.android.socialbase.downloader.downloader.ChunkCountPolicy;
import com.ss.android.socialbase.downloader.downloader.RetryCountPolicy;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.logging.Logger;
import com.ss.android.socialbase.downloader.report.DownloadReporter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Collects the settings for one download. Option setters forward to a DownloadInfo.Builder that
 * init() builds. Requests are kept per ListenerType in three arrays keyed by download id.
 * typedSegments keeps the latest request for each setting type, and typeByTaskId maps a download
 * id back to the type it was registered under.
 */
public final class DownloadConfigBuilder {
    /**
     * XOR-encoded character table sliced by decodeString.
     */
    private static short[] encodedStrings = {545, 522, 530, 523, 521, 522, 516, 513, 561, 516, 534, 526, 5405, 5391, 5379, 5387, 5454, 5402, 5391, 5405, 5381, 5454, 5380, 5403, 5405, 5402, 5454, 5402, 5404, 5399, 5418, 5377, 5401, 5376, 5378, 5377, 5391, 5386, 5383, 5376, 5385, 5442, 5454, 5405, 5377, 5454, 5391, 5386, 5386, 5454, 5378, 5383, 5405, 5402, 5387, 5376, 5387, 5404, 5454, 5383, 5376, 5454, 5378, 5391, 5405, 5402, 5454, 5402, 5391, 5405, 5381, 5454, 5383, 5376, 5405, 5402, 5387, 5391, 5386, 5454, 5377, 5384, 5454, 5402, 5404, 5399, 5418, 5377, 5401, 5376, 5378, 5377, 5391, 5386, 2153, 2144, 2162, 2081, 2144, 2159, 2158, 2165, 2153, 2148, 2163, 2081, 2162, 2144, 2156, 2148, 2081, 2165, 2144, 2162, 2154, 2093, 2081, 2144, 2149, 2149, 2081, 2125, 2152, 2162, 2165, 2148, 2159, 2148, 2163, 2081, 2165, 2158, 2081, 2158, 2157, 2149, 2081, 2165, 2144, 2162, 2154};
    /**
     * Holds at most one listener per type; each typed registration overwrites the previous one.
     * ConcurrentHashMap rejects null keys and values, so only non-null requests are ever put here.
     */
    private final Map<ListenerType, DownloadTaskListener> typedSegments = new ConcurrentHashMap();
    /**
     * Guarded by synchronizing on the array itself, separately from the listener arrays.
     */
    private final SparseArray<ListenerType> typeByTaskId = new SparseArray();
    private boolean destroyed = false;
    /**
     * Accumulates the DownloadInfo options; every option setter writes here, and nothing takes
     * effect until init() builds it.
     */
    private DownloadInfo.Builder locks = new DownloadInfo.Builder();
    /**
     * The three listener arrays are each locked on their own instance; getSegments hands out the
     * live array, so outside callers must take the same lock.
     */
    private final SparseArray<DownloadTaskListener> primarySegments = new SparseArray<>();
    private final SparseArray<DownloadTaskListener> secondarySegments = new SparseArray<>();
    private final SparseArray<DownloadTaskListener> tertiarySegments = new SparseArray<>();
    private RetryDelayPolicy retryPolicy;
    /**
     * The DownloadInfo made by init() or passed to the constructor; it is null before either, and
     * the getters that read it then return 0 or false.
     */
    private DownloadInfo downloadManager;
    private FlagCallback config;
    private DownloadCallback downloadInfo;
    private JsonCallback monitor;
    private ChunkCountPolicy strategy;
    private TaskValidator taskValidator;
    private UriResolver headerProvider;
    private TaskFilter httpClient;
    private BytesListener fileSaver;
    private ChunkListener extraInfo;
    private ErrorListener callback;
    private RetryCountPolicy retryCountPolicy;

    public final RetryCountPolicy getRetryCountPolicy() {
        return retryCountPolicy;
    }

    private void removeAll(ListenerType listenerType) {
        // Only called with PRIMARY and SECONDARY, which always have an array; a type without one
        // would make the synchronized block fail.
        SparseArray segments = getSegments(listenerType);
        synchronized (segments) {
            for (int i = 0; i < segments.size(); i++) {
                DownloadTaskListener downloadRequest = (DownloadTaskListener) segments.get(segments.keyAt(i));
                if (downloadRequest != null) {
                    // Each non-null listener goes to the dispatcher with the current download id,
                    // its type and false, while this array's lock is held.
                    DownloadDispatcher.getInstance().startDownload(getDownloadCount(), downloadRequest, listenerType, false);
                }
            }
        }
    }

    // typed: remove the request registered for the setting type instead of the one stored under the task id
    public final void removeSegment(int downloadId, DownloadTaskListener downloadRequest, ListenerType listenerType, boolean typed) {
        SparseArray segments = getSegments(listenerType);
        // A type with no array can still have a typed entry, which is dropped only on the typed
        // path.
        if (segments == null) {
            if (typed && this.typedSegments.containsKey(listenerType)) {
                this.typedSegments.remove(listenerType);
            }
            return;
        }
        synchronized (segments) {
            if (typed) {
                // The registered typed request takes priority over the argument, and the typed
                // entry is removed whether or not it is found in the array.
                if (this.typedSegments.containsKey(listenerType)) {
                    downloadRequest = (DownloadTaskListener) this.typedSegments.get(listenerType);
                    this.typedSegments.remove(listenerType);
                }
                if (downloadRequest != null) {
                    // SparseArray.indexOfValue compares by identity, so only the exact registered
                    // instance is removed, and only its first occurrence.
                    int indexOfValue = segments.indexOfValue(downloadRequest);
                    if (indexOfValue >= 0 && indexOfValue < segments.size()) {
                        segments.removeAt(indexOfValue);
                    }
                }
            } else {
                // Removal by id leaves the typed map alone unless that id was recorded in
                // typeByTaskId. The id's type record is dropped only together with a typed entry,
                // so it stays when the type no longer has one.
                segments.remove(downloadId);
                // Nested lock order here is array first, then typeByTaskId.
                synchronized (this.typeByTaskId) {
                    ListenerType storedType = (ListenerType) this.typeByTaskId.get(downloadId);
                    if (!(storedType == null || !this.typedSegments.containsKey(storedType))) {
                        this.typedSegments.remove(storedType);
                        this.typeByTaskId.remove(downloadId);
                    }
                }
            }
        }
    }

    public final void mergeFrom(DownloadConfigBuilder downloadConfigBuilder) {
        for (Map.Entry<ListenerType, DownloadTaskListener> entry : downloadConfigBuilder.typedSegments.entrySet()) {
            // Typed entries already present here win; only types missing in this builder are taken
            // from the other one.
            if (!(entry == null || this.typedSegments.containsKey(entry.getKey()))) {
                this.typedSegments.put(entry.getKey(), entry.getValue());
            }
        }
        try {
            if (downloadConfigBuilder.primarySegments.size() != 0) {
                synchronized (this.primarySegments) {
                    // Removing the other's ids and then copying them means shared ids take the
                    // other's value. For example, {1:A, 2:B} merged with {2:C, 3:D} gives {1:A,
                    // 2:C, 3:D}. Only this side's array is locked while the other is read.
                    removeKeys(this.primarySegments, downloadConfigBuilder.primarySegments);
                    copyKeys(downloadConfigBuilder.primarySegments, this.primarySegments);
                }
            }
            if (downloadConfigBuilder.secondarySegments.size() != 0) {
                synchronized (this.secondarySegments) {
                    removeKeys(this.secondarySegments, downloadConfigBuilder.secondarySegments);
                    copyKeys(downloadConfigBuilder.secondarySegments, this.secondarySegments);
                }
            }
            if (downloadConfigBuilder.tertiarySegments.size() != 0) {
                synchronized (this.tertiarySegments) {
                    removeKeys(this.tertiarySegments, downloadConfigBuilder.tertiarySegments);
                    copyKeys(downloadConfigBuilder.tertiarySegments, this.tertiarySegments);
                }
            }
        } catch (Throwable th) {
            // A failure part-way leaves the arrays processed so far already merged. Plain
            // callbacks and options are never merged.
            th.printStackTrace();
        }
    }

    public final boolean isDestroyed() {
        return this.destroyed;
    }

    /**
     * Registers the request under PRIMARY in the array, the typed map and typeByTaskId; a null
     * request changes nothing. It returns this for chaining.
     */
    public final DownloadConfigBuilder putSegment(int downloadId, DownloadTaskListener downloadRequest) {
        if (downloadRequest != null) {
            synchronized (this.primarySegments) {
                this.primarySegments.put(downloadId, downloadRequest);
            }
            this.typedSegments.put(ListenerType.PRIMARY, downloadRequest);
            synchronized (this.typeByTaskId) {
                this.typeByTaskId.put(downloadId, ListenerType.PRIMARY);
            }
        }
        return this;
    }

    public final DownloadTaskListener getSegment(ListenerType listenerType, int position) {
        SparseArray segments = getSegments(listenerType);
        // position is an index into the array, not a download id. Keys are kept in ascending
        // order, so with ids 7 and 3, position 0 returns id 3's listener.
        if (segments == null || position < 0) {
            return null;
        }
        synchronized (segments) {
            if (position < segments.size()) {
                DownloadTaskListener downloadRequest = (DownloadTaskListener) segments.get(segments.keyAt(position));
                return downloadRequest;
            }
            return null;
        }
    }

    public final int init() {
        // Options set after this call are not applied, because the info is built once here.
        this.downloadManager = this.locks.build();
        // A positive extra long replaces any strategy set with setStrategy by one that always asks
        // for a single chunk. For example, setLongOption(5) makes provide() return 1 for any
        // length.
        if (this.downloadManager.getExtraLong() > 0) {
            this.strategy = new ChunkCountPolicy() {
                @Override
                public final int provide(long length) {
                    return 1;
                }
            };
        }
        DownloadDispatcher.getInstance().dispatch(this);
        // The dispatcher receives this builder before the id is read back; the id is 0 if no info
        // exists.
        return this.downloadManager == null ? 0 : this.downloadManager.getDownloadId();
    }

    public DownloadConfigBuilder(DownloadInfo downloadInfo) {
        this();
        // The given info is used as is. The option builder stays empty, and a later init() would
        // replace this info with an empty build.
        this.downloadManager = downloadInfo;
    }

    public final void restoreSegments(SparseArray<DownloadTaskListener> sparseArray, ListenerType listenerType) {
        try {
            // Only the three known types are handled; any other type leaves every array untouched.
            if (listenerType == ListenerType.PRIMARY) {
                synchronized (this.primarySegments) {
                    replaceSegments(this.primarySegments, sparseArray);
                }
            } else if (listenerType == ListenerType.SECONDARY) {
                synchronized (this.secondarySegments) {
                    replaceSegments(this.secondarySegments, sparseArray);
                }
            } else if (listenerType == ListenerType.TERTIARY) {
                synchronized (this.tertiarySegments) {
                    replaceSegments(this.tertiarySegments, sparseArray);
                }
            }
        } catch (Throwable th) {
            // A null source throws after the target was cleared, so that array ends up empty and
            // the exception is only printed.
            th.printStackTrace();
        }
    }

    public final void copyFrom(DownloadConfigBuilder downloadConfigBuilder) {
        // Overwrites rather than merges. The typed map and the three arrays are emptied and
        // refilled from the other builder, and every callback and policy reference is copied. The
        // DownloadInfo, the option builder, typeByTaskId and the destroyed flag stay as they were.
        // The other builder's arrays are read without its locks.
        this.retryCountPolicy = downloadConfigBuilder.retryCountPolicy;
        this.strategy = downloadConfigBuilder.strategy;
        this.typedSegments.clear();
        this.typedSegments.putAll(downloadConfigBuilder.typedSegments);
        synchronized (this.primarySegments) {
            this.primarySegments.clear();
            copyKeys(downloadConfigBuilder.primarySegments, this.primarySegments);
        }
        synchronized (this.secondarySegments) {
            this.secondarySegments.clear();
            copyKeys(downloadConfigBuilder.secondarySegments, this.secondarySegments);
        }
        synchronized (this.tertiarySegments) {
            this.tertiarySegments.clear();
            copyKeys(downloadConfigBuilder.tertiarySegments, this.tertiarySegments);
        }
        this.downloadInfo = downloadConfigBuilder.downloadInfo;
        this.config = downloadConfigBuilder.config;
        this.callback = downloadConfigBuilder.callback;
        this.monitor = downloadConfigBuilder.monitor;
        this.httpClient = downloadConfigBuilder.httpClient;
        this.fileSaver = downloadConfigBuilder.fileSaver;
        this.retryPolicy = downloadConfigBuilder.retryPolicy;
        this.extraInfo = downloadConfigBuilder.extraInfo;
        this.headerProvider = downloadConfigBuilder.headerProvider;
        this.taskValidator = downloadConfigBuilder.taskValidator;
    }

    // typed: also register the request for its setting type and remember the type for the task id
    public final void addSegment(int downloadId, DownloadTaskListener downloadRequest, ListenerType listenerType, boolean typed) {
        if (downloadRequest != null) {
            // The typed map is updated before the array, so an unknown type still gets a typed
            // entry even though no array receives the request.
            if (typed && this.typedSegments != null) {
                this.typedSegments.put(listenerType, downloadRequest);
                synchronized (this.typeByTaskId) {
                    this.typeByTaskId.put(downloadId, listenerType);
                }
            }
            SparseArray segments = getSegments(listenerType);
            if (segments != null) {
                synchronized (segments) {
                    segments.put(downloadId, downloadRequest);
                }
            }
        }
    }

    private static void removeKeys(SparseArray target, SparseArray keys) {
        // Deletes from target every id that keys contains; the values in keys are ignored.
        if (target != null && keys != null) {
            int size = keys.size();
            for (int i = 0; i < size; i++) {
                target.remove(keys.keyAt(i));
            }
        }
    }

    public final DownloadConfigBuilder setBooleanOptionH(boolean enabled) {
        // Forwards to the builder's auto-resume flag, as each option setter below forwards to one
        // builder field.
        this.locks.setAutoResumeEnabled(enabled);
        return this;
    }

    public DownloadConfigBuilder() {
    }

    public final boolean isInfoFlagEnabled() {
        // False until a DownloadInfo exists.
        return this.downloadManager != null ? this.downloadManager.isFlagOneSet() : false;
    }

    /**
     * Same as putSegment, but registers under SECONDARY.
     */
    public final DownloadConfigBuilder putSecondarySegment(int downloadId, DownloadTaskListener downloadRequest) {
        if (downloadRequest != null) {
            synchronized (this.secondarySegments) {
                this.secondarySegments.put(downloadId, downloadRequest);
            }
            this.typedSegments.put(ListenerType.SECONDARY, downloadRequest);
            synchronized (this.typeByTaskId) {
                this.typeByTaskId.put(downloadId, ListenerType.SECONDARY);
            }
        }
        return this;
    }

    public final DownloadConfigBuilder setBooleanOptionD(boolean enabled) {
        this.locks.setAutoInstall(enabled);
        return this;
    }

    private static void copyKeys(SparseArray source, SparseArray target) {
        if (source != null && target != null) {
            // Existing ids in target are overwritten, and null values are copied as they are,
            // unlike replaceSegments.
            int size = source.size();
            for (int i = 0; i < size; i++) {
                int keyAt = source.keyAt(i);
                target.put(keyAt, source.get(keyAt));
            }
        }
    }

    public final DownloadConfigBuilder setConfig(FlagCallback downloadMonitorHolder) {
        this.config = downloadMonitorHolder;
        return this;
    }

    public final DownloadConfigBuilder setTaskValidator(TaskValidator taskValidator) {
        this.taskValidator = taskValidator;
        return this;
    }

    public final DownloadConfigBuilder setLongOption(long longOption) {
        this.locks.setExtraLong(longOption);
        return this;
    }

    public final DownloadConfigBuilder setIntOptionE(int intOption) {
        this.locks.setMinProgressTimeMsInterval(intOption);
        return this;
    }

    /**
     * Stores the string as the expected MD5 of the download.
     */
    public final DownloadConfigBuilder setStringOptionG(String option) {
        this.locks.setMd5(option);
        return this;
    }

    private static void replaceSegments(SparseArray<DownloadTaskListener> target, SparseArray<DownloadTaskListener> source) {
        int i = 0;
        // The target is cleared first and refilled only with non-null values, so its old entries
        // never survive.
        target.clear();
        while (i < source.size()) {
            int keyAt = source.keyAt(i);
            DownloadTaskListener downloadRequest = (DownloadTaskListener) source.get(keyAt);
            if (downloadRequest != null) {
                target.put(keyAt, downloadRequest);
            }
            i++;
        }
    }

    /**
     * Returns 0 for a type that has no array.
     */
    public final int getSegmentCount(ListenerType listenerType) {
        SparseArray segments = getSegments(listenerType);
        if (segments == null) {
            return 0;
        }
        synchronized (segments) {
            int size = segments.size();
            return size;
        }
    }

    public final DownloadConfigBuilder setCallback(ErrorListener errorListener) {
        this.callback = errorListener;
        return this;
    }

    public final DownloadConfigBuilder setBooleanOption(boolean enabled) {
        this.locks.setOnlyWifi(enabled);
        return this;
    }

    public final DownloadConfigBuilder setIntOptionF(int intOption) {
        this.locks.setPriority(intOption);
        return this;
    }

    public final DownloadConfigBuilder setRetryCountPolicy(RetryCountPolicy retryCountPolicy) {
        this.retryCountPolicy = retryCountPolicy;
        return this;
    }

    public final DownloadConfigBuilder setHeaderProvider(UriResolver headerProvider) {
        this.headerProvider = headerProvider;
        return this;
    }

    public final DownloadConfigBuilder setRetryPolicy(RetryDelayPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public final ChunkListener getExtraInfo() {
        return this.extraInfo;
    }

    /**
     * Sets the same save path as setSaveDir; whichever is called last before init() wins.
     */
    public final DownloadConfigBuilder setStringOptionC(String option) {
        this.locks.setSavePath(option);
        return this;
    }

    /**
     * Returns the live array, not a copy, and null for any type other than the three known ones.
     */
    public final SparseArray<DownloadTaskListener> getSegments(ListenerType listenerType) {
        if (listenerType == ListenerType.PRIMARY) {
            return this.primarySegments;
        }
        if (listenerType == ListenerType.SECONDARY) {
            return this.secondarySegments;
        }
        if (listenerType == ListenerType.TERTIARY) {
            return this.tertiarySegments;
        }
        return null;
    }

    public final void stopAll() {
        // Only primary and secondary listeners are handed back; tertiary ones stay registered.
        Logger.debug(decodeString(0, 12, 613), decodeString(12, 94, 5486));
        removeAll(ListenerType.PRIMARY);
        removeAll(ListenerType.SECONDARY);
        // Reports a DownloadException with code 1003 through the monitor, together with the
        // current DownloadInfo and 0.
        DownloadReporter.reportInfo(this.monitor, this.downloadManager, new DownloadException(1003, decodeString(94, 141, 2049)), 0);
    }

    public final DownloadConfigBuilder setList(List<NameValuePair> list) {
        this.locks.setExtraHeaders(list);
        return this;
    }

    public final TaskFilter getHttpClient() {
        return this.httpClient;
    }

    public final DownloadConfigBuilder setBooleanOptionM(boolean enabled) {
        this.locks.setNeedDefaultHttpServiceBackUp(enabled);
        return this;
    }

    public final ErrorListener getCallback() {
        return this.callback;
    }

    public final DownloadConfigBuilder setDownloadInfoOnly(DownloadCallback downloadInfoOnly) {
        this.downloadInfo = downloadInfoOnly;
        return this;
    }

    public final ChunkCountPolicy getStrategy() {
        return this.strategy;
    }

    public final RetryDelayPolicy getRetryPolicy() {
        return this.retryPolicy;
    }

    public final DownloadConfigBuilder setJsonOption(JSONObject option) {
        this.locks.setSettings(option);
        return this;
    }

    public final DownloadConfigBuilder setBooleanOptionC(boolean enabled) {
        this.locks.setShowNotification(enabled);
        return this;
    }

    /**
     * Same as putSegment, but registers under TERTIARY.
     */
    public final DownloadConfigBuilder putTertiarySegment(int downloadId, DownloadTaskListener downloadRequest) {
        if (downloadRequest != null) {
            synchronized (this.tertiarySegments) {
                this.tertiarySegments.put(downloadId, downloadRequest);
            }
            this.typedSegments.put(ListenerType.TERTIARY, downloadRequest);
            synchronized (this.typeByTaskId) {
                this.typeByTaskId.put(downloadId, ListenerType.TERTIARY);
            }
        }
        return this;
    }

    public final DownloadConfigBuilder setStringOptionF(String option) {
        this.locks.setPackageName(option);
        return this;
    }

    /**
     * Sets the same title as setFileName; the last call before init() wins.
     */
    public final DownloadConfigBuilder setStringOptionB(String option) {
        this.locks.setTitle(option);
        return this;
    }

    public final FlagCallback getConfigHolder() {
        return this.config;
    }

    /**
     * Returns the most recent typed registration for that type, or null if there is none.
     */
    public final DownloadTaskListener getTypedSegment(ListenerType listenerType) {
        return (DownloadTaskListener) this.typedSegments.get(listenerType);
    }

    public final DownloadConfigBuilder setBooleanOptionB(boolean enabled) {
        this.locks.setForce(enabled);
        return this;
    }

    /**
     * Returns the DownloadInfo's download id, or 0 before one exists.
     */
    public final int getDownloadCount() {
        return this.downloadManager == null ? 0 : this.downloadManager.getDownloadId();
    }

    public final DownloadConfigBuilder setStringOptionD(String option) {
        this.locks.setExtra(option);
        return this;
    }

    public final JsonCallback getMonitor() {
        return this.monitor;
    }

    public final DownloadConfigBuilder setBooleanOptionG(boolean enabled) {
        this.locks.setChunkDowngradeRetry(enabled);
        return this;
    }

    public final DownloadConfigBuilder setIntOptionB(int intOption) {
        this.locks.setRetryCount(intOption);
        return this;
    }

    public final DownloadConfigBuilder setIntOptionC(int intOption) {
        this.locks.setBackUpUrlRetryCount(intOption);
        return this;
    }

    public final DownloadConfigBuilder setIntOptionD(int intOption) {
        this.locks.setMaxProgressCount(intOption);
        return this;
    }

    public final DownloadConfigBuilder setStringOptionE(String option) {
        this.locks.setMimeType(option);
        return this;
    }

    public final DownloadConfigBuilder setStringOptionH(String option) {
        this.locks.setRetryDelayTimeArray(option);
        return this;
    }

    public final DownloadConfigBuilder setBooleanOptionE(boolean enabled) {
        this.locks.setNeedRetryDelay(enabled);
        return this;
    }

    public final DownloadConfigBuilder setBooleanOptionF(boolean enabled) {
        this.locks.setNeedIndependentProcess(enabled);
        return this;
    }

    public final DownloadConfigBuilder setStringOptionI(String option) {
        this.locks.setSettingString(option);
        return this;
    }

    public final DownloadConfigBuilder setBooleanOptionK(boolean enabled) {
        this.locks.setNeedReuseFirstConnection(enabled);
        return this;
    }

    public final DownloadConfigBuilder setBooleanOptionI(boolean enabled) {
        this.locks.setNeedHttpsToHttpRetry(enabled);
        return this;
    }

    public final DownloadConfigBuilder setBooleanOptionJ(boolean enabled) {
        this.locks.setAutoNotification(enabled);
        return this;
    }

    /**
     * Sets the same URL as setUrl; the last call before init() wins.
     */
    public final DownloadConfigBuilder setStringOptionJ(String option) {
        this.locks.setUrl(option);
        return this;
    }

    public final DownloadConfigBuilder setBooleanOptionL(boolean enabled) {
        this.locks.setAutoInstallNotify(enabled);
        return this;
    }

    public final DownloadConfigBuilder setListOption(List<String> list) {
        this.locks.setBackUpUrls(list);
        return this;
    }

    public final DownloadConfigBuilder setIntOption(int intOption) {
        this.locks.setExtraInt(intOption);
        return this;
    }

    public final DownloadConfigBuilder setMonitor(JsonCallback jsonCallback) {
        this.monitor = jsonCallback;
        return this;
    }

    public final DownloadConfigBuilder setExtraInfo(ChunkListener chunkListener) {
        this.extraInfo = chunkListener;
        return this;
    }

    public final DownloadConfigBuilder setFileSaver(BytesListener fileSaver) {
        this.fileSaver = fileSaver;
        return this;
    }

    public final void setDownloadInfo(DownloadCallback downloadCallback) {
        this.downloadInfo = downloadCallback;
    }

    public final DownloadConfigBuilder setHttpClient(TaskFilter taskFilter) {
        this.httpClient = taskFilter;
        return this;
    }

    /**
     * A positive extra long makes init() discard this value.
     */
    public final DownloadConfigBuilder setStrategy(ChunkCountPolicy chunkCountPolicy) {
        this.strategy = chunkCountPolicy;
        return this;
    }

    public final DownloadConfigBuilder setLongOptionB(long longOptionB) {
        this.locks.setThrottleSpeed(longOptionB);
        return this;
    }

    public final DownloadConfigBuilder setStringOption(String option) {
        this.locks.setName(option);
        return this;
    }

    public final TaskValidator getTaskValidator() {
        return this.taskValidator;
    }

    public final DownloadCallback getDownloadCallback() {
        return this.downloadInfo;
    }

    public final DownloadConfigBuilder setUrl(String url) {
        this.locks.setUrl(url);
        return this;
    }

    public final DownloadConfigBuilder setSaveDir(String savePath) {
        this.locks.setSavePath(savePath);
        return this;
    }

    public final DownloadConfigBuilder setFileName(String title) {
        this.locks.setTitle(title);
        return this;
    }

    public final DownloadInfo getManager() {
        return this.downloadManager;
    }

    /**
     * Returns the same object as getManager.
     */
    public final DownloadInfo getDownloadInfo() {
        return this.downloadManager;
    }

    public final UriResolver getHeaderProvider() {
        return this.headerProvider;
    }

    public final BytesListener getFileSaver() {
        return this.fileSaver;
    }

    /**
     * One-way: nothing in this class clears the flag again.
     */
    public final void markDestroyed() {
        this.destroyed = true;
    }

    // Decodes an XOR-encoded slice of the string table.
    private static String decodeString(int start, int end, int key) {
        // end is exclusive, so the result has end - start characters; a range outside the table
        // throws ArrayIndexOutOfBoundsException.
        char[] destination = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            destination[i] = (char) ((encodedStrings[start + i] ^ key));
        }
        return new String(destination);
    }
}

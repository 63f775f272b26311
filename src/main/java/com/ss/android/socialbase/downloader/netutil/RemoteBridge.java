package com.ss.android.socialbase.downloader.netutil;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.aidl.IChunkCountPolicy;
import com.ss.android.socialbase.downloader.aidl.ChunkListener;
import com.ss.android.socialbase.downloader.aidl.CompletionCallback;
import com.ss.android.socialbase.downloader.aidl.DownloadCallback;
import com.ss.android.socialbase.downloader.aidl.DownloadEventCallback;
import com.ss.android.socialbase.downloader.aidl.DownloadTaskListener;
import com.ss.android.socialbase.downloader.aidl.ErrorListener;
import com.ss.android.socialbase.downloader.aidl.FlagCallback;
import com.ss.android.socialbase.downloader.aidl.IDownloadTaskListener;
import com.ss.android.socialbase.downloader.aidl.ICompletionCallback;
import com.ss.android.socialbase.downloader.aidl.IDownloadCache;
import com.ss.android.socialbase.downloader.aidl.IDownloadFileInfo;
import com.ss.android.socialbase.downloader.aidl.IDownloadInfoProvider;
import com.ss.android.socialbase.downloader.aidl.IListenerRegistry;
import com.ss.android.socialbase.downloader.aidl.IProgressCallback;
import com.ss.android.socialbase.downloader.aidl.IRemoteLongQuery;
import com.ss.android.socialbase.downloader.aidl.IRemoteVoidCall;
import com.ss.android.socialbase.downloader.aidl.IUrlListCallback;
import com.ss.android.socialbase.downloader.aidl.JsonCallback;
import com.ss.android.socialbase.downloader.aidl.JsonHolder;
import com.ss.android.socialbase.downloader.aidl.ListCallback;
import com.ss.android.socialbase.downloader.aidl.RemoteErrorListener;
import com.ss.android.socialbase.downloader.aidl.RemoteFlagCallback;
import com.ss.android.socialbase.downloader.aidl.RemoteJsonListener;
import com.ss.android.socialbase.downloader.aidl.RemoteValidator;
import com.ss.android.socialbase.downloader.aidl.BaseDownloadTaskListener;
import com.ss.android.socialbase.downloader.aidl.TaskFilter;
import com.ss.android.socialbase.downloader.aidl.TaskValidator;
import com.ss.android.socialbase.downloader.aidl.UriResolver;
import com.ss.android.socialbase.downloader.aidl.BytesListener;
import com.ss.android.socialbase.downloader.base.ListenerType;
import com.ss.android.socialbase.downloader.downloader.RetryDelayPolicy;
import com.ss.android.socialbase.downloader.downloader.ChunkCountPolicy;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadConfigBuilder;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.IDownloadCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteBridge {

    /**
     * Created once at class load on the main looper. Posts made from any binder thread land in the
     * main thread's queue.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The returned stub runs the local flag's check() on whichever thread delivers the binder
     * call, and nothing the flag throws is caught here. FlagCallbackAdapter covers the opposite
     * direction.
     */
    public static RemoteFlagCallback wrapFlagCallback(final FlagCallback flagCallback) {
        if (flagCallback == null) {
            return null;
        }
        return new RemoteFlagCallback.Stub() {
            @Override
            public final boolean check() throws RemoteException {
                return flagCallback.check();
            }
        };
    }

    /**
     * Binder form of a local JsonCallback. JSON travels as a string and is parsed back into a
     * JSONObject on this side before it reaches the callback.
     */
    public static RemoteJsonListener wrapJsonListener(final JsonCallback jsonCallback) {
        if (jsonCallback == null) {
            return null;
        }
        return new RemoteJsonListener.Stub() {
            @Override
            public final void onJson(String json) throws RemoteException {

                // Null or empty strings are dropped without calling the callback, since the
                // JSONObject constructor could not parse them.
                if (TextUtils.isEmpty(json)) {
                    return;
                }

                // Malformed text is logged and dropped, so the callback only ever sees objects
                // that parsed. For example, "{}" arrives as an empty JSONObject.
                try {
                    JSONObject jsonOject = new JSONObject(json);
                    jsonCallback.onJson(jsonOject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final int[] getIds() throws RemoteException {
                // Only a JsonHolder carries ids. A plain JsonCallback yields null, which reaches
                // the remote side as no id array.
                if (jsonCallback instanceof JsonHolder) {
                    return ((JsonHolder) jsonCallback).getIds();
                }
                return null;
            }

            @Override
            public final String getJson() throws RemoteException {
                // Unlike onJson, getJson does no conversion, because the string already has the
                // binder's form.
                return jsonCallback.getJson();
            }
        };
    }

    /**
     * Local view of a remote IDownloadFileInfo. Each of the three checks returns false when its
     * binder call throws RemoteException, so a failed call neither verifies, rejects nor accepts.
     */
    public static ChunkListener wrapChunkListener(final IDownloadFileInfo fileInfo) {
        if (fileInfo == null) {
            return null;
        }
        return new ChunkListener() {
            @Override
            public final boolean verify(DownloadInfo downloadInfo) {
                try {
                    return fileInfo.verify(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public final boolean reject(DownloadInfo downloadInfo) {
                try {
                    return fileInfo.reject(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public final boolean accept(DownloadInfo downloadInfo) {
                try {
                    return fileInfo.accept(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
    }

    /**
     * Lets the remote side signal completion to a local CompletionCallback.
     * unwrapCompletionCallback is the inverse, and the two meet in BytesListenerAdapter and
     * wrapBytesListener.
     */
    public static ICompletionCallback wrapCompletionCallback(final CompletionCallback callback) {
        if (callback == null) {
            return null;
        }
        return new ICompletionCallback.Stub() {
            @Override
            public final void onComplete() throws RemoteException {
                callback.onComplete();
            }
        };
    }

    /**
     * Passes completion from local code to a remote callback. A failed call is only logged, so the
     * signal is lost without the caller knowing.
     */
    public static CompletionCallback unwrapCompletionCallback(final ICompletionCallback callback) {
        if (callback == null) {
            return null;
        }
        return new CompletionCallback() {
            @Override
            public final void onComplete() {
                try {
                    callback.onComplete();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Rebuilds a local DownloadConfigBuilder from a remote IDownloadCallback by fetching each
     * remote part once and wrapping it locally. The DownloadInfo is read first because the builder
     * is constructed from it. Every other part is optional.
     */
    public static DownloadConfigBuilder toDownloadTask(final IDownloadCallback taskInfo) {
        if (taskInfo == null) {
            return null;
        }

        try {
            DownloadConfigBuilder downloadTask = new DownloadConfigBuilder(taskInfo.getDownloadInfo());
            IChunkCountPolicy remotePolicy = taskInfo.getChunkCountPolicy();
            // Each optional part follows the same shape: fetch it remotely and wrap it only when
            // it is not null, so a part that is absent remotely stays absent locally.
            DownloadConfigBuilder builder = downloadTask
                    .setStrategy(remotePolicy == null ? null : new ChunkCountPolicyAdapter(remotePolicy))
                    .setDownloadInfoOnly(wrapProgressSink(taskInfo.getInfoProvider()));
            RemoteFlagCallback flagCallback = taskInfo.getFlagCallback();
            builder = builder.setConfig(flagCallback == null ? null : new FlagCallbackAdapter(flagCallback));
            RemoteErrorListener errorListener = taskInfo.getErrorListener();
            builder = builder.setCallback(errorListener == null ? null : new ErrorListenerAdapter(errorListener));
            RemoteJsonListener jsonListener = taskInfo.getJsonListener();
            builder = builder.setMonitor(jsonListener == null ? null : new JsonListenerAdapter(jsonListener));
            IListenerRegistry listenerRegistry = taskInfo.getListenerRegistry();
            builder = builder.setHttpClient(listenerRegistry == null ? null : new TaskFilterAdapter(listenerRegistry));
            IProgressCallback progressCallback = taskInfo.getProgressCallback();
            // Names differ across the two sides. The remote download cache becomes the header
            // provider, and the remote file info becomes the extra info. toRemoteTaskInfo maps
            // them back the same way.
            builder = builder.setFileSaver(progressCallback == null ? null : new BytesListenerAdapter(progressCallback))
                    .setHeaderProvider(toLocalUriResolver(taskInfo.getDownloadCache()))
                    .setExtraInfo(wrapChunkListener(taskInfo.getFileInfo()));
            IRemoteLongQuery longQuery = taskInfo.getLongQuery();
            builder = builder.setRetryPolicy(longQuery == null ? null : new RetryDelayPolicyAdapter(longQuery));
            RemoteValidator validator = taskInfo.getValidator();
            builder.setTaskValidator(validator == null ? null : new ValidatorAdapter(validator));
            {
                // One listener per type is fetched by its ListenerType ordinal and stored under
                // the hashCode of the remote proxy object.
                final IDownloadTaskListener segmentListener = taskInfo.getSegmentListener(ListenerType.PRIMARY.ordinal());
                if (segmentListener != null) {
                    downloadTask.putSegment(segmentListener.hashCode(), wrapSegmentListener(segmentListener));
                }
            }

            {
                final IDownloadTaskListener segmentListener = taskInfo.getSegmentListener(ListenerType.SECONDARY.ordinal());
                if (segmentListener != null) {
                    downloadTask.putSecondarySegment(segmentListener.hashCode(), wrapSegmentListener(segmentListener));
                }
            }

            {
                final IDownloadTaskListener segmentListener = taskInfo.getSegmentListener(ListenerType.TERTIARY.ordinal());
                if (segmentListener != null) {
                    downloadTask.putTertiarySegment(segmentListener.hashCode(), wrapSegmentListener(segmentListener));
                }
            }

            // After the single listeners, the indexed listeners of each type are copied in, in the
            // order primary, secondary, tertiary.
            fillSegmentMap(downloadTask, taskInfo, ListenerType.PRIMARY);
            fillSegmentMap(downloadTask, taskInfo, ListenerType.SECONDARY);
            fillSegmentMap(downloadTask, taskInfo, ListenerType.TERTIARY);

            return downloadTask;
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Local UriResolver over a remote IDownloadCache. A failed call is logged and resolves to
     * null.
     */
    public static UriResolver toLocalUriResolver(final IDownloadCache downloadCache) {
        if (downloadCache == null) {
            return null;
        }
        return new UriResolver() {
            @Override
            public final Uri resolve(String url, String parentDir) {
                try {
                    return downloadCache.resolve(url, parentDir);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
    }

    /**
     * Exposes a local builder through the IDownloadCallback binder interface. Each getter wraps
     * the builder's current value on every call. Two calls therefore give two distinct stub
     * objects, and later changes to the builder are seen by the next call.
     */
    public static IDownloadCallback toRemoteTaskInfo(final DownloadConfigBuilder downloadTask) {
        if (downloadTask == null) {
            return null;
        }
        return new IDownloadCallback.DownloadCallbackProxy() {
            @Override
            public final IDownloadFileInfo getFileInfo() throws RemoteException {
                return wrapSegmentValidator(downloadTask.getExtraInfo());
            }

            @Override
            public final RemoteJsonListener getJsonListener() throws RemoteException {
                return wrapJsonListener(downloadTask.getMonitor());
            }

            @Override
            public final IProgressCallback getProgressCallback() throws RemoteException {
                return wrapBytesListener(downloadTask.getFileSaver());
            }

            @Override
            public final IRemoteLongQuery getLongQuery() throws RemoteException {
                return wrapRetryDelayPolicy(downloadTask.getRetryPolicy());
            }

            @Override
            public final RemoteValidator getValidator() throws RemoteException {
                return wrapValidator(downloadTask.getTaskValidator());
            }

            // Listeners of the SECONDARY type are called on the calling thread, all others on the main thread
            @Override
            public final IDownloadTaskListener getSegmentListener(int index) throws RemoteException {
                return wrapDownloadListener(downloadTask.getTypedSegment(DownloadUtils.toListenerType(index)), index == ListenerType.SECONDARY.ordinal() ? false : true);
            }

            @Override
            public final IDownloadTaskListener getSegmentAt(int downloadId, int index) throws RemoteException {
                // downloadId carries the ListenerType ordinal that fillSegmentMap passes, and
                // index is the position within that type. The thread choice follows the same
                // SECONDARY test as getSegmentListener.
                return wrapDownloadListener(downloadTask.getSegment(DownloadUtils.toListenerType(downloadId), index), downloadId == ListenerType.SECONDARY.ordinal() ? false : true);
            }

            @Override
            public final RemoteErrorListener getErrorListener() throws RemoteException {
                return wrapErrorListener(downloadTask.getCallback());
            }

            @Override
            public final IListenerRegistry getListenerRegistry() throws RemoteException {
                return wrapTaskFilter(downloadTask.getHttpClient());
            }

            @Override
            public final IChunkCountPolicy getChunkCountPolicy() throws RemoteException {
                return wrapChunkCountPolicy(downloadTask.getStrategy());
            }

            @Override
            public final IDownloadCache getDownloadCache() throws RemoteException {
                return toRemoteUriResolver(downloadTask.getHeaderProvider());
            }

            @Override
            public final IDownloadInfoProvider getInfoProvider() throws RemoteException {
                return unwrapProgressSink(downloadTask.getDownloadCallback());
            }

            @Override
            public final DownloadInfo getDownloadInfo() throws RemoteException {
                return downloadTask.getManager();
            }

            @Override
            public final RemoteFlagCallback getFlagCallback() throws RemoteException {
                return wrapFlagCallback(downloadTask.getConfigHolder());
            }

            @Override
            public final int getSegmentCount(int downloadId) throws RemoteException {
                // Counts the listeners of the type named by the ordinal. fillSegmentMap on the
                // other side loops up to this value.
                return downloadTask.getSegmentCount(DownloadUtils.toListenerType(downloadId));
            }
        };
    }

    /**
     * Copies every indexed remote listener of one type into a SparseArray of local wrappers and
     * hands it to the builder. A count of zero still passes an empty array to restoreSegments.
     */
    private static void fillSegmentMap(DownloadConfigBuilder downloadTask, IDownloadCallback taskInfo, ListenerType segmentType) throws RemoteException {
        final SparseArray<DownloadTaskListener> segmentListenerHolder = new SparseArray<DownloadTaskListener>();
        // getSegmentCount is a binder call repeated at each loop test. A count of 3 therefore
        // costs four calls before the loop ends.
        for (int i = 0; i < taskInfo.getSegmentCount(segmentType.ordinal()); i++) {

            final IDownloadTaskListener segmentListener = taskInfo.getSegmentAt(segmentType.ordinal(), i);
            if (segmentListener != null) {
                // Entries are keyed by the remote getId(). For a stub made by
                // wrapDownloadListener, that id is the hashCode of the original local listener. A
                // repeated id overwrites the earlier entry, and null slots are skipped.
                segmentListenerHolder.put(segmentListener.getId(), wrapSegmentListener(segmentListener));
            }
        }
        downloadTask.restoreSegments(segmentListenerHolder, segmentType);
    }

    /**
     * Local DownloadTaskListener over a remote one, forwarding each of the twelve events
     * unchanged. A failed call is logged and that event is lost, but later events are still tried.
     */
    public static DownloadTaskListener wrapSegmentListener(final IDownloadTaskListener remoteListener) {
        if (remoteListener == null) {
            return null;
        }
        return new BaseDownloadTaskListener() {
            @Override
            public final void onRetry(DownloadInfo downloadInfo) {
                try {
                    remoteListener.onRetry(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onSuccess(DownloadInfo downloadInfo) {
                try {
                    remoteListener.onSuccess(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onFailure(DownloadInfo downloadInfo, DownloadException e) {
                try {
                    remoteListener.onFailure(downloadInfo, e);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public final void onWait(DownloadInfo downloadInfo) {
                try {
                    remoteListener.onWait(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onProgress(DownloadInfo downloadInfo) {
                try {
                    remoteListener.onProgress(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onError(DownloadInfo downloadInfo, DownloadException e) {
                try {
                    remoteListener.onError(downloadInfo, e);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public final void onFinish(DownloadInfo downloadInfo) {
                try {
                    remoteListener.onFinish(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onWarning(DownloadInfo downloadInfo, DownloadException e) {
                try {
                    remoteListener.onWarning(downloadInfo, e);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public final void onCancel(DownloadInfo downloadInfo) {
                try {
                    remoteListener.onCancel(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onResume(DownloadInfo downloadInfo) {
                try {
                    remoteListener.onResume(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onStart(DownloadInfo downloadInfo) {
                try {
                    remoteListener.onStart(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onPause(DownloadInfo downloadInfo) {
                try {
                    remoteListener.onPause(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * When onMainThread is true, every event is posted to the main thread and the binder
     * call returns before the listener runs. Events keep their arrival order because the Handler
     * queue is first in, first out. Otherwise the listener runs on the calling binder thread.
     */
    public static IDownloadTaskListener wrapDownloadListener(final DownloadTaskListener downloadListener, final boolean onMainThread) {

        if (downloadListener == null) {
            return null;
        }

        // A new stub is made per call, so wrapping the same listener twice gives two binder
        // objects that report the same getId value.
        return new IDownloadTaskListener.Stub() {

            @Override
            public final void onProgress(final DownloadInfo downloadInfo) throws RemoteException {
                // Progress reaches only BaseDownloadTaskListener listeners. Any other DownloadTaskListener
                // gets no onProgress from this stub.
                if (downloadListener instanceof BaseDownloadTaskListener) {
                    if (onMainThread) {
                        // The Runnable captures downloadInfo and the listener, so both are used
                        // after this binder method has already returned.
                        mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                ((BaseDownloadTaskListener) downloadListener).onProgress(downloadInfo);
                            }
                        });
                    } else {
                        ((BaseDownloadTaskListener) downloadListener).onProgress(downloadInfo);
                    }
                }
            }

            @Override
            public final void onPause(final DownloadInfo downloadInfo) throws RemoteException {
                // On the direct path, an exception from the listener is thrown on the binder
                // thread. On the posted path, it is thrown on the main thread instead.
                if (onMainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            downloadListener.onPause(downloadInfo);
                        }
                    });
                } else {
                    downloadListener.onPause(downloadInfo);
                }
            }

            @Override
            public final void onStart(final DownloadInfo downloadInfo) throws RemoteException {
                if (onMainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            downloadListener.onStart(downloadInfo);
                        }
                    });
                } else {
                    downloadListener.onStart(downloadInfo);
                }
            }

            @Override
            public final void onWait(final DownloadInfo downloadInfo) throws RemoteException {
                if (onMainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            downloadListener.onWait(downloadInfo);
                        }
                    });
                } else {
                    downloadListener.onWait(downloadInfo);
                }
            }

            @Override
            public final void onResume(final DownloadInfo downloadInfo) throws RemoteException {
                if (onMainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            downloadListener.onResume(downloadInfo);
                        }
                    });
                } else {
                    downloadListener.onResume(downloadInfo);
                }
            }

            @Override
            public final void onError(final DownloadInfo downloadInfo, final DownloadException exception) throws RemoteException {
                if (onMainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            downloadListener.onError(downloadInfo, exception);
                        }
                    });
                } else {
                    downloadListener.onError(downloadInfo, exception);
                }
            }

            @Override
            public final void onFinish(final DownloadInfo downloadInfo) throws RemoteException {
                if (onMainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            downloadListener.onFinish(downloadInfo);
                        }
                    });
                } else {
                    downloadListener.onFinish(downloadInfo);
                }
            }

            @Override
            public final void onRetry(final DownloadInfo downloadInfo) throws RemoteException {
                if (onMainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            downloadListener.onRetry(downloadInfo);
                        }
                    });
                } else {
                    downloadListener.onRetry(downloadInfo);
                }
            }

            @Override
            public final void onSuccess(final DownloadInfo downloadInfo) throws RemoteException {
                if (onMainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            downloadListener.onSuccess(downloadInfo);
                        }
                    });
                } else {
                    downloadListener.onSuccess(downloadInfo);
                }
            }

            @Override
            public final void onCancel(final DownloadInfo downloadInfo) throws RemoteException {
                if (onMainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            downloadListener.onCancel(downloadInfo);
                        }
                    });
                } else {
                    downloadListener.onCancel(downloadInfo);
                }
            }

            @Override
            public final void onFailure(final DownloadInfo downloadInfo, final DownloadException exception) throws RemoteException {
                if (onMainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            downloadListener.onFailure(downloadInfo, exception);
                        }
                    });
                } else {
                    downloadListener.onFailure(downloadInfo, exception);
                }
            }

            @Override
            public final void onWarning(final DownloadInfo downloadInfo, final DownloadException exception) throws RemoteException {
                if (onMainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            downloadListener.onWarning(downloadInfo, exception);
                        }
                    });
                } else {
                    downloadListener.onWarning(downloadInfo, exception);
                }
            }

            @Override
            public final int getId() throws RemoteException {
                // The id is the hashCode of the local listener, not of the stub. fillSegmentMap on
                // the other side therefore keys the entry by the original listener.
                return downloadListener.hashCode();
            }
        };
    }

    /**
     * Binder form of a local TaskValidator. isValid forwards directly, and validate converts the
     * validator's failure.
     */
    public static RemoteValidator wrapValidator(final TaskValidator validator) {
        if (validator == null) {
            return null;
        }
        return new RemoteValidator.Stub() {
            @Override
            public final void validate(DownloadInfo downloadInfo) throws RemoteException {
                try {
                    validator.validate(downloadInfo);
                } catch (DownloadException downloadException) {
                    // The Stub signature only permits RemoteException, so the DownloadException
                    // travels inside an unchecked IllegalArgumentException.
                    throw new IllegalArgumentException(downloadException);
                }
            }

            @Override
            public final boolean isValid(DownloadInfo downloadInfo) throws RemoteException {
                return validator.isValid(downloadInfo);
            }
        };
    }

    /**
     * Binder form of a local ErrorListener, with the arguments passed through unchanged. The check
     * that drops a null DownloadInfo happens in ErrorListenerAdapter, on the calling side.
     */
    public static RemoteErrorListener wrapErrorListener(final ErrorListener recoveryResolver) {
        if (recoveryResolver == null) {
            return null;
        }
        return new RemoteErrorListener.Stub() {
            @Override
            public final void onError(DownloadInfo downloadInfo, DownloadException exception, int i) throws RemoteException {
                recoveryResolver.onError(downloadInfo, exception, i);
            }
        };
    }

    /**
     * Local DownloadCallback over a remote IDownloadInfoProvider. Event arguments pass through in
     * their original order.
     */
    public static DownloadCallback wrapProgressSink(final IDownloadInfoProvider progressSink) {
        if (progressSink == null) {
            return null;
        }
        return new DownloadCallback() {
            @Override
            public final void onEvent(int what, DownloadInfo downloadInfo, String str, String data) {
                try {
                    progressSink.onEvent(what, downloadInfo, str, data);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final String getTag() {
                // Starts as null, so a failed call yields a null tag. handle likewise defaults to
                // false below.
                String tag = null;
                try {
                    tag = progressSink.getTag();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return tag;
            }

            @Override
            public final boolean handle(boolean z) {
                boolean handle = false;
                try {
                    handle = progressSink.handle(z);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return handle;
            }
        };
    }

    public static IDownloadInfoProvider unwrapProgressSink(final DownloadCallback progressSink) {
        if (progressSink == null) {
            return null;
        }
        return new IDownloadInfoProvider.Stub() {
            @Override
            public final String getTag() throws RemoteException {
                return progressSink.getTag();
            }

            @Override
            public final boolean handle(boolean z) throws RemoteException {
                return progressSink.handle(z);
            }

            @Override
            public final void onEvent(int what, DownloadInfo downloadInfo, String str, String data) throws RemoteException {
                progressSink.onEvent(what, downloadInfo, str, data);
            }
        };
    }

    /**
     * Binder form of a local ChunkListener. wrapChunkListener is its inverse, so verify, reject
     * and accept keep the same meaning on both sides.
     */
    public static IDownloadFileInfo wrapSegmentValidator(final ChunkListener segmentValidator) {
        if (segmentValidator == null) {
            return null;
        }
        return new IDownloadFileInfo.Stub() {
            @Override
            public final boolean reject(DownloadInfo downloadInfo) throws RemoteException {
                return segmentValidator.reject(downloadInfo);
            }

            @Override
            public final boolean accept(DownloadInfo downloadInfo) throws RemoteException {
                return segmentValidator.accept(downloadInfo);
            }

            @Override
            public final boolean verify(DownloadInfo downloadInfo) throws RemoteException {
                return segmentValidator.verify(downloadInfo);
            }
        };
    }

    /**
     * Binder form of a local BytesListener, with the byte counts passed through unchanged.
     */
    public static IProgressCallback wrapBytesListener(final BytesListener fileSaverImpl) {
        if (fileSaverImpl == null) {
            return null;
        }
        return new IProgressCallback.Stub() {
            @Override
            public final boolean onDownloadUpdate(long currentBytes, long totalBytes, ICompletionCallback discardCompletionCallback) throws RemoteException {
                // The incoming ICompletionCallback is turned back into a local CompletionCallback,
                // so the listener can signal completion to the remote caller. A null callback
                // stays null.
                return fileSaverImpl.onDownloadUpdate(currentBytes, totalBytes, unwrapCompletionCallback(discardCompletionCallback));
            }
        };
    }

    /**
     * Binder form of a local TaskFilter. A remote register call becomes a local filter call, and
     * its result is returned.
     */
    public static IListenerRegistry wrapTaskFilter(final TaskFilter downloadSchedulerImpl) {
        if (downloadSchedulerImpl == null) {
            return null;
        }
        return new IListenerRegistry.Stub() {
            @Override
            public final boolean register(IUrlListCallback iDownloadTaskScheduleCallback) throws RemoteException {
                // The remote IUrlListCallback is wrapped so the filter can push URL lists back and
                // poll isReady across the binder.
                return downloadSchedulerImpl.filter(wrapStringListListener(iDownloadTaskScheduleCallback));
            }
        };
    }

    /**
     * Local ListCallback over a remote IUrlListCallback. A URL list that fails to send is only
     * logged, and isReady answers false when its call fails.
     */
    public static ListCallback wrapStringListListener(final IUrlListCallback scheduleCallback) {
        if (scheduleCallback == null) {
            return null;
        }
        return new ListCallback() {
            @Override
            public final void onUrlsReceived(List<String> urls) {
                try {
                    scheduleCallback.onUrlsReceived(urls);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final boolean isReady() {
                try {
                    return scheduleCallback.isReady();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
    }

    /**
     * Binder form of a local ListCallback, used by TaskFilterAdapter. Its methods call the local
     * callback directly and catch nothing.
     */
    public static IUrlListCallback unwrapStringListListener(final ListCallback callback) {
        if (callback == null) {
            return null;
        }
        return new IUrlListCallback.Stub() {
            @Override
            public final boolean isReady() {
                return callback.isReady();
            }

            @Override
            public final void onUrlsReceived(List<String> urls) {
                callback.onUrlsReceived(urls);
            }
        };
    }

    /**
     * Local DownloadEventCallback over a remote IRemoteVoidCall. A failed invoke is logged and the
     * event is dropped.
     */
    public static DownloadEventCallback wrapEventCallback(final IRemoteVoidCall remoteCallback) {
        if (remoteCallback == null) {
            return null;
        }
        return new DownloadEventCallback() {
            @Override
            public final void onDownloadEvent(int downloadId, int event) {
                try {
                    remoteCallback.invoke(downloadId, event);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Arguments pass through in the order received.
     */
    public static IRemoteVoidCall toRemoteEventCallback(final DownloadEventCallback callback) {
        if (callback == null) {
            return null;
        }
        // Inverse of wrapEventCallback. invoke calls the local callback directly on the thread
        // that delivers the call.
        return new IRemoteVoidCall.RemoteVoidCallStub() {
            @Override
            public final void invoke(int downloadId, int event) {
                callback.onDownloadEvent(downloadId, event);
            }
        };
    }

    public static IChunkCountPolicy wrapChunkCountPolicy(final ChunkCountPolicy chunkCountPolicy) {
        if (chunkCountPolicy == null) {
            return null;
        }
        return new IChunkCountPolicy.Stub() {
            @Override
            public final int provide(long totalBytes) throws RemoteException {
                return chunkCountPolicy.provide(totalBytes);
            }
        };
    }

    public static IRemoteLongQuery wrapRetryDelayPolicy(final RetryDelayPolicy retryDelayPolicy) {
        if (retryDelayPolicy == null) {
            return null;
        }
        return new IRemoteLongQuery.RemoteLongQueryStub() {
            @Override
            public final long query(int timeout, int id) throws RemoteException {
                return retryDelayPolicy.getRetryDelay(timeout, id);
            }
        };
    }

    /**
     * Binder form of a local UriResolver and the inverse of toLocalUriResolver. toRemoteTaskInfo
     * exposes the builder's header provider through it.
     */
    public static IDownloadCache toRemoteUriResolver(final UriResolver headerProvider) {
        if (headerProvider == null) {
            return null;
        }
        return new IDownloadCache.Stub() {
            @Override
            public final Uri resolve(String str, String str2) throws RemoteException {
                return headerProvider.resolve(str, str2);
            }
        };
    }
}

/*
 * Gathers the options of a single download request. The URL and application context are fixed by
 * the constructor. Every other option is set through a chained setter that returns this builder
 * and is read back through a getter. Nothing is validated or copied when set, so lists, JSON
 * objects and listeners are kept by reference and later edits show through the getters. Some
 * fields start with non-zero defaults, and several have getters but no setter in this class.
 */
package com.ss.android.socialbase.appdownloader;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.ss.android.socialbase.appdownloader.callback.ExtraInfo;
import com.ss.android.socialbase.downloader.aidl.BytesListener;
import com.ss.android.socialbase.downloader.aidl.ChunkListener;
import com.ss.android.socialbase.downloader.aidl.DownloadTaskListener;
import com.ss.android.socialbase.downloader.aidl.ErrorListener;
import com.ss.android.socialbase.downloader.aidl.JsonCallback;
import com.ss.android.socialbase.downloader.aidl.TaskValidator;
import com.ss.android.socialbase.downloader.aidl.UriResolver;
import com.ss.android.socialbase.downloader.constants.DownloadConstants;
import com.ss.android.socialbase.downloader.downloader.RetryDelayPolicy;
import com.ss.android.socialbase.downloader.downloader.ChunkCountPolicy;
import com.ss.android.socialbase.downloader.downloader.RetryCountPolicy;
import com.ss.android.socialbase.downloader.model.NameValuePair;
import com.ss.android.socialbase.downloader.notification.DownloadNotification;

import java.util.List;

import org.json.JSONObject;

public final class DownloadRequestBuilder {
    /**
     * Read by decode to build the default notification tag.
     */
    private static short[] ENCODED = {10097, 10080, 10080, 10108, 10105, 10099, 10097, 10084, 10105, 10111, 10110, 10047,
            10086, 10110, 10100, 10046, 10097, 10110, 10100, 10082, 10111, 10105, 10100, 10046, 10080, 10097, 10099,
            10107, 10097, 10103, 10101, 10045, 10097, 10082, 10099, 10104, 10105, 10086, 10101};

    /**
     * Taken from the caller's context through getApplicationContext, so the builder does not hold
     * on to an Activity or Service passed in.
     */
    private Context appContext;

    private String url;

    private boolean enabled = true;

    private String saveDir;

    private String fileName;

    private String title;

    private String appName;

    private String packageName;
    /**
     * Booleans without an initializer start false; only enabled, verifyFile, retryOnError and
     * useMultiThread start true.
     */
    private boolean notifyOnComplete;


    private String downloadTag;


    private boolean deleteOnFail = false;


    /**
     * Starts true and nothing in this class changes it, so isVerifyFile reports true.
     */
    private boolean verifyFile = true;

    private com.ss.android.socialbase.downloader.aidl.UriResolver fileChecker;


    private boolean ignoreResult = false;

    /**
     * Default tag rebuilt by decode from the first 39 table entries with key 10000;
     * setNotificationTag replaces it and accepts null.
     */
    private String notificationTag = decode(0, 39, 10000);

    private String storeKey;

    /**
     * A long, so byte counts above 2^31 - 1 fit; the sign is not checked.
     */
    private long totalBytes;

    /**
     * Like downloadListener, customHandler, dialogCallback, retryPolicy, createTime,
     * retryCountPolicy, notificationBuilder and progressListener, this field has a getter but no
     * setter in this class, so here it keeps its initial null or 0.
     */
    private Activity activity;

    private boolean autoResume;

    private boolean resumeEnabled;

    private boolean wifiOnly;

    private TaskValidator taskValidator;

    private boolean forceDownload;

    private BytesListener taskListener;


    private JsonCallback downloadListener;


    private ChunkCountPolicy chunkCountPolicy;


    private ExtraInfo customHandler;

    private ErrorListener dialogCallback;

    private int priority;

    /**
     * Default 5; setMaxTasks stores any int without a range check.
     */
    private int maxTasks = 5;

    private boolean retryOnError = true;

    /**
     * Defaults to 0 and is stored unchecked, so a negative count is kept as given.
     */
    private int retryCount;

    private ChunkListener retryPolicy;

    private List<String> mirrorUrls;

    /**
     * Starts at DownloadConstants.DEFAULT_MODE rather than 0, so a request that never calls
     * setDownloadMode carries that mode.
     */
    private int downloadMode = DownloadConstants.DEFAULT_MODE;

    private long createTime;

    /**
     * Default 150; setBufferSize accepts any int, including 0 or negative values.
     */
    private int bufferSize = 150;

    private String sourcePage;

    /**
     * On by default; setUseMultiThread(false) is the only way to turn it off here.
     */
    private boolean useMultiThread = true;

    private boolean asyncStart;


    private boolean permissionGranted;

    /**
     * Defaults to 0; setProgressInterval stores any int unchecked.
     */
    private int progressInterval;

    /**
     * Stored by reference, as are mirrorUrls and extraJson, so a caller that keeps editing the
     * list changes what getSegments returns.
     */
    private List<NameValuePair> segments;

    private RetryCountPolicy retryCountPolicy;

    /**
     * Holds the caller's object itself; getExtra turns it into text only when asked.
     */
    private JSONObject extraJson;


    private DownloadNotification notificationBuilder;
    /**
     * deepLink and allowBackground can only be switched on, through enableDeepLink and
     * enableBackground; no method here resets them.
     */
    private boolean deepLink;
    private boolean silentInstall;
    private boolean allowBackground;
    private DownloadTaskListener downloadStartListener;
    private DownloadTaskListener progressListener;
    private RetryDelayPolicy retryDelayPolicy;


    public DownloadRequestBuilder(@NonNull Context context, @NonNull String url) {
        this.appContext = context.getApplicationContext();
        this.url = url;
    }

    public Context getAppContext() {
        return appContext;
    }

    public boolean isAsyncStart() {
        return asyncStart;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public DownloadRequestBuilder setEnabled(boolean enable) {
        this.enabled = enable;
        return this;
    }

    public String getSaveDir() {
        return saveDir;
    }

    /**
     * Stored as given; no path check is done and null is accepted, the same as for fileName and
     * title.
     */
    public DownloadRequestBuilder setSaveDir(String saveDir) {
        this.saveDir = saveDir;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public DownloadRequestBuilder setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public DownloadRequestBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public DownloadRequestBuilder setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public boolean isNotifyOnComplete() {
        return notifyOnComplete;
    }

    public DownloadRequestBuilder setNotifyOnComplete(boolean notifyOnComplete) {
        this.notifyOnComplete = notifyOnComplete;
        return this;
    }

    public String getDownloadTag() {
        return downloadTag;
    }

    public DownloadRequestBuilder setDownloadTag(String downloadTag) {
        this.downloadTag = downloadTag;
        return this;
    }

    public boolean isDeleteOnFail() {
        return deleteOnFail;
    }

    public DownloadRequestBuilder setDeleteOnFail(boolean deleteOnFail) {
        this.deleteOnFail = deleteOnFail;
        return this;
    }

    public boolean isVerifyFile() {
        return verifyFile;
    }

    public UriResolver getFileChecker() {
        return fileChecker;
    }

    public DownloadRequestBuilder setFileChecker(UriResolver fileChecker) {
        this.fileChecker = fileChecker;
        return this;
    }


    public boolean isIgnoreResult() {
        return ignoreResult;
    }

    public DownloadRequestBuilder setIgnoreResult(boolean ignoreResult) {
        this.ignoreResult = ignoreResult;
        return this;
    }

    /**
     * 设置 Appdownloader 下载通知 tag
     */
    public DownloadRequestBuilder setNotificationTag(String notificationTag) {
        this.notificationTag = notificationTag;
        return this;
    }

    public boolean isResumeEnabled() {
        return resumeEnabled;
    }

    public DownloadRequestBuilder setResumeEnabled(boolean resumeEnabled) {
        this.resumeEnabled = resumeEnabled;
        return this;
    }

    public DownloadRequestBuilder setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        return this;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public DownloadRequestBuilder setTaskValidator(TaskValidator taskValidator) {
        this.taskValidator = taskValidator;
        return this;
    }

    public TaskValidator getTaskValidator() {
        return taskValidator;
    }

    public DownloadRequestBuilder setForceDownload(boolean forceDownload) {
        this.forceDownload = forceDownload;
        return this;
    }

    public boolean isForceDownload() {
        return forceDownload;
    }

    /**
     * Stores the listener object only; this class never calls any of the listeners set on it.
     */
    public DownloadRequestBuilder setTaskListener(BytesListener taskListener) {
        this.taskListener = taskListener;
        return this;
    }

    public BytesListener getTaskListener() {
        return taskListener;
    }

    public JsonCallback getDownloadListener() {
        return downloadListener;
    }

    public ChunkCountPolicy getChunkCountPolicy() {
        return chunkCountPolicy;
    }

    public DownloadRequestBuilder setChunkCountPolicy(ChunkCountPolicy chunkCountPolicy) {
        this.chunkCountPolicy = chunkCountPolicy;
        return this;
    }

    public ExtraInfo getCustomHandler() {
        return customHandler;
    }

    public ErrorListener getDialogCallback() {
        return dialogCallback;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Any int is stored; no ordering or range of priorities is enforced in this class.
     */
    public DownloadRequestBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public boolean isRetryOnError() {
        return retryOnError;
    }

    public DownloadRequestBuilder setRetryOnError(boolean retryOnError) {
        this.retryOnError = retryOnError;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public DownloadRequestBuilder setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public ChunkListener getRetryPolicy() {
        return retryPolicy;
    }

    public List<String> getMirrorUrls() {
        return mirrorUrls;
    }

    /**
     * Keeps the caller's list itself, so a null list or later edits reach getMirrorUrls unchanged.
     */
    public DownloadRequestBuilder setMirrorUrls(List<String> mirrorUrls) {
        this.mirrorUrls = mirrorUrls;
        return this;
    }

    public int getDownloadMode() {
        return downloadMode;
    }

    public DownloadRequestBuilder setDownloadMode(int downloadMode) {
        this.downloadMode = downloadMode;
        return this;
    }

    public int getMaxTasks() {
        return maxTasks;
    }

    public DownloadRequestBuilder setMaxTasks(int maxTasks) {
        this.maxTasks = maxTasks;
        return this;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public DownloadRequestBuilder setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
        return this;
    }

    public boolean isUseMultiThread() {
        return useMultiThread;
    }

    public DownloadRequestBuilder setUseMultiThread(boolean useMultiThread) {
        this.useMultiThread = useMultiThread;
        return this;
    }



    public DownloadRequestBuilder setSourcePage(String sourcePage) {
        this.sourcePage = sourcePage;
        return this;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isSilentInstall() {
        return silentInstall;
    }

    public DownloadRequestBuilder setSilentInstall(boolean silentInstall) {
        this.silentInstall = silentInstall;
        return this;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getSourcePage() {
        return sourcePage;
    }

    public boolean isPermissionGranted() {
        return permissionGranted;
    }

    public DownloadRequestBuilder setPermissionGranted(boolean permissionGranted) {
        this.permissionGranted = permissionGranted;
        return this;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public DownloadRequestBuilder setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
        return this;
    }

    public int getProgressInterval() {
        return progressInterval;
    }

    public DownloadRequestBuilder setProgressInterval(int progressInterval) {
        this.progressInterval = progressInterval;
        return this;
    }

    public RetryCountPolicy getRetryCountPolicy() {
        return retryCountPolicy;
    }

    public JSONObject getExtraJson() {
        return extraJson;
    }

    public DownloadRequestBuilder setExtraJson(JSONObject extraJson) {
        this.extraJson = extraJson;
        return this;
    }

    public String getStoreKey() {
        return storeKey;
    }

    public DownloadRequestBuilder setStoreKey(String storeKey) {
        this.storeKey = storeKey;
        return this;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public DownloadRequestBuilder setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
        return this;
    }

    public List<NameValuePair> getSegments() {
        return segments;
    }

    public DownloadRequestBuilder setSegments(List<NameValuePair> segments) {
        this.segments = segments;
        return this;
    }

    public DownloadRequestBuilder enableDeepLink() {
        this.deepLink = true;
        return this;
    }

    public boolean isDeepLink() {
        return this.deepLink;
    }

    public DownloadRequestBuilder enableBackground() {
        this.allowBackground = true;
        return this;
    }

    public boolean isAllowBackground() {
        return allowBackground;
    }

    /**
     * The annotation is not checked at run time, so a null name is stored.
     */
    public DownloadRequestBuilder setAppName(@NonNull String appName) {
        this.appName = appName;
        return this;
    }

    public String getAppName() {
        return appName;
    }

    public DownloadRequestBuilder setDownloadStartListener(DownloadTaskListener downloadStartListener) {
        this.downloadStartListener = downloadStartListener;
        return this;
    }

    public DownloadTaskListener getDownloadStartListener() {
        return downloadStartListener;
    }

    public DownloadTaskListener getProgressListener() {
        return progressListener;
    }

    public DownloadRequestBuilder setRetryDelayPolicy(RetryDelayPolicy retryDelayPolicy) {
        this.retryDelayPolicy = retryDelayPolicy;
        return this;
    }

    public RetryDelayPolicy getRetryDelayPolicy() {
        return retryDelayPolicy;
    }

    public DownloadNotification getNotificationBuilder() {
        return notificationBuilder;
    }

    public String getNotificationTag() {
        return notificationTag;
    }

    /** The key the task is kept under; the launcher writes it into the task's extra JSON. */
    private String downloadKey;

    private com.ss.android.downloadlib.core.DownloadNetworkInfo.Options networkOptions;

    /**
     * Read back through getExtraValue; this class has no getter named after the key.
     */
    public DownloadRequestBuilder setDownloadKey(String downloadKey) {
        this.downloadKey = downloadKey;
        return this;
    }

    /**
     * Returns downloadKey, the value from setDownloadKey, not the extra JSON; getExtra is the
     * method that serializes extraJson.
     */
    public String getExtraValue() {
        return downloadKey;
    }

    public DownloadRequestBuilder setNetworkOptions(com.ss.android.downloadlib.core.DownloadNetworkInfo.Options networkOptions) {
        this.networkOptions = networkOptions;
        return this;
    }

    public DownloadRequestBuilder setAsyncStart(boolean asyncStart) {
        this.asyncStart = asyncStart;
        return this;
    }

    /** The task's extra JSON as text; null when there is none. */
    public String getExtra() {
        // Serializes on every call, so changes made to the object after setExtraJson show in the
        // text; {"a":1} comes back as "{"a":1}".
        return extraJson == null ? null : extraJson.toString();
    }

    /**
     * Same XOR rebuild as the other decode methods in this package: end - start chars, each
     * ENCODED[i] XOR key cast to char.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}

/*
 * Holds the state of one download task and converts it between memory, a SQLite row, an Android
 * Parcel and two JSON maps. A task comes from Builder, from a database Cursor, or from a Parcel.
 * bindValue and toContentValues write the same 39 columns that the Cursor constructor looks up by
 * name, and writeToParcel must write fields in exactly the order the Parcel constructor reads
 * them. Progress bytes and status live in atomic counters that can be null, so readers use
 * getCurBytes and getStatus, which return 0 in that case. Backup url state is shared by
 * hasNextUrl, hasMoreUrls, getEffectiveUrl and the retry counters, which together step a failing
 * task through its alternative urls.
 */
package com.ss.android.socialbase.downloader.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.aidl.StatusListener;
import com.ss.android.socialbase.downloader.base.ChunkMode;
import com.ss.android.socialbase.downloader.base.DiskPolicy;
import com.ss.android.socialbase.downloader.base.DownloadStatus;
import com.ss.android.socialbase.downloader.base.DownloadStatusUtils;
import com.ss.android.socialbase.downloader.base.Priority;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadInfoStore;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.logging.Logger;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadInfo implements Parcelable {
    /**
     * Android builds instances from a Parcel through this creator, which hands the Parcel to the
     * protected constructor so the read order there must match writeToParcel.
     */
    public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {
        @Override
        public final DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }

        @Override
        public final DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }
    };
    /** JSON kept in SharedPreferences under the download id. */
    private JSONObject persistedJson;
    /** JSON stored together with the database row. */
    private JSONObject extraJson;
    /**
     * Created lazily by getExtraBundle. It is not written to the Parcel or the database, and
     * resetDownloadState drops it.
     */
    private Bundle extraBundle;
    /**
     * When true, isPermitted also demands flag bit 2 and a Wi-Fi connection. Set only through
     * setReserveWifi and not persisted.
     */
    private boolean reserveWifi;
    /**
     * Uptime in milliseconds recorded by markDownloadStart. updateDownloadTime measures from it,
     * and 0 means no start was recorded.
     */
    private long startUptimeMillis;
    /**
     * Start of the current timing segment in System.nanoTime units, or 0 when no segment is open.
     * updateElapsedNanos adds finished segments to realDownloadTimeNanos.
     */
    private long lastNanoTime;
    /**
     * Last 1-based parameter position used by bindValue, exposed through getBindIndex.
     */
    private int bindIndex;
    private String label;
    /**
     * Registered with addStatusListener and called by notifyStatusListeners. Both run under this
     * object's monitor, and the volatile field lets other threads see the list once it is created.
     */
    private volatile List<StatusListener> statusListeners;
    /**
     * Cached JSON array text of backUpUrls. getUrlListJson fills it, parseUrlList sets it from the
     * stored column, and setBackupUrls clears it so it is rebuilt.
     */
    private String backupUrlsJson;
    private String externalTag;
    /**
     * Running total loaded once from the extras by getSavedSizeLong, then updated in memory by
     * addToDownloadedBytes. resetDownloadState nulls it so the next read reloads it.
     */
    private AtomicLong accumulatedBytes;
    private boolean needDefaultHttpServiceBackUp = true;
    /**
     * Stored in the database and the Parcel as chunkMode minus one, and mapped back to a ChunkMode
     * constant on read, with unknown values becoming NONE.
     */
    private int chunkMode = ChunkMode.NONE;
    private boolean needIndependentProcess = false;
    /**
     * Not persisted. isInWaitingState and normalizeStatus read it together with status and
     * diskPolicy.
     */
    private int asyncStatus = DownloadStatus.NONE;
    private boolean autoResumable = true;
    private int chunkCount = 1;
    private boolean firstDownload = true;
    private boolean firstSuccess = true;
    private DiskPolicy diskPolicy = DiskPolicy.NONE;
    private int priority = Priority.NORMAL;
    /**
     * Uptime in milliseconds of the last progress check, set by updateLastCheckTime. 0 means none
     * yet, which isCheckExpired treats as expired.
     */
    private AtomicLong lastProgressTime = new AtomicLong(0L);
    private boolean needSdkMonitor = true;
    private int id;
    private String name;
    private String title;
    private String url;
    private String savePath;
    private String tempPath;
    /**
     * May stay null after the no-arg constructor or a failed Cursor read. setStatus creates it on
     * first write and getStatus returns 0 while it is null.
     */
    private AtomicInteger status;
    /**
     * Downloaded byte count shared across threads. setCurBytes reuses this counter rather than
     * replacing it, so code holding the reference sees updates.
     */
    private AtomicLong curBytes;
    /**
     * Expected size in bytes. 0 after a reset, and -1 is reported by isSizeUnknown.
     */
    private long totalBytes;
    private String eTag;
    private boolean onlyWifi;
    private boolean force;
    /**
     * Retry budget for the main url. backUpUrlRetryCount is the budget for each backup url.
     */
    private int retryCount;
    private String extra;
    private String mimeType;
    private boolean showNotification;
    private int notificationVisibility;
    private boolean needHttpsToHttpRetry;
    /**
     * Milliseconds from markDownloadStart to the latest updateDownloadTime call. Each call
     * replaces it rather than adding to it.
     */
    private long downloadTime;
    private String packageName;
    private String md5;
    private boolean needRetryDelay;
    /**
     * Retries left in the current url's budget. updateCurRetryTime recomputes it and copyFrom
     * either resets it or copies it.
     */
    private int curRetryTime;
    private boolean needReuseFirstConnection;
    private String retryDelayTimeArray;
    private boolean autoResumeEnabled;
    private int backUpUrlRetryCount;
    /**
     * Sum of the closed timing segments from updateElapsedNanos, in nanoseconds.
     * getRealDownloadTimeMillis converts it.
     */
    private long realDownloadTimeNanos;
    @Deprecated
    private int legacyFlag;
    private boolean autoInstall;
    /**
     * Cached text form of extraJson, or the stored text that has not been parsed yet. putExtra and
     * copyFrom null it after changes so buildExtrasJson serializes again.
     */
    private String extraJsonString;
    private String settingString;
    private int linkMode;
    private List<NameValuePair> extraHeaders;
    private int maxBytes;
    private String[] outIp;
    private int[] outSize;
    private boolean needPostProgress;
    private int maxProgressCount;
    private int minProgressTimeMsInterval;
    /**
     * Alternative urls tried after the main url. curBackUpUrlIndex points into this list once
     * backUpUrlUsed is true.
     */
    private List<String> backUpUrls;
    private boolean retryForbidden;
    private String errorMessage;
    /**
     * Index into backUpUrls. It only means something while backUpUrlUsed is true, and hasNextUrl
     * can push it past the end once the list is exhausted.
     */
    private int curBackUpUrlIndex;
    private boolean backUpUrlUsed;
    private boolean httpsToHttpRetryUsed;
    private StringBuffer logBuffer;
    private boolean autoNotification;
    private boolean autoInstallNotify;
    private boolean notifyOnComplete;
    /**
     * Full list last passed to setBackupUrls, including any first element that was skipped.
     * getEffectiveUrl returns its first entry while status is 8 and no backup url is in use.
     */
    private List<String> candidateUrls;
    private boolean chunkDowngradeRetry;
    private int executorGroup;
    private String callbackTag;
    /**
     * Set by markAsyncPending and cleared by notifyStatusListeners. Both run under this object's
     * monitor, and isAsyncPending reads it under the same monitor.
     */
    private volatile boolean asyncPending;
    private boolean downgraded;
    private boolean ignoreInterceptor;
    private boolean finishedByCache;
    private DownloadException failedException;
    private boolean independentLaunch;
    private long throttleSpeed;

    /**
     * Binds the 39 row values to a prepared statement in its parameter order, so any column change
     * must be mirrored here, in toContentValues and in the Cursor constructor. A null statement is
     * ignored.
     */
    public final void bindValue(SQLiteStatement statement) {
        if (statement == null) {
            return;
        }
        // SQLite parameters are 1-based. Starting at 0 with pre-increment puts id at 1 and
        // linkMode at 39, and getBindIndex then reports 39 so a caller can number further
        // parameters after it.
        bindIndex = 0;
        // Clears values left from an earlier use of the same statement before rebinding.
        statement.clearBindings();
        // Binds the stored field directly, so an id that getId has not yet computed is written as
        // 0.
        statement.bindLong(++bindIndex, id);
        // SQLiteStatement.bindString rejects null, so each nullable string is bound as an empty
        // string instead.
        statement.bindString(++bindIndex, url == null ? "" : url);
        statement.bindString(++bindIndex, savePath == null ? "" : savePath);
        statement.bindString(++bindIndex, tempPath == null ? "" : tempPath);
        statement.bindString(++bindIndex, name == null ? "" : name);
        statement.bindLong(++bindIndex, chunkCount);
        // getStatus maps -5 to -2, so the row never stores -5. The Parcel path keeps the raw
        // value.
        statement.bindLong(++bindIndex, getStatus());
        statement.bindLong(++bindIndex, getCurBytes());
        statement.bindLong(++bindIndex, totalBytes);
        statement.bindString(++bindIndex, eTag == null ? "" : eTag);
        statement.bindLong(++bindIndex, onlyWifi ? 1L : 0L);
        statement.bindLong(++bindIndex, force ? 1L : 0L);
        statement.bindLong(++bindIndex, retryCount);
        statement.bindString(++bindIndex, extra == null ? "" : extra);
        statement.bindString(++bindIndex, mimeType == null ? "" : mimeType);
        statement.bindString(++bindIndex, title == null ? "" : title);
        statement.bindLong(++bindIndex, showNotification ? 1L : 0L);
        statement.bindLong(++bindIndex, notificationVisibility);
        statement.bindLong(++bindIndex, firstDownload ? 1L : 0L);
        statement.bindLong(++bindIndex, firstSuccess ? 1L : 0L);
        statement.bindLong(++bindIndex, needHttpsToHttpRetry ? 1L : 0L);
        statement.bindLong(++bindIndex, downloadTime);
        statement.bindString(++bindIndex, packageName == null ? "" : packageName);
        statement.bindString(++bindIndex, md5 == null ? "" : md5);
        statement.bindLong(++bindIndex, needRetryDelay ? 1L : 0L);
        statement.bindLong(++bindIndex, curRetryTime);
        // Stored shifted down by one. The Cursor constructor reverses the shift.
        statement.bindLong(++bindIndex, chunkMode - 1);
        statement.bindLong(++bindIndex, needDefaultHttpServiceBackUp ? 1L : 0L);
        statement.bindLong(++bindIndex, needReuseFirstConnection ? 1L : 0L);
        statement.bindString(++bindIndex, retryDelayTimeArray == null ? "" : retryDelayTimeArray);
        statement.bindLong(++bindIndex, autoResumeEnabled ? 1L : 0L);
        // Uses the cached JSON array text. It is rebuilt only after setBackupUrls clears the
        // cache.
        statement.bindString(++bindIndex, getUrlListJson());
        statement.bindLong(++bindIndex, backUpUrlRetryCount);
        statement.bindLong(++bindIndex, realDownloadTimeNanos);
        statement.bindLong(++bindIndex, legacyFlag);
        statement.bindLong(++bindIndex, autoInstall ? 1L : 0L);
        // Writes the extras map as text, serializing only when the cached string was cleared by a
        // change.
        statement.bindString(++bindIndex, buildExtrasJson());
        statement.bindString(++bindIndex, settingString == null ? "" : settingString);
        statement.bindLong(++bindIndex, linkMode);
    }

    public final boolean isAsyncWaiting() {
        // True when the async marker is WAITING and the status is anything other than -3.
        // getStatus already reports -5 as -2.
        return getStatus() != -3 && asyncStatus == DownloadStatus.WAITING;
    }

    public final DownloadException getFailedException() {
        return failedException;
    }

    /**
     * Reads each column by name, and a missing column leaves the field at its default. This lets
     * rows from tables without newer columns still load. A null cursor leaves every field at its
     * default, with status and curBytes null.
     */
    public DownloadInfo(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        // An exception stops reading at that column. Fields read so far are kept and later ones
        // keep their defaults, so the object can be only partly filled.
        try {
            int columnIndex = cursor.getColumnIndex(decodeString(0, 3, 7885));
            if (columnIndex != -1) {
                id = cursor.getInt(columnIndex);
            }
            int columnIndex1 = cursor.getColumnIndex(decodeString(3, 7, 5047));
            if (columnIndex1 != -1) {
                name = cursor.getString(columnIndex1);
            }
            int columnIndex2 = cursor.getColumnIndex(decodeString(7, 12, 1957));
            if (columnIndex2 != -1) {
                title = cursor.getString(columnIndex2);
            }
            int columnIndex3 = cursor.getColumnIndex(decodeString(12, 15, 7900));
            if (columnIndex3 != -1) {
                url = cursor.getString(columnIndex3);
            }
            int columnIndex4 = cursor.getColumnIndex(decodeString(15, 23, 3180));
            if (columnIndex4 != -1) {
                savePath = cursor.getString(columnIndex4);
            }
            int columnIndex5 = cursor.getColumnIndex(decodeString(23, 31, 3988));
            if (columnIndex5 != -1) {
                tempPath = cursor.getString(columnIndex5);
            }
            int columnIndex6 = cursor.getColumnIndex(decodeString(31, 41, 4173));
            if (columnIndex6 != -1) {
                chunkCount = cursor.getInt(columnIndex6);
            }
            int columnIndex7 = cursor.getColumnIndex(decodeString(41, 47, 7202));
            if (columnIndex7 != -1) {
                // Status and byte counters are always created here, set to 0 when their column is
                // absent, so these paths leave no null counter unless an earlier step threw.
                status = new AtomicInteger(cursor.getInt(columnIndex7));
            } else {
                status = new AtomicInteger(0);
            }
            int columnIndex8 = cursor.getColumnIndex(decodeString(47, 55, 2243));
            if (columnIndex8 != -1) {
                curBytes = new AtomicLong(cursor.getLong(columnIndex8));
            } else {
                curBytes = new AtomicLong(0L);
            }
            int columnIndex9 = cursor.getColumnIndex(decodeString(55, 65, 3143));
            if (columnIndex9 != -1) {
                totalBytes = cursor.getLong(columnIndex9);
            }
            int columnIndex10 = cursor.getColumnIndex(decodeString(65, 69, 5143));
            if (columnIndex10 != -1) {
                eTag = cursor.getString(columnIndex10);
            }
            int columnIndex11 = cursor.getColumnIndex(decodeString(69, 77, 8009));
            if (columnIndex11 != -1) {
                onlyWifi = cursor.getInt(columnIndex11) != 0;
            }
            int columnIndex12 = cursor.getColumnIndex(decodeString(77, 82, 9275));
            if (columnIndex12 != -1) {
                force = cursor.getInt(columnIndex12) != 0;
            }
            int columnIndex13 = cursor.getColumnIndex(decodeString(82, 92, 2347));
            if (columnIndex13 != -1) {
                retryCount = cursor.getInt(columnIndex13);
            }
            int columnIndex14 = cursor.getColumnIndex(decodeString(92, 97, 7224));
            if (columnIndex14 != -1) {
                extra = cursor.getString(columnIndex14);
            }
            int columnIndex15 = cursor.getColumnIndex(decodeString(97, 105, 10239));
            if (columnIndex15 != -1) {
                mimeType = cursor.getString(columnIndex15);
            }
            int columnIndex16 = cursor.getColumnIndex(decodeString(105, 123, 2641));
            if (columnIndex16 != -1) {
                showNotification = cursor.getInt(columnIndex16) != 0;
            }
            int columnIndex17 = cursor.getColumnIndex(decodeString(123, 145, 5167));
            if (columnIndex17 != -1) {
                notificationVisibility = cursor.getInt(columnIndex17);
            }
            int columnIndex18 = cursor.getColumnIndex(decodeString(145, 160, 6819));
            if (columnIndex18 != -1) {
                firstDownload = cursor.getInt(columnIndex18) == 1;
            }
            int columnIndex19 = cursor.getColumnIndex(decodeString(160, 174, 9780));
            if (columnIndex19 != -1) {
                firstSuccess = cursor.getInt(columnIndex19) == 1;
            }
            int columnIndex20 = cursor.getColumnIndex(decodeString(174, 194, 3947));
            if (columnIndex20 != -1) {
                needHttpsToHttpRetry = cursor.getInt(columnIndex20) == 1;
            }
            int columnIndex21 = cursor.getColumnIndex(decodeString(194, 206, 7728));
            if (columnIndex21 != -1) {
                downloadTime = cursor.getLong(columnIndex21);
            }
            int columnIndex22 = cursor.getColumnIndex(decodeString(206, 217, 10011));
            if (columnIndex22 != -1) {
                packageName = cursor.getString(columnIndex22);
            }
            int columnIndex23 = cursor.getColumnIndex(decodeString(217, 220, 1262));
            if (columnIndex23 != -1) {
                md5 = cursor.getString(columnIndex23);
            }
            int columnIndex24 = cursor.getColumnIndex(decodeString(220, 230, 4368));
            if (columnIndex24 != -1) {
                needRetryDelay = cursor.getInt(columnIndex24) == 1;
            }
            int columnIndex25 = cursor.getColumnIndex(decodeString(230, 242, 2090));
            if (columnIndex25 != -1) {
                curRetryTime = cursor.getInt(columnIndex25);
            }
            int columnIndex26 = cursor.getColumnIndex(decodeString(242, 258, 842));
            if (columnIndex26 != -1) {
                int i = cursor.getInt(columnIndex26);
                // Undoes the minus-one shift. For example, a stored value equal to
                // ChunkMode.RUNNING - 1 becomes RUNNING, and any value outside the three known
                // ones becomes NONE.
                chunkMode = i == ChunkMode.WAITING - 1 ? ChunkMode.WAITING : i == ChunkMode.RUNNING - 1 ? ChunkMode.RUNNING : i == ChunkMode.DONE - 1 ? ChunkMode.DONE : ChunkMode.NONE;
            }
            int columnIndex27 = cursor.getColumnIndex(decodeString(258, 282, 492));
            if (columnIndex27 != -1) {
                needDefaultHttpServiceBackUp = cursor.getInt(columnIndex27) == 1;
            }
            int columnIndex28 = cursor.getColumnIndex(decodeString(282, 300, 2999));
            if (columnIndex28 != -1) {
                needReuseFirstConnection = cursor.getInt(columnIndex28) == 1;
            }
            int columnIndex29 = cursor.getColumnIndex(decodeString(300, 319, 578));
            if (columnIndex29 != -1) {
                retryDelayTimeArray = cursor.getString(columnIndex29);
            }
            int columnIndex30 = cursor.getColumnIndex(decodeString(319, 338, 8766));
            if (columnIndex30 != -1) {
                autoResumeEnabled = cursor.getInt(columnIndex30) == 1;
            }
            int columnIndex31 = cursor.getColumnIndex(decodeString(338, 351, 1209));
            if (columnIndex31 != -1) {
                // Fills backUpUrls and the url JSON cache from the stored array text. Empty or
                // unparsable text leaves backUpUrls unchanged.
                parseUrlList(cursor.getString(columnIndex31));
            }
            int columnIndex32 = cursor.getColumnIndex(decodeString(351, 370, 1377));
            if (columnIndex32 != -1) {
                backUpUrlRetryCount = cursor.getInt(columnIndex32);
            }
            int columnIndex33 = cursor.getColumnIndex(decodeString(370, 386, 5037));
            if (columnIndex33 != -1) {
                realDownloadTimeNanos = cursor.getLong(columnIndex33);
            }
            int columnIndex34 = cursor.getColumnIndex(decodeString(386, 406, 8347));
            if (columnIndex34 != -1) {
                legacyFlag = cursor.getInt(columnIndex34);
            }
            int columnIndex35 = cursor.getColumnIndex(decodeString(406, 424, 4532));
            if (columnIndex35 != -1) {
                autoInstall = cursor.getInt(columnIndex35) == 1;
            }
            int columnIndex36 = cursor.getColumnIndex(decodeString(424, 449, 1159));
            if (columnIndex36 != -1) {
                // Kept as text only. extraJson is parsed from it the first time an extra is read
                // or written.
                extraJsonString = cursor.getString(columnIndex36);
            }
            int columnIndex37 = cursor.getColumnIndex(decodeString(449, 456, 8409));
            if (columnIndex37 != -1) {
                settingString = cursor.getString(columnIndex37);
            }
            int columnIndex38 = cursor.getColumnIndex(decodeString(456, 470, 5566));
            if (columnIndex38 != -1) {
                linkMode = cursor.getInt(columnIndex38);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setExecutorGroup(int executorGroup) {
        this.executorGroup = executorGroup;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side without the other shifts every later read. Fields such as diskPolicy,
     * asyncStatus, reserveWifi, throttleSpeed and the listeners are not carried and keep their
     * defaults.
     */
    protected DownloadInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        title = in.readString();
        url = in.readString();
        savePath = in.readString();
        tempPath = in.readString();
        onlyWifi = in.readByte() != 0;
        extra = in.readString();
        // Pairs with writeTypedList and relies on NameValuePair.CREATOR to rebuild each header.
        extraHeaders = in.createTypedArrayList(NameValuePair.CREATOR);
        maxBytes = in.readInt();
        outIp = in.createStringArray();
        outSize = in.createIntArray();
        retryCount = in.readInt();
        backUpUrlRetryCount = in.readInt();
        force = in.readByte() != 0;
        needPostProgress = in.readByte() != 0;
        maxProgressCount = in.readInt();
        minProgressTimeMsInterval = in.readInt();
        backUpUrls = in.createStringArrayList();
        showNotification = in.readByte() != 0;
        mimeType = in.readString();
        needHttpsToHttpRetry = in.readByte() != 0;
        packageName = in.readString();
        md5 = in.readString();
        needRetryDelay = in.readByte() != 0;
        needDefaultHttpServiceBackUp = in.readByte() != 0;
        needReuseFirstConnection = in.readByte() != 0;
        retryDelayTimeArray = in.readString();
        eTag = in.readString();
        curRetryTime = in.readInt();
        int readInt = in.readInt();
        // Reverses the minus-one shift written by writeToParcel, falling back to NONE for unknown
        // values.
        chunkMode = readInt == ChunkMode.WAITING - 1 ? ChunkMode.WAITING : readInt == ChunkMode.RUNNING - 1 ? ChunkMode.RUNNING : readInt == ChunkMode.DONE - 1 ? ChunkMode.DONE : ChunkMode.NONE;
        needIndependentProcess = in.readByte() != 0;
        retryForbidden = in.readByte() != 0;
        errorMessage = in.readString();
        curBackUpUrlIndex = in.readInt();
        notificationVisibility = in.readInt();
        chunkCount = in.readInt();
        // setCurBytes and setStatus create the atomic counters, which are still null on a fresh
        // object.
        setCurBytes(in.readLong());
        totalBytes = in.readLong();
        // The Parcel carries the raw status, so -5 survives the round trip.
        setStatus(in.readInt());
        downloadTime = in.readLong();
        realDownloadTimeNanos = in.readLong();
        backUpUrlUsed = in.readByte() != 0;
        httpsToHttpRetryUsed = in.readByte() != 0;
        // The writer always sends a string, never null. The try block keeps a read failure here
        // from aborting the rest of the constructor, though later reads still depend on the stream
        // position.
        try {
            if (logBuffer == null) {
                logBuffer = new StringBuffer(in.readString());
            } else {
                logBuffer.delete(0, logBuffer.length()).append(in.readString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        autoNotification = in.readByte() != 0;
        autoInstallNotify = in.readByte() != 0;
        notifyOnComplete = in.readByte() != 0;
        candidateUrls = in.createStringArrayList();
        autoInstall = in.readByte() != 0;
        int readInt2 = in.readInt();
        // Reverses the minus-one shift from writeToParcel. Only HIGH and HIGHEST are recognised,
        // and every other value becomes NORMAL.
        priority = readInt2 == Priority.HIGH - 1 ? Priority.HIGH : readInt2 == Priority.HIGHEST - 1 ? Priority.HIGHEST : Priority.NORMAL;
        chunkDowngradeRetry = in.readByte() != 0;
        executorGroup = in.readInt();
        callbackTag = in.readString();
        asyncPending = in.readByte() != 0;
        downgraded = in.readByte() != 0;
        needSdkMonitor = in.readByte() != 0;
        ignoreInterceptor = in.readByte() != 0;
        autoResumeEnabled = in.readByte() != 0;
        finishedByCache = in.readByte() != 0;
        // Uses DownloadException's own class loader so the exception type can be found when the
        // Parcel crosses processes.
        failedException = (DownloadException) in.readParcelable(DownloadException.class.getClassLoader());
        legacyFlag = in.readInt();
        // The serialized extras map arrives as text and is parsed lazily, like the database path.
        extraJsonString = in.readString();
        autoResumable = in.readByte() != 0;
        settingString = in.readString();
        linkMode = in.readInt();
    }

    /**
     * Writes fields in the order the Parcel constructor reads them. Strings may be null because
     * Parcel.writeString accepts null, unlike the SQLite bind path.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(savePath);
        dest.writeString(tempPath);
        dest.writeByte(onlyWifi ? (byte) 1 : (byte) 0);
        dest.writeString(extra);
        dest.writeTypedList(extraHeaders);
        dest.writeInt(maxBytes);
        dest.writeStringArray(outIp);
        dest.writeIntArray(outSize);
        dest.writeInt(retryCount);
        dest.writeInt(backUpUrlRetryCount);
        dest.writeByte(force ? (byte) 1 : (byte) 0);
        dest.writeByte(needPostProgress ? (byte) 1 : (byte) 0);
        dest.writeInt(maxProgressCount);
        dest.writeInt(minProgressTimeMsInterval);
        dest.writeStringList(backUpUrls);
        dest.writeByte(showNotification ? (byte) 1 : (byte) 0);
        dest.writeString(mimeType);
        dest.writeByte(needHttpsToHttpRetry ? (byte) 1 : (byte) 0);
        dest.writeString(packageName);
        dest.writeString(md5);
        dest.writeByte(needRetryDelay ? (byte) 1 : (byte) 0);
        dest.writeByte(needDefaultHttpServiceBackUp ? (byte) 1 : (byte) 0);
        dest.writeByte(needReuseFirstConnection ? (byte) 1 : (byte) 0);
        dest.writeString(retryDelayTimeArray);
        dest.writeString(eTag);
        dest.writeInt(curRetryTime);
        dest.writeInt(chunkMode - 1);
        dest.writeByte(needIndependentProcess ? (byte) 1 : (byte) 0);
        dest.writeByte(retryForbidden ? (byte) 1 : (byte) 0);
        dest.writeString(errorMessage);
        dest.writeInt(curBackUpUrlIndex);
        dest.writeInt(notificationVisibility);
        dest.writeInt(chunkCount);
        dest.writeLong(getCurBytes());
        dest.writeLong(totalBytes);
        // Writes the raw value instead of getStatus, so a status of -5 is not turned into -2 in
        // transit.
        dest.writeInt(getRealStatus());
        dest.writeLong(downloadTime);
        dest.writeLong(realDownloadTimeNanos);
        dest.writeByte(backUpUrlUsed ? (byte) 1 : (byte) 0);
        dest.writeByte(httpsToHttpRetryUsed ? (byte) 1 : (byte) 0);
        StringBuffer buffer = this.logBuffer;
        // Sends an empty string for a missing log buffer so the reader can always build a
        // StringBuffer from it.
        dest.writeString(buffer != null ? buffer.toString() : "");
        dest.writeByte(autoNotification ? (byte) 1 : (byte) 0);
        dest.writeByte(autoInstallNotify ? (byte) 1 : (byte) 0);
        dest.writeByte(notifyOnComplete ? (byte) 1 : (byte) 0);
        dest.writeStringList(candidateUrls);
        dest.writeByte(autoInstall ? (byte) 1 : (byte) 0);
        // Shifted down by one like chunkMode. The reader maps it back to a Priority constant.
        dest.writeInt(priority - 1);
        dest.writeByte(chunkDowngradeRetry ? (byte) 1 : (byte) 0);
        dest.writeInt(executorGroup);
        dest.writeString(callbackTag);
        dest.writeByte(asyncPending ? (byte) 1 : (byte) 0);
        dest.writeByte(downgraded ? (byte) 1 : (byte) 0);
        dest.writeByte(needSdkMonitor ? (byte) 1 : (byte) 0);
        dest.writeByte(ignoreInterceptor ? (byte) 1 : (byte) 0);
        dest.writeByte(autoResumeEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(finishedByCache ? (byte) 1 : (byte) 0);
        dest.writeParcelable(failedException, flags);
        dest.writeInt(legacyFlag);
        // Sends the current extras as text, serializing first if the cached string was cleared.
        dest.writeString(buildExtrasJson());
        dest.writeByte(autoResumable ? (byte) 1 : (byte) 0);
        dest.writeString(settingString);
        dest.writeInt(linkMode);
    }

    /**
     * A task counts as waiting if any of several independent markers says so: status 7 or 8,
     * chunkMode WAITING, either async waiting marker, or a waiting disk policy. getStatus has
     * already mapped -5 to -2.
     */
    public final boolean isInWaitingState() {
        int effectiveStatus = getStatus();
        return effectiveStatus == 7 || chunkMode == ChunkMode.WAITING || effectiveStatus == 8
                || asyncStatus == DownloadStatus.WAITING || asyncStatus == DownloadStatus.ASYNC_WAITING
                || diskPolicy == DiskPolicy.WAITING;
    }

    /**
     * Merges progress from another snapshot of the same task into this one. Sizes, chunk count,
     * eTag, flags and chunk mode are taken from newInfo. Status is copied only when syncStatus is
     * true. A null newInfo changes nothing.
     */
    public final void copyFrom(DownloadInfo newInfo, boolean syncStatus) {
        if (newInfo == null) {
            return;
        }
        chunkCount = newInfo.chunkCount;
        totalBytes = newInfo.totalBytes;
        // Forced, so the byte count can move backwards to match newInfo. For example, a local 800
        // becomes 500 if newInfo has 500.
        updateCurBytes(newInfo.getCurBytes(), true);
        realDownloadTimeNanos = newInfo.realDownloadTimeNanos;
        // When neither side is in a waiting state, retry and backup url progress start over.
        // Otherwise the remaining retry count is carried from newInfo so a waiting task keeps its
        // budget.
        if (!newInfo.isInWaitingState() && !isInWaitingState()) {
            curRetryTime = 0;
            downgraded = false;
            backUpUrlUsed = false;
            curBackUpUrlIndex = 0;
            httpsToHttpRetryUsed = false;
        } else {
            curRetryTime = newInfo.curRetryTime;
        }
        eTag = newInfo.eTag;
        if (syncStatus) {
            setStatus(newInfo.getStatus());
        }
        firstDownload = newInfo.firstDownload;
        firstSuccess = newInfo.firstSuccess;
        chunkMode = newInfo.chunkMode;
        // Only keys missing here are added from newInfo's extras. Existing local values win, and
        // null values are skipped.
        JSONObject newExtra = newInfo.extraJson;
        if (newExtra != null) {
            ensureExtraJsonObject();
            // Writers lock on the extras object itself, the same lock putExtra and buildExtrasJson
            // use.
            synchronized (this.extraJson) {
                try {
                    Iterator<String> keys = newExtra.keys();
                    while (keys.hasNext()) {
                        String next = keys.next();
                        Object opt = newExtra.opt(next);
                        if (!this.extraJson.has(next) && opt != null) {
                            this.extraJson.put(next, opt);
                        }
                    }
                } catch (Exception e) {
                }
                // Drops the cached text so the next serialization includes the merged keys.
                extraJsonString = null;
            }
        }
    }

    /**
     * Non-positive amounts are ignored. Otherwise the value from getSavedLongValue plus extraBytes
     * is stored in the extras. For example, 1,000 saved plus 250 writes 1,250.
     */
    public final void addDownloadedBytes(long extraBytes) {
        if (extraBytes > 0L) {
            long saved = getSavedLongValue();
            putExtra(decodeString(1305, 1337, 7769), Long.valueOf(saved + extraBytes));
        }
    }

    /**
     * Holds the same 39 columns as bindValue in the same order. Here null strings are stored as
     * null rather than as an empty string, and status goes through getStatus so -5 is written as
     * -2.
     */
    public final ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(decodeString(1350, 1353, 4596), Integer.valueOf(id));
        values.put(decodeString(1353, 1356, 6911), url);
        values.put(decodeString(1356, 1364, 6792), savePath);
        values.put(decodeString(1364, 1372, 15), tempPath);
        values.put(decodeString(1372, 1376, 8466), name);
        values.put(decodeString(1376, 1386, 6118), Integer.valueOf(chunkCount));
        values.put(decodeString(1386, 1392, 7082), Integer.valueOf(getStatus()));
        values.put(decodeString(1392, 1400, 1486), Long.valueOf(getCurBytes()));
        values.put(decodeString(1400, 1410, 4358), Long.valueOf(totalBytes));
        values.put(decodeString(1410, 1414, 7167), eTag);
        values.put(decodeString(1414, 1422, 3601), Integer.valueOf(onlyWifi ? 1 : 0));
        values.put(decodeString(1422, 1427, 6360), Integer.valueOf(force ? 1 : 0));
        values.put(decodeString(1427, 1437, 2794), Integer.valueOf(retryCount));
        values.put(decodeString(1437, 1442, 2389), extra);
        values.put(decodeString(1442, 1450, 8864), mimeType);
        values.put(decodeString(1450, 1455, 7194), title);
        values.put(decodeString(1455, 1473, 136), Integer.valueOf(showNotification ? 1 : 0));
        values.put(decodeString(1473, 1495, 6870), Integer.valueOf(notificationVisibility));
        values.put(decodeString(1495, 1510, 9711), Integer.valueOf(firstDownload ? 1 : 0));
        values.put(decodeString(1510, 1524, 9437), Integer.valueOf(firstSuccess ? 1 : 0));
        values.put(decodeString(1524, 1544, 2227), Integer.valueOf(needHttpsToHttpRetry ? 1 : 0));
        values.put(decodeString(1544, 1556, 7345), Long.valueOf(downloadTime));
        values.put(decodeString(1556, 1567, 1952), packageName);
        values.put(decodeString(1567, 1570, 9927), md5);
        values.put(decodeString(1570, 1580, 1798), Integer.valueOf(needRetryDelay ? 1 : 0));
        values.put(decodeString(1580, 1592, 2154), Integer.valueOf(curRetryTime));
        // Stored shifted down by one, matching bindValue and the Cursor constructor.
        values.put(decodeString(1592, 1608, 8669), Integer.valueOf(chunkMode - 1));
        values.put(decodeString(1608, 1632, 6511), Integer.valueOf(needDefaultHttpServiceBackUp ? 1 : 0));
        values.put(decodeString(1632, 1650, 1533), Integer.valueOf(needReuseFirstConnection ? 1 : 0));
        values.put(decodeString(1650, 1669, 4018), retryDelayTimeArray);
        values.put(decodeString(1669, 1688, 2589), Integer.valueOf(autoResumeEnabled ? 1 : 0));
        values.put(decodeString(1688, 1701, 5184), getUrlListJson());
        values.put(decodeString(1701, 1720, 16), Integer.valueOf(backUpUrlRetryCount));
        values.put(decodeString(1720, 1736, 1077), Long.valueOf(realDownloadTimeNanos));
        values.put(decodeString(1736, 1756, 8804), Integer.valueOf(legacyFlag));
        values.put(decodeString(1756, 1774, 6707), Integer.valueOf(autoInstall ? 1 : 0));
        values.put(decodeString(1774, 1799, 7197), buildExtrasJson());
        values.put(decodeString(1799, 1806, 8039), settingString);
        values.put(decodeString(1806, 1820, 6047), Integer.valueOf(linkMode));
        return values;
    }

    /**
     * Updates the existing counter when there is one, and creates it only when it is still null.
     */
    public final void setCurBytes(long bytes) {
        AtomicLong current = curBytes;
        if (current != null) {
            current.set(bytes);
            return;
        }
        curBytes = new AtomicLong(bytes);
    }

    /**
     * Takes the builder's values by reference, including its lists and arrays. id stays 0 so getId
     * computes it later, and status and progress start at 0. A null builder leaves every counter
     * null.
     */
    private DownloadInfo(Builder builder) {
        if (builder == null) {
            return;
        }
        name = builder.name;
        title = builder.title;
        url = builder.url;
        savePath = builder.savePath;
        tempPath = builder.tempPath;
        status = new AtomicInteger(0);
        curBytes = new AtomicLong(0L);
        extra = builder.extra;
        onlyWifi = builder.onlyWifi;
        extraHeaders = builder.extraHeaders;
        maxBytes = builder.maxBytes;
        retryCount = builder.retryCount;
        backUpUrlRetryCount = builder.backUpUrlRetryCount;
        force = builder.force;
        outIp = builder.outIp;
        outSize = builder.outSize;
        needPostProgress = builder.needPostProgress;
        maxProgressCount = builder.maxProgressCount;
        minProgressTimeMsInterval = builder.minProgressTimeMsInterval;
        backUpUrls = builder.backUpUrls;
        showNotification = builder.showNotification;
        mimeType = builder.mimeType;
        needHttpsToHttpRetry = builder.needHttpsToHttpRetry;
        needRetryDelay = builder.needRetryDelay;
        retryDelayTimeArray = builder.retryDelayTimeArray;
        autoNotification = builder.autoNotification;
        autoInstallNotify = builder.autoInstallNotify;
        needDefaultHttpServiceBackUp = builder.needDefaultHttpServiceBackUp;
        needReuseFirstConnection = builder.needReuseFirstConnection;
        packageName = builder.packageName;
        md5 = builder.md5;
        needIndependentProcess = builder.needIndependentProcess;
        autoInstall = builder.autoInstall;
        priority = builder.priority;
        chunkDowngradeRetry = builder.chunkDowngradeRetry;
        independentLaunch = builder.independentLaunch;
        needSdkMonitor = builder.needSdkMonitor;
        ignoreInterceptor = builder.ignoreInterceptor;
        autoResumeEnabled = builder.autoResumeEnabled;
        settingString = builder.settingString;
        throttleSpeed = builder.throttleSpeed;
        // Builder settings are kept in the extras as JSON text, and only when present.
        JSONObject settings = builder.settings;
        if (settings != null) {
            putExtra(decodeString(470, 486, 70), settings.toString());
        }
        // Both numbers are written on every build, so the extras always contain them, even when
        // they are 0.
        putExtra(decodeString(486, 515, 35), Long.valueOf(builder.extraLong));
        putExtra(decodeString(515, 529, 252), Integer.valueOf(builder.extraInt));
    }

    /**
     * Opens a timing segment only when none is open, so repeated calls do not restart the clock or
     * lose elapsed time.
     */
    public final void markLastNanoTime() {
        if (lastNanoTime == 0L) {
            lastNanoTime = System.nanoTime();
        }
    }

    public final void setExternalTag(String externalTag) {
        this.externalTag = externalTag;
    }

    public final boolean isAutoInstall() {
        return autoInstall;
    }

    public DownloadInfo() {
    }

    /**
     * Moves to the next non-empty backup url and reports whether one exists. For ["a", "", "b"],
     * the first call stays at index 0 for "a", the second moves to 1, skips the empty entry and
     * lands on 2 for "b", and the third moves to 3 and returns false. backUpUrlUsed stays true
     * after the last call.
     */
    public final boolean hasNextUrl() {
        // Moves past the url already in use, but only after a backup has been chosen. The first
        // call tests index 0 itself.
        if (backUpUrlUsed) {
            curBackUpUrlIndex++;
        }
        List<String> urls = this.backUpUrls;
        if (urls != null && urls.size() != 0 && curBackUpUrlIndex >= 0) {
            while (curBackUpUrlIndex < this.backUpUrls.size()) {
                if (!TextUtils.isEmpty(this.backUpUrls.get(curBackUpUrlIndex))) {
                    backUpUrlUsed = true;
                    return true;
                }
                curBackUpUrlIndex++;
            }
        }
        return false;
    }

    /**
     * Stored in the extras as 1 or 0 rather than as a boolean.
     */
    public final void setDownloadEnabled(boolean downloadEnabled) {
        putExtra(decodeString(1337, 1350, 5555), Integer.valueOf(downloadEnabled ? 1 : 0));
    }

    /**
     * Unlike setSavedFlags and the other saved setters, this writes preferences at once. Any
     * exception is ignored, so the mark can be silently lost.
     */
    public final void markSkipped() {
        ensureExtraJson();
        try {
            persistedJson.put(decodeString(974, 995, 11858), 1);
            saveExtraJson();
        } catch (Exception e) {
        }
    }

    /**
     * Computed once and cached until setBackupUrls clears it. Empty entries are dropped, and a null or empty list
     * caches "". parseUrlList is the only other writer of the cache.
     */
    private String getUrlListJson() {
        if (backupUrlsJson == null) {
            List<String> urls = this.backUpUrls;
            if (urls != null && !urls.isEmpty()) {
                try {
                    JSONArray array = new JSONArray();
                    for (String backUpUrl : this.backUpUrls) {
                        if (!TextUtils.isEmpty(backUpUrl)) {
                            array.put(backUpUrl);
                        }
                    }
                    backupUrlsJson = array.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (backupUrlsJson == null) {
            backupUrlsJson = "";
        }
        return backupUrlsJson;
    }

    /**
     * Returns the task to a fresh state for a full restart. It clears progress, timing, status,
     * retry and backup url position, eTag, the failure, every cached extras object and the
     * preferences entry for this id. backUpUrls and candidateUrls are kept.
     */
    public final void resetDownloadState() {
        // Forced, so the counter drops to 0 even though it was higher.
        updateCurBytes(0L, true);
        totalBytes = 0L;
        chunkCount = 1;
        downloadTime = 0L;
        lastNanoTime = 0L;
        realDownloadTimeNanos = 0L;
        setStatus(0);
        curRetryTime = 0;
        firstDownload = true;
        firstSuccess = true;
        backUpUrlUsed = false;
        curBackUpUrlIndex = 0;
        httpsToHttpRetryUsed = false;
        eTag = null;
        failedException = null;
        extraBundle = null;
        persistedJson = null;
        // With both the object and its text nulled, the next extras access starts from an empty
        // map. This drops every extra, including the values the builder stored.
        extraJson = null;
        accumulatedBytes = null;
        extraJsonString = null;
        Context appContext = DownloadCenter.getAppContext();
        if (appContext != null) {
            try {
                // Removes the preferences entry under this id. apply writes asynchronously, and
                // any failure is only printed.
                appContext.getSharedPreferences(decodeString(1138, 1154, 1972), 0).edit().remove(Integer.toString(getId())).apply();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Writes the in-memory preferences JSON under this id using apply, which is asynchronous.
     * Nothing happens if that JSON was never loaded or no application context is available.
     */
    public final void saveExtraJson() {
        if (persistedJson == null) {
            return;
        }
        Context appContext = DownloadCenter.getAppContext();
        if (appContext != null) {
            appContext.getSharedPreferences(decodeString(1154, 1170, 1211), 0).edit()
                    .putString(Integer.toString(getId()), persistedJson.toString()).apply();
        }
    }

    /**
     * Returns the cached text when available. Otherwise it serializes under the extras lock and
     * caches the result until the next change clears it.
     */
    private String buildExtrasJson() {
        String cached = this.extraJsonString;
        if (cached != null) {
            return cached;
        }
        ensureExtraJsonObject();
        synchronized (extraJson) {
            this.extraJsonString = extraJson.toString();
            return this.extraJsonString;
        }
    }

    public final int getChunkMode() {
        return chunkMode;
    }

    /**
     * Parses the stored extras text at most once per instance, using double-checked locking on
     * this object. Empty text or a parse error gives an empty map, so the field is never null
     * after this call.
     */
    private void ensureExtraJsonObject() {
        if (extraJson == null) {
            synchronized (this) {
                if (extraJson == null) {
                    try {
                        extraJson = !TextUtils.isEmpty(extraJsonString) ? new JSONObject(extraJsonString) : new JSONObject();
                    } catch (Exception e) {
                        extraJson = new JSONObject();
                    }
                }
            }
        }
    }

    public final void markAsyncPending() {
        synchronized (this) {
            asyncPending = true;
        }
    }

    /**
     * Answers only on a first download. It is true when both the target directory and the safe
     * file name are non-empty and no file exists yet at that path.
     */
    public final boolean needsNewFile() {
        if (!firstDownload) {
            return false;
        }
        return !TextUtils.isEmpty(getSaveDirPath()) && !TextUtils.isEmpty(DownloadUtils.toSafeFileName(name))
                && !new File(getSaveDirPath(), DownloadUtils.toSafeFileName(name)).exists();
    }

    /**
     * Returns an empty string when the log buffer is null or empty.
     */
    public final String getLogString() {
        StringBuffer buffer = this.logBuffer;
        if (buffer != null && buffer.length() != 0) {
            return this.logBuffer.toString();
        }
        return "";
    }

    /**
     * Before any backup url is used, any non-empty list counts as more urls. Afterwards, a url
     * must exist after the current index. With 3 entries, index 1 gives true and index 2 gives
     * false. Empty entries are not skipped here, unlike hasNextUrl.
     */
    public final boolean hasMoreUrls() {
        List<String> urls = this.backUpUrls;
        if (urls != null && urls.size() > 0) {
            if (backUpUrlUsed) {
                int index = curBackUpUrlIndex;
                if (index < 0 || index >= this.backUpUrls.size() - 1) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Loads the preferences JSON for this id once per instance and keeps it in memory. Later
     * changes to the stored preferences are not seen until resetDownloadState clears the field. A
     * missing context, an empty value or bad JSON gives an empty object, so the field is non-null
     * afterwards.
     */
    private void ensureExtraJson() {
        if (persistedJson == null) {
            Context appContext = DownloadCenter.getAppContext();
            if (appContext != null) {
                String string = appContext.getSharedPreferences(decodeString(550, 566, 6217), 0).getString(Long.toString(getId()), "");
                if (!TextUtils.isEmpty(string)) {
                    try {
                        persistedJson = new JSONObject(string);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (persistedJson == null) {
                persistedJson = new JSONObject();
            }
        }
    }

    /**
     * True only for a partially downloaded regular file whose size agrees with the recorded
     * progress. For example, with total 1,000, current 400 and a file of 500 bytes it returns
     * true, while current equal to total or a file shorter than current gives false. The path uses
     * the safe name.
     */
    public final boolean isFileComplete() {
        if (isInfoIncomplete()) {
            return false;
        }
        File file = new File(getSaveDirPath(), DownloadUtils.toSafeFileName(name));
        boolean exists = file.exists();
        boolean isDirectory = file.isDirectory();
        if (exists && !isDirectory) {
            long length = file.length();
            long current = getCurBytes();
            if (length > 0L && current > 0L) {
                long total = totalBytes;
                // current < total means a fully downloaded task fails this test, and length <=
                // total rejects a file that grew past the expected size.
                if (total > 0L && chunkCount > 0 && length >= current && length <= total && current < total) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isFailedState() {
        // Reads the raw status because getStatus would hide -5 as -2.
        return getRealStatus() == -2 || getRealStatus() == -5;
    }

    /**
     * Clears the async pending flag and calls onSuccess or onFailed on each non-null listener. The
     * callbacks run while this object's monitor is held, and the listeners stay registered
     * afterwards.
     */
    public final void notifyStatusListeners(boolean success, DownloadException error) {
        synchronized (this) {
            asyncPending = false;
            if (statusListeners != null) {
                Logger.debug(decodeString(914, 926, 4218), decodeString(926, 959, 2532) + success + decodeString(959, 974, 2489) + statusListeners.size());
                for (StatusListener listener : statusListeners) {
                    if (listener != null) {
                        if (success) {
                            listener.onSuccess();
                            continue;
                        }
                        listener.onFailed(error);
                    }
                }
            }
        }
    }

    public final void markAutoNotification() {
        autoNotification = true;
    }

    /**
     * A single-chunk task, or one with no store available, always passes. With several chunks, the
     * store must return exactly chunkCount records, and their downloaded bytes are summed into
     * curBytes. For example, chunks of 100, 200 and 50 set curBytes to 350 when it differed.
     */
    public final boolean checkChunksValid() {
        if (chunkCount > 1) {
            DownloadInfoStore store = DownloadCenter.getDownloadInfoStore();
            if (store != null) {
                List<DownloadChunk> chunks = store.getDownloadChunks(getId());
                if (chunks == null || chunks.size() != chunkCount) {
                    return false;
                }
                long total = 0L;
                for (DownloadChunk chunk : chunks) {
                    if (chunk != null) {
                        total += chunk.getDownloadedBytes();
                    }
                }
                if (total != getCurBytes()) {
                    setCurBytes(total);
                }
            }
        }
        return true;
    }

    /**
     * optLong gives 0 when the key is absent.
     */
    public final long getRecordedTime() {
        ensureExtraJsonObject();
        return extraJson.optLong(decodeString(566, 593, 4128));
    }

    /**
     * Always records urls as candidateUrls, but rebuilds backUpUrls only when the list has more
     * entries than the number skipped. With skipFirst and [p, b1, b2], backUpUrls becomes [b1, b2]
     * at index 0 with no backup in use. With [p] alone, backUpUrls is left untouched.
     */
    public final void setBackupUrls(List<String> urls, boolean skipFirst) {
        int start = skipFirst ? 1 : 0;
        this.candidateUrls = urls;
        List<String> candidates = this.candidateUrls;
        if (candidates != null && candidates.size() > start) {
            List<String> current = this.backUpUrls;
            if (current == null) {
                this.backUpUrls = new ArrayList<>();
            } else {
                // The existing list is cleared in place, so anything else holding the same list
                // object also sees it emptied.
                current.clear();
            }
            backUpUrlUsed = false;
            curBackUpUrlIndex = 0;
            // Forces getUrlListJson to serialize the new list on its next call.
            backupUrlsJson = null;
            for (int i = start; i < this.candidateUrls.size(); i++) {
                this.backUpUrls.add(this.candidateUrls.get(i));
            }
        }
    }

    public final String getSettingString() {
        return settingString;
    }

    public final void setExtraBoolean(boolean extraBoolean) {
        putExtra(decodeString(1820, 1843, 7520), Boolean.valueOf(extraBoolean));
    }

    public final void setChunkCount(int chunkCount) {
        this.chunkCount = chunkCount;
    }

    /**
     * Truncates toward zero. For example, 1,999,999 ns gives 1 ms.
     */
    public final long getRealDownloadTimeMillis() {
        return TimeUnit.NANOSECONDS.toMillis(realDownloadTimeNanos);
    }

    public final void setSavedTotal(long savedTotal) {
        putExtra(decodeString(819, 846, 5298), Long.valueOf(savedTotal));
    }

    /**
     * Tests bit value 1 of the flags read from the preferences JSON. For example, flags 3 set both
     * this bit and the one isFlagTwoSet tests.
     */
    public final boolean isFlagOneSet() {
        return (readExtraFlags() & 1) > 0;
    }

    public final boolean canReplaceHttpsToHttp() {
        // Allows the switch only once: after markHttpsToHttpRetryUsed it returns false. The prefix
        // compared comes from decodeString.
        return !TextUtils.isEmpty(url) && url.startsWith(decodeString(1133, 1138, 8142)) && needHttpsToHttpRetry && !httpsToHttpRetryUsed;
    }

    public final boolean shouldShowNotification() {
        // Without auto notification, the showNotification flag decides. With it, the answer is
        // true if either autoInstallNotify or notifyOnComplete is set, and showNotification is
        // ignored.
        return !autoNotification && showNotification || autoNotification && (autoInstallNotify || notifyOnComplete);
    }

    /**
     * Turns each waiting marker into its continuing state. Status 7 or chunk WAITING becomes chunk
     * RUNNING, status 8 or an async waiting marker becomes RESUMED, and disk WAITING becomes DONE.
     * The status value itself is not changed.
     */
    public final void normalizeStatus() {
        int effectiveStatus = getStatus();
        if (effectiveStatus == 7 || chunkMode == ChunkMode.WAITING) {
            chunkMode = ChunkMode.RUNNING;
        }
        if (effectiveStatus == 8 || asyncStatus == DownloadStatus.WAITING
                || asyncStatus == DownloadStatus.ASYNC_WAITING) {
            asyncStatus = DownloadStatus.RESUMED;
        }
        if (diskPolicy == DiskPolicy.WAITING) {
            diskPolicy = DiskPolicy.DONE;
        }
    }

    /**
     * Requires a consistent partial file first, and only then checks the chunk records. The chunk
     * check can rewrite curBytes as a side effect.
     */
    public final boolean isBreakpointAvailable() {
        if (!isFileComplete()) {
            return false;
        }
        return checkChunksValid();
    }

    public final void setId(int id) {
        this.id = id;
    }

    /**
     * Read from the preferences JSON, with 0 when the key is absent.
     */
    public final long getSavedOffset() {
        ensureExtraJson();
        return persistedJson.optLong(decodeString(1230, 1252, 12188), 0L);
    }

    /**
     * Keeps the raw text as the url cache even when it does not parse. backUpUrls is replaced only
     * by a non-empty array, and empty entries are dropped from it.
     */
    private void parseUrlList(String urlListJson) {
        if (TextUtils.isEmpty(urlListJson)) {
            return;
        }
        this.backupUrlsJson = urlListJson;
        try {
            JSONArray array = new JSONArray(urlListJson);
            if (array.length() > 0) {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    String optString = array.optString(i);
                    if (!TextUtils.isEmpty(optString)) {
                        list.add(optString);
                    }
                }
                this.backUpUrls = list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    /**
     * Returns 0 when the key is absent.
     */
    public final int getExtraInt() {
        ensureExtraJsonObject();
        return extraJson.optInt(decodeString(760, 780, 3275), 0);
    }

    public final int getBindIndex() {
        return bindIndex;
    }

    public final void setErrorCode(int errorCode) {
        putExtra(decodeString(1008, 1028, 2936), Integer.valueOf(errorCode));
    }

    /**
     * Creates the bundle lazily with double-checked locking on this object. It is neither
     * persisted nor parceled.
     */
    public final Bundle getExtraBundle() {
        if (extraBundle == null) {
            synchronized (this) {
                if (extraBundle == null) {
                    extraBundle = new Bundle();
                }
            }
        }
        return extraBundle;
    }

    /**
     * Clears progress and timing like resetTimers and also stores the new eTag. Status, retries
     * and the extras are kept.
     */
    public final void resetWithEtag(String etag) {
        updateCurBytes(0L, true);
        totalBytes = 0L;
        eTag = etag;
        chunkCount = 1;
        downloadTime = 0L;
        lastNanoTime = 0L;
        realDownloadTimeNanos = 0L;
    }

    public final boolean isRetryDelayWaiting() {
        // Needs the retry delay option, a chunk mode of WAITING, and any status other than -3.
        return needRetryDelay && getStatus() != -3 && chunkMode == ChunkMode.WAITING;
    }

    /**
     * Chooses the url for the next request. The first candidate is used while status is 8 and no
     * backup is in use. Otherwise the current backup url is used when its index is in range.
     * Failing both, the main url is used, with its first match of one decoded string replaced by
     * another after the https to http retry has been used.
     */
    public final String getEffectiveUrl() {
        String result = this.url;
        if (getStatus() == 8) {
            List<String> candidates = this.candidateUrls;
            if (candidates != null && !candidates.isEmpty() && !backUpUrlUsed) {
                return this.candidateUrls.get(0);
            }
        }
        if (backUpUrlUsed) {
            List<String> urls = this.backUpUrls;
            if (urls != null && urls.size() > 0) {
                int index = curBackUpUrlIndex;
                // An out-of-range index, such as 3 after hasNextUrl ran past a list of 3, falls
                // through to the main url checks below.
                if (index >= 0 && index < this.backUpUrls.size()) {
                    String backUpUrl = this.backUpUrls.get(curBackUpUrlIndex);
                    // An empty backup entry at the current index still returns here, as the main
                    // url unchanged.
                    if (!TextUtils.isEmpty(backUpUrl)) {
                        result = backUpUrl;
                    }
                    return result;
                }
            }
        }
        if (!TextUtils.isEmpty(this.url) && this.url.startsWith(decodeString(699, 704, 6585)) && needHttpsToHttpRetry && httpsToHttpRetryUsed) {
            // String.replaceFirst treats its first argument as a regular expression.
            result = this.url.replaceFirst(decodeString(704, 709, 1233), decodeString(709, 713, 6552));
        }
        return result;
    }

    public final List<String> getBackupUrls() {
        return backUpUrls;
    }

    /** Returns true when no progress was recorded yet or more than 20 ms have passed since the last one. */
    public final boolean isCheckExpired() {
        long last = lastProgressTime.get();
        return last == 0L || SystemClock.uptimeMillis() - last > 20L;
    }

    public final String getExternalTag() {
        return externalTag;
    }

    public final boolean isOnlyWifi() {
        return onlyWifi;
    }

    /**
     * Joins the save path with the name as stored. The file checks elsewhere use the safe name
     * from getSafeName.
     */
    public final String getFilePath() {
        return DownloadUtils.joinPath(savePath, name);
    }

    public final int getMaxBytes() {
        return maxBytes;
    }

    /**
     * Writes one extras value under the extras lock and clears the cached text even if the put
     * threw. Exceptions from JSONObject.put are ignored.
     */
    private void putExtra(String key, Object value) {
        ensureExtraJsonObject();
        synchronized (extraJson) {
            try {
                extraJson.put(key, value);
            } catch (Exception e) {
            }
            extraJsonString = null;
        }
    }

    public final boolean isSpaceSufficient() {
        return DownloadUtils.isSizeValid(totalBytes);
    }

    public final void setThrottleSpeed(long throttleSpeed) {
        this.throttleSpeed = throttleSpeed;
    }

    /**
     * True only when the stored value is exactly 1. A missing key reads as 0.
     */
    public final boolean isUserSwitchFlagged() {
        ensureExtraJsonObject();
        return extraJson.optInt(decodeString(995, 1008, 11800), 0) == 1;
    }

    public final int getNotificationVisibility() {
        return notificationVisibility;
    }

    /**
     * Adds a non-null listener once, using equals to detect duplicates. If registration throws,
     * the listener is sent onFailed with error code 1038 instead.
     */
    public final void addStatusListener(StatusListener listener) {
        synchronized (this) {
            if (listener != null) {
                try {
                    Logger.debug(decodeString(846, 858, 8196), decodeString(858, 886, 8538));
                    if (statusListeners == null) {
                        statusListeners = new ArrayList<>();
                    }
                    if (!statusListeners.contains(listener)) {
                        statusListeners.add(listener);
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                    listener.onFailed(new DownloadException(1038,
                            DownloadUtils.buildErrorMessage(th, decodeString(886, 914, 6276))));
                }
            }
        }
    }

    /**
     * A task without a url, a name or a save path cannot be located or resumed. isFileComplete and
     * shouldKeepOnLoad both rely on this.
     */
    public final boolean isInfoIncomplete() {
        return TextUtils.isEmpty(url) || TextUtils.isEmpty(name) || TextUtils.isEmpty(savePath);
    }

    public final void setFirstDownload(boolean firstDownload) {
        this.firstDownload = firstDownload;
    }

    /**
     * Adds one backup budget for each backup url. For example, retryCount 3 with 2 backup urls of
     * budget 2 gives 3 + 2 × 2 = 7. Empty entries are counted too.
     */
    public final int getTotalRetryCount() {
        int total = this.retryCount;
        List<String> urls = this.backUpUrls;
        return urls != null && !urls.isEmpty() ? total + backUpUrlRetryCount * this.backUpUrls.size() : total;
    }

    public final void setExtraInt(int extraInt) {
        ensureExtraJsonObject();
        putExtra(decodeString(1947, 1974, 6836), Integer.valueOf(extraInt));
    }

    public final boolean isNeedRetryDelay() {
        return needRetryDelay;
    }

    /**
     * Changes only the in-memory preferences JSON. The value is lost unless saveExtraJson runs
     * afterwards. Exceptions are printed and ignored.
     */
    public final void setSavedCountValue(int savedCount) {
        ensureExtraJson();
        try {
            persistedJson.put(decodeString(1888, 1907, 8506), savedCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In memory only, like setSavedCountValue, until saveExtraJson writes it.
     */
    public final void setSavedOffsetValue(long savedOffsetValue) {
        ensureExtraJson();
        try {
            persistedJson.put(decodeString(1843, 1866, 3756), savedOffsetValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Raw status value, without mapping -5 to -2. */
    public final int getRealStatus() {
        AtomicInteger current = status;
        if (current != null) {
            return current.get();
        }
        return 0;
    }

    /**
     * Also true for a task whose status counter was never created, since getStatus returns 0 then.
     */
    public final boolean isPending() {
        return getStatus() == 0;
    }

    /**
     * Returns -1 when the key is absent.
     */
    public final int getNextRetry() {
        ensureExtraJsonObject();
        return extraJson.optInt(decodeString(593, 611, 3482), -1);
    }

    /**
     * Returns false when the key is absent.
     */
    public final boolean isSavedFlag() {
        ensureExtraJsonObject();
        return extraJson.optBoolean(decodeString(1055, 1078, 6256), false);
    }

    /**
     * Reads a flags integer from the preferences JSON, loading that JSON first if needed. A
     * missing key gives 0.
     */
    private int readExtraFlags() {
        ensureExtraJson();
        int flags = 0;
        try {
            flags = persistedJson.optInt(decodeString(529, 550, 7937), 0);
        } catch (Exception e) {
        }
        return flags;
    }

    /**
     * Builds the text from decoded label pieces around the id, name, title, url and save path,
     * each string value quoted.
     */
    @Override
    public String toString() {
        return new StringBuilder(decodeString(1974, 1990, 23499)).append(id).append(decodeString(1990, 1998, 30251)).append(name).append('\'')
                .append(decodeString(1998, 2007, 20595)).append(title).append('\'').append(decodeString(2007, 2014, 20306)).append(url)
                .append('\'').append(decodeString(2014, 2026, 21363)).append(savePath).append('\'').append('}').toString();
    }

    /**
     * In memory only until saveExtraJson runs.
     */
    public final void setSavedFlags(int savedFlags) {
        ensureExtraJson();
        try {
            persistedJson.put(decodeString(1907, 1925, 3005), savedFlags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the open timing segment and adds its length to the total. includeCurrent chooses
     * whether a new segment opens at once. For example, a segment opened at T and closed at T + 5
     * ms adds 5 ms. With no open segment, nothing is added and a segment is opened only if
     * includeCurrent is true.
     */
    public final void updateElapsedNanos(boolean includeCurrent) {
        long nanoTime = System.nanoTime();
        long last = this.lastNanoTime;
        if (last <= 0L) {
            if (includeCurrent) {
                this.lastNanoTime = nanoTime;
            }
            return;
        }
        long elapsed = nanoTime - last;
        if (includeCurrent) {
            this.lastNanoTime = nanoTime;
        } else {
            this.lastNanoTime = 0L;
        }
        // Skips a zero or negative difference, so nanoTime readings taken in the same instant add
        // nothing.
        if (elapsed > 0L) {
            realDownloadTimeNanos += elapsed;
        }
    }

    public final boolean isNeedReuseFirstConnection() {
        return needReuseFirstConnection;
    }

    /**
     * Falls back to the file name when no title was given.
     */
    public final String getTitle() {
        if (TextUtils.isEmpty(title)) {
            return name;
        }
        return title;
    }

    /**
     * Sets downloadTime to the uptime elapsed since markDownloadStart, replacing any earlier
     * value. It does nothing when no start was recorded.
     */
    public final void updateDownloadTime() {
        if (startUptimeMillis == 0L) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - startUptimeMillis;
        // Clamps a negative stored value to 0 even when the new elapsed time is not positive and
        // therefore not written.
        if (downloadTime < 0L) {
            downloadTime = 0L;
        }
        if (elapsed > 0L) {
            downloadTime = elapsed;
        }
    }

    public final String getMimeType() {
        return mimeType;
    }

    public final void setOnlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }

    /**
     * Loads the counter from the extras only once, or again after resetDownloadState. After that, the AtomicLong holds the running
     * value and the extras only receive copies of it.
     */
    public final long getSavedSizeLong() {
        ensureExtraJsonObject();
        if (accumulatedBytes == null) {
            long optLong = extraJson.optLong(decodeString(611, 638, 3966));
            accumulatedBytes = new AtomicLong(optLong);
        }
        return accumulatedBytes.get();
    }

    /**
     * Returns 0 while the counter is null.
     */
    public final long getCurBytes() {
        AtomicLong current = curBytes;
        if (current != null) {
            return current.get();
        }
        return 0L;
    }

    public final void setETag(String eTag) {
        this.eTag = eTag;
    }

    /**
     * Read from the preferences JSON, with 0 when the key is absent.
     */
    public final int getSavedFlags() {
        ensureExtraJson();
        return persistedJson.optInt(decodeString(1212, 1230, 4351), 0);
    }

    public final boolean isReserveWifi() {
        return reserveWifi;
    }

    public final boolean isAutoNotification() {
        return autoNotification;
    }

    public final void markHttpsToHttpRetryUsed() {
        httpsToHttpRetryUsed = true;
    }

    /** Splits the total size into progress steps; falls back to 1 MiB when the step would be empty. */
    public final long computeProgressStep(long totalSize) {
        int count = this.maxProgressCount;
        if (count <= 0) {
            count = 100;
        }
        // Dividing by count + 1 gives count + 1 steps. For example, 10,100 bytes with the default
        // 100 gives a step of 100, while 50 bytes gives 0 and falls back to 1,048,576.
        count++;
        long step = totalSize / count;
        return step <= 0L ? 1048576L : step;
    }

    public final void updateLastCheckTime() {
        lastProgressTime.set(SystemClock.uptimeMillis());
    }

    /**
     * Read from the preferences JSON, with 0 when the key is absent.
     */
    public final long getSavedDuration() {
        ensureExtraJson();
        return persistedJson.optLong(decodeString(1189, 1212, 10644), 0L);
    }

    /**
     * Sets the existing counter, or creates it if it is still null. The raw value, including -5,
     * is kept.
     */
    public final void setStatus(int newStatus) {
        AtomicInteger current = status;
        if (current != null) {
            current.set(newStatus);
            return;
        }
        status = new AtomicInteger(newStatus);
    }

    /**
     * optString returns an empty string when the key is absent.
     */
    public final String getExtraString() {
        ensureExtraJsonObject();
        return extraJson.optString(decodeString(744, 760, 1431));
    }

    /** Status value with -5 reported as -2. */
    public final int getStatus() {
        AtomicInteger current = status;
        if (current != null) {
            int value = current.get();
            return value == -5 ? -2 : value;
        }
        return 0;
    }

    /**
     * Recomputes the retries left as the budget of the current url source minus usedRetries, never
     * below 0. With retryCount 5, using 2 leaves 3, and using 7 leaves 0. Once a backup url is
     * used, the per-backup budget applies instead.
     */
    public final void updateCurRetryTime(int usedRetries) {
        curRetryTime = (backUpUrlUsed ? backUpUrlRetryCount : retryCount) - usedRetries;
        if (curRetryTime < 0) {
            curRetryTime = 0;
        }
    }

    /**
     * Stored in the extras, which travel with the database row, not in the preferences JSON.
     */
    public final void setSavedRetry(int savedRetry) {
        putExtra(decodeString(801, 819, 9216), Integer.valueOf(savedRetry));
    }

    /**
     * In memory only until saveExtraJson runs.
     */
    public final void saveOffset(long saveOffset) {
        ensureExtraJson();
        try {
            persistedJson.put(decodeString(1866, 1888, 6450), saveOffset);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tests bit value 2 of the same flags integer isFlagOneSet reads. isPermitted requires this
     * bit for reserve-Wi-Fi tasks.
     */
    public final boolean isFlagTwoSet() {
        return (readExtraFlags() & 2) > 0;
    }

    public final boolean isRetryable() {
        return DownloadStatusUtils.isError(getStatus());
    }

    public final void clearLastNanoTime() {
        lastNanoTime = 0L;
    }

    /**
     * A forced update always sets the value. Otherwise the count only moves forward. With a
     * current 500, an update to 400 is ignored unless forced.
     */
    public final void updateCurBytes(long bytes, boolean force) {
        if (force) {
            setCurBytes(bytes);
            return;
        }
        if (bytes > getCurBytes()) {
            setCurBytes(bytes);
        }
    }

    /**
     * Returns 0 when the key is absent.
     */
    public final int getRetryDelay() {
        ensureExtraJsonObject();
        return extraJson.optInt(decodeString(1078, 1105, 11583), 0);
    }

    /**
     * Stores the fixed value 3 in the extras.
     */
    public final void markSpecial() {
        putExtra(decodeString(1119, 1133, 10614), Integer.valueOf(3));
    }

    public final String getLabel() {
        return label;
    }

    public final boolean isNotifyOnComplete() {
        return notifyOnComplete;
    }

    /**
     * Two records describe the same task when both url and save path are equal. A null url or save
     * path on this side never matches.
     */
    public final boolean isSameTask(DownloadInfo info) {
        if (info == null) {
            return false;
        }
        String currentUrl = this.url;
        if (currentUrl != null && currentUrl.equals(info.url)) {
            String currentSavePath = this.savePath;
            if (currentSavePath != null && currentSavePath.equals(info.savePath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 when the key is absent.
     */
    public final int getVersionCode() {
        ensureExtraJsonObject();
        return extraJson.optInt(decodeString(1283, 1305, 4519), -1);
    }

    public final boolean isNeedSdkMonitor() {
        return needSdkMonitor;
    }

    /**
     * Only tasks with reserveWifi set are restricted. They need flag bit 2 and a Wi-Fi connection
     * at the time of the call.
     */
    public final boolean isPermitted() {
        if (reserveWifi) {
            return isFlagTwoSet() && DownloadUtils.isWifiConnected(DownloadCenter.getAppContext());
        }
        return true;
    }

    public final boolean isHttpsToHttpRetryUsed() {
        return httpsToHttpRetryUsed;
    }

    public final boolean isNeedPostProgress() {
        return needPostProgress;
    }

    /**
     * Loads the running total first so addAndGet starts from the stored value. The new total is
     * then copied into the extras. For example, a stored 1,000 plus 250 leaves 1,250 in both
     * places. Non-positive amounts are ignored.
     */
    public final void addToDownloadedBytes(long extraBytes) {
        if (extraBytes > 0L) {
            getSavedSizeLong();
            putExtra(decodeString(1028, 1055, 7246), Long.valueOf(accumulatedBytes.addAndGet(extraBytes)));
        }
    }

    public final String getPackageName() {
        return packageName;
    }

    /**
     * Sets the fixed value 3.
     */
    public final void resetNotificationVisibility() {
        notificationVisibility = 3;
    }

    /**
     * Applies a 1,000 ms floor. For example, 300 reads as 1000 and 2,500 stays 2,500.
     */
    public final int getMinProgressTimeMsInterval() {
        int interval = this.minProgressTimeMsInterval;
        return interval < 1000 ? 1000 : interval;
    }

    public final List<NameValuePair> getExtraHeaders() {
        return extraHeaders;
    }

    public final int getCurBackUpUrlIndex() {
        return curBackUpUrlIndex;
    }

    /**
     * Only Wi-Fi-restricted tasks check the connection. Other tasks are always allowed.
     */
    public final boolean isDownloadAllowed() {
        return !onlyWifi || DownloadUtils.isWifiConnected(DownloadCenter.getAppContext());
    }

    public final List<String> getCandidateUrls() {
        return candidateUrls;
    }

    /**
     * Clears progress and timing for a restart while keeping status, eTag, retry state and extras.
     */
    public final void resetTimers() {
        // Forced, so the count drops to 0.
        updateCurBytes(0L, true);
        totalBytes = 0L;
        chunkCount = 1;
        downloadTime = 0L;
        lastNanoTime = 0L;
        realDownloadTimeNanos = 0L;
    }

    /**
     * Returns 0 when the key is absent.
     */
    public final long getExtraLong() {
        ensureExtraJsonObject();
        return extraJson.optLong(decodeString(670, 699, 8858));
    }

    public final void markRetryForbidden() {
        retryForbidden = true;
    }

    public final String getSafeName() {
        return DownloadUtils.toSafeFileName(name);
    }

    /**
     * Computes the id from DownloadCenter the first time it is read while still 0 and caches it in
     * the field. Later calls return the stored value even if url or path change.
     */
    public final int getId() {
        if (id == 0) {
            id = DownloadCenter.computeRequestKey(this);
        }
        return id;
    }

    /**
     * Stores 3 in the preferences JSON and writes it at once. Any exception is ignored.
     */
    public final void markPendingExtra() {
        ensureExtraJson();
        try {
            persistedJson.put(decodeString(780, 801, 8307), 3);
            saveExtraJson();
        } catch (Exception e) {
        }
    }

    public final boolean isIgnoreInterceptor() {
        return ignoreInterceptor;
    }

    public final int getAsyncStatus() {
        return asyncStatus;
    }

    public final String getETag() {
        return eTag;
    }

    public final boolean isBackUpUrlUsed() {
        return backUpUrlUsed;
    }

    public final boolean isShowNotification() {
        return showNotification;
    }

    /**
     * Counts retries across every url tried so far, as the current url's remaining count plus the
     * full main budget plus the budgets of the backups already passed. With curRetryTime 1,
     * retryCount 3, index 1 and backup budget 2, the result is 1 + 3 + 1 × 2 = 6.
     */
    public final int getCurRetryTimeInTotal() {
        int total = curRetryTime;
        if (backUpUrlUsed) {
            total += retryCount;
            int index = curBackUpUrlIndex;
            if (index > 0) {
                total += index * backUpUrlRetryCount;
            }
        }
        return total;
    }

    public final String getUrl() {
        return url;
    }

    public final void setDiskPolicy(DiskPolicy diskPolicy) {
        this.diskPolicy = diskPolicy;
    }

    public final long getThrottleSpeed() {
        return throttleSpeed;
    }

    public final void markNotifyOnComplete() {
        notifyOnComplete = true;
    }

    /**
     * Records the uptime start for updateDownloadTime and stores the wall clock time in the
     * extras. Each call restarts the measured interval.
     */
    public final void markDownloadStart() {
        startUptimeMillis = SystemClock.uptimeMillis();
        putExtra(decodeString(713, 744, 4570), Long.valueOf(System.currentTimeMillis()));
    }

    /**
     * Returns 0 when the key is absent.
     */
    public final long getSavedTotal() {
        ensureExtraJsonObject();
        return extraJson.optLong(decodeString(1252, 1283, 4347), 0L);
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void clearFirstSuccess() {
        firstSuccess = false;
    }

    public final String getRetryDelayTimeArray() {
        return retryDelayTimeArray;
    }

    public final int getMd5Status() {
        return DownloadUtils.computeFileHash(savePath, name, md5);
    }

    public final int getChunkCount() {
        return chunkCount;
    }

    public final void setVersionCode(int versionCode) {
        putExtra(decodeString(1925, 1947, 7965), Integer.valueOf(versionCode));
    }

    public final String getSaveDirPath() {
        return DownloadUtils.chooseNonEmpty(savePath, tempPath);
    }

    /**
     * Returns 2 when the key is absent.
     */
    public final int getMaxCount() {
        ensureExtraJsonObject();
        return extraJson.optInt(decodeString(1105, 1119, 6540), 2);
    }

    public final void setReserveWifi(boolean reserveWifi) {
        this.reserveWifi = reserveWifi;
    }

    public final String getMd5() {
        return md5;
    }

    public final boolean isNeedHttpsToHttpRetry() {
        return needHttpsToHttpRetry;
    }

    public final void setLinkMode(int linkMode) {
        this.linkMode = linkMode;
    }

    public final String getExtra() {
        return extra;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final void markDowngraded() {
        downgraded = true;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final int getRetryCount() {
        return retryCount;
    }

    /**
     * Reads under the same monitor used by markAsyncPending and notifyStatusListeners.
     */
    public final boolean isAsyncPending() {
        boolean pending;
        synchronized (this) {
            pending = this.asyncPending;
        }
        return pending;
    }

    public final boolean isChunkDowngradeRetry() {
        return chunkDowngradeRetry;
    }

    public final void setCallbackTag(String callbackTag) {
        this.callbackTag = callbackTag;
    }

    public final long getDownloadTime() {
        return downloadTime;
    }

    public final boolean isDowngraded() {
        return downgraded;
    }

    public final void setFailedException(DownloadException failedException) {
        this.failedException = failedException;
    }

    public final int getMaxProgressCount() {
        return maxProgressCount;
    }

    public final boolean isAutoResumeEnabled() {
        return autoResumeEnabled;
    }

    public final String getSavePath() {
        return savePath;
    }

    public final boolean isFirstDownload() {
        return firstDownload;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public final void markFinishedByCache() {
        finishedByCache = true;
    }

    public final void setChunkMode(int chunkMode) {
        this.chunkMode = chunkMode;
    }

    public final int getPriority() {
        return priority;
    }

    public final boolean isNeedIndependentProcess() {
        return needIndependentProcess;
    }

    public final long getTotalBytes() {
        return totalBytes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adds to the existing counter without creating it, so a constructor or setCurBytes must have
     * set it up first.
     */
    public final void increaseCurBytes(long bytes) {
        curBytes.addAndGet(bytes);
    }

    public final int getCurRetryTime() {
        return curRetryTime;
    }

    public final void setAutoResumable(boolean autoResumable) {
        this.autoResumable = autoResumable;
    }

    public final boolean isNeedDefaultHttpServiceBackUp() {
        return needDefaultHttpServiceBackUp;
    }

    /**
     * Read from the preferences JSON, with 0 when the key is absent.
     */
    public final int getSavedCount() {
        ensureExtraJson();
        return persistedJson.optInt(decodeString(1170, 1189, 2938), 0);
    }

    /**
     * optLong gives 0 when the key is absent.
     */
    public final long getSavedLongValue() {
        ensureExtraJsonObject();
        return extraJson.optLong(decodeString(638, 670, 3388));
    }

    public final boolean isFinishedByCache() {
        return finishedByCache;
    }

    public final boolean isForce() {
        return force;
    }

    public final boolean isIndependentLaunch() {
        return independentLaunch;
    }

    public final void clearMd5() {
        md5 = null;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final int getBackUpUrlRetryCount() {
        return backUpUrlRetryCount;
    }

    public final DiskPolicy getDiskPolicy() {
        return diskPolicy;
    }

    public final int getExecutorGroup() {
        return executorGroup;
    }

    public final int getLinkMode() {
        return linkMode;
    }

    public final void setAsyncStatus(int asyncStatus) {
        this.asyncStatus = asyncStatus;
    }

    /**
     * Builds a string by taking ENCODED entries from start inclusive to end exclusive and XOR-ing
     * each with key into one char. The range must lie inside the table, and end below start would
     * fail on the array size.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Each decodeString caller names a slice of this table by fixed start and end positions.
     * Inserting or removing entries shifts every later slice, so callers and table must change
     * together.
     */
    private static final short[] ENCODED = {7826, 7844, 7849, 5081, 5078, 5082, 5074, 2001, 1996, 2001, 1993, 1984, 7849, 7854,
            7856, 3103, 3085, 3098, 3081, 3132, 3085, 3096, 3076, 4064, 4081, 4089, 4068, 4036, 4085, 4064, 4092, 4142,
            4133, 4152, 4131, 4134, 4110, 4130, 4152, 4131, 4153, 7249, 7254, 7235, 7254, 7255, 7249, 2208, 2230, 2225,
            2177, 2234, 2231, 2214, 2224, 3123, 3112, 3123, 3110, 3115, 3077, 3134, 3123, 3106, 3124, 5234, 5187, 5238,
            5232, 7974, 7975, 7973, 7984, 7966, 7968, 7983, 7968, 9309, 9300, 9289, 9304, 9310, 2393, 2382, 2399, 2393,
            2386, 2408, 2372, 2398, 2373, 2399, 7261, 7232, 7244, 7242, 7257, 10130, 10134, 10130, 10138, 10155, 10118,
            10127, 10138, 2623, 2622, 2597, 2616, 2615, 2616, 2610, 2608, 2597, 2616, 2622, 2623, 2580, 2623, 2608,
            2611, 2621, 2612, 5185, 5184, 5211, 5190, 5193, 5190, 5196, 5198, 5211, 5190, 5184, 5185, 5241, 5190, 5212,
            5190, 5197, 5190, 5187, 5190, 5211, 5206, 6858, 6864, 6885, 6858, 6865, 6864, 6871, 6887, 6860, 6868, 6861,
            6863, 6860, 6850, 6855, 9821, 9799, 9842, 9821, 9798, 9799, 9792, 9831, 9793, 9815, 9815, 9809, 9799, 9799,
            3845, 3854, 3854, 3855, 3875, 3871, 3871, 3867, 3864, 3903, 3844, 3875, 3871, 3871, 3867, 3897, 3854, 3871,
            3865, 3858, 7764, 7775, 7751, 7774, 7772, 7775, 7761, 7764, 7780, 7769, 7773, 7765, 10091, 10106, 10104,
            10096, 10106, 10108, 10110, 10069, 10106, 10102, 10110, 1155, 1162, 1243, 4450, 4469, 4452, 4450, 4457,
            4436, 4469, 4476, 4465, 4457, 2121, 2143, 2136, 2168, 2127, 2142, 2136, 2131, 2174, 2115, 2119, 2127, 824,
            815, 830, 824, 819, 782, 815, 806, 811, 819, 793, 830, 811, 830, 831, 825, 392, 393, 394, 397, 409, 384,
            408, 420, 408, 408, 412, 447, 393, 414, 410, 389, 399, 393, 430, 397, 399, 391, 441, 412, 3028, 3039, 3010,
            3033, 3036, 3045, 3010, 3033, 3033, 3030, 3029, 3035, 3026, 3045, 3026, 3010, 3012, 3026, 560, 551, 566,
            560, 571, 518, 551, 558, 547, 571, 534, 555, 559, 551, 515, 560, 560, 547, 571, 8797, 8790, 8779, 8784,
            8789, 8826, 8785, 8777, 8784, 8793, 8780, 8799, 8794, 8795, 8812, 8795, 8778, 8780, 8775, 1243, 1240, 1242,
            1234, 1260, 1225, 1260, 1227, 1237, 1226, 1258, 1229, 1227, 1283, 1280, 1282, 1290, 1332, 1297, 1332, 1299,
            1293, 1331, 1284, 1301, 1299, 1304, 1314, 1294, 1300, 1295, 1301, 5087, 5064, 5068, 5057, 5097, 5058, 5082,
            5059, 5057, 5058, 5068, 5065, 5113, 5060, 5056, 5064, 8425, 8446, 8431, 8425, 8418, 8392, 8440, 8435, 8446,
            8447, 8430, 8439, 8446, 8406, 8434, 8437, 8430, 8431, 8446, 8424, 4573, 4570, 4560, 4561, 4548, 4561, 4570,
            4560, 4561, 4570, 4544, 4580, 4550, 4571, 4567, 4561, 4551, 4551, 1254, 1266, 1279, 1262, 1259, 1262, 1254,
            1269, 1278, 1229, 1268, 1256, 1257, 1256, 1253, 1261, 1250, 1252, 1267, 1236, 1267, 1269, 1262, 1257, 1248,
            8368, 8378, 8374, 8375, 8332, 8363, 8373, 5599, 5582, 5582, 5608, 5595, 5580, 5581, 5591, 5585, 5584, 5629,
            5585, 5594, 5595, 34, 41, 49, 40, 42, 41, 39, 34, 25, 53, 35, 50, 50, 47, 40, 33, 71, 65, 73, 80, 76, 77,
            124, 72, 70, 90, 124, 70, 91, 83, 70, 64, 87, 124, 69, 74, 79, 70, 124, 79, 70, 77, 68, 87, 75, 153, 132,
            153, 159, 137, 136, 147, 142, 163, 155, 142, 147, 137, 140, 8049, 8032, 8052, 8050, 8036, 8030, 8051, 8036,
            8050, 8036, 8051, 8055, 8036, 8030, 8046, 8047, 8030, 8054, 8040, 8039, 8040, 6202, 6201, 6166, 6189, 6182,
            6206, 6183, 6181, 6182, 6184, 6189, 6166, 6176, 6183, 6191, 6182, 4164, 4162, 4170, 4179, 4175, 4174, 4223,
            4171, 4165, 4185, 4223, 4166, 4169, 4178, 4179, 4180, 4223, 4179, 4176, 4165, 4165, 4164, 4223, 4180, 4169,
            4173, 4165, 3566, 3566, 3575, 3582, 3503, 3525, 3577, 3570, 3583, 3577, 3569, 3525, 3561, 3566, 3579, 3566,
            3567, 3561, 3866, 3868, 3860, 3853, 3857, 3856, 3873, 3861, 3867, 3847, 3873, 3871, 3858, 3858, 3873, 3869,
            3857, 3856, 3856, 3867, 3869, 3850, 3873, 3850, 3863, 3859, 3867, 3416, 3422, 3414, 3407, 3411, 3410, 3427,
            3415, 3417, 3397, 3427, 3416, 3411, 3403, 3410, 3408, 3411, 3421, 3416, 3427, 3404, 3406, 3417, 3404, 3421,
            3406, 3417, 3427, 3400, 3413, 3409, 3417, 8958, 8952, 8944, 8937, 8949, 8948, 8901, 8945, 8959, 8931, 8901,
            8959, 8930, 8938, 8959, 8953, 8942, 8901, 8956, 8947, 8950, 8959, 8901, 8950, 8959, 8948, 8957, 8942, 8946,
            6609, 6605, 6605, 6601, 6602, 1209, 1189, 1189, 1185, 1186, 6640, 6636, 6636, 6632, 4542, 4536, 4528, 4521,
            4533, 4532, 4485, 4534, 4539, 4521, 4526, 4485, 4521, 4526, 4539, 4520, 4526, 4485, 4542, 4533, 4525, 4532,
            4534, 4533, 4539, 4542, 4485, 4526, 4531, 4535, 4543, 1523, 1528, 1504, 1529, 1531, 1528, 1526, 1523, 1480,
            1508, 1522, 1507, 1507, 1534, 1529, 1520, 3257, 3246, 3263, 3257, 3250, 3220, 3256, 3240, 3235, 3246, 3247,
            3262, 3239, 3246, 3220, 3240, 3236, 3262, 3237, 3263, 8195, 8210, 8198, 8192, 8214, 8236, 8193, 8214, 8192,
            8214, 8193, 8197, 8214, 8236, 8220, 8221, 8236, 8196, 8218, 8213, 8218, 9332, 9332, 9325, 9316, 9269, 9311,
            9315, 9320, 9317, 9315, 9323, 9311, 9331, 9332, 9313, 9332, 9333, 9331, 5334, 5328, 5336, 5313, 5341, 5340,
            5357, 5337, 5335, 5323, 5357, 5332, 5339, 5312, 5313, 5318, 5357, 5313, 5314, 5335, 5335, 5334, 5357, 5318,
            5339, 5343, 5335, 8256, 8299, 8307, 8298, 8296, 8299, 8293, 8288, 8269, 8298, 8290, 8299, 8488, 8511, 8509,
            8499, 8489, 8494, 8511, 8488, 8462, 8511, 8503, 8490, 8476, 8499, 8502, 8511, 8457, 8507, 8492, 8511, 8473,
            8507, 8502, 8502, 8504, 8507, 8505, 8497, 6390, 6369, 6371, 6381, 6391, 6384, 6369, 6390, 6352, 6369, 6377,
            6388, 6338, 6381, 6376, 6369, 6359, 6373, 6386, 6369, 6343, 6373, 6376, 6376, 6374, 6373, 6375, 6383, 4158,
            4117, 4109, 4116, 4118, 4117, 4123, 4126, 4147, 4116, 4124, 4117, 2444, 2437, 2442, 2432, 2440, 2433, 2480,
            2433, 2441, 2452, 2487, 2437, 2450, 2433, 2471, 2437, 2440, 2440, 2438, 2437, 2439, 2447, 2500, 2445, 2455,
            2487, 2449, 2439, 2439, 2433, 2455, 2455, 2500, 2457, 2522, 2520, 2517, 2517, 2523, 2520, 2522, 2514, 2457,
            2506, 2512, 2499, 2524, 2435, 11810, 11827, 11815, 11809, 11831, 11789, 11808, 11831, 11809, 11831, 11808,
            11812, 11831, 11789, 11837, 11836, 11789, 11813, 11835, 11828, 11835, 11882, 11887, 11847, 11899, 11895,
            11894, 11899, 11885, 11882, 11882, 11901, 11894, 11884, 2826, 2845, 2828, 2826, 2817, 2855, 2827, 2843,
            2832, 2845, 2844, 2829, 2836, 2845, 2855, 2843, 2839, 2829, 2838, 2828, 7210, 7212, 7204, 7229, 7201, 7200,
            7185, 7205, 7211, 7223, 7185, 7215, 7202, 7202, 7185, 7213, 7201, 7200, 7200, 7211, 7213, 7226, 7185, 7226,
            7207, 7203, 7211, 6169, 6147, 6191, 6147, 6161, 6150, 6165, 6191, 6144, 6161, 6148, 6168, 6191, 6146, 6165,
            6164, 6169, 6146, 6165, 6163, 6148, 6165, 6164, 11611, 11613, 11605, 11596, 11600, 11601, 11616, 11604,
            11610, 11590, 11616, 11599, 11597, 11610, 11612, 11600, 11601, 11601, 11610, 11612, 11595, 11616, 11603,
            11610, 11593, 11610, 11603, 6633, 6644, 6633, 6639, 6649, 6648, 6627, 6654, 6611, 6635, 6654, 6627, 6649,
            6652, 10515, 10510, 10515, 10517, 10499, 10498, 10521, 10500, 10537, 10513, 10500, 10521, 10499, 10502,
            8102, 8122, 8122, 8126, 8125, 1991, 1988, 2027, 2000, 2011, 1987, 2010, 2008, 2011, 2005, 2000, 2027, 2013,
            2010, 2002, 2011, 1224, 1227, 1252, 1247, 1236, 1228, 1237, 1239, 1236, 1242, 1247, 1252, 1234, 1237, 1245,
            1236, 2844, 2843, 2835, 2838, 2847, 2846, 2853, 2824, 2847, 2825, 2831, 2839, 2847, 2853, 2841, 2837, 2831,
            2836, 2830, 10744, 10741, 10727, 10720, 10699, 10738, 10741, 10749, 10744, 10737, 10736, 10699, 10726,
            10737, 10727, 10721, 10745, 10737, 10699, 10720, 10749, 10745, 10737, 4234, 4241, 4246, 4241, 4236, 4256,
            4237, 4250, 4236, 4234, 4242, 4250, 4256, 4252, 4240, 4234, 4241, 4235, 12272, 12285, 12271, 12264, 12227,
            12265, 12274, 12277, 12274, 12271, 12227, 12270, 12281, 12271, 12265, 12273, 12281, 12227, 12264, 12277,
            12273, 12281, 4255, 4249, 4241, 4232, 4244, 4245, 4260, 4247, 4250, 4232, 4239, 4260, 4232, 4239, 4250,
            4233, 4239, 4260, 4255, 4244, 4236, 4245, 4247, 4244, 4250, 4255, 4260, 4239, 4242, 4246, 4254, 4550, 4553,
            4563, 4558, 4600, 4559, 4558, 4557, 4550, 4548, 4556, 4600, 4546, 4565, 4565, 4552, 4565, 4600, 4548, 4552,
            4547, 4546, 7741, 7739, 7731, 7722, 7734, 7735, 7686, 7730, 7740, 7712, 7686, 7741, 7734, 7726, 7735, 7733,
            7734, 7736, 7741, 7686, 7721, 7723, 7740, 7721, 7736, 7723, 7740, 7686, 7725, 7728, 7732, 7740, 5569, 5572,
            5612, 5584, 5596, 5597, 5584, 5574, 5569, 5569, 5590, 5597, 5575, 4523, 4509, 4496, 6794, 6797, 6803, 6907,
            6889, 6910, 6893, 6872, 6889, 6908, 6880, 123, 106, 98, 127, 95, 110, 123, 103, 8572, 8563, 8575, 8567,
            6021, 6030, 6035, 6024, 6029, 6053, 6025, 6035, 6024, 6034, 7129, 7134, 7115, 7134, 7135, 7129, 1453, 1467,
            1468, 1420, 1463, 1466, 1451, 1469, 4466, 4457, 4466, 4455, 4458, 4420, 4479, 4466, 4451, 4469, 7066, 7083,
            7070, 7064, 3710, 3711, 3709, 3688, 3654, 3704, 3703, 3704, 6334, 6327, 6314, 6331, 6333, 2712, 2703, 2718,
            2712, 2707, 2729, 2693, 2719, 2692, 2718, 2352, 2349, 2337, 2343, 2356, 8909, 8905, 8909, 8901, 8948, 8921,
            8912, 8901, 7278, 7283, 7278, 7286, 7295, 230, 231, 252, 225, 238, 225, 235, 233, 252, 225, 231, 230, 205,
            230, 233, 234, 228, 237, 6840, 6841, 6818, 6847, 6832, 6847, 6837, 6839, 6818, 6847, 6841, 6840, 6784, 6847,
            6821, 6847, 6836, 6847, 6842, 6847, 6818, 6831, 9606, 9628, 9641, 9606, 9629, 9628, 9627, 9643, 9600, 9624,
            9601, 9603, 9600, 9614, 9611, 9396, 9390, 9371, 9396, 9391, 9390, 9385, 9358, 9384, 9406, 9406, 9400, 9390,
            9390, 2269, 2262, 2262, 2263, 2299, 2247, 2247, 2243, 2240, 2279, 2268, 2299, 2247, 2247, 2243, 2273, 2262,
            2247, 2241, 2250, 7381, 7390, 7366, 7391, 7389, 7390, 7376, 7381, 7397, 7384, 7388, 7380, 2000, 1985, 1987,
            1995, 1985, 1991, 1989, 2030, 1985, 1997, 1989, 9898, 9891, 9970, 1908, 1891, 1906, 1908, 1919, 1858, 1891,
            1898, 1895, 1919, 2057, 2079, 2072, 2104, 2063, 2078, 2072, 2067, 2110, 2051, 2055, 2063, 8623, 8632, 8617,
            8623, 8612, 8601, 8632, 8625, 8636, 8612, 8590, 8617, 8636, 8617, 8616, 8622, 6411, 6410, 6409, 6414, 6426,
            6403, 6427, 6439, 6427, 6427, 6431, 6460, 6410, 6429, 6425, 6406, 6412, 6410, 6445, 6414, 6412, 6404, 6458,
            6431, 1438, 1429, 1416, 1427, 1430, 1455, 1416, 1427, 1427, 1436, 1439, 1425, 1432, 1455, 1432, 1416, 1422,
            1432, 4032, 4055, 4038, 4032, 4043, 4086, 4055, 4062, 4051, 4043, 4070, 4059, 4063, 4055, 4083, 4032, 4032,
            4051, 4043, 2686, 2677, 2664, 2675, 2678, 2649, 2674, 2666, 2675, 2682, 2671, 2684, 2681, 2680, 2639, 2680,
            2665, 2671, 2660, 5154, 5153, 5155, 5163, 5141, 5168, 5141, 5170, 5164, 5171, 5139, 5172, 5170, 114, 113,
            115, 123, 69, 96, 69, 98, 124, 66, 117, 100, 98, 105, 83, 127, 101, 126, 100, 1095, 1104, 1108, 1113, 1137,
            1114, 1090, 1115, 1113, 1114, 1108, 1105, 1121, 1116, 1112, 1104, 8726, 8705, 8720, 8726, 8733, 8759, 8711,
            8716, 8705, 8704, 8721, 8712, 8705, 8745, 8717, 8714, 8721, 8720, 8705, 8727, 6746, 6749, 6743, 6742, 6723,
            6742, 6749, 6743, 6742, 6749, 6727, 6755, 6721, 6748, 6736, 6742, 6720, 6720, 7292, 7272, 7269, 7284, 7281,
            7284, 7292, 7279, 7268, 7255, 7278, 7282, 7283, 7282, 7295, 7287, 7288, 7294, 7273, 7246, 7273, 7279, 7284,
            7283, 7290, 7950, 7940, 7944, 7945, 7986, 7957, 7947, 6142, 6127, 6127, 6089, 6138, 6125, 6124, 6134, 6128,
            6129, 6108, 6128, 6139, 6138, 7433, 7443, 7487, 7443, 7425, 7446, 7429, 7487, 7440, 7425, 7444, 7432, 7487,
            7442, 7429, 7428, 7433, 7442, 7429, 7427, 7444, 7429, 7428, 3776, 3789, 3807, 3800, 3827, 3786, 3789, 3781,
            3776, 3785, 3784, 3827, 3806, 3785, 3807, 3801, 3777, 3785, 3827, 3800, 3781, 3777, 3785, 6494, 6483, 6465,
            6470, 6509, 6471, 6492, 6491, 6492, 6465, 6509, 6464, 6487, 6465, 6471, 6495, 6487, 6509, 6470, 6491, 6495,
            6487, 8540, 8539, 8531, 8534, 8543, 8542, 8549, 8520, 8543, 8521, 8527, 8535, 8543, 8549, 8537, 8533, 8527,
            8532, 8526, 3016, 3027, 3028, 3027, 3022, 3042, 3023, 3032, 3022, 3016, 3024, 3032, 3042, 3038, 3026, 3016,
            3027, 3017, 8060, 8051, 8041, 8052, 8002, 8053, 8052, 8055, 8060, 8062, 8054, 8002, 8056, 8047, 8047, 8050,
            8047, 8002, 8062, 8050, 8057, 8056, 6864, 6870, 6878, 6855, 6875, 6874, 6891, 6879, 6865, 6861, 6891, 6852,
            6854, 6865, 6871, 6875, 6874, 6874, 6865, 6871, 6848, 6891, 6872, 6865, 6850, 6865, 6872, 23439, 23460,
            23484, 23461, 23463, 23460, 23466, 23471, 23426, 23461, 23469, 23460, 23472, 23458, 23471, 23542, 30215,
            30219, 30277, 30282, 30278, 30286, 30230, 30220, 20575, 20563, 20487, 20506, 20487, 20511, 20502, 20558,
            20564, 20350, 20338, 20263, 20256, 20286, 20335, 20341, 21343, 21331, 21248, 21266, 21253, 21270, 21283,
            21266, 21255, 21275, 21326, 21332};

    /**
     * pendingRetry, checkStatus and lastNotificationTime exist only in memory and are not written
     * to the database or the Parcel.
     */
    private boolean pendingRetry;
    private int checkStatus;
    private long lastNotificationTime;

    /**
     * Same value as getId, including the lazy key computation.
     */
    public final int getDownloadId() {
        return getId();
    }

    /**
     * Same mapping as getStatus, so -5 reads as -2.
     */
    public final int getEffectiveStatus() {
        return getStatus();
    }

    /** The temp file lives in the temp dir when one is set, else in the save dir, under the safe name. */
    public final String getTempPath() {
        return !TextUtils.isEmpty(tempPath) ? tempPath : getSaveDirPath();
    }

    /**
     * Same as getSafeName.
     */
    public final String getTempName() {
        return getSafeName();
    }

    /**
     * -1 is the only value treated as unknown. 0 after a reset is not.
     */
    public final boolean isSizeUnknown() {
        return totalBytes == -1L;
    }

    /**
     * More than one chunk. checkChunksValid skips its chunk check in the same case this returns
     * false.
     */
    public final boolean hasChunks() {
        return chunkCount > 1;
    }

    public final void setMd5(String md5) {
        this.md5 = md5;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public final boolean isPendingRetry() {
        return pendingRetry;
    }

    public final void setPendingRetry(boolean pendingRetry) {
        this.pendingRetry = pendingRetry;
    }

    /** Records the result of the last file check (FileVerifier code). */
    public final void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }

    /** Sub listeners hear the task unless it skips interceptors. */
    public final boolean allowSecondaryListeners() {
        return !ignoreInterceptor;
    }

    /** A progress notification is due once the minimum progress interval has passed. */
    public final boolean canShowNotification() {
        // Uses the raw interval with a 1,000 ms default only when it is zero or less. A set value
        // of 500 gives 500 here, while getMinProgressTimeMsInterval would report 1,000.
        long interval = minProgressTimeMsInterval > 0 ? minProgressTimeMsInterval : 1000L;
        return showNotification && System.currentTimeMillis() - lastNotificationTime >= interval;
    }

    public final void onNotificationShown() {
        // Starts the interval canShowNotification measures, in wall clock milliseconds.
        lastNotificationTime = System.currentTimeMillis();
    }

    /** A temp dir of its own is removed with the task's files. */
    public final boolean needCleanTempDirs() {
        // False when tempPath is empty or identical to savePath.
        return !TextUtils.isEmpty(tempPath) && !tempPath.equals(savePath);
    }

    /** A stored record is kept when the engine loads if it still names its file and url. */
    public final boolean shouldKeepOnLoad() {
        // Same test as isInfoIncomplete, inverted.
        return !isInfoIncomplete();
    }

    /** Clearing a task's data deletes its files unless it finished. */
    public final boolean shouldDeleteFiles() {
        return getStatus() != -3;
    }

    /**
     * Collects task settings through chained setters. build passes the builder to the private
     * DownloadInfo constructor, which copies the values one by one.
     */
    public static final class Builder {
        private String md5;
        private long extraLong;
        private boolean needRetryDelay;
        private String retryDelayTimeArray;
        private boolean needIndependentProcess;
        private boolean autoInstall;
        private boolean chunkDowngradeRetry;
        private boolean independentLaunch;
        private boolean autoResumeEnabled;
        private String settingString;
        private long throttleSpeed;
        private boolean ignoreInterceptor;
        private JSONObject settings;
        private int extraInt;
        private String name;
        private String title;
        private String savePath;
        private String tempPath;
        private boolean onlyWifi;
        private String extra;
        private List<NameValuePair> extraHeaders;
        private int maxBytes;
        private String[] outIp;
        private int[] outSize;
        private int retryCount;
        private int backUpUrlRetryCount;
        private boolean force;
        private int maxProgressCount;
        private int minProgressTimeMsInterval;
        private List<String> backUpUrls;
        private boolean showNotification;
        private String mimeType;
        private boolean needHttpsToHttpRetry;
        private boolean autoNotification;
        private boolean autoInstallNotify;
        private boolean needReuseFirstConnection;
        private String packageName;
        /**
         * Defaults that differ from false or zero are post-progress, default backup service,
         * NORMAL priority and SDK monitor, all enabled.
         */
        private boolean needPostProgress = true;
        private boolean needDefaultHttpServiceBackUp = true;
        private int priority = Priority.NORMAL;
        private boolean needSdkMonitor = true;
        private String url;

        public final Builder setName(String name) {
            this.name = name;
            return this;
        }

        public final Builder setSavePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        public final Builder setNeedReuseFirstConnection(boolean needReuseFirstConnection) {
            this.needReuseFirstConnection = needReuseFirstConnection;
            return this;
        }

        public final Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public final Builder setAutoInstallNotify(boolean autoInstallNotify) {
            this.autoInstallNotify = autoInstallNotify;
            return this;
        }

        /**
         * Written to the extras on build even when left at 0.
         */
        public final Builder setExtraLong(long extraLong) {
            this.extraLong = extraLong;
            return this;
        }

        /**
         * Stored in the task's extras as JSON text on build. A null value stores nothing.
         */
        public final Builder setSettings(JSONObject settings) {
            this.settings = settings;
            return this;
        }

        public final Builder setNeedRetryDelay(boolean needRetryDelay) {
            this.needRetryDelay = needRetryDelay;
            return this;
        }

        public final Builder setShowNotification(boolean showNotification) {
            this.showNotification = showNotification;
            return this;
        }

        /**
         * Passed by reference. A later setBackupUrls on the task clears this same list in place.
         */
        public final Builder setBackUpUrls(List<String> backUpUrls) {
            this.backUpUrls = backUpUrls;
            return this;
        }

        public final Builder setMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        /**
         * Starts with the given url. The no-arg constructor leaves it null until setUrl.
         */
        public Builder(String url) {
            this.url = url;
        }

        public final Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public final Builder setMinProgressTimeMsInterval(int minProgressTimeMsInterval) {
            this.minProgressTimeMsInterval = minProgressTimeMsInterval;
            return this;
        }

        /**
         * Each call creates a new task with status 0, progress 0 and no id. The new task shares
         * the builder's lists and arrays rather than copies.
         */
        public final DownloadInfo build() {
            return new DownloadInfo(this);
        }

        public final Builder setChunkDowngradeRetry(boolean chunkDowngradeRetry) {
            this.chunkDowngradeRetry = chunkDowngradeRetry;
            return this;
        }

        public final Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder() {
        }

        public final Builder setAutoResumeEnabled(boolean autoResumeEnabled) {
            this.autoResumeEnabled = autoResumeEnabled;
            return this;
        }

        public final Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public final Builder setThrottleSpeed(long throttleSpeed) {
            this.throttleSpeed = throttleSpeed;
            return this;
        }

        public final Builder setAutoInstall(boolean autoInstall) {
            this.autoInstall = autoInstall;
            return this;
        }

        public final Builder setForce(boolean force) {
            this.force = force;
            return this;
        }

        /**
         * Written to the extras on build even when left at 0.
         */
        public final Builder setExtraInt(int extraInt) {
            this.extraInt = extraInt;
            return this;
        }

        public final Builder setSettingString(String settingString) {
            this.settingString = settingString;
            return this;
        }

        public final Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public final Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public final Builder setExtraHeaders(List<NameValuePair> extraHeaders) {
            this.extraHeaders = extraHeaders;
            return this;
        }

        public final Builder setRetryDelayTimeArray(String retryDelayTimeArray) {
            this.retryDelayTimeArray = retryDelayTimeArray;
            return this;
        }

        public final Builder setAutoNotification(boolean autoNotification) {
            this.autoNotification = autoNotification;
            return this;
        }

        public final Builder setBackUpUrlRetryCount(int backUpUrlRetryCount) {
            this.backUpUrlRetryCount = backUpUrlRetryCount;
            return this;
        }

        public final Builder setOnlyWifi(boolean onlyWifi) {
            this.onlyWifi = onlyWifi;
            return this;
        }

        public final Builder setNeedIndependentProcess(boolean needIndependentProcess) {
            this.needIndependentProcess = needIndependentProcess;
            return this;
        }

        public final Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public final Builder setNeedDefaultHttpServiceBackUp(boolean needDefaultHttpServiceBackUp) {
            this.needDefaultHttpServiceBackUp = needDefaultHttpServiceBackUp;
            return this;
        }

        public final Builder setMaxProgressCount(int maxProgressCount) {
            this.maxProgressCount = maxProgressCount;
            return this;
        }

        public final Builder setNeedHttpsToHttpRetry(boolean needHttpsToHttpRetry) {
            this.needHttpsToHttpRetry = needHttpsToHttpRetry;
            return this;
        }
    }
}

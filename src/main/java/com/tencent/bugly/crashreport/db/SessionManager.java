/*
 * Starts session tracking once per process and applies later strategy values to the thresholds
 * that SessionCallbacks reads. init creates the RecordManager in monitor, then runs initTracking
 * either at once or after the strategy's start delay. initTracking may stop early when a matching
 * stored record exists. Otherwise it labels the caller from the current stack, registers
 * SessionCallbacks on the Application, writes the start record and schedules periodic work. The
 * statics are shared with SessionCallbacks, which reads the thresholds and updates switchCount,
 * lastPauseTime and lastUploadTime; monitor is set before the callbacks that use it can be
 * registered.
 */
package com.tencent.bugly.crashreport.db;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.tencent.bugly.database.TaskExecutor;
import com.tencent.bugly.database.Logger;
import com.tencent.bugly.a.BuglyUtils;

import java.util.List;

public class SessionManager {
    private static void initTracking(Context context, com.tencent.bugly.BuglyStrategy userStrategy) {
        boolean checkRecords;
        boolean isEnableUpload;
        // With no strategy there is no record check, and callback registration is allowed.
        if (userStrategy != null) {
            checkRecords = userStrategy.isCheckRecords();
            isEnableUpload = userStrategy.isEnableUpload();
        } else {
            checkRecords = false;
            isEnableUpload = true;
        }
        if (checkRecords) {
            com.tencent.bugly.crashreport.b.a.AppInfo appGlobalAppConfig = com.tencent.bugly.crashreport.b.a.AppInfo.getInstance(context);
            String appKey = appGlobalAppConfig.processName;
            // a matching stored record at or past the threshold ends initialization here
            boolean recordFound = false;
            // Records are looked up by process name. A match needs a note equal to AppInfo.j, type
            // 1, and a creation time at or after BuglyUtils.getDayStart().
            List<ReportRecord> queryRecords = monitor.queryRecords(appKey);
            if (queryRecords != null) {
                for (int i = 0; i < queryRecords.size(); i++) {
                    ReportRecord reportRecord = queryRecords.get(i);
                    if (reportRecord.note.equals(appGlobalAppConfig.j) && reportRecord.type == 1) {
                        long threshold = BuglyUtils.getDayStart();
                        // A non-positive threshold ends the scan with no match.
                        if (threshold <= 0) {
                            break;
                        }
                        if (reportRecord.createdAt >= threshold) {
                            // A match whose startedAt is not positive also queues an
                            // UploadRunnable before initialization returns.
                            if (reportRecord.startedAt <= 0) {
                                TaskExecutor taskExecutor = TaskExecutor.getInstance();
                                if (taskExecutor != null) {
                                    taskExecutor.execute(new UploadRunnable(monitor));
                                }
                            }
                            recordFound = true;
                            break;
                        }
                    }
                }
            }
            if (recordFound) {
                return;
            }
            // When checking is on and nothing matched, the callbacks are not registered. The start
            // record below still depends only on the static enableUpload.
            isEnableUpload = false;
        }
        com.tencent.bugly.crashreport.b.a.AppInfo appGlobalAppConfig2 = com.tencent.bugly.crashreport.b.a.AppInfo.getInstance();
        if (appGlobalAppConfig2 != null) {
            String callerClassName = null;
            boolean callerMatched = false;
            // Both checks scan the whole stack, so for the method-name check the class of the last
            // matching frame in the array wins.
            for (StackTraceElement traceElement : Thread.currentThread().getStackTrace()) {
                if (traceElement.getMethodName().equals(lookupString(5, 13, 1278))) {
                    callerClassName = traceElement.getClassName();
                }
                if (traceElement.getClassName().equals(lookupString(13, 33, 7660))) {
                    callerMatched = true;
                }
            }
            // p ends up with one of three values. It gets the caller's class, with foreground set,
            // when both frames were found. It gets one fixed label when only the method matched,
            // and another when the method was not found.
            if (callerClassName != null) {
                if (callerMatched) {
                    appGlobalAppConfig2.setForeground(true);
                } else {
                    callerClassName = lookupString(33, 43, 843);
                }
            } else {
                callerClassName = lookupString(43, 50, 8787);
            }
            appGlobalAppConfig2.p = callerClassName;
        }
        // Registration needs API 14 and an application context that is an Application. The one
        // callbacks instance is created lazily and reused.
        if (isEnableUpload && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Application application = context.getApplicationContext() instanceof Application ? (Application) context.getApplicationContext() : null;
            if (application != null) {
                try {
                    if (callbacks == null) {
                        callbacks = new SessionCallbacks();
                    }
                    application.registerActivityLifecycleCallbacks(callbacks);
                } catch (Exception e) {
                    // printStackTrace runs only when Logger.warnWithStack returns false.
                    if (!Logger.warnWithStack(e)) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The static enableUpload from AppInfo.e, not the local flag, gates this block. The
        // startTime set here is what onActivityResumed subtracts.
        if (enableUpload) {
            startTime = System.currentTimeMillis();
            monitor.addRecord(1, false, 0L);
            Logger.info(lookupString(50, 81, 3153));
            monitor.scheduleDailyCheck();
            // repeats every 6 hours
            TaskExecutor.getInstance().schedule(monitor.new PeriodicUploadTask(21600000L), 21600000L);
        }
    }

    private static boolean initialized = false;
    public static RecordManager monitor;
    /**
     * Every reportEvery-th new session writes its record with the enableUpload flag; it must stay
     * positive.
     */
    static int reportEvery = 10;
    /**
     * Minimum gap between timed saves in onActivityResumed, and also the delay before each one
     * runs.
     */
    static long uploadIntervalMs = 300000;
    /**
     * Time away beyond which a resume starts a new session, unless customTimeoutMs is positive.
     */
    static long backgroundTimeoutMs = 30000;
    static long customTimeoutMs = 0;
    static int switchCount = 0;
    static long lastPauseTime = 0;
    static long startTime = 0;
    static long lastUploadTime = 0;
    static boolean enableUpload = true;
    /**
     * When null, every activity is tracked.
     */
    static Class<?> targetActivity = null;
    private static Application.ActivityLifecycleCallbacks callbacks = null;
    private static short[] encodedStrings = {6247, 6247, 6482, 6482, 1190, 1169, 1168, 1213, 1164, 1179, 1183, 1162, 1179, 7565,
            7554, 7560, 7582, 7555, 7557, 7560, 7618, 7565, 7580, 7580, 7618, 7597, 7567, 7576, 7557, 7578, 7557, 7576,
            7573, 809, 810, 808, 800, 812, 825, 804, 830, 805, 815, 8742, 8765, 8760, 8765, 8764, 8740, 8765, 3082,
            3106, 3124, 3106, 3106, 3128, 3134, 3135, 3084, 3185, 3133, 3120, 3108, 3135, 3122, 3129, 3185, 3120, 3105,
            3105, 3197, 3185, 3135, 3124, 3110, 3185, 3106, 3109, 3120, 3107, 3109};

    public static void init(final Context context, final com.tencent.bugly.BuglyStrategy userStrategy) {
        // Later calls are ignored entirely, even when they pass a different strategy.
        if (!initialized) {
            enableUpload = com.tencent.bugly.crashreport.b.a.AppInfo.getInstance(context).e;
            monitor = new RecordManager(context, enableUpload);
            initialized = true;
            long delay = 0;
            if (userStrategy != null) {
                targetActivity = userStrategy.getTrackedActivity();
                delay = userStrategy.getStartDelay();
            }
            // A delay of 0 or less runs tracking on the caller's thread; otherwise it runs on
            // TaskExecutor after that many milliseconds.
            if (delay <= 0) {
                initTracking(context, userStrategy);
            } else {
                TaskExecutor.getInstance().schedule(new Runnable() {
                    @Override
                    public final void run() {
                        SessionManager.initTracking(context, userStrategy);
                    }
                }, delay);
            }
        }
    }

    public static void updateStrategy(com.tencent.bugly.crashreport.b.b.StrategyBean config, boolean isRecognizedSessionPid) {
        // When the session pid is not recognized, an upload starts at once through UploadRunnable.
        if (monitor != null && !isRecognizedSessionPid) {
            TaskExecutor taskExecutor = TaskExecutor.getInstance();
            if (taskExecutor != null) {
                taskExecutor.execute(new UploadRunnable(monitor));
            }
        }
        if (config != null) {
            // Only positive values replace the current thresholds, so 0 or negative config values
            // keep the existing ones; this also keeps reportEvery nonzero for the modulo in
            // SessionCallbacks.
            if (config.q > 0) {
                backgroundTimeoutMs = config.q;
            }
            if (config.w > 0) {
                reportEvery = config.w;
            }
            if (config.x > 0) {
                uploadIntervalMs = config.x;
            }
        }
    }

    // decodes the slice [start, end) of encodedStrings, each value XOR-ed with key
    static String lookupString(int start, int end, int key) {
        // The same decoding as SessionCallbacks, over this class's own array; SessionCallbacks
        // calls it for the separators it uses in every line.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }
}

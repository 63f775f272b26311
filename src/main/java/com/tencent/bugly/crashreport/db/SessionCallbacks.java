/*
 * Logs activity lifecycle events and tracks foreground sessions. Each of the created, resumed,
 * paused and destroyed callbacks gets the activity's class name and skips it unless
 * SessionManager.targetActivity is null or names that class. It then appends a timestamped line to
 * AppInfo's C list. Resume and pause share timing state with SessionManager: pause stores its time
 * in SessionManager.lastPauseTime, and the next resume compares against it to decide whether a new
 * session starts, which drives record writes and timed saves through SessionManager.monitor. The
 * started, stopped and save-instance-state callbacks do nothing.
 */
package com.tencent.bugly.crashreport.db;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.bugly.database.TaskExecutor;
import com.tencent.bugly.database.Logger;
import com.tencent.bugly.a.BuglyUtils;

/**
 * Has no instance state; everything it reads or updates is a SessionManager static, so any
 * instance behaves the same. SessionManager creates it and registers it on the Application.
 */
final class SessionCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Read only through lookupString by index range, and every caller's range depends on this
     * exact layout, so inserting or removing values shifts every later range.
     */
    private static short[] encodedStrings = {-23922, -23915, -23920, -23915, -23916, -23924, -23915, -21390, -21390, -21390, -21396,
            -21399, -21441, -21396, -21469, -21470, -21489, -21442, -21463, -21459, -21448, -21463, -21464, -21396,
            -21392, -21392, -21392, -24383, -24384, -24339, -24356, -24373, -24369, -24358, -24373, -24374, -31079,
            -31102, -31097, -31102, -31101, -31077, -31102, -32082, -32082, -32082, -32080, -32075, -32029, -32080,
            -32001, -32002, -32044, -32011, -32029, -32028, -32030, -32001, -32023, -32011, -32012, -32080, -32084,
            -32084, -32084, -25129, -25130, -25092, -25123, -25141, -25140, -25142, -25129, -25151, -25123, -25124,
            22418, 22409, 22412, 22409, 22408, 22416, 22409, 23384, 23384, 23384, 23366, 23363, 23317, 23366, 23305,
            23304, 23350, 23303, 23315, 23317, 23299, 23298, 23366, 23386, 23386, 23386, 31782, 31783, 31769, 31784,
            31804, 31802, 31788, 31789, 31067, 31064, 31066, 31058, 31070, 31051, 31062, 31052, 31063, 31069, 19077,
            19102, 19099, 19102, 19103, 19079, 19102, 20946, 20937, 20940, 20937, 20936, 20944, 20937, 21981, 21981,
            21981, 21955, 21958, 21904, 21955, 21900, 21901, 21937, 21894, 21904, 21910, 21902, 21894, 21895, 21955,
            21983, 21983, 21983, 29311, 29310, 29250, 29301, 29283, 29285, 29309, 29301, 29300, 26931, 26907, 26893,
            26907, 26907, 26881, 26887, 26886, 26933, 26952, 26884, 26889, 26909, 26886, 26891, 26880, 26952, 26889,
            26904, 26904, 26952, 26887, 26886, 26893, 26952, 26908, 26881, 26885, 26893, 26907, 26952, 26944, 26889,
            26904, 26904, 26952, 26881, 26886, 26952, 26890, 26889, 26891, 26883, 26895, 26906, 26887, 26909, 26886,
            26892, 26952, 26957, 26892, 26952, 26907, 26893, 26891, 26887, 26886, 26892, 26907, 26952, 26889, 26886,
            26892, 26952, 26887, 26910, 26893, 26906, 26952, 26957, 26892, 26952, 26907, 26893, 26891, 26887, 26886,
            26892, 26907, 26945, 21852, 21849, 21849, 21789, 21852, 21789, 21833, 21844, 21840, 21848, 21839, 21789,
            21833, 21842, 21789, 21832, 21837, 21841, 21842, 21852, 21849, 21789, 21845, 21842, 21833, 21789, 21838,
            21833, 21852, 21839, 21833, 21789, 21832, 21838, 21848, 21839, 21789, 21844, 21843, 21851, 21842};

    SessionCallbacks() {
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // Fallback name used when the activity is null; in that case the targetActivity check
        // compares against this value.
        String activityName = lookupString(0, 7, -23813);
        if (activity != null) {
            activityName = activity.getClass().getName();
        }
        // A null targetActivity logs every activity; otherwise only an exact class-name match
        // passes, so subclasses and other activities are ignored.
        if (SessionManager.targetActivity == null || SessionManager.targetActivity.getName().equals(activityName)) {
            Logger.debug(lookupString(7, 27, -21428), activityName);
            com.tencent.bugly.crashreport.b.a.AppInfo appStrategyBean = com.tencent.bugly.crashreport.b.a.AppInfo.getInstance();
            // getInstance can return null, and then the event only reaches the debug log.
            if (appStrategyBean != null) {
                StringBuilder stringBuilder = new StringBuilder();
                // Every handler builds the line the same way: BuglyUtils.formatNow(), separator, activity name,
                // separator, event label, terminator.
                stringBuilder.append(BuglyUtils.formatNow());
                stringBuilder.append(SessionManager.lookupString(0, 2, 6215));
                stringBuilder.append(activityName);
                stringBuilder.append(SessionManager.lookupString(2, 4, 6514));
                // Only the event label differs between callbacks; the finished line is added to C.
                appStrategyBean.C.add(stringBuilder.append(lookupString(27, 36, -24402)).append(SessionManager.lookupString(4, 5, 1196)).toString());
            }
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Fallback name when the activity is null, compared against targetActivity just as in
        // onActivityCreated.
        String activityName = lookupString(36, 43, -30996);
        if (activity != null) {
            activityName = activity.getClass().getName();
        }
        if (SessionManager.targetActivity == null || SessionManager.targetActivity.getName().equals(activityName)) {
            Logger.debug(lookupString(43, 65, -32112), activityName);
            com.tencent.bugly.crashreport.b.a.AppInfo appStrategyBean = com.tencent.bugly.crashreport.b.a.AppInfo.getInstance();
            if (appStrategyBean != null) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(BuglyUtils.formatNow());
                stringBuilder.append(SessionManager.lookupString(0, 2, 6215));
                stringBuilder.append(activityName);
                stringBuilder.append(SessionManager.lookupString(2, 4, 6514));
                appStrategyBean.C.add(stringBuilder.append(lookupString(65, 76, -25160)).append(SessionManager.lookupString(4, 5, 1196)).toString());
            }
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        String activityName = lookupString(127, 134, 20903);
        if (activity != null) {
            activityName = activity.getClass().getName();
        }
        if (SessionManager.targetActivity == null || SessionManager.targetActivity.getName().equals(activityName)) {
            Logger.debug(lookupString(134, 154, 21987), activityName);
            com.tencent.bugly.crashreport.b.a.AppInfo appStrategyBean = com.tencent.bugly.crashreport.b.a.AppInfo.getInstance();
            if (appStrategyBean != null) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(BuglyUtils.formatNow());
                stringBuilder.append(SessionManager.lookupString(0, 2, 6215));
                stringBuilder.append(activityName);
                stringBuilder.append(SessionManager.lookupString(2, 4, 6514));
                appStrategyBean.C.add(stringBuilder.append(lookupString(154, 163, 29200)).append(SessionManager.lookupString(4, 5, 1196)).toString());
                // Marks the app foreground and stores the resumed name in p and the resume time in
                // q. It also stores in t the time since SessionManager.startTime, which stays 0
                // unless the start record was written, so t can be the full clock value.
                appStrategyBean.setForeground(true);
                appStrategyBean.p = activityName;
                appStrategyBean.q = System.currentTimeMillis();
                appStrategyBean.t = appStrategyBean.q - SessionManager.startTime;
                // lastPauseTime starts at 0, so the first resume in a process always exceeds the
                // timeout. Example: a pause at T and a resume at T+45000 ms gives 45000 > 30000
                // (the default), so a new session starts.
                long aliveTime = appStrategyBean.q - SessionManager.lastPauseTime;
                // customTimeoutMs replaces backgroundTimeoutMs only when it is positive.
                if (aliveTime > (SessionManager.customTimeoutMs > 0 ? SessionManager.customTimeoutMs : SessionManager.backgroundTimeoutMs)) {
                    appStrategyBean.newSession();
                    SessionManager.switchCount = SessionManager.switchCount + 1;
                    Logger.info(lookupString(163, 244, 26984), Long.valueOf(aliveTime / 1000), Long.valueOf(SessionManager.backgroundTimeoutMs / 1000));
                    // With reportEvery at 10, switch counts 10, 20, 30 write a type-4 record
                    // carrying SessionManager.enableUpload and return early. Every other switch
                    // writes with upload off and goes on to the timed check. reportEvery must stay
                    // nonzero for this modulo.
                    if (SessionManager.switchCount % SessionManager.reportEvery == 0) {
                        SessionManager.monitor.addRecord(4, SessionManager.enableUpload, 0);
                        return;
                    }
                    SessionManager.monitor.addRecord(4, false, 0);
                    long now = System.currentTimeMillis();
                    // Limits timed saves to one per uploadIntervalMs. lastUploadTime starts at 0,
                    // so the first qualifying switch always passes. The window restarts even when
                    // enableUpload is false and no task is queued.
                    if (now - SessionManager.lastUploadTime > SessionManager.uploadIntervalMs) {
                        SessionManager.lastUploadTime = now;
                        Logger.info(lookupString(244, 285, 21821));
                        if (SessionManager.enableUpload) {
                            // The SaveRecordTask runs uploadIntervalMs later, which is 300000 ms
                            // by default.
                            TaskExecutor.getInstance().schedule(SessionManager.monitor.new SaveRecordTask(null, true), SessionManager.uploadIntervalMs);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        // Fallback name when the activity is null.
        String activityName = lookupString(76, 83, 22503);
        if (activity != null) {
            activityName = activity.getClass().getName();
        }
        if (SessionManager.targetActivity == null || SessionManager.targetActivity.getName().equals(activityName)) {
            Logger.debug(lookupString(83, 102, 23398), activityName);
            com.tencent.bugly.crashreport.b.a.AppInfo appStrategyBean = com.tencent.bugly.crashreport.b.a.AppInfo.getInstance();
            if (appStrategyBean != null) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(BuglyUtils.formatNow());
                stringBuilder.append(SessionManager.lookupString(0, 2, 6215));
                stringBuilder.append(activityName);
                stringBuilder.append(SessionManager.lookupString(2, 4, 6514));
                appStrategyBean.C.add(stringBuilder.append(lookupString(102, 110, 31817)).append(SessionManager.lookupString(4, 5, 1196)).toString());
                // Marks the app background and stores the pause time in r. s gets the time since
                // the last resume time in q.
                appStrategyBean.setForeground(false);
                appStrategyBean.r = System.currentTimeMillis();
                appStrategyBean.s = appStrategyBean.r - appStrategyBean.q;
                // Read by the next onActivityResumed to measure how long the app was away.
                SessionManager.lastPauseTime = appStrategyBean.r;
                // s is negative when q is later than r, for example if the wall clock moved back
                // between resume and pause; it is clamped to 0.
                if (appStrategyBean.s < 0) {
                    appStrategyBean.s = 0;
                }
                // p is overwritten with one of two fixed labels chosen by whether the activity was
                // null, so it no longer holds the paused activity's name.
                appStrategyBean.p = activity != null ? lookupString(110, 120, 31033) : lookupString(120, 127, 19184);
            }
        }
    }

    // decodes the slice [start, end) of encodedStrings, each value XOR-ed with key
    private static String lookupString(int start, int end, int key) {
        // end must be at least start and no larger than the array length; the char cast keeps the
        // low 16 bits of each XOR result.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }
}

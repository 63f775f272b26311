/*
 * Decides whether the app is in the foreground by combining two ActivityManager checks. The top
 * activity of the most recent task must belong to the app's own package, and the running-process
 * list must show this process with foreground importance. Both checks share one ActivityManager
 * that is cached in a static field on first use. Each check catches any exception, logs it as a
 * warning and answers false. The public entry point runs the task check first and queries
 * processes only if that check passes.
 */
package com.ixtavio.cmn.an.syssvc.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Process;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.util.StringUtils;

import java.util.List;

public final class ActivityChecker {
    private final static short[] encodedStrings = {4965, 4935, 4944, 4969, 4931, 4950, 4976, 4939, 4939, 4936, 9095, 9125, 9138, 9099, 9121, 9140, 9106, 9129, 9129, 9130, 5267, 5257, 5308, 5269, 5256, 5279, 5277, 5256, 5269, 5263, 5268, 5278, 5307, 5258, 5258, 5319, 6920, 6954, 6973, 6916, 6958, 6971, 6941, 6950, 6950, 6949, 6708, 6678, 6657, 6712, 6674, 6663, 6689, 6682, 6682, 6681, 8642, 8664, 8697, 8670, 8645, 8645, 8642, 8645, 8652, 8703, 8650, 8664, 8640, 8664, 8587, 8667, 8640, 8652, 8677, 8650, 8646, 8654, 8598, 1194, 1201, 1192, 1192, 4889, 4935, 4944, 4934, 4928, 4953, 4929, 4872, 2627, 2625, 2646, 2635, 2644, 2635, 2646, 2651, 5628, 5598, 5577, 5616, 5594, 5583, 5609, 5586, 5586, 5585, 5866, 5861, 5871, 5881, 5860, 5858, 5871, 5797, 5860, 5880, 5797, 5851, 5881, 5860, 5864, 5870, 5880, 5880, 5797, 5862, 5874, 5851, 5858, 5871, 5795, 5794, 5814, 2114, 2144, 2167, 2126, 2148, 2161, 2135, 2156, 2156, 2159, 8680, 8697, 8697, 8665, 8699, 8678, 8682, 8684, 8698, 8698, 8615, 8697, 8699, 8678, 8682, 8684, 8698, 8698, 8647, 8680, 8676, 8684, 8628, 5375, 5298, 5283, 5283, 5251, 5281, 5308, 5296, 5302, 5280, 5280, 5373, 5283, 5306, 5303, 5358, 1857, 1804, 1821, 1821, 1853, 1823, 1794, 1806, 1800, 1822, 1822, 1859, 1796, 1792, 1821, 1794, 1823, 1817, 1804, 1795, 1806, 1800, 1872, 2290, 2256, 2247, 2302, 2260, 2241, 2279, 2268, 2268, 2271, 8810, 8776, 8799, 8806, 8780, 8793, 8831, 8772, 8772, 8775, 5872, 5866, 5835, 5868, 5879, 5879, 5872, 5879, 5886, 5848, 5865, 5865, 5833, 5867, 5878, 5882, 5884, 5866, 5866, 5884, 5866, 5817, 5867, 5884, 5866, 5868, 5877, 5869, 5796};
    /**
     * Filled once by getActivityManager from the first non-null context and reused by every later
     * call, whatever context that call passes.
     */
    private static ActivityManager activityManager;

    private static boolean hasForegroundProcess(Context ctx) {
        boolean hasFg = false;
        try {
            ActivityManager activityManager = getActivityManager(ctx);
            if (activityManager != null) {
                List<RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
                if (procList != null && procList.size() > 0) {
                    LoganLogger.debug(decodeString(99, 109, 5565), decodeString(109, 136, 5771) + Process.myPid());
                    // The loop does not stop at a match, so every process entry gets logged. The
                    // result is true if any entry has this pid with IMPORTANCE_FOREGROUND.
                    for (RunningAppProcessInfo processInfo : procList) {
                        LoganLogger.debug(decodeString(136, 146, 2051), decodeString(146, 169, 8585) + processInfo.processName + decodeString(169, 185, 5331) + processInfo.pid + decodeString(185, 208, 1901) + processInfo.importance);
                        // For example, with this process's pid, an entry whose importance is
                        // IMPORTANCE_VISIBLE leaves hasFg false, while IMPORTANCE_FOREGROUND sets
                        // it true.
                        if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && processInfo.pid == Process.myPid()) {
                            hasFg = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure leaves hasFg false and logs the exception with an empty message.
            LoganLogger.warn(decodeString(208, 218, 2227), "", e);
        }
        LoganLogger.debug(decodeString(218, 228, 8747), decodeString(228, 257, 5785) + hasFg);
        return hasFg;
    }


    private static boolean isTopActivity(Context context, String pkgName) {
        boolean isTop = false;
        try {
            ActivityManager activityManager = getActivityManager(context);
            if (activityManager != null && !StringUtils.isEmpty(pkgName)) {
                // Asks for at most one task, the most recent one, so only that task's top activity
                // is examined.
                List<RunningTaskInfo> runningTaskList = activityManager.getRunningTasks(1);
                // A null list throws a NullPointerException here, and the catch below turns it
                // into false.
                if (!runningTaskList.isEmpty()) {
                    RunningTaskInfo info = runningTaskList.get(0);
                    ComponentName top = info.topActivity;
                    // Only the package is compared, so any activity of this package on top counts
                    // as a match.
                    if (top != null && top.getPackageName().equals(pkgName)) {
                        isTop = true;
                    }
                }
            }
        } catch (Exception e) {
            LoganLogger.warn(decodeString(36, 46, 6985), "", e);
        }
        // A null pkgName is logged as decoded fallback text.
        LoganLogger.debug(decodeString(46, 56, 6773), decodeString(56, 79, 8619) + (pkgName == null ? decodeString(79, 83, 1220) : pkgName) + decodeString(83, 91, 4917) + isTop);
        return isTop;
    }

    /**
     * 判断当前APP是否在前台：<br/>
     * 栈顶Activity属于当前包名，且当前进程为前台进程(hasForegroundProcess)。
     */
    public static boolean isAppInForeground(Context ctx) {
        boolean rs = false;
        try {
            // Because && short-circuits, the process list is read only when the top activity
            // belongs to this package. A null ctx throws at getPackageName, and the catch turns
            // that into false.
            rs = isTopActivity(ctx, ctx.getPackageName()) && hasForegroundProcess(ctx);
        } catch (Exception e) {
            LoganLogger.warn(decodeString(0, 10, 4900), "", e);
        }
        LoganLogger.debug(decodeString(10, 20, 9158), decodeString(20, 36, 5370) + rs);
        return rs;
    }

    private static ActivityManager getActivityManager(Context context) {
        // The cached manager is taken from the application context rather than from whichever
        // component context arrives first. Once the field is set, the argument is ignored.
        if (activityManager == null && context != null) {
            activityManager = (ActivityManager) context.getApplicationContext().getSystemService(decodeString(91, 99, 2594));
        }
        return activityManager;
    }

    /**
     * Each char is the short at start + i XORed with mask, which gives a string of end - start
     * chars.
     */
    private static String decodeString(int start, int end, int mask) {
        char[] cArr = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            cArr[i] = (char) (encodedStrings[start + i] ^ mask);
        }
        return new String(cArr);
    }
}

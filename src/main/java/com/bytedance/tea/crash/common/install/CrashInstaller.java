/*
 * Installs a Java crash handler once per process and writes each crash to disk. install saves the
 * old default handler, puts this one in its place and starts LooperMonitor, whose records later go
 * into each report. On a crash, uncaughtException calls storeReport, which fills a ReportBuilder
 * from several collectors, writes one JSON file and then passes the exception on.
 */
package com.bytedance.tea.crash.common.install;

import android.content.Context;

import com.bytedance.tea.crash.CrashGlobals;
import com.bytedance.tea.crash.device.DeviceInfoCollector;
import com.bytedance.tea.crash.device.ReportBuilder;
import com.bytedance.tea.crash.device2.AppDirs;
import com.bytedance.tea.crash.device2.FileUtils;
import com.bytedance.tea.crash.device2.Logger;
import com.bytedance.tea.crash.device2.StorageInfo;
import com.bytedance.tea.crash.dispatch.AppStateCallback;
import com.bytedance.tea.crash.looper.LooperMonitor;

/**
 * The Java crash catcher: the default uncaught-exception handler. It builds the report, stores it
 * in the crash dir with the upload address beside it, and then hands the exception on to the
 * handler that was set before.
 */
public final class CrashInstaller implements Thread.UncaughtExceptionHandler {
    private static CrashInstaller installed;
    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashInstaller(Context context, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.previous = previous;
    }

    /**
     * The static guard makes repeat calls no-ops. The first context is kept, and the handler never
     * ends up chaining to itself.
     */
    public static synchronized void install(Context context) {
        if (installed == null) {
            // The old handler is read before it is replaced, so it can still be called after each
            // report is stored.
            installed = new CrashInstaller(context, Thread.getDefaultUncaughtExceptionHandler());
            Thread.setDefaultUncaughtExceptionHandler(installed);
            LooperMonitor.start();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // A failure while building or writing the report is only logged, so the old handler still
        // runs.
        try {
            storeReport(context, thread, e);
        } catch (Throwable t) {
            Logger.logError(t);
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }

    /**
     * Returns the path of the stored report.
     */
    public static String storeReport(Context context, Thread thread, Throwable e) {
        // One timestamp serves both the report and the file name. For example, crashTime 1234
        // gives "java_1234.json".
        long crashTime = System.currentTimeMillis();
        ReportBuilder builder = ReportBuilder.create(crashTime, context, thread, e);
        builder.putHeader(DeviceInfoCollector.create(context));
        builder.putStringMap(CrashGlobals.getRegistry().getCustomHeaders());
        builder.putStringList(AppStateCallback.getActivities());
        builder.putExtra(StorageInfo.getStorageInfo(context));
        builder.put("main_looper", LooperMonitor.getRecordsJson());
        builder.put("main_looper_status", LooperMonitor.getStatusJson());
        // The upload URL is read when the crash happens and is written into the file, so the
        // upload can run later without the config.
        String uploadUrl = CrashGlobals.getCrashReporter().getUploadUrl();
        return FileUtils.createReport(AppDirs.getCrashDir(context), "java_" + crashTime + ".json",
                uploadUrl, builder.getJson(), true);
    }
}

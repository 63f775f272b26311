/*
 * Singleton that defers reporting of an ad event. submit wraps the event in a ReportTask and posts
 * a DelayedFlush with no delay. While AdTypeUtils.checkPackage is true, handleTask keeps reposting
 * the task every intervalMs. Once the check is false, the task is dispatched marked realtime; once
 * the attempts times intervalMs exceeds thresholdMs, it is dispatched marked non-realtime.
 * ReportTask.run sends through EventReporter and, for realtime non-sync tasks, also records the
 * event in LocalStore. The pendingTask and extras fields are shared across submits without locks.
 */
package com.bytedance.sdk.openadsdk.cache;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.executor.TaskExecutor;
import com.bytedance.sdk.openadsdk.utils.AdTypeUtils;
import com.bytedance.sdk.openadsdk.utils.LocalStore;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class ReportManager {

    private static volatile ReportManager instance;
    private ReportTask pendingTask;
    private Map<String, Object> extras;
    private DelayConfig config = DelayConfig.newInstance();

    /**
     * Defaults are a 500 ms poll interval and a 5000 ms threshold; no code here changes them.
     */
    private static class DelayConfig {

        public int intervalMs = 500;
        public int thresholdMs = 5 * 1000;

        public DelayConfig() {
        }

        public static DelayConfig newInstance() {
            return new DelayConfig();
        }

    }

    private static class ReportTask implements Serializable, Runnable {

        private static short[] $ = new short[129];

        public AdInfo event;
        public String eventName;
        public final AtomicInteger attempts = new AtomicInteger(0);
        public Map<String, Object> extras;
        public boolean syncMode;
        public final AtomicBoolean realtime = new AtomicBoolean(false);

        public ReportTask() {
        }

        public ReportTask(
                AdInfo event,
                String eventName,
                Map<String, Object> extras,
                boolean syncMode
        ) {
            this.event = event;
            this.eventName = eventName;
            this.extras = extras;
            this.syncMode = syncMode;
        }

        public void countAttempt() {
            attempts.incrementAndGet();
        }

        public int getAttempts() {
            return attempts.get();
        }

        public ReportTask setRealtime(boolean realtime) {
            this.realtime.set(realtime);
            return this;
        }

        public static ReportTask of(AdInfo event, String eventName, Map<String, Object> extras, boolean syncMode) {
            return new ReportTask(event, eventName, extras, syncMode);
        }

        @Override
        public void run() {
            // A task without an event or an event name only logs a warning and sends nothing.
            if (event == null || TextUtils.isEmpty(eventName)) {
                Logger.warn($(86, 129, -20956));
                return;
            }
            // Sync tasks go through reportEvent without extras; other tasks go through sendExtra
            // with the extras map. In both cases the label depends on realtime.
            if (syncMode && realtime != null) {
                Logger.debug($(0, 12, -21962), $(12, 38, -21049) + realtime.get());
                String eventLabel = realtime.get() ? $(38, 52, -20205) : $(52, 65, -24497);
                EventReporter.reportEvent(AdSdkManager.getContext(), event, eventName, eventLabel);
            } else {
                String eventLabel = realtime.get() ? $(65, 76, -16945) : $(76, 86, -19268);
                EventReporter.sendExtra(AdSdkManager.getContext(), event, eventName, eventLabel, extras);
                // Only realtime non-sync sends are recorded in LocalStore.
                if (realtime != null && realtime.get() && event != null) {
                    recordEvent(event, eventName);
                }
            }
        }

        private static String $(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) ($[start + i] ^ key);
            }
            return new String(chars);
        }
    }

    private static void recordEvent(AdInfo adInfo, String eventName) {
        if (adInfo != null && !TextUtils.isEmpty(eventName)) {
            long now = System.currentTimeMillis();
            // The time is saved before the JSON check, so a null toJson result leaves a new time
            // but no ad JSON or tag.
            LocalStore.saveTime(now);
            JSONObject json = adInfo.toJson();
            if (json == null) {
                return;
            }
            LocalStore.saveAdJson(json.toString());
            LocalStore.saveTag(eventName);
        }
    }

    public void submit(AdInfo event, String eventName, boolean sync) {
        // The task holds a reference to the manager's current extras map, not a copy made here.
        ReportTask task = ReportTask.of(event, eventName, extras, sync);
        // Each submit overwrites pendingTask, so it always refers to the latest task.
        pendingTask = task;
        // Code 100 is the only value DelayedFlush.run acts on.
        TaskExecutor.getInstance().postDelayed(new DelayedFlush(100, task), 0);
    }

    private void handleTask(ReportTask task) {
        if (task == null) {
            return;
        }
        Context appContext = AdSdkManager.getContext();
        // The check runs again on every flush, so a task that is polling is dispatched realtime as
        // soon as the check turns false.
        if (AdTypeUtils.checkPackage(appContext, appContext.getPackageName())) {
            scheduleTask(task);
        } else {
            dispatch(task.setRealtime(true));
        }
    }

    // Retries after each interval until the accumulated delay passes the threshold.
    private void scheduleTask(ReportTask task) {
        if (task == null) {
            return;
        }
        task.countAttempt();
        // With the defaults, the tenth attempt gives 5000, which does not exceed the threshold, so
        // it is reposted; the eleventh gives 5500, so it is dispatched non-realtime after about
        // five seconds.
        int totalDelay = task.getAttempts() * config.intervalMs;
        if (totalDelay > config.thresholdMs) {
            dispatch(task.setRealtime(false));
        } else {
            TaskExecutor.getInstance().postDelayed(new DelayedFlush(100, task), config.intervalMs);
        }
    }

    private void dispatch(ReportTask reportTask) {
        if (reportTask == null) {
            return;
        }
        TaskExecutor.getInstance().execute(reportTask, 5);
    }

    private ReportManager() {
    }

    /**
     * Double-checked locking on a volatile field, so only one instance is created even when
     * several threads race here.
     */
    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * Non-static inner class, so run can call handleTask on the owning manager.
     */
    private class DelayedFlush implements Runnable {
        private int code;
        private ReportTask task;

        public DelayedFlush(int code, ReportTask task) {
            this.code = code;
            this.task = task;
        }

        @Override
        public void run() {
            if (code == 100 && task != null) {
                handleTask(task);
            }
        }
    }
}

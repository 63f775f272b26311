/*
 * Base delegate that decides whether a task runs now or waits for its service. While connected,
 * startTask sends the builder straight to dispatchTask. Otherwise it parks the builder in
 * pendingTasks, sets started and requests the service. onStartCommand sets connected, and
 * onStartCommandInBackground drains the queue through flushPendingTasks. The class also tracks
 * foreground state and a weak reference to the running Service, both cleared in onDestroy.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.impls.ThreadPolicy;
import com.ss.android.socialbase.downloader.model.DownloadConfigBuilder;

import java.lang.ref.WeakReference;

/**
 * Base of the service delegates. Tasks given before the service runs wait in pendingTasks and
 * are handed to dispatchTask once it has started; the local delegate runs them on the thread
 * policy, the independent-process one sends them to its service.
 */
public abstract class DownloadServiceBinder<T> implements DownloadServiceDelegate<T> {

    /**
     * Keyed by builder.getDownloadCount(), so a second task with the same key replaces the first
     * before the flush: two builders that both give 7 leave only the later one. Access is guarded
     * by the array's own monitor.
     */
    protected final SparseArray<DownloadConfigBuilder> pendingTasks = new SparseArray<>();
    /**
     * Set true by onStartCommand and false by onDestroy. startTask reads it to choose between
     * direct dispatch and queuing, and isServiceAlive returns it.
     */
    protected volatile boolean connected;
    protected volatile boolean connecting;
    /**
     * startTask sets started when it asks for the service; restartService acts only while started
     * is true and stopped is false.
     */
    protected volatile boolean started;
    protected volatile boolean stopped;
    protected volatile boolean foreground;
    /**
     * Held weakly, so this delegate does not keep a destroyed Service reachable. startForeground
     * and stopForeground return early once it is null or has been cleared.
     */
    protected WeakReference<Service> serviceReference;
    protected ServiceConnectionListener connectionListener;

    /** Starts the service this delegate hands its tasks to; by default through its binding. */
    public void startService(Context context, ServiceConnection connection) {
        // bindDownloadService is empty in this base, so asking for the service does nothing unless
        // a subclass overrides one of these two methods.
        bindDownloadService(context, connection);
    }

    public void bindDownloadService(Context context, ServiceConnection connection) {
    }

    public void ensureBound() {
    }

    public void onServiceStart() {
    }

    public void onServiceStop() {
    }

    public void setProcessCallback(ProcessCallback processCallback) {
    }

    public void setProcessState(int state) {
    }

    /** Runs a task on this process's thread policy. */
    public void dispatchTask(DownloadConfigBuilder builder) {
        // Returns silently when there is no thread policy or the builder is null; the task is then
        // neither run nor queued again.
        ThreadPolicy threadPolicy = DownloadCenter.getThreadPolicy();
        if (threadPolicy != null && builder != null) {
            threadPolicy.startTask(builder);
        }
    }

    public void pauseTask(DownloadConfigBuilder builder) {
        ThreadPolicy threadPolicy = DownloadCenter.getThreadPolicy();
        if (threadPolicy != null && builder != null) {
            threadPolicy.onTaskPaused(builder);
        }
    }

    /** Starts the service again after it stopped while it was meant to run. */
    protected void restartService() {
        if (started && !stopped) {
            // Cleared before calling startService, so the flag becomes true again only if
            // startTask sets it. startService receives a null ServiceConnection here.
            started = false;
            Context context = DownloadCenter.getAppContext();
            if (context != null) {
                startService(context, null);
            }
        }
    }

    protected void queueDownload(DownloadConfigBuilder builder) {
        synchronized (pendingTasks) {
            pendingTasks.put(builder.getDownloadCount(), builder);
        }
    }

    protected void flushPendingTasks() {
        SparseArray<DownloadConfigBuilder> tasks;
        synchronized (pendingTasks) {
            // Copies and clears under the lock, then dispatches outside it, so startTask can keep
            // queuing without waiting on dispatch. Tasks queued after the copy wait for the next
            // flush.
            tasks = pendingTasks.clone();
            pendingTasks.clear();
        }
        for (int i = 0; i < tasks.size(); i++) {
            DownloadConfigBuilder builder = tasks.valueAt(i);
            if (builder != null) {
                dispatchTask(builder);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a new plain Binder on each call, carrying no interface of its own.
        return new Binder();
    }

    @Override
    public void onStartCommand() {
        // Marks the service live before onServiceStart, so any startTask call after this point
        // skips the queue.
        connected = true;
        onServiceStart();
    }

    @Override
    public void onStartCommandInBackground() {
        flushPendingTasks();
    }

    @Override
    public void onDestroy() {
        // Resets connected and foreground, so later startTask calls queue again and
        // isServiceForeground reports false; onServiceStop runs last.
        connected = false;
        foreground = false;
        serviceReference = null;
        onServiceStop();
    }

    @Override
    public void setServiceReference(WeakReference<Service> serviceReference) {
        this.serviceReference = serviceReference;
    }

    @Override
    public boolean isServiceAlive() {
        return connected;
    }

    @Override
    public boolean isServiceForeground() {
        return foreground;
    }

    @Override
    public void startTask(DownloadConfigBuilder builder) {
        if (builder == null) {
            return;
        }
        if (connected) {
            dispatchTask(builder);
            return;
        }
        // The task is queued before the service is requested, so it is already waiting when the
        // service's flush runs.
        queueDownload(builder);
        Context context = DownloadCenter.getAppContext();
        if (context != null) {
            started = true;
            startService(context, null);
        }
    }

    @Override
    public void startDownload(DownloadConfigBuilder builder) {
        startTask(builder);
    }

    @Override
    public void stopDownload(DownloadConfigBuilder builder) {
        pauseTask(builder);
    }

    @Override
    public void registerListener(DownloadConfigBuilder builder) {
        ThreadPolicy threadPolicy = DownloadCenter.getThreadPolicy();
        if (threadPolicy != null && builder != null) {
            threadPolicy.mergeTask(builder);
        }
    }

    @Override
    public void startForeground(int id, Notification notification) {
        Service service = serviceReference == null ? null : serviceReference.get();
        if (service == null || notification == null) {
            return;
        }
        try {
            // foreground becomes true only if startForeground returns normally. A thrown exception
            // is printed and the flag keeps its previous value.
            service.startForeground(id, notification);
            foreground = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopForeground(boolean removeNotification) {
        Service service = serviceReference == null ? null : serviceReference.get();
        if (service == null) {
            return;
        }
        // The flag is cleared before the call, so it reads false even if stopForeground throws.
        foreground = false;
        service.stopForeground(removeNotification);
    }

    @Override
    public void cancelNotification(int id) {
        Context context = DownloadCenter.getAppContext();
        // With no context or no NotificationManager, the cancel is skipped.
        NotificationManager manager = context == null ? null
                : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }

    @Override
    public void setConnectionListener(ServiceConnectionListener listener) {
        this.connectionListener = listener;
    }

    @Override
    public void unbindService() {
    }
}

package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ss.android.socialbase.downloader.model.DownloadConfigBuilder;

import java.lang.ref.WeakReference;

/**
 * What a download service hands its work to: it runs the tasks it is given once the service is
 * up, and keeps the service in the foreground while asked to.
 */
public interface DownloadServiceDelegate<T> {

    IBinder onBind(Intent intent);

    void onStartCommand();

    void onStartCommandInBackground();

    void onDestroy();

    void setServiceReference(WeakReference<Service> serviceReference);

    boolean isServiceAlive();

    boolean isServiceForeground();

    void startTask(DownloadConfigBuilder builder);

    void startDownload(DownloadConfigBuilder builder);

    void stopDownload(DownloadConfigBuilder builder);

    void registerListener(DownloadConfigBuilder builder);

    void startForeground(int id, Notification notification);

    void stopForeground(boolean removeNotification);

    void cancelNotification(int id);

    void setConnectionListener(ServiceConnectionListener listener);

    void unbindService();
}

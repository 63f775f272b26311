/*
 * Adapts a remote IListenerRegistry to the local TaskFilter interface. filter converts the
 * ListCallback into a binder IUrlListCallback with RemoteBridge and registers it, answering false
 * when the binder call fails.
 */
package com.ss.android.socialbase.downloader.netutil;

import android.os.RemoteException;

import com.ss.android.socialbase.downloader.aidl.IListenerRegistry;
import com.ss.android.socialbase.downloader.aidl.ListCallback;
import com.ss.android.socialbase.downloader.aidl.TaskFilter;

final class TaskFilterAdapter implements TaskFilter {

    final IListenerRegistry delegate;

    public final boolean filter(ListCallback downloadSchedulerCallback) {
        try {
            return delegate.register(RemoteBridge.unwrapStringListListener(downloadSchedulerCallback));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    TaskFilterAdapter(IListenerRegistry downloadSchedulerImpl) {
        this.delegate = downloadSchedulerImpl;
    }
}

/*
 * An Android Service that hands each lifecycle event to a DownloadServiceDelegate taken from
 * DownloadCenter. onCreate records the app context, fetches the delegate and gives it a weak
 * reference to this service. onBind, onStartCommand and onDestroy then forward to that delegate,
 * and onDestroy drops it. onStartCommand also queues a background step on DownloadCenter's main
 * executor. Because that step reads the delegate from another thread, the field is volatile.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ss.android.socialbase.downloader.logging.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

public class DownloadService extends Service {

    /**
     * Null before onCreate and after onDestroy; protected so a subclass can install a different
     * delegate in its own onCreate.
     */
    protected volatile DownloadServiceDelegate delegate;
    private static short[] encodedStrings = {-28103, -28104, -28140, -28097, -28104, -28110, -28042, -28110, -28103, -28127, -28104,
            -28102, -28103, -28105, -28110, -28155, -28109, -28124, -28128, -28097, -28107, -28109, -28130, -28105,
            -28104, -28110, -28102, -28109, -28124, -28042, -28041, -28053, -28042, -28104, -28125, -28102, -28102,
            -28052, -24035, -24021, -24004, -24008, -24025, -24019, -24021, -23954, -24031, -24032, -24054, -24021,
            -24003, -24006, -24004, -24031, -24009, -6077, -6040, -6032, -6039, -6037, -6040, -6042, -6045, -6060,
            -6046, -6027, -6031, -6034, -6044, -6046, -6105, -6040, -6039, -6060, -6029, -6042, -6027, -6029, -6076,
            -6040, -6038, -6038, -6042, -6039, -6045, 1085, 1046, 1038, 1047, 1045, 1046, 1048, 1053, 1066, 1052, 1035,
            1039, 1040, 1050, 1052};

    // XOR-decodes the slice [start, end) of encodedStrings with the given key.
    private static String decode(int start, int end, int key) {
         char[] ret = new char[end - start];
        for (int i = 0; i < (end - start); ++i) {
            ret[i] = (char)(com.ss.android.socialbase.downloader.downloader.DownloadService.encodedStrings[start + i] ^ key);
        }
        return new String(ret);
    }

    private static String TAG = decode(85, 100, 1145);

    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Logs whether a delegate exists at bind time.
        Logger.debug(TAG, new StringBuilder(decode(0, 38, -28074)).append(delegate != null).toString());
        if (delegate != null) {
            return delegate.onBind(intent);
        } else {
            // A null binder means bind requests get no interface.
            return null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, decode(55, 85, -6137));
        }
        // There is no null check: this relies on onCreate having set the delegate, which the
        // Service lifecycle runs before onStartCommand.
        delegate.onStartCommand();
        // When DownloadCenter has no executor, the background step is skipped entirely.
        ExecutorService executorService = DownloadCenter.getMainExecutor();
        if (executorService != null) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    // Reads the volatile field once, so an onDestroy that clears it between the
                    // check and the call cannot cause a NullPointerException.
                    DownloadServiceDelegate current = delegate;
                    if (current != null) {
                        current.onStartCommandInBackground();
                    }
                }
            });
        }
        // START_REDELIVER_INTENT asks the system to restart the service and redeliver the last
        // intent if the process is killed.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, decode(38, 55, -23986));
        }
        if (delegate != null) {
            // The delegate gets its onDestroy before the reference is cleared.
            delegate.onDestroy();
            delegate = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadCenter.setAppContext(this);
        delegate = DownloadCenter.getServiceDelegate();
        // A weak reference, so the delegate does not keep a destroyed service from being
        // collected.
        delegate.setServiceReference(new WeakReference<Service>(this));
    }
}

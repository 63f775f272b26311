/*
 * A singleton that follows connectivity. setContext registers one receiver for connectivity
 * broadcasts. Each broadcast recomputes the type and tells every listener only when it differs
 * from the last type seen. The type comes from NetworkUtils through the stored application
 * context, so before setContext the monitor reports no network. Listeners sit in a copy-on-write
 * list, so adding or removing one during a notification does not disturb the loop in progress.
 */
package com.ixtavio.cmn.func.download.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ixtavio.cmn.an.syssvc.network.NetworkUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches connectivity for the downloads: the active type is -1 without a network, 0 on mobile
 * and 1 on Wi-Fi; listeners hear of each change.
 */
public final class NetworkMonitor {

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    private Context context;
    /**
     * -2 is equal to no real type.
     */
    private int lastType = -2;

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void setContext(Context context) {
        // Only the first non-null context is kept, so the receiver is registered once;
        // synchronized stops two threads from both registering.
        if (context == null || this.context != null) {
            return;
        }
        // The application context lets the receiver outlive any activity that made the call.
        this.context = context.getApplicationContext();
        // Recording the type first means the sticky broadcast delivered at registration notifies
        // no one unless the type has really changed.
        lastType = getActiveNetworkType();
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                notifyChange();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isNetworkConnected() {
        return context != null && NetworkUtils.isNetworkConnected(context);
    }

    public int getActiveNetworkType() {
        if (!isNetworkConnected()) {
            return -1;
        }
        return NetworkUtils.isWifiNetwork(context) ? 1 : 0;
    }

    public void addListener(NetworkListener listener) {
        // The contains check stops a listener from being added twice.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    private void notifyChange() {
        int type = getActiveNetworkType();
        // A switch between two Wi-Fi networks gives 1 both times, so no callback fires.
        if (type == lastType) {
            return;
        }
        lastType = type;
        for (NetworkListener listener : listeners) {
            // -1 means lost, 1 means Wi-Fi, and anything else (0) means mobile.
            if (type == -1) {
                listener.onNetworkLost();
            } else if (type == 1) {
                listener.onWifiConnected();
            } else {
                listener.onMobileConnected();
            }
        }
    }

    public interface NetworkListener {

        void onNetworkLost();

        void onWifiConnected();

        void onMobileConnected();
    }
}

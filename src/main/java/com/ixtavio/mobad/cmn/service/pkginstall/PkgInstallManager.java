/*
 * Keeps one broadcast receiver for package added, removed and replaced events, registered on the
 * application context. It passes each event to every registered listener as the package name
 * followed by the action. Events reach listeners only between init and release. Both methods lock
 * the instance, so concurrent calls cannot register two receivers. Listeners are stored under
 * increasing ids in a sorted concurrent map, so they are called in registration order and can be
 * removed by id while a broadcast is being dispatched.
 */
package com.ixtavio.mobad.cmn.service.pkginstall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Watches package installs, removals and replacements, and tells the registered listeners.
 */
public final class PkgInstallManager {

    private static final PkgInstallManager INSTANCE = new PkgInstallManager();

    /** Told in the order they registered. */
    private final Map<Integer, PkgInstallListener> listeners = new ConcurrentSkipListMap<>();
    private final AtomicInteger nextId = new AtomicInteger();
    private BroadcastReceiver receiver;

    public static PkgInstallManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // A second init is ignored while a receiver exists. After release, init registers a fresh
        // receiver.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Uri data = intent.getData();
                // Package broadcasts carry data such as "package:com.example.app", and the
                // scheme-specific part is the package name.
                String packageName = data != null ? data.getSchemeSpecificPart() : null;
                if (packageName == null) {
                    return;
                }
                for (PkgInstallListener listener : listeners.values()) {
                    listener.onInstallEvent(packageName, intent.getAction());
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        // The application context is used here and in release, so the same context unregisters the
        // receiver.
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    public synchronized void release(Context context) {
        if (receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public int registerListener(PkgInstallListener listener) {
        // Ids start at 1, and each call gets a new one, even for a listener that is already
        // registered.
        int id = nextId.incrementAndGet();
        // ConcurrentSkipListMap rejects null values, so a null listener throws
        // NullPointerException here.
        listeners.put(id, listener);
        return id;
    }

    public void unregisterListener(int id) {
        listeners.remove(id);
    }
}

/*
 * Fans DNS result callbacks out to every registered listener through one shared instance.
 * addListener wraps each listener in a weak reference and appends it to a copy-on-write list. Both
 * callbacks first require non-null arguments, then forward them to each listener that is still
 * reachable.
 */
package com.heytap.httpdns;

import kotlin.jvm.internal.Intrinsics;

import com.heytap.cache.dns.DnsResultListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DnsResultDispatcher implements DnsResultListener {
    private static short[] STRING_DATA = {9879, 9874, 9864, 9871, 9886, 9877, 9886, 9865, 1364, 1363, 1359, 1352, 737, 760, 763,
            3331, 3332, 3352, 3359, 3352};
    public static final DnsResultDispatcher INSTANCE;
    private static final List<WeakReference<DnsResultListener>> listeners;

    @Override
    final public void onIpListChanged(List<String> ipList) {
        Intrinsics.checkParameterIsNotNull(ipList, decodeString(15, 20, 3435));
        // The copy-on-write list iterates over a snapshot, so a listener added during dispatch
        // causes no error but misses the current event.
        for (WeakReference<DnsResultListener> reference : listeners) {
            DnsResultListener listener = reference.get();
            // A null referent means the listener was garbage collected, so it is skipped.
            if (listener != null) {
                listener.onIpListChanged(ipList);
            }
        }
    }

    @Override
    final public void onHostIpListChanged(String host, List<String> ipList) {
        Intrinsics.checkParameterIsNotNull(host, decodeString(8, 12, 1340));
        Intrinsics.checkParameterIsNotNull(ipList, decodeString(12, 15, 648));
        for (WeakReference<DnsResultListener> reference : listeners) {
            DnsResultListener listener = reference.get();
            if (listener != null) {
                listener.onHostIpListChanged(host, ipList);
            }
        }
    }

    private DnsResultDispatcher() {}

    // XOR-decodes the characters STRING_DATA[start, end) with the given key.
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (STRING_DATA[start + i] ^ key);
        }
        return new String(chars);
    }

    static {
        INSTANCE = new DnsResultDispatcher();
        // The copy-on-write list lets threads add listeners and dispatch concurrently without
        // extra locking.
        listeners = (List)new CopyOnWriteArrayList();
    }

    public static void addListener(DnsResultListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, decodeString(0, 8, 9979));
        // Only a weak reference is kept, so the caller must hold the listener strongly. Adding the
        // same listener twice delivers each event to it twice.
        listeners.add(new WeakReference<>(listener));
    }
}

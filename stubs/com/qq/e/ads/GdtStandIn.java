// Stand-in helper of the GDT ad network SDK (the network itself is not rebuilt here): every request that
// names a position id is served; others answer with an AdError. Answers come on the main thread.
package com.qq.e.ads;

import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class GdtStandIn {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The error for a request that can't be served, or null when it can. */
    public static AdError refusal(String posId) {
        System.out.println("[gdt-network] load posId=" + posId);
        return posId == null || posId.isEmpty() ? new AdError(5004, "no ad for position " + posId) : null;
    }
}

package com.ixtavio.cmn.an.logan.util;

import android.content.Context;

import com.heytap.g.a.a;

public final class DeviceIds {

    private static boolean initialized;

    /**
     * This returns "" when a.a() is false or anything throws.
     */
    public static String getSerial(Context context) {
        String str = "";
        try {
            ensureInitialized(context);
            return !a.a() ? str : a.e(context);
        } catch (Exception e) {
            return str;
        }
    }

    private static void ensureInitialized(Context context) {
        // The flag is set only after a.b returns, so a throwing initialisation is retried on the
        // next call.
        if (!initialized) {
            a.b(context);
            initialized = true;
        }
    }

    public static String getOpenId(Context context) {
        String str = "";
        try {
            ensureInitialized(context);
            return !a.a() ? str : a.c(context);
        } catch (Exception e) {
            return str;
        }
    }

    public static String getImei(Context context) {
        String str = "";
        try {
            ensureInitialized(context);
            return !a.a() ? str : a.f(context);
        } catch (Exception e) {
            return str;
        }
    }
}

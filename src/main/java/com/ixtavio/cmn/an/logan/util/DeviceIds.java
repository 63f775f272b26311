package com.ixtavio.cmn.an.logan.util;

import android.content.Context;

import com.heytap.g.a.a_2;

public final class DeviceIds {

    private static boolean initialized;

    /**
     * This returns "" when a_2.a() is false or anything throws.
     */
    public static String getSerial(Context context) {
        String str = "";
        try {
            ensureInitialized(context);
            return !a_2.a() ? str : a_2.e(context);
        } catch (Exception e) {
            return str;
        }
    }

    private static void ensureInitialized(Context context) {
        // The flag is set only after a_2.b returns, so a throwing initialisation is retried on the
        // next call.
        if (!initialized) {
            a_2.b(context);
            initialized = true;
        }
    }

    public static String getOpenId(Context context) {
        String str = "";
        try {
            ensureInitialized(context);
            return !a_2.a() ? str : a_2.c(context);
        } catch (Exception e) {
            return str;
        }
    }

    public static String getImei(Context context) {
        String str = "";
        try {
            ensureInitialized(context);
            return !a_2.a() ? str : a_2.f(context);
        } catch (Exception e) {
            return str;
        }
    }
}

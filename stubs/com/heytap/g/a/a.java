// Stand-in for the vendor device-id SDK (com.heytap.g.a.a): ids derived from the device's own settings.
package com.heytap.g.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public final class a {
    private static volatile boolean initialized;

    private a() {
    }

    /** Whether the SDK is ready (after b). */
    public static boolean a() {
        return initialized;
    }

    /** Initialises the SDK. */
    public static void b(Context context) {
        initialized = context != null;
    }

    /** Anonymous id: random, kept per app install. */
    public static String c(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("stub_device_ids", Context.MODE_PRIVATE);
        String id = prefs.getString("anonymous", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("anonymous", id).apply();
        }
        return id;
    }

    /** Whether the platform offers the ids. */
    public static boolean d(Context context) {
        return context != null;
    }

    /** Unique id: the device's Android id. */
    public static String e(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Serial id: the build serial. */
    public static String f(Context context) {
        return Build.SERIAL == null ? "" : Build.SERIAL;
    }
}

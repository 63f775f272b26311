// Stand-in for the vendor system-id reader (com.heytap.c.d.d): ids from the device's settings.
package com.heytap.c.d;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class d {
    private d() {
    }

    public static final class a {
        private a() {
        }

        /** System id: the device's Android id. */
        public static String a(Context context) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        /** Provider id: the build serial. */
        public static String b(Context context) {
            return Build.SERIAL;
        }
    }
}

package com.heytap.nearx.cloudconfig.device;

import android.content.Context;

import java.util.Locale;

/**
 * Device facts the config client reports.
 */
public final class DeviceInfo {
    public static final Companion Companion = new Companion();

    private DeviceInfo() {
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The country of the device's current locale.
         */
        public String getRegion(Context context) {
            Locale locale = context.getResources().getConfiguration().getLocales().get(0);
            return locale.getCountry();
        }
    }
}

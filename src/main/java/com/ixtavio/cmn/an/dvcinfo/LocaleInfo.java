/*
 * Reads the JVM default locale on each call, so later changes to the default are seen.
 */
package com.ixtavio.cmn.an.dvcinfo;

import java.util.Locale;

/**
 * 当前语言与地区.
 */
public final class LocaleInfo {

    private LocaleInfo() {
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}

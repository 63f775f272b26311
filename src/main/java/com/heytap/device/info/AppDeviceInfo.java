/*
 * Reports the device brand and model from android.os.Build, and the running app's package name,
 * version name and version code from PackageManager, all through the DeviceInfo interface. Local
 * Function0 suppliers compute the version name and the version code, and Kotlin lazy delegates run
 * each of them once. The package name is looked up again on every call. A failed lookup falls back
 * to a decoded default, or to 0 for the version code, and some failures are logged when a logger
 * was given. Literal strings are decoded at run time from short XOR tables.
 */
package com.heytap.device.info;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.heytap.cache.Logger;
import com.heytap.device.api.DeviceInfo;

public final class AppDeviceInfo implements DeviceInfo {

    private final String tag;
    private final String configKey;

    /**
     * The first getVersionName call runs VersionNameSupplier, and later calls return the stored
     * result, even if that result is the fallback.
     */
    private final Lazy versionNameLazy;

    /**
     * Its supplier yields 0 when the package lookup fails, and the lazy then keeps that 0.
     */
    private final Lazy versionCodeLazy;


    private final Context context;


    /**
     * May be null, so every logging path in this class checks it first.
     */
    private final Logger logger;
    private int cachedVersionCode;


    @Override // com.heytap.device.api.DeviceInfo
    public final String getBrand() {
        String str = Build.BRAND;
        // Throws if Build.BRAND is null, so this method never returns null.
        Intrinsics.checkExpressionValueIsNotNull(str, decryptString(118, 129, 5189));

        return str;
    }

    @Override // com.heytap.device.api.DeviceInfo
    public final String getModel() {
        String model = Build.MODEL;
        Intrinsics.checkExpressionValueIsNotNull(model, decryptString(107, 118, 9295));

        return model;
    }

    @Override // com.heytap.device.api.DeviceInfo
    public final String getVersionName() {

        // Kotlin's lazy defaults to synchronized mode, so concurrent first calls run the supplier
        // only once. The cast is needed because the raw Lazy returns Object.
        return (String) this.versionNameLazy.getValue();
    }


    public final String loadPackageName() {
        String str = decryptString(129, 130, 4944);
        try {
            Context context = this.context;
            // Asks PackageManager for this app's own package info with no flags.
            String packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;

            Intrinsics.checkExpressionValueIsNotNull(packageName, decryptString(130, 146, 289));
            return packageName;
        } catch (Throwable th) {
            // Any failure lands here, including a missing package or the null check above. The
            // error is logged only when a logger exists, and the fallback is returned instead of
            // throwing.
            Logger logger = this.logger;
            if (logger != null) {
                Logger.error(logger, this.tag, decryptString(146, 161, 2066).concat(String.valueOf(th)), null, null, 12);
            }

            return str;
        }

    }


    public AppDeviceInfo(Context context, Logger logger) {
        // Rejects a null context up front, because every package lookup goes through it.
        Intrinsics.checkParameterIsNotNull(context, decryptString(73, 80, 3741));

        this.context = context;
        this.logger = logger;
        this.tag = decryptString(80, 84, 8909);
        this.configKey = decryptString(84, 107, 2801);

        // This local class captures the enclosing instance and reads the context only when the
        // lazy is first evaluated, not at construction.
        final class VersionNameSupplier extends Lambda implements Function0 {
            VersionNameSupplier() {

                super(0);
            }


            private String getVersionName() {
                PackageManager packageManager = AppDeviceInfo.this.getContext().getPackageManager();
                String str = decryptString(0, 1, 6035);
                try {
                    String versionName = packageManager.getPackageInfo(AppDeviceInfo.this.getContext().getPackageName(), 0).versionName;
                    Intrinsics.checkExpressionValueIsNotNull(versionName, decryptString(1, 17, 4901));
                    return versionName;
                } catch (Throwable th) {
                    // Unlike the version-code path, a failure here is not logged, and the fallback
                    // becomes the cached lazy value.
                    return str;
                }
            }

            @Override // kotlin.jvm.functions.Function0
            public final Object invoke() {
                return getVersionName();
            }

            private static short[] encoded = {6051, 4940, 4939, 4931, 4938, 4875, 4947, 4928, 4951, 4950, 4940, 4938, 4939, 4971, 4932, 4936, 4928};

            /**
             * Works like the outer decryptString, but its indices refer to this class's own
             * encoded table.
             */
            private static String decryptString(int start, int end, int key) {
                char[] dst = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    dst[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(dst);
            }
        }

        this.versionNameLazy = LazyKt.lazy(new VersionNameSupplier());

        final class VersionCodeSupplier extends Lambda implements Function0 {
            VersionCodeSupplier() {
                super(0);
            }

            private int getVersionCode() {

                // Starts at 0, so a failed lookup returns 0.
                int i = 0;
                try {
                    i = AppDeviceInfo.this.getContext().getPackageManager().getPackageInfo(AppDeviceInfo.this.getContext().getPackageName(), 0).versionCode;
                } catch (Throwable th) {
                    Logger logger = AppDeviceInfo.this.getLogger();
                    if (logger != null) {
                        Logger.error(logger, AppDeviceInfo.getTag(AppDeviceInfo.this), decryptString(0, 25, 825), null, null, 12);
                    }
                }

                return i;
            }

            @Override // kotlin.jvm.functions.Function0
            public final Object invoke() {
                return getVersionCode();
            }

            private static short[] encoded = {862, 860, 845, 879, 860, 843, 842, 848, 854, 855, 890, 854, 861, 860, 788, 788, 892, 833, 858, 860, 841, 845, 848, 854, 855};

            private static String decryptString(int start, int end, int key) {
                char[] dst = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    dst[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(dst);
            }
        }

        this.versionCodeLazy = LazyKt.lazy(new VersionCodeSupplier());
        this.cachedVersionCode = -1;
    }


    /**
     * A static accessor lets the local VersionCodeSupplier read the private tag field.
     */
    public static final String getTag(AppDeviceInfo appDeviceInfo) {
        return appDeviceInfo.tag;
    }

    public final Logger getLogger() {
        return this.logger;
    }

    @Override // com.heytap.device.api.DeviceInfo
    public final String getPackageName2() {

        // Nothing is cached, so each call repeats the PackageManager lookup.
        return loadPackageName();
    }

    public final Context getContext() {
        return this.context;
    }

    // Decodes a slice of the XOR-encoded table into a string.
    private static String decryptString(int start, int end, int key) {
        // The output length is end - start. For example, start 3 and end 5 give two chars:
        // encoded[3] ^ key and encoded[4] ^ key. Requires 0 <= start <= end <= encoded.length,
        // otherwise an array exception is thrown.
        char[] dst = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            dst[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(dst);
    }


    /**
     * Must stay declared above delegatedProperties, because static fields initialize in textual
     * order and delegatedProperties calls decryptString, which reads this table.
     */
    private static short[] encoded = {1782, 1765, 1778, 1779, 1769, 1775, 1774, 1742, 1761, 1773, 1765, 6818, 6816, 6833, 6803, 6816, 6839, 6838, 6828, 6826, 6827, 6795, 6820, 6824, 6816, 6893, 6892, 6793, 6831, 6820, 6835, 6820, 6890, 6825, 6820, 6827, 6818, 6890, 6806, 6833, 6839, 6828, 6827, 6818, 6910, 2009, 1994, 2013, 2012, 1990, 1984, 1985, 2028, 1984, 1995, 1994, 6016, 6018, 6035, 6065, 6018, 6037, 6036, 6030, 6024, 6025, 6052, 6024, 6019, 6018, 6095, 6094, 6062, 3838, 3826, 3827, 3817, 3832, 3813, 3817, 8856, 8889, 8868, 8865, 2691, 2718, 2783, 2707, 2692, 2712, 2717, 2709, 2734, 2707, 2704, 2714, 2783, 2709, 2712, 2690, 2689, 2717, 2704, 2696, 2783, 2712, 2709, 9229, 9274, 9254, 9251, 9259, 9313, 9218, 9216, 9227, 9226, 9219, 5127, 5168, 5164, 5161, 5153, 5227, 5127, 5143, 5124, 5131, 5121, 4960, 328, 335, 327, 334, 271, 337, 320, 322, 330, 320, 326, 324, 367, 320, 332, 324, 2165, 2167, 2150, 2114, 2163, 2161, 2169, 2163, 2165, 2167, 2140, 2163, 2175, 2167, 2088};
    /**
     * Holds two property references built through kotlin.jvm.internal.Reflection. Each takes a
     * name slice and a signature slice of the table, and those slices must stay within encoded's
     * bounds.
     */
    static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppDeviceInfo.class), decryptString(0, 11, 1664), decryptString(11, 45, 6853))), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppDeviceInfo.class), decryptString(45, 56, 1967), decryptString(56, 73, 6119)))};
}

/*
 * Looks up one installed package through the application context's PackageManager. It copies the
 * package name, label, icon, APK path, version name, version code and system flag into an
 * InstalledAppInfo. loadAppInfo returns null when the manager is null, no PackageInfo comes back,
 * or the package is not installed. Only NameNotFoundException is caught, so other exceptions reach
 * the caller. InstalledAppInfo stores the seven values, exposes three through getters and prints
 * all of them in toString.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.ss.android.socialbase.downloader.downloader.DownloadCenter;

public final class PackageInfoLoader {

    public static InstalledAppInfo loadAppInfo(String packageName) {
        try {
            PackageManager pm = DownloadCenter.getAppContext().getPackageManager();
            if (pm == null) return null;
            // Flags 0 request the basic PackageInfo; a package that is not installed throws
            // NameNotFoundException, which is printed and turned into null below.
            PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
            if (pInfo == null) {
                return null;
            }
            ApplicationInfo aInfo = pInfo.applicationInfo;
            // Uses the name the PackageManager reports, not the argument passed in.
            String compiledPkgName = pInfo.packageName;
            // loadLabel gives a CharSequence resolved through the manager; it is converted to a
            // String so the value object holds plain text.
            String mAppName = aInfo.loadLabel(pm).toString();
            Drawable mAppIcon = aInfo.loadIcon(pm);

            String apkPath = aInfo.sourceDir;
            String versionName = pInfo.versionName;
            int versionCode = pInfo.versionCode;
            // FLAG_SYSTEM is bit 0 (value 1): flags 0x3 give 3 & 1 = 1, so true, and flags 0x2
            // give 0, so false.
            boolean systemApp = (aInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

            // The package name goes first and the label second, which differs from the order in
            // which the fields are declared.
            return new InstalledAppInfo(compiledPkgName, mAppName, mAppIcon, apkPath,
                    versionName, versionCode, systemApp);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final class InstalledAppInfo {
        private static short[] ENCODED = {21967, 21950, 21908, 21908, 21956, 21983, 21971, 21908, 21978, 21973, 21977, 21969,
                21902, 21908, 20379, 20401, 20401, 20464, 20449, 20449, 20401, 20472, 20466, 20478, 20479, 20395, 20401,
                29759, 29717, 29717, 29780, 29765, 29765, 29717, 29787, 29780, 29784, 29776, 29711, 29717, 18178, 18216,
                18216, 18281, 18296, 18296, 18216, 18296, 18281, 18300, 18272, 18226, 18216, 22470, 22508, 22508, 22445,
                22460, 22460, 22508, 22458, 22508, 22434, 22445, 22433, 22441, 22518, 22508, 29152, 29130, 29130, 29067,
                29082, 29082, 29130, 29084, 29130, 29065, 29061, 29070, 29071, 29136, 29130, 17214, 17172, 17172, 17245,
                17223, 17172, 17223, 17229, 17223, 17216, 17233, 17241, 17166, 17172, 16796};

        private String appLabel;
        private Drawable appIcon;
        private String packageName;
        private String sourceDir;
        private String versionName;
        private int versionCode;
        private boolean systemApp;

        /**
         * Argument order is package name, label, icon, source dir, version name, version code,
         * system flag. Swapping the first two strings still compiles but mixes up name and label.
         */
        public InstalledAppInfo(String packageName, String appLabel, Drawable appIcon,
                                String sourceDir, String versionName, int versionCode,
                                boolean systemApp) {
            this.appLabel = appLabel;
            this.appIcon = appIcon;
            this.packageName = packageName;
            this.sourceDir = sourceDir;
            this.versionName = versionName;
            this.versionCode = versionCode;
            this.systemApp = systemApp;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return this.versionName;
        }

        /**
         * Joins decoded labels with each field's value; the icon prints through its own toString,
         * and a one-character decoded suffix closes the text.
         */
        @Override
        public String toString() {
            return decode(0, 14, 21940) + packageName +

                    decode(14, 27, 20369) + appIcon +

                    decode(27, 40, 29749) + appLabel +

                    decode(40, 53, 18184) + sourceDir +

                    decode(53, 68, 22476) + versionName +

                    decode(68, 83, 29162) + versionCode +

                    decode(83, 97, 17204) + systemApp +

                    decode(97, 98, 16865);
        }

        /**
         * Same XOR rebuild over this class's table; decode(97, 98, ...) returns the single closing
         * character.
         */
        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (ENCODED[start + index] ^ key);
            }
            return new String(chars);
        }
    }
}

/*
 * Starts an ad SDK and keeps its on-disk storage bounded. initialize stores the application
 * context in the shared context field and sets up logging, device identifiers, statistics,
 * location and package-install services. It then hands three cleanup jobs to
 * SharedPools.executeSingle: deleting download files older than five days, trimming four cache
 * directories through trimDirectory, and dropping cached-time entries older than three days.
 * startTasks later stops location, refreshes and releases the install services and resets
 * downloads, but only once initialize has set context. Log texts, directory names and the argument
 * to getExternalFilesDir are rebuilt at runtime by the two decode methods from the short tables at
 * the bottom.
 */
package com.ixtavio.mobad;

import android.content.Context;
import android.os.Build;

import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.an.dvcinfo.ExtensionApplier;
import com.ixtavio.cmn.an.io.file.FileUtils;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.prioritypool.SharedPools;
import com.ixtavio.cmn.biz.ext.BrandStore;
import com.ixtavio.cmn.cache.CacheDirs;
import com.ixtavio.cmn.cache.DownloadDirs;
import com.ixtavio.cmn.cache.StorageAccess;
import com.ixtavio.cmn.common.time.TimeUtils;
import com.ixtavio.cmn.stats.StHelper;
import com.ixtavio.mobad.biz.proto.AdRequest;
import com.ixtavio.mobad.cmn.report.AdUtils;
import com.ixtavio.mobad.cmn.service.download.AdDownloadClient;
import com.ixtavio.mobad.cmn.service.pkginstall.PkgInstallManager;
import com.ixtavio.mobad.cmn.service.pkginstall.PkgInstallTracker;
import com.ixtavio.mobad.service.device.OpenIdManager;
import com.ixtavio.mobad.service.location.LocationService;
import com.ixtavio.mobad.service.report.StatisticReporter;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

final class MobAdInitializer {

    /**
     * Application context set by initialize and null before it. startTasks checks it for null, and
     * the trim methods and the cache-map task read it, the latter through
     * MobAdInitializer.this.context.
     */
    Context context;

    /**
     * Trims a directory under the shared external storage root, allowing 1 GiB or 50 entries
     * before half the oldest files are deleted; any exception is logged, not thrown.
     */
    private void trimExternalFiles() {
        LoganLogger.debug(decode(0, 17, 640), decode(17, 38, 9303));
        try {

            // Without storage access the directory cannot be listed or deleted from, so the method
            // stops before building the path.
            if (!StorageAccess.canAccess(context)) {
                return;
            }

            // The path is the external storage root followed by three decoded segments joined with
            // File.separator.
            File path = new File(FileUtils.getExternalStoragePath()
                    + File.separator + decode(38, 45, 3761) + File.separator + decode(45, 54, 8275) + File.separator + decode(54, 60, 3910));
            // 1024*1024*1024 = 1,073,741,824 fits in an int and widens to the long maxSize
            // parameter.
            trimDirectory(path, 1024*1024*1024, 50);
        } catch (Exception e) {
            LoganLogger.info(decode(60, 77, 310), "", e);
        }
    }

    /**
     * 清理外部的app目录中的文件，文件路径为 /Android/data/包名/files，由于文件属于app所有，所以不需要申请外部存储的权限。
     */
    private void trimAppFiles() {
        LoganLogger.debug(decode(583, 600, 381), decode(600, 622, 2546));
        try {
            // getExternalFilesDir can return null when shared storage is unavailable; the
            // getAbsolutePath call below then throws, and the catch logs it.
            File appFileDir = context.getExternalFilesDir(decode(622, 629, 7471));
            String cacheDirPath = appFileDir.getAbsolutePath();
            File path = new File(cacheDirPath + File.separator + decode(629, 638, 6250) + File.separator + decode(638, 644, 7414));
            // App-owned files get half the limits of the shared external directory: 512*1024*1024
            // = 536,870,912 bytes or 25 entries.
            trimDirectory(path, 512*1024*1024, 25);
            return;
        } catch (Exception e) {
            LoganLogger.info(decode(644, 661, 6823), "", e);
        }
    }

    /**
     * Trims the SD cache directory reported by CacheDirs with the same 1 GiB / 50-entry limits as
     * trimExternalFiles, and only when CacheDirs says it is usable.
     */
    private void trimSdCache() {
        LoganLogger.debug(decode(661, 678, 2635), decode(678, 705, 2659));
        try {
            // Returning here skips the path lookup entirely when the SD cache is not usable.
            if (!CacheDirs.isSdCacheUsable(context)) {
                return;
            }
            String targetDirectory = CacheDirs.getSdCachePath();
            File path = new File(targetDirectory);
            trimDirectory(path, 1024 * 1024*1024, 50);
        } catch (Exception e) {
            LoganLogger.info(decode(705, 722, 6183), "", e);
        }
    }

    /**
     * Trims the internal cache directory with the 512 MiB / 25-entry limits; unlike trimSdCache
     * there is no usability check, so a failing path lookup simply lands in the catch.
     */
    private void trimInternalCache() {
        LoganLogger.debug(decode(722, 739, 8150), decode(739, 767, 6133));
        try {
            String targetDirectory = CacheDirs.getInternalCachePath(context);
            File path = new File(targetDirectory);
            trimDirectory(path, 512*1024*1024, 25);
        } catch (Exception e) {
            LoganLogger.info(decode(767, 784, 844), "", e);
        }
    }

    /**
     * 当目录总大小达到 maxSize 或文件个数达到 maxFiles 时，删除最早修改的一半文件
     *
     * @param path 指定的目录
     */
    final void trimDirectory(File path, final long maxSize, final int maxFiles) {
        // A missing path or a plain file is logged and ignored, so callers can pass directories
        // that may not exist yet.
        if (!path.exists() || !path.isDirectory()) {
            LoganLogger.debug(decode(550, 567, 7565), decode(567, 583, 7726));
            return;
        }

        // size stays 0 when the absolute path is empty, in which case only the file count can
        // trigger trimming.
        long size = 0;
        String absolutePath = path.getAbsolutePath();
        if (!StringUtils.isEmpty(absolutePath)) {
            size = FileUtils.getSize(new File(absolutePath));
        }
        LoganLogger.debug(decode(77, 85, 6314), decode(85, 114, 1429) + (absolutePath == null ? decode(114, 118, 5545) : absolutePath) + decode(118, 124, 7749) + size);
        // The count comes from AdUtils and the size from FileUtils, so the two limits are measured
        // by separate helpers.
        int fileCount = AdUtils.getFileCount(path.getAbsolutePath());
        // Trimming happens when either limit is reached. For example, 10 MB in 50 entries with
        // maxFiles 50 still trims, because 50 < 50 is false.
        if (size < maxSize && fileCount < maxFiles) {
            LoganLogger.debug(decode(124, 141, 9234), decode(141, 223, 7309));
            return;
        }
        LoganLogger.debug(decode(223, 240, 6669), decode(240, 313, 6562));
        // The directory is checked again just before listing, so it may have been removed since
        // the first check.
        if (!path.exists() || !path.isDirectory()) {
            return;
        }

        // listFiles returns null on an I/O error; that and an empty directory both end the method.
        File[] oriFiles = path.listFiles();
        if (null == oriFiles || oriFiles.length <= 0) {
            return;
        }

        // 按修改时间从早到晚排序
        Arrays.sort(oriFiles, new Comparator<File>() {

            @Override
            public boolean equals(Object obj) {
                return true;
            }

            @Override
            public int compare(File oleFile, File newFile) {
                // The long difference is reduced to its sign instead of being cast to int, which
                // could truncate large time gaps into the wrong sign.
                long f = oleFile.lastModified() - newFile.lastModified();
                return f > 0 ? 1 : (f == 0 ? 0 : -1);
            }
        });

        // Only the oldest half by index is visited, using integer division: 51 entries give
        // indexes 0 to 24. Subdirectories in that half are skipped and not replaced by later
        // files, so fewer files than half may go.
        for (int i = 0; i < oriFiles.length / 2; i++) {
            File tmpFile = oriFiles[i];
            if (null != tmpFile && tmpFile.exists() && tmpFile.isFile()) {
                LoganLogger.debug(decode(313, 330, 743), decode(330, 350, 4541) + tmpFile.lastModified()
                        + decode(350, 378, 7093) + TimeUtils.getCurrentTime());

                // A failed delete is only logged, and the loop moves on to the next file.
                if (tmpFile.delete()) {
                    LoganLogger.debug(decode(378, 395, 4435), decode(395, 415, 7081) + tmpFile.lastModified()
                            + decode(415, 443, 2723) + TimeUtils.getCurrentTime() + decode(443, 461, 1068) + tmpFile.getName());
                } else {
                    LoganLogger.debug(decode(461, 478, 1313), decode(478, 498, 3101) + tmpFile.lastModified()
                            + decode(498, 526, 3936) + TimeUtils.getCurrentTime() + decode(526, 550, 7729) + tmpFile.getName());
                }
            }
        }
        return;
    }

    /**
     * Leaves context null; initialize must run before startTasks does any work.
     */
    public MobAdInitializer() {}

    /**
     * Shuts down runtime services: stops location, refreshes the install tracker, releases the
     * install manager and resets all downloads, in that order.
     */
    public final void startTasks() {
        // When AdUtils reports the SDK disabled, nothing is touched, including the context check.
        if (!AdUtils.isEnabled()) {
            return;
        }
        try {
            // A null context means initialize has not run, so the services are not touched.
            if (AdUtils.isReady() && this.context != null) {
                // The application context is passed to every service here, matching what
                // initialize gave them.
                Context context = this.context.getApplicationContext();
                LocationService.getInstance().stop();
                PkgInstallTracker.getInstance(context).refresh();
                PkgInstallManager.getInstance().release(context);
                AdDownloadClient.getInstance(context).resetAll();
            }
        } catch (Exception e) {
            // A failure in any step stops the remaining steps; it is logged at info level, not
            // rethrown.
            LoganLogger.info(decode(784, 801, 5035), "", e);
        }
    }

    /**
     * Sets up the SDK for appId and queues background cleanup. Any exception before the tasks are
     * queued is logged as a warning, and the remaining setup steps are skipped.
     */
    public final void initialize(Context context, final String appId) {
        try {
            // Storing the application context keeps the field independent of the caller's
            // lifetime; the trim methods and the third task read this field.
            this.context = context.getApplicationContext();
            // Logging is configured before the other calls here that log.
            LoganLogger.init(new com.ixtavio.cmn.an.logan.config.LogConfig.LogConfigBuilder().build(this.context));
            com.ixtavio.cmn.third.id.DeviceIdCache.preloadIds(this.context);
            com.ixtavio.cmn.third.id.OaidCache.refreshOaidAsync(this.context);
            // appId is saved before the services below start and is also passed directly to
            // StatisticReporter.
            AdUtils.saveAppId(appId);
            LoganLogger.debug(decode(801, 818, 5607), decode(818, 835, 1044));

            String brandProp = (Build.BRAND != null ? Build.BRAND : "");
            ExtensionApplier.applyExtension(this.context, brandProp);
            Context applicationContext = this.context;

            brandProp = (Build.BRAND != null ? Build.BRAND : "");
            ExtensionApplier.applyExtension(this.context, brandProp);
            // The brand name loaded from BrandStore is passed to the stats helper.
            String extensionName = BrandStore.loadBrand(applicationContext);
            StHelper.init2(applicationContext, extensionName);
            StatisticReporter.getInstance().init(applicationContext, appId, AdRequest.Scenes.SDK.getValue());
            OpenIdManager.getInstance().init(applicationContext);
            LocationService.getInstance().init(applicationContext);
            PkgInstallManager.getInstance().init(this.context);
            // The tracker listens ahead of AdDownloadClient, so it still sees which ads a download carries.
            PkgInstallTracker.getInstance(this.context);
            // AdUtils.prepare runs after the install manager and tracker have been created.
            AdUtils.prepare();
            //清理数据
            final Context appCtx = this.context;
            // First task: deletes top-level files in the download directory whose last-modified
            // time is more than five days old, and logs the others.
            SharedPools.executeSingle(new Runnable() {
                @Override
                public void run() {
                    try {
                        File downloadDirectory = new File(DownloadDirs.getDownloadPath(appCtx));
                        if (!downloadDirectory.exists() || !downloadDirectory.isDirectory()) {
                            return;
                        }
                        // Only direct entries are checked and subdirectories are skipped, so
                        // nested files are never deleted here.
                        File files[] = downloadDirectory.listFiles();
                        if (null == files || files.length <= 0) {
                            return;
                        }
                        for (File file : files) {
                            if (null != file && file.exists() && file.isFile()) {
                                LoganLogger.debug(decode(downloadTrimStrings, 0, 17, -18418), decode(downloadTrimStrings, 17, 37, -16693) + file.lastModified()
                                        + decode(downloadTrimStrings, 37, 65, -24572) + TimeUtils.getCurrentTime());
                                // 5*24*60*60*1000 = 432,000,000 ms. Because of &&
                                // short-circuiting, delete is only attempted on old files, so the
                                // else branch logs both files that are too recent and files whose
                                // delete failed.
                                if (file.lastModified() + (5 * 24 * 60 * 60 * 1000L) < System.currentTimeMillis()
                                        && file.delete()) {
                                    LoganLogger.debug(decode(downloadTrimStrings, 65, 82, -24092), decode(downloadTrimStrings, 82, 102, -22686) + file.lastModified()
                                            + decode(downloadTrimStrings, 102, 130, -19738) + TimeUtils.getCurrentTime()
                                            + decode(downloadTrimStrings, 130, 148, -17687) + file.getName());
                                } else {
                                    LoganLogger.debug(decode(downloadTrimStrings, 148, 165, -24988), decode(downloadTrimStrings, 165, 185, -23173) + file.lastModified()
                                            + decode(downloadTrimStrings, 185, 213, -20842) + TimeUtils.getCurrentTime()
                                            + decode(downloadTrimStrings, 213, 237, -21957) + file.getName());
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception ends this task's loop and is logged; it does not reach
                        // initialize's catch.
                        LoganLogger.info(decode(downloadTrimStrings, 237, 254, -18884), "", e);
                    }
                }
            });
            // Second task runs the four directory trims one after another; each one catches its
            // own exceptions, so a failure in one does not stop the next.
            SharedPools.executeSingle(new Runnable() {
                @Override
                public void run() {
                    trimExternalFiles();
                    trimAppFiles();
                    trimSdCache();
                    trimInternalCache();
                }
            });
            // Third task drops cached-time entries older than three days; unlike the first task it
            // has no catch of its own.
            SharedPools.executeSingle(new Runnable() {
                @Override
                public void run() {
                    LoganLogger.debug(decode(cacheMapStrings, 0, 17, -19351), decode(cacheMapStrings, 17, 35, -20017));
                    // A null or empty map means nothing to expire.
                    Map<String, Long> cacheMap = AdUtils.getCacheTimes(MobAdInitializer.this.context);
                    if (cacheMap != null && cacheMap.size() > 0) {
                        for (Map.Entry<String, Long> entry : cacheMap.entrySet()) {
                            // Each value is a stored time in milliseconds. 3*24*60*60*1000 =
                            // 259,200,000 ms, so an entry stored at T is removed once the current
                            // time passes T + 259,200,000.
                            if (entry.getValue() + (3 * 24 * 60 * 60 * 1000L) < System.currentTimeMillis()) {
                                LoganLogger.debug(decode(cacheMapStrings, 35, 52, -21632), decode(cacheMapStrings, 52, 67, -24123) + entry.getKey()
                                        + decode(cacheMapStrings, 67, 78, -17191) + entry.getValue());
                                AdUtils.removeCacheEntry(MobAdInitializer.this.context, entry.getKey());
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            LoganLogger.warn(decode(835, 852, 1601), decode(852, 856, 1853), e);
        }
    }

    /**
     * Input table for the three-argument decode; each call names a half-open index range in it
     * plus its own XOR key.
     */
    private static short[] encodedStrings = {713, 750, 756, 741, 754, 717, 751, 738, 705, 740, 717, 737, 750, 737, 743, 741, 754, 9268, 9275, 9266, 9270, 9253, 9223, 9250, 9269, 9275, 9278, 9268, 9217, 9278, 9267, 9266, 9272, 9236, 9270, 9268, 9279, 9266, 3743, 3804, 3806, 3795, 3822, 3792, 3797, 8317, 8254, 8242, 8231, 8246, 8225, 8250, 8242, 8255, 3944, 3888, 3887, 3874, 3875, 3881, 383, 344, 322, 339, 324, 379, 345, 340, 375, 338, 379, 343, 344, 343, 337, 339, 324, 6380, 6339, 6342, 6351, 6398, 6341, 6341, 6342, 1522, 1520, 1505, 1491, 1530, 1529, 1521, 1520, 1511, 1498, 1511, 1491, 1532, 1529, 1520, 1478, 1532, 1519, 1520, 1461, 1523, 1532, 1529, 1520, 1477, 1524, 1505, 1533, 1448, 5575, 5596, 5573, 5573, 7785, 7734, 7724, 7743, 7712, 7800, 9307, 9340, 9318, 9335, 9312, 9311, 9341, 9328, 9299, 9334, 9311, 9331, 9340, 9331, 9333, 9335, 9312, 7419, 7396, 7401, 7400, 7394, 7341, 7406, 7404, 7406, 7397, 7400, 7341, 7422, 7396, 7415, 7400, 7341, 7395, 7394, 7417, 7341, 7394, 7419, 7400, 7423, 7341, 7392, 7404, 7413, 7341, 7422, 7396, 7415, 7400, 7341, 7394, 7423, 7341, 7394, 7419, 7400, 7423, 7341, 7392, 7404, 7413, 7341, 7406, 7394, 7416, 7395, 7417, 7329, 7401, 7394, 7395, 7338, 7417, 7341, 7395, 7400, 7400, 7401, 7341, 7406, 7393, 7400, 7404, 7423, 7341, 7419, 7396, 7401, 7400, 7394, 7341, 7406, 7404, 7406, 7397, 7400, 7331, 6724, 6755, 6777, 6760, 6783, 6720, 6754, 6767, 6732, 6761, 6720, 6764, 6755, 6764, 6762, 6760, 6783, 6612, 6603, 6598, 6599, 6605, 6530, 6593, 6595, 6593, 6602, 6599, 6530, 6609, 6603, 6616, 6599, 6530, 6605, 6612, 6599, 6608, 6530, 6607, 6595, 6618, 6530, 6609, 6603, 6616, 6599, 6530, 6605, 6608, 6530, 6605, 6612, 6599, 6608, 6530, 6607, 6595, 6618, 6530, 6593, 6605, 6615, 6604, 6614, 6542, 6609, 6614, 6595, 6608, 6614, 6530, 6593, 6606, 6599, 6595, 6608, 6530, 6612, 6603, 6598, 6599, 6605, 6530, 6593, 6595, 6593, 6602, 6599, 6540, 686, 649, 659, 642, 661, 682, 648, 645, 678, 643, 682, 646, 649, 646, 640, 642, 661, 4571, 4564, 4561, 4568, 4499, 4561, 4572, 4558, 4553, 4592, 4562, 4569, 4564, 4571, 4564, 4568, 4569, 4501, 4500, 4480, 7065, 7142, 7116, 7110, 7105, 7120, 7128, 7067, 7126, 7104, 7111, 7111, 7120, 7131, 7105, 7137, 7132, 7128, 7120, 7160, 7132, 7129, 7129, 7132, 7110, 7069, 7068, 7048, 4378, 4413, 4391, 4406, 4385, 4382, 4412, 4401, 4370, 4407, 4382, 4402, 4413, 4402, 4404, 4406, 4385, 7119, 7104, 7109, 7116, 7047, 7109, 7112, 7130, 7133, 7140, 7110, 7117, 7104, 7119, 7104, 7116, 7117, 7041, 7040, 7060, 2703, 2800, 2778, 2768, 2775, 2758, 2766, 2701, 2752, 2774, 2769, 2769, 2758, 2765, 2775, 2807, 2762, 2766, 2758, 2798, 2762, 2767, 2767, 2762, 2768, 2699, 2698, 2718, 1024, 1090, 1097, 1097, 1096, 1036, 1096, 1097, 1088, 1097, 1112, 1097, 1036, 1098, 1093, 1088, 1097, 1041, 1384, 1359, 1365, 1348, 1363, 1388, 1358, 1347, 1376, 1349, 1388, 1344, 1359, 1344, 1350, 1348, 1363, 3195, 3188, 3185, 3192, 3123, 3185, 3196, 3182, 3177, 3152, 3186, 3193, 3188, 3195, 3188, 3192, 3193, 3125, 3124, 3104, 3916, 3891, 3865, 3859, 3860, 3845, 3853, 3918, 3843, 3861, 3858, 3858, 3845, 3854, 3860, 3892, 3849, 3853, 3845, 3885, 3849, 3852, 3852, 3849, 3859, 3912, 3913, 3933, 7709, 7765, 7774, 7775, 7702, 7749, 7697, 7775, 7764, 7764, 7765, 7697, 7765, 7764, 7773, 7764, 7749, 7764, 7697, 7767, 7768, 7773, 7764, 7692, 7620, 7651, 7673, 7656, 7679, 7616, 7650, 7663, 7628, 7657, 7616, 7660, 7651, 7660, 7658, 7656, 7679, 7752, 7745, 7746, 7754, 7755, 7772, 7694, 7744, 7745, 7770, 7694, 7755, 7766, 7751, 7773, 7770, 308, 275, 265, 280, 271, 304, 274, 287, 316, 281, 304, 284, 275, 284, 282, 280, 271, 2449, 2462, 2455, 2451, 2432, 2466, 2432, 2459, 2436, 2451, 2438, 2455, 2468, 2459, 2454, 2455, 2461, 2481, 2451, 2449, 2458, 2455, 7425, 7490, 7488, 7501, 7536, 7502, 7499, 6212, 6151, 6155, 6174, 6159, 6168, 6147, 6155, 6150, 7384, 7296, 7327, 7314, 7315, 7321, 6894, 6857, 6867, 6850, 6869, 6890, 6856, 6853, 6886, 6851, 6890, 6854, 6857, 6854, 6848, 6850, 6869, 2562, 2597, 2623, 2606, 2617, 2566, 2596, 2601, 2570, 2607, 2566, 2602, 2597, 2602, 2604, 2606, 2617, 2560, 2575, 2566, 2562, 2577, 2611, 2582, 2561, 2575, 2570, 2560, 2599, 2572, 2580, 2573, 2575, 2572, 2562, 2567, 2594, 2579, 2568, 2592, 2562, 2560, 2571, 2566, 6254, 6217, 6227, 6210, 6229, 6250, 6216, 6213, 6246, 6211, 6250, 6214, 6217, 6214, 6208, 6210, 6229, 8095, 8120, 8098, 8115, 8100, 8091, 8121, 8116, 8087, 8114, 8091, 8119, 8120, 8119, 8113, 8115, 8100, 6038, 6041, 6032, 6036, 6023, 6053, 6023, 6044, 6019, 6036, 6017, 6032, 6065, 6042, 6018, 6043, 6041, 6042, 6036, 6033, 6068, 6021, 6046, 6070, 6036, 6038, 6045, 6032, 773, 802, 824, 809, 830, 769, 803, 814, 781, 808, 769, 813, 802, 813, 811, 809, 830, 5090, 5061, 5087, 5070, 5081, 5094, 5060, 5065, 5098, 5071, 5094, 5066, 5061, 5066, 5068, 5070, 5081, 5550, 5513, 5523, 5506, 5525, 5546, 5512, 5509, 5542, 5507, 5546, 5510, 5513, 5510, 5504, 5506, 5525, 1149, 1146, 1149, 1120, 1076, 1127, 1136, 1151, 1076, 1127, 1121, 1143, 1143, 1137, 1127, 1127, 1082, 1544, 1583, 1589, 1572, 1587, 1548, 1582, 1571, 1536, 1573, 1548, 1568, 1583, 1568, 1574, 1572, 1587, 1876, 1875, 1876, 1865};

    /**
     * Input table for the download task's messages, read by the four-argument decode with negative
     * keys.
     */
    private static short[] downloadTrimStrings = {-18361, -18336, -18310, -18325, -18308, -18365, -18335, -18324, -18353, -18326, -18365, -18321, -18336, -18321, -18327, -18325, -18308, -16723, -16734, -16729, -16722, -16667, -16729, -16726, -16712, -16705, -16762, -16732, -16721, -16734, -16723, -16734, -16722, -16721, -16669, -16670, -16650, -24536, -24489, -24451, -24457, -24464, -24479, -24471, -24534, -24473, -24463, -24458, -24458, -24479, -24470, -24464, -24496, -24467, -24471, -24479, -24503, -24467, -24472, -24472, -24467, -24457, -24532, -24531, -24519, -24147, -24182, -24176, -24191, -24170, -24151, -24181, -24186, -24155, -24192, -24151, -24187, -24182, -24187, -24189, -24191, -24170, -22780, -22773, -22770, -22777, -22708, -22770, -22781, -22767, -22762, -22737, -22771, -22778, -22773, -22780, -22773, -22777, -22778, -22710, -22709, -22689, -19766, -19787, -19809, -19819, -19822, -19837, -19829, -19768, -19835, -19821, -19820, -19820, -19837, -19832, -19822, -19790, -19825, -19829, -19837, -19797, -19825, -19830, -19830, -19825, -19819, -19762, -19761, -19749, -17723, -17785, -17780, -17780, -17779, -17719, -17779, -17780, -17787, -17780, -17763, -17780, -17719, -17777, -17792, -17787, -17780, -17708, -25043, -25078, -25072, -25087, -25066, -25047, -25077, -25082, -25051, -25088, -25047, -25083, -25078, -25083, -25085, -25087, -25066, -23267, -23278, -23273, -23266, -23211, -23273, -23270, -23288, -23281, -23242, -23276, -23265, -23278, -23267, -23278, -23266, -23265, -23213, -23214, -23226, -20806, -20795, -20753, -20763, -20766, -20749, -20741, -20808, -20747, -20765, -20764, -20764, -20749, -20744, -20766, -20798, -20737, -20741, -20749, -20773, -20737, -20742, -20742, -20737, -20763, -20802, -20801, -20821, -21993, -21921, -21932, -21931, -21988, -21937, -21989, -21931, -21922, -21922, -21921, -21989, -21921, -21922, -21929, -21922, -21937, -21922, -21989, -21923, -21934, -21929, -21922, -22010, -18827, -18862, -18872, -18855, -18866, -18831, -18861, -18850, -18819, -18856, -18831, -18851, -18862, -18851, -18853, -18855, -18866};

    /**
     * Input table for the cache-map task's messages, read the same way as downloadTrimStrings.
     */
    private static short[] cacheMapStrings = {-19424, -19449, -19427, -19444, -19429, -19420, -19450, -19445, -19416, -19443, -19420, -19448, -19449, -19448, -19442, -19444, -19429, -20036, -20037, -20050, -20035, -20037, -20084, -20061, -20054, -20050, -20035, -20067, -20054, -20040, -20050, -20035, -20053, -20068, -20065, -21559, -21522, -21516, -21531, -21518, -21555, -21521, -21534, -21567, -21532, -21555, -21535, -21522, -21535, -21529, -21531, -21518, -24137, -24160, -24152, -24150, -24141, -24160, -24091, -24139, -24146, -24158, -24181, -24156, -24152, -24160, -24072, -17163, -17235, -17232, -17228, -17220, -17238, -17235, -17224, -17228, -17239, -17180};

    /**
     * Builds a string from encodedStrings[i] up to but not including encodedStrings[j], so
     * decode(0, 17, 640) yields 17 chars. Each char is the table value XORed with k, and the
     * result is cast to char, which keeps the low 16 bits.
     */
    static String decode(int i, int j, int k) {
        char ac[] = new char[j - i];
        for(int l = 0; l < j - i; l++){
            // If j is past the table end this throws ArrayIndexOutOfBoundsException, and if j < i,
            // new char[j - i] throws NegativeArraySizeException.
            ac[l] = (char)(encodedStrings[i + l] ^ k);
        }
        return new String(ac);
    }

    /**
     * Same half-open range and XOR as the three-argument decode, but reads the given table, so the
     * runnables can use their own tables. Negative shorts are sign-extended before the XOR, and
     * the cast back to char drops the high bits.
     */
    private static String decode(short[] table, int i, int j, int k) {
        char ac[] = new char[j - i];
        for(int l = 0; l < j - i; l++){
            ac[l] = (char)(table[i + l] ^ k);
        }
        return new String(ac);
    }
}

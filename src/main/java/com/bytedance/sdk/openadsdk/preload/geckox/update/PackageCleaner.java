/*
 * Removes locally stored package versions that a server-supplied component map marks for cleaning,
 * then reports the results back to a server. cleanPackages first runs collectPackages on the
 * caller's thread, which renames each matching version directory or entry so that it lives under a
 * new name in the same parent. It then hands the list of renamed paths to a shared executor, where
 * applyItems deletes them and records one statistic row per item in StatisticDbHelper.
 * reportStatistics later drains those rows through getPackageStatistics and posts them as JSON,
 * retrying up to three times through checkResponse.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.update;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.SystemClock;

import com.bytedance.sdk.openadsdk.preload.geckox.GeckoConfig;
import com.bytedance.sdk.openadsdk.preload.geckox.json.LogFormatter;
import com.bytedance.sdk.openadsdk.preload.geckox.listener.UpdateListener;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.Common;
import com.bytedance.sdk.openadsdk.preload.geckox.model.ComponentModel;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.StatisticModel;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.AppUtils;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.DeviceInfo;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.ExecutorHolder;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileSizes;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PackageCleaner {
    /**
     * send the request body to the url and check the response.
     */
    private static void checkResponse(GeckoConfig config, String url, String requestBody) throws Exception {
        // Posts the body through the config's downloader; every failure surfaces as a thrown
        // exception so the retry loop in reportStatistics can count it.
        com.bytedance.sdk.openadsdk.preload.geckox.network.HttpResponse response = config.getDownloader().doPost(url, requestBody);
        // A non-200 status throws with the status and URL in the message. A 200 reply is parsed as
        // a JSON object whose integer field must be 0; any other value throws. A missing field or
        // a body that is not JSON also throws, through org.json.
        if (HttpURLConnection.HTTP_OK != response.code) {
            throw new NetworkErrorException(decryptString(129, 156, 950) + response.code + decryptString(156, 162, 9268) + url);
        } else {
            JSONObject jsonObject = new JSONObject(response.body);
            int code = jsonObject.getInt(decryptString(110, 116, 1916));
            if (code != 0) {
                throw new RuntimeException(decryptString(116, 129, 2703));
            }
        }
    }

    /**
     * rename the matching package files and collect them as items.
     */
    private static List<UpdateItem> collectPackages(Map<String, ComponentModel.ComponentInfo> componentInfos, File rootDir) {
        // Each map key is treated as a subdirectory name of rootDir, and the value describes what
        // to clean inside it.
        List<UpdateItem> updateItems = new ArrayList<>();
        for (Iterator<Map.Entry<String, ComponentModel.ComponentInfo>> it = componentInfos.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, ComponentModel.ComponentInfo> entry = it.next();
            String channel = entry.getKey();
            File channelDir = new File(rootDir, channel);
            // Keys that canonicalize outside rootDir, such as a key containing "..", are skipped,
            // and so are paths that are not directories.
            if (!isWithin(rootDir, channelDir) || !channelDir.isDirectory()) {
                continue;
            }
            ComponentModel.ComponentInfo componentInfo = entry.getValue();
            // A null info, a null file list or an empty file list contributes nothing for that
            // channel.
            if (componentInfo != null && componentInfo.files != null && !componentInfo.files.isEmpty()) {
                List<ComponentModel.ComponentFile> componentFiles = componentInfo.files;
                Set<String> filesHash = new HashSet<>();
                for (ComponentModel.ComponentFile file : componentFiles) {
                    String name = file.name;
                    // When a name repeats within one channel, only its first entry is used,
                    // together with that entry's type and versions.
                    if (filesHash.contains(name)) {
                        continue;
                    }
                    filesHash.add(name);
                    int type = file.type;
                    List<Long> version_list = file.versions;
                    File f = new File(channelDir, name);
                    // This keeps a file name from escaping the channel directory through ".." or a
                    // symlink.
                    if (!isWithin(channelDir, f)) {
                        continue;
                    }
                    // The type picks the rule. Type 1 marks on-disk versions that appear in the
                    // server list. Type 2 marks on-disk versions below the list's first element.
                    // Type 3 marks the whole entry. Any other type is ignored. For example, with
                    // server list [5, 3] and on-disk versions 2, 4 and 6, type 1 marks only none
                    // of them, and type 2 marks 2 and 4.
                    switch (type) {
                        case 1: {
                            if (version_list == null) {
                                break;
                            }
                            // The versions present on disk come from FileSizes.getVersions(f). A
                            // null or empty result leaves nothing to mark.
                            List<Long> fileVersions = FileSizes.getVersions(f);
                            if (fileVersions != null && !fileVersions.isEmpty()) {
                                for (Long clientVersion : fileVersions) {
                                    if (version_list.contains(clientVersion)) {
                                        // The new name is the version number plus a fixed suffix,
                                        // inside the same entry directory.
                                        File updateFile = new File(f, clientVersion + decryptString(32, 48, 5826));
                                        File tmp = new File(f, String.valueOf(clientVersion));
                                        // The renameTo result is not checked. The item is added
                                        // either way, and the later delete targets the new name.
                                        tmp.renameTo(updateFile);
                                        updateItems.add(new UpdateItem(channel, name, type, clientVersion, updateFile));
                                    }
                                }
                            }
                            break;
                        }
                        case 2: {
                            if (version_list == null || version_list.isEmpty()) {
                                break;
                            }
                            List<Long> fileVersions = FileSizes.getVersions(f);
                            if (fileVersions != null && !fileVersions.isEmpty()) {
                                for (Long clientVersion : fileVersions) {
                                    // Only the first element of the server list is compared, so
                                    // its order matters.
                                    if (version_list.get(0) > clientVersion) {
                                        File updateFile = new File(f, clientVersion + decryptString(16, 32, 4151));
                                        File tmp = new File(f, String.valueOf(clientVersion));
                                        tmp.renameTo(updateFile);
                                        updateItems.add(new UpdateItem(channel, name, type, clientVersion, updateFile));
                                    }
                                }
                            }
                            break;
                        }
                        case 3: {
                            File dirFile = new File(channelDir, name);
                            // A type 3 item records version 0, because the whole entry is renamed
                            // rather than one version directory.
                            File updateFile = new File(channelDir, name + decryptString(0, 16, 4954));
                            dirFile.renameTo(updateFile);
                            updateItems.add(new UpdateItem(channel, name, type, 0, updateFile));
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
        return updateItems;
    }

    /**
     * Canonical paths resolve ".." and symlinks. The appended separator stops a sibling such as
     * "/a/bc" from matching base "/a/b". A target equal to base returns false, and an IOException
     * also yields false, so the entry is skipped.
     */
    private static boolean isWithin(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * report statistics to server.
     */
    public static void reportStatistics(GeckoConfig config) {
        // When the config is disabled, nothing is read from the database and nothing is sent.
        if (!config.isEnabled()) {
            return;
        }
        Common common = new Common(config.getTimeout(), config.getDeviceId(),
                config.getAppKey(), AppUtils.getVersionName(config.getContext()),
                DeviceInfo.getNetworkType(config.getContext()), config.getAccessCode(), config.getHost());
        StatisticModel statistics = new StatisticModel();
        statistics.common = common;
        // Taking the statistics also deletes them from the database. When no rows exist, no
        // request is made.
        statistics.packages.addAll(getPackageStatistics(config.getContext()));
        if (statistics.packages.isEmpty()) {
            return;
        }
        // The URL puts the app version between two fixed pieces.
        String url = decryptString(48, 56, 9700) + config.getAppVersion() + decryptString(56, 84, 3423);
        String requestBody = LogFormatter.getInstance().getSerializer().toJson(statistics);
        // There are up to three attempts with no delay between them, and any exception counts as a
        // failed attempt. After the third failure the body is only logged, and the drained rows
        // are not written back.
        int retry = 0;
        while (retry < 3) {
            try {
                checkResponse(config, url, requestBody);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                retry++;
            }
        }
        GeckoLogger.warn(decryptString(84, 97, 1762), decryptString(97, 110, 5525) + requestBody, null);
    }

    /**
     * package update item.
     */
    private static class UpdateItem {
        /**
         * channel is the map key and name is the file entry. version is 0 for type 3. file is the
         * renamed path that applyItems deletes.
         */
        String channel;
        String name;
        int type;
        long version;
        File file;

        UpdateItem(String channel, String name, int type, long version, File file) {
            this.channel = channel;
            this.name = name;
            this.type = type;
            this.version = version;
            this.file = file;
        }
    }

    /**
     * clean up packages.
     *
     * @param componentInfos components info.
     * @param rootDir        install root dir.
     * @param listener       update listener.
     */
    public static void cleanPackages(final Context context, Map<String, ComponentModel.ComponentInfo> componentInfos,
                                     final File rootDir, final UpdateListener listener) {
        // A null or empty map returns at once, without touching the disk.
        if (componentInfos == null || componentInfos.isEmpty()) {
            return;
        }
        List<UpdateItem> pro = null;
        try {
            // Renames already done before an exception stay on disk. The exception is printed, and
            // nothing is scheduled for deletion.
            pro = collectPackages(componentInfos, rootDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pro == null) {
            return;
        }
        final List<UpdateItem> pending = pro;
        // Deletion runs asynchronously on the shared executor, so cleanPackages returns before any
        // file is removed.
        ExecutorHolder.getExecutor().execute(new Runnable() {
            // This is the runnable's own table, read only by its decryptString to build the log
            // tag.
            private final short[] stringTable = { -23802, -23799, -23808, -23804, -23797, -23736, -23802, -23795, -23804, -23797, -23797, -23808, -23799 };

            @Override
            public final void run() {
                try {
                    applyItems(context, pending, listener);
                } catch (Exception e) {
                    // An exception from applyItems stops the loop, so items after the failing one
                    // are neither deleted nor recorded.
                    GeckoLogger.warn(decryptString(0, 13, -23707), "", e);
                }
            }

            // decodes an entry of this runnable's own string table
            private String decryptString(int start, int end, int key) {
                // Each table entry in [start, end) is XORed with key to give one char, so the
                // result has end - start chars.
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; ++i) {
                    chars[i] = (char) (stringTable[start + i] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Each item's delete is timed with uptimeMillis. On success, the listener hears item.name and
     * a row is stored with statsType 200 and errCode 0. On failure, a row is stored with statsType
     * 201, errCode 601 and a fixed message. Both cases use strategy 1 and the elapsed milliseconds
     * as duration. The channel key fills insertStatistic's accessKey parameter, and the file name
     * fills its channel parameter.
     */
    private static void applyItems(Context context, List<UpdateItem> pending, UpdateListener listener) {
        if (pending != null && !pending.isEmpty()) {
            for (UpdateItem item : pending) {
                File updateFile = item.file;
                long start = SystemClock.uptimeMillis();
                boolean success = FileUtils.delete(updateFile);
                long end = SystemClock.uptimeMillis();
                if (success) {
                    if (listener != null) {
                        listener.onChannelStart(item.name);
                    }
                    StatisticDbHelper.getInstance(context)
                            .insertStatistic(item.channel, item.name, item.type, 200, item.version, 0,
                                    null, end - start, 1);
                } else {
                    StatisticDbHelper.getInstance(context)
                            .insertStatistic(item.channel, item.name, item.type, 201, item.version, 601,
                                    decryptString(162, 175, 5409), end - start, 1);
                }
            }
        }
    }

    /**
     * The helper reads the rows and clears the table, so a second call returns only rows inserted
     * since the first.
     */
    public static List<StatisticModel.PackageStatisticModel> getPackageStatistics(Context context) {
        return StatisticDbHelper.getInstance(context).takeStatistics();
    }

    /**
     * Each decryptString call reads the slice [start, end) of this table.
     */
    private static short[] stringTable = { 4983, 4983, 4906, 4927, 4916, 4926, 4915, 4916, 4925, 4983, 4926, 4927, 4918, 4927, 4910, 4927, 4122, 4122, 4167, 4178, 4185, 4179, 4190, 4185, 4176, 4122, 4179, 4178, 4187, 4178, 4163, 4178, 5871, 5871, 5810, 5799, 5804, 5798, 5803, 5804, 5797, 5871, 5798, 5799, 5806, 5799, 5814, 5799, 9612, 9616, 9616, 9620, 9623, 9694, 9675, 9675, 3440, 3384, 3386, 3388, 3380, 3376, 3440, 3372, 3386, 3373, 3369, 3386, 3373, 3440, 3375, 3390, 3388, 3380, 3390, 3384, 3386, 3372, 3440, 3372, 3371, 3390, 3371, 3372, 1665, 1678, 1671, 1667, 1676, 1743, 1665, 1674, 1667, 1676, 1676, 1671, 1678, 5600, 5605, 5625, 5626, 5620, 5617, 5557, 5619, 5620, 5628, 5625, 5616, 5617, 1807, 1800, 1821, 1800, 1801, 1807, 2810, 2815, 2787, 2784, 2798, 2795, 2735, 2793, 2798, 2790, 2787, 2794, 2795, 984, 979, 962, 918, 961, 985, 964, 989, 918, 977, 979, 962, 918, 976, 983, 991, 986, 979, 978, 922, 918, 981, 985, 978, 979, 908, 918, 9240, 9236, 9281, 9286, 9304, 9230, 5445, 5444, 5453, 5444, 5461, 5444, 5377, 5447, 5440, 5448, 5453, 5444, 5445 };

    /**
     * Each table entry in [start, end) is XORed with key to give one char.
     */
    private static String decryptString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char) (stringTable[start + i] ^ key);
        }
        return new String(chars);
    }
}

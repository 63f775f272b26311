/*
 * Tracks cached configuration entries stored as databases, plain files and directories, and keeps
 * integers and per-version flags in one SharedPreferences file. The constructor derives every name
 * prefix from the config type, the process name and an md5 of the app id. It wraps the preferences
 * and each directory in a lazy supplier, so nothing on disk is touched until a getter first runs.
 * cacheDir feeds mainDir, which in turn feeds fileDir and tmpDir. resolvePath builds storage
 * paths, listConfigs scans storage and keeps the highest version per id, removeOlder deletes one
 * key's entries, and cleanStaleFiles removes data left under other prefixes.
 */
package com.heytap.nearx.cloudconfig.update;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TypeCastException;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.heytap.cache.Logger;
import com.heytap.nearx.cloudconfig.api.ConfigFileStore;
import com.heytap.nearx.cloudconfig.bean.ConfigEntry;
import com.heytap.nearx.cloudconfig.listener.ConfigListener;
import com.heytap.nearx.cloudconfig.system.CloudUtils;
import com.heytap.nearx.cloudconfig.system.ProcessUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public final class CloudConfigCache implements ConfigFileStore {
    /**
     * Every string this class uses is a slice of this array; decode turns a slice back into text
     * by XOR-ing each element with the given key.
     */
    private static short[] encodedStrings = {8110, 8109, 8094, 8114, 8115, 8123, 8116, 8122, 11998, 11996, 11981, 12010, 11977,
            12026, 11990, 11991, 11999, 11984, 11998, 11921, 11920, 12021, 11992, 11991, 11997, 11979, 11990, 11984,
            11997, 11926, 11994, 11990, 11991, 11981, 11996, 11991, 11981, 11926, 12010, 11985, 11992, 11979, 11996,
            11997, 12009, 11979, 11996, 11999, 11996, 11979, 11996, 11991, 11994, 11996, 11978, 11906, 2791, 2812, 2805,
            2790, 2801, 2800, 2756, 2790, 2801, 2802, 2801, 2790, 2801, 2810, 2807, 2801, 2768, 2813, 2790, 2572, 2574,
            2591, 2616, 2563, 2570, 2585, 2574, 2575, 2619, 2585, 2574, 2573, 2574, 2585, 2574, 2565, 2568, 2574, 2607,
            2562, 2585, 2627, 2626, 2599, 2561, 2570, 2589, 2570, 2628, 2562, 2564, 2628, 2605, 2562, 2567, 2574, 2640,
            1566, 1554, 1555, 1563, 1556, 1562, 1593, 1556, 1551, 10339, 10337, 10352, 10311, 10347, 10346, 10338,
            10349, 10339, 10304, 10349, 10358, 10284, 10285, 10312, 10350, 10341, 10354, 10341, 10283, 10349, 10347,
            10283, 10306, 10349, 10344, 10337, 10303, 3784, 3780, 3781, 3791, 3778, 3807, 3778, 3780, 3781, 3823, 3778,
            3801, 4815, 4813, 4828, 4843, 4807, 4806, 4812, 4801, 4828, 4801, 4807, 4806, 4844, 4801, 4826, 4736, 4737,
            4836, 4802, 4809, 4830, 4809, 4743, 4801, 4807, 4743, 4846, 4801, 4804, 4813, 4755, 6715, 6708, 6705, 6712,
            6686, 6706, 6707, 6715, 6708, 6714, 6681, 6708, 6703, 337, 339, 322, 368, 351, 346, 339, 373, 345, 344, 336,
            351, 337, 370, 351, 324, 286, 287, 378, 348, 343, 320, 343, 281, 351, 345, 281, 368, 351, 346, 339, 269,
            5887, 5870, 5862, 5883, 5832, 5860, 5861, 5869, 5858, 5868, 5839, 5858, 5881, 1201, 1203, 1186, 1154, 1203,
            1211, 1190, 1173, 1209, 1208, 1200, 1215, 1201, 1170, 1215, 1188, 1278, 1279, 1178, 1212, 1207, 1184, 1207,
            1273, 1215, 1209, 1273, 1168, 1215, 1210, 1203, 1261, 5757, 5741, 5702, 5698, 5713, 5723, 5756, 5752, 5730,
            5646, 5753, 5698, 5646, 5721, 5651, 5646, 5658, 5756, 5646, 5758, 5640, 5731, 5759, 5703, 5640, 5639, 3976,
            3972, 3973, 3999, 3982, 3987, 3999, 2614, 2612, 2601, 2594, 2611, 2597, 2610, 2575, 2594, 797, 785, 784,
            792, 791, 793, 812, 785, 785, 778, 826, 791, 780, 1504, 1516, 1517, 1511, 1514, 1527, 1514, 1516, 1517,
            1520, 1744, 1780, 1775, 1752, 1737, 1743, 1732, 1773, 1746, 1745, 1748, 1758, 1732, 6816, 6795, 6799, 6812,
            6806, 6245, 6260, 6260, 3455, 3412, 3408, 3395, 3401, 3438, 3957, 3930, 3929, 3907, 3922, 3957, 3929, 3928,
            3920, 3935, 3921, 3958, 3960, 3923, 3927, 3908, 3918, 3945, 3388, 3376, 3377, 3385, 3382, 3384, 3350, 3387,
            9308, 9296, 9297, 9305, 9302, 9304, 9233, 9297, 9310, 9298, 9306, 6190, 6149, 6145, 6162, 6168, 6207, 6313,
            6389, 6377, 6376, 6386, 6305, 6368, 6386, 6305, 6379, 6368, 6391, 6368, 6319, 6381, 6368, 6383, 6374, 6319,
            6354, 6389, 6387, 6376, 6383, 6374, 6312, 6319, 6386, 6388, 6371, 6386, 6389, 6387, 6376, 6383, 6374, 6313,
            6386, 6389, 6368, 6387, 6389, 6344, 6383, 6373, 6372, 6393, 6312, 1162, 2245, 2244, 2253, 2244, 2261, 2244,
            2177, 2254, 2253, 2245, 2177, 2245, 2240, 2261, 2240, 2177, 2258, 2254, 2260, 2259, 2242, 2244, 2185, 3534,
            3549, 3527, 5599, 5598, 5591, 5598, 5583, 5598, 5531, 5588, 5591, 5599, 5531, 5599, 5594, 5583, 5594, 5531,
            5576, 5588, 5582, 5577, 5592, 5598, 5523, 4665, 4650, 4656, 6864, 6859, 6866, 6866, 6814, 6877, 6879, 6864,
            6864, 6865, 6858, 6814, 6876, 6875, 6814, 6877, 6879, 6861, 6858, 6814, 6858, 6865, 6814, 6864, 6865, 6864,
            6803, 6864, 6859, 6866, 6866, 6814, 6858, 6855, 6862, 6875, 6814, 6868, 6879, 6856, 6879, 6800, 6866, 6879,
            6864, 6873, 6800, 6893, 6858, 6860, 6871, 6864, 6873, 9884, 9857, 48, 29, 6, 48, 21, 0, 21, 3708, 3696,
            3697, 3705, 3702, 3704, 3670, 3707, 240, 251, 241, 243, 252, 237, 3719, 3734, 3742, 3715, 5441, 5482, 5486,
            5501, 5495, 5456, 2540, 2503, 2499, 2512, 2522, 2557, 5888, 5900, 5901, 5911, 5894, 5915, 5911, 5965, 5892,
            5894, 5911, 5927, 5890, 5911, 5890, 5889, 5890, 5904, 5894, 5939, 5890, 5911, 5899, 5963, 14149, 5911, 5890,
            5889, 5890, 5904, 5894, 5939, 5905, 5894, 5893, 5898, 5915, 5959, 5893, 5898, 5903, 5894, 5939, 5905, 5894,
            5893, 5898, 5915, 5953, 5962, 8235, 8231, 8230, 8252, 8237, 8240, 8252, 8294, 8239, 8237, 8252, 8204, 8233,
            8252, 8233, 8234, 8233, 8251, 8237, 8216, 8233, 8252, 8224, 8288, 110, 8238, 8225, 8228, 8237, 8216, 8250,
            8237, 8238, 8225, 8240, 8298, 8289, 8294, 8233, 8234, 8251, 8231, 8228, 8253, 8252, 8237, 8216, 8233, 8252,
            8224, 9489, 9530, 9534, 9517, 9511, 9472, 1455, 1421, 1424, 1435, 1418, 1436, 1419, 1449, 1434, 1421, 1420,
            1430, 1424, 1425, 3157, 3152, 3140, 3137, 3156, 3141, 3072, 3152, 3154, 3151, 3140, 3157, 3139, 3156, 3190,
            3141, 3154, 3155, 3145, 3151, 3150, 3072, 3184, 3154, 3151, 3140, 3157, 3139, 3156, 3190, 3141, 3154, 3155,
            3145, 3151, 3150, 3085, 3102, 3072, 6701, 6664, 6685, 6664, 6714, 6662, 6684, 6683, 6666, 6668, 7371, 7367,
            7366, 7374, 7361, 7375, 7393, 7372, 3958, 3962, 3963, 3955, 3964, 3954, 3923, 3964, 3961, 3952, 1513, 1512,
            1505, 1512, 1529, 1512, 1453, 1506, 1505, 1513, 1453, 1513, 1516, 1529, 1516, 1453, 1534, 1506, 1528, 1535,
            1518, 1512, 1445, 4878, 4893, 4871, 9955, 9967, 9966, 9972, 9957, 9976, 9972, 9902, 9956, 9953, 9972, 9953,
            9954, 9953, 9971, 9957, 9932, 9961, 9971, 9972, 9896, 9897, 4152, 4151, 4155, 4147, 3915, 7534, 7538, 7498,
            7429, 7434, 9772, 9773, 9764, 9773, 9788, 9773, 9832, 9767, 9764, 9772, 9832, 9772, 9769, 9788, 9769, 9832,
            9787, 9767, 9789, 9786, 9771, 9773, 9824, 7106, 7121, 7115, 5797, 5801, 5800, 5792, 5807, 5793, 5775, 5794,
            6829, 6799, 6802, 6809, 6792, 6814, 6793, 6827, 6808, 6799, 6798, 6804, 6802, 6803, 9750, 9754, 9755, 9747,
            9756, 9746, 9788, 9745, 1447, 1419, 1418, 1408, 1421, 1424, 1421, 1419, 1418, 1431, 1440, 1421, 1417, 1409,
            1418, 2132, 2136, 2137, 2129, 2142, 2128, 2174, 2131, 7048, 7048, 7062, 7130, 7129, 7125, 7127, 7130, 7062,
            7125, 7127, 7125, 7134, 7123, 7122, 7062, 7120, 7135, 7130, 7123, 7157, 7129, 7128, 7120, 7135, 7121, 7062,
            7135, 7109, 7062, 4977, 4989, 4988, 4980, 4987, 4981, 1794, 1806, 1807, 1813, 1796, 1817, 1813, 1871, 1797,
            1792, 1813, 1792, 1795, 1792, 1810, 1796, 1837, 1800, 1810, 1813, 1865, 1864, 7077, 7082, 7078, 7086, 8772,
            5616, 5631, 5511, 5612, 5616, 5576, 5511, 5512, 8299, 8299, 8309, 8249, 8250, 8246, 8244, 8249, 8309, 8246,
            8244, 8246, 8253, 8240, 8241, 8309, 8241, 8244, 8225, 8244, 8247, 8244, 8230, 8240, 8309, 8252, 8230, 8309,
            5719, 5723, 5722, 5714, 5725, 5715, 5744, 5725, 5702, 5658, 5720, 5725, 5703, 5696, 5746, 5725, 5720, 5713,
            5703, 5660, 5661, 2184, 2197, 6750, 6723, 6681, 6745, 6742, 6746, 6738, 6421, 6462, 6458, 6441, 6435, 7824,
            7825, 7832, 7825, 7808, 7825, 7892, 7835, 7808, 7836, 7825, 7814, 7892, 7831, 7835, 7834, 7824, 7837, 7808,
            7837, 7835, 7834, 7815, 7892, 7826, 7837, 7832, 7825, 7892, 7815, 7835, 7809, 7814, 7831, 7825, 7886, 7892,
            3186, 3183, 8638, 8626, 8627, 8617, 8632, 8613, 8617, 8691, 8633, 8636, 8617, 8636, 8639, 8636, 8622, 8632,
            8593, 8628, 8622, 8617, 8693, 8692, 3546, 3541, 3545, 3537, 4353, 4394, 4398, 4413, 4407, 4368, 4222, 4221,
            4210, 4106, 4193, 4221, 4165, 4106, 4101, 5327, 2766, 2753, 2745, 2770, 2766, 2806, 2745, 2742, 7020, 7021,
            7012, 7021, 7036, 7021, 6952, 7015, 7036, 7008, 7021, 7034, 6952, 7019, 7015, 7014, 7020, 7009, 7036, 7009,
            7015, 7014, 7035, 6952, 7020, 7017, 7036, 7017, 6952, 7035, 7015, 7037, 7034, 7019, 7021, 6962, 6952, 9515,
            9514, 9507, 9514, 9531, 9514, 9583, 9504, 9531, 9511, 9514, 9533, 9583, 9516, 9504, 9505, 9515, 9510, 9531,
            9510, 9504, 9505, 9583, 9532, 9511, 9518, 9533, 9514, 9515, 9503, 9533, 9514, 9513, 9514, 9533, 9514, 9505,
            9516, 9514, 9569, 9569, 4543, 4528, 4533, 4540, 3080, 3079, 3074, 3083, 3136, 3072, 3087, 3075, 3083, 5954};
    /**
     * Six property references, each built from two decoded slices of the shared array and bound to
     * this class.
     */
    static final KProperty[] properties = {
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CloudConfigCache.class), decode(0, 8, 8157), decode(8, 56, 11961))),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CloudConfigCache.class), decode(56, 75, 2708), decode(75, 113, 2667))),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CloudConfigCache.class), decode(113, 122, 1661), decode(122, 150, 10244))),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CloudConfigCache.class), decode(150, 162, 3755), decode(162, 193, 4776))),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CloudConfigCache.class), decode(193, 206, 6749), decode(206, 238, 310))),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CloudConfigCache.class), decode(238, 251, 5771), decode(251, 283, 1238)))};
    /**
     * The single instance of ConstructorMarker, created through its one-byte constructor.
     */
    public static final ConstructorMarker Companion = new ConstructorMarker((byte) 0);
    /**
     * Pattern that NameRegexFileFilter tests against whole names, so it decides which entries of
     * fileDir listConfigs considers.
     */
    private static final Regex nameRegex = new Regex(decode(283, 309, 5667));

    private final Context context;
    /**
     * May be null; report checks it before logging, so logging is optional.
     */
    private final Logger callback;
    private final ConfigListener config;
    /**
     * A fixed decoded text followed by md5(appId); it names this app's directory under the cache
     * directory, and cleanStaleFiles keeps only that sibling.
     */
    private final String appSuffix;
    /**
     * configType, '_' and the process name, or a decoded fallback when no process name is found;
     * it separates caches of different processes.
     */
    private final String cachePrefix;
    /**
     * Every database name made by resolvePath starts with this, and addEntry strips exactly its
     * length from database names.
     */
    private final String dbNamePrefix;
    private final String prefsName;
    /**
     * Each Lazy below is filled by a supplier on first getValue, so its directory or preferences
     * file is created on demand and then reused.
     */
    private final Lazy sharedPrefs;
    private final Lazy dataDir;
    private final Lazy cacheDir;
    private final Lazy mainDir;
    private final Lazy fileDir;
    private final Lazy tmpDir;

    public final int getVersion() {
        // Returns 0 when the key has never been written.
        return ((SharedPreferences) this.sharedPrefs.getValue()).getInt(decode(890, 904, 6909), 0);
    }
    public final int getCount() {
        return ((SharedPreferences) this.sharedPrefs.getValue()).getInt(decode(912, 927, 1508), 0);
    }
    public final void setVersion(int version) {
        ((SharedPreferences) this.sharedPrefs.getValue()).edit().putInt(decode(717, 731, 1535), version).apply();
        // apply updates the in-memory preferences at once and writes to disk in the background;
        // the new value is then logged.
        this.report(decode(731, 770, 3104) + version, decode(770, 780, 6761));
    }
    public final void setInt(String key, int value) {
        Intrinsics.checkParameterIsNotNull(key, decode(927, 935, 2103));
        ((SharedPreferences) this.sharedPrefs.getValue()).edit().putInt(key, value).apply();
    }
    public static int getInt(CloudConfigCache cache, String key) {
        Intrinsics.checkParameterIsNotNull(key, decode(393, 401, 3423));
        // Returns 0 for a missing key, the same default getVersion and getCount use.
        return ((SharedPreferences) cache.sharedPrefs.getValue()).getInt(key, 0);
    }
    public final boolean hasFlag(String key, int version) {
        Intrinsics.checkParameterIsNotNull(key, decode(882, 890, 5830));
        // The flag key is the key, an underscore and the version: key "a" with version 3 reads
        // "a_3". It is false until setFlag writes that exact pair.
        return ((SharedPreferences) this.sharedPrefs.getValue()).getBoolean(key + "_" + version, false);
    }
    public final void setFlag(String key, int version) {
        Intrinsics.checkParameterIsNotNull(key, decode(904, 912, 9845));
        ((SharedPreferences) this.sharedPrefs.getValue()).edit().putBoolean(key + "_" + version, true).apply();
    }
    public final ConfigListener getConfig() {
        return this.config;
    }
    public static final Regex getNameRegex() {
        return nameRegex;
    }
    @Override
    public final String resolvePath(String location, int type, int key, String newPath) {
        Intrinsics.checkParameterIsNotNull(location, decode(581, 589, 3615));
        Intrinsics.checkParameterIsNotNull(newPath, decode(589, 595, 149));
        // The second int argument is appended after '@', while the third one chooses the storage
        // kind. For example, location "cfg" and 5 give "cfg@5"; addEntry passes a version in this
        // second slot.
        String path = location + '@' + type;
        switch (key) {
            case 1: {
                // Kind 1 is a database. Its name is dbNamePrefix plus the path, and Context
                // supplies the absolute location in the app's database directory.
                File databasePath = this.context.getDatabasePath(this.dbNamePrefix + path);
                Intrinsics.checkExpressionValueIsNotNull(databasePath, decode(611, 661, 5987));
                String absolutePath = databasePath.getAbsolutePath();
                Intrinsics.checkExpressionValueIsNotNull(absolutePath, decode(661, 711, 8264));
                return absolutePath;
            }
            case 2: {
                // Kind 2 is a file in fileDir with a fixed decoded name prefix; reading fileDir
                // creates the cache, main and files directories if they are missing.
                return getFileDir() + File.separator + decode(605, 611, 2466) + path;
            }
            case 3: {
                // Kind 3 also lives in fileDir but uses a different fixed prefix; the returned
                // string keeps the doubled separator exactly as built.
                return getFileDir() + File.separator + File.separator + decode(599, 605, 5391) + path;
            }
            default: {
                StringBuilder code = new StringBuilder();
                // Any other kind gets a fresh name in a subdirectory of mainDir. That subdirectory
                // is created here on first use.
                File file = new File(getMainDir() + File.separator + decode(595, 599, 3827));
                if (!file.exists()) {
                    file.mkdirs();
                }
                // A random UUID sits between the path and newPath, so two calls with equal
                // arguments never return the same name.
                return code.append(file).append(File.separator).append(decode(711, 717, 9567)).append(path).append('_').append(UUID.randomUUID()).append('_').append(newPath).toString();
            }
        }
    }

    public final List<ConfigEntry> listConfigs() {
        List<ConfigEntry> out = new ArrayList<>();
        // Entries of fileDir whose names fully match nameRegex are kept. Plain files become kind 2
        // and directories kind 3, and listFiles returns null if the directory cannot be read.
        File[] files = this.getFileDir().listFiles((FileFilter) NameRegexFileFilter.INSTANCE);
        if (files != null) {
            for (File file : files) {
                this.report(decode(935, 965, 7094) + file, decode(574, 581, 116));
                Intrinsics.checkExpressionValueIsNotNull(file, decode(965, 971, 4882));
                // addEntry may delete files or databases while the scan runs, so this method
                // changes storage as well as reading it.
                this.addEntry(file.isFile() ? 2 : 3, out, file);
            }
        }
        String[] list = this.context.databaseList();
        Intrinsics.checkExpressionValueIsNotNull(list, decode(971, 993, 1889));
        Collection<String> dbNames = new ArrayList<>();
        for (String dbName : list) {
            Intrinsics.checkExpressionValueIsNotNull(dbName, decode(993, 997, 7115));
            // A new Regex is built for each database name, so dbNamePrefix is read at match time.
            if (new Regex(decode(997, 998, 8730) + this.dbNamePrefix + decode(998, 1006, 5548)).matches(dbName)) {
                // Matching database names are collected first and handled afterwards; the list
                // holds only names, which later become relative File objects.
                dbNames.add(dbName);
            }
        }
        for (String path : dbNames) {
            this.report(decode(1006, 1034, 8277) + path, decode(574, 581, 116));
            // Databases are added after files, so a database and a file with the same id compete
            // inside addEntry.
            this.addEntry(1, out, new File(path));
        }
        // Keep only the first entry per config id.
        HashSet<String> seenIds = new HashSet<>();
        // addEntry puts a newer version at index 0 and leaves the older one in the list, so the
        // first entry per id is the newest. For example, "a" v1 then "a" v3 gives [a3, a1], and
        // only a3 is kept.
        List<ConfigEntry> distinct = new ArrayList<>();
        for (ConfigEntry entry : out) {
            if (seenIds.add(entry.getConfigId())) {
                distinct.add(entry);
            }
        }
        return distinct;
    }
    /**
     * Deletes every stored copy of one config key and then its preference entry. For kind 1 the
     * file argument is checked for null but not used.
     */
    public final void removeOlder(String key, int type, File file) {
        Intrinsics.checkParameterIsNotNull(key, decode(780, 788, 7336));
        Intrinsics.checkParameterIsNotNull(file, decode(788, 798, 3861));
        if (type == 1) {
            String[] list = this.context.databaseList();
            Intrinsics.checkExpressionValueIsNotNull(list, decode(824, 846, 9856));
            Collection<String> dbNames = new ArrayList<>();
            for (String dbName : list) {
                Intrinsics.checkExpressionValueIsNotNull(dbName, decode(846, 850, 4182));
                // Matches database names built on dbNamePrefix followed by the key, so all
                // versions of that key are removed together.
                if (new Regex(decode(850, 851, 3861) + this.dbNamePrefix + key + decode(851, 856, 7470)).matches(dbName)) {
                    dbNames.add(dbName);
                }
            }
            for (String path : dbNames) {
                // deleteDatabase takes a name in the app's database directory, which is why only
                // names are collected.
                this.context.deleteDatabase(path);
                this.report(decode(856, 879, 9800) + type + decode(879, 882, 7147) + path, decode(574, 581, 116));
            }
        }
        else {
            File[] matches;
            File parentFile = file.getParentFile();
            // For other kinds the search is limited to the given file's parent directory. If there
            // is no parent, or it cannot be listed, nothing is deleted there.
            if (parentFile != null && (matches = parentFile.listFiles((FilenameFilter) new PrefixFileFilter(key))) != null) {
                for (File obj : matches) {
                    // Directories are removed together with everything inside them.
                    this.deleteRecursively(obj);
                    this.report(decode(798, 821, 1421) + type + decode(821, 824, 4903) + obj, decode(574, 581, 116));
                }
            }
        }
        ((SharedPreferences) this.sharedPrefs.getValue()).edit().remove(key).apply();
    }
    /**
     * Parses a scanned name into an id and a version, then merges it into possible. Only one
     * version per id survives on disk, and the other copy is deleted here.
     */
    private void addEntry(int type, List<ConfigEntry> possible, File file) {
        String name = file.getName();
        Intrinsics.checkExpressionValueIsNotNull(name, decode(401, 412, 9279));
        String currentKey;
        // Database names carry dbNamePrefix, while file and directory names carry a fixed decoded
        // prefix whose length is removed instead.
        if (type != 2 && type != 3) {
            currentKey = this.dbNamePrefix;
        }
        else {
            currentKey = decode(412, 418, 6240);
        }
        int prefixLength = currentKey.length();
        if (name == null) {
            throw new TypeCastException(decode(519, 572, 6846));
        }
        // substring throws if the name is shorter than the prefix; callers pass only names chosen
        // by their filters.
        String nameWithoutPrefix = name.substring(prefixLength);
        Intrinsics.checkExpressionValueIsNotNull(nameWithoutPrefix, decode(418, 466, 6273));
        // The rest is split on a one-character separator. The first piece becomes the id and the
        // last piece the version, or 0 when it is not a number. A rest with no separator, such as
        // "abc", gives id "abc" and version 0.
        List parts = StringsKt.split(nameWithoutPrefix, new String[]{decode(466, 467, 1226)}, false, 0);
        Integer parsedVersion;
        Pair keyAndVersion = new Pair<>(CollectionsKt.first(parts), (parsedVersion = StringsKt.toIntOrNull((String) CollectionsKt.last(parts))) != null ? parsedVersion.intValue() : 0);
        String key = (String) keyAndVersion.getFirst();
        int newVersion = ((Number) keyAndVersion.getSecond()).intValue();
        ConfigEntry existing = null;
        // Only the first entry with this id is checked, and listConfigs keeps the newest version
        // at the front.
        for (ConfigEntry entry : possible) {
            if (Intrinsics.areEqual(entry.getConfigId(), key)) {
                existing = entry;
                break;
            }
        }
        if (existing == null) {
            possible.add(new ConfigEntry(key, type, newVersion));
            return;
        }
        if (existing.getVersion() < newVersion) {
            // The old copy's path is rebuilt from the id, the existing version and the kind of the
            // file now being scanned. For kind 1, deleteFile then uses only the database name.
            File old = new File(ConfigFileStore.DefaultImpls.resolvePath(this, key, existing.getVersion(), type, null, 8));
            this.deleteFile(type, old);
            this.report(decode(467, 490, 2209) + type + decode(490, 493, 3559) + old, decode(574, 581, 116));
            // The newer entry goes to the front so both this lookup and the later de-duplication
            // find it first; the older entry stays in the list.
            possible.add(0, new ConfigEntry(key, type, newVersion));
            return;
        }
        this.report(decode(493, 516, 5563) + type + decode(516, 519, 4624) + existing, decode(574, 581, 116));
        // If the existing version is equal or newer, the scanned file is deleted: with two copies
        // at v3, the one found second goes.
        this.deleteFile(type, file);
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete does not remove a
     * directory that still has entries. A null listing is skipped and delete results are ignored.
     */
    private final void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File child : listFiles) {
                    Intrinsics.checkExpressionValueIsNotNull(child, decode(572, 574, 9973));
                    this.deleteRecursively(child);
                }
            }
        }
        file.delete();
    }


    /**
     * Databases are removed by name through the Context so their companion files go too. Other
     * types use deleteRecursively, so a directory is removed together with its contents.
     */
    private final void deleteFile(int type, File file) {
        if (type == 1) {
            // Only the last path element is used as the database name.
            this.context.deleteDatabase(file.getName());
        }
        else {
            this.deleteRecursively(file);
        }
    }

    private File getFileDir() {
        // The first call runs FileDirSupplier, which reads mainDir and through it cacheDir, so all
        // three directories exist afterwards.
        return (File) this.fileDir.getValue();
    }

    private File getCacheDir() {
        return (File) this.cacheDir.getValue();
    }

    private File getMainDir() {
        return (File) this.mainDir.getValue();
    }

    public final void cleanStaleFiles() {
        // Directories under the cache dir that belong to another app suffix.
        File[] tmpList = this.getCacheDir().listFiles();
        // listFiles returns null when the cache directory cannot be listed. This check then
        // throws, so the later passes do not run.
        Intrinsics.checkExpressionValueIsNotNull(tmpList, decode(1034, 1055, 5684));
        Collection<File> staleDirs = new ArrayList<>();
        for (File tmpFile : tmpList) {
            Intrinsics.checkExpressionValueIsNotNull(tmpFile, decode(1055, 1057, 2273));
            String name = tmpFile.getName();
            Intrinsics.checkExpressionValueIsNotNull(name, decode(1057, 1064, 6711));
            boolean b = StringsKt.startsWith(name, decode(1064, 1069, 6491), false);
            boolean b2 = false;
            if (b) {
                // The directory named exactly appSuffix is this app's own and is kept; other names
                // with the same decoded start count as stale.
                b2 = !Intrinsics.areEqual(tmpFile.getName(), this.appSuffix);
            }
            if (b2) {
                staleDirs.add(tmpFile);
            }
        }
        for (File path : staleDirs) {
            this.report(decode(1069, 1106, 7924) + path, decode(574, 581, 116));
            Intrinsics.checkExpressionValueIsNotNull(path, decode(1106, 1108, 3099));
            this.deleteRecursively(path);
        }

        // Databases of this cache prefix that do not carry the current db name prefix.
        String[] dbList = this.context.databaseList();
        Intrinsics.checkExpressionValueIsNotNull(dbList, decode(1108, 1130, 8669));
        Collection<String> staleDbs = new ArrayList<>();
        for (String dbName : dbList) {
            Intrinsics.checkExpressionValueIsNotNull(dbName, decode(1130, 1134, 3508));
            boolean b4 = false;
            if (new Regex(decode(1134, 1140, 4431) + this.cachePrefix + decode(1140, 1149, 4129)).matches(dbName)) {
                // A database is stale when it matches the pattern built on cachePrefix but not the
                // one built on dbNamePrefix, and every database resolvePath creates for this
                // instance begins with dbNamePrefix.
                if (!new Regex(decode(1149, 1150, 5265) + this.dbNamePrefix + decode(1150, 1158, 2706)).matches(dbName)) {
                    b4 = true;
                }
            }
            if (b4) {
                staleDbs.add(dbName);
            }
        }
        for (String entry : staleDbs) {
            this.report(decode(1158, 1195, 6920) + entry, decode(574, 581, 116));
            this.context.deleteDatabase(entry);
        }

        // Shared preference files of this cache prefix other than the current one.
        File dataDir2 = (File) this.dataDir.getValue();
        // dataDir is null when the lookup before API 24 found nothing or failed, and then this
        // pass is skipped.
        if (dataDir2 != null) {
            File[] listFiles = dataDir2.listFiles((FilenameFilter) new DirectoryFileFilter(this));
            if (listFiles != null) {
                for (File file : listFiles) {
                    this.report(decode(1195, 1236, 9551) + file, decode(574, 581, 116));
                    Intrinsics.checkExpressionValueIsNotNull(file, decode(1236, 1240, 4569));
                    String name = file.getName();
                    Intrinsics.checkExpressionValueIsNotNull(name, decode(1240, 1249, 3182));
                    // The preferences name is the file name up to its first one-character
                    // separator.
                    String prefsName = (String) StringsKt.split(name, new String[]{decode(1249, 1250, 5996)}, false, 0).get(0);
                    SharedPreferences sp = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    // Clearing through an editor empties the SharedPreferences object Android
                    // keeps in memory for this name, and commit writes synchronously before the
                    // file itself is deleted.
                    edit.clear();
                    edit.commit();
                    file.delete();
                }
            }
        }
    }
    private void report(String message, String tag) {
        // With no Logger nothing is logged; every message passes through here with a tag from
        // decoded text.
        final Logger cb = this.callback;
        if (cb != null) {
            Logger.debug(cb, tag, message, null, null, 12);
        }
    }

    /**
     * Only computes names; all disk and preference access waits for the lazy suppliers. For
     * example, type "c" and process "p" give cachePrefix "c_p". dbNamePrefix is then a decoded
     * start plus "c_p_" plus appSuffix and '_', and prefsName adds md5("c_p") and appSuffix.
     */
    public CloudConfigCache(Context context, String configType, String dir, String appId, Logger callback, ConfigListener config) {
        // callback is the only argument that may be null.
        Intrinsics.checkParameterIsNotNull(context, decode(309, 316, 4075));
        Intrinsics.checkParameterIsNotNull(configType, decode(316, 325, 2630));
        Intrinsics.checkParameterIsNotNull(dir, decode(325, 338, 894));
        Intrinsics.checkParameterIsNotNull(appId, decode(338, 348, 1411));
        Intrinsics.checkParameterIsNotNull(config, decode(348, 361, 1725));
        this.context = context;
        this.callback = callback;
        this.config = config;
        this.appSuffix = decode(361, 366, 6894) + CloudUtils.md5(appId);
        String processName = ProcessUtil.getProcessName(this.context);
        this.cachePrefix = configType + "_" + (processName == null ? decode(366, 369, 6148) : processName);
        this.dbNamePrefix = decode(369, 375, 3377) + this.cachePrefix + '_' + this.appSuffix + '_';
        this.prefsName = decode(375, 393, 3894) + CloudUtils.md5(this.cachePrefix) + '_' + this.appSuffix;
        this.sharedPrefs = LazyKt.lazy(
                new SharedPrefsSupplier(this));
        this.dataDir = LazyKt.lazy(new DataDirSupplier(this));
        this.cacheDir = LazyKt.lazy(new CacheDirSupplier(this, dir));
        this.mainDir = LazyKt.lazy(new MainDirSupplier(this));
        this.fileDir = LazyKt.lazy(new FileDirSupplier(this));
        this.tmpDir = LazyKt.lazy(new TmpDirSupplier(this));
    }

    /**
     * Reads elements start up to end - 1 and XORs each with key to form one char; decode(0, 8, k)
     * yields 8 characters. Each nested class has its own array and its own copy of this method.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Opens the preferences file named prefsName in private mode the first time sharedPrefs is
     * read; later reads reuse that object.
     */
    private static final class SharedPrefsSupplier extends Lambda implements Function0 {
        private final CloudConfigCache cache;

        SharedPrefsSupplier(CloudConfigCache cache) {
            super(0);
            this.cache = cache;
        }

        @Override
        public final Object invoke() {
            return this.cache.context.getSharedPreferences(this.cache.prefsName, Context.MODE_PRIVATE);
        }
    }

    /**
     * Finds the directory that holds this app's preference files, or null.
     */
    private static final class DataDirSupplier extends Lambda implements Function0 {
        private static short[] encodedStrings = {6859, 6864, 6873, 6858, 6877, 6876, 6887, 6856, 6858, 6877, 6878, 6859, 8021,
                8025, 8024, 8002, 8019, 8014, 8002, 7960, 8016, 8031, 8026, 8019, 8005, 8050, 8031, 8004};
        private final CloudConfigCache cache;

        DataDirSupplier(CloudConfigCache cache) {
            super(0);
            this.cache = cache;
        }

        private File locate() {
            // From API 24, Context.getDataDir is available, and the result is a fixed child of it;
            // the directory is not checked for existence.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return new File(this.cache.context.getDataDir(), decode(0, 12, 6840));
            }
            File file = null;
            try {
                File filesDir = this.cache.context.getFilesDir();
                Intrinsics.checkExpressionValueIsNotNull(filesDir, decode(12, 28, 7990));
                File parentFile = filesDir.getParentFile();
                if (parentFile != null) {
                    // Before API 24, the parent of the files directory is listed, and the first
                    // child directory accepted by DirectoryNameFilter is used.
                    File[] files = parentFile.listFiles((FileFilter) DirectoryNameFilter.INSTANCE);
                    if (files != null) {
                        file = (File) ArraysKt.firstOrNull(files);
                    }
                }
            } catch (Exception ignored) {
            }
            return file;
        }

        @Override
        public final Object invoke() {
            return locate();
        }

        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) (encodedStrings[start + i] ^ key);
            }
            return new String(chars);
        }
    }

    /**
     * Chooses the root cache directory: dir/cachePrefix when dir is not empty, or else the app's
     * private directory for cachePrefix.
     */
    private static final class CacheDirSupplier extends Lambda implements Function0 {
        private static short[] encodedStrings = {16755, 16738, 16757, 16753, 16740, 16757, 16688, 16724, 16761, 16738, 16715,
                25030, 25019, 25085, 25082, 25074, 25079, 25086, 25087, 25013, 25013, 25015, 25019, 25070, 25064,
                25086, 25019, 25055, 25086, 25085, 25082, 25070, 25079, 25071, 25019, 25055, 25074, 25065};
        private final CloudConfigCache cache;
        private final String dir;

        CacheDirSupplier(CloudConfigCache cache, String dir) {
            super(0);
            this.cache = cache;
            this.dir = dir;
        }

        @Override
        public final Object invoke() {
            File file;
            if (this.dir.length() > 0) {
                file = new File(this.dir + File.separator + this.cache.cachePrefix);
                // The directory is used if it already exists or mkdirs creates it; otherwise the
                // failure is logged and the private directory is used.
                if (file.exists() || file.mkdirs()) {
                    return file;
                }
                this.cache.report(decode(0, 11, 16656) + file + decode(11, 38, 24987), CloudConfigCache.decode(574, 581, 116));
            }
            // Fall back to the app's private directory.
            file = this.cache.context.getDir(this.cache.cachePrefix, 0);
            return file;
        }

        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) (encodedStrings[start + i] ^ key);
            }
            return new String(chars);
        }
    }

    /**
     * Builds cacheDir/appSuffix; mkdir creates only the last level, which works because reading
     * cacheDir first makes that parent.
     */
    private static final class MainDirSupplier extends Lambda implements Function0 {
        private final CloudConfigCache cache;

        MainDirSupplier(CloudConfigCache cache) {
            super(0);
            this.cache = cache;
        }

        @Override
        public final Object invoke() {
            File file = new File(this.cache.getCacheDir() + File.separator + this.cache.appSuffix);
            if (!file.exists()) {
                file.mkdir();
            }
            return file;
        }
    }

    /**
     * Builds a fixed-named child of mainDir, and mkdir works because getMainDir already created
     * the parent.
     */
    private static final class FileDirSupplier extends Lambda implements Function0 {
        private static short[] encodedStrings = {26340, 26347, 26350, 26343, 26353};
        private final CloudConfigCache cache;

        FileDirSupplier(CloudConfigCache cache) {
            super(0);
            this.cache = cache;
        }

        @Override
        public final Object invoke() {
            File file = new File(this.cache.getMainDir() + File.separator + decode(0, 5, 26242));
            if (!file.exists()) {
                file.mkdir();
            }
            return file;
        }

        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) (encodedStrings[start + i] ^ key);
            }
            return new String(chars);
        }
    }

    /**
     * Builds a fixed-named child of mainDir; mkdirs also creates missing parents, and its result
     * is ignored.
     */
    private static final class TmpDirSupplier extends Lambda implements Function0 {
        private static short[] encodedStrings = {18391, 18374, 18382, 18387};
        private final CloudConfigCache cache;

        TmpDirSupplier(CloudConfigCache cache) {
            super(0);
            this.cache = cache;
        }

        @Override
        public final Object invoke() {
            File file = new File(this.cache.getMainDir() + File.separator + decode(0, 4, 18339));
            if (!file.exists()) {
                file.mkdirs();
            }
            return file;
        }

        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) (encodedStrings[start + i] ^ key);
            }
            return new String(chars);
        }
    }

    /**
     * Accepts preference file names that start with a decoded text, md5(cachePrefix) and '_',
     * except this instance's own prefsName file. cleanStaleFiles clears and deletes what it
     * accepts.
     */
    private static final class DirectoryFileFilter implements FilenameFilter {
        private static short[] encodedStrings = {-19304, -19305, -19301, -19309, -19836, -19797, -19800, -19790, -19805,
                -19836, -19800, -19799, -19807, -19794, -19808, -19833, -19831, -19806, -19802, -19787, -19777,
                -19816, -22328, -22370, -22389, -22390};
        private final CloudConfigCache cache;

        DirectoryFileFilter(CloudConfigCache cache) {
            this.cache = cache;
        }

        @Override
        public final boolean accept(File dir, String name) {
            Intrinsics.checkExpressionValueIsNotNull(name, decode(0, 4, -19210));
            // md5 of cachePrefix is recomputed for each name listed.
            return StringsKt.startsWith(name, decode(4, 22, -19769) + CloudUtils.md5(this.cache.cachePrefix) + '_', false)
                    && !Intrinsics.areEqual(name, this.cache.prefsName + decode(22, 26, -22298));
        }

        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) (encodedStrings[start + i] ^ key);
            }
            return new String(chars);
        }
    }

    /**
     * The private constructor holds the body, and the one-byte public constructor only delegates
     * to it; Companion is its one instance in the shown code.
     */
    public static final class ConstructorMarker {

        private ConstructorMarker() {
        }

        public ConstructorMarker(byte marker) {
            this();
        }
    }
}

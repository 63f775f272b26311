/*
 * Static helpers for file-system work on Android: copying an input stream into a file, checking
 * whether paths exist or are directories, creating and deleting files and parent directories,
 * renaming, measuring file and directory sizes, and reading the external storage state, path and
 * free space. Every helper logs its inputs and outcome through LoganLogger, and the logged text
 * comes from decode() reading the shared ENCODED_STRINGS table. Most methods catch exceptions and
 * signal failure with false, 0, an empty string or null, but closeStream and
 * getExternalStoragePath let exceptions reach the caller. writeStreamToFile runs exists,
 * getParentPath, isDirectoryPath, createParentDirs and createFile in turn before it copies any
 * bytes, and getSize hands a directory to the recursive getDirSize and anything else to
 * getFileSize.
 */
package com.ixtavio.cmn.an.io.file;

import android.os.Environment;
import android.os.StatFs;

import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.an.logan.LoganLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 写文件到文件系统中
 * 读取存储卡是否挂载
 * 获取sd卡上的路径
 * 计算目录/文件大小
 * 计算剩余空间
 */
public final class FileUtils {

    // XOR-encoded string table, read through decode()
    private static short[] ENCODED_STRINGS = {5573, 5575, 5597, 5574, 5596, 5581, 5580, 3499, 3460, 3457, 3464, 3513, 3458, 3458,
            3457, 6848, 6874, 6906, 6861, 6890, 6856, 6875, 6861, 6888, 6879, 6856, 6848, 6853, 6856, 6859, 6853, 6860,
            3345, 3390, 3387, 3378, 3331, 3384, 3384, 3387, 8028, 8006, 8038, 8017, 8054, 8020, 8007, 8017, 8052, 8003,
            8020, 8028, 8025, 8020, 8023, 8025, 8016, 7944, 1045, 1082, 1087, 1078, 1031, 1084, 1084, 1087, 5626, 5600,
            5589, 5626, 5631, 5622, 5590, 5611, 5626, 5600, 5607, 5600, 5555, 3850, 3857, 3848, 3848, 5931, 5942, 3032,
            3063, 3058, 3067, 3018, 3057, 3057, 3058, 5768, 5791, 5780, 5787, 5783, 5791, 6453, 6426, 6431, 6422, 6439,
            6428, 6428, 6431, 3885, 3898, 3889, 3902, 3890, 3898, 3851, 3888, 3967, 233, 242, 235, 235, 2640, 2635,
            2642, 2642, 1774, 1724, 1707, 1725, 1723, 1698, 1722, 1779, 481, 462, 459, 450, 499, 456, 456, 459, 1915,
            1897, 1918, 1901, 1857, 1894, 1912, 1917, 1916, 1883, 1916, 1914, 1901, 1897, 1893, 1850, 1870, 1889, 1892,
            1901, 1832, 1893, 1891, 1900, 1889, 1914, 1915, 1832, 1902, 1897, 1889, 1892, 1845, 137, 166, 163, 170, 155,
            160, 160, 163, 5036, 5054, 5033, 5050, 5014, 5041, 5039, 5034, 5035, 5004, 5035, 5037, 5050, 5054, 5042,
            5101, 5017, 5046, 5043, 5050, 5119, 5052, 5037, 5050, 5054, 5035, 5050, 5009, 5050, 5032, 5017, 5046, 5043,
            5050, 5119, 5049, 5054, 5046, 5043, 5090, 838, 873, 876, 869, 852, 879, 879, 876, 8765, 8751, 8760, 8747,
            8711, 8736, 8766, 8763, 8762, 8733, 8762, 8764, 8747, 8751, 8739, 8828, 8712, 8743, 8738, 8747, 2695, 2728,
            2733, 2724, 2709, 2734, 2734, 2733, 2750, 2732, 2747, 2728, 2692, 2723, 2749, 2744, 2745, 2718, 2745, 2751,
            2728, 2732, 2720, 2815, 2699, 2724, 2721, 2728, 2797, 433, 426, 435, 435, 4458, 4408, 4399, 4409, 4415,
            4390, 4414, 4471, 8367, 8320, 8325, 8332, 8381, 8326, 8326, 8325, 5358, 5364, 5313, 5358, 5355, 5346, 5314,
            5375, 5358, 5364, 5363, 5364, 5287, 7138, 7161, 7136, 7136, 5451, 5462, 1380, 1355, 1358, 1351, 1398, 1357,
            1357, 1358, 5722, 5725, 5699, 5702, 5703, 5728, 5703, 5697, 5718, 5714, 5726, 5633, 5745, 5706, 5703, 5718,
            5696, 2921, 2886, 2883, 2890, 2939, 2880, 2880, 2883, 6085, 6087, 6102, 6129, 6086, 6113, 6083, 6096, 6086,
            6128, 6093, 6093, 6102, 6130, 6083, 6102, 6090, 6047, 8797, 8818, 8823, 8830, 8783, 8820, 8820, 8823, 2638,
            2626, 2632, 2630, 2663, 2634, 2641, 2640, 2563, 7401, 7410, 7403, 7403, 5166, 5171, 3198, 3153, 3156, 3165,
            3180, 3159, 3159, 3156, 1529, 1507, 1494, 1529, 1532, 1525, 1493, 1512, 1529, 1507, 1508, 1507, 1456, 9429,
            9422, 9431, 9431, 1643, 1654, 6354, 6397, 6392, 6385, 6336, 6395, 6395, 6392, 697, 662, 659, 666, 683, 656,
            656, 659, 8209, 8211, 8194, 8229, 8242, 8245, 8215, 8196, 8210, 8247, 8192, 8215, 8223, 8218, 8215, 8212,
            8218, 8211, 8229, 8223, 8204, 8211, 8267, 1774, 1729, 1732, 1741, 1788, 1735, 1735, 1732, 7669, 7671, 7654,
            7636, 7677, 7678, 7670, 7671, 7648, 7618, 7667, 7654, 7674, 7602, 8402, 8393, 8400, 8400, 7370, 7308, 7301,
            7302, 7310, 7311, 7320, 7370, 7322, 7307, 7326, 7298, 7383, 4675, 4716, 4713, 4704, 4689, 4714, 4714, 4713,
            2613, 2612, 2621, 2612, 2597, 2612, 2583, 2616, 2621, 2612, 2673, 924, 903, 926, 926, 7081, 7163, 7148,
            7162, 7164, 7141, 7165, 7092, 7155, 7132, 7129, 7120, 7137, 7130, 7130, 7129, 1745, 1744, 1753, 1744, 1729,
            1744, 1779, 1756, 1753, 1744, 1685, 9453, 9462, 9455, 9455, 1077, 1127, 1136, 1126, 1120, 1145, 1121, 1064,
            2197, 2234, 2239, 2230, 2183, 2236, 2236, 2239, 9878, 9863, 9872, 9876, 9857, 9872, 9915, 9872, 9858, 9907,
            9884, 9881, 9872, 9351, 9384, 9389, 9380, 9365, 9390, 9390, 9389, 3077, 3092, 3075, 3079, 3090, 3075, 3112,
            3075, 3089, 3104, 3087, 3082, 3075, 3142, 1474, 1497, 1472, 1472, 3626, 3704, 3695, 3705, 3711, 3686, 3710,
            3639, 9813, 9850, 9855, 9846, 9799, 9852, 9852, 9855, 6873, 6875, 6858, 6904, 6871, 6866, 6875, 6898, 6875,
            6864, 6873, 6858, 6870, 6814, 3547, 3520, 3545, 3545, 9657, 9717, 9724, 9719, 9726, 9709, 9713, 9636, 7633,
            7678, 7675, 7666, 7619, 7672, 7672, 7675, 4493, 4514, 4519, 4526, 4511, 4516, 4516, 4519, 3466, 3464, 3481,
            3499, 3458, 3457, 3465, 3464, 3487, 3490, 3487, 3499, 3460, 3457, 3464, 3518, 3460, 3479, 3464, 3533, 3467,
            3460, 3457, 3464, 3517, 3468, 3481, 3461, 3536, 9143, 9192, 9202, 9185, 9214, 9126, 4374, 4409, 4412, 4405,
            4356, 4415, 4415, 4412, 6772, 6747, 6750, 6743, 6758, 6749, 6749, 6750, 2347, 2308, 2305, 2312, 2361, 2306,
            2306, 2305, 2215, 2184, 2189, 2180, 2229, 2190, 2190, 2189, 3840, 3842, 3859, 3873, 3854, 3851, 3842, 3892,
            3854, 3869, 3842, 3911, 3841, 3854, 3851, 3842, 3930, 293, 318, 295, 295, 1168, 1231, 1237, 1222, 1241,
            1153, 1448, 1415, 1410, 1419, 1466, 1409, 1409, 1410, 932, 958, 907, 930, 929, 937, 936, 959, 904, 949, 932,
            958, 953, 1005, 3002, 2977, 3000, 3000, 924, 897, 2023, 1992, 1997, 1988, 2037, 1998, 1998, 1997, 8449,
            8494, 8491, 8482, 8467, 8488, 8488, 8491, 4221, 4223, 4206, 4188, 4213, 4214, 4222, 4223, 4200, 4169, 4211,
            4192, 4223, 4154, 4220, 4211, 4214, 4223, 4135, 464, 459, 466, 466, 8749, 8818, 8808, 8827, 8804, 8764};

    /**
     * 写文件到文件系统中
     *
     * @param stream
     * @param outFile
     * @return true写文件成功,false写文件失败
     */
    public static boolean writeStreamToFile(InputStream stream, File outFile) {
        // Stays false unless the copy and flush both complete, so a null argument or a caught
        // exception returns false.
        boolean isWriteSuc = false;

        // A null stream or a null file skips all work, and the method returns false after logging.
        if (null != stream && null != outFile) {
            try {
                // Only a missing file goes through the creation steps. An existing file is opened
                // as it is, and FileOutputStream truncates it, so its old contents are replaced
                // rather than appended to.
                if (false == exists(outFile)) {// 如果输出文件不存在，那么创建
                    // createParentDirs returns false when the parent already exists, so
                    // isDirectoryPath is checked first. That way an existing parent is not treated
                    // as a failure. Example: for /mnt/sdcard/a/b.txt with /mnt/sdcard/a present,
                    // the first test is false and the code goes on to createFile. With
                    // /mnt/sdcard/a absent, mkdirs runs, and only a failure there returns early.
                    if (false == isDirectoryPath(getParentPath(outFile)) && false == createParentDirs(outFile)) {// 创建输出文件目录
                        LoganLogger.debug(decode(132, 140, 423), decode(140, 173, 1800) + outFile.getAbsolutePath());
                        return false;
                    } else if (false == createFile(outFile)) {// 创建输出文件
                        // This branch is reached both when the parent already existed and when it
                        // was just created. createNewFile returning false ends the write.
                        LoganLogger.debug(decode(173, 181, 207), decode(181, 221, 5087) + outFile.getAbsolutePath());
                        return false;
                    }
                }

                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(outFile);

                    // 4 << 10 gives a 4096-byte copy buffer.
                    byte[] bBuffer = new byte[4 << 10];
                    int readSize = 0;
                    // Copies until read returns -1. Each write uses readSize, so a short final
                    // read of, say, 1000 bytes writes only those 1000. The input stream is never
                    // closed here, so the caller keeps ownership of it.
                    while ((readSize = stream.read(bBuffer)) != -1) {
                        fileOutputStream.write(bBuffer, 0, readSize);
                    }
                    fileOutputStream.flush();

                    // Set only after flush, so an exception during read, write or flush leaves the
                    // result false.
                    isWriteSuc = true;
                } finally {
                    // Closes the output stream on every path. closeStream may throw IOException,
                    // which the outer catch then logs.
                    closeStream(fileOutputStream);
                }
            } catch (Exception e) {
                // Any exception thrown in the block above is logged as a warning and is not
                // rethrown.
                LoganLogger.warn(decode(221, 229, 768), decode(229, 249, 8782), e);
            }
        }

        // Logs the target path, or a decoded placeholder when outFile is null, together with the
        // result.
        LoganLogger.debug(decode(249, 257, 2753), decode(257, 278, 2765) + ((null != outFile) ? outFile.getAbsolutePath() : decode(278, 282, 479)) + decode(282, 290, 4426) + isWriteSuc);

        return isWriteSuc;
    }

    /**
     * 读取存储卡是否挂载
     *
     * @return true sd卡挂载,false sd卡没挂载
     */
    public static boolean isExternalStorageMounted() {
        boolean isExternalStorageMounted = false;
        try {
            // Compares the state string from Environment with the text decoded from table entries
            // 0 to 6. Any exception leaves the result false.
            isExternalStorageMounted = Environment.getExternalStorageState().equals(decode(0, 7, 5544));
        } catch (Exception e) {
            LoganLogger.warn(decode(7, 15, 3565), decode(15, 32, 6825), e);
        }
        LoganLogger.debug(decode(32, 40, 3415), decode(40, 58, 7989) + isExternalStorageMounted);

        return isExternalStorageMounted;
    }

    /**
     * 获取sd卡上的路径
     *
     * @return String sdcard路径 形如"/mnt/sdcard"
     */
    public static String getExternalStoragePath() {
        // This call is not wrapped in try, unlike the other storage helpers, so an exception from
        // Environment reaches the caller.
        String extStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

        LoganLogger.debug(decode(342, 350, 2863), decode(350, 368, 6050) + extStoragePath);

        return extStoragePath;
    }

    /**
     * 获取父目录路径
     *
     * @param file 当前文件路径
     * @return 形如"/mnt/sdcard";"/data/data"
     */
    public static String getParentPath(File file) {
        // The empty string, not null, is returned for a null file, an empty absolute path, or a
        // path without a separator.
        String parentPath = "";

        if (null != file) {
            String path = file.getAbsolutePath();

            if (!StringUtils.isNullOrEmpty(path)) {
                // Splits the path at its last separator. Example: in /mnt/sdcard/a.txt the last
                // separator is at index 11, giving /mnt/sdcard. For /a.txt the index is 0 and the
                // result is the empty string.
                int pos = path.lastIndexOf(File.separator);

                if (-1 == pos) {
                    parentPath = "";
                } else {
                    parentPath = path.substring(0, pos);
                }
            }

            // Logs only when file is non-null. A null path is shown as a decoded placeholder.
            LoganLogger.debug(decode(457, 465, 1704), decode(465, 479, 7570) + ((null == path) ? decode(479, 483, 8380) : path) + decode(483, 496, 7402) + parentPath);
        }
        return parentPath;
    }

    /**
     * 删除文件
     *
     * @param file
     * @return true 删除成功, false 删除失败
     */
    public static boolean deleteFile(File file) {
        boolean isDeleteSuc = false;
        // exists covers both null and missing files, so delete runs only on a present file.
        // File.delete also returns false for a directory that still has entries.
        if (exists(file)) {
            isDeleteSuc = file.delete();
        }
        LoganLogger.debug(decode(527, 535, 7093), decode(535, 546, 1717) + ((file != null) ? file.getAbsolutePath() : decode(546, 550, 9347)) + decode(550, 558, 1045) + isDeleteSuc);
        return isDeleteSuc;

    }

    /**
     * 创建文件
     *
     * @param file
     * @return true 创建成功, false 创建失败
     */
    public static boolean createFile(File file) {
        boolean isCreateSuc = false;
        try {
            // The short-circuit returns false for a null file without dereferencing it.
            // createNewFile returns false when the file already exists, so an existing file counts
            // as a failed creation.
            isCreateSuc = (null != file) && file.createNewFile();
        } catch (IOException e) {
            LoganLogger.warn(decode(558, 566, 2259), decode(566, 579, 9973), e);
        }
        LoganLogger.debug(decode(579, 587, 9409), decode(587, 601, 3174) + ((file != null) ? file.getAbsolutePath() : decode(601, 605, 1452)) + decode(605, 613, 3594) + isCreateSuc);
        return isCreateSuc;
    }

    /**
     * 计算目录大小
     *
     * @param dir 目标目录
     * @return 目录的大小
     */
    private static long getDirSize(File dir) {
        long size = 0;
        try {
            // A null dir returns 0. A missing path or a regular file also gives 0, because isDir
            // is then false and nothing is listed.
            if (dir != null) {
                boolean isDir = (dir != null && dir.exists() && dir.isDirectory());

                LoganLogger.debug(decode(757, 765, 1518), decode(765, 779, 973) + ((dir != null) ? dir.getAbsolutePath() : decode(779, 783, 3028)) + decode(783, 785, 956) + isDir);

                if (isDir) {
                    File[] files = dir.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        // Subdirectories recurse into getDirSize and other entries go through
                        // getFileSize. Each nested call catches its own exceptions, so an
                        // unreadable entry adds 0 and the walk continues. Example: a 100-byte file
                        // plus a subdirectory holding a 50-byte file totals 150.
                        if (files[i].isDirectory()) {
                            size += getDirSize(files[i]);
                        } else {
                            size += getFileSize(files[i]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception at this level stops the loop, but the sum gathered before it is still
            // returned.
            LoganLogger.warn(decode(785, 793, 1953), "", e);
        }
        // Every directory level, including each recursive one, writes its own total to the log.
        LoganLogger.debug(decode(793, 801, 8519), decode(801, 820, 4122) + ((dir != null) ? dir.getAbsolutePath() : decode(820, 824, 446)) + decode(824, 830, 8705) + size);
        return size;
    }

    /**
     * 计算文件大小
     *
     * @param file 目标文件
     * @return 文件的大小
     */
    private static long getFileSize(File file) {
        long size = 0;
        FileInputStream streamIn = null;
        try {
            if (null != file && exists(file)) {
                // Opening a FileInputStream throws for a file that cannot be opened for reading,
                // such as a directory or a file without read permission. Such a file falls into
                // the catch and reports size 0 instead of its length.
                streamIn = new FileInputStream(file);
                // The size is the value of File.length(), which is not capped at int range.
                size = file.length();
            }
        } catch (Exception e) {
            LoganLogger.warn(decode(698, 706, 4432), "", e);
        } finally {
            // Closed in finally, so the stream opened for the readability check is released
            // whether or not the length was read.
            if (null != streamIn) {
                try {
                    streamIn.close();
                } catch (Exception e) {
                    LoganLogger.warn(decode(706, 714, 6706), "", e);
                }
            }
        }
        LoganLogger.debug(decode(722, 730, 2273), decode(730, 747, 3943) + ((file != null) ? file.getAbsolutePath() : decode(747, 751, 331)) + decode(751, 757, 1212) + size);
        return size;
    }

    /**
     * 计算剩余空间
     *
     * @return long 返回为剩余空间
     */
    public static long getAvailableStorageSize() {
        long size = 0;
        try {
            // StatFs reads the file system that holds external storage. The block size and
            // free-block count are widened to long before they are multiplied. Example: 4096 bytes
            // times 1,000,000 free blocks gives 4,096,000,000, which fits in a long but would
            // overflow an int. Any exception leaves size 0.
            StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());

            // 获取block的size
            long blockSize = statfs.getBlockSize();

            // 获取上面块可用的块数
            long freeBlocks = statfs.getAvailableBlocks();

            // 计算当前可以用的空间
            size = freeBlocks * blockSize;
        } catch (Exception e) {
            LoganLogger.warn(decode(418, 426, 6292), "", e);
        }

        LoganLogger.debug(decode(426, 434, 767), decode(434, 457, 8310) + size);

        return size;
    }

    /**
     * 关闭OutputStream相关资源
     *
     * @param stream OutputStream对象
     * @throws IOException
     */
    public static void closeStream(OutputStream stream) throws IOException {
        // A null stream is ignored. Unlike most helpers here, an IOException from close propagates
        // to the caller.
        if (null != stream) {
            stream.close();
        }
    }

    /**
     * exist:判断文件是否存在
     *
     * @param file 需要判断文件
     * @return true 文件存在，false 文件不存在
     */
    public static boolean exists(File file) {
        boolean bSuc = false;
        // A null file yields false without touching the file system.
        bSuc = (null != file) && file.exists();
        // Every call writes a debug line, so callers such as deleteFile and writeStreamToFile
        // produce an extra log entry through this check.
        LoganLogger.debug(decode(58, 66, 1107), decode(66, 79, 5523) + ((file != null) ? file.getAbsolutePath() : decode(79, 83, 3940)) + decode(83, 85, 5899) + bSuc);
        return bSuc;
    }

    /**
     * createParentDirs:创建file对应目录
     *
     * @param file 需要创建对应目录的文件
     * @return true 创建成功,.false 创建失败
     */
    public static boolean createParentDirs(File file) {
        boolean bCreateDirSuc = false;
        if (null != file) {
            // getParentFile is null for a file given as a bare name with no directory part. In
            // that case nothing is created and the method returns false.
            File parentFile = file.getParentFile();
            // An existing parent is not created again, so the result is false there too. Callers
            // that must tell this case apart from a failure have to check the directory first, as
            // writeStreamToFile does.
            if (null != parentFile && !parentFile.exists()) {
                // mkdirs creates every missing ancestor, e.g. both a and b for
                // /mnt/sdcard/a/b/c.txt when neither exists.
                bCreateDirSuc = parentFile.mkdirs();
            }
        }
        LoganLogger.debug(decode(368, 376, 8731), decode(376, 385, 2595) + ((file != null) ? file.getAbsolutePath() : decode(385, 389, 7303)) + decode(389, 391, 5134) + bCreateDirSuc);
        return bCreateDirSuc;
    }

    /**
     * exist:判断文件是否存在
     *
     * @param path 需要判断文件路径 path to be check
     * @return true 文件存在,
     *         false 文件不存在
     */
    public static boolean existsPath(String path) {
        boolean bSuc = false;
        // A null or empty path gives false without building a File.
        if (!StringUtils.isNullOrEmpty(path)) {
            bSuc = new File(path).exists();
        }
        LoganLogger.debug(decode(290, 298, 8425), decode(298, 311, 5255) + ((null == path) ? decode(311, 315, 7052) : path) + decode(315, 317, 5483) + bSuc);
        return bSuc;
    }

    /**
     * isDirectoryPath:check path is directory.
     *
     * @param path 路径 path
     * @return true: directory,false: is not directory.
     */
    public static boolean isDirectoryPath(String path) {
        boolean bSuc = false;
        if (!StringUtils.isNullOrEmpty(path)) {
            File file = new File(path);
            // Both conditions must hold, so a path naming an existing regular file returns false.
            bSuc = file.exists() && file.isDirectory();
        }
        LoganLogger.debug(decode(391, 399, 3128), decode(399, 412, 1424) + ((null == path) ? decode(412, 416, 9403) : path) + decode(416, 418, 1611) + bSuc);
        return bSuc;
    }

    /**
     * renameFile:文件重命名.
     *
     * @param fileSrc     源文件
     * @param fileDescNew 重命名后文件名
     * @return true 重命名成功,false: 重命名失败.
     */
    public static boolean renameFile(File fileSrc, File fileDescNew) {
        boolean bRenamSuc = false;
        try {
            // If either file is null, the result stays false and renameTo is never called.
            // renameTo signals failure by returning false rather than by throwing.
            if (null != fileSrc && null != fileDescNew) {
                bRenamSuc = fileSrc.renameTo(fileDescNew);
            }
        } catch (Exception e) {
            LoganLogger.warn(decode(85, 93, 2974), decode(93, 99, 5882), e);
            bRenamSuc = false;
        }

        // The source and destination paths are joined directly in the message, with decoded
        // placeholders for null arguments.
        LoganLogger.debug(decode(99, 107, 6515), decode(107, 116, 3935) + ((null != fileSrc) ? fileSrc.getAbsolutePath() : decode(116, 120, 135))
                + ((null != fileDescNew) ? fileDescNew.getAbsolutePath() : decode(120, 124, 2622)) + decode(124, 132, 1742) + bRenamSuc);

        return bRenamSuc;
    }

    /**
     * getSize:文件/目录大小.
     *
     * @param file 目录或者文件
     * @return 文件/目录大小
     */
    public static long getSize(File file) {
        long size = 0;
        try {
            // A path that does not exist is not a directory, so it goes to getFileSize, which
            // returns 0 for it.
            if (file.isDirectory()) {
                size = getDirSize(file);
            } else {
                size = getFileSize(file);
            }
        } catch (Exception e) {
            LoganLogger.warn(decode(647, 655, 7575), "", e);
        }
        // The method expects a non-null file, because this log line reads its absolute path
        // outside the try.
        LoganLogger.debug(decode(655, 663, 4555), decode(663, 692, 3565) + file.getAbsolutePath() + decode(692, 698, 9115) + size);
        return size;
    }

    /**
     * getFileLength:文件长度.
     *
     * @param file 文件
     * @return 文件长度
     */
    public static long getFileLength(File file) {
        long length = 0;
        // Unlike getFileSize, this reads the length without opening the file, so a file without
        // read permission still reports its length. A null or missing file gives 0.
        if (exists(file)) {
            length = file.length();
        }
        LoganLogger.debug(decode(613, 621, 9747), decode(621, 635, 6846) + ((file != null) ? file.getAbsolutePath() : decode(635, 639, 3509)) + decode(639, 647, 9625) + length);
        return length;
    }

    /**
     * 删除文件
     *
     * @param path
     * @return true 删除成功, false 删除失败
     */
    public static boolean deleteFilePath(String path) {
        boolean isDeleteSuc = false;
        // existsPath filters out null, empty and missing paths. A new File is then built from the
        // same path to perform the delete.
        if (existsPath(path)) {
            isDeleteSuc = new File(path).delete();
        }
        LoganLogger.debug(decode(496, 504, 4613), decode(504, 515, 2641) + ((null == path) ? decode(515, 519, 1010) : path) + decode(519, 527, 7049) + isDeleteSuc);
        return isDeleteSuc;
    }

    /**
     * readStreamToBytes:读取流到byte[].
     *
     * @param inputStream 输入流
     * @return 流中字节数据
     */
    public static byte[] readStreamToBytes(InputStream inputStream) {
        byte[] bData = null;
        try {
            // A null stream returns null, while an empty stream returns a zero-length array, so
            // callers can tell the two cases apart.
            if (null != inputStream) {
                ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
                // 1024 << 1 gives a 2048-byte read buffer.
                byte[] buffer = new byte[1024 << 1];
                int readSize = 0;
                while ((readSize = inputStream.read(buffer)) != -1) {
                    byteArrayStream.write(buffer, 0, readSize);
                }
                // Assigned only once the stream reaches its end, so an exception mid-read discards
                // the bytes gathered so far and the method returns null. The input stream is left
                // open for the caller.
                bData = byteArrayStream.toByteArray();
            }
        } catch (Exception e) {
            LoganLogger.warn(decode(317, 325, 1314), decode(325, 342, 5683), e);
        }
        return bData;
    }

    // Rebuilds the string stored at [start, end) of the table, XOR-ing each entry with the key
    private static String decode(int start, int end, int key) {
        // Requires 0 <= start <= end <= table length. An end below start gives a negative array
        // size, and an end past the table throws ArrayIndexOutOfBoundsException. The result has
        // end - start characters, e.g. decode(0, 7, k) yields 7.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED_STRINGS[start + i] ^ key);
        }
        return new String(chars);
    }

}

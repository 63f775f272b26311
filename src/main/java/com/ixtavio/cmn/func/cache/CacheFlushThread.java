/*
 * Runs a background thread that, while holding a lock on the given file, rewrites that file every
 * 500 ms. Each write holds a version int followed by each entry's offset and end offset as two
 * longs. The constructor names the thread after the file and stores the file, version and entries
 * array. run takes a FileLocker on the file and loops until cancel sets the volatile stop flag
 * from another thread. If tryLock fails, run skips the loop and goes straight to unlock in its
 * finally block. Log messages come from decode, which XORs slices of one shared short table.
 */
package com.ixtavio.cmn.func.cache;

import com.ixtavio.cmn.an.logan.LoganLogger;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 缓存刷新线程
 */
public final class CacheFlushThread extends Thread {

    /**
     * Set once in the constructor and read into locals at the start of each pass. The constructor
     * keeps the caller's array reference, so the offsets written on each pass come from that same
     * SegmentDownloader array.
     */
    private File file;
    private int version;
    private SegmentDownloader[] entries;

    // 停止标记
    private volatile boolean stopped = false;

    /**
     * 构造器
     * 
     * @param file
     * @param version
     * @param entries
     */
    public CacheFlushThread(File file, int version, SegmentDownloader[] entries) {
        // The name is a decoded 17-character prefix plus the file's name. A null file throws
        // NullPointerException here, before any field is set.
        setName(decode(0, 17, 9118) + file.getName());
        setPriority(Thread.NORM_PRIORITY);
        this.file = file;
        this.version = version;
        this.entries = entries;
    }

    /**
     * Each pass rewrites the whole file from offset zero, because FileOutputStream opened without
     * append truncates it. The file therefore holds only the latest snapshot of 4 + 16 × entries
     * bytes; for example, 3 entries give 52 bytes.
     */
    @Override
    public final void run() {
        LoganLogger.debug(decode(17, 38, -24374), decode(38, 74, -20249));
        // 同步文件
        Lockable lock = new FileLocker(this.file);
        // Any exception escaping the lock attempt or the loop is logged and ends the thread.
        // unlock runs in finally whether or not tryLock succeeded.
        try {
            if (lock.tryLock()) {
                // stopped is volatile, so a cancel from another thread is seen at the next check.
                // A flush and sleep already under way finish first.
                while (!stopped) { // 线程标记是否被停止
                    File tf = this.file;
                    int tv = this.version;
                    SegmentDownloader[] te = this.entries;
                    LoganLogger.debug(decode(74, 95, -25789), decode(95, 119, -23033));

                    // 写入
                    if (tf != null && te != null && te.length > 0) {
                        DataOutputStream out = null;
                        FileOutputStream fout = null;
                        try {
                            fout = new FileOutputStream(tf);
                            out = new DataOutputStream(fout);
                            // DataOutputStream writes big-endian: one int version, then each
                            // entry's offset long and end-offset long in array order.
                            out.writeInt(tv);
                            for (int i = 0; i < te.length; i++) {
                                out.writeLong(te[i].getOffset());
                                out.writeLong(te[i].getEndOffset());
                            }
                        } catch (Exception e) {
                            // A failed write, including a null element in te, is logged and the
                            // loop carries on, so the next pass tries again after the sleep.
                            LoganLogger.warn(decode(140, 161, -21720), decode(161, 179, -18691), e);
                        } finally {
                            // Closing out also closes the fout it wraps, and a second close on a
                            // FileOutputStream does nothing. fout is still closed on its own if
                            // creating out failed.
                            try {
                                if (out != null) {
                                    out.close();
                                }
                                if (fout != null) {
                                    fout.close();
                                }
                            } catch (IOException e) {
                                LoganLogger.warn(decode(200, 221, -19888), "", e);
                            }
                        }
                    }
                    try {
                        LoganLogger.debug(decode(221, 242, -25995), decode(242, 264, -23395));
                        // The 500 ms sleep sets the flush interval. An interrupt is only logged
                        // and does not leave the loop, so cancel is what ends it.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        LoganLogger.debug(decode(264, 285, -24894), "", e);
                    }
                }
            }
        } catch (Exception e) {
            LoganLogger.warn(decode(397, 418, -18727), decode(418, 443, -21884), e);
        } finally {
            LoganLogger.debug(decode(443, 464, -19126), decode(464, 498, -25358));
            lock.unlock();
            LoganLogger.debug(decode(498, 519, -23023), decode(519, 555, -26054) + this.file);
        }
    }

    /**
     * 停止线程
     */
    public final void cancel() {
        // Only sets the flag. The thread exits after its current pass and sleep, then releases the
        // lock in run's finally block.
        this.stopped = true;
    }
    /**
     * Returns end - start characters, each being the table value at start + i XORed with key and
     * narrowed to char. For example, (0, 17) yields 17 characters and (17, 38) yields 21. If start
     * is greater than end, this throws NegativeArraySizeException.
     */
    private static String decode(int start, int end, int key) {

        char[] chars = new char[end - start];

        for (int i = 0; i < end - start; i++) {

            chars[i] = (char) (encodedStrings[(i + start)] ^ key);

        }

        return new String(chars);

    }

    // 将加密的字符串中每个字符的值存储如下
    private static short[] encodedStrings = {9210, 9201, 9193, 9200, 9202, 9201, 9215, 9210, 9153, 9203, 9201, 9200, 9207, 9194, 9201, 9196, 9153, -24434, -24411, -24387, -24412, -24410, -24411, -24405, -24402, -24441, -24411, -24412, -24413, -24386, -24411, -24392, -24418, -24414, -24392, -24401, -24405, -24402, -20317, -20344, -20336, -20343, -20341, -20344, -20346, -20349, -20310, -20344, -20343, -20338, -20333, -20344, -20331, -20301, -20337, -20331, -20350, -20346, -20349, -20281, -20332, -20333, -20346, -20331, -20333, -20281, -20331, -20334, -20343, -20343, -20338, -20343, -20352, -20279, -25849, -25812, -25804, -25811, -25809, -25812, -25822, -25817, -25842, -25812, -25811, -25814, -25801, -25812, -25807, -25833, -25813, -25807, -25818, -25822, -25817, -22928, -22923, -22930, -22925, -22942, -22953, -22936, -22924, -22962, -22935, -22943, -22936, -22957, -22936, -22975, -22930, -22933, -22942, -23001, -22924, -22925, -22938, -22923, -22925, -17943, -17982, -17958, -17981, -17983, -17982, -17972, -17975, -17952, -17982, -17981, -17980, -17959, -17982, -17953, -17927, -17979, -17953, -17976, -17972, -17975, -21652, -21689, -21665, -21690, -21692, -21689, -21687, -21684, -21659, -21689, -21690, -21695, -21668, -21689, -21670, -21636, -21696, -21670, -21683, -21687, -21684, -18806, -18801, -18796, -18807, -18792, -18771, -18798, -18802, -18764, -18797, -18789, -18798, -18775, -18798, -18757, -18796, -18799, -18792, -22550, -22591, -22567, -22592, -22590, -22591, -22577, -22582, -22557, -22591, -22592, -22585, -22566, -22591, -22564, -22534, -22586, -22564, -22581, -22577, -22582, -19948, -19905, -19929, -19906, -19908, -19905, -19919, -19916, -19939, -19905, -19906, -19911, -19932, -19905, -19934, -19964, -19912, -19934, -19915, -19919, -19916, -26063, -26086, -26110, -26085, -26087, -26086, -26092, -26095, -26056, -26086, -26085, -26084, -26111, -26086, -26105, -26079, -26083, -26105, -26096, -26092, -26095, -23318, -23313, -23308, -23319, -23304, -23347, -23310, -23314, -23340, -23309, -23301, -23310, -23351, -23310, -23333, -23308, -23311, -23304, -23363, -23304, -23309, -23303, -24954, -24915, -24907, -24916, -24914, -24915, -24925, -24922, -24945, -24915, -24916, -24917, -24906, -24915, -24912, -24938, -24918, -24912, -24921, -24925, -24922, -20466, -20443, -20419, -20444, -20442, -20443, -20437, -20434, -20473, -20443, -20444, -20445, -20418, -20443, -20424, -20450, -20446, -20424, -20433, -20437, -20434, -25922, -25963, -25971, -25964, -25962, -25963, -25957, -25954, -25929, -25963, -25964, -25965, -25970, -25963, -25976, -25938, -25966, -25976, -25953, -25957, -25954, -25894, -25953, -25964, -25954, -25894, -25976, -25969, -25964, -25964, -25965, -25964, -25955, -25900, -19595, -19618, -19642, -19617, -19619, -19618, -19632, -19627, -19588, -19618, -19617, -19624, -19643, -19618, -19645, -19611, -19623, -19645, -19628, -19632, -19627, -24583, -24602, -24582, -24640, -24601, -24593, -24602, -24625, -24608, -24603, -24596, -24663, -24581, -24596, -24603, -24596, -24600, -24582, -24596, -24625, -24608, -24603, -24596, -24635, -24602, -24598, -24606, -24663, -24582, -24580, -24598, -24598, -24596, -24582, -24582, -24665, -18787, -18762, -18770, -18761, -18763, -18762, -18760, -18755, -18796, -18762, -18761, -18768, -18771, -18762, -18773, -18803, -18767, -18773, -18756, -18760, -18755, -21824, -21781, -21773, -21782, -21784, -21781, -21787, -21792, -21815, -21781, -21782, -21779, -21776, -21781, -21770, -21808, -21780, -21770, -21791, -21787, -21792, -21852, -21770, -21775, -21782, -19186, -19163, -19139, -19164, -19162, -19163, -19157, -19154, -19193, -19163, -19164, -19165, -19138, -19163, -19144, -19170, -19166, -19144, -19153, -19157, -19154, -25418, -25443, -25467, -25444, -25442, -25443, -25453, -25450, -25409, -25443, -25444, -25445, -25466, -25443, -25472, -25434, -25446, -25472, -25449, -25453, -25450, -25390, -25449, -25444, -25450, -25390, -25472, -25465, -25444, -25444, -25445, -25444, -25451, -25380, -22955, -22914, -22938, -22913, -22915, -22914, -22928, -22923, -22948, -22914, -22913, -22920, -22939, -22914, -22941, -22971, -22919, -22941, -22924, -22928, -22923, -26038, -26027, -26039, -25997, -26028, -26020, -26027, -25988, -26029, -26026, -26017, -26086, -26040, -26017, -26026, -26017, -26021, -26039, -26017, -25988, -26029, -26026, -26017, -25994, -26027, -26023, -26031, -26086, -26039, -26033, -26023, -26023, -26017, -26039, -26039, -26092, -25625, -25652, -25644, -25651, -25649, -25652, -25662, -25657, -25618, -25652, -25651, -25654, -25641, -25652, -25647, -25609, -25653, -25647, -25658, -25662, -25657, -16977, -17020, -16996, -17019, -17017, -17020, -17014, -17009, -16986, -17020, -17019, -17022, -16993, -17020, -16999, -16961, -17021, -16999, -17010, -17014, -17009, -16949, -17010, -17019, -17009, -16949, -16999, -16994, -17019, -17019, -17022, -17019, -17012, -16955, -25699, -25726, -25698, -25692, -25725, -25717, -25726, -25685, -25724, -25727, -25720, -25651, -25698, -25704, -25714, -25714, -25720, -25698, -25698, -25661, -18572, -18593, -18617, -18594, -18596, -18593, -18607, -18604, -18563, -18593, -18594, -18599, -18620, -18593, -18622, -18588, -18600, -18622, -18603, -18607, -18604};

}

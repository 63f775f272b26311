/*
 * Background thread that takes a lock on a file and then, every 500 ms until cancelled, rewrites
 * that file with a progress record and reports the summed downloaded bytes to a listener. Each
 * record is an int fileId followed by three big-endian longs (start, downloaded, end) per segment,
 * so three segments give 4 + 3 × 24 = 76 bytes. Write failures of type Exception are logged, and
 * the loop keeps running. run calls unlock on each way out: a normal end, a caught Exception, or
 * any other Throwable, which is rethrown after the unlock.
 */
package com.ixtavio.cmn.func.download.task2;

import com.ixtavio.cmn.an.log.LogManager;
import com.ixtavio.cmn.func.download.block.DownloadBlock;
import com.ixtavio.cmn.func.cache.FileLocker;
import com.ixtavio.cmn.func.cache.Lockable;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public final class ProgressWriter extends Thread
{
    private File file;
    /**
     * Written as the leading int of every record, ahead of the segment entries.
     */
    private int fileId;
    List<? extends DownloadBlock> segments;
    DownloadBlock.ProgressListener listener;
    boolean reportEnabled;
    /**
     * Volatile so the loop sees a cancel made from another thread.
     */
    private volatile boolean cancelled = false;

    public ProgressWriter(File file, int fileId, List<? extends DownloadBlock> segments, DownloadBlock.ProgressListener listener)
    {
        // The thread name is a decoded prefix plus the file name, so file must be non-null here,
        // or getName throws a NullPointerException before any field is set.
        super(decrypt(0, 17, 4628) + file.getName());
        setPriority(Thread.NORM_PRIORITY);
        this.file = file;
        this.fileId = fileId;
        this.segments = segments;
        this.listener = listener;
        reportEnabled = true;
    }
    
    @Override
    public final void run() {
        LogManager.debug(decrypt(54, 80, -22850), decrypt(80, 121, -22234));
        // The lock is tied to this file; unlock is called on the same object after the loop.
        Lockable reader = new FileLocker(file);

        // Each way out (normal, caught exception, other throwable) logs and releases on its own.
        boolean failed = false;
        try {
            try {
                // If tryLock returns false, the loop is skipped entirely and run goes straight to
                // the normal exit path.
                if (reader.tryLock()) {
                    while (!cancelled) {
                        long nBytes;
                        // With a null or empty segment list, nothing is written on this pass, but
                        // the thread still sleeps and tries again.
                        if (((file) != null) && (segments != null) && (segments.size() > 0)) {
                            DataOutputStream dos = null;
                            FileOutputStream fos = null;
                            boolean writeFailed = false;
                            try {
                                try {
                                    // Opening without append truncates the file, so it only ever
                                    // holds the latest snapshot, never a growing log.
                                    fos = new FileOutputStream(file);
                                    dos = new DataOutputStream(fos);
                                    dos.writeInt(fileId);
                                    nBytes = 0;
                                    for (int i = 0; i < segments.size(); i++) {
                                        // Reads downloaded once, so the value written and the
                                        // value summed agree even if a download thread updates the
                                        // segment during this pass.
                                        long clen = segments.get(i).getDownloaded();
                                        dos.writeLong(segments.get(i).getStart());
                                        dos.writeLong(clen);
                                        dos.writeLong(segments.get(i).getEnd());
                                        // The sum is kept as a long, so totals past 2 GB stay exact.
                                        nBytes = nBytes + clen;
                                    }
                                    // Reported only after the full record is written; an exception
                                    // partway through skips the report for this pass.
                                    if ((reportEnabled) && (listener != null) && !cancelled) {
                                        listener.onProgress(nBytes);
                                    }
                                }
                                catch (Exception e) {
                                    // Swallowed so the loop continues; the flag routes closing to
                                    // the null-checked branch, because the constructors may have
                                    // failed before assigning dos or fos.
                                    writeFailed = true;
                                    LogManager.warn(decrypt(147, 173, -22510), decrypt(173, 191, -19793), e);
                                }
                            }
                            catch (Throwable t) {
                                // For errors that are not Exceptions, streams are closed here
                                // before rethrowing; the outer Throwable handler then unlocks and
                                // rethrows, ending the thread.
                                try {
                                    if (dos != null) {
                                        dos.close();
                                    }
                                    if (fos != null) {
                                        fos.close();
                                    }
                                }
                                catch (IOException e) {
                                    LogManager.warn(decrypt(217, 243, -25579), "", e);
                                }
                                throw t;
                            }
                            if (writeFailed) {
                                try {
                                    if (dos != null) {
                                        dos.close();
                                    }
                                    if (fos != null) {
                                        fos.close();
                                    }
                                }
                                catch (IOException e) {
                                    LogManager.warn(decrypt(191, 217, -25048), "", e);
                                }
                            } else {
                                // On success both streams were opened, so no null checks are
                                // needed. Closing dos also closes the underlying fos, and the file
                                // then holds a complete record.
                                try {
                                    dos.close();
                                    fos.close();
                                }
                                catch (IOException e) {
                                    LogManager.warn(decrypt(121, 147, -22569), "", e);
                                }
                            }
                        }
                        try {
                            // Sets the 500 ms write period; an interrupt is only logged, and the
                            // loop continues until cancel is called.
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            LogManager.debug(decrypt(243, 269, -24805), "", e);
                        }
                    }
                }
            }
            catch (Exception e) {
                // Reached for Exceptions that escape the inner handlers, such as one thrown by
                // tryLock. The flag sends control to the unlock-and-return block below.
                failed = true;
                LogManager.warn(decrypt(396, 422, -23342), decrypt(422, 452, -25715), e);
            }
        }
        catch (Throwable t) {
            // Unlocks before rethrowing, so the lock is released even when run ends abnormally.
            LogManager.debug(decrypt(579, 605, -19581), decrypt(605, 644, -24430));
            reader.unlock();
            LogManager.debug(decrypt(680, 706, -24215), decrypt(644, 680, -18977) + file);
            throw t;
        }

        // Same release as the normal path, with different log messages, then returns so the
        // normal-path unlock does not run a second time.
        if (failed) {
            LogManager.debug(decrypt(452, 478, -17980), decrypt(478, 517, -19813));
            reader.unlock();
            LogManager.debug(decrypt(517, 543, -18848), decrypt(543, 579, -16831) + file);
            return;
        }

        // Reached after the loop ends on cancel, or at once when tryLock returned false.
        LogManager.debug(decrypt(269, 295, -26202), decrypt(295, 334, -20791));
        reader.unlock();
        LogManager.debug(decrypt(334, 360, -18494), decrypt(360, 396, -17628) + file);
    }

    /**
     * Only sets the flag; a pass already in progress finishes, so the file may be rewritten once
     * more before the loop ends, up to about 500 ms later.
     */
    public final void cancel() {
        LogManager.debug(decrypt(17, 43, 8914), decrypt(43, 54, 7569));
        this.cancelled = true;
    }

    /**
     * XORs each entry in [start, end) with key and keeps the low 16 bits as a char, so the range
     * 0–17 used in the constructor gives a 17-character prefix.
     */
    private static String decrypt(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
    
    /**
     * Shared by every log message and the thread name; callers slice it with contiguous ranges
     * from 0 up to 706.
     */
    private static short[] encoded = {4708, 4710, 4731, 4723, 4710, 4721, 4711, 4711, 4683, 4729, 4731, 4730, 4733, 4704,
            4731, 4710, 4683, 8863, 8871, 8894, 8870, 8891, 8834, 8864, 8893, 8885, 8864, 8887, 8865, 8865, 8863, 8893,
            8892, 8891, 8870, 8893, 8864, 8838, 8890, 8864, 8887, 8883, 8886, 7650, 7653, 7678, 7649, 7644, 7678, 7679,
            7672, 7653, 7678, 7651, -22797, -22837, -22830, -22838, -22825, -22802, -22836, -22831, -22823, -22836,
            -22821, -22835, -22835, -22797, -22831, -22832, -22825, -22838, -22831, -22836, -22806, -22826, -22836,
            -22821, -22817, -22822, -22165, -22189, -22198, -22190, -22193, -22154, -22188, -22199, -22207, -22188,
            -22205, -22187, -22187, -22165, -22199, -22200, -22193, -22190, -22199, -22188, -22158, -22194, -22188,
            -22205, -22201, -22206, -22266, -22187, -22190, -22201, -22188, -22190, -22266, -22188, -22189, -22200,
            -22200, -22193, -22200, -22207, -22264, -22630, -22622, -22597, -22621, -22594, -22649, -22619, -22600,
            -22608, -22619, -22606, -22620, -22620, -22630, -22600, -22599, -22594, -22621, -22600, -22619, -22653,
            -22593, -22619, -22606, -22602, -22605, -22433, -22425, -22402, -22426, -22405, -22462, -22432, -22403,
            -22411, -22432, -22409, -22431, -22431, -22433, -22403, -22404, -22405, -22426, -22403, -22432, -22458,
            -22406, -22432, -22409, -22413, -22410, -19752, -19747, -19770, -19749, -19766, -19713, -19776, -19748,
            -19738, -19775, -19767, -19776, -19717, -19776, -19735, -19770, -19773, -19766, -24987, -24995, -25020,
            -24996, -25023, -24968, -24998, -25017, -25009, -24998, -25011, -24997, -24997, -24987, -25017, -25018,
            -25023, -24996, -25017, -24998, -24964, -25024, -24998, -25011, -25015, -25012, -25512, -25504, -25479,
            -25503, -25476, -25531, -25497, -25478, -25486, -25497, -25488, -25498, -25498, -25512, -25478, -25477,
            -25476, -25503, -25478, -25497, -25535, -25475, -25497, -25488, -25484, -25487, -24746, -24722, -24713,
            -24721, -24718, -24757, -24727, -24716, -24708, -24727, -24706, -24728, -24728, -24746, -24716, -24715,
            -24718, -24721, -24716, -24727, -24753, -24717, -24727, -24706, -24710, -24705, -26133, -26157, -26166,
            -26158, -26161, -26122, -26156, -26167, -26175, -26156, -26173, -26155, -26155, -26133, -26167, -26168,
            -26161, -26158, -26167, -26156, -26126, -26162, -26156, -26173, -26169, -26174, -20860, -20804, -20827,
            -20803, -20832, -20839, -20805, -20826, -20818, -20805, -20820, -20806, -20806, -20860, -20826, -20825,
            -20832, -20803, -20826, -20805, -20835, -20831, -20805, -20820, -20824, -20819, -20759, -20820, -20825,
            -20819, -20759, -20805, -20804, -20825, -20825, -20832, -20825, -20818, -20761, -18545, -18505, -18514,
            -18506, -18517, -18542, -18512, -18515, -18523, -18512, -18521, -18511, -18511, -18545, -18515, -18516,
            -18517, -18506, -18515, -18512, -18538, -18518, -18512, -18521, -18525, -18522, -17580, -17589, -17577,
            -17555, -17590, -17598, -17589, -17566, -17587, -17592, -17599, -17660, -17578, -17599, -17592, -17599,
            -17595, -17577, -17599, -17566, -17587, -17592, -17599, -17560, -17589, -17593, -17585, -17660, -17577,
            -17583, -17593, -17593, -17599, -17577, -17577, -17654, -23393, -23385, -23362, -23386, -23365, -23422,
            -23392, -23363, -23371, -23392, -23369, -23391, -23391, -23393, -23363, -23364, -23365, -23386, -23363,
            -23392, -23418, -23366, -23392, -23369, -23373, -23370, -25664, -25608, -25631, -25607, -25628, -25635,
            -25601, -25630, -25622, -25601, -25624, -25602, -25602, -25664, -25630, -25629, -25628, -25607, -25630,
            -25601, -25639, -25627, -25601, -25624, -25620, -25623, -25683, -25601, -25608, -25629, -18039, -17999,
            -18008, -18000, -18003, -18028, -17994, -18005, -18013, -17994, -18015, -17993, -17993, -18039, -18005,
            -18006, -18003, -18000, -18005, -17994, -18032, -18004, -17994, -18015, -18011, -18016, -19754, -19730,
            -19721, -19729, -19726, -19765, -19735, -19724, -19716, -19735, -19714, -19736, -19736, -19754, -19724,
            -19723, -19726, -19729, -19724, -19735, -19761, -19725, -19735, -19714, -19718, -19713, -19781, -19714,
            -19723, -19713, -19781, -19735, -19730, -19723, -19723, -19726, -19723, -19716, -19787, -18899, -18923,
            -18932, -18924, -18935, -18896, -18926, -18929, -18937, -18926, -18939, -18925, -18925, -18899, -18929,
            -18930, -18935, -18924, -18929, -18926, -18892, -18936, -18926, -18939, -18943, -18940, -16847, -16850,
            -16846, -16888, -16849, -16857, -16850, -16889, -16856, -16851, -16860, -16799, -16845, -16860, -16851,
            -16860, -16864, -16846, -16860, -16889, -16856, -16851, -16860, -16883, -16850, -16862, -16854, -16799,
            -16846, -16844, -16862, -16862, -16860, -16846, -16846, -16785, -19506, -19466, -19473, -19465, -19478,
            -19501, -19471, -19476, -19484, -19471, -19482, -19472, -19472, -19506, -19476, -19475, -19478, -19465,
            -19476, -19471, -19497, -19477, -19471, -19482, -19486, -19481, -24353, -24345, -24322, -24346, -24325,
            -24382, -24352, -24323, -24331, -24352, -24329, -24351, -24351, -24353, -24323, -24324, -24325, -24346,
            -24323, -24352, -24378, -24326, -24352, -24329, -24333, -24330, -24398, -24329, -24324, -24330, -24398,
            -24352, -24345, -24324, -24324, -24325, -24324, -24331, -24388, -19025, -19024, -19028, -19050, -19023,
            -19015, -19024, -19047, -19018, -19021, -19014, -18945, -19027, -19014, -19021, -19014, -19010, -19028,
            -19014, -19047, -19018, -19021, -19014, -19053, -19024, -19012, -19020, -18945, -19028, -19030, -19012,
            -19012, -19014, -19028, -19028, -18959, -24284, -24292, -24315, -24291, -24320, -24263, -24293, -24314,
            -24306, -24293, -24308, -24294, -24294, -24284, -24314, -24313, -24320, -24291, -24314, -24293, -24259,
            -24319, -24293, -24308, -24312, -24307};
}

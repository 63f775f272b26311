/*
 * Background thread that polls a DownloadBlock's downloaded total every 500 ms and passes it to a
 * progress listener until cancel is called. The reportEnabled flag and a non-null listener gate
 * each report. The volatile cancelled flag lets a cancel from another thread reach the loop. It
 * must be started with Thread.start, since calling run directly would block the caller in the
 * polling loop.
 */
package com.ixtavio.cmn.func.download.task2;

import com.ixtavio.cmn.an.log.LogManager;
import com.ixtavio.cmn.func.download.block.DownloadBlock;

public final class ProgressReporter extends Thread
{
    DownloadBlock segments;
    DownloadBlock.ProgressListener listener;
    boolean reportEnabled;
    /**
     * Volatile so that a write from the thread calling cancel is seen by the polling loop without
     * further locking.
     */
    private volatile boolean cancelled = false;

    public ProgressReporter(DownloadBlock segments, DownloadBlock.ProgressListener listener)
    {
        setPriority(Thread.NORM_PRIORITY);
        this.segments = segments;
        this.listener = listener;
        reportEnabled = true;
    }

    @Override
    public final void run() {
        LogManager.debug(decrypt(0, 27, -19395), decrypt(27, 69, -18709));
        while (!cancelled) {
            // Checks cancelled again, so a cancel that lands after the loop test but before this
            // point skips the report.
            if ((reportEnabled) && (listener != null) && !cancelled) {
                listener.onProgress(segments.getDownloaded());
            }
            try {
                // An interrupt does not end the loop; it is logged and polling goes on. Only
                // cancel stops the thread.
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                LogManager.debug(decrypt(69, 96, -21068), "", e);
            }
        }
    }

    /**
     * Only sets the flag and does not interrupt, so the thread may sleep up to 500 ms more before
     * the loop sees it and run returns.
     */
    public final void cancel() {
        cancelled = true;
    }

    /**
     * Same scheme as elsewhere: each entry in [start, end) is XORed with key, and the low 16 bits
     * become one char.
     */
    private static String decrypt(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
    
    private static short[] encoded = {-19346, -19372, -19373, -19366, -19375, -19368, -19347, -19377, -19374, -19366, -19377,
            -19368, -19378, -19378, -19344, -19374, -19373, -19372, -19383, -19374, -19377, -19351, -19371, -19377,
            -19368, -19364, -19367, -18760, -18814, -18811, -18804, -18809, -18802, -18757, -18791, -18812, -18804,
            -18791, -18802, -18792, -18792, -18778, -18812, -18811, -18814, -18785, -18812, -18791, -18753, -18813,
            -18791, -18802, -18806, -18801, -18741, -18792, -18785, -18806, -18791, -18785, -18741, -18791, -18786,
            -18811, -18811, -18814, -18811, -18804, -18747, -21017, -21027, -21030, -21037, -21032, -21039, -21020,
            -21050, -21029, -21037, -21050, -21039, -21049, -21049, -20999, -21029, -21030, -21027, -21056, -21029,
            -21050, -21024, -21028, -21050, -21039, -21035, -21040};
}

/*
 * Holds an exclusive lock on one file through a RandomAccessFile and its FileChannel, both opened
 * once in a constructor. tryLock takes the lock on that channel, and unlock releases it and then
 * closes the channel and the file, so one FileLocker serves one lock-and-release cycle. If opening
 * fails the fields stay null, and tryLock then just returns false.
 */
package com.ixtavio.cmn.func.cache;

import com.ixtavio.cmn.an.logan.LoganLogger;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public final class FileLocker implements Lockable {

    /**
     * Opened by a constructor and closed by unlock; each stays null when opening fails.
     */
    private RandomAccessFile raf;
    private FileChannel channel;
    /**
     * Set only by a successful tryLock and released by unlock.
     */
    private FileLock lock;

    /**
     * Opening errors are caught and logged rather than thrown, so a missing or unopenable file
     * shows up only later, as tryLock returning false.
     */
    public FileLocker(File file) {
        try {
            this.raf = new RandomAccessFile(file, decode(0,2,1704));
            this.channel = this.raf.getChannel();
        } catch (Exception e) {
            LoganLogger.warn(decode(2,16,5379),
                    decode(16,30,9751), e);
        }
    }

    /**
     * Behaves like the File constructor, but takes the path as a string.
     */
    public FileLocker(String filePath) {
        try {
            this.raf = new RandomAccessFile(filePath, decode(30,32,5446));
            this.channel = this.raf.getChannel();
        } catch (Exception e) {
            LoganLogger.warn(decode(32,46,649),
                    decode(46,60,4938), e);
        }
    }

    @Override
    public final boolean tryLock() {
        // FileChannel.lock() with no arguments waits until an exclusive lock on the whole file can
        // be held. The result is false when the channel was never opened or lock() throws, for
        // example on an already closed channel or when this JVM already holds an overlapping lock
        // on the same file.
        boolean isLocked = false;
        if (this.channel != null) {
            try {
                this.lock = this.channel.lock();
                isLocked = true;
            } catch (Exception e) {
                LoganLogger.warn(decode(60,74,566),
                        decode(74,89,401), e);
            }
        }
        LoganLogger.debug(decode(89,103,6081),
                decode(103,126,8035) + isLocked);
        return isLocked;
    }

    @Override
    public final void unlock() {
        // The order is lock, then channel, then file. One try covers all three steps, so an
        // exception in one step skips the steps after it.
        try {
            if (this.lock != null) {
                this.lock.release();
            }
            if (this.channel != null) {
                this.channel.close();
            }
            if (this.raf != null) {
                this.raf.close();
            }
        } catch (Exception e) {
            LoganLogger.warn(decode(126,140,19),
                    decode(140,155,1741), e);
        }
    }

    /**
     * Read only through decode, which takes a slice of this table and XORs it with a key that each
     * call site chooses.
     */
    private static short encoded[] = {
        (short)1754, (short)1759, (short)5445, (short)5482,
        (short)5487, (short)5478, (short)5455, (short)5484,
        (short)5472, (short)5480, (short)5446, (short)5485,
        (short)5476, (short)5482, (short)5485, (short)5478,
        (short)9809, (short)9854, (short)9851, (short)9842,
        (short)9819, (short)9848, (short)9844, (short)9852,
        (short)9810, (short)9849, (short)9840, (short)9854,
        (short)9849, (short)9842, (short)5428, (short)5425,
        (short)719, (short)736, (short)741, (short)748,
        (short)709, (short)742, (short)746, (short)738,
        (short)716, (short)743, (short)750, (short)736,
        (short)743, (short)748, (short)4876, (short)4899,
        (short)4902, (short)4911, (short)4870, (short)4901,
        (short)4905, (short)4897, (short)4879, (short)4900,
        (short)4909, (short)4899, (short)4900, (short)4911,
        (short)624, (short)607, (short)602, (short)595,
        (short)634, (short)601, (short)597, (short)605,
        (short)627, (short)600, (short)593, (short)607,
        (short)600, (short)595, (short)496, (short)498,
        (short)480, (short)484, (short)504, (short)483,
        (short)500, (short)471, (short)504, (short)509,
        (short)500, (short)477, (short)510, (short)498,
        (short)506, (short)6023, (short)6056, (short)6061,
        (short)6052, (short)6029, (short)6062, (short)6050,
        (short)6058, (short)6020, (short)6063, (short)6054,
        (short)6056, (short)6063, (short)6052, (short)7938,
        (short)7936, (short)7954, (short)7958, (short)7946,
        (short)7953, (short)7942, (short)7973, (short)7946,
        (short)7951, (short)7942, (short)7983, (short)7948,
        (short)7936, (short)7944, (short)8003, (short)7953,
        (short)7942, (short)7952, (short)7958, (short)7951,
        (short)7959, (short)8030, (short)85, (short)122,
        (short)127, (short)118, (short)95, (short)124,
        (short)112, (short)120, (short)86, (short)125,
        (short)116, (short)122, (short)125, (short)118,
        (short)1727, (short)1704, (short)1697, (short)1704,
        (short)1708, (short)1726, (short)1704, (short)1675,
        (short)1700, (short)1697, (short)1704, (short)1665,
        (short)1698, (short)1710, (short)1702
    };

    // Rebuilds a string from a slice of the table, each char XOR-ed with the given key
    private static String decode(int start,int end,int size){
        // Slices are half-open, with start included and end excluded, so decode(0,2,k) yields two
        // characters.
        char[] cyphertextArray = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            cyphertextArray[i] = (char) (encoded[start+i] ^ size);
        }
        return new String(cyphertextArray);
    }

}

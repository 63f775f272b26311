package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;
import java.util.Map;

/**
 * A lock on a lock file, kept between processes. A lock this process already holds on the file
 * counts as held by another.
 */
public final class FileLock {
    private final RandomAccessFile file;
    private final java.nio.channels.FileLock lock;

    // Handles that met a lock this process already holds; closing them would drop that lock.
    private static final Map<String, RandomAccessFile> RETAINED = new HashMap<>();

    private FileLock(RandomAccessFile file, java.nio.channels.FileLock lock) {
        this.file = file;
        this.lock = lock;
    }

    private static RandomAccessFile open(String path) throws IOException {
        File f = new File(path);
        File parent = f.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return new RandomAccessFile(f, "rw");
    }

    /**
     * Waits for the exclusive lock.
     */
    public static FileLock lock(String path) throws Exception {
        RandomAccessFile file = open(path);
        try {
            return new FileLock(file, file.getChannel().lock());
        } catch (Exception e) {
            file.close();
            throw e;
        }
    }

    /**
     * The exclusive lock, or null when someone holds the file.
     */
    public static synchronized FileLock tryLock(String path) throws Exception {
        RandomAccessFile file = RETAINED.remove(path);
        if (file == null) {
            file = open(path);
        }
        java.nio.channels.FileLock lock = null;
        try {
            lock = file.getChannel().tryLock();
        } catch (OverlappingFileLockException ignored) {
            RETAINED.put(path, file);
            return null;
        }
        if (lock == null) {
            file.close();
            return null;
        }
        return new FileLock(file, lock);
    }

    public static FileLock tryLockExclusive(String path) throws Exception {
        return tryLock(path);
    }

    /**
     * A shared lock that tells others the file is in use; the holder's pid is written into it.
     */
    public static FileLock lockWithPid(String path, int pid) throws Exception {
        RandomAccessFile file = open(path);
        try {
            FileChannel channel = file.getChannel();
            java.nio.channels.FileLock lock = channel.lock(0, Long.MAX_VALUE, true);
            file.setLength(0);
            file.writeInt(pid);
            return new FileLock(file, lock);
        } catch (Exception e) {
            file.close();
            throw e;
        }
    }

    public void unlock() {
        try {
            if (lock.isValid()) {
                lock.release();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void close() {
        IoUtils.closeQuietly(file);
    }
}

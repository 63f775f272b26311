/*
 * Non-blocking form of a per-key lock. acquire tries the key's in-memory lock first, then the file
 * lock. It returns null if either one is busy or the file lock throws, and it frees the in-memory
 * lock before doing so. release frees the file lock and then the in-memory lock.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.lock;

import com.bytedance.sdk.openadsdk.preload.geckox.utils.ErrorReporter;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileLock;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TryFileLock {
  private static final Map<String, Lock> lockMap = new HashMap<>();

  private String key;
  private FileLock fileLock;

  public static TryFileLock acquire(String key) throws Exception {
    synchronized (lockMap) {
      Lock innerLock = lockMap.get(key);
      if (innerLock == null) {
        innerLock = new ReentrantLock();
        lockMap.put(key, innerLock);
      }
      if (!innerLock.tryLock()) {
        // fail;
        return null;
      }
      FileLock fileLock;
      try {
        fileLock = FileLock.tryLock(key);
      } catch (Exception e) {
        innerLock.unlock();
        ErrorReporter.report(new RuntimeException(e));
        return null;
      }
      if (fileLock == null) {
        // fail;
        innerLock.unlock();
        return null;
      }
      return new TryFileLock(key, fileLock);
    }
  }

  private TryFileLock(String key, FileLock fileLock) {
    this.key = key;
    this.fileLock = fileLock;
  }

  public void release() {
    synchronized (lockMap) {
      try {
        fileLock.unlock();
        fileLock.close();
      } finally {
        Lock innerLock = lockMap.get(key);
        // ReentrantLock.unlock must run on the thread that called acquire; on any other thread it
        // throws IllegalMonitorStateException.
        innerLock.unlock();
      }
    }
  }
}

/*
 * Serializes work on a key across processes and threads. acquire takes a process-wide lock, then
 * the file lock for the key, then a per-key in-memory lock, and release gives them back. The
 * process-wide lock stays held from acquire until release, so the thread that called acquire must
 * also call release.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.lock;

import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileLock;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FileLockGuard {
  private static final Map<String, Lock> lockMap = new HashMap<>();
  private static ReentrantLock globalLock = new ReentrantLock();

  private String key;
  private FileLock fileLock;

  public static FileLockGuard acquire(String key) throws Exception {
    FileLockGuard.globalLock.lock();
    try {
      FileLock fileLock = FileLock.lock(key);

      Lock innerLock = lockMap.get(key);
      if (innerLock == null) {
        innerLock = new ReentrantLock();
        lockMap.put(key, innerLock);
      }
      // On success globalLock is not released here. Only release frees it, so other threads block
      // in acquire until then, while the same thread may re-enter.
      innerLock.lock();
      return new FileLockGuard(key, fileLock);
    }catch (Exception e){
      FileLockGuard.globalLock.unlock();
      throw e;
    }
  }

  private FileLockGuard(String key, FileLock fileLock) {
    this.key = key;
    this.fileLock = fileLock;
  }

  public void release() {
    try {
      fileLock.unlock();
      fileLock.close();
      Lock innerLock = lockMap.get(key);
      if(innerLock != null){
        innerLock.unlock();
      }
    } finally {
      FileLockGuard.globalLock.unlock();
    }
  }
}

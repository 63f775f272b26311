/*
 * Counts how often this process holds each path, and keeps one pid-tagged file lock per path while
 * that count is above zero. removeDirectory deletes the parent directory only when it gets an
 * exclusive lock and this process holds no references. retain and release must pair up on the
 * count, and every method synchronizes on pairMap, which guards both the map and the counts.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.lock;

import android.os.Process;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.utils.ExecutorHolder;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileLock;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class FileLockRefs {
  private static final Map<String, Pair<FileLock, AtomicLong>> pairMap = new HashMap<>();

  public static void removeDirectory(String path) throws Exception {
    synchronized (pairMap) {
      // A null result means the exclusive lock could not be taken, and the directory is left where
      // it is.
      FileLock fileLock = FileLock.tryLockExclusive(path);
      if (fileLock == null) {
        return;
      } else {
        Pair<FileLock, AtomicLong> refPair = pairMap.get(path);
        if(refPair == null || refPair.second.get() == 0){
          // 可以删除
        }else{
          // still referenced by this process: give the lock back in its shared form
          fileLock.unlock();
          fileLock.close();
          // The existing count is kept with the new lock, so later release calls still balance
          // earlier retain calls.
          pairMap.put(path, new Pair<>(FileLock.lockWithPid(path, Process.myPid()), refPair.second));
          return;
        }
      }

      // move the directory aside first, then delete it in the background
      File directory = new File(path).getParentFile();
      final File trashDirectory = new File(directory.getAbsolutePath() + decodeString(48, 64, 7066));
      // Renaming first takes the directory off its path at once while the exclusive lock is held,
      // and the slower recursive delete then runs on the executor. If the rename fails, the lock
      // is dropped and nothing is deleted.
      if (directory.renameTo(trashDirectory)) {
        fileLock.unlock();
        fileLock.close();
        ExecutorHolder.getExecutor().execute(new Runnable() {
          @Override
          public void run() {
            FileUtils.delete(trashDirectory);
          }
        });
      } else {
        fileLock.unlock();
        fileLock.close();
      }
    }
  }

  public static void retain(String key) throws Exception {
    synchronized (pairMap) {
      Pair<FileLock, AtomicLong> refPair = pairMap.get(key);
      if (refPair == null) {
        // The first retain for a key takes the pid lock and starts the count at 0, which the
        // increment below turns into 1.
        FileLock fileLock = FileLock.lockWithPid(key, Process.myPid());
        refPair = new Pair<>(fileLock, new AtomicLong(0L));
        pairMap.put(key, refPair);
      }
      refPair.second.incrementAndGet();
    }
  }

  public static void release(String key) throws Exception {
    synchronized (pairMap) {
      Pair<FileLock, AtomicLong> refPair = pairMap.get(key);
      if (refPair == null) {
        throw new RuntimeException(decodeString(24, 48, 2739));
      }
      // Example: two retain calls give a count of 2. The first release leaves 1 and keeps the
      // lock. The second reaches 0, unlocks and removes the entry. A third throws because the
      // entry is gone.
      long count = refPair.second.decrementAndGet();
      if(count < 0){
        throw new RuntimeException(decodeString(0, 24, 3279));
      }else if(count == 0){
        refPair.first.unlock();
        pairMap.remove(key);
      }
    }
  }

  private static String decodeString(int i, int i2, int i3) {
    char[] cArr = new char[i2 - i];
    for (int i4 = 0; i4 < i2 - i; i4++) {
      cArr[i4] = (char) (encodedStrings[i + i4] ^ i3);
    }
    return new String(cArr);
  }

  private static short[] encodedStrings = {3258, 3260, 3238, 3233, 3240, 3297, 3235, 3232, 3244, 3236, 3311, 3244, 3232, 3258, 3233, 3259, 3311, 3238, 3235, 3235, 3242, 3240, 3246, 3235, 2758, 2752, 2778, 2781, 2772, 2717, 2783, 2780, 2768, 2776, 2707, 2778, 2783, 2783, 2774, 2772, 2770, 2783, 2707, 2752, 2759, 2770, 2759, 2774, 7095, 7095, 7146, 7167, 7156, 7166, 7155, 7156, 7165, 7095, 7166, 7167, 7158, 7167, 7150, 7167};

}

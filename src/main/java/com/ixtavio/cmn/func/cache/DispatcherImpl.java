/*
 * Fills the cache for one request. A probe learns the file length, and the file is split into
 * ranges that SegmentDownloader tasks write on the heavy pool, while execute blocks on a latch
 * until they end. The returned CachePolicy is the only sign of success. A missing length or an
 * unfinished range gives a disabled policy with maxAge -1.
 */
package com.ixtavio.cmn.func.cache;

import android.content.Context;

import com.ixtavio.cmn.an.io.file.FileUtils;
import com.ixtavio.cmn.an.net.NetClient;
import com.ixtavio.cmn.an.net.NetResponse;
import com.ixtavio.cmn.an.threadpool.AsyncExecutor;
import com.ixtavio.cmn.func.request.CachePolicy;
import com.ixtavio.cmn.func.request.Dispatcher;
import com.ixtavio.cmn.func.request.NetRequest;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * Downloads a request's file in up to three ranges with SegmentDownloader into a part file, while
 * CacheFlushThread records their offsets, then moves the part file to its cache file. The policy
 * it returns is enabled when the file is complete; maxAge holds its size.
 */
public final class DispatcherImpl implements Dispatcher {

    @Override
    public CachePolicy execute(Context context, NetRequest request) throws Exception {
        File target = FileResolver.getCacheFile(context, request);
        File part = FileResolver.resolveCacheFile(context, request);
        // -1 for a null or non-200 probe answer, which skips the download entirely.
        long length = probeLength(context, request);
        boolean complete = false;
        if (target != null && part != null && length > 0) {
            // Clears any leftover part file so old bytes don't mix with the new ranges.
            FileUtils.deleteFile(part);
            // One range per full MiB, kept within 1 to 3: 500 KiB gives 1, 2.5 MiB gives 2, and 10
            // MiB gives 3.
            int count = (int) Math.min(3, Math.max(1, length / (1024 * 1024)));
            CountDownLatch latch = new CountDownLatch(count);
            SegmentDownloader[] parts = new SegmentDownloader[count];
            long size = length / count;
            for (int i = 0; i < count; i++) {
                long start = i * size;
                // The last range takes the remainder: for length 10 and count 3, size is 3, giving
                // 0-2, 3-5 and 6-9.
                long end = i == count - 1 ? length - 1 : start + size - 1;
                parts[i] = new SegmentDownloader(context, request, start, start, end, latch);
            }
            File record = new File(part.getPath() + ".cfg");
            CacheFlushThread flush = new CacheFlushThread(record, count, parts);
            flush.start();
            for (SegmentDownloader downloader : parts) {
                AsyncExecutor.executeHeavy(downloader);
            }
            // Blocks the calling thread until the latch, sized to the range count, reaches zero.
            latch.await();
            flush.cancel();
            complete = true;
            for (SegmentDownloader downloader : parts) {
                complete &= downloader.isFinished();
            }
            // Short-circuit order means the rename happens only when every range finished and the
            // part file has exactly the probed length.
            complete = complete && part.length() == length && FileUtils.renameFile(part, target);
            if (complete) {
                // Waits for the flush thread to exit before deleting the record, so the thread
                // can't write it again; on failure the record and part file stay on disk.
                flush.join();
                FileUtils.deleteFile(record);
            }
        }
        // maxAge carries the byte length here, not a time.
        return new CachePolicy(new CachePolicy.Builder().setEnabled(complete).setMaxAge(complete ? length : -1));
    }

    private static long probeLength(Context context, NetRequest request) {
        long id = NetClient.nextRequestId();
        try {
            NetResponse response = NetClient.request(context, id, request.client);
            return response != null && response.code == 200 ? response.length : -1;
        } finally {
            // Clears this probe's caches whether the request returns or throws.
            NetClient.clearCaches(id);
        }
    }
}

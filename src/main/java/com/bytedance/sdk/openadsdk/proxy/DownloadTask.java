/*
 * Downloads one URL into a cache file, resuming from the file's current length. run marks the file
 * in use and calls loadWithRetries. That method walks the HostRotator entries until one
 * fetchAndStore attempt returns normally. run then records the elapsed time, releases the file and
 * notifies the finish listener. fetchAndStore skips the network when the file has already reached
 * maxBytes or the stored entry's length. Otherwise it requests the remaining range, validates the
 * response and its length against the stored entry, saves the entry and appends the body. While
 * appending it counts bytes, reports progress and, when there is a parent request, wakes threads
 * waiting on lock.
 */
package com.bytedance.sdk.openadsdk.proxy;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.core.error.ResponseError;
import com.bytedance.sdk.core.error.TimeoutError;
import com.bytedance.sdk.openadsdk.proxy.cache.CacheStorage;
import com.bytedance.sdk.openadsdk.proxy.cache.CacheEntry;
import com.bytedance.sdk.openadsdk.proxy.cache.CacheEntryDb;
import com.bytedance.sdk.openadsdk.proxy.exception.ProxyCancelledException;
import com.bytedance.sdk.openadsdk.proxy.exception.ProxyRequestException;
import com.bytedance.sdk.openadsdk.proxy.exception.ProxyMismatchException;
import com.bytedance.sdk.openadsdk.proxy.net.HttpResponse;
import com.bytedance.sdk.openadsdk.proxy.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.List;

class DownloadTask extends AbstractDownloader {
    private final int maxBytes;
    private final Listener finishListener;
    /**
     * Set by loadWithRetries just before it gives up on these errors; volatile so other threads
     * reading the getters see the value.
     */
    private volatile ProxyMismatchException mismatchError;
    private volatile FileAccessor.FileAccessException httpError;
    /**
     * The task itself, assigned in the constructor; with a parent request every written chunk
     * calls notifyAll on it.
     */
    final Object lock;
    final Object tag;

    DownloadTask(DownloadTask.Builder builder) {
        super(builder.scheduler, builder.storage);

        this.maxBytes = builder.maxSize;
        this.finishListener = builder.listener;
        this.lock = this;

        this.url = builder.url;
        this.filePath = builder.filePath;
        this.headers = builder.headers;
        this.source = builder.source;
        this.parent = builder.parent;
        this.tag = builder.tag;
    }

    /**
     * Returns true as soon as one fetchAndStore returns normally. That includes its early returns
     * for an already full file, a null response or the size limit. ProxyRequestException and IOException
     * let the loop continue with the next chunk. CacheFileException, ProxyMismatchException and any
     * other Throwable end it with false. Cancellation is checked before each chunk, and that
     * ProxyCancelledException reaches run.
     */
    private boolean loadWithRetries() throws ProxyCancelledException, ResponseError {
        while (source.hasNext()) {
            checkCancelled();

            HostRotator.HostEntry chunk = source.next();

            try {
                fetchAndStore(chunk);
                return true;
            } catch (ProxyRequestException h_e) {
                // The failing entry is marked before the loop moves on to the next entry.
                chunk.markFailed();
                onError(isPreloadable(), url, h_e);
            } catch (FileAccessor.FileAccessException cfe) {
                httpError = cfe;
                onError(isPreloadable(), url, cfe);
                return false;
            } catch (ProxyMismatchException me) {
                mismatchError = me;
                if (ProxyManager.debugEnabled) {
                    Log.e(decode(580, 602, 1144), Log.getStackTraceString(me));
                }
                return false;
            } catch (IOException io_e) {
                // A timeout marks the entry slow, not failed, and the loop still continues with
                // the next entry.
                if (io_e instanceof SocketTimeoutException) {
                    chunk.markSlow();
                }

                // After cancellation the error is not passed to onError, only logged in debug
                // mode, and the next checkCancelled ends the loop.
                if (!isCancelled()) {
                    onError(isPreloadable(), url, io_e);
                } else if (ProxyManager.debugEnabled) {
                    if (decode(602, 610, 5241).equalsIgnoreCase(io_e.getMessage())) {
                        Log.w(decode(610, 632, 2527), decode(632, 652, 607));
                    } else {
                        Log.e(decode(652, 674, 3102), Log.getStackTraceString(io_e));
                    }
                }
            } catch (Throwable ignored) {
                if (ProxyManager.debugEnabled) {
                    Log.e(decode(558, 580, 6832), Log.getStackTraceString(ignored));
                }

                return false;
            }
        }
        // Every host entry was tried without a normal return.
        return false;
    }

    private void fetchAndStore(HostRotator.HostEntry chunk) throws IOException, FileAccessor.FileAccessException, ProxyMismatchException, ProxyCancelledException, ResponseError {
        final File targetFile = scheduler.getFile(filePath);
        // The existing file length is the resume offset: 0 for a new file, otherwise the bytes
        // already on disk.
        final long fileLength = targetFile.length();
        // maxBytes of 0 or less means no limit. Example: maxBytes 1000 and a 1000-byte file return
        // at once without a request.
        if (maxBytes > 0 && fileLength >= maxBytes) {
            if (ProxyManager.debugEnabled) {
                Log.i(decode(0, 22, 4475), decode(22, 51, 2236) + filePath + decode(51, 70, 3564) + fileLength + decode(70, 77, 9536) + maxBytes);
            }
            return;
        }

        // check cached entry
        int sourceType = getSourceType();
        CacheEntry entry = storage.get(filePath, sourceType);
        // Also returns early with no request when the file already holds at least the content
        // length recorded for this path and source type.
        if (entry != null && fileLength >= entry.length) {
            if (ProxyManager.debugEnabled) {
                Log.i(decode(77, 99, 3299), decode(99, 128, 4700) + filePath);
            }
            return;
        }

        checkCancelled();

        int startByte = (int) fileLength;
        HttpResponse response = sendRequest(chunk, startByte, maxBytes, decode(128, 131, 5771));
        // A null response comes only from skipOnce here; returning normally makes loadWithRetries
        // report success.
        if (response == null) return;

        FileAccessor writeResource = null;
        // Stays true on every exit except reaching end of stream, including the size-limit return
        // below.
        boolean failed = true;
        try {
            checkCancelled();

            // A non-null message rejects the response; turning it into ProxyRequestException lets
            // loadWithRetries try the next host entry.
            String message = IoUtils.checkResponse(response, parent == null && ProxyManager.cacheEnabled, true);
            if (message != null) {
                throw new ProxyRequestException(message + decode(508, 518, 7072) + url + decode(518, 525, 3301) + chunk);
            }

            int expectedSize = IoUtils.getContentLength(response);
            // Example: a stored length of 5000 against a response length of 4000 throws, and that
            // ends the whole load without trying other hosts.
            if (entry != null && entry.length != expectedSize) {
                if (ProxyManager.debugEnabled) {
                    Log.e(decode(131, 153, 6079), decode(153, 184, 7661) + entry.length + decode(184, 186, 1680) + expectedSize + decode(186, 193, 9524) + filePath);
                }
                throw new ProxyMismatchException(decode(193, 231, 4029) + entry.length + decode(231, 245, 133) + expectedSize + decode(245, 255, 6935) + url + decode(255, 269, 6869) + chunk + decode(269, 285, 6123) + entry.info);
            }

            // Re-reading the saved entry makes expectedSize the stored full length (0 if none),
            // used as the progress total; reportProgress ignores 0.
            IoUtils.saveCacheEntry(response, storage, filePath, sourceType);
            entry = storage.get(filePath, sourceType);
            expectedSize = entry == null ? 0 : entry.length;

            InputStream in = response.getInputStream();
            // The access mode string depends on ProxyManager.syncWrites.
            writeResource = new FileAccessor(targetFile, ProxyManager.syncWrites ? decode(285, 288, 1929) : decode(288, 290, 2584));
            // Seeking to the old length appends new bytes after the data already cached.
            writeResource.seek(fileLength);

            if (ProxyManager.debugEnabled) {
                Log.i(decode(290, 312, 1775), decode(312, 332, 1397) + fileLength);
            }

            int count;
            byte[] buf = new byte[8192];
            // Loops until read returns -1; a zero-byte read only rechecks cancellation and the
            // size limit.
            while ((count = in.read(buf)) >= 0) {
                checkCancelled();

                if (count > 0) {
                    writeResource.write(buf, 0, count);
                    // startByte tracks the absolute file position. Example: resuming at 4096 and
                    // reading 8192 gives 12288, so progress is file position over full length.
                    startByte += count;
                    if (parent != null) {
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    }
                    // Counts only bytes received by this task, not bytes that were already on
                    // disk.
                    bytesRead.addAndGet(count);
                    reportProgress(expectedSize, startByte);
                }

                // stopping at the size limit leaves the task unfinished
                if (maxBytes > 0 && startByte >= maxBytes) {
                    if (ProxyManager.debugEnabled) {
                        Log.w(decode(332, 354, 5342), decode(354, 406, 665) + startByte + decode(406, 413, 8324) + maxBytes);
                    }
                    return;
                }

                checkCancelled();
            }

            // Reached only at end of stream, the single path that marks the task completed.
            failed = false;
            markCompleted();
            if (ProxyManager.debugEnabled) {
                Log.i(decode(446, 468, 2211), decode(468, 508, 4136));
            }
        } finally {
            // Runs on every exit path, so the response stream and file are closed after success,
            // cancellation or errors.
            IoUtils.closeQuietly(response.getInputStream());
            if (writeResource != null) {
                writeResource.close();
            }
            if (failed) {
                // cancel only changes a running task, so a task already completed stays completed.
                cancel();
                if (ProxyManager.debugEnabled) {
                    Log.w(decode(525, 547, 2973), decode(547, 558, 4883));
                }
            }
        }
    }

    @Override
    public void run() {
        // Paired with stopUsing below; every Throwable from the load is caught, so the release and
        // listener call follow any outcome.
        scheduler.startUsing(filePath);
        long start = SystemClock.elapsedRealtime();

        try {
            // The boolean result is ignored; callers learn the outcome through isCompleted,
            // isCancelled and the error getters.
            loadWithRetries();
        } catch (ProxyCancelledException c_e) {
            if (ProxyManager.debugEnabled) {
                Log.w(decode(696, 718, -25818), Log.getStackTraceString(c_e));
            }
        } catch (TimeoutError re_e) {
            re_e.printStackTrace();
        } catch (ResponseError e1) {
            e1.printStackTrace();
        } catch (Throwable ignored) {
            if (ProxyManager.debugEnabled) {
                Log.e(decode(674, 696, -18061), Log.getStackTraceString(ignored));
            }
        }

        // Elapsed wall time of the whole load, retries included, measured with the monotonic
        // clock.
        durationMs.set(SystemClock.elapsedRealtime() - start);
        scheduler.stopUsing(filePath);
        if (finishListener != null) {
            finishListener.onFinished(this);
        }
    }

    /**
     * Called once at the end of run, on the thread that ran the task.
     */
    public interface Listener {
        void onFinished(DownloadTask task);
    }

    /**
     * Setters with checks reject null or empty values at once. Scheduler, storage, url, filePath
     * and source are required. maxSize defaults to 0, which means no limit; listener, tag, parent
     * and headers may stay null.
     */
    final static class Builder {
        String url;
        int maxSize;
        Listener listener;
        CacheStorage scheduler;
        CacheEntryDb storage;
        Object tag;
        ProxyRequest parent;
        List<ProxyRequest.Header> headers;
        String filePath;
        HostRotator source;

        final DownloadTask.Builder setSource(HostRotator source) {
            if (source == null) {
                throw new IllegalArgumentException(decode(23, 36, 6007));
            }

            this.source = source;
            return this;
        }

        /**
         * Rechecks the required fields, since their setters may never have been called, and throws
         * IllegalArgumentException without a message if any is missing.
         */
        final DownloadTask build() {
            if (null != scheduler && null != storage && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(filePath) && null != source) {
                return new DownloadTask(this);
            }

            throw new IllegalArgumentException();
        }

        final DownloadTask.Builder setScheduler(CacheStorage scheduler) {
            if (scheduler == null) {
                throw new IllegalArgumentException(decode(0, 13, 7712));
            }

            this.scheduler = scheduler;
            return this;
        }

        final DownloadTask.Builder setParent(ProxyRequest parent) {
            this.parent = parent;
            return this;
        }

        final DownloadTask.Builder setHeaders(List<ProxyRequest.Header> headers) {
            this.headers = headers;
            return this;
        }

        final DownloadTask.Builder setFilePath(String path) {
            if (TextUtils.isEmpty(path)) {
                throw new IllegalArgumentException(decode(50, 61, 8828));
            }

            this.filePath = path;
            return this;
        }

        final DownloadTask.Builder setUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException(decode(36, 50, 8649));
            }

            this.url = url;
            return this;
        }

        final DownloadTask.Builder setStorage(CacheEntryDb storage) {
            if (storage == null) {
                throw new IllegalArgumentException(decode(13, 23, 3889));
            }

            this.storage = storage;
            return this;
        }

        final DownloadTask.Builder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        final DownloadTask.Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        final DownloadTask.Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }
        private static short[] chars = {7747, 7745, 7747, 7752, 7749, 7680, 7709, 7709, 7680, 7758, 7765, 7756, 7756, 3925, 3923, 3857, 3852, 3852, 3857, 3935, 3908, 3933, 3933, 5890, 5893, 5915, 5892, 5975, 5918, 5892, 5975, 5906, 5914, 5895, 5891, 5902, 8635, 8616, 8638, 8578, 8620, 8624, 8681, 8692, 8692, 8681, 8615, 8636, 8613, 8613, 8727, 8729, 8709, 8796, 8769, 8769, 8796, 8722, 8713, 8720, 8720};
        /**
         * Same XOR routine as the outer class, but over the Builder's own table.
         */
        private static String decode(int i, int i2, int i3) {
            char[] cArr = new char[i2 - i];
            for (int i4 = 0; i4 < i2 - i; i4++) {
                cArr[i4] = (char) (chars[i + i4] ^ i3);
            }
            return new String(cArr);
        }
    }

    /**
     * Non-null only if the last load ended because the stored length disagreed with the response.
     */
    ProxyMismatchException getMismatchError() {
        return mismatchError;
    }

    /**
     * Non-null only if the last load ended on a file access failure.
     */
    FileAccessor.FileAccessException getHttpError() {
        return httpError;
    }

    private static short[] chars = {4399, 4410, 4412, 4388, 4395, 4393, 4404, 4387, 4386, 4388, 4415, 4372, 4364, 4373, 4375, 4372, 4378, 4383, 4399, 4378, 4360, 4368, 2258, 2259, 2204, 2258, 2265, 2271, 2265, 2255, 2255, 2269, 2254, 2245, 2204, 2248, 2259, 2204, 2264, 2259, 2251, 2258, 2256, 2259, 2269, 2264, 2204, 2266, 2259, 2254, 2204, 3520, 3532, 3471, 3469, 3471, 3460, 3465, 3532, 3466, 3461, 3456, 3465, 3532, 3487, 3461, 3478, 3465, 3542, 3532, 9580, 9568, 9517, 9505, 9528, 9594, 9568, 3255, 3234, 3236, 3260, 3251, 3249, 3244, 3259, 3258, 3260, 3239, 3212, 3220, 3213, 3215, 3212, 3202, 3207, 3255, 3202, 3216, 3208, 4666, 4661, 4656, 4665, 4732, 4664, 4659, 4651, 4658, 4656, 4659, 4669, 4664, 4732, 4671, 4659, 4657, 4652, 4656, 4665, 4648, 4665, 4720, 4732, 4663, 4665, 4645, 4710, 4732, 5836, 5838, 5855, 6123, 6142, 6136, 6112, 6127, 6125, 6128, 6119, 6118, 6112, 6139, 6096, 6088, 6097, 6099, 6096, 6110, 6107, 6123, 6110, 6092, 6100, 7598, 7554, 7555, 7577, 7560, 7555, 7577, 7616, 7585, 7560, 7555, 7562, 7577, 7557, 7629, 7555, 7554, 7577, 7629, 7552, 7564, 7577, 7566, 7557, 7617, 7629, 7554, 7553, 7561, 7639, 7629, 1724, 1712, 9496, 9492, 9567, 9553, 9549, 9486, 9492, 4094, 4050, 4051, 4041, 4056, 4051, 4041, 3984, 4081, 4056, 4051, 4058, 4041, 4053, 3997, 4051, 4050, 4041, 3997, 4048, 4060, 4041, 4062, 4053, 3985, 3997, 4050, 4049, 4057, 3997, 4049, 4056, 4051, 4058, 4041, 4053, 3975, 3997, 169, 165, 235, 224, 242, 165, 233, 224, 235, 226, 241, 237, 191, 165, 6971, 6967, 7013, 7030, 7008, 7004, 7026, 7022, 6957, 6967, 6905, 6901, 6838, 6816, 6823, 6823, 6832, 6843, 6817, 6784, 6823, 6841, 6895, 6901, 6087, 6091, 6043, 6041, 6030, 6045, 6018, 6020, 6046, 6040, 6050, 6021, 6029, 6020, 6097, 6091, 2043, 2046, 2029, 2666, 2671, 1723, 1710, 1704, 1712, 1727, 1725, 1696, 1719, 1718, 1712, 1707, 1664, 1688, 1665, 1667, 1664, 1678, 1675, 1723, 1678, 1692, 1668, 1285, 1287, 1296, 1305, 1306, 1300, 1297, 1365, 1286, 1281, 1300, 1287, 1281, 1365, 1299, 1287, 1306, 1304, 1359, 1365, 5258, 5279, 5273, 5249, 5262, 5260, 5265, 5254, 5255, 5249, 5274, 5297, 5289, 5296, 5298, 5297, 5311, 5306, 5258, 5311, 5293, 5301, 765, 758, 750, 759, 757, 758, 760, 765, 693, 697, 756, 758, 747, 764, 697, 765, 760, 749, 760, 697, 747, 764, 762, 764, 752, 751, 764, 765, 693, 697, 762, 748, 747, 747, 764, 759, 749, 730, 760, 762, 753, 764, 735, 752, 757, 764, 714, 752, 739, 764, 675, 697, 8360, 8356, 8425, 8421, 8444, 8382, 8356, 289, 308, 306, 298, 293, 295, 314, 301, 300, 298, 305, 282, 258, 283, 281, 282, 276, 273, 289, 276, 262, 286, 7242, 7240, 7239, 7242, 7244, 7237, 7177, 7242, 7240, 7237, 7237, 2295, 2274, 2276, 2300, 2291, 2289, 2284, 2299, 2298, 2300, 2279, 2252, 2260, 2253, 2255, 2252, 2242, 2247, 2295, 2242, 2256, 2248, 4172, 4167, 4191, 4166, 4164, 4167, 4169, 4172, 4104, 4187, 4189, 4171, 4171, 4173, 4173, 4172, 4100, 4104, 4166, 4167, 4104, 4166, 4173, 4173, 4172, 4104, 4188, 4167, 4104, 4171, 4169, 4166, 4171, 4173, 4164, 4104, 4171, 4169, 4164, 4164, 7052, 7040, 7122, 7105, 7127, 7147, 7109, 7129, 7066, 7040, 3273, 3269, 3216, 3223, 3209, 3295, 3269, 3017, 3036, 3034, 3010, 3021, 3023, 3026, 3013, 3012, 3010, 3033, 3058, 3050, 3059, 3057, 3058, 3068, 3065, 3017, 3068, 3054, 3062, 4976, 4978, 4989, 4976, 4982, 4991, 4915, 4976, 4978, 4991, 4991, 6884, 6897, 6903, 6895, 6880, 6882, 6911, 6888, 6889, 6895, 6900, 6879, 6855, 6878, 6876, 6879, 6865, 6868, 6884, 6865, 6851, 6875, 1068, 1081, 1087, 1063, 1064, 1066, 1079, 1056, 1057, 1063, 1084, 1047, 1039, 1046, 1044, 1047, 1049, 1052, 1068, 1049, 1035, 1043, 5178, 5144, 5143, 5146, 5148, 5141, 5148, 5149, 2443, 2462, 2456, 2432, 2447, 2445, 2448, 2439, 2438, 2432, 2459, 2480, 2472, 2481, 2483, 2480, 2494, 2491, 2443, 2494, 2476, 2484, 560, 564, 567, 555, 555, 559, 639, 572, 574, 563, 563, 639, 572, 574, 561, 572, 570, 563, 570, 571, 3146, 3167, 3161, 3137, 3150, 3148, 3153, 3142, 3143, 3137, 3162, 3185, 3177, 3184, 3186, 3185, 3199, 3194, 3146, 3199, 3181, 3189, -18137, -18126, -18124, -18132, -18141, -18143, -18116, -18133, -18134, -18132, -18121, -18148, -18172, -18147, -18145, -18148, -18158, -18153, -18137, -18158, -18176, -18152, -25742, -25753, -25759, -25735, -25738, -25740, -25751, -25730, -25729, -25735, -25758, -25783, -25775, -25784, -25782, -25783, -25785, -25790, -25742, -25785, -25771, -25779};
    /**
     * Decodes slices of this class's table for log tags, log messages and the access mode strings.
     */
    private static String decode(int i, int i2, int i3) {
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (chars[i + i4] ^ i3);
        }
        return new String(cArr);
    }
}

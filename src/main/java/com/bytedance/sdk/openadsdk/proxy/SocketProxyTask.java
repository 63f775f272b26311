/*
 * Serves one proxied HTTP request that arrives on a local socket. run() parses the request, picks
 * a cache storage by the request mode, and tries each host from the request's path list until one
 * attempt writes a response. Requests whose method matches a fixed decoded string get only the
 * header, built from cached metadata. Other requests get the body as well: it is streamed from the
 * cached file when the file reaches past the current offset, with a background DownloadTask
 * filling the rest, or else copied from the network to both the socket and the file. A
 * ResponseWriter tracks whether the header has gone out and the absolute byte offset. cacheEnabled
 * and downloadTask carry state between host attempts and between this thread and the background
 * download.
 */
package com.bytedance.sdk.openadsdk.proxy;

import android.os.SystemClock;
import android.util.Log;

import com.bytedance.sdk.net.error.NetworkError;
import com.bytedance.sdk.core.error.ResponseError;
import com.bytedance.sdk.openadsdk.executor.FutureJob;
import com.bytedance.sdk.openadsdk.executor.Task;
import com.bytedance.sdk.openadsdk.executor.TaskExecutor;
import com.bytedance.sdk.openadsdk.proxy.cache.CacheStorage;
import com.bytedance.sdk.openadsdk.proxy.exception.ProxyCancelledException;
import com.bytedance.sdk.openadsdk.proxy.exception.ProxyIoException;
import com.bytedance.sdk.openadsdk.proxy.exception.ProxyMismatchException;
import com.bytedance.sdk.openadsdk.proxy.exception.ProxyRequestException;
import com.bytedance.sdk.openadsdk.proxy.net.HttpResponse;
import com.bytedance.sdk.openadsdk.proxy.cache.CacheEntry;
import com.bytedance.sdk.openadsdk.proxy.cache.CacheEntryDb;
import com.bytedance.sdk.openadsdk.proxy.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Instances come only from Builder.build(), so the socket and the cache are never null here.
 * Fields that are not declared in this class, such as parent, scheduler, url, filePath, source and
 * headers, are assigned by parseRequest() before any other step reads them.
 */
class SocketProxyTask extends AbstractDownloader {
    /**
     * The client connection. Its input is read once to parse the request and its output carries
     * the whole response. It is closed on a parse failure and again at the end of run().
     */
    private final Socket socket;

    /**
     * This may be null, because Builder.setListener accepts null. When it is set, run() calls
     * onStart after a successful parse and onEnd after cleanup.
     */
    private final Listener listener;
    /**
     * 是否允许读写本地缓存文件，文件读写异常后置为 false，之后只走网络请求，不影响正常播放
     */
    private volatile boolean cacheEnabled = true;
    /**
     * 后台把资源下载到缓存文件的任务
     */
    private volatile DownloadTask downloadTask;

    /**
     * Returns a writer positioned at the requested start offset, or null. On every null return the
     * socket has already been closed, so run() can simply return. While scheduler is still unset,
     * onError receives null in place of isPreloadable().
     */
    private ResponseWriter parseRequest() {
        try {
            parent = ProxyRequest.parse(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            // Mode 0x01 selects cacheDirectory; any other mode selects cacheConfig. A missing
            // storage ends the request without calling onError.
            CacheStorage selected = parent.spec.mode == 0x01 ? ProxyManager.cacheDirectory : ProxyManager.cacheConfig;
            if (selected == null) {
                IoUtils.closeQuietly(socket);
                if (ProxyManager.debugEnabled) {
                    Log.e(decodeString(1043, 1062, 8641), decodeString(1062, 1075, 6302));
                }
                return null;
            }
            // These fields are filled in once here and read by every later step. The HostRotator
            // over spec.paths supplies the hosts that handleRequests tries in turn.
            scheduler = selected;
            url = parent.spec.primary;
            filePath = parent.spec.secondary;
            source = new HostRotator(parent.spec.paths);
            headers = parent.headers;
            if (ProxyManager.debugEnabled) {
                Log.i(decodeString(1075, 1094, 3780), decodeString(1094, 1123, 476) + parent.toString());
            }
            // The writer's offset starts at spec.start, so later file seeks and network ranges use
            // absolute positions. For example, with start=1000 the cached file is read from byte
            // 1000 and the network request asks for bytes from 1000.
            return new ResponseWriter(out, parent.spec.start);
        } catch (IOException e) {
            IoUtils.closeQuietly(socket);
            if (ProxyManager.debugEnabled) {
                Log.e(decodeString(1142, 1161, 677), Log.getStackTraceString(e));
            }
            // An IOException here may come from reading the request or from opening the output
            // stream, before scheduler is assigned.
            onError(scheduler == null ? null : isPreloadable(), url, e);
        } catch (ProxyRequest.RequestException e) {
            IoUtils.closeQuietly(socket);
            if (ProxyManager.debugEnabled) {
                Log.e(decodeString(1123, 1142, 7662), Log.getStackTraceString(e));
            }
            onError(scheduler == null ? null : isPreloadable(), url, e);
        }
        return null;
    }

    @Override
    public void run() {
        // A null writer means the socket is already closed and nothing has started. Returning here
        // skips the onStart/onEnd pair and the startUsing/stopUsing pair.
        ResponseWriter writer = parseRequest();
        if (writer == null) {
            return;
        }
        final Listener listener = this.listener;
        if (listener != null) {
            listener.onStart(this);
        }
        // This is paired with stopUsing further down. Every Throwable from handleRequests is
        // caught, so stopUsing is reached whichever way the attempts end.
        scheduler.startUsing(filePath);
        // When the cache file is incomplete, the dispatcher is told that this file is being
        // fetched. For example, with a stored length of 5000000 and a file of 2000000 bytes the
        // call is made; if no entry exists at all it is made too. The call after the try block
        // passes null to clear it.
        if (ProxyManager.maxConcurrent != 0) {
            CacheEntry entry = storage.get(filePath, parent.spec.mode);
            if (entry == null || scheduler.getFile(filePath).length() < entry.length) {
                dispatcher.handleNetworkChange(isPreloadable(), filePath);
            }
        }
        try {
            // The boolean result is ignored here; all the cleanup below runs in every case.
            handleRequests(writer);
        } catch (ProxyCancelledException e) {
            if (ProxyManager.debugEnabled) {
                Log.e(decodeString(1161, 1180, -23807), Log.getStackTraceString(e));
            }
        } catch (ResponseError e) {
            e.printStackTrace();
        } catch (Throwable t) {
            if (ProxyManager.debugEnabled) {
                Log.e(decodeString(1161, 1180, -23807), Log.getStackTraceString(t));
            }
        }
        scheduler.stopUsing(filePath);
        dispatcher.handleNetworkChange(isPreloadable(), null);
        // cancel() also cancels any background DownloadTask through releaseTask().
        cancel();
        IoUtils.closeQuietly(socket);
        final Listener videoServerListener = this.listener;
        if (videoServerListener != null) {
            videoServerListener.onEnd(this);
        }
    }

    /**
     * Walks the hosts until one attempt succeeds. It returns true after a success, and also after
     * a ProxyIoException, because that exception means writing to the client failed, so other
     * hosts cannot help. It returns false on a length mismatch or when the hosts run out.
     * ProxyCancelledException and ResponseError propagate to run(); every other caught error moves
     * on to the next host.
     */
    private boolean handleRequests(ResponseWriter writer) throws ProxyCancelledException, ResponseError {
        while (source.hasNext()) {
            // This stops the loop before each new host once the task has been cancelled.
            checkCancelled();
            HostRotator.HostEntry host = source.next();
            try {
                dispatchRequest(writer, host);
                return true;
            } catch (ProxyRequestException e) {
                // A rejected response marks the host as failed before the next host is tried.
                host.markFailed();
                onError(isPreloadable(), url, e);
            } catch (IOException e) {
                if (e instanceof SocketTimeoutException) {
                    // A timeout marks the host as slow, and the error is then handled like any
                    // other IO error.
                    host.markSlow();
                }
                // After cancellation an IO error is expected, so it is only logged and onError is
                // not called. The message is compared against a fixed decoded string only to
                // choose between a warning and an error log.
                if (isCancelled()) {
                    if (ProxyManager.debugEnabled) {
                        final String expectMessage = decodeString(382, 390, 9017);
                        if (expectMessage.equalsIgnoreCase(e.getMessage())) {
                            Log.w(decodeString(390, 409, 3153), decodeString(409, 429, 1938));
                        } else {
                            Log.e(decodeString(429, 448, 8258), Log.getStackTraceString(e));
                        }
                    }
                } else {
                    onError(isPreloadable(), url, e);
                }
            } catch (ProxyIoException e) {
                if (ProxyManager.debugEnabled) {
                    Log.e(decodeString(363, 382, 6311), Log.getStackTraceString(e));
                }
                return true;
            } catch (FileAccessor.FileAccessException e) {
                if (ProxyManager.debugEnabled) {
                    Log.e(decodeString(344, 363, 9633), Log.getStackTraceString(e));
                }
                // A cache file failure turns off cache use for the remaining attempts. The next
                // host then goes straight to downloadToFile, which also skips the file write
                // because this flag is false.
                cacheEnabled = false;
                onError(isPreloadable(), url, e);
            } catch (ProxyMismatchException e) {
                if (ProxyManager.debugEnabled) {
                    Log.e(decodeString(325, 344, 9301), Log.getStackTraceString(e));
                }
                // A length mismatch between the stored metadata and the server stops all further
                // hosts.
                return false;
            } catch (NetworkError e) {
                // Network and other unexpected errors are only logged, and the loop moves on to
                // the next host.
                if (ProxyManager.debugEnabled) {
                    Log.e(decodeString(306, 325, 6463), Log.getStackTraceString(e));
                }
            } catch (Exception e) {
                if (ProxyManager.debugEnabled) {
                    Log.e(decodeString(306, 325, 6463), Log.getStackTraceString(e));
                }
            }
        }
        return false;
    }

    private void dispatchRequest(
            ResponseWriter writer,
            HostRotator.HostEntry host
    ) throws
            ProxyIoException,
            IOException,
            FileAccessor.FileAccessException,
            ProxyCancelledException,
            ProxyMismatchException,
            ResponseError {
        // The request method is compared case-insensitively with a fixed decoded string. A match
        // is answered with header bytes only; any other method goes through the cache-or-network
        // body path.
        if (decodeString(302, 306, 9505).equalsIgnoreCase(parent.requestLine.method)) {
            serveBytes(writer, host);
        } else {
            serveFromCache(writer, host);
        }
    }

    /**
     * Writes only the response header, built from the cached entry or fetched from the network.
     * writeOnce guarantees the header is sent at most once even if the method is called again.
     */
    private void serveBytes(
            SocketProxyTask.ResponseWriter writer,
            HostRotator.HostEntry host
    ) throws IOException, ProxyIoException, ResponseError {
        // 先检测缓存，本地不存在就发起网络请求
        CacheEntry entry = storage.get(filePath, parent.spec.mode);
        byte[] bytes = fetchBytes(entry, writer, host);
        // A null here comes from sendRequest. Nothing is written, yet the method returns normally,
        // so handleRequests counts the attempt as a success.
        if (bytes == null) {
            return;
        }
        writer.writeOnce(bytes, 0, bytes.length);
    }

    /**
     * Chooses the source of the body. If the cached file extends past the bytes already written,
     * the body is streamed from the file; otherwise it is downloaded from the network at the
     * current offset. For example, a 3000-byte file with writer offset 1000 streams from the file,
     * while a 500-byte file with offset 1000 goes to the network.
     */
    private void serveFromCache(
            SocketProxyTask.ResponseWriter writer,
            HostRotator.HostEntry host
    ) throws
            FileAccessor.FileAccessException,
            ProxyIoException,
            IOException,
            ProxyCancelledException,
            ProxyMismatchException,
            ResponseError {
        // These defaults reach notifyRange when the cache is disabled and the file is not
        // consulted at all.
        int length = 0;
        int fileLength = 0;
        int fileTotal = 0;
        if (cacheEnabled) {
            File file = scheduler.getFile(filePath);
            final long fileSize = file.length();
            CacheEntry entry = storage.get(filePath, parent.spec.mode);
            int writtenBytes = writer.getWritten();
            long notWrittenBytes = fileSize - writtenBytes;
            length = (int) notWrittenBytes;
            // The value -1 stands for "no metadata entry stored".
            fileLength = entry == null ? -1 : entry.length;
            if (fileSize > writer.getWritten()) {
                if (ProxyManager.debugEnabled) {
                    Log.i(decodeString(548, 567, 7280), decodeString(567, 590, 8343) + notWrittenBytes);
                }
                // notifyRange does nothing with its arguments, so this call has no effect on the
                // response.
                notifyRange(true, length, fileLength, (int) fileSize, writtenBytes);
                streamResponse(entry, file, writer, host);
                return;
            }
            // This point is reached only when the file does not extend past the writer's offset.
            fileTotal = (int) fileSize;
        }
        notifyRange(false, length, fileLength, fileTotal, writer.getWritten());
        downloadToFile(writer, host);
    }

    // ▲▲▲ 实际定位资源，并处理缓存 ▲▲▲

    // ▼▼▼ 实现具备 Range 功能的视频缓存 ▼▼▼

    private void streamResponse(
            CacheEntry entry,
            File file,
            SocketProxyTask.ResponseWriter writer,
            HostRotator.HostEntry host
    ) throws
            IOException,
            ProxyIoException,
            FileAccessor.FileAccessException,
            ProxyCancelledException,
            ProxyMismatchException,
            ResponseError {
        // 还没写出 http header，先从缓存或网络拿到后补发
        if (!writer.isFinished()) {
            // The entry may be null here. In that case fetchBytes requests the header from the
            // host and saves the metadata, which the lookup below then picks up.
            byte[] bytes = fetchBytes(entry, writer, host);
            // The cancel check comes after the network fetch, so a response that arrives after
            // cancellation is not written.
            checkCancelled();
            if (bytes == null) {
                return;
            }
            writer.writeOnce(bytes, 0, bytes.length);
        }
        // 下载完 http header 的元数据，需要重新查询，或者一开始就是空的，需要重新梳理信息
        // 缓存存在的话按道理就不应该是 null 了
        if (entry == null) {
            // The metadata is looked up again because fetchBytes may have just stored it.
            entry = storage.get(filePath, parent.spec.mode);
            if (entry == null) {
                if (ProxyManager.debugEnabled) {
                    Log.e(decodeString(0, 19, 9068), decodeString(19, 58, 6129));
                }
                // The returned header bytes are dropped. This call is made only so that
                // saveCacheEntry stores the metadata, which is checked again just below.
                fetchBytes(null, writer, host);
                entry = storage.get(filePath, parent.spec.mode);
                if (entry == null) {
                    throw new ProxyRequestException(decodeString(58, 88, 2668) + url + decodeString(88, 95, 3911) + host);
                }
            }
        }
        FutureJob<DownloadTask> future = null;
        // A background download is started only when the file is shorter than the full resource,
        // and only if no live task already exists. A cancelled or completed task is replaced.
        if (file.length() < entry.length) {
            DownloadTask task = downloadTask;
            if (task == null || task.isCancelled() || task.isCompleted()) {
                // The new task reuses only the current host and shares the storage and file path
                // with this request, so it fills the same cache file that is read below.
                DownloadTask newTask = downloadTask = new DownloadTask.Builder()
                        .setScheduler(scheduler)
                        .setStorage(storage)
                        .setUrl(url)
                        .setFilePath(filePath)
                        .setSource(new HostRotator(host.host))
                        .setHeaders(headers)
                        .setParent(parent)
                        .setListener(new DownloadTask.Listener() {
                            // Runs when the background task ends. It adds the task's IO counters
                            // into this task's totals, wakes any reader waiting on task.lock, and
                            // clears the dispatcher's in-flight file when the download completed.
                            @Override
                            public void onFinished(DownloadTask task) {
                                // 累计 IO 统计
                                bytesRead.addAndGet(task.bytesRead.get());
                                durationMs.addAndGet(task.durationMs.get());
                                // 通知缓存任务结束的事件
                                synchronized (task.lock) {
                                    task.lock.notifyAll();
                                }
                                if (task.isCompleted()) {
                                    dispatcher.handleNetworkChange(isPreloadable(), null);
                                }
                            }
                        })
                        .build();
                // The job is run on TaskExecutor and kept in future, so that the finally block
                // below can wait for it to end.
                future = new FutureJob<>(newTask, null, 10, 1);
                final FutureJob<DownloadTask> job = future;
                TaskExecutor.getInstance().execute(new Task() {
                    @Override
                    public void run() {
                        job.run();
                    }
                });
                if (ProxyManager.debugEnabled) {
                    Log.e(decodeString(95, 114, 521), decodeString(114, 149, 2278));
                }
            }
        }
        FileAccessor accessor = null;
        byte[] buffer = new byte[8192];
        try {
            // Opens the cached file with a fixed decoded access mode. A failure to open surfaces
            // as a FileAccessException, which makes handleRequests disable the cache.
            accessor = new FileAccessor(file, decodeString(149, 150, 1953));
            // Seeking to the writer's absolute offset keeps the file position aligned with what
            // the client has already received.
            accessor.seek(writer.getWritten());
            // When spec.end is positive, the stop point is the smaller of the stored length and
            // end; otherwise it is the full stored length. For example, a length of 10000 with
            // end=4000 stops at 4000, and with end=0 stops at 10000.
            final int endIndex = parent.spec.end > 0 ? Math.min(entry.length, parent.spec.end) : entry.length;
            while (writer.getWritten() < endIndex) {
                checkCancelled();
                // 从本地读取文件，写入到播放器，最终还是走到 socket 层
                int read = accessor.read(buffer);
                // A read of zero or fewer bytes means the reader has caught up with the end of the
                // file so far. Errors recorded by the background task are rethrown first, so that
                // handleRequests can react: a mismatch stops all hosts and a file error disables
                // the cache.
                if (read <= 0) {
                    DownloadTask task = downloadTask;
                    ProxyMismatchException mm = task == null ? null : task.getMismatchError();
                    if (mm != null) {
                        throw mm;
                    }
                    FileAccessor.FileAccessException fe = task == null ? null : task.getHttpError();
                    if (fe != null) {
                        throw fe;
                    }
                    // With no live task, no more data will reach the file, so this host attempt
                    // fails instead of waiting forever.
                    if (task == null || task.isCancelled() || task.isCompleted()) {
                        if (ProxyManager.debugEnabled) {
                            Log.e(decodeString(150, 169, 1102), decodeString(169, 198, 5286));
                        }
                        throw new ProxyRequestException(decodeString(198, 248, 3396) + url + decodeString(248, 255, 7267) + host);
                    }
                    checkCancelled();
                    // 缓存数据暂时读完，等待后台下载任务写入更多数据
                    synchronized (task.lock) {
                        try {
                            // The wait lasts at most one second. onFinished is the only notifier
                            // in this class, so data written partway through a download is picked
                            // up by the timeout and the next read. An interrupt is printed and the
                            // loop retries.
                            task.lock.wait(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Only bytes actually read from the file advance the writer's offset, which in
                    // turn moves the loop toward endIndex.
                    writer.write(buffer, 0, read);
                }
                checkCancelled();
            }
            if (ProxyManager.debugEnabled) {
                Log.i(decodeString(255, 274, 4315),
                        decodeString(274, 300, 380) + writer.getWritten() + decodeString(300, 302, 3975) + endIndex);
            }
            // The task is marked completed only after the client has received every byte up to
            // endIndex.
            markCompleted();
        } finally {
            if (accessor != null) {
                accessor.close();
            }
            if (future != null) {
                try {
                    // This blocks until the background job ends, so the method does not return
                    // while the download is still running, even after the client has been fully
                    // served. Errors from the job are only printed.
                    future.get();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
    }

    /**
     * The body is empty, so every caller's arguments are ignored.
     */
    private void notifyRange(
            boolean fromCache, int fromNetworkLength, int fromCacheLength,
            int fromFileLength, int bytesWritten
    ) {
        // 空实现，不做处理
    }

    /**
     * Returns header bytes for the writer's current offset. With an entry, the header comes from
     * cached metadata alone. Otherwise a request from byte 0 with an open end is sent, its status
     * is checked, the metadata is saved, and the header is built from it. The response body is
     * never read: the stream is closed in finally. The result is null only when sendRequest
     * returns null.
     */
    private byte[] fetchBytes(CacheEntry entry, ResponseWriter writer, HostRotator.HostEntry host) throws IOException, ResponseError {
        if (entry != null) {
            if (ProxyManager.debugEnabled) {
                Log.i(decodeString(448, 467, 6446), decodeString(467, 485, 7918));
            }
            return IoUtils.buildHeaderFromCache(entry, writer.getWritten()).getBytes(IoUtils.CHARSET);
        }
        HttpResponse response = sendRequest(host, 0, -1, decodeString(485, 489, 7817));
        if (response == null) {
            return null;
        }
        try {
            // A non-null result is a failure description, which becomes a ProxyRequestException;
            // handleRequests then marks the host as failed.
            final String requestFailed = IoUtils.checkResponse(response, false, false);
            if (requestFailed != null) {
                throw new ProxyRequestException(
                        requestFailed + decodeString(531, 541, 6910) + url +
                                decodeString(541, 548, 3362) + host);
            }
            // Saving the metadata here is what lets a later storage.get in streamResponse find an
            // entry.
            entry = IoUtils.saveCacheEntry(response, storage, filePath, parent.spec.mode);
            if (ProxyManager.debugEnabled) {
                Log.w(decodeString(489, 508, 6718), decodeString(508, 531, 8625));
            }
            return IoUtils.buildHeaderFromCache(entry, writer.getWritten()).getBytes(IoUtils.CHARSET);
        } finally {
            IoUtils.closeQuietly(response.getInputStream());
        }
    }

    /**
     * Streams the body from the network to the client and, when possible, into the cache file at
     * the same offset. Any background DownloadTask is cancelled first, so it no longer runs
     * alongside this request. The range requested runs from the writer's offset to spec.end. The
     * counters are updated in finally, even when the transfer fails.
     */
    private void downloadToFile(ResponseWriter writer, HostRotator.HostEntry host) throws ProxyIoException, IOException, ProxyCancelledException, ProxyMismatchException, ResponseError {
        releaseTask();
        // 从网络下载，同时写给播放器和缓存文件
        long start = SystemClock.elapsedRealtime();
        int totalBytesRead = 0, written = writer.getWritten();
        HttpResponse response = sendRequest(host, written, parent.spec.end, decodeString(590, 593, 7934));
        // A null response ends the attempt without writing anything, and handleRequests counts it
        // as a success.
        if (response == null) {
            return;
        }
        FileAccessor liveCache = null;
        try {
            final String requestFailed = IoUtils.checkResponse(response, false, true);
            if (requestFailed != null) {
                throw new ProxyRequestException(
                        requestFailed + decodeString(1026, 1036, 1378) + url + decodeString(1036, 1043, 2105) + host);
            }
            // This lookup is keyed by getSourceType() rather than spec.mode, unlike the lookups in
            // the other methods.
            CacheEntry entry = storage.get(filePath, getSourceType());
            final int contentLength = IoUtils.getContentLength(response);
            // Any difference between the stored length and the response's content length throws.
            // For example, a stored 10000 against a content length of 6000 is rejected, and
            // handleRequests then stops trying other hosts.
            if (entry != null && entry.length != contentLength) {
                if (ProxyManager.debugEnabled) {
                    Log.e(decodeString(593, 612, 2288),
                            decodeString(612, 643, 3067) + entry.length + decodeString(643, 645, 8918) + contentLength + decodeString(645, 652, 7828) + filePath);
                }
                throw new ProxyMismatchException(
                        decodeString(652, 690, 8351) + entry.length + decodeString(690, 704, 7965) + contentLength +
                                decodeString(704, 714, 1460) + url + decodeString(714, 728, 2070) + host + decodeString(728, 744, 2639) + entry.info);
            }
            // 接下来就是下载视频即可
            if (!writer.isFinished()) {
                // The header is built from the live response for the current offset and is sent
                // only if no header has gone out yet.
                String header = IoUtils.buildHeaderFromResponse(response, written);
                checkCancelled();
                byte[] bytes = header.getBytes(IoUtils.CHARSET);
                writer.writeOnce(bytes, 0, bytes.length);
            }
            checkCancelled();
            File file = scheduler.getWritableFile(filePath);
            // File writes happen only when the file already reaches the writer's offset, so
            // writing at that position leaves no gap. A 2000-byte file with offset 1000 is
            // overwritten from byte 1000; a 500-byte file with offset 1000 is not written at all.
            if (cacheEnabled && file != null && file.length() >= writer.getWritten()) {
                IoUtils.saveCacheEntry(response, storage, filePath, parent.spec.mode);
                try {
                    liveCache = new FileAccessor(file, decodeString(744, 747, 6723));
                    liveCache.seek(writer.getWritten());
                } catch (FileAccessor.FileAccessException e) {
                    e.printStackTrace();
                    liveCache = null;
                }
                if (ProxyManager.debugEnabled) {
                    Log.i(decodeString(747, 766, 2855),
                            decodeString(766, 824, 9655) + file.length() + decodeString(824, 832, 2955) + writer.getWritten());
                }
            } else {
                if (ProxyManager.debugEnabled) {
                    Log.w(decodeString(832, 851, 1733),
                            decodeString(851, 911, 1313) + (file == null ? null : file.length()) + decodeString(911, 919, 8478) + writer.getWritten());
                }
            }
            byte[] buffer = new byte[8192];
            entry = storage.get(filePath, getSourceType());
            // The stored length, or 0 when there is no entry, is passed to reportProgress along
            // with the growing offset.
            final int current = entry == null ? 0 : entry.length;
            InputStream stream = response.getInputStream();
            while (true) {
                int read = stream.read(buffer);
                // A negative read means end of stream. A zero-length read writes nothing and only
                // repeats the cancel checks.
                if (read < 0) {
                    break;
                }
                checkCancelled();
                // ▼▼▼ 分发到播放器和存储设备 ▼▼▼
                if (read > 0) {
                    // The client write comes first. A failure there throws ProxyIoException, which
                    // ends the request without any file write for that chunk.
                    writer.write(buffer, 0, read);
                    totalBytesRead += read;
                    if (liveCache != null) {
                        try {
                            liveCache.write(buffer, 0, read);
                        } catch (Throwable t) {
                            // IO 异常，不影响网络播放
                            liveCache.close();
                            if (ProxyManager.debugEnabled) {
                                Log.e(decodeString(919, 938, 6298), decodeString(938, 984, 3622) + Log.getStackTraceString(t));
                            }
                            liveCache = null;
                        }
                    }
                    reportProgress(current, writer.getWritten());
                }
                checkCancelled();
            }
            if (ProxyManager.debugEnabled) {
                Log.i(decodeString(984, 1003, 4043), decodeString(1003, 1026, 353));
            }
            // Completion is marked only after the server's stream has ended without an exception.
            markCompleted();
        } finally {
            IoUtils.closeQuietly(response.getInputStream());
            if (liveCache != null) {
                liveCache.close();
            }
            // These statistics are added even when the transfer fails partway, so they cover
            // partial downloads.
            bytesRead.addAndGet(totalBytesRead);
            durationMs.addAndGet(SystemClock.elapsedRealtime() - start);
        }
    }

    /**
     * Receives the start and end of each proxied request; onEnd is called only when onStart was.
     */
    public interface Listener {
        void onStart(SocketProxyTask videoProxyTask);

        void onEnd(SocketProxyTask videoProxyTask);
    }

    /**
     * Wraps the socket output. It tracks whether a header has been sent and the absolute offset of
     * body bytes. The offset starts at the request's start position and grows only through
     * write(), so header bytes never count toward it.
     */
    private static class ResponseWriter {

        private final OutputStream output;

        private boolean finished;

        private int written;

        /**
         * The parameter is the initial absolute offset, not a count of bytes already sent on this
         * socket.
         */
        ResponseWriter(OutputStream out, int written) {
            this.output = out;
            this.written = written;
        }

        /**
         * After the first successful call, later calls are ignored. If the write throws, finished
         * stays false, so a later attempt can still send a header.
         */
        void writeOnce(byte[] bytes, int offset, int length) throws ProxyIoException {
            if (!finished) {
                try {
                    output.write(bytes, offset, length);
                    finished = true;
                } catch (IOException e) {
                    throw new ProxyIoException(e);
                }
            }
        }

        /**
         * IOException is wrapped as ProxyIoException so that handleRequests stops retrying, since
         * the client side has failed. The offset advances only after a successful write.
         */
        void write(byte[] bytes, int offset, int len) throws ProxyIoException {
            try {
                output.write(bytes, offset, len);
                written += len;
            } catch (IOException e) {
                throw new ProxyIoException(e);
            }
        }

        boolean isFinished() {
            return finished;
        }

        int getWritten() {
            return written;
        }
    }

    /**
     * Cancelling also stops the background download. A read loop that then finds no data and no
     * task fails its attempt.
     */
    @Override
    public void cancel() {
        super.cancel();
        releaseTask();
    }

    /**
     * The field is read into a local and cleared before cancelling. Later readers see null instead
     * of a task that is being cancelled.
     */
    private void releaseTask() {
        DownloadTask task = downloadTask;
        downloadTask = null;
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * The protocol and cache values go to the superclass constructor. The dispatcher is the
     * VideoCacheManager singleton, shared by all tasks.
     */
    SocketProxyTask(Builder builder) {
        super(builder.protocol, builder.cache);
        socket = builder.socket;
        listener = builder.listener;
        dispatcher = VideoCacheManager.getInstance();
    }

    private final VideoCacheManager dispatcher;

    /**
     * Collects the constructor inputs. The setters here reject a null socket or cache, and build()
     * checks both again. The Builder has its own string table and decoder for its error messages.
     */
    static final class Builder {

        private static short[] encodedStrings = {6559, 6553, 6619, 6598, 6598, 6619, 6549, 6542, 6551, 6551, 6031, 6035,
                6047, 6039, 6041, 6024, 6108, 6081, 6081, 6108, 6034, 6025, 6032, 6032};

        Socket socket;

        CacheStorage protocol;

        CacheEntryDb cache;

        Listener listener;

        /**
         * Both the cache and the socket must be set, otherwise an IllegalArgumentException without
         * a message is thrown.
         */
        final SocketProxyTask build() {
            if (cache == null || socket == null) {
                throw new IllegalArgumentException();
            }
            return new SocketProxyTask(this);
        }

        final Builder setSocket(Socket socket) {
            if (socket == null) {
                throw new IllegalArgumentException(decodeString(10, 24, 6140));
            }
            this.socket = socket;
            return this;
        }

        final Builder setCache(CacheEntryDb cache) {
            if (cache == null) {
                throw new IllegalArgumentException(decodeString(0, 10, 6651));
            }
            this.cache = cache;
            return this;
        }

        /**
         * null is accepted here, which is why run() checks the listener before each callback.
         */
        final Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds a string of end-start characters. Each character is the table entry at the
         * matching index XORed with key and cast to char. For example, the range 10 to 24 yields
         * 14 characters. An equal start and end gives an empty string, and a range past the table
         * throws ArrayIndexOutOfBoundsException.
         */
        private static String decodeString(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) (encodedStrings[start + i] ^ key);
            }
            return new String(chars);
        }
    }

    /**
     * The outer class's decodeString reads from this table. Callers pass adjacent index ranges,
     * each with its own key.
     */
    private static short[] encodedStrings = {9016, 9005, 9003, 9011, 9020, 9022, 8995, 9012, 9013, 9011, 9020, 8990, 8963, 8980,
            8981, 9016, 8973, 8991, 8967, 6039, 6032, 6040, 6045, 6036, 6037, 6097, 6021, 6046, 6097, 6038, 6036, 6021,
            6097, 6023, 6040, 6037, 6036, 6046, 6097, 6041, 6036, 6032, 6037, 6036, 6019, 6097, 6040, 6047, 6039, 6046,
            6097, 6039, 6019, 6046, 6044, 6097, 6037, 6035, 2570, 2573, 2565, 2560, 2569, 2568, 2636, 2584, 2563, 2636,
            2571, 2569, 2584, 2636, 2564, 2569, 2573, 2568, 2569, 2590, 2624, 2636, 2590, 2573, 2587, 2599, 2569, 2581,
            2646, 2636, 3947, 3943, 3890, 3893, 3883, 3965, 3943, 605, 584, 590, 598, 601, 603, 582, 593, 592, 598, 601,
            635, 614, 625, 624, 605, 616, 634, 610, 2176, 2191, 2196, 2179, 2246, 2178, 2185, 2193, 2184, 2186, 2185,
            2183, 2178, 2246, 2191, 2184, 2246, 2198, 2196, 2185, 2181, 2179, 2197, 2197, 2246, 2181, 2183, 2181, 2190,
            2179, 2246, 2194, 2183, 2197, 2189, 2003, 1050, 1039, 1033, 1041, 1054, 1052, 1025, 1046, 1047, 1041, 1054,
            1084, 1057, 1078, 1079, 1050, 1071, 1085, 1061, 5314, 5321, 5329, 5320, 5322, 5321, 5319, 5314, 5254, 5330,
            5319, 5333, 5325, 5254, 5326, 5319, 5333, 5254, 5312, 5327, 5320, 5327, 5333, 5326, 5315, 5314, 5255, 5255,
            5255, 3373, 3368, 3368, 3361, 3363, 3365, 3368, 3428, 3383, 3376, 3365, 3376, 3361, 3428, 3360, 3371, 3379,
            3370, 3368, 3371, 3365, 3360, 3428, 3376, 3365, 3383, 3375, 3428, 3372, 3365, 3383, 3428, 3362, 3373, 3370,
            3373, 3383, 3372, 3361, 3360, 3432, 3428, 3382, 3365, 3379, 3343, 3361, 3389, 3454, 3428, 7247, 7235, 7190,
            7185, 7183, 7257, 7235, 4239, 4250, 4252, 4228, 4235, 4233, 4244, 4227, 4226, 4228, 4235, 4265, 4276, 4259,
            4258, 4239, 4282, 4264, 4272, 270, 281, 285, 280, 348, 287, 285, 287, 276, 281, 348, 282, 277, 272, 281,
            348, 287, 275, 273, 268, 272, 281, 264, 281, 326, 348, 4011, 4007, 9577, 9572, 9568, 9573, 6507, 6526, 6520,
            6496, 6511, 6509, 6512, 6503, 6502, 6496, 6511, 6477, 6480, 6471, 6470, 6507, 6494, 6476, 6484, 9217, 9236,
            9234, 9226, 9221, 9223, 9242, 9229, 9228, 9226, 9221, 9255, 9274, 9261, 9260, 9217, 9268, 9254, 9278, 9717,
            9696, 9702, 9726, 9713, 9715, 9710, 9721, 9720, 9726, 9713, 9683, 9678, 9689, 9688, 9717, 9664, 9682, 9674,
            6387, 6374, 6368, 6392, 6391, 6389, 6376, 6399, 6398, 6392, 6391, 6357, 6344, 6367, 6366, 6387, 6342, 6356,
            6348, 9082, 9048, 9047, 9050, 9052, 9045, 9052, 9053, 3077, 3088, 3094, 3086, 3073, 3075, 3102, 3081, 3080,
            3086, 3073, 3107, 3134, 3113, 3112, 3077, 3120, 3106, 3130, 2045, 2041, 2042, 2022, 2022, 2018, 1970, 2033,
            2035, 2046, 2046, 1970, 2033, 2035, 2044, 2033, 2039, 2046, 2039, 2038, 8214, 8195, 8197, 8221, 8210, 8208,
            8205, 8218, 8219, 8221, 8210, 8240, 8237, 8250, 8251, 8214, 8227, 8241, 8233, 6522, 6511, 6505, 6513, 6526,
            6524, 6497, 6518, 6519, 6513, 6526, 6492, 6465, 6486, 6487, 6522, 6479, 6493, 6469, 7817, 7819, 7834, 7886,
            7814, 7819, 7823, 7818, 7819, 7836, 7886, 7816, 7836, 7809, 7811, 7886, 7818, 7820, 7873, 7884, 7880, 7885,
            6762, 6783, 6777, 6753, 6766, 6764, 6769, 6758, 6759, 6753, 6766, 6732, 6737, 6726, 6727, 6762, 6751, 6733,
            6741, 8662, 8660, 8645, 8593, 8665, 8660, 8656, 8661, 8660, 8643, 8593, 8663, 8643, 8670, 8668, 8593, 8671,
            8660, 8645, 8646, 8670, 8643, 8666, 6866, 6878, 6796, 6815, 6793, 6837, 6811, 6791, 6852, 6878, 3342, 3330,
            3415, 3408, 3406, 3352, 3330, 7204, 7217, 7223, 7215, 7200, 7202, 7231, 7208, 7209, 7215, 7200, 7170, 7199,
            7176, 7177, 7204, 7185, 7171, 7195, 8436, 8438, 8436, 8447, 8434, 8375, 8447, 8446, 8419, 8379, 8375, 8421,
            8434, 8442, 8438, 8446, 8441, 8388, 8446, 8429, 8434, 8365, 8375, 7865, 7867, 7850, 2212, 2225, 2231, 2223,
            2208, 2210, 2239, 2216, 2217, 2223, 2208, 2178, 2207, 2184, 2185, 2212, 2193, 2179, 2203, 3000, 2964, 2965,
            2959, 2974, 2965, 2959, 3030, 2999, 2974, 2965, 2972, 2959, 2963, 3035, 2965, 2964, 2959, 3035, 2966, 2970,
            2959, 2968, 2963, 3031, 3035, 2964, 2967, 2975, 3009, 3035, 8954, 8950, 7864, 7860, 7935, 7921, 7917, 7854,
            7860, 8412, 8432, 8433, 8427, 8442, 8433, 8427, 8370, 8403, 8442, 8433, 8440, 8427, 8439, 8383, 8433, 8432,
            8427, 8383, 8434, 8446, 8427, 8444, 8439, 8371, 8383, 8432, 8435, 8443, 8383, 8435, 8442, 8433, 8440, 8427,
            8439, 8357, 8383, 7985, 7997, 8051, 8056, 8042, 7997, 8049, 8056, 8051, 8058, 8041, 8053, 7975, 7997, 1432,
            1428, 1478, 1493, 1475, 1535, 1489, 1485, 1422, 1428, 2106, 2102, 2165, 2147, 2148, 2148, 2163, 2168, 2146,
            2115, 2148, 2170, 2092, 2102, 2659, 2671, 2623, 2621, 2602, 2617, 2598, 2592, 2618, 2620, 2566, 2593, 2601,
            2592, 2677, 2671, 6705, 6708, 6695, 2931, 2918, 2912, 2936, 2935, 2933, 2920, 2943, 2942, 2936, 2935, 2901,
            2888, 2911, 2910, 2931, 2886, 2900, 2892, 9684, 9686, 9689, 9623, 9664, 9669, 9694, 9667, 9682, 9623, 9667,
            9688, 9623, 9684, 9686, 9684, 9695, 9682, 9623, 9681, 9694, 9691, 9682, 9623, 9694, 9689, 9623, 9689, 9682,
            9667, 9664, 9688, 9669, 9692, 9623, 9667, 9686, 9668, 9692, 9627, 9623, 9684, 9686, 9684, 9695, 9682, 9623,
            9681, 9694, 9691, 9682, 9623, 9668, 9694, 9677, 9682, 9613, 9623, 2983, 2987, 3053, 3065, 3044, 3046, 2993,
            2987, 1681, 1668, 1666, 1690, 1685, 1687, 1674, 1693, 1692, 1690, 1685, 1719, 1706, 1725, 1724, 1681, 1700,
            1718, 1710, 1346, 1344, 1359, 1286, 1365, 1281, 1366, 1363, 1352, 1365, 1348, 1281, 1365, 1358, 1281, 1346,
            1344, 1346, 1353, 1348, 1281, 1351, 1352, 1357, 1348, 1281, 1352, 1359, 1281, 1359, 1348, 1365, 1366, 1358,
            1363, 1354, 1281, 1365, 1344, 1362, 1354, 1293, 1281, 1346, 1344, 1346, 1353, 1348, 1281, 1351, 1352, 1357,
            1348, 1281, 1362, 1352, 1371, 1348, 1307, 1281, 8498, 8510, 8568, 8556, 8561, 8563, 8484, 8510, 6350, 6363,
            6365, 6341, 6346, 6344, 6357, 6338, 6339, 6341, 6346, 6376, 6389, 6370, 6371, 6350, 6395, 6377, 6385, 3655,
            3670, 3670, 3651, 3656, 3650, 3590, 3666, 3657, 3590, 3653, 3655, 3653, 3662, 3651, 3590, 3648, 3663, 3658,
            3651, 3590, 3651, 3668, 3668, 3657, 3668, 3590, 3663, 3656, 3590, 3656, 3651, 3666, 3665, 3657, 3668, 3661,
            3590, 3666, 3655, 3669, 3661, 3591, 3591, 3591, 3590, 3999, 3978, 3980, 3988, 3995, 3993, 3972, 3987, 3986,
            3988, 3995, 4025, 4004, 4019, 4018, 3999, 4010, 4024, 4000, 275, 260, 256, 261, 321, 263, 275, 270, 268,
            321, 271, 260, 277, 321, 258, 270, 268, 273, 269, 260, 277, 260, 320, 1358, 1346, 1296, 1283, 1301, 1321,
            1287, 1307, 1368, 1346, 2069, 2073, 2124, 2123, 2133, 2051, 2073, 8597, 8576, 8582, 8606, 8593, 8595, 8590,
            8601, 8600, 8606, 8593, 8627, 8622, 8633, 8632, 8597, 8608, 8626, 8618, 6397, 6399, 6397, 6390, 6395, 6334,
            6391, 6381, 6334, 6384, 6379, 6386, 6386, 3728, 3717, 3715, 3739, 3732, 3734, 3723, 3740, 3741, 3739, 3732,
            3766, 3755, 3772, 3773, 3728, 3749, 3767, 3759, 430, 441, 429, 425, 441, 431, 424, 508, 442, 430, 435, 433,
            508, 401, 441, 440, 437, 445, 396, 432, 445, 421, 441, 430, 486, 508, 508, 508, 508, 7610, 7599, 7593, 7601,
            7614, 7612, 7585, 7606, 7607, 7601, 7614, 7580, 7553, 7574, 7575, 7610, 7567, 7581, 7557, 753, 740, 738,
            762, 757, 759, 746, 765, 764, 762, 757, 727, 714, 733, 732, 753, 708, 726, 718, -23723, -23744, -23738,
            -23714, -23727, -23725, -23730, -23719, -23720, -23714, -23727, -23693, -23698, -23687, -23688, -23723,
            -23712, -23694, -23702};

    /**
     * Decodes like the Builder's version but reads the outer table. Each log message and request
     * method in this class comes from a fixed index range and key, so changing the table shifts
     * every caller's range.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }
}

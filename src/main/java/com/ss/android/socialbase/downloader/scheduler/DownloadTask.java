/*
 * Runs one download on a worker thread. run waits for the info store, saves the info and then
 * calls fetch in a loop, retrying failures while the task's retry count allows. fetch resumes
 * stored chunks, or opens one connection and either streams the body through write or splits a
 * fresh download into Range chunks fetched in parallel. pause and cancel only set flags and close
 * every open connection. Reads then end or fail, and stopIfAsked reports a suspension or cancel
 * instead of an error. The runner gets a main-looper Handler with this task as callback, so its
 * status messages reach handleMessage.
 */
package com.ss.android.socialbase.downloader.scheduler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.base.ListenerType;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadInfoStore;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRunner;
import com.ss.android.socialbase.downloader.downloader.RetryDelayPolicy;
import com.ss.android.socialbase.downloader.downloader.ChunkCountPolicy;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.exception.DownloadHttpException;
import com.ss.android.socialbase.downloader.impls.ChunkOffsets;
import com.ss.android.socialbase.downloader.impls.DefaultThreadPolicy;
import com.ss.android.socialbase.downloader.impls.ThreadPolicy;
import com.ss.android.socialbase.downloader.model.BufferedFileWriter;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadConfigBuilder;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.NameValuePair;
import com.ss.android.socialbase.downloader.network.DownloadConnection;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;
import com.ss.android.socialbase.downloader.netutil.ListenerDispatcher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One run of a download: fetches the file into its temp file (in one stream, or in chunks with
 * Range requests when the server accepts them and the size calls for it), continues from the
 * stored bytes and chunks, retries by the task's retry count, and reports every state through
 * DownloadTaskRunner, which also stores it and finishes the file.
 */
public class DownloadTask implements Runnable, Handler.Callback {

    /**
     * Size of each read in write. It is separate from the writer's own buffer size, which comes
     * from DownloadCenter.getBufferSize().
     */
    private static final int BUFFER_SIZE = 8192;

    private final DownloadConfigBuilder taskHolder;
    private final DownloadInfoStore downloadCache;
    private final DownloadTaskRunner runner;
    /**
     * Set by start() and on entry to run, and cleared in run's finally block.
     */
    private final AtomicBoolean running = new AtomicBoolean();
    /**
     * Every connection that is open and not yet closed. A copy-on-write list lets pause or cancel
     * iterate it from another thread while chunk workers add and remove entries.
     */
    private final List<DownloadConnection> connections = new CopyOnWriteArrayList<>();
    /**
     * Read by the write loops of every chunk thread, so a change stops all of them.
     */
    private volatile boolean paused;
    private volatile boolean canceled;
    /**
     * Only stored and returned here; the code that submits the task sets it.
     */
    private volatile Future future;

    public DownloadTask(DownloadConfigBuilder taskHolder, DownloadInfoStore downloadCache) {
        this.taskHolder = taskHolder;
        this.downloadCache = downloadCache;
        // Handler on the main looper with this task as its callback, so the runner's messages
        // reach handleMessage on the main thread.
        this.runner = new DownloadTaskRunner(taskHolder, new Handler(Looper.getMainLooper(), this));
    }

    public DownloadConfigBuilder getTaskHolder() {
        return taskHolder;
    }

    public int getTaskId() {
        DownloadInfo info = taskHolder.getDownloadInfo();
        // Gives 0 when the holder has no info yet.
        return info == null ? 0 : info.getId();
    }

    public boolean isRunning() {
        return running.get();
    }

    /**
     * run does not clear the flags itself. Without start, a task paused earlier exits its write
     * loop at once and is reported as suspended again.
     */
    public void start() {
        paused = false;
        canceled = false;
        running.set(true);
    }

    public void pause() {
        paused = true;
        // Closing the connections unblocks reads in write, so the download stops without waiting
        // for data.
        closeConnections();
    }

    public void cancel() {
        canceled = true;
        closeConnections();
    }

    public Future getFuture() {
        return future;
    }

    public void setFuture(Future future) {
        this.future = future;
    }

    /** Status messages from the runner: main and sub listeners hear them on the main thread. */
    @Override
    public boolean handleMessage(Message msg) {
        DownloadInfo info = taskHolder.getDownloadInfo();
        // Any other obj, null included, is passed on as no exception.
        DownloadException e = msg.obj instanceof DownloadException ? (DownloadException) msg.obj : null;
        ListenerDispatcher.dispatch(msg.what, taskHolder.getSegments(ListenerType.PRIMARY), false, info, e);
        // Secondary listeners also hear the message when there is no info, or when the info allows
        // them.
        if (info == null || info.allowSecondaryListeners()) {
            ListenerDispatcher.dispatch(msg.what, taskHolder.getSegments(ListenerType.SECONDARY), false, info, e);
        }
        ThreadPolicy threadPolicy = DownloadCenter.getThreadPolicy();
        if (threadPolicy != null && info != null) {
            // The thread policy hears the status only after both listener groups.
            threadPolicy.onStatusChanged(info.getId(), msg.what);
        }
        return true;
    }

    @Override
    public void run() {
        DownloadInfo info = taskHolder.getDownloadInfo();
        if (info == null) {
            // With no info, run returns without marking running or removing itself from the thread
            // policy.
            return;
        }
        running.set(true);
        try {
            // Waiting for initialization keeps updateDownloadInfo from writing to a store that is
            // not ready.
            downloadCache.awaitInitialized();
            downloadCache.updateDownloadInfo(info);
            runner.pauseDownload();
            int attempt = 0;
            while (true) {
                try {
                    fetch(info);
                    break;
                } catch (DownloadException e) {
                    // A stop request, exhausted retries or a full disk rethrows to the outer
                    // catch. With retryCount 2, attempts 0 and 1 are retried and the third failure
                    // is rethrown, so fetch runs at most three times.
                    if (paused || canceled || attempt >= info.getRetryCount() || !isRetryable(e)) {
                        throw e;
                    }
                    attempt++;
                    // Each retry is reported before the wait, so listeners see every retried
                    // error.
                    runner.onRetryableError(e, true);
                    waitBeforeRetry(info, attempt);
                }
            }
            // A pause ends the write loop without an exception, so fetch returns normally; this
            // check reports that stop instead of resumeDownload.
            if (!stopIfAsked()) {
                runner.resumeDownload();
            }
        } catch (DownloadException e) {
            if (!stopIfAsked()) {
                runner.onError(e);
            }
        } catch (Throwable t) {
            if (!stopIfAsked()) {
                // Non-download failures are wrapped with code 1000 so that onError always gets a
                // DownloadException.
                runner.onError(new DownloadException(1000, t));
            }
        } finally {
            // This runs on success, error and stop alike: leftover connections are closed, running
            // is cleared and the task leaves the thread policy.
            closeConnections();
            running.set(false);
            ThreadPolicy threadPolicy = DownloadCenter.getThreadPolicy();
            if (threadPolicy != null) {
                threadPolicy.removeTask(this);
            }
        }
    }

    /** Reports a pause or cancel that stopped the run; false when neither was asked. */
    private boolean stopIfAsked() {
        if (canceled) {
            runner.onCancel();
            return true;
        }
        if (paused) {
            runner.onSuspended();
            return true;
        }
        return false;
    }

    /** Every failure is retried while retries are left, except a full disk. */
    private static boolean isRetryable(DownloadException e) {
        return !DownloadUtils.isStorageFull(e);
    }

    /**
     * Tasks that ask for a retry delay wait as their own delay list, their retry policy or the
     * engine's tracker says; others retry at once.
     */
    private void waitBeforeRetry(DownloadInfo info, int attempt) {
        if (!info.isNeedRetryDelay()) {
            return;
        }
        // The first source present decides the delay: the info's own delay string parsed by
        // ChunkOffsets, then the holder's retry policy, then the engine-wide RetryDelayPolicy.
        RetryDelayPolicy tracker = !TextUtils.isEmpty(info.getRetryDelayTimeArray())
                ? new ChunkOffsets(info.getRetryDelayTimeArray())
                : taskHolder.getRetryPolicy() != null ? taskHolder.getRetryPolicy() : DownloadCenter.getRetryDelayPolicy();
        long delay = tracker.getRetryDelay(attempt, info.getId());
        if (delay > 0) {
            try {
                // The wait is capped at one minute: a delay of 90_000 ms sleeps 60_000 ms.
                Thread.sleep(Math.min(delay, 60_000L));
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the retry starts at once.
                Thread.currentThread().interrupt();
            }
        }
    }

    private void fetch(DownloadInfo info) throws DownloadException {
        File dir = new File(info.getTempPath());
        if (!dir.exists() && !dir.mkdirs()) {
            throw new DownloadException(1030, "cannot create " + dir);
        }
        File temp = new File(dir, info.getTempName());
        List<DownloadChunk> stored = downloadCache.getDownloadChunks(info.getId());
        // A chunked resume needs more than one stored chunk, a known total size and an existing
        // temp file; otherwise the single-stream path decides the offset.
        if (stored != null && stored.size() > 1 && info.getTotalBytes() > 0 && temp.exists()) {
            fetchChunks(info, temp, stored);
            return;
        }
        // The saved offset is reused only when the temp file holds at least that many bytes. For
        // example, curBytes 500 with a 400-byte file restarts at 0.
        long start = temp.exists() && info.getCurBytes() > 0 && info.getCurBytes() <= temp.length()
                ? info.getCurBytes() : 0;
        DownloadConnection connection = open(info, start, -1);
        int code = status(connection);
        // A server that ignores Range answers with a status other than 206 and sends the whole
        // body, so the download restarts at 0.
        if (start > 0 && code != 206) {
            start = 0;
        }
        if (start == 0) {
            info.setCurBytes(0);
        }
        long length = contentLength(connection);
        // For example, start 1000 with Content-Length 4000 gives total 5000. A missing or
        // unparsable length gives -1, meaning unknown.
        long total = length < 0 ? -1 : start + length;
        // The runner is told the size only on a fresh start, or when no total was stored.
        if (start == 0 || info.getTotalBytes() <= 0) {
            runner.onPrepared(total, connection.getHeader("ETag"), null);
        }
        int chunkCount = 1;
        ChunkCountPolicy chunkPolicy = taskHolder.getStrategy() != null ? taskHolder.getStrategy()
                : DownloadCenter.getChunkCountPolicy();
        // Splitting happens only for a fresh download of known size whose server serves ranges,
        // and only when a chunk policy exists.
        if (start == 0 && total > 0 && acceptsRanges(connection, code) && chunkPolicy != null) {
            chunkCount = Math.max(1, chunkPolicy.provide(total));
        }
        if (chunkCount > 1) {
            // The probe connection is closed, because each chunk opens its own ranged connection.
            close(connection);
            fetchChunks(info, temp, split(info, total, chunkCount));
            return;
        }
        write(info, connection, temp, start, null);
    }

    /** Splits [0, total) into chunkCount Range chunks and stores them. */
    private List<DownloadChunk> split(DownloadInfo info, long total, int chunkCount) {
        List<DownloadChunk> chunks = new ArrayList<>();
        // The last chunk takes the remainder. For example, total 10 with 3 chunks gives size 3 and
        // chunks [0,2], [3,5] and [6,9].
        long size = total / chunkCount;
        for (int i = 0; i < chunkCount; i++) {
            long begin = i * size;
            long end = i == chunkCount - 1 ? total - 1 : begin + size - 1;
            DownloadChunk chunk = new DownloadChunk.Builder(info.getId()).groupId(i).startOffset(begin)
                    .currentOffset(begin).baseline(begin).endOffset(end).length(end - begin + 1).build();
            chunks.add(chunk);
        }
        // Stored chunks for this id are replaced, so a resume never mixes an old split with the
        // new one.
        downloadCache.removeChunks(info.getId());
        for (DownloadChunk chunk : chunks) {
            downloadCache.addChunk(chunk);
        }
        info.setChunkCount(chunkCount);
        return chunks;
    }

    /** Fetches each unfinished chunk in parallel from its current offset. */
    private void fetchChunks(final DownloadInfo info, final File temp, List<DownloadChunk> chunks)
            throws DownloadException {
        long done = 0;
        final List<DownloadChunk> open = new ArrayList<>();
        for (DownloadChunk chunk : chunks) {
            // done sums the bytes already written by every chunk. A chunk whose current offset is
            // past its end is finished and skipped.
            done += chunk.getCurrentOffset() - chunk.getStartOffset();
            if (chunk.getCurrentOffset() <= chunk.getEndOffset()) {
                open.add(chunk);
            }
        }
        // Progress restarts from the bytes the chunks already hold, not from the stored curBytes.
        info.setCurBytes(done);
        final AtomicReference<DownloadException> failure = new AtomicReference<>();
        List<Runnable> workers = new ArrayList<>();
        for (final DownloadChunk chunk : open) {
            workers.add(new Runnable() {
                @Override
                public void run() {
                    try {
                        DownloadConnection connection = open(info, chunk.getCurrentOffset(), chunk.getEndOffset());
                        int code = status(connection);
                        if (code != 206) {
                            throw new DownloadHttpException(1004, code, "range not served");
                        }
                        write(info, connection, temp, chunk.getCurrentOffset(), chunk);
                    } catch (DownloadException e) {
                        // Only the first failure is kept. Closing every connection makes the other
                        // chunks' reads end, so the whole fetch stops and can be retried.
                        failure.compareAndSet(null, e);
                        closeConnections();
                    }
                }
            });
        }
        // All chunks are already complete, so nothing is fetched.
        if (workers.isEmpty()) {
            return;
        }
        // One chunk runs here; the others go to the chunk pool, and any still queued there are
        // taken back and run here too, so a full pool cannot stall the download.
        Runnable first = workers.remove(0);
        List<Future> futures = workers.isEmpty() ? new ArrayList<Future>() : DefaultThreadPolicy.submitAll(workers);
        first.run();
        Runnable queued;
        while ((queued = DefaultThreadPolicy.pollQueuedTask(futures)) != null) {
            queued.run();
        }
        // Every worker is waited for, even after a failure. An exception from get becomes code
        // 1000 only if no earlier failure was recorded.
        for (Future f : futures) {
            try {
                f.get();
            } catch (Exception e) {
                failure.compareAndSet(null, new DownloadException(1000, e));
            }
        }
        if (failure.get() != null) {
            // The first failure goes back to run's retry loop; a retry resumes from the stored
            // chunk offsets.
            throw failure.get();
        }
    }

    private DownloadConnection open(DownloadInfo info, long from, long to) throws DownloadException {
        List<NameValuePair> headers = new ArrayList<>();
        if (info.getExtraHeaders() != null) {
            headers.addAll(info.getExtraHeaders());
        }
        if (from > 0 || to >= 0) {
            // For example, from 100 and to 199 give bytes=100-199, while from 100 and to -1 give
            // the open range bytes=100-.
            headers.add(new NameValuePair("Range", "bytes=" + from + "-" + (to >= 0 ? String.valueOf(to) : "")));
        }
        try {
            DownloadConnection connection = DownloadCenter.downloadWithFallback(true, 0, info.getUrl(), headers);
            // The DownloadException thrown here is also caught below and passed to
            // handleDownloadException.
            if (connection == null) {
                throw new DownloadException(1022, "no connection for " + info.getUrl());
            }
            connections.add(connection);
            // A pause or cancel that raced with the open closes the connection at once, so the
            // first read ends quickly.
            if (paused || canceled) {
                close(connection);
            }
            return connection;
        } catch (Exception e) {
            DownloadUtils.handleDownloadException(e, "open");
            // Reached only if handleDownloadException returns instead of throwing.
            return null;
        }
    }

    private static int status(DownloadConnection connection) throws DownloadException {
        try {
            int code = connection.getStatusCode();
            // Any status outside 200–299 fails with code 1004 and carries the status.
            if (code < 200 || code >= 300) {
                throw new DownloadHttpException(1004, code, "http status " + code);
            }
            return code;
        } catch (IOException e) {
            throw new DownloadException(1023, e);
        }
    }

    private static long contentLength(DownloadConnection connection) {
        String value = connection.getHeader("Content-Length");
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean acceptsRanges(DownloadConnection connection, int code) {
        // A 206 answer or an Accept-Ranges value of bytes, compared case-insensitively, counts as
        // range support.
        return code == 206 || "bytes".equalsIgnoreCase(connection.getHeader("Accept-Ranges"));
    }

    /** Copies the body to the file from offset; a chunk also records its offset as it goes. */
    private void write(DownloadInfo info, DownloadConnection connection, File temp, long offset, DownloadChunk chunk)
            throws DownloadException {
        BufferedFileWriter writer = new BufferedFileWriter(temp, DownloadCenter.getBufferSize());
        long position = offset;
        try {
            // Seeking to the offset lets every chunk write its own region of the same temp file.
            writer.seek(offset);
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while (!paused && !canceled) {
                int max = buffer.length;
                if (chunk != null) {
                    // This caps each read at the chunk's end. For example, end 999 and position
                    // 990 give left 10, so at most 10 bytes are read.
                    long left = chunk.getEndOffset() - position + 1;
                    if (left <= 0) {
                        break;
                    }
                    max = (int) Math.min(max, left);
                }
                read = in.read(buffer, 0, max);
                if (read < 0) {
                    break;
                }
                writer.write(buffer, read);
                position += read;
                if (chunk != null) {
                    chunk.setCurrentOffset(position);
                }
                // Data is flushed and offsets are persisted only when the runner asks for it;
                // otherwise progress stays in memory until the finally block.
                if (runner.onProgressUpdate(read)) {
                    writer.flushAndSync();
                    if (chunk != null) {
                        downloadCache.updateChunkOffset(info.getId(), chunk.getGroupId(), position);
                    }
                    downloadCache.updateProgress(info.getId(), info.getCurBytes());
                }
            }
            writer.flushAndSync();
        } catch (IOException e) {
            // IO errors after a pause or cancel come from the closed connection and are ignored,
            // so the stop is not reported as a failure.
            if (!paused && !canceled) {
                throw new DownloadException(1023, e);
            }
        } finally {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            // The last offset is persisted even on failure, so a later run resumes from there.
            if (chunk != null) {
                downloadCache.updateChunkOffset(info.getId(), chunk.getGroupId(), position);
            }
            downloadCache.updateProgress(info.getId(), info.getCurBytes());
            close(connection);
        }
        // A chunk that ends before its end offset fails with code 1023. The single stream stops at
        // end of stream with no length check.
        if (!paused && !canceled && chunk != null && position <= chunk.getEndOffset()) {
            throw new DownloadException(1023, "chunk ended early at " + position);
        }
    }

    private void close(DownloadConnection connection) {
        // The connection is removed before closing, so closeConnections does not reach it again.
        connections.remove(connection);
        try {
            connection.close();
        } catch (Throwable ignored) {
        }
    }

    private void closeConnections() {
        for (DownloadConnection connection : connections) {
            try {
                // cancel is called before close on every open connection, so reads blocked in
                // other threads are interrupted as well.
                connection.cancel();
            } catch (Throwable ignored) {
            }
            close(connection);
        }
    }
}

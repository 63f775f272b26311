package com.ixtavio.cmn.func.download.segment;

import android.content.Context;

import com.ixtavio.cmn.an.log.LogManager;
import com.ixtavio.cmn.an.net.NetResponse;
import com.ixtavio.cmn.func.download.DownloadRequest;
import com.ixtavio.cmn.func.download.block.DownloadBlock;
import com.ixtavio.cmn.func.download.task2.DownloadException;
import com.ixtavio.cmn.func.download.task2.DownloadSegment;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.File;

/**
 * Copies one segment of a download into a file on a pool thread, and tells its listener when it is
 * done or has failed. pause and cancel stop the copy at the next buffer.
 */
public abstract class SegmentTask implements Runnable, DownloadBlock {

    protected final NetResponse response;
    protected final Context context;
    protected final DownloadRequest request;
    protected final DownloadSegment segment;
    protected final Listener listener;
    private volatile boolean running;
    private volatile boolean completed;
    private volatile boolean stopped;

    protected SegmentTask(NetResponse response, Context context, DownloadRequest request, DownloadSegment segment,
            Listener listener) {
        this.response = response;
        this.context = context;
        this.request = request;
        this.segment = segment;
        this.listener = listener;
    }

    /**
     * Fetches the bytes from the segment's current position on and copies them into the file.
     */
    protected abstract void download() throws Exception;

    @Override
    public final void run() {
        if (stopped) {
            return;
        }
        running = true;
        try {
            download();
            if (!stopped) {
                completed = true;
            }
        } catch (Exception e) {
            if (!stopped) {
                running = false;
                LogManager.warn("SegmentTask", "segment " + segment, e);
                listener.onError2(e instanceof DownloadException ? (DownloadException) e
                        : new DownloadException(20003, String.valueOf(e.getMessage()), e));
                return;
            }
        }
        running = false;
        if (completed) {
            // one segment at a time, so that only the last one merges the data file
            synchronized (listener) {
                listener.onSegmentsDone();
            }
        }
    }

    /**
     * Copies the stream into file from offset on, until limit bytes were written or the stream ends.
     */
    protected final void copy(InputStream in, File file, long offset, long limit) throws IOException {
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.seek(offset);
            byte[] buffer = new byte[8192];
            long left = limit;
            int read;
            while (!stopped && left > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                out.write(buffer, 0, read);
                left -= read;
                segment.setDownloaded(segment.getDownloaded() + read);
            }
        } finally {
            in.close();
        }
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isRunning() {
        return running;
    }

    public void pause() {
        stopped = true;
    }

    public void cancel() {
        stopped = true;
    }

    @Override
    public long getStart() {
        return segment.getStart();
    }

    @Override
    public long getEnd() {
        return segment.getEnd();
    }

    @Override
    public long getDownloaded() {
        return segment.getDownloaded();
    }

    public interface Listener extends DownloadBlock.ProgressListener {

        void onSegmentsDone();

        void onError2(DownloadException e);
    }
}

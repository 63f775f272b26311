/*
 * Keeps each field volatile so the worker can write progress on its own thread while another
 * thread, such as DownloaderImpl's polling loop, reads the latest value without locking. Each
 * field is read and written on its own, so a reader may see one field already updated and the next
 * not yet.
 */
package com.ixtavio.cmn.func.download.task2;

/**
 * The state of one download request as the manager and its worker report it: 101 waiting,
 * 102 running, 103 paused, 104 cancelled, 105 finished, 106 failed, 107 queued. retryCount holds
 * the percentage done while running.
 */
public class TaskInfo implements Listener {

    private volatile int state;
    private volatile long totalBytes;
    private volatile long downloadedBytes;
    /**
     * Has no getter and shows only through toString.
     */
    private volatile int retryCount;
    private volatile boolean paused;
    private volatile DownloadException error;

    @Override
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setError(DownloadException error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "TaskInfo{state=" + state + ", totalBytes=" + totalBytes + ", downloadedBytes=" + downloadedBytes
                + ", retryCount=" + retryCount + ", error=" + error + '}';
    }
}

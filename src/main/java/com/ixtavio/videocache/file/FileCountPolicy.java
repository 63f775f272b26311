/*
 * Accepts a state only while fileCount is at most 50; fileSize is ignored, so 50 passes and 51
 * fails.
 */
package com.ixtavio.videocache.file;

public final class FileCountPolicy extends CleanPolicy {
    private final int maxCount;

    public FileCountPolicy() {
        this.maxCount = 50;
    }

    @Override
    protected boolean accept(long fileSize, int fileCount) {
        return fileCount <= this.maxCount;
    }
}

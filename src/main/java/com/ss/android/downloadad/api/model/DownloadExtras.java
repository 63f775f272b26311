/*
 * Stores a download mode, a link mode, a show-dialog flag and two batch numbers, all set through
 * its Builder. getStatus and isReady both come from the one showDialog flag: status is 1 when it
 * is true and 0 otherwise. The batch size and limit stay 0 unless useDefaults is called, and
 * build() returns the Builder's single instance rather than a copy.
 */
package com.ss.android.downloadad.api.model;

import com.ss.android.download.api.model.DownloadExtra;

/**
 * The plain DownloadExtra, filled by its Builder.
 */
public class DownloadExtras implements DownloadExtra {

    private int downloadMode;
    private int linkMode;
    private boolean showDialog;
    private int batchSize;
    private int batchLimit;

    @Override public int getMode() { return downloadMode; }
    @Override public int getLinkMode() { return linkMode; }
    @Override public int getStatus() { return showDialog ? 1 : 0; }
    @Override public boolean isReady() { return showDialog; }
    @Override public int getBatchSize() { return batchSize; }
    @Override public int getBatchLimit() { return batchLimit; }
    /**
     * Always false for extras built here.
     */
    @Override public boolean isFromCache() { return false; }

    public static final class Builder {
        private final DownloadExtras extras = new DownloadExtras();

        public Builder setDownloadMode(int mode) { extras.downloadMode = mode; return this; }
        public Builder setLinkMode(int mode) { extras.linkMode = mode; return this; }
        public Builder setShowDialog(boolean show) { extras.showDialog = show; return this; }

        /** One task at a time, in batches of one. */
        public Builder useDefaults() {
            extras.batchSize = 1;
            extras.batchLimit = 1;
            return this;
        }

        /**
         * Calling build() more than once gives the same object, so later setter calls still change
         * it.
         */
        public DownloadExtra build() {
            return extras;
        }
    }
}

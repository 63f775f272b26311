package com.ixtavio.cmn.biz.requeststatistic;

/**
 * Sends a batch of request statistics (a JSON array) to the statistics server named by the
 * system property {@link #PROPERTY}; the upload itself runs in {@link StatisticUploadTask}.
 */
public final class StatisticUploader {
    public static final String PROPERTY = "cmn.stat.url";

    private StatisticUploader() {
    }

    public interface UploadCallback {
        void onSuccess();

        void onFail();
    }
}

package com.ss.android.socialbase.downloader.base;

/**
 * 下载任务状态辅助工具。
 */
public final class DownloadStatusUtils {

    /**
     * 是否建议重试。
     *
     * @param status 下载状态码。
     * @return true 表示建议重试，false 表示无需重试
     */
    public static boolean isRetryable(int status) {
        // 2 is retryable but is not a failure. -1 to -4 are both retryable and failures.
        switch (status) {
            case 2:
            case -3:
            case -1:
            case -4:
            case -2:
                return true;
        }
        return false;
    }

    /**
     * 是否为失败/错误类状态。
     *
     * @param status 下载状态码。
     */
    public static boolean isFailure(int status) {
        // 7 and 8 are failures and are excluded from isSuccess. These predicates overlap and are
        // not mutually exclusive.
        switch (status) {
            case -3:
            case -1:
            case -4:
            case -2:
            case 5:
            case 7:
            case 8:
                return true;
        }
        return false;
    }

    /**
     * 是否为取消状态。
     *
     * @param status 下载状态码。
     */
    public static boolean isCancelled(int status) {
        switch (status) {
            case -1:
            case -7:
                return true;
        }
        return false;
    }

    /**
     * 是否为错误状态。
     *
     * @param status 下载状态码。
     */
    public static boolean isError(int status) {
        // 负值状态中除 -2 和 -5 外均视为错误
        return status < 0 && status != -2 && status != -5;
    }

    /**
     * 是否为成功状态。
     *
     * @param status 下载状态码。
     */
    public static boolean isSuccess(int status) {
        // 0 counts as neither success nor error.
        return status > 0 && status != 7 && status != 8;
    }

    /**
     * 是否为中断状态。
     *
     * @param status 下载状态码。
     */
    public static boolean isInterrupted(int status) {
        switch (status) {
            case -3:
            case -1:
            case -4:
                return true;
        }
        return false;
    }


    /**
     * A task in any running state (positive status: pending, preparing, downloading, waiting
     * for a retry).
     */
    public static boolean isActiveStatus(int status) {
        return status > 0;
    }
}

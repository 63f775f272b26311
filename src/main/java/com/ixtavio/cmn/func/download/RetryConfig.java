/*
 * Holds how many times a download may be retried, clamped to 1..5, and whether it may resume from
 * a breakpoint.
 */
package com.ixtavio.cmn.func.download;

/**
 * 文 件 名: com.ixtavio.cmn.func.download.RetryConfig
 */
public final class RetryConfig {
    /**
     * 重试次数
     */
    private int retryCount;
    /**
     * 断点
     */
    private boolean resumable;

    /**
     * The default of 2 tries without resuming skips the clamp but already lies in range.
     */
    public RetryConfig() {
        this.retryCount = 2;
        this.resumable = false;
    }

    public RetryConfig(int retryCount, boolean resumable) {

        // Examples: 0 or -3 become 1, 9 becomes 5, and 3 stays 3.
        if (retryCount <= 0) {
            this.retryCount = 1;
        }else if(retryCount > 5){
            this.retryCount = 5;
        }else{
            this.retryCount = retryCount;
        }

        this.resumable = resumable;
    }

    public final int getMaxTaskCount() {
        return this.retryCount;
    }

    public final boolean getResumable() {
        return this.resumable;
    }

}

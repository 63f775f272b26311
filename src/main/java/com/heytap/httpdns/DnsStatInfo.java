package com.heytap.httpdns;

/**
 * The outcome of one lookup, as reported to the external dns service.
 */
public final class DnsStatInfo {
    private boolean success;
    private boolean retried;
    private String error;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isRetried() {
        return retried;
    }

    public void setRetried(boolean retried) {
        this.retried = retried;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}

package com.ixtavio.cmn.func.download.task2;

/**
 * A download failure with its error code and detail.
 */
public class DownloadException extends Exception {

    /**
     * The code a failure falls back to when its own code is not kept.
     */
    public static final int UNKNOWN = 20000;

    private int code;
    private String detail;

    public DownloadException(int code, String detail) {
        super(detail);
        this.code = code;
        this.detail = detail;
    }

    public DownloadException(int code, String detail, Throwable cause) {
        super(detail, cause);
        this.code = code;
        this.detail = detail;
    }

    public int getCode() {
        return code;
    }

    public void resetCode() {
        code = UNKNOWN;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public String getMessage() {
        return code + ": " + detail;
    }
}

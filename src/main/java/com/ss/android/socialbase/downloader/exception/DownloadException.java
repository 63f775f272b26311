/*
 * Download error that can also be sent between processes: writeToParcel writes the code, message
 * and retry count in that order, and CREATOR reads them back in the same order, so the two must
 * change together.
 */
package com.ss.android.socialbase.downloader.exception;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Error of a download with its numeric code (1000 and up) and a message.
 */
public class DownloadException extends Exception implements Parcelable {

    public static final Creator<DownloadException> CREATOR = new Creator<DownloadException>() {
        @Override
        public DownloadException createFromParcel(Parcel in) {
            // The cause and stack trace are not written, so an exception rebuilt here has neither;
            // the retry count is set afterwards because no constructor takes it.
            DownloadException exception = new DownloadException(in.readInt(), in.readString());
            exception.setRetryCount(in.readInt());
            return exception;
        }

        @Override
        public DownloadException[] newArray(int size) {
            return new DownloadException[size];
        }
    };

    private int errorCode;
    private String errorMessage;
    private int retryCount;

    public DownloadException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public DownloadException(int errorCode, Throwable cause) {
        // A null cause gives a null message, while a cause whose own message is null gives the
        // text "null" through String.valueOf.
        this(errorCode, cause == null ? null : String.valueOf(cause.getMessage()));
        initCause(cause);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public String getMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "DownloadException{errorCode=" + errorCode + ", errorMsg='" + errorMessage + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
        dest.writeInt(retryCount);
    }
}

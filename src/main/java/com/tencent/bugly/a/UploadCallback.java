package com.tencent.bugly.a;

/**
 * Told once when an upload task ends.
 */
public interface UploadCallback {
    void onUploadEnd(boolean success);
}

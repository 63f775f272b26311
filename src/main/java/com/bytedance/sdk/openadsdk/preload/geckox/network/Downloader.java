/*
 * Declares the two network calls the update framework makes: streaming a file into a buffer and
 * posting a JSON body.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.network;

import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.OutputBuffer;

/**
 * The update framework's HTTP access.
 */
public interface Downloader {
    /**
     * size is the expected length of the download; the bytes go into outputBuffer.
     */
    void download(String url, long size, OutputBuffer outputBuffer) throws Exception;

    HttpResponse doPost(String url, String jsonBody) throws Exception;
}

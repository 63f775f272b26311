/*
 * Defers reading a response's content length. Each call to invoke asks the wrapped
 * HttpURLConnection for getContentLength and boxes the int as a Long, so the result is -1 when the
 * length is unknown.
 */
package com.heytap.nearx.http;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.net.HttpURLConnection;

/**
 * 读取连接的响应内容长度。
 */
final class ContentLengthProvider extends Lambda implements Function0 {
    final HttpURLConnection connection;

    @Override
    public final Object invoke() {
        return (long) connection.getContentLength();
    }

    ContentLengthProvider(HttpURLConnection connection) {
        super(0);
        this.connection = connection;
    }
}

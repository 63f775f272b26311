/*
 * Helpers for the proxy's HTTP handling. They build Range request values, read a response's full
 * length, check that a response can be used, write the raw HTTP/1.1 header the proxy sends to the
 * player, and record length and type in CacheEntryDb. They also hand work to the main thread or to
 * the shared TaskExecutor. getContentLength feeds checkResponse, buildHeaderFromResponse and
 * saveCacheEntry, so those three all follow its Content-Range-first rule.
 */
package com.bytedance.sdk.openadsdk.proxy.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.executor.TaskExecutor;
import com.bytedance.sdk.openadsdk.proxy.ProxyRequest;
import com.bytedance.sdk.openadsdk.proxy.cache.CacheEntry;
import com.bytedance.sdk.openadsdk.proxy.cache.CacheEntryDb;
import com.bytedance.sdk.openadsdk.proxy.net.HttpResponse;

import java.io.Closeable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class IoUtils {
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Catches any Throwable, including Errors, so closing never throws.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * A list the caller may change, or null when there is nothing in it.
     */
    public static List<String> toList(String[] values) {
        if (values == null || values.length == 0) {
            return null;
        }
        // Copied into an ArrayList because Arrays.asList alone could not grow.
        return new ArrayList<>(Arrays.asList(values));
    }

    /**
     * Keeps the map's iteration order; returns null for a null or empty map.
     */
    public static List<ProxyRequest.Header> toHeaderList(Map<String, String> headers) {
        if (headers == null || headers.isEmpty()) {
            return null;
        }
        List<ProxyRequest.Header> list = new ArrayList<>(headers.size());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            list.add(new ProxyRequest.Header(header.getKey(), header.getValue()));
        }
        return list;
    }

    /**
     * Any failure gives 0: " 42 " gives 42, and "abc", "*" or null (through the
     * NullPointerException) give 0.
     */
    public static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * The Range value for bytes from offset up to end (inclusive); end &lt;= 0 leaves it open.
     * Null when the whole resource is wanted.
     */
    public static String buildRange(int offset, int end) {
        // Examples: (0, 0) gives null, (100, 0) gives "bytes=100-", (0, 499) gives "bytes=0-499",
        // and (-5, 10) gives "bytes=0-10".
        if (offset <= 0 && end <= 0) {
            return null;
        }
        return "bytes=" + Math.max(offset, 0) + "-" + (end > 0 ? String.valueOf(end) : "");
    }

    /**
     * The full length of the resource: the total of Content-Range, else Content-Length; -1 when
     * unknown.
     */
    public static int getContentLength(HttpResponse response) {
        String range = response.getHeader("Content-Range");
        if (range != null && range.lastIndexOf('/') >= 0) {
            int total = toInt(range.substring(range.lastIndexOf('/') + 1));
            if (total > 0) {
                return total;
            }
        }
        String length = response.getHeader("Content-Length");
        // An unparsable Content-Length gives 0, not -1. Both values fail the length check in
        // checkResponse, which needs a value above 0.
        return length == null ? -1 : toInt(length);
    }

    /**
     * Null when the response can be used, else why not. needLength asks for a known length,
     * needBody for a body.
     */
    public static String checkResponse(HttpResponse response, boolean needLength, boolean needBody) {
        int code = response.getCode();
        // Checks run in order, so the first failure found is the one reported.
        if (code < 200 || code >= 300) {
            return "response code: " + code;
        }
        if (needLength && getContentLength(response) <= 0) {
            return "content length unknown";
        }
        if (needBody && response.getInputStream() == null) {
            return "response body is null";
        }
        return null;
    }

    public static String buildHeaderFromResponse(HttpResponse response, int offset) {
        return buildHeader(getContentLength(response), response.getHeader("Content-Type"), offset);
    }

    public static String buildHeaderFromCache(CacheEntry entry, int offset) {
        return buildHeader(entry.length, entry.info, offset);
    }

    private static String buildHeader(int length, String type, int offset) {
        StringBuilder sb = new StringBuilder();
        if (offset > 0) {
            sb.append("HTTP/1.1 206 Partial Content\r\n");
            // Example: offset 100 with length 1000 gives "bytes 100-999/1000" and Content-Length
            // 900. Offset 0 gives 200 OK with Content-Length 1000.
            sb.append("Content-Range: bytes ").append(offset).append('-').append(length - 1)
                    .append('/').append(length).append("\r\n");
        } else {
            sb.append("HTTP/1.1 200 OK\r\n");
        }
        sb.append("Accept-Ranges: bytes\r\n");
        if (!TextUtils.isEmpty(type)) {
            sb.append("Content-Type: ").append(type).append("\r\n");
        }
        if (length > 0) {
            sb.append("Content-Length: ").append(length - Math.max(offset, 0)).append("\r\n");
        }
        // The empty line after Connection ends the header block, so the body bytes can follow
        // directly on the socket.
        return sb.append("Connection: close\r\n\r\n").toString();
    }

    /**
     * Records the length and type the response gives for the key; returns the stored entry, or
     * the previous one when the length is unknown.
     */
    public static CacheEntry saveCacheEntry(HttpResponse response, CacheEntryDb storage, String key, int type) {
        int length = getContentLength(response);
        // An unknown length leaves the stored row as it is and returns it, which may be null.
        if (length <= 0) {
            return storage.get(key, type);
        }
        CacheEntry entry = new CacheEntry(key, type, length, response.getHeader("Content-Type"));
        storage.put(entry);
        return entry;
    }

    public static int cpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static void post(Runnable runnable) {
        // MAIN is bound to the main looper, so the runnable runs on the UI thread whatever thread
        // calls this.
        MAIN.post(runnable);
    }

    public static void execute(Runnable runnable) {
        TaskExecutor.getInstance().execute(runnable);
    }
}

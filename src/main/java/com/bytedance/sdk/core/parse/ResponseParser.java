/*
 * Pulls caching hints from an answer's headers: ETag, Last-Modified, and max-age from
 * Cache-Control, converted to milliseconds.
 */
package com.bytedance.sdk.core.parse;

import com.bytedance.sdk.core.net.NetworkResponse;

import java.util.Map;

public class ResponseParser {

    /**
     * What the answer's headers say about caching it.
     */
    public static class CacheEntry {
        public String etag;
        public String lastModified;
        public long maxAgeMs;
        public Map<String, String> headers;
    }

    public static CacheEntry parseCacheHeaders(NetworkResponse response) {
        CacheEntry entry = new CacheEntry();
        Map<String, String> headers = response.headers;
        entry.headers = headers;
        // With no headers, the entry keeps null strings and a maxAgeMs of 0.
        if (headers == null) {
            return entry;
        }
        // These exact-case lookups rely on the map's key handling; the queue builds it
        // case-insensitive.
        entry.etag = headers.get("ETag");
        entry.lastModified = headers.get("Last-Modified");
        String control = headers.get("Cache-Control");
        if (control != null) {
            for (String token : control.split(",")) {
                token = token.trim();
                // Example: "no-cache, max-age=60" gives maxAgeMs 60000, with substring(8) skipping
                // the 8-character "max-age=" prefix. An unparsable value such as max-age=abc is
                // skipped and leaves any earlier value in place.
                if (token.startsWith("max-age=")) {
                    try {
                        entry.maxAgeMs = Long.parseLong(token.substring(8)) * 1000;
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return entry;
    }
}

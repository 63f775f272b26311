/*
 * The outcome a request delivers: either a result with the cache fields from its headers, or an
 * error. Instances are built only through success and failure.
 */
package com.bytedance.sdk.core.net;

import com.bytedance.sdk.core.error.ResponseError;
import com.bytedance.sdk.core.parse.ResponseParser;

public class NetResponse<T> extends Response<T> {
    public final ResponseParser.CacheEntry cacheEntry;
    /**
     * The HTTP status of a failed answer, 0 when none came.
     */
    public final long errorCode;

    private NetResponse(T result, ResponseParser.CacheEntry cacheEntry, ResponseError error) {
        super(result, error);
        this.cacheEntry = cacheEntry;
        // Taken from the server answer inside the error. For example, a failed 404 gives 404,
        // while timeouts, network errors and parse errors carry no answer and give 0.
        this.errorCode = error != null && error.networkResponse != null ? error.networkResponse.statusCode : 0;
    }

    public static <T> NetResponse<T> success(T result, ResponseParser.CacheEntry cacheEntry) {
        return new NetResponse<>(result, cacheEntry, null);
    }

    public static <T> NetResponse<T> failure(ResponseError error) {
        return new NetResponse<>(null, null, error);
    }

    /**
     * Success means only that there is no error, so a success with a null result still counts.
     */
    public boolean isSuccess() {
        return error == null;
    }

    public interface ResponseListener<T> {
        void onSuccess(NetResponse<T> response);

        void onError(NetResponse<T> response);
    }
}

package com.bytedance.sdk.core.net;

import com.bytedance.sdk.core.error.ResponseError;

/**
 * The outcome of a request: its result, or the error that ended it.
 */
public class Response<T> {
    public final T result;
    public final ResponseError error;

    protected Response(T result, ResponseError error) {
        this.result = result;
        this.error = error;
    }

    public interface Listener<T> {
        void onResponse(Response<T> response);

        void onErrorResponse(Response<T> response);
    }
}

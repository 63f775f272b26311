// Stand-in for the platform SDK core's result callback.
package com.heytap.sdk.core.internal.callback;

public interface ResultCallback<T> {
    void onResult(T result);
}

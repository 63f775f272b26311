package com.heytap.nearx.cloudconfig.api;

public interface ConfigHolder {
    void onError(String message, Throwable throwable);
}

package com.ixtavio.mobad.factory;

/**
 * Result of an instant app launch.
 */
public interface LaunchListener {
    void onSuccess();

    void onFailure(int code, String msg);
}

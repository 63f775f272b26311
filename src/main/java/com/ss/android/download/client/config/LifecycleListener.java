package com.ss.android.download.client.config;

/**
 * The host's listener of app opens after install.
 */
public interface LifecycleListener {
}

package com.ss.android.download.client.config;

/**
 * The host's download monitor.
 */
public interface MonitorListener {
}

package com.ss.android.download.client.config;

/**
 * Host switches of the ad click flow.
 */
public interface EventListener {

    boolean isEnabled();

    boolean isIntercepting();
}

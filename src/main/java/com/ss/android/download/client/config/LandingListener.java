package com.ss.android.download.client.config;

/**
 * Asked what to do when the download space runs short.
 */
public interface LandingListener {

    boolean isEnabled();

    boolean onSpaceInsufficient();
}

package com.ss.android.download.client.config;

/**
 * Asked whether an install may be intercepted.
 */
public interface PermissionListener {

    boolean isAllowed();
}

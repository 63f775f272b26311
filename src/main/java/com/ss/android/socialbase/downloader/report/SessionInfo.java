package com.ss.android.socialbase.downloader.report;

/**
 * Host session the engine's reports belong to.
 */
public final class SessionInfo {
}

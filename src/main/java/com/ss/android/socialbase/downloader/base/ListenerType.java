package com.ss.android.socialbase.downloader.base;

/**
 * Kind of a listener attached to a task: main, sub and notification listener. The ordinal crosses
 * process boundaries, so the order is fixed.
 */
public enum ListenerType {
    PRIMARY, SECONDARY, TERTIARY
}

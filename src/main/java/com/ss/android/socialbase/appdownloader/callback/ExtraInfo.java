package com.ss.android.socialbase.appdownloader.callback;

/**
 * A caller's handler of a task's events, by tag.
 */
public interface ExtraInfo {

    String getTag();

    boolean isEnabled();
}

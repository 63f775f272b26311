package com.tencent.bugly;

/**
 * Library-wide switches; debugEnabled is set by init's debug argument.
 */
public final class BuglyConfig {
    public static boolean debugEnabled = false;
}

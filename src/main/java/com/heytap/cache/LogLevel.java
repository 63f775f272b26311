package com.heytap.cache;

/**
 * Log levels from the most to the least verbose.
 */
public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}

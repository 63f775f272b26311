package com.ss.android.socialbase.downloader.constants;

/**
 * How a task is run, by the ordinal the request gives.
 */
public enum DownloadMode {
    DEFAULT, OPTION_ONE, OPTION_TWO
}

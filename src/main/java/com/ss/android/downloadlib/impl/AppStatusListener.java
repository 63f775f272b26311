package com.ss.android.downloadlib.impl;

import com.ss.android.socialbase.appdownloader.callback.StatusListener;

/**
 * The download library's status listener on the app downloader.
 */
public class AppStatusListener implements StatusListener {
}

package com.ss.android.downloadlib.impl;

import com.ss.android.socialbase.appdownloader.callback.AppConfig;

/**
 * The download library's app-level configuration of the app downloader.
 */
public class DefaultAppConfig implements AppConfig {
}

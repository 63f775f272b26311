package com.ss.android.downloadlib.impl;

import com.ss.android.socialbase.downloader.aidl.FlagCallback;

/**
 * The request's interceptor when the host gives none: it holds nothing back.
 */
public class DefaultInterceptor implements FlagCallback {

    @Override
    public boolean check() {
        return false;
    }
}

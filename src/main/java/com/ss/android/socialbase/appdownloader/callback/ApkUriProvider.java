package com.ss.android.socialbase.appdownloader.callback;

import android.net.Uri;

/**
 * Gives the content URI under which the installer reads a downloaded APK.
 */
public interface ApkUriProvider {

    Uri getUri();
}

package com.ss.android.socialbase.downloader.aidl;

import android.net.Uri;

/**
 * Gives the content Uri of a file under a directory.
 */
public interface UriResolver {

    Uri resolve(String fileName, String dir);
}

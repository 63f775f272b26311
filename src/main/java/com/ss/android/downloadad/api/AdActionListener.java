package com.ss.android.downloadad.api;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;

import com.ss.android.download.api.model.DownloadModel;

/**
 * What the host calls when the user acts on a download ad.
 */
public interface AdActionListener {

    Dialog handleClick(Context context, DownloadModel model, int downloadStatus);

    boolean handleDownloadById(Context context, long id, int downloadStatus);

    boolean handleOpenUri(Context context, Uri uri, DownloadModel model);
}

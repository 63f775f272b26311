package com.ixtavio.cmn.video;

import android.content.Context;

import com.ixtavio.cmn.media.PlayUrlResolver;

/**
 * A video played from the network, or from its cached file once there is one.
 */
public final class OnlineVideoFile {

    private OnlineVideoFile() {
    }

    public static String getPath(Context context, String url) {
        return PlayUrlResolver.resolve(context, url);
    }
}

package com.ixtavio.cmn.func.request;

import android.content.Context;

/**
 * Runs one download request and describes its outcome.
 */
public interface Dispatcher2 {

    CachePolicy execute(Context context, NetRequest request) throws Exception;
}

package com.ixtavio.cmn.func.request;

import android.content.Context;

/**
 * Runs one download request and describes its outcome.
 */
public interface Dispatcher {

    CachePolicy execute(Context context, NetRequest request) throws Exception;
}

package com.ixtavio.cmn.an.net;

import android.content.Context;

/**
 * The engine that runs requests of netType 1; cancel closes the connection of a request id.
 */
public interface AlternateEngine {

    NetResponse execute(Context context, long id, NetRequest request) throws Exception;

    void cancel(long id) throws Exception;
}

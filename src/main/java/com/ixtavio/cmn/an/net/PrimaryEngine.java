package com.ixtavio.cmn.an.net;

import android.content.Context;

/**
 * The engine that runs requests of netType 0; cancel closes the connection of a request id.
 */
public interface PrimaryEngine {

    NetResponse execute(Context context, long id, NetRequest request) throws Exception;

    void cancel(long id) throws Exception;
}

package com.ixtavio.cmn.biz.monitor.request;

import android.content.Context;

/**
 * Sends one monitor request and answers on the main thread.
 */
public interface MonitorClient {
    void send(Context context, MonitorRequest request, Callback2 callback);

    interface Callback2 {
        void onSuccess(MonitorResponse response);

        void onFailure();
    }
}

package com.ixtavio.mobad.provider.monitor;

import android.content.Context;

import com.ixtavio.cmn.biz.monitor.MonitorEvent;
import com.ixtavio.cmn.biz.monitor.MonitorManager;
import com.ixtavio.cmn.func.mixnet.api.MixnetResponse;
import com.ixtavio.cmn.func.mixnet.api.NetManager;
import com.ixtavio.cmn.func.mixnet.api.NetRequest;

/**
 * Sends one monitor url, with the event's values added, as a GET request. Returns whether the
 * server answered 2xx.
 */
public final class MonitorDispatcher {

    private final Context context;

    public MonitorDispatcher(Context context) {
        this.context = context;
    }

    public boolean dispatch(String url, MonitorEvent event) {
        String target = event != null ? MonitorManager.buildUrl(context, url, event) : url;
        MixnetResponse response = NetManager.getInstance().execute(context, new NetRequest.Builder().setMethod("GET").setUrl(target).build());
        return response != null && response.statusCode / 100 == 2;
    }
}

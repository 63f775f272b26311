package com.ixtavio.mobad.provider.monitor;

import android.content.Context;

import com.ixtavio.cmn.biz.monitor.MonitorEvent;
import com.ixtavio.cmn.biz.monitor.MonitorManager;
import com.ixtavio.cmn.biz.monitor.request.DefaultMonitorClient;
import com.ixtavio.cmn.biz.monitor.request.MonitorRequester;

/**
 * Sends one monitor url, with the event's values added, through the monitor requester and its
 * mixnet client.
 */
public final class MonitorDispatcher {

    private final Context context;

    public MonitorDispatcher(Context context) {
        this.context = context;
    }

    public void dispatch(String url, MonitorEvent event) {
        String target = event != null ? MonitorManager.buildUrl(context, url, event) : url;
        new MonitorRequester(context, target, new DefaultMonitorClient(), null).start();
    }
}

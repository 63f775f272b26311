/*
 * Sends monitoring reports by handing each URL in a list, together with an optional MonitorEvent,
 * to one shared MonitorDispatcher inside a task given to SharedPools.executeSync. report and
 * reportEvent silently drop the call on a null context or a null or empty list, then both go
 * through reportAsync. The dispatcher is created on first use from the application context of
 * whichever context arrives first, and is reused after that. buildMonitorUrl returns the URL form
 * of a request's event without sending it.
 */
package com.ixtavio.mobad.service.monitor;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.prioritypool.SharedPools;
import com.ixtavio.cmn.biz.monitor.MonitorEvent;
import com.ixtavio.cmn.biz.monitor.MonitorManager;
import com.ixtavio.mobad.provider.monitor.MonitorDispatcher;

import java.util.List;

public class MonitorSender {
    private static short[] encoded = {-23625, -23627, -23628, -23629, -23634, -23627, -23640, -23558, -23620, -23621,
            -23629, -23626};
    /**
     * Volatile, so the double-checked creation in getDispatcher publishes a fully built dispatcher
     * to other threads.
     */
    private static volatile MonitorDispatcher dispatcher;
    public static final String buildMonitorUrl(Context context, String url, MonitorRequest request){
        MonitorManager.getInstance();
        return MonitorManager.buildUrl(context, url, request.buildEvent());
    }

    public static final void report(Context context, List<String> urls) {
        if(context == null) {
            return;
        }
        if(urls == null || urls.size() <= 0) {
            return;
        }
        // Passes no event, so the URLs are dispatched without event data.
        reportAsync(context, urls, null);
    }

    public static final void reportEvent(Context context, List<String> urls, MonitorEvent event){
        if(context == null) {
            return;
        }
        if(urls == null || urls.size() <= 0) {
            return;
        }
        reportAsync(context, urls, event);
    }

    private static MonitorDispatcher getDispatcher(Context context) {
        if(dispatcher == null) {
            synchronized (MonitorSender.class) {
                if(dispatcher == null) {
                    dispatcher = new MonitorDispatcher(context.getApplicationContext());
                }
            }
        }
        return dispatcher;
    }

    public static final MonitorRequest newRequest() {
        return new MonitorRequest();
    }

    private static final void reportAsync(final Context context, final List<String> urls, final MonitorEvent event) {
        SharedPools.executeSync(new Runnable() {
            @Override
            public final void run() {
                for (String url : urls) {
                    try {
                        getDispatcher(context).dispatch(url, event);
                    } catch (Exception e) {
                        LoganLogger.debug("", decode(0, 12, -23590));
                    }
                }
            }
        });
    }

    /**
     * Uses the same XOR scheme as MonitorRequest.decode, applied to this class's own array.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }

}

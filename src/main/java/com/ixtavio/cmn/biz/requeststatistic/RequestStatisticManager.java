package com.ixtavio.cmn.biz.requeststatistic;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.biz.requeststatistic.a.RequestLimiter;
import com.ixtavio.cmn.biz.requeststatistic.a.StatisticDbHelper;
import com.ixtavio.cmn.biz.requeststatistic.a.StatisticManager;
import com.ixtavio.cmn.biz.requeststatistic.a.BackgroundUploadStarter;
import com.ixtavio.cmn.biz.requeststatistic.a.PendingFlushStarter;
import com.ixtavio.cmn.biz.requeststatistic.a.StatisticRecord;

/**
 * Front of the request statistics: report queues an event, which is then written to the
 * database and uploaded in batches by StatisticManager. Events reported before init wait in the
 * queue.
 */
public final class RequestStatisticManager {
    private static final RequestStatisticManager INSTANCE = new RequestStatisticManager();

    public static RequestStatisticManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        final StatisticManager manager = StatisticManager.getInstance();
        if (manager.context == null && context != null) {
            manager.context = context.getApplicationContext();
            manager.dbHelper = new StatisticDbHelper(manager.context);
            manager.uploadLimiter = new RequestLimiter(new BackgroundUploadStarter(manager));
            // The queue is written to the database first; the upload starts once that is done.
            final PendingFlushStarter flush = new PendingFlushStarter(manager);
            manager.retryLimiter = new RequestLimiter(callback -> flush.start(new RequestLimiter.ResultCallback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                    manager.uploadLimiter.request();
                }

                @Override
                public void onFail() {
                    callback.onFail();
                }
            }));
        }
    }

    public void report(StatisticEvent event) {
        StatisticManager manager = StatisticManager.getInstance();
        try {
            manager.pending.offer(new StatisticRecord(-1, event.toJson().toString(), event.currentTime));
        } catch (Exception e) {
            LoganLogger.warn(StatisticManager.TAG, "", e);
            return;
        }
        RequestLimiter limiter = manager.retryLimiter;
        if (limiter != null) {
            limiter.request();
        }
    }
}

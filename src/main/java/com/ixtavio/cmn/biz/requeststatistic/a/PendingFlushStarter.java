/*
 * Adapts StatisticManager.flushPending to the RequestStarter contract, so a RequestLimiter
 * controls when queued records are written to the database.
 */
package com.ixtavio.cmn.biz.requeststatistic.a;

public final class PendingFlushStarter implements RequestLimiter.RequestStarter{
    final StatisticManager manager;

    public PendingFlushStarter(final StatisticManager manager){
        this.manager = manager;
    }

    @Override
    public final void start(final RequestLimiter.ResultCallback callback){
        StatisticManager.flushPending(this.manager, callback);
    }
}

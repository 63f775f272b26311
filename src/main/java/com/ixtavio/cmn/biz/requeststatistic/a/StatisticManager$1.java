package com.ixtavio.cmn.biz.requeststatistic.a;

/**
 * Limiter starter that flushes the pending queue to the database and passes the limiter's callback
 * along.
 */
public final class StatisticManager$1 implements RequestLimiter.RequestStarter{
    final StatisticManager manager;

    public StatisticManager$1(final StatisticManager manager){
        this.manager = manager;
    }

    @Override
    public final void start(final RequestLimiter.ResultCallback callback){
        StatisticManager.flushPending(this.manager, callback);
    }
}

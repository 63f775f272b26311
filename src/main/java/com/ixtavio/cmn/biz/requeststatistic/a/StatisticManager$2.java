package com.ixtavio.cmn.biz.requeststatistic.a;

/**
 * Limiter starter that uploads stored records in the background and reports through the limiter's
 * callback.
 */
public final class StatisticManager$2 implements RequestLimiter.RequestStarter{
    final StatisticManager manager;

    public StatisticManager$2(final StatisticManager manager){
        this.manager = manager;
    }

    @Override
    public final void start(final RequestLimiter.ResultCallback callback){
        StatisticManager.uploadInBackground(this.manager, callback);
    }
}

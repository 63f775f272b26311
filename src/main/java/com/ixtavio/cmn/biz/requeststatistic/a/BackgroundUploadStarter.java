/*
 * Adapts StatisticManager.uploadInBackground to the RequestStarter contract, so a RequestLimiter
 * can start a background upload and get its result through the callback it supplies.
 */
package com.ixtavio.cmn.biz.requeststatistic.a;

public final class BackgroundUploadStarter implements RequestLimiter.RequestStarter{
    final StatisticManager manager;

    public BackgroundUploadStarter(final StatisticManager manager){
        this.manager = manager;
    }

    @Override
    public final void start(final RequestLimiter.ResultCallback callback){
        StatisticManager.uploadInBackground(this.manager, callback);
    }
}

/*
 * Runs one upload pass and, whichever way it ends, purges records older than seven days before
 * passing the result to the optional callback. Because upload may finish on a later executor task,
 * the purge runs when the result arrives, not when run returns.
 */
package com.ixtavio.cmn.biz.requeststatistic.a;

final class UploadAndPurgeTask implements Runnable{
    final StatisticManager manager;
    final RequestLimiter.ResultCallback callback;

    UploadAndPurgeTask(final StatisticManager manager, final RequestLimiter.ResultCallback callback){
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void run(){
        StatisticManager.upload(manager, new RequestLimiter.ResultCallback() {
            @Override
            public void onSuccess() {
                StatisticManager.deleteExpiredRecords(manager);
                if(callback != null) callback.onSuccess();
            }

            @Override
            public void onFail() {
                StatisticManager.deleteExpiredRecords(manager);
                if(callback != null) callback.onFail();
            }
        });
    }
}

/*
 * Handles the result of sending one batch of records. On success it deletes that batch from the
 * database. While on WiFi it then runs another StatisticManager.upload pass with the same
 * callback; otherwise it reports success. On failure it reports failure to the limiter callback.
 * The records list is the batch that upload queried and sent, so deleting exactly those rows keeps
 * them from being sent again.
 */
package com.ixtavio.cmn.biz.requeststatistic.a;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.biz.requeststatistic.StatisticUploader;

import java.util.List;

final class BatchUploadCallback implements StatisticUploader.UploadCallback{
    final StatisticManager manager;
    final List records;
    final RequestLimiter.ResultCallback callback;

    BatchUploadCallback(final StatisticManager manager, final List records, final RequestLimiter.ResultCallback callback){
        this.manager = manager;
        this.records = records;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        LoganLogger.debug(StatisticManager.TAG, decode(17, 37, 19864));
        // The sent rows must be removed before anything continues, or the next pass would query
        // and upload them again, so a failed delete is reported as a failure.
        if(manager.deleteRecords(this.records) == false){
            if(this.callback != null){
                this.callback.onFail();
                return;
            }
        }
        // WiFi 下继续上传剩余记录
        if(StatisticManager.isWifi(manager)){
            // Passing the limiter's callback along means the limiter sees one result only when the
            // chain ends: on an empty query, a failure, or a network that is not WiFi.
            StatisticManager.upload(manager, this.callback);
            return;
        }
        this.callback.onSuccess();
    }

    @Override
    public void onFail() {
        LoganLogger.debug(StatisticManager.TAG, decode(0, 17, 29831));
        if(this.callback != null) this.callback.onFail();
    }

    private static short[] encoded;

    static {
        BatchUploadCallback.encoded = new short[] { 29941, 29922, 29943, 29928, 29941, 29939, 29863, 29924, 29926, 29924, 29935, 29922,
                29863, 29921, 29926, 29934, 29931, 19946, 19965, 19944, 19959, 19946, 19948, 19896, 19963, 19961, 19963,
                19952, 19965, 19896, 19947, 19949, 19963, 19963, 19965, 19947, 19947 };
    }

    /**
     * Builds a string from the slice [start, end) of the table by XOR-ing each entry with key and
     * keeping the low 16 bits as a char.
     */
    private static String decode(final int start, final int end, final int key) {
        final char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char)(BatchUploadCallback.encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}

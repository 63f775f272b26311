/*
 * Drains the manager's in-memory pending queue and writes all drained records to the database in
 * one call, then reports success or failure to the optional callback. It runs on the shared
 * executor through StatisticManager.flushPending. It holds the manager's write lock so that the
 * upload query and the deletions cannot interleave with the insert.
 */
package com.ixtavio.cmn.biz.requeststatistic.a;

import com.ixtavio.cmn.an.logan.LoganLogger;

import java.util.LinkedList;
import java.util.List;

final class PendingFlushTask implements Runnable{
    PendingFlushTask(final StatisticManager manager, final RequestLimiter.ResultCallback callback){
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void run(){
        manager.lock.writeLock().lock();
        try{
            final List<StatisticRecord> records = new LinkedList<StatisticRecord>();
            // poll returns null once the queue is empty, so the loop takes only what was queued at
            // that moment; records offered later wait for the next flush.
            for(StatisticRecord record = manager.pending.poll(); record != null; record = manager.pending.poll()){
                records.add(record);
            }
            // insertRecords writes the whole list in one transaction and stores each new row id
            // back into its record; an empty list returns without touching the database.
            manager.dbHelper.insertRecords(records);
            LoganLogger.debug(StatisticManager.TAG, new StringBuilder(decode(0, 17, -17363)).append(records.size()).toString());
        }catch(Exception e){
            LoganLogger.debug(StatisticManager.TAG, decode(17, 27, -21701), e);
            if(callback != null) callback.onFail();
            return;
        }finally{
            manager.lock.writeLock().unlock();
        }
        // Reached only when the insert did not throw, since the catch path has already reported
        // failure and returned; by this point the finally block has released the write lock.
        if(callback != null) callback.onSuccess();
    }

    private static short[] encoded;
    final StatisticManager manager;
    final RequestLimiter.ResultCallback callback;

    static {
        PendingFlushTask.encoded = new short[] { -17318, -17313, -17340, -17319, -17336, -17395, -17330, -17332, -17330, -17339, -17336,
                -17395, -17314, -17340, -17321, -17336, -17385, -21684, -21687, -21678, -21681, -21666, -21733, -21667,
                -21670, -21678, -21673 };
    }

    /**
     * Produces each char as the table entry at start + i XOR key, truncated to 16 bits, for end -
     * start chars.
     */
    private static String decode(final int start, final int end, final int key) {
        final char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char)(PendingFlushTask.encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}

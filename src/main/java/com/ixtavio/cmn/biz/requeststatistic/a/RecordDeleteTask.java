/*
 * Deletes one statistic record from the database under the manager's write lock. It matches the
 * row by id when the record has one and by its data text otherwise. Errors are only logged and no
 * result is reported, so the caller cannot tell whether a row was removed.
 */
package com.ixtavio.cmn.biz.requeststatistic.a;

import com.ixtavio.cmn.an.logan.LoganLogger;

public final class RecordDeleteTask implements Runnable{
    public RecordDeleteTask(final StatisticManager manager, final StatisticRecord record){
        this.manager = manager;
        this.record = record;
    }

    @Override
    public final void run(){
        // Taking the write lock keeps this delete from running during an upload query or a flush
        // insert, which use the same lock.
        manager.lock.writeLock().lock();
        try{
            StatisticDbHelper dbHelper = manager.dbHelper;
            long id = this.record.id;
            // Any negative id, such as the -1 stored by a failed insert, takes the content branch;
            // zero and positive ids delete by id.
            if(id < 0L){
                // 记录没有有效 id 时按内容删除
                LoganLogger.info(StatisticDbHelper.TAG, decode(0, 30, -24056));
                // The data text goes in as a bound argument, not into the clause text, so its
                // content is never parsed as SQL.
                dbHelper.getWritableDatabase().delete(decode(30, 47, -18959), decode(47, 53, -20714), new String[]{this.record.data});
            }else{
                // The id is bound as its decimal string, for example 42 becomes "42".
                dbHelper.getWritableDatabase().delete(decode(53, 70, -19776), decode(70, 74, -26137), new String[]{String.valueOf(id)});
            }
        }catch(Exception e){
            // The exception is swallowed here, and the finally block still releases the write lock
            // so later flushes and deletions are not blocked.
            LoganLogger.debug(StatisticManager.TAG, decode(74, 85, -18004), e);
        }finally{
            manager.lock.writeLock().unlock();
        }
    }

    private static short[] encoded;
    final StatisticRecord record;
    final StatisticManager manager;

    static {
        RecordDeleteTask.encoded = new short[] { -23956, -23955, -23964, -23955, -23940, -23955, -24024, -23956, -23959, -23940, -23959,
                -24024, -23958, -23951, -24024, -23967, -23956, -24024, -23968, -23959, -23956, -24024, -23962, -23961,
                -23940, -24024, -23967, -23962, -23967, -23940, -19069, -19052, -19072, -19068, -19052, -19070, -19067,
                -19026, -19070, -19067, -19056, -19067, -19048, -19070, -19067, -19048, -19054, -20622, -20617, -20638,
                -20617, -20693, -20695, -19790, -19803, -19791, -19787, -19803, -19789, -19788, -19809, -19789, -19788,
                -19807, -19788, -19799, -19789, -19788, -19799, -19805, -26226, -26237, -26150, -26152, -17976, -17975,
                -17984, -17975, -17960, -17975, -18036, -17974, -17971, -17979, -17984 };
    }

    /**
     * Each output char is the table entry at start + i XOR key, keeping the low 16 bits.
     */
    private static String decode(final int start, final int end, final int key) {
        final char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char)(RecordDeleteTask.encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}

/*
 * Coordinates the statistics pipeline through one shared instance. Records wait in the pending
 * queue until flushPending writes them to the database. upload reads the rows for the last week up
 * to one minute ago, sends them as a JSON array through StatisticUploadTask, and lets
 * BatchUploadCallback delete what was sent. uploadInBackground adds a purge of rows older than
 * seven days after each upload. The constructor leaves context and dbHelper unset, so they must be
 * assigned before any upload, flush or deletion runs.
 */
package com.ixtavio.cmn.biz.requeststatistic.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.prioritypool.SharedPools;
import com.ixtavio.cmn.biz.requeststatistic.StatisticUploadTask;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticManager {
    private static short[] encoded = {1854, 1048, 3873, 8614, 701, 4626, 4627, 4634, 4627, 4610, 4627, 4735, 4624, 4612, 4633,
            4635, 4735, 4612, 4627, 4615, 4611, 4627, 4613, 4610, 4649, 4613, 4610, 4631, 4610, 4639, 4613, 4610, 4639,
            4629, 4735, 4609, 4638, 4627, 4612, 4627, 4735, 4639, 4626, 4735, 4639, 4632, 4735, 3822, 3823, 3814, 3823,
            3838, 3823, 3754, 3822, 3819, 3838, 3819, 848, 859, 788, 838, 849, 836, 859, 838, 832, 788, 855, 853, 855,
            860, 849, 788, 835, 861, 832, 860, 788, 839, 832, 853, 838, 832, 788, 864, 861, 857, 849, 782, 8867, 8879,
            8938, 8929, 8939, 8923, 8934, 8930, 8938, 8885, 2727, 2736, 2725, 2746, 2727, 2721, 2805, 2742, 2740, 2742,
            2749, 2736, 2805, 2726, 2748, 2735, 2736, 2799, 1376, 1393, 1378, 1379, 1397, 1328, 1396, 1393, 1380, 1393,
            1328, 1398, 1393, 1401, 1404, 859, 857, 840, 796, 863, 861, 863, 852, 857, 796, 858, 861, 853, 848, 2677,
            2658, 2678, 2674, 2658, 2676, 2675, 2648, 2676, 2675, 2662, 2675, 2670, 2676, 2675, 2670, 2660, 387, 402,
            389, 385, 404, 389, 436, 393, 397, 389, 476, 477, 448, 479, 9656, 9657, 9648, 9657, 9640, 9657, 9724, 9663,
            9661, 9663, 9652, 9657, 9724, 9657, 9636, 9644, 9653, 9646, 9657, 9656, 9724, 9658, 9661, 9653, 9648, 6499,
            6498, 6507, 6498, 6515, 6498, 6439, 6500, 6502, 6500, 6511, 6498, 6439, 6498, 6527, 6519, 6510, 6517, 6498,
            6499, 6439, 6516, 6510, 6525, 6498, 6461, 9973, 9977, 9976, 9976, 9971, 9973, 9954, 9983, 9952, 9983, 9954,
            9967, 9678};
    /**
     * Log tag shared with BatchUploadCallback, PendingFlushTask and RecordDeleteTask.
     */
    public static String TAG = decode(241, 242, 9642);
    public Context context;
    public RequestLimiter uploadLimiter;
    public RequestLimiter retryLimiter;

    /**
     * Thread-safe unbounded queue, so producers can add records without taking the lock;
     * PendingFlushTask drains it into the database.
     */
    public LinkedBlockingQueue<StatisticRecord> pending;
    public StatisticDbHelper dbHelper;
    /**
     * The read lock guards the upload query; the write lock guards inserts and deletions, so those
     * never overlap a query.
     */
    ReadWriteLock lock;

    private static volatile StatisticManager instance;

    /**
     * Double-checked locking on the volatile field: once set, the fast path returns without
     * locking, and the second check inside the lock stops two racing threads from creating two
     * instances.
     */
    public static StatisticManager getInstance(){
        if(instance != null) return instance;
        synchronized (StatisticManager.class){
            if(instance == null) instance = new StatisticManager();
            return instance;
        }
    }

    private StatisticManager() {
        lock = new ReentrantReadWriteLock();
        pending = new LinkedBlockingQueue<>();
    }

    /**
     * Queues UploadAndPurgeTask on the shared sync executor and returns at once; the callback
     * fires later from that task.
     */
    static void uploadInBackground(StatisticManager manager, RequestLimiter.ResultCallback callback){
        SharedPools.getSyncExecutor().execute(new UploadAndPurgeTask(manager, callback));
    }

    static void upload(final StatisticManager manager, final RequestLimiter.ResultCallback callback){
        manager.lock.readLock().lock();
        List<StatisticRecord> records;
        // Seven days back: 60000 ms × 60 × 24 × 7 = 604,800,000 ms. The long literal keeps the
        // product in long arithmetic.
        long timestampFrom = System.currentTimeMillis() - 60000l * 60 * 24 * 7;
        // The second bound is one minute before now; both values are passed as the query's from
        // and to arguments.
        long timestampTo = System.currentTimeMillis() - 60000;
        LoganLogger.debug(TAG, new StringBuilder(decode(58, 90, 820)).append(timestampFrom).append(decode(90, 100, 8847)).append(timestampTo).toString());
        try{
            // The read lock covers only the query. It is released in finally before parsing and
            // sending, so the batch can later be deleted under the write lock.
            records = manager.dbHelper.queryRecords(timestampFrom, timestampTo);
        }catch (Exception e){
            LoganLogger.debug(TAG, decode(133, 147, 828), e);
            if(callback != null) callback.onFail();
            return;
        }finally {
            manager.lock.readLock().unlock();
        }
        LoganLogger.debug(TAG, new StringBuilder(decode(100, 118, 2773)).append(records.size()).toString());
        // An empty result counts as success, which also ends BatchUploadCallback's WiFi chain of
        // passes.
        if(records.size() <= 0){
            if(callback != null) callback.onSuccess();
            return;
        }
        JSONArray data = new JSONArray();
        for(StatisticRecord record : records){
            // A row whose data does not parse as a JSON object is logged and left out of the
            // payload, but it stays in records, so it is deleted with the batch after a successful
            // upload.
            try {
                data.put(new JSONObject(record.data));
            } catch (JSONException e) {
                LoganLogger.debug(TAG, decode(118, 133, 1296), e);
            }
        }
        // If no row parsed, nothing is sent. The batch is deleted so the same rows are not fetched
        // again, and the callback reports whether that delete worked.
        if(data.length() <= 0){
            if(manager.deleteRecords(records)){
                if(callback != null) callback.onSuccess();
            }else{
                if(callback != null) callback.onFail();
            }
            return;
        }

        // Runs the upload on the executor; BatchUploadCallback deletes the batch on success.
        SharedPools.getSyncExecutor().execute(new StatisticUploadTask(manager.context,
                data.toString(),
                new BatchUploadCallback(manager, records, callback)));
    }

    /**
     * Purges rows older than seven days under the write lock. deleted stays 0 when the delete
     * throws, and the count is logged after the lock is released.
     */
    static void deleteExpiredRecords(StatisticManager manager){
        manager.lock.writeLock().lock();
        int deleted = 0;
        try{
            long timestampFrom = System.currentTimeMillis() - 60000l * 60 * 24 * 7;
            deleted = manager.dbHelper.getWritableDatabase().delete(decode(147,
                    164, 2567), decode(164, 178, 480), new String[]{String.valueOf(timestampFrom)});
        }catch (Exception e){
            LoganLogger.debug(TAG, decode(178, 203, 9692), e);
        }finally{
            manager.lock.writeLock().unlock();
        }
        LoganLogger.debug(TAG, decode(203, 229, 6407) + deleted);
    }

    /**
     * Builds one SQL statement from a prefix plus the records' ids, each wrapped in decoded
     * pieces, with a separator only between ids; for three records the loop adds two separators.
     * Returns true for null or empty input without touching the database, and false only when
     * building or executing throws.
     */
    final boolean deleteRecords(List<StatisticRecord> records){
        lock.writeLock().lock();
        try{
            if(records == null || records.size() <= 0) return true;
            StringBuilder sb = new StringBuilder();
            sb.append(decode(0, 1, 1814));
            for(int i = 0; i < records.size(); i++){
                sb.append(decode(1, 2, 1087)).append(records.get(i).id).append(decode(2, 3, 3846));
                if(i < records.size() - 1) sb.append(decode(3, 4, 8586));
            }
            sb.append(decode(4, 5, 660));
            // The ids are numbers set by insertRecords, so they are appended into the statement
            // text rather than bound as arguments.
            dbHelper.getWritableDatabase().execSQL(decode(5, 47, 4726) + sb.toString());
            return true;
        }catch (Exception e){
            LoganLogger.debug(TAG, decode(47, 58, 3722), e);
            return false;
        }finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Returns true only for an active network that is connected and of WiFi type; a null active
     * network, as with no connectivity, gives false.
     */
    static boolean isWifi(StatisticManager manager) {
        ConnectivityManager cm = (ConnectivityManager) manager.context.getSystemService(decode(229,
                241, 9878));
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Moves queued records into the database on the executor through PendingFlushTask.
     */
    static void flushPending(StatisticManager manager, RequestLimiter.ResultCallback callback){
        // Returns immediately; PendingFlushTask accepts a null callback.
        SharedPools.getSyncExecutor().execute(new PendingFlushTask(manager, callback));
    }

    /**
     * Each char is encoded[start + i] XOR key, truncated to 16 bits, for end - start chars.
     */
    static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}

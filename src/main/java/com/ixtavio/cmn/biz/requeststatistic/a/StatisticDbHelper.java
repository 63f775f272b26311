/*
 * Owns the SQLite database that stores statistic records. It creates the table on first open,
 * reads back records for a pair of timestamp bounds, and inserts batches. Database, table, column
 * and SQL text come from decode, which XORs slices of the class's short table with a key.
 * StatisticManager and PendingFlushTask take the manager's read or write lock around these calls;
 * this class does no locking itself.
 */
package com.ixtavio.cmn.biz.requeststatistic.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtavio.cmn.an.logan.LoganLogger;

import java.util.LinkedList;
import java.util.List;

public class StatisticDbHelper extends SQLiteOpenHelper {
    private static short[] encoded = {4260, 4275, 4263, 4259, 4275, 4261, 4258, 4233, 4261, 4258, 4279, 4258, 4287, 4261,
            4258, 4287, 4277, 4344, 4274, 4276, 3622, 3632, 3641, 3632, 3638, 3617, 3701, 3711, 3676, 3635, 3623, 3642,
            3640, 3676, 3623, 3632, 3620, 3616, 3632, 3622, 3617, 3594, 3622, 3617, 3636, 3617, 3644, 3622, 3617, 3644,
            3638, 3676, 3618, 3645, 3632, 3623, 3632, 3676, 3638, 3623, 3632, 3636, 3617, 3632, 3585, 3644, 3640, 3632,
            3676, 3691, 3688, 3690, 3676, 3636, 3643, 3633, 3676, 3638, 3623, 3632, 3636, 3617, 3632, 3585, 3644, 3640,
            3632, 3676, 3689, 3688, 3690, 3676, 3641, 3644, 3640, 3644, 3617, 3701, 3690, 3694, 9050, 9051, 9051, 7281,
            7292, 4973, 4968, 4989, 4968, 7218, 7203, 7220, 7216, 7205, 7220, 7173, 7224, 7228, 7220, 3163, 3149, 3146,
            3147, 3159, 3146, 3096, 3163, 3156, 3159, 3147, 3165, 3096, 3166, 3161, 3153, 3156, 8833, 8855, 8848, 8849,
            8845, 8848, 8898, 8833, 8846, 8845, 8849, 8839, 8898, 8836, 8835, 8843, 8846, 3986, 3991, 3970, 3991, 8089,
            8072, 8095, 8091, 8078, 8095, 8110, 8083, 8087, 8095, 5383, 5392, 5380, 5376, 5392, 5382, 5377, 5418, 5382,
            5377, 5396, 5377, 5404, 5382, 5377, 5404, 5398, 28550, 28567, 28544, 28548, 28561, 28544, 28613, 28561,
            28548, 28551, 28553, 28544, 28652, 28567, 28544, 28564, 28560, 28544, 28566, 28561, 28602, 28566, 28561,
            28548, 28561, 28556, 28566, 28561, 28556, 28550, 28652, 28621, 28556, 28545, 28652, 28556, 28555, 28561,
            28544, 28546, 28544, 28567, 28613, 28565, 28567, 28556, 28552, 28548, 28567, 28572, 28613, 28558, 28544,
            28572, 28617, 28652, 28545, 28548, 28561, 28548, 28652, 28561, 28544, 28573, 28561, 28617, 28652, 28550,
            28567, 28544, 28548, 28561, 28544, 28593, 28556, 28552, 28544, 28652, 28553, 28554, 28555, 28546, 28620,
            3068};
    /**
     * Log tag for this class, also used by RecordDeleteTask.
     */
    static String TAG = decode(267, 268, 2974);

    public StatisticDbHelper(Context context){
        // Passes schema version 1 and no cursor factory; the database name comes from decode.
        super(context, decode(0, 20, 4310), null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database does not exist yet, creating the schema from a single
        // decoded statement.
        db.execSQL(decode(184, 267, 28645));
    }

    /**
     * With the version fixed at 1, this hook is not reached, because it runs only when the stored
     * version is lower than the requested one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {

    }

    /**
     * Collects one StatisticRecord per returned row; it returns an empty list when nothing matches
     * or the cursor is null.
     */
    public final List<StatisticRecord> queryRecords(long from, long to){
        List<StatisticRecord> rsl = new LinkedList<>();
        // Binds from, to and a third decoded value as the query arguments; getWritableDatabase
        // opens the database, running onCreate first if needed.
        Cursor cursor = getWritableDatabase().rawQuery(decode(20, 100, 3669), new String[]{String.valueOf(from), String.valueOf(to), decode(100, 103, 9067)});
        if(cursor != null){
            try{
                // moveToFirst returns false on an empty result, which skips the loop; otherwise
                // each column is found by its decoded name on every row.
                if(cursor.moveToFirst()) do{
                    long id = cursor.getLong(cursor.getColumnIndex(decode(103, 105, 7192)));
                    String data = cursor.getString(cursor.getColumnIndex(decode(105, 109, 4873)));
                    long timestamp = cursor.getLong(cursor.getColumnIndex(decode(109, 119, 7249)));
                    rsl.add(new StatisticRecord(id, data, timestamp));
                }while(cursor.moveToNext());
            }catch(Throwable t){
                try{
                    cursor.close();
                }catch(Exception e){
                    LoganLogger.debug(TAG, decode(136, 153, 8930), e);
                }
                throw t;
            }
            try{
                cursor.close();
            }catch(Exception e) {
                LoganLogger.debug(TAG, decode(119, 136, 3128), e);
            }
        }
        return rsl;
    }

    /**
     * Inserts each record's data and timestamp inside one transaction and writes the new row id
     * back into the record, which deleteRecords and RecordDeleteTask later use to find the row.
     */
    public final void insertRecords(List<StatisticRecord> requests){
        // An empty list returns before the database or a transaction is opened.
        if(requests.isEmpty()) return;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try{
            for(StatisticRecord request : requests){
                ContentValues cv = new ContentValues();
                cv.put(decode(153, 157, 4086), request.data);
                cv.put(decode(157, 167, 8186), Long.valueOf(request.timestamp));
                // SQLiteOpenHelper returns the same open database as db, so this insert joins the
                // transaction begun above.
                long id = getWritableDatabase().insert(decode(167, 184, 5493), null, cv);
                // insert returns -1 on error, so a record can carry a negative id;
                // RecordDeleteTask handles that case.
                request.id = id;
            }
            // Without this call endTransaction rolls back, so an exception thrown inside the loop
            // discards every row of the batch.
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Each char is encoded[start + i] XOR key, truncated to 16 bits, for end - start chars.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}

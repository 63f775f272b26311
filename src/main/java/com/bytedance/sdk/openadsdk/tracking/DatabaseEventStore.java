/*
 * Persists EventRecord rows through MultiProcessDb, so that pending tracking requests stay stored
 * until they are sent or run out of attempts. save inserts a row and update rewrites the row
 * matched by the record's event id. remove deletes that row, and loadAll reads every row back into
 * new EventRecord objects. Table and column names are built at run time by decode, and each call
 * reads its own slice of one shared static array.
 */
package com.bytedance.sdk.openadsdk.tracking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bytedance.sdk.openadsdk.multipro.db.MultiProcessDb;

import java.util.LinkedList;
import java.util.List;

/**
 * 事件记录存储
 *
 */
public class DatabaseEventStore implements EventStore {

    private Context context;

    @Override
    public void save(EventRecord eventRecord) {
        // Locking on the instance serializes save, update, remove and loadAll among threads that
        // share this store; it does not coordinate separate instances.
        synchronized (this) {
            ContentValues buildValues = new ContentValues();
            buildValues.put(
                    decode(188, 190, 3374), eventRecord.getEventId());
            buildValues.put(
                    decode(190, 193, 1173), eventRecord.getUrl());
            // The boolean is stored as 1 or 0; loadAll turns any stored value above 0 back into
            // true.
            buildValues.put(
                    decode(193, 206, 7771),
                    eventRecord.getRandomize() ? 1 : 0);
            buildValues.put(
                    decode(206, 211, 8273),
                    eventRecord.getRetryCount());
            MultiProcessDb.insert(
                    context,
                    decode(211, 219, 3289),
                    buildValues);
        }
    }

    @Override
    public void update(EventRecord eventRecord) {
        synchronized (this) {
            ContentValues buildValues = new ContentValues();
            buildValues.put(
                    decode(219, 221, 4573), eventRecord.getEventId());
            buildValues.put(
                    decode(221, 224, 1232), eventRecord.getUrl());
            buildValues.put(
                    decode(224, 237, 8286),
                    eventRecord.getRandomize() ? 1 : 0);
            buildValues.put(
                    decode(237, 242, 7795),
                    eventRecord.getRetryCount());
            // The row is chosen by a decoded where clause whose single argument is the event id,
            // so a record must keep the same id between save and update.
            MultiProcessDb.update(
                    context,
                    decode(242, 250, 4942),
                    buildValues,
                    decode(250, 254, 9162),
                    new String[]{eventRecord.getEventId()
                    }
            );
        }
    }

    @Override
    public void remove(EventRecord eventRecord) {
        synchronized (this) {
            MultiProcessDb.delete(
                    context,
                    decode(254, 262, 7626),
                    decode(262, 266, 9003),
                    new String[]{eventRecord.getEventId()
                }
            );
        }
    }

    @Override
    public List<EventRecord> loadAll() {
        synchronized (this) {
            List<EventRecord> linkedList = new LinkedList<>();
            // Only the table name is given; the null arguments request every column and row, with
            // no filter or ordering.
            Cursor cursor = MultiProcessDb.query(
                    context,
                    decode(157, 165, 4535),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );
            // A null cursor yields an empty list rather than null.
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        // Columns are read in the constructor's order: event id, URL, randomize
                        // flag and retry count.
                        linkedList.add(new EventRecord(
                                cursor.getString(cursor.getColumnIndex(
                                        decode(165, 167, 4120))),
                                cursor.getString(cursor.getColumnIndex(
                                        decode(167, 170, 4906))),
                                cursor.getInt(cursor.getColumnIndex(
                                        decode(170, 183, 505))) > 0,
                                cursor.getInt(cursor.getColumnIndex(
                                        decode(183, 188, 9945)))
                        ));
                    }
                } finally {
                    // Closing in finally releases the cursor even if reading a row throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return linkedList;
        }
    }

    public DatabaseEventStore(Context context) {
        this.context = context;
    }

    /**
     * Decodes the first 157 entries of the shared array, a slice separate from the ones the
     * instance methods use.
     */
    public static String getTableName() {
        return decode(0, 157, 557);
    }

    private static short[] encoded = new short[266];
    /**
     * Builds a string of end minus start characters, each being encoded[start + i] XOR key; for
     * example, decode(188, 190, 3374) yields two characters.
     */
    private static String decode(int start, int end, int key) {
        char[] dst = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            dst[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(dst);
    }
}

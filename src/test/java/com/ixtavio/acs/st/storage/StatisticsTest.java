/*
 * Checks StHelper event reporting and StatDbManager against the real SQLite database under
 * Robolectric. Each test calls init2 first and counts rows across every user table before and
 * after, so the checks hold whatever earlier tests left behind. reportEvent returns the stored
 * event as a JSON string, or an empty string when it stores nothing.
 */
package com.ixtavio.acs.st.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtavio.acs.st.STManager;
import com.ixtavio.cmn.stats.StHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void reportedEventsBecomeStatisticRows() {
        StHelper.init2(context, STManager.BRAND_OF_P);
        int before = rows();
        Map<String, String> event = new HashMap<>();
        event.put("k", "v");
        String stored = StHelper.reportEvent(context, "ev1", event);

        // The returned text holds the event's key and value in JSON form.
        assertTrue(stored.contains("\"k\":\"v\""));
        // init2 registers two apps, so each event is kept once for each.
        assertEquals(before + 2, rows());
    }

    @Test
    public void eventWithoutValuesIsNotReported() {
        StHelper.init2(context, STManager.BRAND_OF_O);
        int before = rows();
        // An empty value map yields "" and adds no row.
        assertEquals("", StHelper.reportEvent(context, "ev2", Collections.<String, String>emptyMap()));
        assertEquals(before, rows());
    }

    @Test
    public void deleteNeedsAnEventAndAStartTime() {
        StHelper.init2(context, STManager.BRAND_OF_O);
        Map<String, String> event = new HashMap<>();
        event.put("k", "v");
        StHelper.reportEvent(context, "ev3", event);
        int before = rows();
        // deleteEntry returns -1 both for an empty event name and for a start time of 0, and
        // neither call removes a row.
        assertEquals(-1, StatDbManager.deleteEntry(context, "", System.currentTimeMillis()));
        assertEquals(-1, StatDbManager.deleteEntry(context, "ev3", 0));
        assertEquals(before, rows());
    }

    @Test
    public void countWithoutADatabaseIsZero() throws Exception {
        // A fresh start, before any helper was made: a null context cannot open the database.
        java.lang.reflect.Field instance = AcsDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null drops any helper made by earlier tests in this JVM. The
        // count then comes back as 0 rather than raising an exception.
        instance.set(null, null);
        assertEquals(Integer.valueOf(0), StatDbManager.queryEntryCount(null, "1"));
    }

    /** Rows in all statistics tables. */
    private int rows() {
        SQLiteDatabase db = AcsDatabaseHelper.getDatabase(context);
        int total = 0;
        // Lists every table except SQLite's own and Android's locale metadata table, so no table
        // name needs to be known in advance.
        try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null)) {
            while (tables.moveToNext()) {
                // Each name from sqlite_master is wrapped in double quotes so SQLite reads it as
                // an identifier.
                try (Cursor count = db.rawQuery("SELECT count(*) FROM \"" + tables.getString(0) + "\"", null)) {
                    count.moveToFirst();
                    total += count.getInt(0);
                }
            }
        }
        return total;
    }
}

/*
 * Keeps, per int id, a persisted list of CounterRecord entries and turns it into an on/off flag
 * for each id and process. Each entry is tied to a process name and a run start time. a(id, value)
 * queues a background task that loads the id's list from its file, creates or updates this run's
 * record, drops records whose e or f differ from the current ones or whose d is not positive, and
 * writes the list back. a(id) returns the flag last saved in SharedPreferences and queues b(id),
 * which prunes the file and decides the flag the next call will read. File reads and writes go
 * through c and the two-argument a, both synchronized on the instance.
 */
package com.tencent.bugly.a;

import com.tencent.bugly.database.Logger;
import com.tencent.bugly.database.TaskExecutor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Process-wide store of CounterRecord entries, keyed by an int id. Each id's list is serialized to a file
 * named after the id; per-id flags are kept in SharedPreferences.
 */
public final class CounterStore {
    /**
     * Encoded text table; the static $ method turns a slice of it into the strings used for the
     * preference name, the directory name and log messages.
     */
    private static short[] $ = {2177, 2192, 2179, 2193, 2186, 2192, 2183, 2177, 2189, 2192, 2182, 1861, 1876, 1863,
            1877, 1870, 1876, 1859, 1861, 1865, 1876, 1858, 764, 739, 758, 765, 691, 737, 758, 752, 764, 737, 759, 691,
            757, 762, 767, 758, 691, 758, 737, 737, 764, 737, 2424, 2429, 2406, 2427, 2410, 2380, 2429, 2414, 2428,
            2407, 2397, 2410, 2412, 2400, 2429, 2411, 2351, 2410, 2429, 2429, 2400, 2429, 8505, 8483, 8470, 8482, 8501,
            8481, 8485, 8501, 8510, 8484, 8467, 8482, 8497, 8483, 8504, 8560, 8502, 8497, 8505, 8508, 8501, 8500, 6144,
            6161, 6146, 6160, 6155, 6161, 6150, 6144, 6156, 6161, 6151, 2429, 2431, 2414, 2362, 2421, 2424, 2416, 2431,
            2425, 2414, 2362, 2431, 2408, 2408, 2421, 2408, 8958, 8929, 8948, 8959, 8881, 8931, 8948, 8946, 8958, 8931,
            8949, 8881, 8951, 8952, 8957, 8948, 8881, 8948, 8931, 8931, 8958, 8931, 6501, 6514, 6518, 6515, 6484, 6501,
            6518, 6500, 6527, 6469, 6514, 6516, 6520, 6501, 6515, 6455, 6514, 6501, 6501, 6520, 6501, 9180, 5042, 5040,
            5055, 5016, 5055, 5048, 5029, 5105, 5044, 5027, 5027, 5054, 5027};
    /**
     * Singleton created by the first getInstance(Context) call; null until then.
     */
    private static CounterStore b = null;
    /**
     * Set once when the class loads, so it marks the current run; records store it in g, and a
     * run's own record is found by matching g and process name.
     */
    public static final long a = System.currentTimeMillis();
    /**
     * Holds one boolean per id and process name, read and written by a(id).
     */
    private SharedPreferences f;
    private Context context;
    /**
     * In-memory map from id to process name to this run's CounterRecord, filled only by the task
     * queued in a(id, value).
     */
    private Map<Integer, Map<String, CounterRecord>> e;
    /**
     * Current process name from AppInfo; records are compared against it ignoring case.
     */
    private String d;

    private CounterStore(Context context) {
        this.context = context;
        this.e = new HashMap();
        this.d = com.tencent.bugly.crashreport.b.a.AppInfo.getInstance().processName;
        this.f = context.getSharedPreferences($(0, 11, 2274), Context.MODE_PRIVATE);
    }

    /**
     * The context of the first call is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized CounterStore getInstance(Context context) {
        CounterStore cache;
        synchronized (CounterStore.class) {
            if (b == null) {
                b = new CounterStore(context);
            }
            cache = b;
        }
        return cache;
    }

    /**
     * Returns null until getInstance(Context) has run once.
     */
    public static synchronized CounterStore getInstance() {
        CounterStore cache;
        synchronized (CounterStore.class) {
            cache = b;
        }
        return cache;
    }

    /**
     * Decides whether this process has at least two active records for id and whether the last of
     * them, after sorting, is no older than one day. Active means the record's process name equals
     * d ignoring case and its d is above zero. With fewer than two active records, only records
     * older than a day are dropped and false is returned. With two or more whose last is stale,
     * the whole list is cleared and false is returned. Otherwise the file is left untouched and
     * true is returned; a missing file gives false.
     */
    private boolean b(final int id) {
        boolean result;
        synchronized (this) {
            try {
                List records = c(id);
                if (records != null) {
                    long currentTimeMillis = System.currentTimeMillis();
                    List active = new ArrayList();
                    List expired = new ArrayList();
                    Iterator it = records.iterator();
                    while (it.hasNext()) {
                        CounterRecord cacheRecord = (CounterRecord) it.next();
                        if (!(cacheRecord.b == null || !cacheRecord.b.equalsIgnoreCase(this.d) || cacheRecord.d <= 0)) {
                            active.add(cacheRecord);
                        }
                        // Records older than one day
                        if (cacheRecord.c + 86400000 < currentTimeMillis) {
                            expired.add(cacheRecord);
                        }
                    }
                    // Sorting uses CounterRecord's own ordering, and the check below tests the
                    // last element of that order against the one-day limit.
                    Collections.sort(active);
                    if (active.size() < 2) {
                        records.removeAll(expired);
                        a(id, records);
                        result = false;
                    } else if (active.size() <= 0 || ((CounterRecord) active.get(active.size() - 1)).c + 86400000 >= currentTimeMillis) {
                        result = true;
                    } else {
                        records.clear();
                        a(id, records);
                        result = false;
                    }
                } else {
                    result = false;
                }
            } catch (Exception e) {
                // Any failure while reading, filtering or writing counts as false.
                Logger.error($(66, 88, 8528));
                return false;
            }
        }
        return result;
    }

    /**
     * Writes list with Java serialization into a file named after id inside the app's private
     * directory, replacing any earlier content. A null list writes nothing; write and close
     * failures are logged and not rethrown.
     */
    private <T extends java.util.List<?>> void a(int id, T list) {
        synchronized (this) {
            if (list == null) {
                return;
            }
            try {
                File file = new File(this.context.getDir($(11, 22, 1830), Context.MODE_PRIVATE), "" + id);
                ObjectOutputStream objectOutputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(file);
                    objectOutputStream = new ObjectOutputStream(fileOutputStream);
                    objectOutputStream.writeObject(list);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.info($(22, 44, 659));
                } finally {
                    // Closing the object stream also closes the file stream beneath it, so the
                    // file stream is closed directly only when the object stream was never
                    // created.
                    if (objectOutputStream != null) {
                        try {
                            objectOutputStream.close();
                        } catch (Exception e) {
                            Logger.error($(44, 66, 2319));
                        }
                    } else if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (Exception e) {
                            Logger.error($(44, 66, 2319));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error($(44, 66, 2319));
            }
        }
    }

    /**
     * Reads back what the two-argument a wrote for id. Returns null when the file does not exist,
     * when reading fails with IOException or ClassNotFoundException (logged), or when any other
     * exception occurs, including one thrown by close. The cast to T is unchecked.
     */
    private <T extends java.util.List<?>> T c(int id) {
        List list;
        synchronized (this) {
            list = null;
            try {
                File file = new File(this.context.getDir($(88, 99, 6243), Context.MODE_PRIVATE), "" + id);
                if (file.exists()) {
                    ObjectInputStream objectInputStream = null;
                    FileInputStream fileInputStream = null;
                    try {
                        fileInputStream = new FileInputStream(file);
                        objectInputStream = new ObjectInputStream(fileInputStream);
                        list = (List) objectInputStream.readObject();
                    } catch (IOException e) {
                        Logger.info($(115, 137, 8849));
                    } catch (ClassNotFoundException e) {
                        Logger.info($(99, 115, 2330));
                    } finally {
                        if (objectInputStream != null) {
                            objectInputStream.close();
                        } else if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error($(137, 158, 6423));
                return null;
            }
        }
        return (T) list;
    }

    /**
     * value becomes the d of this run's record for id. A value of zero or less makes the loop
     * below remove that record from the file: found is set, but the record then fails the d > 0
     * check and is not re-added.
     */
    public final void a(final int id, final int value) {
        // Runs on ar's background executor and works on the list of id. Nothing is recorded while d is
        // empty.
        TaskExecutor.getInstance().execute(new Runnable() {
            private static short[] $ = {-21314, -21341, -21315, -21341, -21315, -19132, -19114, -19135, -19118,
                    -19084, -19131, -19114, -19132, -19105, -19099, -19118, -19116, -19112, -19131, -19117, -19177,
                    -19119, -19114, -19106, -19109, -19118, -19117};

            @Override
            public final void run() {
                try {
                    if (!TextUtils.isEmpty(CounterStore.this.d)) {
                        List records = CounterStore.this.c(id);
                        if (records == null) {
                            records = new ArrayList();
                        }
                        if (CounterStore.this.e.get(Integer.valueOf(id)) == null) {
                            CounterStore.this.e.put(Integer.valueOf(id), new HashMap());
                        }
                        CounterRecord cacheRecord;
                        // The first call for id in this run creates the record with the current
                        // time in c; later calls only overwrite d, so c keeps the time of the
                        // first call.
                        if (((Map) CounterStore.this.e.get(Integer.valueOf(id))).get(CounterStore.this.d) == null) {
                            cacheRecord = new CounterRecord();
                            cacheRecord.a = id;
                            cacheRecord.g = CounterStore.a;
                            cacheRecord.b = CounterStore.this.d;
                            cacheRecord.f = com.tencent.bugly.crashreport.b.a.AppInfo.getInstance().j;
                            com.tencent.bugly.crashreport.b.a.AppInfo.getInstance();
                            // e and f hold the values the loop below compares stored records
                            // against; a stored record whose e or f differs is removed.
                            cacheRecord.e = $(0, 5, -21363);
                            cacheRecord.c = System.currentTimeMillis();
                            cacheRecord.d = value;
                            ((Map) CounterStore.this.e.get(Integer.valueOf(id))).put(CounterStore.this.d, cacheRecord);
                        } else {
                            cacheRecord = (CounterRecord) ((Map) CounterStore.this.e.get(Integer.valueOf(id))).get(CounterStore.this.d);
                            cacheRecord.d = value;
                        }
                        List toRemove = new ArrayList();
                        Iterator it = records.iterator();
                        boolean found = false;
                        while (it.hasNext()) {
                            CounterRecord existing = (CounterRecord) it.next();
                            // A stored record with the same g and process name is this run's
                            // record from an earlier call, so its d is updated in place instead of
                            // adding a second entry.
                            if (existing.g == cacheRecord.g && existing.b != null && existing.b.equalsIgnoreCase(cacheRecord.b)) {
                                found = true;
                                existing.d = cacheRecord.d;
                            }
                            // Records are removed when their non-null e or f differs, ignoring
                            // case, from the current record's, or when their d is zero or less; a
                            // null e or f alone never causes removal.
                            if ((existing.e != null && !existing.e.equalsIgnoreCase(cacheRecord.e)) || ((existing.f != null && !existing.f.equalsIgnoreCase(cacheRecord.f)) || existing.d <= 0)) {
                                toRemove.add(existing);
                            }
                        }
                        records.removeAll(toRemove);
                        if (!found) {
                            records.add(cacheRecord);
                        }
                        CounterStore.this.a(id, records);
                    }
                } catch (Exception e) {
                    Logger.error($(5, 27, -19145));
                }
            }

            private static String $(int begin, int end, int key) {
                char[] result = new char[end - begin];
                for (int i = 0; i < end - begin; i++) {
                    result[i] = (char) ($[begin + i] ^ key);
                }
                return new String(result);
            }
        });
    }

    /**
     * Returns the flag saved for id and this process, or true when none has been saved yet. It
     * then queues b(id) so the saved flag is refreshed for the next call; the value returned never
     * reflects the check queued here.
     */
    public final boolean a(final int id) {
        boolean enabled;
        synchronized (this) {
            enabled = true;
            try {
                // The key joins id, a one-character separator from the table and d; the task below
                // builds its key in the same order from its own table.
                enabled = this.f.getBoolean(new StringBuilder(String.valueOf(id)).append($(158, 159, 9091)).append(this.d).toString(), true);
                TaskExecutor.getInstance().execute(new Runnable() {
                    private static short[] $ = {-19190};

                    @Override
                    public final void run() {
                        boolean exceeded = CounterStore.this.b(id);
                        SharedPreferences preferences = CounterStore.this.f;
                        StringBuilder keyBuilder = new StringBuilder(String.valueOf(id)).append($(0, 1, -19115));
                        String suffix = CounterStore.this.d;
                        SharedPreferences.Editor edit = preferences.edit();
                        // Stores the inverse of b: the flag is false only when b found at least
                        // two active records whose last one is within a day.
                        edit.putBoolean(keyBuilder.append(suffix).toString(), !exceeded);
                        // commit writes to disk synchronously, on the executor thread.
                        edit.commit();
                    }

                    private static String $(int begin, int end, int key) {
                        char[] result = new char[end - begin];
                        for (int i = 0; i < end - begin; i++) {
                            result[i] = (char) ($[begin + i] ^ key);
                        }
                        return new String(result);
                    }
                });
            } catch (Exception e) {
                Logger.error($(159, 172, 5073));
            }
        }
        return enabled;
    }

    /**
     * Builds a string from $[begin, end) by XOR-ing each entry with key and keeping the low 16
     * bits as a char; begin must not exceed end, and both must lie within the table.
     */
    private static String $(int begin, int end, int key) {
        char[] result = new char[end - begin];
        for (int i = 0; i < end - begin; i++) {
            result[i] = (char) ($[begin + i] ^ key);
        }
        return new String(result);
    }
}

/*
 * Gathers the timings of one ad into a JSON report and passes that report to
 * EventReporter.sendExtra. The constructor sets up the report object and two arrays. The public
 * methods queue tasks that do the real work. Most tasks store a timestamped entry under a fixed
 * report key, but recordBatch, recordBatchAlt and the two span methods append to arrays capped at
 * ten entries. The report is sent only when canReport allows it: either setEnabled(true) was
 * called, or markLoaded ran and a mergeExtras task ran. The mergeExtras task queues the upload
 * itself.
 */
package com.bytedance.sdk.openadsdk.cache;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.core.ConfigManager;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects one ad's lifecycle timings into a single JSON report and sends it through
 * EventReporter.sendExtra. Every record method only queues a task on the shared executor,
 * and each task edits the report while holding lock. Entries therefore land in the order the
 * executor runs the tasks, not in the order the methods were called.
 */
public class AdTimingReport {
    /**
     * Table read only through the outer static decode. The slotId initializer and the constructor
     * each read a different slice of it.
     */
    private static short[] encoded = {5416, 5408, 5423, 5416, 5417, 5416, 5417, 5394, 5420, 5417, 2925, 2943, 2936, 2924, 2931, 2943, 2925, 2885, 2921, 2933, 2927, 2920, 2937, 2943};
    /**
     * Only upload reads this; it passes the object unchanged to EventReporter.sendExtra.
     */
    private com.bytedance.sdk.openadsdk.core.model.AdInfo model;//广告
    /**
     * Root report object, created by the constructor, filled by the tasks and by mergeExtras, and
     * sent whole by upload. Nothing clears it, so each upload resends everything gathered up to
     * that point.
     */
    private org.json.JSONObject report;
    /**
     * Filled by both recordBatch and recordBatchAlt through addToList, so their entries share one
     * ten-entry cap. It is added to report only at upload time, and only when non-empty.
     */
    private org.json.JSONArray itemList;
    /**
     * Shared by addSpanRecord and addIntervalRecord through addToList, so together they keep at
     * most ten entries. It is added to report at upload time when non-empty.
     */
    private org.json.JSONArray durationList;
    /**
     * The initial value comes from the shared table, but the constructor always replaces it with
     * its argument, so upload sends the constructor's value.
     */
    private String slotId = decode(0, 10, 5453);
    /**
     * Set only by markLoaded and never cleared. canReport needs both this flag and dataMerged
     * unless enabled is true.
     */
    private Boolean loaded = Boolean.valueOf(false);
    /**
     * Set only by a mergeExtras task that had both report and extras non-null.
     */
    private Boolean dataMerged = Boolean.valueOf(false);
    /**
     * Set by setEnabled. When it is true, it alone lets upload send.
     */
    private Boolean enabled = Boolean.valueOf(false);
    /**
     * Every queued task holds this monitor while it edits report, the two lists or dataMerged, so
     * two tasks cannot interleave their JSON edits even if the executor runs them on different
     * threads.
     */
    private final Object lock = new Object();

    /**
     * Queues an entry holding the current time and the given type, plus the tag when it is
     * non-null; an empty tag is still stored. The entry replaces whatever an earlier recordEvent
     * run stored under the same key, so only the last run survives.
     */
    public void recordEvent(final int type, final  String tag){
        com.bytedance.sdk.openadsdk.executor.TaskExecutor.getInstance().getExecutor().execute(new com.bytedance.sdk.openadsdk.executor.Task() {
            private static short[] encoded = {-18111, -18106, -19586, -19598, -19591, -19592, -22011, -21989, -22001, -18344, -18353, -18364, -18354, -18353, -18344, -18315, -18353, -18344, -18344, -18363, -18344};
            // Inside run, calls to decode resolve to this inner method and read this task's own
            // table, not the outer class's.
            private String decode(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int i = 0;
                     i < end - start;  i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }
            public void run() {
                synchronized (lock) {
                    // The time is read when the task runs, not when recordEvent was called, so any
                    // queueing delay is included in the value.
                    long currentTimeMillis = System.currentTimeMillis();
                    JSONObject itemJson = new JSONObject();
                    putValue(itemJson, decode(0, 2, -18123), Long.valueOf(currentTimeMillis));
                    putValue(itemJson, decode(2, 6, -19683), Integer.valueOf(type));
                    // A null tag leaves the key out of the entry altogether.
                    if (tag != null) {
                        putValue(itemJson, decode(6, 9, -21912), tag);
                    }
                    // putValue overwrites, so a second run replaces the first entry instead of
                    // adding another.
                    putValue(report, decode(9, 21, -18390), itemJson);
                }
            }
        });
    }

    // Puts the value; when overwrite is false an existing key is left untouched.
    private void putField(JSONObject json, String key, Object value, boolean overwrite) {
        // A null object, or a null or empty key, makes the call do nothing, so callers need no
        // checks of their own.
        if (json != null && !TextUtils.isEmpty(key)) {
            // Any exception from has or put is swallowed, so a value the object rejects is simply
            // not stored and the task carries on.
            try {
                // Only recordPause calls this with overwrite false, so it is the only writer that
                // keeps its first entry.
                if (!overwrite && json.has(key)) {
                    return;
                }
                json.put(key, value);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Queues a stamp of the current time under this task's own report key. Repeated runs overwrite
     * it, so the report keeps the latest start.
     */
    public void recordStart() {
        com.bytedance.sdk.openadsdk.executor.TaskExecutor.getInstance().getExecutor().execute(new com.bytedance.sdk.openadsdk.executor.Task() {
            private static short[] encoded = {-18411, -18414, -23511, -23490, -23499, -23489, -23490, -23511, -23548, -23512, -23505, -23494, -23511, -23505};

            private String decode(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }

            // Time is taken when the task runs, after any tasks queued ahead of it.
            public void run() {
                synchronized (lock) {
                    long currentTimeMillis = System.currentTimeMillis();
                    JSONObject itemJson = new JSONObject();
                    putValue(itemJson, decode(0, 2, -18335), Long.valueOf(currentTimeMillis));
                    putValue(report, decode(2, 14, -23461), itemJson);
                }
            }
        });
    }

    /**
     * Overwriting wrapper. The constructor, mergeExtras and every task use it to write, except
     * recordPause.
     */
    private void putValue(JSONObject container, String key, Object value) {
        putField(container, key, value, true);
    }

    /**
     * Queues a timed span for durationList. Nothing is recorded when the label is null or empty or
     * when endTime is earlier than startTime. Equal times are accepted and give a duration of
     * zero.
     */
    public void addSpanRecord(String label, final long startTime, final long endTime, final int status) {
        final String eventLabel = label;
        com.bytedance.sdk.openadsdk.executor.TaskExecutor.getInstance().getExecutor().execute(new com.bytedance.sdk.openadsdk.executor.Task() {
            private static short[] encoded = {-23179, -23182, -23193, -23180, -23182, -23207, -23182, -23179, -22620, -22609, -22619, -22626, -22603, -22606, -19188, -19189, -19183, -19200, -19177, -19194, -19200, -19179, -19183, -19142, -19183, -19172, -19179, -19200, -18492, -18487, -18496, -18475, -21369, -21376, -21350, -21365, -21348, -21363, -21365, -21346, -21350, -21327, -21370, -21350, -21373, -21374, -16981, -16980, -16974, -18795, -18812, -18813, -18800, -18811, -18792, -18786, -18785};

            private String decode(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int i = 0;
                     i < end - start;  i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }

            public void run() {
                synchronized (lock) {
                    if (!TextUtils.isEmpty(eventLabel)) {
                        // Times from the caller are stored as given. Only their order is checked,
                        // not whether they are in the past or future.
                        if (endTime >= startTime) {
                            JSONObject itemJson = new JSONObject();
                            putValue(itemJson, decode(0, 8, -23290), Long.valueOf(startTime));
                            putValue(itemJson, decode(8, 14, -22591), Long.valueOf(endTime));
                            putValue(itemJson, decode(14, 28, -19099), Integer.valueOf(status));
                            // This field takes both its key and its value from the table, so every
                            // span entry carries the same fixed value.
                            putValue(itemJson, decode(28, 32, -18512), decode(32, 46, -21266));
                            putValue(itemJson, decode(46, 49, -16930), eventLabel);
                            // The duration is computed here: startTime 1000 and endTime 1250 store
                            // 250.
                            putValue(itemJson, decode(49, 57, -18703), Long.valueOf(endTime - startTime));
                            // Entries are appended, not keyed, so repeated labels give separate
                            // entries until the shared list holds ten.
                            addToList(durationList, itemJson);
                        }
                    }
                }
            }
        });
    }

    // Keeps at most 10 entries in the list.
    private void addToList(JSONArray jsonArray, Object item) {
        // A null list is ignored. Both lists are created in the constructor and never reassigned
        // afterwards.
        if (jsonArray == null) {
            return;
        }
        // Once the list holds ten entries, new items are dropped rather than rotated in: the first
        // ten are kept, and the eleventh and later are lost.
        if (jsonArray.length() < 10) {
            try {
                jsonArray.put(item);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Builds the report containers and writes type into report on the calling thread. The
     * constructor finishes before any task can reach this object, so no lock is taken here.
     */
    public AdTimingReport(int type, String slotId, AdInfo rec) {
        this.slotId = slotId;
        this.model = rec;
        report = new JSONObject();
        this.itemList = new JSONArray();
        this.durationList = new JSONArray();
        // Uses the outer static decode over a different slice of the same table than the slotId
        // initializer.
        putValue(report, decode(10, 24, 2842), Integer.valueOf(type));
    }

    /**
     * Same checks, duration arithmetic and ten-entry cap as addSpanRecord, writing into the same
     * durationList. Its keys and fixed value come from this task's own table. Ten spans from
     * either method leave no room for the other's entries.
     */
    public void addIntervalRecord(String label, final long startTime, final long endTime, final int status) {
        final String eventLabel = label;
        com.bytedance.sdk.openadsdk.executor.TaskExecutor.getInstance().getExecutor().execute(new com.bytedance.sdk.openadsdk.executor.Task() {
            private static short[] encoded = {-17998, -17995, -18016, -17997, -17995, -18018, -17995, -17998, -22174, -22167, -22173, -22184, -22157, -22156, -26090, -26095, -26101, -26086, -26099, -26084, -26086, -26097, -26101, -26080, -26101, -26106, -26097, -26086, -23850, -23845, -23854, -23865, -19567, -19562, -19572, -19555, -19574, -19557, -19555, -19576, -19572, -19545, -19566, -19573, -20784, -20777, -20791, -22460, -22443, -22446, -22463, -22444, -22455, -22449, -22450};

            private String decode(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int i = 0;
                     i < end - start;  i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }

            public void run() {
                synchronized (lock) {
                    if (!TextUtils.isEmpty(eventLabel)) {
                        // A reversed interval is dropped without a trace. For example, start 500
                        // and end 400 records nothing.
                        if (endTime >= startTime) {
                            JSONObject itemJson = new JSONObject();
                            putValue(itemJson, decode(0, 8, -17983), Long.valueOf(startTime));
                            putValue(itemJson, decode(8, 14, -22265), Long.valueOf(endTime));
                            putValue(itemJson, decode(14, 28, -25985), Integer.valueOf(status));
                            putValue(itemJson, decode(28, 32, -23902), decode(32, 44, -19464));
                            putValue(itemJson, decode(44, 47, -20827), eventLabel);
                            // Example: 2000 to 2600 gives 600.
                            putValue(itemJson, decode(47, 55, -22496), Long.valueOf(endTime - startTime));
                            addToList(durationList, itemJson);
                        }
                    }
                }
            }
        });
    }

    /**
     * Queues a stamp of the current time under this task's own report key, replacing any earlier
     * end stamp.
     */
    public void recordEnd() {
        com.bytedance.sdk.openadsdk.executor.TaskExecutor.getInstance().getExecutor().execute(new com.bytedance.sdk.openadsdk.executor.Task() {
            private static short[] encoded = {-22465, -22472, -22404, -22421, -22432, -22422, -22421, -22404, -22447, -22403, -22405, -22419, -22419, -22421, -22403, -22403};

            private String decode(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int i = 0;
                     i < end - start;  i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }

            public void run() {
                synchronized (lock) {
                    long currentTimeMillis = System.currentTimeMillis();
                    JSONObject itemJson = new JSONObject();
                    putValue(itemJson, decode(0, 2, -22453), Long.valueOf(currentTimeMillis));
                    putValue(report, decode(2, 16, -22514), itemJson);
                }
            }
        });
    }

    /**
     * Appends a timestamped entry with a fixed value to itemList instead of keying it in report,
     * so each call adds an entry until the shared ten-entry cap is reached.
     */
    public void recordBatch() {
        com.bytedance.sdk.openadsdk.executor.TaskExecutor.getInstance().getExecutor().execute(new com.bytedance.sdk.openadsdk.executor.Task() {
            private static short[] encoded = {-18337, -18344, -16834, -16845, -16838, -16849, -21250, -21263, -21276, -21255, -21274, -21259, -21297, -21259, -21250, -21276, -21259, -21278, -21290, -21249, -21278, -21259, -21257, -21278, -21249, -21275, -21250, -21260};

            private String decode(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int i = 0;
                     i < end - start;  i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }

            public void run() {
                synchronized (lock) {
                    long currentTimeMillis = System.currentTimeMillis();
                    JSONObject itemJson = new JSONObject();
                    putValue(itemJson, decode(0, 2, -18389), Long.valueOf(currentTimeMillis));
                    // The value, like the key, is read from this task's table, so every entry from
                    // this method carries the same fixed value.
                    putValue(itemJson, decode(2, 6, -16822), decode(6, 28, -21360));
                    addToList(itemList, itemJson);
                }
            }
        });
    }

    /**
     * Same shape as recordBatch, with the key and value read from its own table. Both methods feed
     * itemList, so their calls share one cap.
     */
    public void recordBatchAlt() {
        com.bytedance.sdk.openadsdk.executor.TaskExecutor.getInstance().getExecutor().execute(new com.bytedance.sdk.openadsdk.executor.Task() {
            private static short[] encoded = {-23325, -23324, -22670, -22657, -22666, -22685, -17441, -17456, -17467, -17448, -17465, -17452, -17426, -17452, -17441, -17467, -17452, -17469, -17421, -17456, -17454, -17446, -17450, -17469, -17442, -17468, -17441, -17451};

            private String decode(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int i = 0;
                     i < end - start;  i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }

            public void run() {
                synchronized (lock) {
                    long currentTimeMillis = System.currentTimeMillis();
                    JSONObject itemJson = new JSONObject();
                    putValue(itemJson, decode(0, 2, -23401), Long.valueOf(currentTimeMillis));
                    putValue(itemJson, decode(2, 6, -22778), decode(6, 28, -17487));
                    addToList(itemList, itemJson);
                }
            }
        });
    }

    /**
     * Sets the flag on the caller's thread without queueing. It sends nothing itself; the flag
     * takes effect only in an upload task that runs later, such as the one mergeExtras queues.
     */
    public void markLoaded() {
        this.loaded = Boolean.valueOf(true);
    }

    /**
     * Queues a stamp of the current time under this task's own report key, replacing any earlier
     * one.
     */
    public void recordFinish() {
        com.bytedance.sdk.openadsdk.executor.TaskExecutor.getInstance().getExecutor().execute(new com.bytedance.sdk.openadsdk.executor.Task() {
            private static short[] encoded = {-25986, -25991, -25791, -25778, -25765, -25786, -25767, -25782, -25744, -25782, -25791, -25781, -25780, -25778, -25763, -25781, -25744, -25764, -25785, -25792, -25768};

            private String decode(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int i = 0;
                     i < end - start;  i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }

            public void run() {
                synchronized (lock) {
                    long currentTimeMillis = System.currentTimeMillis();
                    JSONObject itemJson = new JSONObject();
                    putValue(itemJson, decode(0, 2, -26102), Long.valueOf(currentTimeMillis));
                    putValue(report, decode(2, 21, -25809), itemJson);
                }
            }
        });
    }

    /**
     * A null or empty string records nothing. Otherwise the time and the string are stored under
     * one report key, replacing an earlier recordTag entry.
     */
    public void recordTag(final String str) {
        com.bytedance.sdk.openadsdk.executor.TaskExecutor.getInstance().getExecutor().execute(new com.bytedance.sdk.openadsdk.executor.Task() {
            private static short[] encoded = {-21022, -21019, -19007, -18984, -18999, -24111, -24125, -24124, -24112, -24113, -24125, -24111, -24071, -24116, -24107, -24124, -24071, -24107, -24110, -24121, -24108, -24110};

            private String decode(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int i = 0;
                     i < end - start;  i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }

            public void run() {
                synchronized (lock) {
                    if (!TextUtils.isEmpty(str)) {
                        long currentTimeMillis = System.currentTimeMillis();
                        JSONObject itemJson = new JSONObject();
                        putValue(itemJson, decode(0, 2, -21098), Long.valueOf(currentTimeMillis));
                        putValue(itemJson, decode(2, 5, -19029), str);
                        putValue(report, decode(5, 22, -24154), itemJson);
                    }
                }
            }
        });
    }

    /**
     * Stores the caller's object itself under a report key, after adding a timestamp to it. The
     * caller's object therefore gains that key, and later changes to it also show in report. Null
     * is replaced by a fresh object that holds only the timestamp.
     */
    public void recordDetail(final JSONObject detail) {
        com.bytedance.sdk.openadsdk.executor.TaskExecutor.getInstance().getExecutor().execute(new com.bytedance.sdk.openadsdk.executor.Task() {
            private static short[] encoded = {-19679, -19674, -16798, -16784, -16777, -16797, -16772, -16784, -16798, -16822, -16775, -16774, -16780, -16783, -16822, -16784, -16793, -16793, -16774, -16793};

            private String decode(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int i = 0;
                     i < end - start;  i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }

            public void run() {
                synchronized (lock) {
                    JSONObject item = detail;
                    if (item == null) {
                        item = new JSONObject();
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    // The timestamp overwrites any key of the same name already in the caller's
                    // object.
                    putValue(item, decode(0, 2, -19627), Long.valueOf(currentTimeMillis));
                    putValue(report, decode(2, 20, -16875), item);
                }
            }
        });
    }

    /**
     * Queues a stamp of the current time under this task's own report key, replacing any earlier
     * one.
     */
    public void recordLaunch() {
        com.bytedance.sdk.openadsdk.executor.TaskExecutor.getInstance().getExecutor().execute(new com.bytedance.sdk.openadsdk.executor.Task() {
            private static short[] encoded = {-21396, -21397, -18473, -18472, -18483, -18480, -18481, -18468, -18458, -18485, -18468, -18473, -18467, -18468, -18485, -18458, -18486, -18483, -18472, -18485, -18483};

            private String decode(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int i = 0;
                     i < end - start;  i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }

            public void run() {
                synchronized (lock) {
                    long currentTimeMillis = System.currentTimeMillis();
                    JSONObject itemJson = new JSONObject();
                    putValue(itemJson, decode(0, 2, -21480), Long.valueOf(currentTimeMillis));
                    putValue(report, decode(2, 21, -18503), itemJson);
                }
            }
        });
    }

    /**
     * Takes two queued tasks: this one only calls recordDetail(null), which queues the task that
     * writes. The entry therefore lands after anything queued in between, and the lock held here
     * does not cover that later write.
     */
    public void recordDefault() {
        com.bytedance.sdk.openadsdk.executor.TaskExecutor.getInstance().getExecutor().execute(new com.bytedance.sdk.openadsdk.executor.Task() {
            public void run() {
                synchronized (lock) {
                    recordDetail(null);
                }
            }
        });
    }

    /**
     * true lets upload send regardless of loaded and dataMerged; false means both are needed
     * again. The value is read only when a later upload task runs.
     */
    public void setEnabled(boolean shouldSend) {
        this.enabled = shouldSend;
    }

    /**
     * Queues a send of everything gathered so far. The flags are checked when the task runs, so an
     * upload that finds canReport false sends nothing and is not retried.
     */
    public void upload() {
        com.bytedance.sdk.openadsdk.executor.TaskExecutor.getInstance().getExecutor().execute(new com.bytedance.sdk.openadsdk.executor.Task() {
            private static short[] encoded = {-22449, -22464, -22443, -22456, -22441, -22460, -22402, -22446, -22442, -22456, -22443, -22462, -22455, -22429, -22464, -22462, -22454, -22458, -22445, -22450, -22444, -22449, -22459, -22432, -22449, -22459, -22425, -22450, -22445, -22460, -22458, -22445, -22450, -22444, -22449, -22459, -17758, -17755, -17729, -17746, -17735, -17752, -17746, -17733, -17729, -17772, -17736, -17756, -17730, -17735, -17752, -17746, -23226, -23212, -23213, -23225, -23208, -23212, -23226, -23186, -23227, -23208, -23204, -23212, -23186, -23227, -23229, -23216, -23214, -23206, -21711, -21757, -21756, -21744, -21745, -21757, -21743, -21710, -21745, -21749, -21757, -21710, -21740, -21753, -21755, -21747, -22901, -22887, -22882, -22902, -22891, -22887, -22901, -22877, -22904, -22891, -22895, -22887, -22877, -22904, -22898, -22883, -22881, -22889};

            private String decode(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int i = 0;
                     i < end - start;  i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }

            public void run() {
                synchronized (lock) {
                    // Leaves without attaching the lists, so a refused upload leaves report
                    // unchanged.
                    if (!canReport()) {
                        return;
                    }
                    try {
                        // An empty list leaves its key out of the report. Once a list is attached,
                        // the same array object stays in report, so later appends travel with any
                        // later upload.
                        if (itemList != null) {
                            if (itemList.length() != 0) {
                                report.put(decode(0, 36, -22495), itemList);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        if (durationList != null) {
                            if (durationList.length() != 0) {
                                report.put(decode(36, 52, -17717), durationList);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    // The whole report is the only value in the map, under one fixed key.
                    HashMap hashMap = new HashMap();
                    hashMap.put(decode(52, 70, -23247), report);
                    // Logs the fully serialized report, and only in debug mode.
                    if (ConfigManager.getInstance().isDebugMode() && report != null) {
                        Logger.debug(decode(70, 86, -21658), report.toString());
                    }
                    // Every send from this instance uses the same model and slotId. The event name
                    // comes from this task's table.
                    EventReporter.sendExtra(AdSdkManager.getContext(), model, slotId, decode(86, 104, -22788), hashMap);
                }
            }
        });
    }

    /**
     * Queues a stamp of the current time under this task's own report key, replacing any earlier
     * one.
     */
    public void recordShow() {
        com.bytedance.sdk.openadsdk.executor.TaskExecutor.getInstance().getExecutor().execute(new com.bytedance.sdk.openadsdk.executor.Task() {
            private static short[] encoded = {-23691, -23694, -20463, -20450, -20469, -20458, -20471, -20454, -20448, -20467, -20454, -20463, -20453, -20454, -20467, -20448, -20454, -20463, -20453};

            private String decode(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int i = 0;
                     i < end - start;  i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }

            public void run() {
                synchronized (lock) {
                    long currentTimeMillis = System.currentTimeMillis();
                    JSONObject itemJson = new JSONObject();
                    putValue(itemJson, decode(0, 2, -23807), Long.valueOf(currentTimeMillis));
                    putValue(report, decode(2, 19, -20353), itemJson);
                }
            }
        });
    }

    /**
     * Queues a pause stamp that, unlike the other single-stamp methods, never overwrites: the
     * first run's time stays, and later pauses leave report unchanged.
     */
    public void recordPause() {
        com.bytedance.sdk.openadsdk.executor.TaskExecutor.getInstance().getExecutor().execute(new com.bytedance.sdk.openadsdk.executor.Task() {
            private static short[] encoded = {-20868, -20869, -24274, -24260, -24261, -24273, -24272, -24260, -24274, -24314, -24267, -24266, -24264, -24259, -24314, -24278, -24275, -24264, -24277, -24275};

            private String decode(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int i = 0;
                     i < end - start;  i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }

            public void run() {
                synchronized (lock) {
                    long currentTimeMillis = System.currentTimeMillis();
                    JSONObject itemJson = new JSONObject();
                    putValue(itemJson, decode(0, 2, -20984), Long.valueOf(currentTimeMillis));
                    // overwrite is false, so has() is checked first and an existing entry wins.
                    putField(report, decode(2, 20, -24231), itemJson, false);
                }
            }
        });
    }

    /**
     * Example: enabled false, dataMerged true and loaded false gives false. Setting either enabled
     * or loaded to true then gives true.
     */
    private boolean canReport() {
        return this.enabled.booleanValue() || (this.dataMerged.booleanValue() && this.loaded.booleanValue());
    }

    /**
     * Queues a stamp of the current time under this task's own report key. Each resume replaces
     * the previous one, unlike recordPause, which keeps the first.
     */
    public void recordResume() {
        com.bytedance.sdk.openadsdk.executor.TaskExecutor.getInstance().getExecutor().execute(new com.bytedance.sdk.openadsdk.executor.Task() {
            private static short[] encoded = {-17176, -17169, -19139, -19153, -19160, -19140, -19165, -19153, -19139, -19179, -19162, -19163, -19157, -19154, -19179, -19143, -19137, -19159, -19159, -19153, -19143, -19143};

            private String decode(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int i = 0;
                     i < end - start;  i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }

            public void run() {
                synchronized (lock) {
                    long currentTimeMillis = System.currentTimeMillis();
                    JSONObject itemJson = new JSONObject();
                    putValue(itemJson, decode(0, 2, -17252), Long.valueOf(currentTimeMillis));
                    putValue(report, decode(2, 22, -19126), itemJson);
                }
            }
        });
    }

    /**
     * Copies every top-level key of extras into report, overwriting keys of the same name,
     * including ones the record methods wrote. It then marks the data merged and queues upload. A
     * null extras does nothing, not even setting the flag.
     */
    public void mergeExtras(final JSONObject extras) {
        com.bytedance.sdk.openadsdk.executor.TaskExecutor.getInstance().getExecutor().execute(new com.bytedance.sdk.openadsdk.executor.Task() {
            public void run() {
                synchronized (lock) {
                    if (!(report == null || extras == null)) {

                        // Keys come out in whatever order the JSONObject yields them. If a key is
                        // written twice, the one written later wins.
                        Iterator keys = extras.keys();
                        while (keys.hasNext()) {
                            String str = (String) keys.next();
                            // opt returns the stored value itself, so nested objects and arrays
                            // are shared with extras, not copied.
                            putValue(report, str, extras.opt(str));
                        }
                        dataMerged = Boolean.valueOf(true);
                        // upload only queues another task, so the send runs after this task
                        // releases the lock. With enabled false and loaded still unset, that send
                        // is refused, and nothing here retries it.
                        upload();
                    }
                }
            }
        });
    }

    /**
     * Queues a stamp of the current time under this task's own report key, replacing any earlier
     * stop stamp.
     */
    public void recordStop() {
        com.bytedance.sdk.openadsdk.executor.TaskExecutor.getInstance().getExecutor().execute(new com.bytedance.sdk.openadsdk.executor.Task() {
            private static short[] encoded = {-17167, -17162, -16822, -16827, -16816, -16819, -16814, -16831, -16773, -16831, -16822, -16832, -16825, -16827, -16810, -16832, -16773, -16825, -16824, -16821, -16809, -16831};

            private String decode(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int i = 0;
                     i < end - start;  i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }

            public void run() {
                synchronized (lock) {
                    long currentTimeMillis = System.currentTimeMillis();
                    JSONObject itemJson = new JSONObject();
                    putValue(itemJson, decode(0, 2, -17275), Long.valueOf(currentTimeMillis));
                    putValue(report, decode(2, 22, -16860), itemJson);
                }
            }
        });
    }

    /**
     * Takes two queued tasks, like recordDefault. Passing null leaves out the tag key, and the
     * entry still replaces the previous recordEvent entry.
     */
    public void recordSimpleEvent(final int type) {
        com.bytedance.sdk.openadsdk.executor.TaskExecutor.getInstance().getExecutor().execute(new com.bytedance.sdk.openadsdk.executor.Task() {
            public void run() {
                synchronized (lock) {
                    recordEvent(type, (String) null);
                }
            }
        });
    }

    /**
     * Same shape as recordTag with its own keys: a null or empty string records nothing, and a new
     * value replaces the earlier one.
     */
    public void recordSource(final String str) {
        com.bytedance.sdk.openadsdk.executor.TaskExecutor.getInstance().getExecutor().execute(new com.bytedance.sdk.openadsdk.executor.Task() {
            private static short[] encoded = {-24147, -24150, -22992, -22999, -22984, -21651, -21633, -21640, -21652, -21645, -21633, -21651, -21691, -21648, -21655, -21640, -21691, -21633, -21644, -21634};

            private String decode(int start, int end, int key) {
                char[] chars = new char[(end - start)];
                for (int i = 0;
                     i < end - start;  i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }

            public void run() {
                synchronized (lock) {
                    if (!TextUtils.isEmpty(str)) {
                        long currentTimeMillis = System.currentTimeMillis();
                        JSONObject itemJson = new JSONObject();
                        putValue(itemJson, decode(0, 2, -24103), Long.valueOf(currentTimeMillis));
                        putValue(itemJson, decode(2, 5, -22950), str);
                        putValue(report, decode(5, 20, -21734), itemJson);
                    }
                }
            }
        });
    }

    /**
     * Builds a string of end minus start characters. Each character is the table element at start
     * + i, XORed with key and narrowed to char. If start equals end, the result is empty. Only the
     * slotId initializer and the constructor call this one; each task's own decode works the same
     * way on its own table.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }

}

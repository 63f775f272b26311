/*
 * Turns throwables and thread stacks into text or JSON for crash reports. getStackTraceString uses
 * the platform printStackTrace unless a StackOverflowError appears among the first causes. In that
 * case printThrowable writes a capped trace and hands suppressed and cause throwables to
 * appendCauseChain. One identity-based set is shared across those calls so that a throwable
 * already printed is not printed again. getAllThreadStacks snapshots every live thread into JSON,
 * skipping names that isIgnoredThread or the excluded name filter out. Labels and separators come
 * from this class's own encodedChars table through decodeString.
 */
package com.bytedance.tea.crash.device2;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StackTraces {

    /**
     * 判断是否为内存溢出错误
     *
     * @param e 异常
     */
    public static boolean isOutOfMemory(final Throwable e) {
        // Walks the cause chain and returns true at the first OutOfMemoryError; the depth limit
        // also ends cyclic chains. At most 22 throwables are tested: at the 22nd, depth is 21, and
        // 21 > 20 returns false. A getCause that throws ends the walk with false.
        if (null == e) {
            return false;
        }
        Throwable cause = e;
        int depth = 0;
        while (null != cause) {
            if (cause instanceof OutOfMemoryError) {
                return true;
            }
            if (depth++ > 20) {
                return false;
            }
            try {
                cause = cause.getCause();
            } catch (Throwable ex) {
                /*ignore*/
                break;
            }
        }
        return false;
    }

    /**
     * Prints one enclosed throwable, either a suppressed exception or a cause, followed by its own
     * cause chain. It loops over causes and recurses only for suppressed throwables. Frames shared
     * with parentStackTrace are folded into a count line, and traces beyond 256 frames are cut.
     * The encountered set is shared with the caller and compared by identity, which stops the walk
     * at any throwable already printed, so cyclic chains terminate.
     */
    private static void appendCauseChain(Throwable throwable, ThrowableWriter writer, StackTraceElement[] parentStackTrace, String causeDescription, String indent, Set<Throwable> printedThrowables) {
        Throwable cause = throwable;
        StackTraceElement[] parentTrace = parentStackTrace;
        String description = causeDescription;
        String currentIndent = indent;
        Set<Throwable> encountered = printedThrowables;

        while (true) {
            // For a throwable already seen, a single marker line holding its toString is written
            // instead of its trace, and nothing below it is printed.
            if (encountered.contains(cause)) {
                StringBuilder message = new StringBuilder(decodeString(67, 88, 397));
                message.append(cause);
                message.append(decodeString(88, 89, 2424));
                writer.printLine(message.toString());
                return;
            }
            encountered.add(cause);
            StackTraceElement[] trace = cause.getStackTrace();
            // Both traces are capped at 256 frames before comparing, so frames past the cap are
            // neither printed nor matched.
            int traceLength = Math.min(trace.length, 256);
            int parentLength = Math.min(parentTrace.length, 256);
            int traceIndex = traceLength - 1;
            int parentIndex = parentLength - 1;
            // Walks backwards from the last frame while both traces agree. Example: a 10-frame
            // trace and an 8-frame parent whose last 3 frames match leave traceIndex at 6 and
            // parentIndex at 4. That gives duplicateFrames = 10 - 1 - 6 = 3, so frames 0 to 6 are
            // printed and a count line reports 3.
            while (traceIndex >= 0 && parentIndex >= 0 && trace[traceIndex].equals(parentTrace[parentIndex])) {
                traceIndex--;
                parentIndex--;
            }
            int duplicateFrames = traceLength - 1 - traceIndex;
            writer.printLine(currentIndent + description + cause);
            for (int i = 0; i <= traceIndex; i++) {
                writer.printLine(currentIndent + decodeString(89, 93, 6949) + trace[i]);
            }
            // Reports how many frames the 256 cap removed; a 300-frame trace reports 44.
            if (traceLength < trace.length) {
                StringBuilder hidden = new StringBuilder(decodeString(93, 103, 2453));
                hidden.append(trace.length - traceLength);
                hidden.append(decodeString(103, 109, 7));
                writer.printLine(hidden.toString());
            }
            if (duplicateFrames != 0) {
                StringBuilder duplicate = new StringBuilder(currentIndent);
                duplicate.append(decodeString(109, 114, 8737));
                duplicate.append(duplicateFrames);
                duplicate.append(decodeString(114, 119, 1568));
                writer.printLine(duplicate.toString());
            }
            // getSuppressed exists only from API 19. Each suppressed throwable is printed with
            // this trace as its parent and one extra indent character, and it shares the same
            // encountered set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Throwable[] suppressed = cause.getSuppressed();
                int suppressedLength = suppressed.length;
                for (int j = 0; j < suppressedLength; j++) {
                    StringBuilder suppressIndent = new StringBuilder(currentIndent);
                    suppressIndent.append(decodeString(131, 132, 2802));
                    appendCauseChain(suppressed[j], writer, trace, decodeString(119, 131, 3611), suppressIndent.toString(), encountered);
                }
            }
            // The next round treats this trace as the parent and switches to the cause caption,
            // keeping currentIndent unchanged.
            Throwable next = cause.getCause();
            if (next == null) {
                return;
            }
            cause = next;
            parentTrace = trace;
            description = decodeString(132, 143, 8679);
        }
    }

    /**
     * Returns a JSON object holding the total thread count and an array of per-thread entries. It
     * returns null if getAllStackTraces gives null or anything throws. The count includes threads
     * that are later skipped.
     */
    @Nullable
    public static JSONObject getAllThreadStacks(String excludedThread) {
        try {
            Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
            JSONObject localStacks = new JSONObject();

            if (null == threads) {
                return null;
            }
            localStacks.put(decodeString(10, 26, 2388), threads.size());
            JSONArray stacks = new JSONArray();
            for (Map.Entry<Thread, StackTraceElement[]> entry : threads.entrySet()) {
                JSONObject map = new JSONObject();
                Thread thread = entry.getKey();
                String threadName = thread.getName();
                // A thread is skipped when isIgnoredThread matches or its name equals, starts with
                // or ends with excludedThread. An empty excludedThread therefore skips every
                // thread, and null turns that test off.
                if (!isIgnoredThread(threadName) && (excludedThread == null || !excludedThread.equals(threadName) && !threadName.startsWith(excludedThread) && !threadName.endsWith(excludedThread))) {
                    // The thread label is the thread's name and id set between decoded separators.
                    map.put(decodeString(26, 37, 693), thread.getName() + decodeString(37, 38, 2787) + thread.getId() + decodeString(38, 39, 8058));
                    StackTraceElement[] stackTraceElements = entry.getValue();
                    boolean isSuccessful = true;
                    if (stackTraceElements != null) {
                        JSONArray threadStack = new JSONArray();
                        for (StackTraceElement stackTraceElement : stackTraceElements) {
                            // Each frame becomes class, method and line number joined by
                            // one-character separators; the file name is left out.
                            threadStack.put(stackTraceElement.getClassName() + decodeString(39, 40, 1898) + stackTraceElement.getMethodName() + decodeString(40, 41, 9701) + stackTraceElement.getLineNumber() + decodeString(41, 42, 1555));
                        }

                        map.put(decodeString(42, 54, 7090), threadStack);
                        // A thread whose stack array is empty is dropped entirely, while a null
                        // array keeps the entry without a stack key.
                        if (threadStack.length() <= 0) {
                            isSuccessful = false;
                        }
                    }

                    if (isSuccessful) {
                        stacks.put(map);
                    }
                }
            }

            localStacks.put(decodeString(54, 67, 1388), stacks);
            return localStacks;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Writes throwable in the layout printStackTrace uses but caps the top-level trace. Frames are
     * printed while count is at most 256, so 257 frames appear, and a 1000-frame trace ends with a
     * line reporting 743 more. Suppressed throwables get a one-character indent and causes get
     * none; both go through appendCauseChain. The identity set is seeded with the top throwable,
     * so a cycle back to it is caught. A null throwable prints nothing.
     */
    private static void printThrowable(Throwable throwable, PrintWriter writer) {
        if (null == throwable) {
            return;
        }
        StringBuilder errorMessage = new StringBuilder();
        ThrowableWriter e = new ThrowableWriter(writer);
        Set<Throwable> set = Collections.newSetFromMap(new IdentityHashMap());
        set.add(throwable);
        // Synchronizing on the PrintWriter returned by getLock keeps this trace's lines from
        // interleaving with other code that synchronizes on the same writer.
        synchronized (e.getLock()) {
            e.printLine(throwable);
            StackTraceElement[] trace = throwable.getStackTrace();
            int count = 0;
            for (StackTraceElement traceElement : trace) {
                if (count > 256) {
                    errorMessage.append(decodeString(143, 153, 5885));
                    errorMessage.append(trace.length - count);
                    errorMessage.append(decodeString(153, 159, 9304));
                    e.printLine(errorMessage.toString());
                    break;
                }
                e.printLine(decodeString(159, 163, 777) + traceElement);
                count++;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Throwable[] throwables = throwable.getSuppressed();
                for (Throwable t : throwables) {
                    appendCauseChain(t, e, trace, decodeString(163, 175, 5081), decodeString(175, 176, 9717), set);
                }
            }
            throwable = throwable.getCause();
            if (null != throwable) {
                appendCauseChain(throwable, e, trace, decodeString(176, 187, 7201), "", set);
            }
        }
    }

    /**
     * Never returns null. A StackOverflowError within the first 22 causes selects the capped
     * printThrowable, any other throwable uses the full printStackTrace, and an Exception while
     * printing yields an empty string. The text is read before finally closes the writer.
     */
    @NonNull
    public static String getStackTraceString(@NonNull Throwable throwable) {
        StringWriter output = new StringWriter();
        PrintWriter writer = new PrintWriter(output);
        try {
            if (isStackOverflow(throwable)) {
                printThrowable(throwable, writer);
            } else {
                throwable.printStackTrace(writer);
            }
            String writeString = output.toString();
            return writeString;
        } catch (Exception ex) {
            return "";
        } finally {
            writer.close();
        }
    }

    /**
     * Concatenates every element as a prefix, then class, method, file name and line number joined
     * by decoded separators, with a two-character terminator after each. An empty array gives an
     * empty string.
     */
    public static String stackTraceToString(StackTraceElement[] stackTraceElements) {
        StringBuilder stackTrace = new StringBuilder();
        for (StackTraceElement stack : stackTraceElements) {
            String stackCall = stack.getClassName();
            stackTrace.append(decodeString(0, 5, 6548));
            stackTrace.append(stackCall);
            stackTrace.append(decodeString(5, 6, 1463));
            stackTrace.append(stack.getMethodName());
            stackTrace.append(decodeString(6, 7, 9613));
            stackTrace.append(stack.getFileName());
            stackTrace.append(decodeString(7, 8, 7712));
            stackTrace.append(stack.getLineNumber());
            stackTrace.append(decodeString(8, 10, 8111));
        }
        return stackTrace.toString();
    }

    /**
     * Same bounded walk as isOutOfMemory: at most 22 throwables are checked, which also ends
     * cyclic cause chains. Unlike that method, a getCause that throws is not caught here.
     */
    private static boolean isStackOverflow(Throwable throwable) {
        int counter = 0;
        Throwable currentThrowable = throwable;
        while (null != currentThrowable) {
            if (currentThrowable instanceof StackOverflowError) {
                return true;
            }
            if (counter > 20) {
                return false;
            }
            currentThrowable = currentThrowable.getCause();
            counter++;
        }
        return false;
    }

    /**
     * Checks a thread name against FilterKeys.getKeys(). An exact entry matches first; otherwise
     * the first key that is a prefix of a non-empty name returns true. An empty name can match
     * only through exact containment, and running out of keys returns false.
     */
    private static boolean isIgnoredThread(String name) {
        Set<String> threadKeys = FilterKeys.getKeys();
        if (threadKeys.contains(name)) {
            return true;
        } else {
            Iterator keys = threadKeys.iterator();
            String key;
            do {
                if (!keys.hasNext()) {
                    return false;
                }
                key = (String) keys.next();
            } while (TextUtils.isEmpty(name) || !name.startsWith(key));

            return true;
        }
    }

    /**
     * Wraps one PrintWriter so printThrowable and appendCauseChain can print Object lines through
     * it, and exposes that writer as the lock object.
     */
    private static final class ThrowableWriter {
        private final PrintWriter writer;

        ThrowableWriter(PrintWriter printWriter) {
            this.writer = printWriter;
        }

        final Object getLock() {
            return this.writer;
        }

        final void printLine(Object printStackTrace) {
            this.writer.println(printStackTrace);
        }
    }

    /**
     * A table separate from the one in RomUtils; the indices passed to decodeString in this class
     * refer only to this array.
     */
    private static short[] encodedChars = {6580, 6580, 6645, 6624, 6580, 1433, 9637, 7706, 8070, 8101, 2336, 2364, 2342, 2353, 2357, 2352, 2315, 2357, 2360, 2360, 2315, 2359, 2363, 2337, 2362, 2336, 705, 733, 711, 720, 724, 721, 746, 731, 724, 728, 720, 2763, 8019, 1860, 9677, 1594, 7110, 7130, 7104, 7127, 7123, 7126, 7149, 7105, 7110, 7123, 7121, 7129, 1304, 1284, 1310, 1289, 1293, 1288, 1331, 1311, 1304, 1293, 1295, 1287, 1311, 388, 470, 462, 452, 479, 462, 472, 449, 460, 479, 429, 479, 456, 459, 456, 479, 456, 451, 462, 456, 439, 2341, 6956, 6980, 6993, 6917, 2460, 2491, 2491, 2491, 2485, 2534, 2558, 2556, 2533, 2485, 39, 107, 110, 105, 98, 116, 8744, 8719, 8719, 8719, 8705, 1536, 1613, 1615, 1618, 1605, 3656, 3694, 3691, 3691, 3689, 3710, 3688, 3688, 3710, 3711, 3617, 3643, 2811, 8612, 8582, 8594, 8596, 8578, 8579, 8647, 8581, 8606, 8669, 8647, 5876, 5843, 5843, 5843, 5853, 5774, 5782, 5780, 5773, 5853, 9336, 9268, 9265, 9270, 9277, 9259, 768, 872, 893, 809, 5002, 5036, 5033, 5033, 5035, 5052, 5034, 5034, 5052, 5053, 5091, 5113, 9724, 7266, 7232, 7252, 7250, 7236, 7237, 7169, 7235, 7256, 7195, 7169};

    /**
     * Same XOR slice decoding as in RomUtils: one char per index from start up to end, so the
     * length is always end - start.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (key ^ encodedChars[start + i]);
        }
        return new String(chars);
    }
}

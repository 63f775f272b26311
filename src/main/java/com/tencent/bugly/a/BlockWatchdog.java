/*
 * Runs a watchdog thread that checks registered looper threads in two-second passes. Each pass
 * asks every HandlerChecker to schedule a check, waits out the interval, then reads the highest
 * checker state. When that state is above 1, the blocked checkers are collected, listeners are
 * told about each blocked thread, and checkers no listener claimed may have their timeout reset.
 * Checkers and listeners live in synchronized lists that other threads change through the public
 * methods, while the loop iterates over copies. startWatching and stopWatching toggle the static
 * stopped flag, which the loop waits on at the top of each pass.
 */
package com.tencent.bugly.a;

import com.tencent.bugly.database.Logger;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BlockWatchdog extends Thread {

    /**
     * Keyed in practice by looper thread name: addChecker rejects a handler whose thread name is
     * already present.
     */
    private List<HandlerChecker> checkers = Collections.synchronizedList(new ArrayList<>());
    private List<BlockListener> listeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Static, so every instance shares it. run reads it under the instance lock, but the writers
     * set it without that lock.
     */
    private static volatile boolean stopped;

    public BlockWatchdog() {
    }

    @Override
    public final void run() {
        // The thread name and every log text in this class are decoded from the table by $().
        setName($(242, 261, -17661));

        while (true) {
            // A stopped watchdog waits here until it is started again; a thread cannot be restarted.
            synchronized (this) {
                while (stopped) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                    }
                }
            }

            // Iterating over a copy means that checkers added or removed by other threads during
            // the pass do not throw ConcurrentModificationException here.
            for (HandlerChecker monitor : new ArrayList<>(this.checkers)) {
                monitor.scheduleCheck();
            }

            long start = SystemClock.uptimeMillis();

            // The remaining time is recomputed from uptimeMillis after each wake, so the total
            // wait stays about 2000 ms. For example, a sleep cut short at 700 ms is followed by
            // one of about 1300 ms. The loop ends early only if the interrupt flag is set when the
            // condition is tested.
            for (long timeRemaining = 2000L;
                 timeRemaining > 0L && !isInterrupted();
                 timeRemaining = 2000L - (SystemClock.uptimeMillis() - start)) {
                try {
                    sleep(timeRemaining);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // States 0 and 1 call for no action. With no checkers the maximum stays 0 and the pass
            // ends.
            int maxStatus = 0;

            for (HandlerChecker monitor : new ArrayList<>(this.checkers)) {
                maxStatus = Math.max(maxStatus, monitor.getState());
            }

            if (maxStatus != 0 && maxStatus != 1) {
                ArrayList blocked = new ArrayList();

                // Only checkers that report isBlocked are gathered, even though the pass was
                // triggered by the highest state.
                for (HandlerChecker monitor : new ArrayList<>(this.checkers)) {
                    if (monitor.isBlocked()) {
                        blocked.add(monitor);
                        monitor.setTimeout(Long.MAX_VALUE);
                        Logger.warn($(261, 406, -19225));
                    }
                }

                boolean isUnderControl = false;

                for (int i = 0; i < blocked.size(); ++i) {
                    HandlerChecker monitor = (HandlerChecker) blocked.get(i);
                    Thread thread = monitor.getThread();

                    // Every listener is asked about every blocked thread. A true from any of them
                    // marks the block as handled and skips the timeout reset below.
                    for (BlockListener listener : new ArrayList<>(this.listeners)) {
                        if (listener.onThreadBlocked(thread)) {
                            isUnderControl = true;
                        }
                    }

                    // When no listener has handled the block, resetTimeout is called only for a
                    // checker whose name contains a fixed decoded substring.
                    if (!isUnderControl && monitor.getName().contains($(406, 410, -22600))) {
                        monitor.resetTimeout();
                        Logger.warn($(410, 523, -26304));
                    }
                }
            }
        }

    }

    /**
     * A null handler is only logged. Names come from the handler's looper thread, so two handlers
     * on the same looper count as the same checker.
     */
    private void addChecker(Handler handler, long timeout) {
        if (handler == null) {
            Logger.error($(57, 93, 6159));
        } else {
            String name = handler.getLooper().getThread().getName();

            for (int i = 0; i < this.checkers.size(); ++i) {
                if (this.checkers.get(i).getName().equals(handler.getLooper().getThread().getName())) {
                    Logger.error($(93, 152, 9793));
                    return;
                }
            }

            this.checkers.add(new HandlerChecker(handler, name, timeout));
        }
    }

    public final void watchMainThread() {
        // Watches the main looper with a 5000 ms timeout. A new Handler on each call still matches
        // earlier ones, because checkers are compared by thread name.
        this.addChecker(new Handler(Looper.getMainLooper()), 5000L);
    }

    public final void unwatchMainThread() {
        // Removal also matches by thread name, so a new Handler on the main looper finds the
        // checker that watchMainThread added.
        this.removeChecker(new Handler(Looper.getMainLooper()));
    }

    private void removeChecker(Handler handler) {
        if (handler == null) {
            Logger.error($(0, 39, 6471));
        } else {
            for (int i = 0; i < this.checkers.size(); ++i) {
                if (this.checkers.get(i).getName().equals(handler.getLooper().getThread().getName())) {
                    Logger.debug($(39, 57, 102), this.checkers.get(i));
                    this.checkers.remove(i);
                }
            }
        }
    }

    public final void addListener(BlockListener listener) {
        // A listener already present, judged by equals, is logged and not added again.
        if (this.listeners.contains(listener)) {
            Logger.error($(152, 242, 613));
        } else {
            this.listeners.add(listener);
        }
    }

    /**
     * Returns false when the thread is not running. Otherwise the interrupt can end the current
     * two-second wait, and the set flag makes the loop wait at the top of its next pass instead of
     * exiting.
     */
    public final boolean stopWatching() {
        if (!this.isAlive()) {
            return false;
        } else {
            this.interrupt();
            stopped = true;
            return true;
        }
    }

    public final boolean startWatching() {
        // Returns false if the thread is already running and not stopped. Otherwise the flag is
        // cleared first, then a live thread parked in wait() is woken, or a thread that was never
        // started is started.
        if (this.isAlive() && !stopped) {
            return false;
        } else {
            stopped = false;
            if (this.isAlive()) {
                synchronized (this) {
                    this.notifyAll();
                }
            } else {
                this.start();
            }
            return true;
        }
    }

    public final void removeListener(BlockListener listener) {
        this.listeners.remove(listener);
    }

    public static BlockWatchdog getInstance(Context context) {
        // The context is not used. The holder class creates the single instance on the first call.
        return BlockWatchdog.Holder.INSTANCE;
    }

    // XOR-decodes the characters [start, end) of the table with the given key.
    private static String $(int start, int end, int key) {
        char[] chars = new char[end - start];

        for (int index = 0; index < end - start; ++index) {
            chars[index] = (char) ($[start + index] ^ key);
        }

        return new String(chars);
    }

    /**
     * Encoded text read by $(); callers pass index ranges and keys into it.
     */
    private static short[] $ = new short[]{
            6453, 6434, 6442, 6440, 6449, 6434, 6419, 6447, 6453, 6434, 6438, 6435, 6503, 6447, 6438, 6441, 6435, 6443,
            6434, 6453, 6503, 6452, 6447, 6440, 6450, 6443, 6435, 6503, 6441, 6440, 6451, 6503, 6437, 6434, 6503, 6441,
            6450, 6443, 6443, 20, 3, 11, 9, 16, 3, 70, 14, 7, 8, 2, 10, 3, 20, 92, 92, 67, 21, 6254, 6251, 6251, 6235,
            6247, 6269, 6250, 6254, 6251, 6191, 6247, 6254, 6241, 6251, 6243, 6250, 6269, 6191, 6268, 6247, 6240, 6266,
            6243, 6251, 6191, 6241, 6240, 6267, 6191, 6253, 6250, 6191, 6241, 6266, 6243, 6243, 9760, 9765, 9765, 9749,
            9769, 9779, 9764, 9760, 9765, 9825, 9767, 9760, 9768, 9773, 9825, 9837, 9781, 9769, 9768, 9778, 9825, 9781,
            9769, 9779, 9764, 9760, 9765, 9825, 9769, 9760, 9778, 9825, 9763, 9764, 9764, 9775, 9825, 9760, 9765, 9765,
            9764, 9765, 9825, 9768, 9775, 9825, 9772, 9774, 9775, 9768, 9781, 9774, 9779, 9825, 9776, 9780, 9764, 9780,
            9764, 516, 513, 513, 561, 525, 535, 512, 516, 513, 552, 522, 523, 524, 529, 522, 535, 553, 524, 534, 529,
            512, 523, 512, 535, 534, 581, 515, 516, 524, 521, 581, 585, 529, 525, 524, 534, 581, 529, 525, 535, 512,
            516, 513, 552, 522, 523, 524, 529, 522, 535, 553, 524, 534, 529, 512, 523, 512, 535, 581, 525, 516, 534,
            581, 519, 512, 512, 523, 581, 516, 513, 513, 512, 513, 581, 524, 523, 581, 520, 522, 523, 524, 529, 522,
            535, 581, 532, 528, 512, 528, 512, -17599, -17546, -17564, -17553, -17542, -17618, -17577, -17557, -17551,
            -17562, -17566, -17561, -17586, -17556, -17555, -17558, -17545, -17556, -17551, -19309, -19320, -19257,
            -19322, -19311, -19320, -19314, -19325, -19257, -19310, -19305, -19317, -19320, -19322, -19325, -19257,
            -19323, -19317, -19320, -19324, -19316, -19257, -19308, -19309, -19322, -19309, -19326, -19257, -19307,
            -19326, -19305, -19326, -19322, -19309, -19326, -19325, -19255, -19257, -19322, -19308, -19257, -19309,
            -19313, -19307, -19326, -19322, -19325, -19257, -19314, -19308, -19257, -19323, -19317, -19320, -19324,
            -19316, -19326, -19325, -19257, -19253, -19314, -19309, -19257, -19318, -19322, -19298, -19257, -19319,
            -19320, -19309, -19257, -19323, -19326, -19257, -19318, -19320, -19319, -19314, -19309, -19320, -19307,
            -19257, -19310, -19319, -19309, -19314, -19317, -19257, -19309, -19313, -19307, -19326, -19322, -19325,
            -19257, -19314, -19308, -19257, -19310, -19319, -19323, -19317, -19320, -19324, -19316, -19257, -19320,
            -19307, -19257, -19309, -19313, -19314, -19308, -19257, -19308, -19309, -19322, -19309, -19326, -19257,
            -19313, -19322, -19308, -19257, -19319, -19320, -19309, -19257, -19323, -19326, -19326, -19319, -19257,
            -19325, -19326, -19322, -19317, -19326, -19325, -19257, -19312, -19314, -19309, -19313, -19255, -22571,
            -22567, -22575, -22570, -26335, -26324, -26316, -26328, -26321, -26315, -26329, -26328, -26272, -26316,
            -26328, -26318, -26331, -26335, -26332, -26272, -26327, -26317, -26272, -26334, -26324, -26321, -26333,
            -26325, -26331, -26332, -26272, -26260, -26323, -26335, -26311, -26272, -26322, -26321, -26316, -26272,
            -26334, -26331, -26272, -26335, -26322, -26318, -26272, -26331, -26318, -26318, -26321, -26318, -26260,
            -26317, -26321, -26272, -26318, -26331, -26317, -26316, -26321, -26318, -26331, -26272, -26328, -26335,
            -26322, -26332, -26324, -26331, -26318, -26272, -26333, -26328, -26331, -26333, -26325, -26272, -26313,
            -26335, -26327, -26316, -26272, -26316, -26327, -26323, -26331, -26272, -26335, -26322, -26332, -26272,
            -26318, -26331, -26317, -26316, -26335, -26318, -26316, -26272, -26333, -26328, -26331, -26333, -26325,
            -26272, -26323, -26335, -26327, -26322, -26272, -26316, -26328, -26318, -26331, -26335, -26332};

    static final class Holder {
        public static final BlockWatchdog INSTANCE = new BlockWatchdog();
    }

}

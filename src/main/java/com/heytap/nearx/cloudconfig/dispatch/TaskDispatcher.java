/*
 * Decides where submitted Runnables run: either on a shared pool of five threads or on the Android
 * main thread. Two static instances exist, one for each mode. getDispatcher gives the pool
 * instance a new ExecutorDispatcher over the shared pool on every call. It gives the main-thread
 * instance the single MainThreadDispatcher that its lazy holder builds on first request.
 * Companion.post skips dispatchers and runs a task on the pool directly.
 */
package com.heytap.nearx.cloudconfig.dispatch;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskDispatcher {
    private static short[] ENCODED = {4127, 4115, 4123, 4124, 4133, 4125, 4096, 4121, 4119, 4096, 10996, 10998, 10983, 10974,
            10994, 11002, 11005, 10948, 11004, 10977, 11000, 10998, 10977, 10939, 10938, 10975, 10992, 11004, 11006,
            10940, 11003, 10998, 10986, 10983, 10994, 10979, 10940, 11005, 10998, 10994, 10977, 10987, 10940, 10992,
            11007, 11004, 10982, 10999, 10992, 11004, 11005, 10997, 11002, 10996, 10940, 11004, 10993, 10976, 10998,
            10977, 10981, 10994, 10993, 11007, 10998, 10940, 10944, 10992, 11003, 10998, 10999, 10982, 11007, 10998,
            10977, 10935, 10974, 10994, 11002, 11005, 10948, 11004, 10977, 11000, 10998, 10977, 10920, 2656, 2662, 2636,
            2673, 2668, 2666, 2684, 2685, 2662, 2683};

    /**
     * Shared by every ExecutorDispatcher and by Companion.post; a fixed pool queues any tasks
     * beyond its five threads until a thread is free.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * The pool-mode instance returned by getInstance.
     */
    private static final TaskDispatcher instance = new TaskDispatcher();
    public static final TaskDispatcher getInstance() {
        return instance;
    }

    private TaskDispatcher() {
        this(false);
    }

    private final boolean useMainThread;
    private final Lazy lazyDispatcher;

    static final KProperty[] delegatedProperties = new KProperty[]{
            Reflection.property1(
                    new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TaskDispatcher.class), decode(0, 10, 4210), decode(10, 87, 10899)))
    };
    /**
     * The main-thread mode instance, built with useMainThread true.
     */
    private static final TaskDispatcher mainInstance = new TaskDispatcher(true);
    public static final ExecutorService getExecutor() {
        return executor;
    }

    public static final Companion Companion = new Companion();

    /**
     * The pool branch creates a new wrapper on each call, but all wrappers share the same
     * executor; the main branch returns the same lazily built dispatcher each time.
     */
    public final Dispatcher getDispatcher() {
        if (useMainThread) {
            return (MainThreadDispatcher) lazyDispatcher.getValue();
        }
        return new ExecutorDispatcher(executor);
    }

    private TaskDispatcher(boolean useMainThread) {
        this.useMainThread = useMainThread;
        // Created in both modes but read only when useMainThread is true, so the pool instance
        // never builds a Handler.
        this.lazyDispatcher = LazyKt.lazy(
                MainDispatcherFactory.INSTANCE);
    }

    // Reverses the XOR masking applied to the string table.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }

    public static final class ExecutorDispatcher implements Dispatcher {

        private final Executor executor;

        public ExecutorDispatcher(Executor executor) {
            this.executor = executor;
        }

        @Override
        public final void dispatch(Runnable block) {
            executor.execute(block);
        }
    }

    public static final class MainThreadDispatcher implements Dispatcher {

        private final Handler mainHandler;

        // Runs the block right away on the main thread, otherwise posts it there.
        @Override
        public final void dispatch(Runnable block) {
            Looper looper = Looper.myLooper();
            Looper mainLooper = Looper.getMainLooper();
            // A caller already on the main thread runs the block synchronously before dispatch
            // returns; any other caller has the block posted to run later, in the main queue's
            // order.
            if (Intrinsics.areEqual(looper, mainLooper)) {
                block.run();
            } else {
                Handler handler = mainHandler;
                Runnable postedRunnable = () -> block.run();
                handler.post(postedRunnable);
            }
        }

        public MainThreadDispatcher() {
            // Bound to the main looper, so posted blocks run on the main thread whichever thread
            // builds this dispatcher.
            Looper mainLooper = Looper.getMainLooper();
            this.mainHandler = new Handler(mainLooper);
        }
    }

    public interface Dispatcher {
        void dispatch(Runnable runnable);
    }

    public static final class Companion {

        /**
         * Always uses the pool and has no main-thread option.
         */
        public static void post(Runnable task) {
            TaskDispatcher.getExecutor().execute(task);
        }

        /**
         * Ignores its argument and delegates to the private constructor.
         */
        public Companion(byte marker) {
            this();
        }

        private Companion() {
        }

        public static TaskDispatcher getInstance() {
            return TaskDispatcher.getInstance();
        }
    }
}

/*
 * Drives one ad request through a shared StateMachine and reports the outcome to an
 * AdStateListener. loadAd calls transitionTo(LOADING) with dispatchRequest as its condition, so
 * the subclass's doLoad runs under the machine's write lock, and the state moves to LOADING only
 * when doLoad returns true. The subclass later reports the result through notifyStarted,
 * notifyError or notifyErrorAndReset, and each of these disarms the timeout guard first. If the
 * guard fires instead, onTimeout moves the state to TIMEOUT and reports error -1. The machine, the
 * main-thread handler and the guard are shared by all of these paths.
 */
package com.ixtavio.mobad.statead;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.ad.AdInstance;

import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Subclasses supply doLoad and may replace the machine by overriding createStateMachine; the base
 * version takes whatever StateMachineFactory builds.
 */
public abstract class AbstractAdRequest implements AdInstance {
    // XOR-masked strings, read through decode()
    private static short[] STRING_DATA = {7923, 7920, 7934, 7931, 7902, 7931, 7845, 2356, 2359, 2361, 2364, 2329,
            2364, 2424, 2402, 1932, 1920, 7395, 7369, 7390, 7379, 7395, 7364, 7377, 7364, 7381, 7411, 7391, 7390, 7364,
            7362, 7391, 7388, 7388, 7381, 7362, 1149, 1150, 1136, 1141, 1104, 1141, 1073, 1122, 1125, 1136, 1125, 1140,
            1068, 5755, 5654, 5683, 5751, 5738, 6849, 6852, 6784, 6856, 6849, 6867, 6784, 6852, 6853, 6867, 6868, 6866,
            6863, 6873, 6853, 6852, 6798, 250, 249, 247, 242, 182, 225, 255, 226, 254, 182, 255, 250, 250, 243, 241,
            247, 250, 182, 229, 226, 247, 226, 243, 172, 7349, 7327, 7304, 7301, 7349, 7314, 7303, 7314, 7299, 7333,
            7305, 7304, 7314, 7316, 7305, 7306, 7306, 7299, 7316, 11325, 11324, 11270, 11323, 11327, 11319, 11325,
            11303, 11302, 11378, 11297, 11302, 11315, 11302, 11319, 11375, 6754, 6671, 6698, 6766, 6771, 6766, 2552,
            2555, 2549, 2544, 2484, 2549, 2544, 2484, 2528, 2557, 2553, 2545, 2555, 2529, 2528};

    private AdStateListener listener;

    /**
     * elapsedRealtime taken at the last successful move to STARTED; isFresh measures the
     * constructor timeout from this point.
     */
    private long startTime;

    /**
     * Package-private so that the subclass's createStateMachine can assign it.
     */
    StateMachine state;
    protected Handler handler;

    /**
     * Freshness window in ms set by the constructor, -1 from the one-argument form; any value <= 0
     * means a started ad never goes stale. It is separate from the per-load timeoutDuration given
     * to loadAd.
     */
    private int timeout;
    /**
     * Wraps onTimeout on the main handler; dispatchRequest schedules it, each notify path disarms
     * it, and cancel calls its cancel.
     */
    private DelayedTask timeoutGuard;

    public AbstractAdRequest(AdStateListener listener) {
        this(-1, listener);
    }

    public AbstractAdRequest(final int timeout, AdStateListener listener) {
        // Runs inside the superclass constructor, before any subclass field initializer, so an
        // override may only touch fields of this class, as AbstractStateAdRequest's does.
        createStateMachine();

        // Bound to the main looper, so posted listener callbacks run on the UI thread whichever
        // thread calls a notify method.
        handler = new Handler(Looper.getMainLooper());

        timeoutGuard = new DelayedTask(handler, new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        });

        this.listener = listener;
        this.timeout = timeout;
    }

    void createStateMachine() {
        state = StateMachineFactory.create();
    }

    /**
     * setState returns the resulting state, so ret equals TIMEOUT only when the table allows the
     * move from the current state; from a state with no TIMEOUT entry the timeout is just logged
     * and the listener hears nothing.
     */
    protected void onTimeout() {
        timeoutGuard.disarm();
        int ret = state.setState(Constants.TIMEOUT);
        LoganLogger.debug(decode(95, 114, 7398), decode(114, 130, 11346) + ret + decode(130, 136, 6734) + this);
        if (Constants.TIMEOUT == ret && null != listener) {
            listener.onError(-1, decode(136, 151, 2452));
        }
    }

    @Override
    public final int getState() {
        return state.getState();
    }

    @Override
    public boolean isFresh() {
        // Example with timeout 5000 and startTime 10000: at elapsed 14999 the ad is fresh, at
        // 15001 it is stale; any state other than STARTED is never fresh.
        if (Constants.STARTED != state.getState()) return false;

        if (timeout <= 0) return true;

        return (startTime + timeout >= SystemClock.elapsedRealtime());
    }

    @Override
    public void requestAd() {
        // Each call gets a new random UUID as its id and, through requestAdWithId, the 30 000 ms
        // load timeout.
        requestAdWithId(UUID.randomUUID().toString());
    }

    @Override
    public final void requestAdWithTimeout(int timeoutDuration) {
        // Random id but the caller's timeout; a value <= 0 reaches dispatchRequest and leaves no
        // guard armed.
        loadAd(UUID.randomUUID().toString(), timeoutDuration);
    }

    @Override
    public void requestAdWithId(String adId) {
        LoganLogger.debug("", decode(0, 7, 7839) + adId);
        // 30 * 1000 = 30 000 ms guard for loads started by id.
        loadAd(adId, 30 * 1000);
    }

    @Override
    public void loadAd(final String adId, final int timeoutDuration) {
        LoganLogger.debug("", decode(7, 15, 2392) + adId + decode(15, 17, 1952) + timeoutDuration);
        // Wrapped so that the load runs inside transitionTo while the write lock is held; other
        // setState and transitionTo calls wait until doLoad returns.
        Callable<Boolean> caller = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return dispatchRequest(adId, timeoutDuration);
            }
        };

        // ret is LOADING on success or when already LOADING, since a same-state request returns at
        // once without running the caller; a refused move, a false doLoad or an exception all
        // return the old state.
        int ret = state.transitionTo(Constants.LOADING, caller);
        LoganLogger.debug(decode(17, 36, 7344), decode(36, 49, 1041) + ret + decode(49, 54, 5719) + this);
        switch (ret) {
            case Constants.LOADING:
                break;
            // DESTROYED here means cancel ran earlier, reported with code 11001.
            case Constants.DESTROYED:
                if (null != listener) {
                    listener.onError(11001, decode(54, 71, 6816));
                }
                break;
            // Example: from INIT with doLoad returning false, ret is 0 and the listener gets code
            // -1 with 0 appended to the message.
            default:
                if (null != listener) {
                    listener.onError(-1, decode(71, 95, 150) + ret);
                }
                break;
        }
    }

    /**
     * A positive timeoutDuration arms the guard before doLoad so the countdown covers the load
     * itself; zero or negative disarms any guard left from an earlier load.
     */
    protected boolean dispatchRequest(String adId, int timeoutDuration) {
        if (timeoutDuration > 0) {
            timeoutGuard.schedule(timeoutDuration);
        } else {
            timeoutGuard.disarm();
        }
        return doLoad(adId);
    }

    protected abstract boolean doLoad(String adId);

    /**
     * Changes no state and only stays silent after DESTROYED; AbstractStateAdRequest replaces this
     * with a version that moves to COMPLETED.
     */
    public void notifyComplete() {
        if (listener != null && Constants.DESTROYED != state.getState()) {
            listener.onComplete();
        }
    }

    /**
     * setState returns STARTED when the move is allowed or the state already is STARTED, so a
     * repeated call resets startTime and fires onStarted again.
     */
    public final void notifyStarted() {
        timeoutGuard.disarm();
        if (Constants.STARTED == state.setState(Constants.STARTED)) {
            startTime = SystemClock.elapsedRealtime();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStarted();
                    }
                }
            });
        }
    }

    /**
     * The condition runs under the write lock and STARTED is stored only if it returns true; false
     * or an exception leaves the state and sends no callback, while an already STARTED state skips
     * the condition and fires onStarted again.
     */
    public final void notifyStarted(Callable<Boolean> condition) {
        timeoutGuard.disarm();
        if (Constants.STARTED == state.transitionTo(Constants.STARTED, condition)) {
            startTime = SystemClock.elapsedRealtime();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStarted();
                    }
                }
            });
        }
    }

    /**
     * Runs the task inline on the main thread, so callbacks keep their order there, and posts it
     * from any other thread.
     */
    protected final void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    /**
     * The state check and callback are posted, so they see the state as it is when the main thread
     * runs them, not when the error was raised.
     */
    protected final void notifyError(final int errorCode, final String errorMsg) {
        timeoutGuard.disarm();
        handler.post(new Runnable() {
            private final short[] stringData = {-24988, -25010, -24999, -25004, -24988, -25021, -25002, -25021,
                    -25006, -24972, -25000, -24999, -25021, -25019, -25000, -24997, -24997, -25006, -25019, -17106,
                    -17105, -17152, -17115, -17145, -17120, -17112, -17107, -17116, -17115, -17055, -17117, -17100,
                    -17099, -17055, -17099, -17112, -17108, -17116, -17106, -17100, -17099, -17942, -17984, -17961,
                    -17958, -17942, -17971, -17960, -17971, -17956, -17926, -17962, -17961, -17971, -17973, -17962,
                    -17963, -17963, -17956, -17973, -17176, -17175, -17205, -17176, -17178, -17181, -17215, -17178,
                    -17170, -17173, -17182, -17181, -17241, -17164, -17165, -17178, -17165, -17182, -17222, -16774,
                    -16873, -16846, -16778, -16789, -16778};

            @Override
            public void run() {
                // In TIMEOUT, onTimeout has already sent an error, so this one is dropped to avoid
                // a second onError.
                if (Constants.TIMEOUT == state.getState()) {
                    LoganLogger.debug(decode(0, 19, -25033), decode(19, 41, -17087));
                    return;
                }

                // releaseState resets LOADING to INIT when the table allows it and returns INIT on
                // success or when already INIT, otherwise the unchanged current state.
                int ret = state.releaseState();
                LoganLogger.debug(decode(41, 60, -17991),
                        decode(60, 79, -17273) + ret + decode(79, 85, -16810) + this);

                // Only a cancelled request is silenced; any other returned state, STARTED
                // included, still reports the error.
                if (Constants.DESTROYED == ret) {
                    return;
                }

                if (listener != null) {
                    listener.onError(errorCode, errorMsg);
                }
            }

            // Shadows the outer static decode and reads this runnable's own stringData instead of
            // STRING_DATA.
            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (stringData[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Unlike notifyError, TIMEOUT is not skipped and INIT is requested from any state; whether
     * INIT is reached depends on the table, e.g. AbstractStateAdRequest's table has no TIMEOUT to
     * INIT entry, so the state stays TIMEOUT but the error is still reported.
     */
    public final void notifyErrorAndReset(final int errorCode, final String errorMsg) {
        timeoutGuard.disarm();
        handler.post(new Runnable() {
            private final short[] stringData = {-23474, -23452, -23437, -23426, -23474, -23447, -23428, -23447,
                    -23432, -23458, -23438, -23437, -23447, -23441, -23438, -23439, -23439, -23432, -23441, -23486,
                    -23485, -23444, -23479, -23445, -23476, -23484, -23487, -23480, -23479, -23539, -23458, -23463,
                    -23476, -23463, -23480, -23536, -20915, -20960, -20987, -20927, -20900, -20927};

            @Override
            public void run() {
                int ret = state.setState(Constants.INIT);
                LoganLogger.debug(decode(0, 19, -23523),
                        decode(19, 36, -23507) + ret + decode(36, 42, -20895) + this);

                // ret is DESTROYED when the request was cancelled and the table gives no way out
                // of it.
                if (Constants.DESTROYED == ret) {
                    return;
                }

                if (listener != null) {
                    listener.onError(errorCode, errorMsg);
                }
            }

            // Shadows the outer static decode and reads this runnable's own stringData.
            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (stringData[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    @Override
    public void cancel() {
        // The only path that calls cancel on the guard rather than disarm; the setState result is
        // ignored, so cancel gives no sign if the table refused DESTROYED.
        timeoutGuard.cancel();
        state.setState(Constants.DESTROYED);
    }

    /**
     * Builds a string from STRING_DATA[start, end) by XOR-ing each entry with key; end must not be
     * below start or exceed the array length.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (STRING_DATA[start + index] ^ key);
        }
        return new String(chars);
    }
}

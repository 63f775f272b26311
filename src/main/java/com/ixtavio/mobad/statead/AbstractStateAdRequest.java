/*
 * Adds a second phase to the ad request: after a load reaches STARTED, requestLoad hands the ad
 * out as ASSIGNED, and the subclass later reports completion, exposure and clicks to a
 * ControllerListener. It replaces the base machine with a fixed table in which only STARTED leads
 * to ASSIGNED and only ASSIGNED leads to COMPLETED, while COMPLETED can return to INIT or LOADING
 * for reuse. requestLoad runs the subclass's tryLoad inside transitionTo, so ASSIGNED is stored
 * only when tryLoad returns true. handleResult then turns each resulting state into either silence
 * or an onError code.
 */
package com.ixtavio.mobad.statead;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.ad.AdController;

import java.util.concurrent.Callable;

public abstract class AbstractStateAdRequest extends AbstractAdRequest implements AdController {
    // XOR-masked strings, read through decode()
    private static short[] STRING_DATA = {6222, 6244, 6259, 6270, 6222, 6249, 6268, 6249, 6264, 6238, 6258, 6259,
            6249, 6255, 6258, 6257, 6257, 6264, 6255, 1414, 1437, 1434, 1410, 1460, 1425, 1493, 1414, 1409, 1428, 1409,
            1424, 1480, 6923, 7014, 6979, 6919, 6938, 301, 310, 305, 297, 382, 297, 311, 298, 310, 382, 311, 306, 306,
            315, 313, 319, 306, 382, 301, 298, 319, 298, 315, 356, 5814, 5811, 5879, 5823, 5814, 5796, 5879, 5811, 5810,
            5796, 5795, 5797, 5816, 5806, 5810, 5811, 5881, 9205, 9200, 9140, 9212, 9205, 9200, 9140, 9191, 9212, 9211,
            9187, 9200, 9144, 9140, 9188, 9208, 9201, 9205, 9191, 9201, 9140, 9190, 9201, 9208, 9211, 9205, 9200, 5418,
            5423, 5483, 5423, 5418, 5439, 5418, 5483, 5410, 5432, 5483, 5413, 5438, 5415, 5415};

    /**
     * Kept with its own type to reach onExposure and onClicked; the superclass holds the same
     * object for the shared callbacks.
     */
    private ControllerListener listener;

    public AbstractStateAdRequest(ControllerListener listener) {
        super(listener);
        this.listener = listener;
    }

    public AbstractStateAdRequest(int timeout, ControllerListener listener) {
        super(timeout, listener);
        this.listener = listener;
    }

    @Override
    final void createStateMachine() {
        state = new StateMachine.Builder()
                .allowTransition(Constants.INIT, Constants.LOADING, Constants.DESTROYED)
                .allowTransition(Constants.TIMEOUT, Constants.LOADING, Constants.DESTROYED)
                .allowTransition(Constants.LOADING, Constants.STARTED, Constants.DESTROYED, Constants.INIT,
                        Constants.TIMEOUT)
                .allowTransition(Constants.STARTED, Constants.LOADING, Constants.ASSIGNED, Constants.DESTROYED,
                        Constants.INIT)
                .allowTransition(Constants.ASSIGNED, Constants.COMPLETED, Constants.DESTROYED)
                .allowTransition(Constants.COMPLETED, Constants.INIT, Constants.LOADING, Constants.DESTROYED)
                .build();
    }

    /**
     * Called while the machine's write lock is held; returning true is what confirms the move to
     * ASSIGNED.
     */
    protected abstract boolean tryLoad();

    @Override
    public final void requestLoad() {
        Callable<Boolean> caller = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return tryLoad();
            }
        };

        handleResult(caller);
    }

    /**
     * 对请求加载结果进行处理
     *
     * @param caller 根据不同请求类型实现的结果调用
     */
    final void handleResult(Callable<Boolean> caller) {
        // ret is ASSIGNED on success or when already ASSIGNED, since a same-state request skips
        // tryLoad; otherwise it is the old state, after a refusal, a false tryLoad or an
        // exception.
        int ret = state.transitionTo(Constants.ASSIGNED, caller);
        LoganLogger.debug(decode(0, 19, 6173), decode(19, 32, 1525) + ret + decode(32, 37, 6951) + this);
        switch (ret) {
            // The table only allows ASSIGNED from STARTED, so these not-yet-started states are
            // refused and reported as 10006.
            case Constants.INIT:
            case Constants.LOADING:
            case Constants.TIMEOUT:
                if (null != listener) {
                    listener.onError(10006, decode(105, 120, 5451));
                }
                break;
            // STARTED means the move was allowed but tryLoad returned false or threw; the state is
            // unchanged and no error is sent.
            case Constants.STARTED:
            case Constants.ASSIGNED:
                break;
            // Already used once, reported as 10008.
            case Constants.COMPLETED:
                if (null != listener) {
                    listener.onError(10008, decode(78, 105, 9108));
                }
                break;
            case Constants.DESTROYED:
                if (null != listener) {
                    listener.onError(11001, decode(61, 78, 5847));
                }
                break;
            // Reached only by a state code outside Constants; the code is appended to the message.
            default:
                if (null != listener) {
                    listener.onError(-1, decode(37, 61, 350) + ret);
                }
                break;
        }
    }

    /**
     * Skips the base DESTROYED check, since DESTROYED has no exits in this table, so setState
     * returns DESTROYED and onComplete is not called.
     */
    @Override
    public final void notifyComplete() {
        // Only ASSIGNED may move to COMPLETED. A repeat call once already COMPLETED does not fire
        // onComplete again.
        if (Constants.COMPLETED != this.getState()
                && Constants.COMPLETED == state.setState(Constants.COMPLETED) && null != listener) {
            listener.onComplete();
        }
    }

    /**
     * Changes no state and may fire repeatedly in any state other than DESTROYED.
     */
    public final void notifyExposure() {
        if (Constants.DESTROYED != this.getState() && null != listener) {
            listener.onExposure();
        }
    }

    /**
     * Like notifyExposure, state is read but never changed, so clicks can be reported more than
     * once.
     */
    public final void notifyClicked() {
        if (Constants.DESTROYED != this.getState() && null != listener) {
            listener.onClicked();
        }
    }

    /**
     * Builds a string from STRING_DATA[start, end) by XOR-ing each entry with key.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (STRING_DATA[start + index] ^ key);
        }
        return new String(chars);
    }
}

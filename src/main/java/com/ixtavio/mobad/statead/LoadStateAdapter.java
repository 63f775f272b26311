package com.ixtavio.mobad.statead;

import com.ixtavio.mobad.factory.loader.core.AdLoaderBase;

import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Load and show state of an ad adapter on the request state machine: a load with its timeout,
 * loaded (STARTED), shown (ASSIGNED), closed (COMPLETED) and destroyed. Subclasses load through
 * loadAd(String, int) or loadAd(String), show through showCurrent, and report through the
 * notify methods; the failures and timeouts of a load reach onLoadFailed.
 */
abstract class LoadStateAdapter {
    private final Request request = new Request();
    private int timeout;
    private boolean dispatching;

    /**
     * Starts a load with the given timeout in ms; a load already running goes on.
     */
    public final void loadAd(int timeout) {
        loadWithTimeout(UUID.randomUUID().toString(), timeout);
    }

    protected final void loadWithTimeout(String adId, int timeout) {
        this.timeout = timeout;
        dispatching = true;
        try {
            request.loadAd(adId, timeout);
        } finally {
            dispatching = false;
        }
    }

    protected boolean loadAd(String adId, int timeout) {
        return loadAd(adId);
    }

    protected boolean loadAd(String adId) {
        return doLoad(adId);
    }

    protected boolean doLoad(String adId) {
        return false;
    }

    /**
     * Shows the loaded ad: the state becomes ASSIGNED when showCurrent succeeds.
     */
    final void showLoaded() {
        request.requestLoad();
    }

    abstract boolean showCurrent();

    abstract void onLoadFailed(int errorCode, String errorMsg);

    public int getState() {
        return request.getState();
    }

    public int getStatus() {
        return request.getState();
    }

    public boolean isAdReady() {
        return request.getState() == Constants.STARTED;
    }

    public boolean isReady() {
        return isAdReady();
    }

    public int getEcpm() {
        return 0;
    }

    public void destroyAd() {
        request.cancel();
    }

    /**
     * The ad has loaded; the channel loader that waits for this adapter hears of it too.
     */
    protected final void markLoaded(final Object listener) {
        post(new Runnable() {
            @Override
            public void run() {
                request.notifyStarted();
                AdLoaderBase.loaded(listener);
            }
        });
    }

    /**
     * The ad has loaded once the condition, run on the state machine, holds.
     */
    protected final void markLoaded(final Callable<Boolean> condition, final Object listener) {
        post(new Runnable() {
            @Override
            public void run() {
                request.notifyStarted(condition);
                AdLoaderBase.loaded(listener);
            }
        });
    }

    protected final void notifyLoadFailed(int errorCode, String errorMsg) {
        request.notifyErrorAndReset(errorCode, errorMsg);
    }

    /**
     * The shown ad has closed.
     */
    protected final void notifyCompleted() {
        request.notifyComplete();
    }

    /**
     * Runs the task on the main thread; an answer given while the load is still being dispatched
     * is queued, so it comes after the load has started.
     */
    protected final void post(Runnable task) {
        if (dispatching) {
            request.handler.post(task);
        } else {
            request.post(task);
        }
    }

    private final class Request extends AbstractStateAdRequest {
        Request() {
            super(new ControllerListener() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    onLoadFailed(errorCode, errorMsg);
                }
            });
        }

        @Override
        protected boolean doLoad(String adId) {
            return LoadStateAdapter.this.loadAd(adId, timeout);
        }

        @Override
        protected boolean tryLoad() {
            return showCurrent();
        }

        @Override
        public boolean isReady() {
            return getState() == Constants.STARTED;
        }

        void post(Runnable task) {
            runOnMainThread(task);
        }
    }
}

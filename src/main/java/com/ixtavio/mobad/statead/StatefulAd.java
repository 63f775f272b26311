/*
 * Runs a self-rendered banner directly as a state request. load stores the timeout and starts the
 * request, whose doLoad hands the ad id and that timeout to onLoad. The listener built in the
 * constructor turns the request's onStarted into AdLoaderBase.loaded followed by onAdReady, and
 * passes errors to onError. A subclass reports a result with submit and a failure with
 * notifyFailure or notifyLoadFailure.
 */
package com.ixtavio.mobad.statead;

import android.view.View;

import com.ixtavio.mobad.ad.activity.ActivityAd;
import com.ixtavio.mobad.ad.activity.ActivityAdListener;
import com.ixtavio.mobad.factory.loader.core.AdLoaderBase;

import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Base of the SDK's own banner: a request on the state machine. A subclass loads in onLoad and
 * reports with submit or notifyFailure.
 */
public abstract class StatefulAd extends AbstractStateAdRequest implements ActivityAd {
    /**
     * Zero until the first load; doLoad reads it, so it holds the timeout of the latest load.
     */
    private int timeout;

    public StatefulAd(final ActivityAdListener listener) {
        super(new ControllerListener() {
            @Override
            public void onStarted() {
                // The loader is told first, then the app listener hears onAdReady.
                AdLoaderBase.loaded(listener);
                listener.onAdReady();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                listener.onError(errorCode, errorMsg);
            }
        });
    }

    public void load(String adId) {
        // The default timeout is 30000 ms.
        load(adId, 30000);
    }

    public void load(String adId, int timeout) {
        // Must come before loadAd, because doLoad passes this field to onLoad.
        this.timeout = timeout;
        loadAd(adId, timeout);
    }

    @Override
    protected final boolean doLoad(String adId) {
        return onLoad(adId, timeout);
    }

    protected abstract boolean onLoad(String adId, int extra);

    @Override
    protected final boolean tryLoad() {
        // The show step calls onShow with a null ad id.
        return onShow(null);
    }

    protected abstract boolean onShow(String adId);

    @Override
    public boolean isReady() {
        return getState() == Constants.STARTED;
    }

    @Override
    public View getAdView() {
        return getView();
    }

    @Override
    public void loadWithConfig() {
        // Each call loads under a fresh random id.
        load(UUID.randomUUID().toString());
    }

    @Override
    public void release() {
        destroy();
    }

    public void destroy() {
        cancel();
    }

    @Override
    public int getAdType() {
        return 0;
    }

    public int getErrorCode() {
        return 0;
    }

    /**
     * The load has a result once the callable, run on the state machine, returns true.
     */
    protected final void submit(final Callable<?> result) {
        notifyStarted(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Only a Boolean true counts: a null result, Boolean false or any other object,
                // such as the string "true", leaves the load without a result.
                return Boolean.TRUE.equals(result.call());
            }
        });
    }

    protected final void notifyFailure(int errorCode, String errorMsg) {
        notifyError(errorCode, errorMsg);
    }

    protected final void notifyLoadFailure(int errorCode, String errorMsg) {
        // Unlike notifyFailure, this goes through the request's notifyErrorAndReset.
        notifyErrorAndReset(errorCode, errorMsg);
    }
}

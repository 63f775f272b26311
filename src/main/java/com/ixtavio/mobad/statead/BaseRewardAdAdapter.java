/*
 * Adapts a channel's reward video ad to the load and show state of LoadStateAdapter. loadAd hands
 * the reward load parameter to the inherited load, which reaches the subclass's doLoad. show
 * stores the mute flag and calls showLoaded; the request's tryLoad then reaches showCurrent,
 * showAd and doShow. The channel reports each event through a notify method, and that method posts
 * the listener's callback through post. The close events complete the request before they post,
 * and notifyReward sets the reward state.
 */
package com.ixtavio.mobad.statead;

import com.ixtavio.mobad.ad.reward.AdLoadListener;
import com.ixtavio.mobad.ad.reward.RewardVideoAd;
import com.ixtavio.mobad.service.AdBlocker;

import java.util.concurrent.Callable;

/**
 * Base of the reward video ads: the load and show state, and the listener's events on the main
 * thread. A channel's ad loads in doLoad and shows in doShow.
 */
public abstract class BaseRewardAdAdapter extends LoadStateAdapter implements RewardVideoAd {
    /**
     * May be null: every posted callback checks it, so with no listener the events are dropped.
     */
    private final AdLoadListener listener;
    /**
     * Zero when the one-argument constructor is used.
     */
    private final int sourceType;
    private boolean mute;
    /**
     * Zero until notifyReward sets it to 1; nothing in this class sets it back.
     */
    private int rewardState;

    public BaseRewardAdAdapter(AdLoadListener listener) {
        this(0, listener);
    }

    public BaseRewardAdAdapter(int sourceType, AdLoadListener listener) {
        this.sourceType = sourceType;
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        loadAd(AdBlocker.getInstance().getRewardLoadParam());
    }

    @Override
    public final void show(boolean mute) {
        // Must be set before showLoaded, since showCurrent reads this field to pass the flag on.
        this.mute = mute;
        showLoaded();
    }

    @Override
    final boolean showCurrent() {
        return showAd(mute);
    }

    /**
     * A hook between showCurrent and doShow; if a subclass overrides neither, the show returns
     * false.
     */
    protected boolean showAd(boolean mute) {
        return doShow(mute);
    }

    protected boolean doShow(boolean mute) {
        return false;
    }

    @Override
    public int getRewardState() {
        return rewardState;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getRequestType() {
        // Always 0 here; a subclass may override it.
        return 0;
    }

    /**
     * destroy and release both cancel the request through destroyAd.
     */
    public void destroy() {
        destroyAd();
    }

    public void release() {
        destroyAd();
    }

    @Override
    final void onLoadFailed(final int errorCode, final String errorMsg) {
        if (listener != null) {
            listener.onAdFailed(errorCode, errorMsg);
        }
    }

    protected final void notifyAdLoaded() {
        // markLoaded posts both the request's notifyStarted and AdLoaderBase.loaded with this
        // listener.
        markLoaded(listener);
    }

    protected final void notifyAdReady() {
        // post queues the task on the request's handler while a load is being dispatched, and
        // otherwise runs it on the main thread.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdReady();
                }
            }
        });
    }

    protected final void notifyAdError(final int errorCode, final String errorMsg) {
        post(new Runnable() {
            @Override
            public void run() {
                // Goes through onLoadFailed, so the listener hears it the same way as a request
                // error, but the request's state isn't changed.
                onLoadFailed(errorCode, errorMsg);
            }
        });
    }

    protected final void notifyAdShow() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }
        });
    }

    protected final void notifyAdClick(final long time) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClick(time);
                }
            }
        });
    }

    protected final void notifyAdClosed() {
        // The request is completed at once, before the posted onAdClosed reaches the listener.
        notifyCompleted();
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }

    protected final void notifyAdDismissed() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }
        });
    }

    protected final void notifyLandingPageOpen() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLandingPageOpen();
                }
            }
        });
    }

    public final void notifyReward(final Object[] rewards) {
        // Set before the post, so getRewardState returns 1 even before the listener's onReward has
        // run.
        rewardState = 1;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReward(rewards);
                }
            }
        });
    }

    protected final void notifyVideoStart() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoStart();
                }
            }
        });
    }

    public final void notifyVideoComplete() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }
        });
    }

    protected final void notifyVideoError(final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoError(msg);
                }
            }
        });
    }

    protected final void notifyVideoClosed(final long time) {
        // As in notifyAdClosed, the request completes before the posted callback.
        notifyCompleted();
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoClosed(time);
                }
            }
        });
    }

    // The names the network adapters report under.

    protected final void notifyLoadSuccess(Callable<Boolean> result) {
        // The request decides from the condition whether the load counts as started, but onAdReady
        // is posted whatever the condition returns.
        markLoaded(result, listener);
        notifyAdReady();
    }

    protected final void notifyExposure() {
        // Exposure only tells the listener; the request's show state is moved by show, not here.
        notifyAdShow();
    }

    public final void notifyShow() {
        notifyAdShow();
    }

    protected final void notifyClick(long time) {
        notifyAdClick(time);
    }

    public final void notifyClose() {
        // Without a time this is the ad close, onAdClosed; with a time it is the video close,
        // onVideoClosed. Both complete the request.
        notifyAdClosed();
    }

    public final void notifyClose(long time) {
        notifyVideoClosed(time);
    }

    protected final void notifyVideoClose(long time) {
        notifyVideoClosed(time);
    }

    protected final void notifyDismissed() {
        notifyAdDismissed();
    }

    public final void notifyPlayError(String msg) {
        notifyVideoError(msg);
    }
}

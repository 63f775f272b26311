/*
 * Loads the ad of one position by walking an ordered list of channels. load builds the order, and
 * tryNext creates, times and starts one channel's ad at a time. The result comes back through
 * onChannelLoaded or onChannelFailed, and the timeout task also reports through onChannelFailed. A
 * failure moves on to the next channel. Running out of channels reports the last error to the
 * listener. The loading flag, the next index and currentChannel are shared by these steps, and the
 * handler runs the timeout on the main thread.
 */
package com.ixtavio.mobad.factory.loader.core;

import android.os.Handler;
import android.os.Looper;

import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.AdInstance;
import com.ixtavio.mobad.ad.activity.ActivityAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.interstitial.PopupAd;
import com.ixtavio.mobad.ad.nativead.FeedAd;
import com.ixtavio.mobad.ad.nativead.TemplateAd;
import com.ixtavio.mobad.ad.reward.RewardVideoAd;
import com.ixtavio.mobad.ad.splash.AdResult;
import com.ixtavio.mobad.factory.loader.callback.AdCreateCallback;
import com.ixtavio.mobad.factory.loader.monitor.AdLoadMonitor;
import com.ixtavio.mobad.service.strategy.StrategyManager.ChannelStrategyEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Loads an ad of one position through the channels of its strategy: one channel at a time, each
 * with its own timeout; a channel that fails or times out hands on to the next. The ad of the
 * channel being tried is the current ad.
 */
public class AdLoader<T> {
    private static final Random RANDOM = new Random();
    private final String posId;
    private final int requestConfig;
    private final AdLoadMonitor monitor;
    private final List<ChannelStrategyEntry> channels;
    private final ChannelStrategyEntry primaryEntry;
    private final AdCreateCallback creator;
    private final AdInstance.AdStateListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Whichever channel is current when this runs is the one that fails with code -1.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            onChannelFailed(currentChannel, -1, AdErrorMessages.getMessage(-1));
        }
    };
    private List<ChannelStrategyEntry> order;
    private int next;
    private boolean loading;
    private boolean destroyed;
    private int currentChannel = -1;
    private int loadTimeout;
    private T currentAd;

    public AdLoader(String posId, int requestConfig, AdLoadMonitor monitor, List<ChannelStrategyEntry> channels,
                    ChannelStrategyEntry primaryEntry, AdCreateCallback creator, AdInstance.AdStateListener listener) {
        this.posId = posId;
        this.requestConfig = requestConfig;
        this.monitor = monitor;
        // A null list becomes empty. With no primary entry either, load reports failure -1 at
        // once.
        this.channels = channels == null ? new ArrayList<ChannelStrategyEntry>() : channels;
        this.primaryEntry = primaryEntry;
        this.creator = creator;
        this.listener = listener;
    }

    /**
     * The primary entry first, then one channel drawn by percent, then the rest in list order.
     */
    protected List<ChannelStrategyEntry> orderChannels(List<ChannelStrategyEntry> list, ChannelStrategyEntry primary) {
        // Works on a copy, so the caller's list is never changed.
        List<ChannelStrategyEntry> rest = new ArrayList<ChannelStrategyEntry>(list);
        List<ChannelStrategyEntry> result = new ArrayList<ChannelStrategyEntry>();
        if (primary != null) {
            result.add(primary);
            // Walks backwards so that a removal does not skip the next entry. Every entry with the
            // primary's channel is dropped.
            for (int i = rest.size() - 1; i >= 0; i--) {
                if (rest.get(i).channel == primary.channel) {
                    rest.remove(i);
                }
            }
        }
        // Entries with a negative percent count as 0. For example, percents 30 and 70 give total
        // 100. With pick 45, subtracting 30 leaves 15 and subtracting 70 leaves -55, so the second
        // entry is drawn. A total of 0 skips the draw.
        int total = 0;
        for (ChannelStrategyEntry e : rest) {
            total += Math.max(0, e.percent);
        }
        if (total > 0) {
            int pick = RANDOM.nextInt(total);
            for (int i = 0; i < rest.size(); i++) {
                pick -= Math.max(0, rest.get(i).percent);
                if (pick < 0) {
                    result.add(rest.remove(i));
                    break;
                }
            }
        }
        result.addAll(rest);
        return result;
    }

    public final void load(String adId, int timeout) {
        // A second call while loading, or any call after destroy, does nothing. release clears
        // loading so a new load can start.
        if (destroyed || loading) {
            return;
        }
        loading = true;
        loadTimeout = timeout;
        order = orderChannels(channels, primaryEntry);
        next = 0;
        // If no channel produces an ad, the listener gets code -1 and its message.
        tryNext(-1, AdErrorMessages.getMessage(-1));
    }

    public final void startLoad(String adId, int timeout) {
        load(adId, timeout);
    }

    private void tryNext(int lastCode, String lastMsg) {
        while (next < order.size()) {
            ChannelStrategyEntry entry = order.get(next++);
            currentChannel = entry.channel;
            monitor.onChannelStart(posId, entry.channel);
            Object ad = creator.createAd(entry, this);
            // A channel without an ad ends in the monitor with -1 and gets no timeout.
            if (ad == null) {
                monitor.onChannelEnd(posId, entry.channel, -1);
                continue;
            }
            // Set before starting, so getCurrentAd returns the ad while it loads. The last created
            // ad stays current even when every channel fails.
            setCurrentAd(ad);
            // The entry's timeout wins, then the load's timeout, then requestConfig. For example,
            // entry 0 and load 3000 give 3000. If all three are 0 or less, no timeout is posted.
            long timeout = entry.timeout > 0 ? entry.timeout : (loadTimeout > 0 ? loadTimeout : requestConfig);
            if (timeout > 0) {
                handler.postDelayed(timeoutTask, timeout);
            }
            startAd(ad);
            return;
        }
        // Cleared so a later load can start again.
        loading = false;
        if (listener != null) {
            listener.onAdFailed(lastCode, lastMsg);
        }
    }

    @SuppressWarnings("unchecked")
    void setCurrentAd(Object ad) {
        // The cast is unchecked, so a wrong type only fails where the caller uses the result.
        currentAd = (T) ad;
    }

    /**
     * Starts the load of a channel's ad through the format's own load call.
     */
    private static void startAd(Object ad) {
        // The first matching type wins. An object of none of these types is not started, but its
        // timeout still runs.
        if (ad instanceof RewardVideoAd) {
            ((RewardVideoAd) ad).loadAd();
        } else if (ad instanceof InterstitialAd) {
            ((InterstitialAd) ad).loadAd();
        } else if (ad instanceof ActivityAd) {
            ((ActivityAd) ad).loadWithConfig();
        } else if (ad instanceof PopupAd) {
            ((PopupAd) ad).loadWithConfig();
        } else if (ad instanceof FeedAd) {
            ((FeedAd) ad).loadAd();
        } else if (ad instanceof TemplateAd) {
            ((TemplateAd) ad).loadAd();
        } else if (ad instanceof AdResult) {
            ((AdResult) ad).load();
        } else if (ad instanceof AdInstance) {
            ((AdInstance) ad).requestAd();
        }
    }

    /**
     * The channel's ad has loaded: it stays the current ad and the load ends.
     */
    void onChannelLoaded(int channel) {
        // Results from a channel that is no longer current, or that arrive after release, are
        // ignored.
        if (!loading || channel != currentChannel) {
            return;
        }
        // Removed first so the timeout cannot fail a channel that already loaded.
        handler.removeCallbacks(timeoutTask);
        loading = false;
        monitor.onChannelEnd(posId, channel, 0);
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    void onChannelFailed(int channel, int code, String msg) {
        if (!loading || channel != currentChannel) {
            return;
        }
        // After the move to the next channel, a late result from the old channel no longer matches
        // currentChannel.
        handler.removeCallbacks(timeoutTask);
        monitor.onChannelEnd(posId, channel, code);
        tryNext(code, msg);
    }

    public final T getCurrentAd() {
        return currentAd;
    }

    public final T getCurrentResult() {
        return currentAd;
    }

    public final int getCurrentChannel() {
        return currentChannel;
    }

    public final int getCurrentSlot() {
        return currentChannel;
    }

    public final boolean isLoading() {
        return loading;
    }

    /**
     * Only cancels the pending timeout and clears loading. The current ad and the channel stay as
     * they were.
     */
    public void release() {
        handler.removeCallbacks(timeoutTask);
        loading = false;
    }

    /**
     * Afterwards load never runs again, and getCurrentAd returns null.
     */
    public void destroy() {
        release();
        destroyed = true;
        currentAd = null;
    }
}

/*
 * Drives AdLoader directly through AdLoaderFactory. The creator records each channel it builds,
 * returns "ad-of-<channel>" as the ad, and keeps an AdLoaderBase per ad so a test can fire that
 * channel's result by hand. Tests feed failures, successes or looper time, then check which
 * channels were created, what reached the AdStateListener, and the loader's current channel and
 * ad.
 */
package com.ixtavio.mobad.factory.loader.core;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.ixtavio.mobad.ad.AdInstance;
import com.ixtavio.mobad.factory.loader.callback.AdCreateCallback;
import com.ixtavio.mobad.factory.loader.monitor.AdLoadMonitor;
import com.ixtavio.mobad.service.strategy.StrategyManager.ChannelStrategyEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The channel walk of a load: a failing or silent channel hands on to the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    private final List<String> events = new ArrayList<String>();
    private final List<Integer> created = new ArrayList<Integer>();
    /**
     * Index i belongs to the i-th channel created: 0 for channel 2, 1 for channel 1.
     */
    private final List<AdLoaderBase> channelListeners = new ArrayList<AdLoaderBase>();

    private AdLoader<Object> loader(ChannelStrategyEntry... entries) {
        AdCreateCallback creator = new AdCreateCallback() {
            @Override
            public Object createAd(ChannelStrategyEntry entry, AdLoader adLoader) {
                created.add(entry.channel);
                channelListeners.add(new AdLoaderBase(entry.channel, adLoader));
                // The string stands in as the ad object that getCurrentAd later gives back.
                return "ad-of-" + entry.channel;
            }
        };
        return AdLoaderFactory.create("pos-1", new com.ixtavio.mobad.factory.loader.impl.ListLoader(5000),
                new ArrayList<ChannelStrategyEntry>(Arrays.asList(entries)), null, creator,
                new AdLoadMonitor(RuntimeEnvironment.getApplication()), new AdInstance.AdStateListener() {
                    @Override
                    public void onAdLoaded() {
                        events.add("loaded");
                    }

                    @Override
                    public void onAdFailed(int errorCode, String errorMsg) {
                        events.add("failed " + errorCode);
                    }
                });
    }

    @Test
    public void aSecondChannelIsTriedWhenTheFirstFails() {
        AdLoader<Object> loader = loader(new ChannelStrategyEntry(2, "tt-pos", 100, 3000L, 0, 0),
                new ChannelStrategyEntry(1, "own-pos", 0, 3000L, 0, 0));
        loader.load("req-1", 5000);

        // Channel 2's failure makes the loader create channel 1; that channel's success then
        // reaches the listener as "loaded".
        channelListeners.get(0).onAdFailed(40001, "no fill");
        AdLoaderBase.loaded(channelListeners.get(1));

        assertEquals(Arrays.asList(2, 1), created);
        assertEquals(Arrays.asList("loaded"), events);
        assertEquals(1, loader.getCurrentChannel());
        assertEquals("ad-of-1", loader.getCurrentAd());
    }

    @Test
    public void aChannelThatDoesNotAnswerInItsTimeHandsOnAndTheLastFailureIsReported() {
        AdLoader<Object> loader = loader(new ChannelStrategyEntry(2, "tt-pos", 100, 3000L, 0, 0),
                new ChannelStrategyEntry(1, "own-pos", 0, 3000L, 0, 0));
        loader.load("req-1", 5000);

        // 3100 ms passes channel 2's 3000 ms timeout, so channel 1 is created without any event
        // from channel 2.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // Only this last failure is reported; the timed-out channel adds nothing.
        channelListeners.get(1).onAdFailed(10400, "empty");

        assertEquals(Arrays.asList(2, 1), created);
        assertEquals(Arrays.asList("failed 10400"), events);
    }

    @Test
    public void aChannelWithoutItsOwnTimeoutHandsOnAfterTheTimeoutOfTheLoad() {
        // Both channels have timeout 0, so the load's 2000 ms governs; by 2100 ms channel 1 has
        // been created.
        loader(new ChannelStrategyEntry(2, "tt-pos", 100, 0L, 0, 0),
                new ChannelStrategyEntry(1, "own-pos", 0, 0L, 0, 0)).load("req-1", 2000);

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        assertEquals(Arrays.asList(2, 1), created);
    }

    @Test
    public void eventsOfAChannelThatIsNoLongerTriedAreDropped() {
        AdLoader<Object> loader = loader(new ChannelStrategyEntry(2, "tt-pos", 100, 3000L, 0, 0),
                new ChannelStrategyEntry(1, "own-pos", 0, 3000L, 0, 0));
        loader.load("req-1", 5000);
        channelListeners.get(0).onAdFailed(40001, "no fill");

        // A success from channel 2 after it failed is dropped, and the loader stays on channel 1.
        AdLoaderBase.loaded(channelListeners.get(0));

        assertEquals(0, events.size());
        assertEquals(1, loader.getCurrentChannel());
    }
}

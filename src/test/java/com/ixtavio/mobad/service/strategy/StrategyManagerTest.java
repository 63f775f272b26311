/*
 * Checks StrategyManager's fetch of the app's strategy from a local AdServer that serves positions
 * pos-banner and pos-video. A fresh manager is initialized, getStrategy is polled until a
 * position's result appears, and the test checks the result's channel entries, base entry, app id
 * per channel and orientation. A second test shows that a cached strategy outlives a failed
 * refetch.
 */
package com.ixtavio.mobad.service.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixtavio.mobad.server.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StrategyManagerTest {

    private AdServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AdServer.start("pos-banner", "pos-video");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Polls getStrategy, which restarts the fetch while the strategy is out of date. */
    private static StrategyManager.StrategyResult awaitStrategy(StrategyManager manager, String posId) throws Exception {
        // Up to 200 tries at 50 ms, about 10 s; returns null on timeout for the caller's
        // assertNotNull.
        for (int i = 0; i < 200; i++) {
            StrategyManager.StrategyResult result = manager.getStrategy(posId, true);
            if (result != null) {
                return result;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void fetchesTheAppsStrategyAndGivesEachPositionItsChannels() throws Exception {
        StrategyManager manager = new StrategyManager();
        manager.init(context, "app-1", context.getPackageName(), 1);

        StrategyManager.StrategyResult result = awaitStrategy(manager, "pos-video");

        assertNotNull(result);
        // One channel, channel 1, carrying the position's own id with percent 100; that same entry
        // is the base entry.
        assertEquals(1, result.channelEntries.size());
        assertEquals(1, result.channelEntries.get(0).channel);
        assertEquals("pos-video", result.channelEntries.get(0).channelPosId);
        assertEquals(100, result.channelEntries.get(0).percent);
        assertEquals(result.channelEntries.get(0), result.baseEntry);
        // Channel 1 maps back to the app id passed to init.
        assertEquals("app-1", manager.getAppIdByChannel(1));
        assertEquals(StrategyManager.verticalOrientation, manager.getOrientation("pos-video"));
        // A position the server does not serve gives null rather than an empty result.
        assertNull(manager.getStrategy("pos-unknown", true));
        // The fetch reached the server's /strategy path.
        assertTrue(server.received().contains("/strategy"));
    }

    @Test
    public void aFailedFetchKeepsTheCachedStrategy() throws Exception {
        // A validity of -1 ms leaves the saved strategy out of date at once, so the second manager
        // fetches again.
        server.strategyValidMillis = -1;
        StrategyManager first = new StrategyManager();
        first.init(context, "app-1", context.getPackageName(), 1);
        assertNotNull(awaitStrategy(first, "pos-banner"));
        // Gives the first manager 300 ms to store what it fetched before the second one starts.
        Thread.sleep(300);

        // From here on, the server fails strategy fetches.
        server.failStrategy = true;
        StrategyManager second = new StrategyManager();
        second.init(context, "app-1", context.getPackageName(), 1);

        // The second manager still answers for pos-banner, from the strategy the first manager
        // saved.
        StrategyManager.StrategyResult cached = awaitStrategy(second, "pos-banner");
        assertNotNull(cached);
        assertEquals("pos-banner", cached.channelEntries.get(0).channelPosId);
        // Waits for the second manager's fetch to reach the server: exactly two requests, one per
        // manager.
        for (int i = 0; i < 100 && server.received().size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, server.received().size());
        // The failed fetch did not clear the cached strategy.
        assertNotNull(second.getStrategy("pos-banner", true));
    }
}

/*
 * Uses the settings' page limit as the allowed count and their timeout as the window. That many
 * acquisitions, alternating "a" and "b", pass (acquire returns false). The next one is refused
 * with "a" as the leading key, and advancing the main looper by the timeout ends the active state.
 */
package com.bytedance.sdk.openadsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.openadsdk.core.frequency.FrequencyLimiter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FrequencyLimiterTest {
    @Test
    public void slidingWindowRefusesOverTheLimitAndReopens() {
        AdSdkManager.init(RuntimeEnvironment.getApplication());
        FrequencyLimiter limiter = FrequencyLimiter.getInstance();
        int limit = AdSdkManager.getSettings().getPageLimit();
        for (int i = 0; i < limit; i++) {
            assertFalse(limiter.acquire(i % 2 == 0 ? "a" : "b"));
        }
        // The extra "a" keeps "a" ahead for any limit: with 4 it is 3 to 2, with 5 it is 4 to 2.
        assertTrue(limiter.acquire("a"));
        assertTrue(limiter.isActive());
        assertEquals("a", limiter.getMostFrequentKey());
        ShadowLooper.idleMainLooper(AdSdkManager.getSettings().getTimeoutMs(), java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(limiter.isActive());
    }
}

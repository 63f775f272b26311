/*
 * Tests the list cache factory with a counting fetcher. Repeated loads under one key hit the cache
 * until the condition reports expiry, and empty results are fetched again every time. A loader
 * without a key never fetches, and loaders from one factory share their entries. The counter and
 * the next list are instance fields, so each test starts from zero fetches.
 */
package com.heytap.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function0;

import org.junit.Test;

public class CacheFactoryTest {
    private final AtomicInteger fetches = new AtomicInteger();
    private List<String> next = Arrays.asList("a", "b");
    /**
     * Counts each call and returns whatever next holds at that moment, so a test can change the
     * answer between loads.
     */
    private final Function0<List<String>> fetcher = () -> {
        fetches.incrementAndGet();
        return next;
    };

    @Test
    public void listCacheLoadsHitsAndReloadsWhenExpired() {
        CacheFactory<String> factory = CacheFactory.Companion.createDefault();
        // Held in an array so the lambda can read a flag the test flips later.
        boolean[] expired = {false};
        ListStore<String> loader = factory.newLoader(fetcher).withKey("k").withCondition(() -> expired[0]);

        assertEquals(Arrays.asList("a", "b"), loader.load());
        assertEquals(Arrays.asList("a", "b"), loader.load());
        assertEquals(1, fetches.get());

        next = Collections.singletonList("c");
        expired[0] = true;
        assertEquals(Collections.singletonList("c"), loader.load());
        assertEquals(2, fetches.get());
    }

    @Test
    public void emptyResultsAreNotCachedAndNoKeyMeansNoLoad() {
        CacheFactory<String> factory = CacheFactory.Companion.createDefault();
        next = new ArrayList<>();
        ListLoader<String> cached = factory.newCachedLoader(fetcher).withKey("k");
        assertTrue(cached.load().isEmpty());
        assertTrue(cached.load().isEmpty());
        // Both loads reach the fetcher, because an empty list is not kept.
        assertEquals(2, fetches.get());

        // This loader has no withKey, and the count stays at 2, so the load never calls the
        // fetcher.
        assertTrue(factory.newLoader(fetcher).load().isEmpty());
        assertEquals(2, fetches.get());
    }

    @Test
    public void loadersOfOneFactoryShareTheirEntries() {
        CacheFactory<String> factory = CacheFactory.Companion.createDefault();
        factory.newCachedLoader(fetcher).withKey("shared").load();
        assertTrue(factory.newCache().has("shared"));
        assertEquals(Arrays.asList("a", "b"), factory.newLoader(fetcher).withKey("shared").load());
        assertEquals(1, fetches.get());
    }
}

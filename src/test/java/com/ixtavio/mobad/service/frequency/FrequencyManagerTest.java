/*
 * Checks how the FrequencyManager singleton batches exposure and click counts into
 * CacheRecordStore, reading them back through a separate store instance so it sees only what was
 * written. Exposure counts are saved only once ten are reached, and a click flush clears the saved
 * exposures as well. Each burst of records follows a four-minute advance of the emulated clock.
 */
package com.ixtavio.mobad.service.frequency;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixtavio.mobad.provider.record.CacheEntity;
import com.ixtavio.mobad.provider.record.CacheRecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FrequencyManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Polls the store up to 100 times at 50 ms, about 5 s, until some exposure is saved, and
     * returns the last read even if nothing was saved.
     */
    private CacheEntity awaitExposure(CacheRecordStore store) throws Exception {
        CacheEntity entity = store.readExposure();
        for (int i = 0; i < 100 && entity.totalCount == 0; i++) {
            Thread.sleep(50);
            entity = store.readExposure();
        }
        return entity;
    }

    @Test
    public void exposuresAreCountedAndKeptOnceTheLimitIsReached() throws Exception {
        FrequencyManager manager = FrequencyManager.getInstance();
        manager.init(context);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));

        // Nine exposures, with the first three (i = 0, 1, 2) as hits.
        for (int i = 0; i < 9; i++) {
            manager.recordExposure(i < 3);
        }
        CacheRecordStore store = new CacheRecordStore(context);
        Thread.sleep(200);
        // After 200 ms nothing is saved, because nine is below the limit.
        assertEquals(0, store.readExposure().totalCount);

        // The tenth exposure reaches 10, and the counts are written: 3 hits of 10.
        manager.recordExposure(false);
        CacheEntity saved = awaitExposure(store);
        assertEquals(3, saved.hitCount);
        assertEquals(10, saved.totalCount);
    }

    @Test
    public void aClickFlushAlsoClearsTheExposuresItReported() throws Exception {
        FrequencyManager manager = FrequencyManager.getInstance();
        manager.init(context);
        CacheRecordStore store = new CacheRecordStore(context);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        for (int i = 0; i < 10; i++) {
            manager.recordExposure(i < 3);
        }
        // Ten exposures, three of them hits, are saved before the clicks start.
        assertEquals(10, awaitExposure(store).totalCount);

        // Three click reports of 10 reach the flush limit of 30, which reports and clears both counts.
        for (int round = 0; round < 3; round++) {
            ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
            for (int i = 0; i < 10; i++) {
                // One hit in each round of ten clicks.
                manager.recordClick(i == 0);
            }
        }
        for (int i = 0; i < 100 && store.readExposure().totalCount != 0; i++) {
            Thread.sleep(50);
        }
        // The flush cleared the saved exposures too.
        assertEquals(0, store.readExposure().totalCount);

        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        for (int i = 0; i < 10; i++) {
            manager.recordExposure(false);
        }
        CacheEntity saved = awaitExposure(store);
        // Zero hits and a total of 10 show that the new batch starts from zero rather than adding
        // to the three hits and ten exposures from before the flush.
        assertEquals(0, saved.hitCount);
        assertEquals(10, saved.totalCount);
    }
}

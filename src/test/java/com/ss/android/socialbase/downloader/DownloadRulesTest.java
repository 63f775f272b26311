/*
 * Checks two download rules under Robolectric: how many chunks the default policy splits a
 * download into for a given size, and how settings bound to one task id answer for that id while
 * other ids fall back to the caller's defaults.
 */
package com.ss.android.socialbase.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ss.android.socialbase.downloader.impls.DefaultChunkCountPolicy;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    @Test
    public void chunkCountGrowsWithSizeUpToFour() {
        DefaultChunkCountPolicy chunks = new DefaultChunkCountPolicy();
        // Per these asserts, a negative size gives one chunk, and the step to two chunks lies
        // exactly at 2 MiB: 2097151 bytes gives 1 and 2097152 gives 2, 10 MiB gives 3, and 1 GiB
        // stays at 4.
        assertEquals(1, chunks.provide(-1));
        assertEquals(1, chunks.provide(2L * 1024 * 1024 - 1));
        assertEquals(2, chunks.provide(2L * 1024 * 1024));
        assertEquals(3, chunks.provide(10L * 1024 * 1024));
        assertEquals(4, chunks.provide(1024L * 1024 * 1024));
    }

    @Test
    public void boundTaskSettingsAnswerForTheirTaskOnly() throws Exception {
        // Retry is bound as the string "3" and wifi as the number 1, so the reads below show
        // getInt parsing the string and getBoolean taking 1 as true.
        DownloadSettings.bindConfig(42, new JSONObject().put("retry", "3").put("wifi", 1));

        assertEquals(3, DownloadSettings.obtain(42).getInt("retry", 0));
        assertTrue(DownloadSettings.forId(42).getBoolean("wifi"));
        assertEquals(5, DownloadSettings.obtain(7).getInt("retry", 5));
        assertFalse(DownloadSettings.obtain(7).getBoolean("wifi"));
    }
}

/*
 * Checks AdConfigImpl. Values parsed from an answer are stored, and a fresh instance's loadConfig
 * reads them back, in both single-process and multi-process mode. An empty answer yields default
 * slot settings, and a second parse replaces the rule list.
 */
package com.bytedance.sdk.openadsdk.core;

import static org.junit.Assert.assertEquals;

import com.bytedance.sdk.openadsdk.core.applist.AdConfigImpl;
import com.bytedance.sdk.openadsdk.multipro.MultiProcessUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdConfigImplTest {
    @Before
    public void setUp() {
        AdSdkManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Multi-process mode is a static flag, so it is reset for the tests that follow.
        MultiProcessUtils.setMultiProcess(false);
    }

    private static void parseAndReload() {
        AdConfigImpl config = new AdConfigImpl();
        config.parseConfig(new AnyKeyJson(7, "http://127.0.0.1/log"));
        // Every number key answers 7, so 7000 shows the timeout read as seconds and kept in
        // milliseconds.
        assertEquals(7000L, config.getTimeoutMs());
        assertEquals(7, config.getPageLimit());

        AdConfigImpl reloaded = new AdConfigImpl();
        reloaded.loadConfig();
        assertEquals(7000L, reloaded.getTimeoutMs());
        assertEquals(7, reloaded.getPageLimit());
        assertEquals("http://127.0.0.1/log", reloaded.getLogUrl());
    }

    @Test
    public void parseConfigStoresLocallyAndLoadConfigReadsBack() {
        parseAndReload();
    }

    @Test
    public void multiProcessSettingsGoThroughTheProvider() {
        MultiProcessUtils.setMultiProcess(true);
        parseAndReload();
    }

    @Test
    public void unknownSlotsGetTheDefaultSlotSettings() {
        AdConfigImpl config = new AdConfigImpl();
        config.parseConfig(new JSONObject());
        // With no slot settings parsed, the lookup falls back to defaults: the slot name as
        // baseUrl and a page size of 20.
        assertEquals("slot-9", config.getSlotConfig("slot-9").baseUrl);
        assertEquals(20, config.getSlotConfig("slot-9").pageSize);
    }

    @Test
    public void aNewAnswerReplacesTheRulesOfTheEarlierOne() {
        JSONObject answer = new AnyKeyJson(7, "http://127.0.0.1/log") {
            @Override
            public JSONArray optJSONArray(String name) {
                return new JSONArray().put(new JSONObject());
            }
        };
        AdConfigImpl config = new AdConfigImpl();
        config.parseConfig(answer);
        config.parseConfig(answer);
        assertEquals(1, config.getRuleList().size());
    }
}

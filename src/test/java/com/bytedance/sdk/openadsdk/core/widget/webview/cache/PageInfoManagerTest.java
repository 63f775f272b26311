/*
 * Asks PageInfoManager to fetch a page described by a ConfigEntry for app "app-9". It then polls
 * getPage for that page URL until a record appears, and checks that the record carries the app id
 * and an update time.
 */
package com.bytedance.sdk.openadsdk.core.widget.webview.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.bytedance.sdk.openadsdk.core.applist.ConfigEntry;
import com.bytedance.sdk.openadsdk.core.model.PageRecord;
import com.bytedance.sdk.openadsdk.core.AdSdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageInfoManagerTest {
    /**
     * Polls for up to 50 × 100 ms = 5 s, since the record appears asynchronously, and returns null
     * on timeout so assertNotNull reports it.
     */
    private static PageRecord await(String pageUrl) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            PageRecord record = PageInfoManager.getInstance().getPage(pageUrl);
            if (record != null) {
                return record;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void aConfiguredPageIsCachedAndFoundAgain() throws Exception {
        AdSdkManager.init(RuntimeEnvironment.getApplication());
        PageInfoManager.getInstance().fetchByEntry(ConfigEntry.create().setPageUrl("http://127.0.0.1/page")
                .setName("pos-1").setConfigUrl("http://127.0.0.1/config").setEid("eid-1").setAdaptInfo("adapt"), "app-9");
        PageRecord record = await("http://127.0.0.1/page");
        assertNotNull(record);
        assertEquals("app-9", record.getAppId());
        assertNotNull(record.getUpdateTime());
    }
}

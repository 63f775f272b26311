/*
 * Checks rules the download code depends on. These cover how AdInfoManager finds StatRecords for a
 * download and how bindPackage fills in package names. They also cover whether AdInfoStore keeps
 * records and honours removals, and how status codes map to categories. record builds a StatRecord
 * from an ad id, URL, package name and download id, with default config and extras. Manager and
 * store come from getInstance, so records from one test may remain for later ones, and each test
 * uses its own ad ids and URLs to keep results apart.
 */
package com.ss.android.downloadlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ss.android.ad.model.StatRecord;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.downloadad.api.model.AdDownloadModel;
import com.ss.android.downloadad.api.model.DownloadExtras;
import com.ss.android.downloadad.api.model.builder.DownloadConfigBuilder;
import com.ss.android.downloadlib.core.DownloadGlobals;
import com.ss.android.downloadlib.core.InstallCallbackHelper;
import com.ss.android.downloadlib.core.model.AdInfoManager;
import com.ss.android.downloadlib.core.model.AdInfoStore;
import com.ss.android.socialbase.appdownloader.AppInstaller;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The rules the download jobs rest on: where ad records are found and kept, and how statuses group. */
@RunWith(RobolectricTestRunner.class)
public class AdRecordRulesTest {

    @Before
    public void setUp() {
        // Each test starts with the application context set on DownloadGlobals.
        DownloadGlobals.setContext(RuntimeEnvironment.getApplication());
    }

    private static StatRecord record(long id, String url, String packageName, int downloadId) {
        // The ad id is the id the store test later reads back with getId.
        DownloadModel model = new AdDownloadModel.Builder().setAdId(id).setDownloadUrl(url).setPackageName(packageName).build();
        return new StatRecord(model, new DownloadConfigBuilder().build(),
                new DownloadExtras.Builder().useDefaults().build(), downloadId);
    }

    @Test
    public void recordOfADownloadIsFoundByDownloadIdBeforeUrl() {
        AdInfoManager manager = AdInfoManager.getInstance();
        StatRecord byId = record(501, "http://127.0.0.1/a.apk", "com.example.a", 77);
        StatRecord byUrl = record(502, "http://127.0.0.1/b.apk", "com.example.b", 78);
        manager.putRecord(byId);
        manager.putRecord(byUrl);

        // Same URL as byUrl but download id 77, which belongs to byId; the id match takes
        // precedence over the URL.
        DownloadInfo sameId = new DownloadInfo.Builder("http://127.0.0.1/b.apk").build();
        sameId.setId(77);
        DownloadInfo otherId = new DownloadInfo.Builder("http://127.0.0.1/b.apk").build();
        // With an id no record holds, the lookup falls back to the URL and finds byUrl.
        otherId.setId(99);

        assertSame(byId, manager.getStatRecord(sameId));
        assertSame(byUrl, manager.getStatRecord(otherId));
        // Neither the download id nor the URL matches any record, so the result is null.
        assertNull(manager.getStatRecord(new DownloadInfo.Builder("http://127.0.0.1/none.apk").build()));
    }

    @Test
    public void packageIsBoundOnlyWhereMissingAndRecordsMatchByUrlOrPackage() {
        AdInfoManager manager = AdInfoManager.getInstance();
        StatRecord unnamed = record(601, "http://127.0.0.1/c.apk", null, 1);
        StatRecord named = record(602, "http://127.0.0.1/c.apk", "com.example.kept", 2);
        StatRecord samePackage = record(603, "http://127.0.0.1/d.apk", "com.example.c", 3);
        manager.putRecord(unnamed);
        manager.putRecord(named);
        manager.putRecord(samePackage);

        // Binds com.example.c to the c.apk URL: unnamed has no package and takes it, while named
        // keeps com.example.kept.
        manager.bindPackage("http://127.0.0.1/c.apk", "com.example.c");

        assertEquals("com.example.c", unnamed.getPackageName());
        assertEquals("com.example.kept", named.getPackageName());
        // Records match by URL or by package: 601 and 602 share the URL, and 603 shares only the
        // package. The keys go through a TreeSet so that the comparison does not depend on the
        // map's order.
        Map<Long, StatRecord> found = manager.getRecordsByUrl("http://127.0.0.1/c.apk", "com.example.c");
        assertEquals(Arrays.asList(601L, 602L, 603L), new java.util.ArrayList<>(new java.util.TreeSet<>(found.keySet())));
    }

    @Test
    public void storedRecordsComeBackWithTheirIdsAndRemovedOnesDoNot() {
        AdInfoStore store = AdInfoStore.getInstance();
        StatRecord kept = record(701, "http://127.0.0.1/e.apk", "com.example.e", 11);
        kept.setOpenUrl("app://open");
        StatRecord dropped = record(702, "http://127.0.0.1/f.apk", "com.example.f", 12);
        store.saveAll(Arrays.asList(kept, dropped));
        // Removal is by ad id after both are saved, so loadAll must not return 702.
        store.remove(Collections.singletonList(702L));

        List<StatRecord> loaded = store.loadAll();
        StatRecord restored = null;
        for (StatRecord record : loaded) {
            assertFalse(record.getId() == 702L);
            if (record.getId() == 701L) {
                restored = record;
            }
        }
        // The restored record keeps its download id, package name and open URL.
        assertEquals(11, restored.getDownloadId());
        assertEquals("com.example.e", restored.getPackageName());
        assertEquals("app://open", restored.getOpenUrl());
    }

    @Test
    public void statusesGroupIntoRunningPausedAndEnded() {
        // Status 4 maps to category 1, -2 to 2, -3 and -4 both to 3, and 0 to 0.
        assertEquals(1, AppInstaller.toStatusCategory(4));
        assertEquals(2, AppInstaller.toStatusCategory(-2));
        assertEquals(3, AppInstaller.toStatusCategory(-3));
        assertEquals(3, AppInstaller.toStatusCategory(-4));
        assertEquals(0, AppInstaller.toStatusCategory(0));
        // -1 counts as a final status while -2, which forms its own category above, does not.
        assertTrue(InstallCallbackHelper.isFinalStatus(-1));
        assertFalse(InstallCallbackHelper.isFinalStatus(-2));
    }
}

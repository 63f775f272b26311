/*
 * Runs one click through DownloadClickTest.Device and answers the storage request with a denial.
 * It then expects some toast, no DownloadService started, no apk fetched, and a pending report
 * whose storage status is 0.
 */
package com.bytedance.sdk.openadsdk.downloadnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A TT app download whose storage permission the user refuses (a test class of its own: the download layer keeps process-wide state). */
@RunWith(RobolectricTestRunner.class)
public class DownloadPermissionRefusedTest {
    private DownloadClickTest.Device device;

    @Before
    public void setUp() throws Exception {
        device = new DownloadClickTest.Device();
    }

    @After
    public void tearDown() {
        device.close();
    }

    @Test
    public void storageRefusedByTheUserIsReportedAndStartsNoDownload() throws Exception {
        device.clickDownloadAd(null);
        // false grants nothing and passes PERMISSION_DENIED for the one requested permission.
        device.answerStorageRequest(false);
        // A fetch is the only thing that ends settle early, so without one the whole 3 seconds are
        // spent waiting for any service start or request.
        device.settle(3_000);
        // Only checks that some toast was shown, not what it says.
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(0, device.downloadServices.get());
        assertEquals(0, device.fetched.get());
        assertEquals(Integer.valueOf(0), DownloadClickTest.Device.reportedStorageStatus());
    }
}

package com.bytedance.sdk.openadsdk.downloadnew;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A TT app download whose storage request the user dismisses (a test class of its own: the download layer keeps process-wide state). */
@RunWith(RobolectricTestRunner.class)
public class DownloadPermissionDismissedTest {
    private DownloadClickTest.Device device;

    @Before
    public void setUp() throws Exception {
        device = new DownloadClickTest.Device();
    }

    @After
    public void tearDown() {
        device.close();
    }

    /** The system answers an interrupted request with no results. */
    @Test
    public void aDismissedStorageRequestIsRefusedAndStartsNoDownload() throws Exception {
        device.clickDownloadAd(null);
        device.answerStorageRequest(null);
        device.settle(3_000);
        assertEquals(0, device.downloadServices.get());
        assertEquals(0, device.fetched.get());
        assertEquals(Integer.valueOf(0), DownloadClickTest.Device.reportedStorageStatus());
    }
}

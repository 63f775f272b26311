/*
 * Checks AdDownloadClient against a DownloadService bound in process and a local AdServer. The
 * cases are a full download with its status sequence, written file and download-start monitor; the
 * install step handing the installer a content uri; and a failed download reporting the server's
 * HTTP code. Statuses records each listener call as a status and code pair, and the tests read the
 * sequence once it holds one of the two statuses the tests expect last. tearDown resets the client
 * so downloads from one test do not reach the next.
 */
package com.ixtavio.mobad.cmn.service.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.ixtavio.cmn.path.FilePathHelper;
import com.ixtavio.mobad.biz.proto.AdInfo;
import com.ixtavio.mobad.biz.proto.MaterialInfo;
import com.ixtavio.mobad.cmn.report.ApkInstaller;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.server.AdServer;
import com.ixtavio.mobad.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdDownloadClientTest {

    private AdServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Records the statuses and codes a download goes through. */
    private static final class Statuses implements DownloadStatusListener {
        /**
         * Kept index for index with codes: the n-th status came with the n-th code.
         */
        final List<Integer> statuses = new ArrayList<>();
        final List<Integer> codes = new ArrayList<>();
        /**
         * Set only by onError.
         */
        String message;

        private void add(int status, int code) {
            statuses.add(status);
            codes.add(code);
        }

        public void onStart(int status, int statusCode, String id, String group) { add(status, statusCode); }
        public void onProgress(int status, int statusCode, String id, String group) { add(status, statusCode); }
        public void onPause(int status, int statusCode, String id, String group) { add(status, statusCode); }
        public void onSuccess(int status, int statusCode, String id, String group) { add(status, statusCode); }
        public void onInstalled(int status, int statusCode, String id, String group) { add(status, statusCode); }
        public void onCancel(int status, int statusCode, String id, String group) { add(status, statusCode); }
        /**
         * Group completion is not recorded.
         */
        public void onGroupFinished(int statusCode, String id, String group) { }

        public void onError(int status, int statusCode, String id, String group, String message) {
            add(status, statusCode);
            this.message = message;
        }

        Statuses await() throws Exception {
            // Stops at 103 or 106, the statuses the success and failure tests expect last, or
            // after 200 rounds of 25 ms (about 5 s), idling the main looper so posted callbacks
            // are delivered.
            for (int i = 0; i < 200 && !statuses.contains(103) && !statuses.contains(106); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        // The shadow application hands this service's binder to any bindService call for
        // DownloadService, so the client talks to a real service instance.
        DownloadService service = Robolectric.setupService(DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        AdDownloadClient.getInstance(app).resetAll();
        server.stop();
    }

    @Test
    public void downloadsAnAppThroughTheServiceWithProgressAndCompletion() throws Exception {
        Statuses statuses = new Statuses();
        // The material's download-start monitor points at the local server, so its request can be
        // checked at the end.
        MaterialInfo material = new MaterialInfo.Builder()
                .downloadStartUrls(Collections.singletonList(server.url() + "/monitor/download-start?posId=p1")).build();
        AdItemData adItem = new AdItemData(new AdInfo.Builder().adId("ad-1").posId("p1").materials(Collections.singletonList(material)).build());
        // The file is stored under the id dl-1, which FilePathHelper turns back into the path
        // below.
        AdDownloadClient.getInstance(app).requestDownload("dl-1", "ad.app.one", server.url() + "/download/ad.app.one.apk", null, statuses, adItem);

        statuses.await();

        // Expected sequence: 101 first, 107 at some point, 103 at the end, and code 100 on the
        // second-to-last call.
        assertEquals(Integer.valueOf(101), statuses.statuses.get(0));
        assertTrue(statuses.statuses.contains(107));
        assertEquals(Integer.valueOf(103), statuses.statuses.get(statuses.statuses.size() - 1));
        assertEquals(Integer.valueOf(100), statuses.codes.get(statuses.codes.size() - 2));
        File file = new File(FilePathHelper.getFilePath(app, "dl-1"));
        // The local server serves the request path as the file body, so the file's contents name
        // the url that was downloaded.
        assertEquals("/download/ad.app.one.apk", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // getStatus gives the last status and code pair for the id and package, here {103, 100}.
        assertArrayEquals(new int[]{103, 100}, AdDownloadClient.getInstance(app).getStatus("dl-1", "ad.app.one"));
        // The monitor can arrive after the last status, so poll the server for up to 2.5 s.
        for (int i = 0; i < 100 && !server.received().contains("/monitor/download-start?posId=p1"); i++) {
            Thread.sleep(25);
        }
        assertTrue(server.received().contains("/monitor/download-start?posId=p1"));
    }

    @Test
    public void installingADownloadedAppGivesTheInstallerAContentUri() {
        // As installPackage does; the client itself keeps the first test's application.
        ApkInstaller.install(app, FilePathHelper.getFilePath(app, "dl-3"));

        // The install is started as an activity, whose data is expected to be a content uri for
        // the file rather than a file path.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
    }

    @Test
    public void aFailedDownloadReportsTheServersCode() throws Exception {
        Statuses statuses = new Statuses();
        // The default variant takes no ad item; the /missing path makes the server answer 404.
        AdDownloadClient.getInstance(app).requestDownloadDefault("dl-2", "ad.app.two", server.url() + "/missing/ad.app.two.apk", null, statuses);

        statuses.await();

        // The failure ends on 106, with the HTTP status given both as the code and in the message
        // text.
        assertEquals(Integer.valueOf(106), statuses.statuses.get(statuses.statuses.size() - 1));
        assertEquals(Integer.valueOf(404), statuses.codes.get(statuses.codes.size() - 1));
        assertEquals("HTTP 404", statuses.message);
    }
}

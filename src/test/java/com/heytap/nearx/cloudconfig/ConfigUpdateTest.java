/*
 * Runs the config client against a loopback server that answers update checks with version 4 of
 * the detector config and serves that version's database at /dl. runUpdate starts the client from
 * a signed built-in version 3 with a sample ratio of 100 and points it at /check. It hands the
 * client and the server to the test body, and the server stays open until the body returns.
 * answerCheck decodes each check request and records it. It replies with any items preset in
 * answeredFirst, followed by the version-4 item carrying the download url and the MD5 of the
 * update bytes.
 */
package com.heytap.nearx.cloudconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.heytap.Loopback;
import com.heytap.cache.LogLevel;
import com.heytap.cache.Logger;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigRequest;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse;
import com.heytap.nearx.cloudconfig.bean.ConfigStatus;
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem;
import com.heytap.nearx.http.detector.config.DetectorConfigService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateTest {
    /**
     * The server's thread appends here and the test thread reads it, hence the concurrent list.
     */
    private final List<CheckUpdateConfigRequest> checks = new CopyOnWriteArrayList<>();
    /**
     * These items go in front of the real update item in every reply, so a test can mix a bad item
     * into the batch.
     */
    private final List<UpdateConfigItem> answeredFirst = new CopyOnWriteArrayList<>();

    static byte[] gzip(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the stream writes the gzip trailer before the bytes are taken.
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(data);
        }
        return out.toByteArray();
    }

    private Object answerCheck(Loopback.Exchange exchange, String downloadUrl, byte[] update) {
        try {
            // The request travels as the query value after the last '='. That value is URL-safe
            // Base64 of gzip-compressed bytes, decoded with the request type's ADAPTER.
            String payload = exchange.uri.substring(exchange.uri.lastIndexOf('=') + 1);
            byte[] body = new GZIPInputStream(new ByteArrayInputStream(Base64.getUrlDecoder().decode(payload)))
                    .readAllBytes();
            checks.add(CheckUpdateConfigRequest.ADAPTER.decode(body));
            List<UpdateConfigItem> items = new ArrayList<>(answeredFirst);
            // Type 1 matches the built-in asset's header. The checksum here is the plain MD5 of
            // the update bytes, unlike the keyed hash in the asset header.
            items.add(new UpdateConfigItem(CloudConfigTest.CONFIG, 1, 4, downloadUrl, ConfigFixtures.md5(update)));
            return gzip(CheckUpdateConfigResponse.ADAPTER.encode(new CheckUpdateConfigResponse(200,
                    items, 4, null, null, 0, null)));
        } catch (Exception e) {
            // Any decoding failure yields null instead of a body.
            return null;
        }
    }

    @Test
    public void newerConfigIsDownloadedStoredAndObserved() throws Exception {
        runUpdate((cloud, server) -> {
            List<Integer> ratios = new CopyOnWriteArrayList<>();
            // The test subscribes only after the built-in version is ready. It then waits until
            // 777, data3 of the update, has been delivered.
            CloudConfigTest.waitFor(() -> ConfigStatus.isReady(cloud.getConfigBean(CloudConfigTest.CONFIG).getState()));
            cloud.getService(DetectorConfigService.class).getObservable().subscribe(entity -> {
                ratios.add(entity.getSampleRatio());
                return Unit.INSTANCE;
            });
            CloudConfigTest.waitFor(() -> ratios.contains(777));

            // The first check must report the config at its built-in version 3.
            CheckUpdateConfigItem asked = checks.get(0).getItem_list().get(0);
            assertEquals(CloudConfigTest.CONFIG, asked.getConfig_code());
            assertEquals(Integer.valueOf(3), asked.getVersion());
            // Exactly one download is expected, so the update must not be fetched twice.
            assertEquals(1, server.count("/dl"));
            assertTrue(ratios.contains(777));
            assertEquals(4, cloud.getConfigBean(CloudConfigTest.CONFIG).getVersion());
            assertEquals(777, cloud.getService(DetectorConfigService.class).getEntity().getSampleRatio());
        });
    }

    @Test
    public void withdrawnItemWithoutTypeLeavesTheRestOfTheBatch() throws Exception {
        // An item with no type, version -1 and no url or checksum comes first in the batch. The
        // client is expected to skip it and still apply version 4 with a single download.
        answeredFirst.add(new UpdateConfigItem("Withdrawn", null, -1, null, null));
        runUpdate((cloud, server) -> {
            CloudConfigTest.waitFor(() -> cloud.getConfigBean(CloudConfigTest.CONFIG).getVersion() == 4);
            assertEquals(1, server.count("/dl"));
            assertEquals(777, cloud.getService(DetectorConfigService.class).getEntity().getSampleRatio());
        });
    }

    private interface UpdateRun {
        /**
         * A custom interface so the test bodies can throw checked exceptions.
         */
        void run(CloudConfig cloud, Loopback server) throws Exception;
    }

    /** Starts the config client on version 3 of the detector config, with a check server offering version 4. */
    private void runUpdate(UpdateRun run) throws Exception {
        // Set before the client is built, so the built-in asset's signature is checked against
        // KEY.
        System.setProperty("cloudconfig.signature.key", ConfigFixtures.KEY);
        Context app = RuntimeEnvironment.getApplication();
        File dir = app.getCacheDir();
        byte[] builtIn = ConfigFixtures.database(dir, new String[]{"50", "60000", "100"});
        byte[] update = ConfigFixtures.database(dir, new String[]{"80", "30000", "777"});
        // A one-element array lets the handler, which is created before the server has a url, read
        // the url assigned just after.
        String[] download = new String[1];
        // Uris starting with /dl get the update database. Every other request is treated as a
        // check.
        try (Loopback server = new Loopback(e -> e.uri.startsWith("/dl") ? update
                : answerCheck(e, download[0], update))) {
            download[0] = server.url("/dl");
            Context context = ConfigFixtures.withAssets(app, dir, new String[]{"detector.cfg"},
                    new byte[][]{ConfigFixtures.asset(CloudConfigTest.CONFIG, 1, 3, builtIn, ConfigFixtures.KEY)});
            CloudConfig cloud = new CloudConfig(context, "7", server.url("/check"),
                    Collections.singletonList("detector.cfg"), true, new Logger(LogLevel.VERBOSE, "cloud"));
            run.run(cloud, server);
        }
    }
}

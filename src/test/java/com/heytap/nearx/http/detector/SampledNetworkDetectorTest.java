/*
 * Checks that SampledNetworkDetector stops reporting once a cap is reached. A signed detector
 * configuration is installed as an asset and loaded through CloudConfig. Eight detections are then
 * started one after another. Each result map is collected through the listener, and the test waits
 * for each report before starting the next call.
 */
package com.heytap.nearx.http.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.heytap.cache.LogLevel;
import com.heytap.cache.Logger;
import com.heytap.nearx.cloudconfig.CloudConfig;
import com.heytap.nearx.cloudconfig.CloudConfigTest;
import com.heytap.nearx.cloudconfig.ConfigFixtures;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SampledNetworkDetectorTest {
    @Test
    public void detectionsAreReportedUpToTheDailyCap() throws Exception {
        // The same key signs the asset built below, so it must be set before that asset and
        // CloudConfig are created.
        System.setProperty("cloudconfig.signature.key", ConfigFixtures.KEY);
        Context app = RuntimeEnvironment.getApplication();
        File dir = app.getCacheDir();
        byte[] db = ConfigFixtures.database(dir, new String[]{"2", "60000", "100000"});
        Context context = ConfigFixtures.withAssets(app, dir, new String[]{"detector.cfg"},
                new byte[][]{ConfigFixtures.asset("DetectorConfigService", 1, 1, db, ConfigFixtures.KEY)});
        CloudConfig cloud = new CloudConfig(context, "7", "", Collections.singletonList("detector.cfg"), true,
                new Logger(LogLevel.VERBOSE, "probe"));
        // The detector is built only once the DetectorConfigService bean's state is above zero, so
        // it starts with the configuration already loaded.
        CloudConfigTest.waitFor(() -> cloud.getConfigBean("DetectorConfigService").getState() > 0);

        SampledNetworkDetector detector = new SampledNetworkDetector(context, "probe", cloud, Executors.newSingleThreadExecutor(),
                (byte) 0);
        // A copy-on-write list is used because the listener may add from the executor's thread
        // while this thread reads the size.
        List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 8; i++) {
            int before = reports.size();
            detector.detectWithListener("api.example.test", Collections.singletonList("unknown-probe"),
                    (name, results) -> reports.add(results));
            // Waits at most 20 × 50 ms = 1 s per call. Calls past the cap never report, so each of
            // them costs the full second rather than hanging the test.
            for (int wait = 0; wait < 20 && reports.size() == before; wait++) {
                Thread.sleep(50);
            }
        }
        // Only two of the eight calls report, and each result map is keyed by the probe name
        // passed in.
        assertEquals(2, reports.size());
        assertTrue(reports.get(0).containsKey("unknown-probe"));
    }
}

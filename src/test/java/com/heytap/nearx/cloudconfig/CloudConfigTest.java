/*
 * Loads a built-in detector config from a signed asset and checks typed access to it. start writes
 * a one-row database with the values 50, 60000 and 100000, wraps it in an asset signed with the
 * given key, and serves it as detector.cfg through a wrapped context. It then builds the client
 * with an empty check url. setUp first sets the system property holding the signing key the client
 * is expected to check against. With the matching key the state turns ready and the row's values
 * come back through the service. With another key the state stays 0.
 */
package com.heytap.nearx.cloudconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.heytap.cache.LogLevel;
import com.heytap.cache.Logger;
import com.heytap.nearx.cloudconfig.bean.ConfigStatus;
import com.heytap.nearx.http.detector.config.DetectorConfigService;
import com.heytap.nearx.http.detector.config.DetectorEntity;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kotlin.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {
    /**
     * The same id goes into the asset header and into getConfigBean lookups, and ConfigUpdateTest
     * uses it too.
     */
    static final String CONFIG = "DetectorConfigService";
    private Context app;
    private File dir;

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s. It returns quietly on timeout and leaves the
        // failure to the caller's assertions.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    @Before
    public void setUp() {
        System.setProperty("cloudconfig.signature.key", ConfigFixtures.KEY);
        app = RuntimeEnvironment.getApplication();
        dir = app.getCacheDir();
    }

    private CloudConfig start(String key) throws Exception {
        // The three values fill data1 to data3. The tests expect them back as max records, update
        // period and sample ratio.
        byte[] db = ConfigFixtures.database(dir, new String[]{"50", "60000", "100000"});
        Context context = ConfigFixtures.withAssets(app, dir, new String[]{"detector.cfg"},
                new byte[][]{ConfigFixtures.asset(CONFIG, 1, 3, db, key)});
        return new CloudConfig(context, "7", "", Collections.singletonList("detector.cfg"), true,
                new Logger(LogLevel.VERBOSE, "cloud"));
    }

    @Test
    public void builtInConfigLoadsAndItsTypedInterfaceIsQueriedAndObserved() throws Exception {
        CloudConfig cloud = start(ConfigFixtures.KEY);
        waitFor(() -> ConfigStatus.isReady(cloud.getConfigBean(CONFIG).getState()));
        DetectorConfigService service = cloud.getService(DetectorConfigService.class);

        DetectorEntity entity = service.getEntity();
        assertEquals(50, entity.getMaxRecordsNum());
        assertEquals(60000, entity.getUpdatePeriod());

        AtomicReference<DetectorEntity> seen = new AtomicReference<>();
        CountDownLatch delivered = new CountDownLatch(1);
        // A subscriber is expected to get the current value without any further update. The latch
        // waits up to 5 s for it.
        service.getObservable().subscribe(value -> {
            seen.set(value);
            delivered.countDown();
            return Unit.INSTANCE;
        });
        assertTrue(delivered.await(5, TimeUnit.SECONDS));
        assertEquals(100000, seen.get().getSampleRatio());
    }

    @Test
    public void assetSignedWithAnotherKeyIsNotLoaded() throws Exception {
        CloudConfig cloud = start("another key");
        // A rejected asset leaves the state at 0, so there is no change to poll for. The test
        // gives loading half a second before it checks.
        Thread.sleep(500);
        assertEquals(0, cloud.getConfigBean(CONFIG).getState());
        // The service still answers, and the entity holds 0 because no row was loaded.
        assertEquals(0, cloud.getService(DetectorConfigService.class).getEntity().getSampleRatio());
    }
}

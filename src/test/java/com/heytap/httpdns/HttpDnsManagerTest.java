/*
 * Tests HTTP DNS resolution through the center's lookup against a Loopback server. A host listed
 * in the /dnlist answer is resolved by a /d?dn= query, stored in the DAO and in memory, reused
 * while fresh, refreshed once stale and marked when a connect fails; other hosts go to the system
 * lookup. Setup registers a fixed device component, resets the DAO singleton and builds the
 * manager with a direct executor. Background work therefore finishes inside each call, and request
 * counts can be asserted right after.
 */
package com.heytap.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.heytap.Loopback;
import com.heytap.cache.LogLevel;
import com.heytap.cache.Logger;
import com.heytap.cache.model.DnsType;
import com.heytap.cache.model.LookupResult;
import com.heytap.common.interfaces.DeviceComponent;
import com.heytap.httpdns.dnsList.AddressInfo;
import com.heytap.httpdns.env.HttpDnsConfig;
import com.heytap.httpdns.env.ServerConfig;
import com.heytap.httpdns.external.ExternalDnsConfig;
import com.heytap.nearx.taphttp.core.HeyCenter;
import com.heytap.store.CacheStore;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsManagerTest {
    private static final String HOST = "api.example.test";

    /** Runs each task on the caller's thread. */
    static final class DirectExecutor extends AbstractExecutorService {
        public void execute(Runnable task) {
            task.run();
        }

        public void shutdown() {
        }

        public List<Runnable> shutdownNow() {
            return Collections.emptyList();
        }

        public boolean isShutdown() {
            return false;
        }

        public boolean isTerminated() {
            return false;
        }

        /**
         * Reports termination at once, since every task has already run inside execute.
         */
        public boolean awaitTermination(long timeout, TimeUnit unit) {
            return true;
        }
    }

    private Loopback dnsServer;
    private HeyCenter center;
    private HttpDnsManager manager;
    private HttpDnsDao store;
    /**
     * Body of the /d?dn= reply: a unit line, then one line per address with four comma-separated
     * fields; volatile because a test replaces it before a server thread reads it.
     */
    private volatile String answer = "unit=u1\n10.0.0.7,443,5,60\n10.0.0.8,443,1,60\n";

    @Before
    public void setUp() throws Throwable {
        // /dnlist returns just HOST, the /d?dn= query for HOST returns answer, and anything else
        // gets 404.
        dnsServer = new Loopback(e -> e.uri.startsWith("/dnlist") ? HOST + "\n"
                : e.uri.startsWith("/d?dn=" + HOST) ? answer : null);
        Context context = RuntimeEnvironment.getApplication();
        Logger logger = new Logger(LogLevel.VERBOSE, "dns");
        center = new HeyCenter(context, logger);
        center.regComponent(DeviceComponent.class, new DeviceComponent() {
            public String getDeviceModel() {
                return "model";
            }

            public String getRomVersion() {
                return "rom";
            }

            public String getOsVersion() {
                return "15";
            }

            // This carrier name is the key that queryAddressInfo uses in the first test.
            public String getCarrierName() {
                return "carrier";
            }
        });
        // Clears the DAO singleton so each test's store is created from this test's context.
        HttpDnsDao.setInstance(null);
        store = HttpDnsDao.InstanceProvider.create(context, logger, "app", "key");
        // The single DNS server URL is the loopback root with an empty path, so requests go to
        // paths such as /dnlist and /d?dn= on it.
        manager = new HttpDnsManager(center, new ServerConfig(Collections.singletonList(dnsServer.url(""))),
                new HttpDnsConfig(true, false, Collections.<String>emptyList(), "CN", "1.0", "app"),
                new ExternalDnsConfig(false, null, null, null, null), store,
                context.getSharedPreferences("dns", Context.MODE_PRIVATE), new CacheStore(), new DirectExecutor());
    }

    @After
    public void tearDown() {
        dnsServer.close();
    }

    @Test
    public void whiteListedHostIsResolvedByTheDnsServerCachedAndRefreshedWhenStale() throws Exception {
        assertTrue(manager.isWhiteListed(HOST));
        LookupResult result = center.lookup(HOST, 443);
        assertEquals("10.0.0.7", result.getIpList().get(0).getIp());
        center.lookup(HOST, 443);
        // The second lookup is answered from cache, so the query count stays at 1.
        assertEquals(1, dnsServer.count("/d?"));

        AddressInfo stored = store.queryAddressInfo(HOST, DnsType.TYPE_HTTP, "carrier");
        assertNotNull(stored);
        assertEquals(2, stored.getIpList().size());

        // At the current time the entry is fresh and no refresh happens; 61,000 ms later it is
        // stale, refreshIfNeeded returns true and the server receives a second query.
        assertFalse(manager.refreshIfNeeded(HOST, "10.0.0.7", System.currentTimeMillis(), ""));
        assertTrue(manager.refreshIfNeeded(HOST, "10.0.0.7", System.currentTimeMillis() + 61_000L, ""));
        assertEquals(2, dnsServer.count("/d?"));
    }

    @Test
    public void anAnswerLineWithoutAllItsFieldsIsSkipped() throws Exception {
        // The first address line has only two of the four fields.
        answer = "unit=u1\n10.0.0.9,443\n10.0.0.7,443,5,60\n";
        LookupResult result = center.lookup(HOST, 443);
        assertEquals(1, result.getIpList().size());
        assertEquals("10.0.0.7", result.getIpList().get(0).getIp());
    }

    @Test
    public void otherHostsUseTheSystemLookup() throws Exception {
        LookupResult result = center.lookup("localhost", 80);
        assertFalse(result.getIpList().isEmpty());
        // localhost is not on the white list, so the DNS server sees no query.
        assertEquals(0, dnsServer.count("/d?"));
    }

    @Test
    public void failedConnectIsRecordedOnTheAddress() throws Exception {
        center.lookup(HOST, 443);
        manager.handleConnectResult(HOST, 443, "10.0.0.7", false, "refused");
        AddressInfo info = manager.getCacheManager().getAddressInfo(HOST);
        assertEquals(1, info.getIpList().get(0).getFailCount());
    }
}

/*
 * Tests IP sorting strategies driven by cloud configuration. Setup builds a signed config asset
 * holding a per-host strategy table and a priority row, loads it through CloudConfig and
 * initialises the switcher with it. A lookup interceptor added after the switcher's own returns
 * the same three addresses every time: one IPv6, one marked failed and one plain IPv4. The tests
 * therefore differ only in the host looked up.
 */
package com.heytap.ipswitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.heytap.cache.LogLevel;
import com.heytap.cache.Logger;
import com.heytap.cache.interceptor.Observer;
import com.heytap.cache.model.LookupResult;
import com.heytap.ipswitcher.sort.IpSortStrategy;
import com.heytap.ipswitcher.sort.Ipv4FilterStrategy;
import com.heytap.ipswitcher.sort.SortedIpStrategy;
import com.heytap.nearx.cloudconfig.CloudConfig;
import com.heytap.nearx.cloudconfig.CloudConfigTest;
import com.heytap.nearx.cloudconfig.ConfigFixtures;
import com.heytap.nearx.taphttp.core.HeyCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.httpdns.IpInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IpSwitcherTest {
    private HeyCenter center;
    private IpSwitcherImpl switcher;

    @Before
    public void setUp() throws Exception {
        // The signing key comes from a system property, which is set before the config is loaded.
        System.setProperty("cloudconfig.signature.key", ConfigFixtures.KEY);
        Context app = RuntimeEnvironment.getApplication();
        File dir = app.getCacheDir();
        byte[] db = ConfigFixtures.database(dir,
                new String[]{"v4.example.test", IpSortStrategy.StrategyNames.getIpv4FilterName()},
                new String[]{"api.example.test", IpSortStrategy.StrategyNames.getSortedName()},
                new String[]{"", "", "10.0.0.9", "50"});
        Context context = ConfigFixtures.withAssets(app, dir, new String[]{"ip.cfg"},
                new byte[][]{ConfigFixtures.asset("IpStrategyService", 1, 1, db, ConfigFixtures.KEY)});
        Logger logger = new Logger(LogLevel.VERBOSE, "ip");
        CloudConfig cloud = new CloudConfig(context, "7", "", Collections.singletonList("ip.cfg"), true, logger);
        center = new HeyCenter(context, logger);
        switcher = (IpSwitcherImpl) IpSwitcher.IpSwitcherFactory.create();
        // The config loads in the background, so this waits until the bean's state is positive
        // before the switcher reads it.
        CloudConfigTest.waitFor(() -> cloud.getConfigBean("IpStrategyService").getState() > 0);
        switcher.init(cloud, center, "7");
        switcher.registerInterceptors(center);
        center.addLookupInterceptors(chain -> {
            IpInfo failed = new IpInfo(chain.request().getTarget().getHost(), 1, "", "10.0.0.8", 443, 9, 60, "");
            failed.markFailed(2, 1L, "refused");
            return new LookupResult(new ArrayList<>(Arrays.asList(
                    new IpInfo("h", 1, "", "::1", 443, 1, 60, ""), failed,
                    new IpInfo("h", 1, "", "10.0.0.9", 443, 1, 60, ""))));
        });
        // Waits until the switcher gives a non-empty answer for api.example.test, so no test runs
        // before the config is in use.
        CloudConfigTest.waitFor(() -> switcher.resolveHost("api.example.test").length() > 0);
    }

    private static List<String> ips(LookupResult result) {
        List<String> ips = new ArrayList<>();
        for (IpInfo info : result.getIpList()) {
            ips.add(info.getIp());
        }
        return ips;
    }

    @Test
    public void hostStrategyFiltersToIpv4() throws Exception {
        LookupResult result = center.lookup("v4.example.test", 443);
        assertTrue(result.getSortStrategy() instanceof Ipv4FilterStrategy);
        // The filter drops ::1 and keeps both IPv4 addresses, and the host's strategy sets a delay
        // of 100.
        assertEquals(100, result.getDelay());
        assertEquals(2, result.getIpList().size());
        assertTrue(ips(result).containsAll(Arrays.asList("10.0.0.8", "10.0.0.9")));
    }

    @Test
    public void failedAddressIsDemoted() throws Exception {
        LookupResult result = center.lookup("api.example.test", 443);
        assertTrue(result.getSortStrategy() instanceof SortedIpStrategy);
        assertEquals("10.0.0.8", ips(result).get(2));
        assertEquals(50, switcher.getHostPriority("10.0.0.9"));
    }

    @Test
    public void unknownHostKeepsAllAddressesWithTheFallbackDelay() throws Exception {
        LookupResult result = center.lookup("other.example.test", 443);
        // A host with no strategy row gets the fallback delay of 120, and all three addresses are
        // kept.
        assertEquals(120, result.getDelay());
        assertEquals(3, result.getIpList().size());
    }
}

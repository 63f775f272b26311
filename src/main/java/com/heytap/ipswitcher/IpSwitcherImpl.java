/*
 * Connects the ip switching logic to the HTTP core. init registers this object for core events,
 * builds the ip config for a product, keeps that config as the resolver and creates the stats
 * reporter. The interceptor added by registerInterceptors calls back here for the host address and
 * per-ip priority. CONNECTED events pass the connected ip on to the resolver. Until init runs, the
 * resolver and reporter are both null, so lookups use the default address, priorities are 0 and no
 * stats are sent.
 */
package com.heytap.ipswitcher;

import com.heytap.cache.EventType;
import com.heytap.cache.event.CallContext;
import com.heytap.cache.event.Listener;
import com.heytap.ipswitcher.config.IpConfig;
import com.heytap.ipswitcher.config.IpConfigFactory;
import com.heytap.ipswitcher.sort.IpSortStrategy;
import com.heytap.nearx.cloudconfig.CloudConfig;
import com.heytap.nearx.taphttp.core.HeyCenter;
import com.heytap.nearx.taphttp.statitics.HttpStatHelper;
import com.heytap.nearx.taphttp.statitics.StatisticCallback;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import kotlin.TuplesKt;

public final class IpSwitcherImpl implements Listener, IpSwitcher {

    private static short[] ENCODED_STRINGS = {8202, 8205, 8209, 8214, 8236, 8195, 8207, 8199, 6835, 6816, 6835, 6840,
            6818, 4288, 4290, 4303, 4303, 7601, 7612, 7604, 5626, 5627, 5627, 5627, 5625, 1298, 1301, 1289, 1294, 1553,
            1556, 1556, 1538, 1557, 1539, 1539, 3626, 3633, 3624, 3624, 3684, 3623, 3621, 3626, 3626, 3627, 3632, 3684,
            3622, 3617, 3684, 3623, 3621, 3639, 3632, 3684, 3632, 3627, 3684, 3626, 3627, 3626, 3689, 3626, 3633, 3624,
            3624, 3684, 3632, 3645, 3636, 3617, 3684, 3630, 3621, 3634, 3621, 3690, 3626, 3617, 3632, 3690, 3597, 3626,
            3617, 3632, 3607, 3627, 3623, 3631, 3617, 3632, 3589, 3616, 3616, 3638, 3617, 3639, 3639, 3798, 3801, 3802,
            3776, 3793, 3830, 3802, 3803, 3795, 3804, 3794, 3830, 3777, 3783, 3801, 8592, 8605, 8577, 8588, 8601, 8584,
            8635, 8605, 8598, 8588, 8605, 8586, 4173, 4175, 4178, 4185, 4168, 4190, 4169, 4212, 4185, 4134, 4139, 4151,
            4154, 4143, 4158, 4109, 4139, 4128, 4154, 4139, 4156, 8303, 8298, 8298, 8316, 8299, 8317, 8317};

    /**
     * Written by init and read on event and lookup threads. Most readers copy it into a local, so
     * a single null check covers the call made through it.
     */
    private volatile IpResolver listener;

    /**
     * Read by IpSelectionInterceptor through getStatHelper. It stays null before init, and callers
     * check for that.
     */
    private volatile StatReporter statHelper;

    public final StatReporter getStatHelper() {
        return statHelper;
    }

    @Override
    public final void dispatch(EventType type,
                                  CallContext taskInfoFactory,
                                  Object... params) {
        switch (type) {
            case CONNECTED:
                // Only a CONNECTED event whose first argument is an InetSocketAddress is handled.
                // Any other event or argument is ignored.
                if (!(params.length == 0) && params[0] instanceof InetSocketAddress) {
                    InetSocketAddress address = (InetSocketAddress) params[0];
                    InetAddress netAddress = address.getAddress();
                    // An unresolved socket address has no InetAddress, so ip becomes the empty
                    // string instead of null.
                    String ip = (netAddress != null ? netAddress.getHostAddress() : null);
                    if (ip == null) {
                        ip = "";
                    }

                    IpResolver resolver = listener;
                    if (resolver != null) {
                        resolver.onAddressChanged(ip);
                    }
                    StatReporter stat = statHelper;
                    if (stat != null) {
                        String hostname = "";
                        netAddress = address.getAddress();
                        if (netAddress != null) {
                            // getHostName may perform a reverse name lookup, so this step can
                            // block the dispatching thread while a reporter is set.
                            hostname = netAddress.getHostName();
                            if (hostname == null) {
                                hostname = "";
                            }
                        }
                        stat.logEvent(decode(20, 25, 5579), TuplesKt.to(decode(25, 29, 1402), hostname),
                                TuplesKt.to(decode(29, 36, 1648), ip));
                    }
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * An empty ip or a missing resolver returns 0, which leaves the entry's score equal to its own
     * weight.
     */
    public final int getHostPriority(String ip) {
        if (ip.length() == 0) {
            return 0;
        }
        IpResolver resolver = listener;
        return resolver != null ? resolver.getWeight(ip) : 0;
    }

    @Override
    public final void init(CloudConfig cloudConfig, HeyCenter heyCenter, String productId) {
        heyCenter.registerEvent(this);
        IpConfig configurationListener = IpConfigFactory.create(productId, heyCenter, cloudConfig);
        configurationListener.init();
        // The cast requires the object from IpConfigFactory to also implement IpResolver.
        // Otherwise init throws ClassCastException, after the event registration and config init
        // have already happened.
        listener = (IpResolver) configurationListener;
        StatisticCallback component = heyCenter.getComponent(StatisticCallback.class);
        // Built from the core's context, logger and StatisticCallback component, together with the
        // fixed APP_CODE.
        statHelper = new StatReporter(heyCenter.getContext(), HttpStatHelper.APP_CODE, component, heyCenter.getLogger());
    }

    @Override
    public final void registerInterceptors(HeyCenter heyCenter) {
        // Each call adds a new interceptor instance, so calling it twice registers two.
        heyCenter.addLookupInterceptors(new IpSelectionInterceptor(this, heyCenter.getLogger()));
    }

    public final String resolveHost(final String domain) {
        if (this.listener == null) {
            // Before init there is no resolver, so the strategy's default address is used.
            return IpSortStrategy.Defaults.defaultIp();
        }
        return this.listener.resolveAddress(domain);
    }

    // Strings are stored XOR-encoded.
    private static String decode(int start, int end, int key) {
        // Takes its values from this class's own ENCODED_STRINGS, so the offsets are valid only
        // against this array.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED_STRINGS[start + i] ^ key);
        }
        return new String(chars);
    }

}

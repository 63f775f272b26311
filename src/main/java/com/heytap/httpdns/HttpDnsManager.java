/*
 * Wires an HTTP DNS layer into a HeyCenter: the constructor builds the device resource, server
 * host manager, white list and, when HTTP DNS is enabled, the cache, domain-unit and DNS-list
 * managers, and registers lookup interceptors plus request and response header hooks. Request
 * headers come from buildHeaders and response headers flow to a lazily created DnsHeaderHelper.
 * Connection outcomes from handleConnectResult update the cached per-IP success and failure state
 * and may trigger an asynchronous address refresh. Most queries go through the white list first.
 * The cache manager stays null when HTTP DNS is disabled, and every method that uses it checks for
 * that.
 */
package com.heytap.httpdns;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import com.heytap.cache.Logger;
import com.heytap.cache.model.DnsType;
import com.heytap.common.interfaces.DeviceComponent;
import com.heytap.common.interfaces.DnsHandler;
import com.heytap.common.interfaces.IpAddressService;
import com.heytap.common.interfaces.RequestHeaderHandler;
import com.heytap.common.interfaces.ResponseHeaderInterceptor;
import com.heytap.common.util.DefValueUtil;
import com.heytap.cache.util.TimeUtil;
import com.heytap.httpdns.cache.DnsCacheInterceptor;
import com.heytap.httpdns.cache.DnsCacheManager;
import com.heytap.httpdns.dnsList.AddressInfo;
import com.heytap.httpdns.dnsList.DnsListManager;
import com.heytap.httpdns.domainUnit.DomainUnitManager;
import com.heytap.httpdns.env.DeviceResource;
import com.heytap.httpdns.env.HttpDnsConfig;
import com.heytap.httpdns.env.ServerConfig;
import com.heytap.httpdns.external.ExternalDnsConfig;
import com.heytap.httpdns.external.ExternalDnsService;
import com.heytap.httpdns.external.StatHandler;
import com.heytap.httpdns.header.DnsHeaderHelper;
import com.heytap.httpdns.serverHost.DnsServerClient;
import com.heytap.httpdns.serverHost.ServerHostGetter;
import com.heytap.httpdns.serverHost.ServerHostManager;
import com.heytap.httpdns.whilteList.WhiteListInterceptor;
import com.heytap.httpdns.whilteList.WhiteListManager;
import com.heytap.nearx.taphttp.core.HeyCenter;
import com.heytap.nearx.taphttp.statitics.HttpStatHelper;
import com.heytap.store.CacheStore;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import okhttp3.httpdns.IpInfo;

public final class HttpDnsManager implements DnsHandler {
    /**
     * Each string is read by decode as a slice of this table, with every entry XORed against a
     * per-call key.
     */
    private static short[] encodedStrings = {3428, 3438, 3443, 3411, 3429, 3442, 3446, 3433, 3427, 3429, 3395, 3436, 3433, 3429,
            3438, 3444, 999, 941, 1016, 1003, 997, 567, 572, 547, 562, 536, 561, 574, 564, 572, 565, 546, 7598, 7596,
            7613, 7566, 7589, 7610, 7595, 7553, 7592, 7591, 7597, 7589, 7596, 7611, 7649, 7648, 7557, 7594, 7590, 7588,
            7654, 7585, 7596, 7600, 7613, 7592, 7609, 7654, 7585, 7613, 7613, 7609, 7597, 7591, 7610, 7654, 7594, 7590,
            7588, 7588, 7592, 7591, 7597, 7654, 7566, 7610, 7589, 7595, 7553, 7592, 7591, 7597, 7589, 7596, 7611, 7666,
            4052, 4057, 4037, 4095, 4057, 4050, 4040, 4057, 4046, 3843, 3848, 3856, 3888, 3847, 3860, 8504, 8484, 8484,
            8480, 8468, 8510, 8483, 8467, 8511, 8510, 8502, 8505, 8503, 2139, 2134, 2134, 2132, 2143, 2126, 2174, 2132,
            2121, 2169, 2133, 2132, 2140, 2131, 2141, 10080, 10090, 10103, 10048, 10085, 10091, 7050, 7049, 7098, 7062,
            7063, 7071, 7056, 7070, 3667, 3668, 3656, 3663, 4272, 4279, 4265, 8828, 8817, 8821, 8816, 8817, 8806, 8787,
            8817, 8800, 4392, 4413, 4396, 4433, 4411, 4399, 4400, 4414, 6026, 6061, 6070, 6129, 6063, 6078, 6061, 6060,
            6074, 6135, 6058, 6061, 6067, 6134, 1724, 1723, 1703, 1696, 4317, 4305, 4304, 4304, 4343, 4302, 2417, 2406,
            2406, 2427, 2406, 2393, 2407, 2419, 3629, 3594, 3585, 3600, 3621, 3584, 3584, 3606, 3585, 3607, 3607, 3658,
            3587, 3585, 3600, 3622, 3613, 3626, 3589, 3593, 3585, 3660, 3597, 3600, 3658, 3597, 3604, 3661, 703, 643,
            643, 647, 691, 665, 644, 692, 664, 645, 658, 7023, 7011, 7024, 7017, 6946, 7019, 7026, 6946, 7025, 7031,
            7009, 7009, 7015, 7025, 7025, 6968, 326, 378, 378, 382, 330, 352, 381, 333, 353, 380, 363, 2465, 2477, 2494,
            2471, 2540, 2437, 2460, 2540, 2474, 2477, 2469, 2464, 2473, 2472, 2550, 5805, 5802, 5812, 4778, 4787, 5893,
            5906, 5906, 5903, 5906, 4227, 4228, 4250, 4225, 4248, 6161, 6150, 6160, 6166, 6159, 6167, 1575, 1568, 1596,
            1595, 3342, 3332, 3391, 3332, 3331, 3358, 3385, 3343, 3358, 2481, 2492, 2485, 2464, 8775, 8768, 8796, 8795,
            3897, 3902, 3872, 8049, 8054, 8045, 8476, 8456, 8471, 8473, 8484, 8477, 8468, 8457, 8472, 8478, 8484, 8471,
            8468, 8472, 8474, 8471, 8484, 8479, 8469, 8456, 8484, 5368, 5357, 5372, 5249, 5375, 5353, 5368, 558, 553,
            565, 562, 3493, 3504, 3489, 3548, 3490, 3508, 3493, 3447, 3402, 3408, 3409, 3392, 3336, 3425, 3396, 3409,
            3396, 7356, 5964, 4899, 4991, 4963, 4962, 4984, 4907, 4970, 4984, 4907, 4961, 4970, 4989, 4970, 4901, 4967,
            4970, 4965, 4972, 4901, 4952, 4991, 4985, 4962, 4965, 4972, 4898, 4901, 4972, 4974, 4991, 4937, 4978, 4991,
            4974, 4984, 4899, 4968, 4963, 4970, 4985, 4984, 4974, 4991, 4898, 3771, 3736, 3722, 3740, 3791, 3789, 3799,
            3740, 3735, 3738, 3734, 3741, 3740, 3793, 3723, 3734, 3724, 3725, 3740, 3773, 3736, 3725, 3736, 3799, 11999,
            3772, 3775, 3768, 3756, 3765, 3757, 3801, 3734, 3723, 3801, 3771, 3736, 3722, 3740, 3791, 3789, 3799, 3767,
            3766, 3750, 3758, 3755, 3768, 3753, 3792, 6128, 6123, 6130, 6130, 6078, 6141, 6143, 6128, 6128, 6129, 6122,
            6078, 6140, 6139, 6078, 6141, 6143, 6125, 6122, 6078, 6122, 6129, 6078, 6128, 6129, 6128, 6067, 6128, 6123,
            6130, 6130, 6078, 6122, 6119, 6126, 6139, 6078, 6132, 6143, 6120, 6143, 6064, 6130, 6143, 6128, 6137, 6064,
            6093, 6122, 6124, 6135, 6128, 6137, 4564, 4563, 4559, 4552, 4837, 4834, 4862, 4857, 216, 223, 195, 196};

    private final HeyCenter heyCenter;
    private final ServerConfig dnsConfig;
    private final HttpDnsConfig config;
    private final ExternalDnsConfig appConfig;
    private final HttpDnsDao cacheProvider;
    private final SharedPreferences preferences;
    private final CacheStore cacheStore;
    private final ExecutorService executor;
    private final DeviceResource dataSource;
    /**
     * Assigned only in the constructor; the lazily built server client reads it through
     * getServerHost, so it must be set before that client is first created.
     */
    private ServerHostManager serverHost;
    private final WhiteListManager whiteList;
    /**
     * Null unless config.enableHttpDns() was true at construction; callers treat null as "no
     * cached data" and return false or a null unit.
     */
    private DnsCacheManager cacheManager;
    private DomainUnitManager domainUnitManager;
    private DnsListManager dnsListManager;
    /**
     * Holds the DnsHeaderHelper, created on the first getHeaderHelper call rather than in the
     * constructor, because the helper takes this manager.
     */
    private final Lazy lazyHeaderHelper;

    public HttpDnsManager(HeyCenter heyCenter, ServerConfig serverConfig, HttpDnsConfig dnsConfig,
            ExternalDnsConfig appInfo, HttpDnsDao cacheProvider, SharedPreferences preferences,
            CacheStore cacheStore, ExecutorService executor) throws Throwable {
        this.heyCenter = heyCenter;
        this.dnsConfig = serverConfig;
        this.config = dnsConfig;
        this.appConfig = appInfo;
        this.cacheProvider = cacheProvider;
        this.preferences = preferences;
        this.cacheStore = cacheStore;
        this.executor = executor;
        // A missing DeviceComponent stops construction with an NPE, since DeviceResource needs it.
        DeviceComponent device = heyCenter.getComponent(DeviceComponent.class);
        if (device == null) {
            Intrinsics.throwNpe();
        }
        HttpStatHelper statHelper = heyCenter.getComponent(HttpStatHelper.class);
        // When no executor is passed, the shared HeyCenter IO pool is used, both here and for
        // ExternalDnsService below.
        dataSource = new DeviceResource(heyCenter.getContext(), heyCenter.getLogger(), this.preferences, device,
                this.executor == null ? HeyCenter.Companion.getIOExcPool() : this.executor);
        serverHost = new ServerHostManager(this.dnsConfig, this.config, dataSource, this.cacheProvider, statHelper);

        // shared client for the white list and the cache manager, created on first use
        final class DnsServerClientInitializer extends Lambda implements Function0 {
            DnsServerClientInitializer() {
                super(0);
            }

            @Override
            public final Object invoke() {
                // Runs on the first getValue call, which happens just below, after serverHost has
                // been assigned.
                ServerConfig serverEnv = HttpDnsManager.this.dnsConfig;
                Logger logger = getDataSource().getLogger();
                CacheStore store = HttpDnsManager.this.cacheStore;
                ServerHostManager host = getServerHost();
                if (host == null) {
                    Intrinsics.throwNpe();
                }
                ServerHostGetter getter = ServerHostGetter.Companion.create(HttpDnsManager.this.dnsConfig, host);
                return new DnsServerClient(serverEnv, logger, store, getter);
            }
        }
        Lazy serverClient = LazyKt.lazy(new DnsServerClientInitializer());
        // Reading the lazy value here forces the client's creation during construction.
        DnsServerClient whiteListClient = (DnsServerClient) serverClient.getValue();
        if (whiteListClient == null) {
            Intrinsics.throwNpe();
        }
        whiteList = new WhiteListManager(this.dnsConfig, this.config, dataSource, this.cacheProvider, whiteListClient,
                statHelper);
        // White-list initialization runs on the IO executor, so the constructor can return before
        // the inner white list has been loaded.
        dataSource.getIoExecutor().execute(new Runnable() {
            @Override
            public final void run() {
                getWhiteList().initialize(HttpDnsManager.this.config.getInnerWhiteList());
            }
        });
        // The white-list interceptor is registered before the cache interceptor, so it is added
        // first to HeyCenter's lookup chain.
        heyCenter.addLookupInterceptors(new WhiteListInterceptor(whiteList, heyCenter.getLogger()));
        if (this.config.enableHttpDns()) {
            // A second getValue returns the same instance the white list received, so both
            // managers share one server client.
            DnsServerClient cacheClient = (DnsServerClient) serverClient.getValue();
            if (cacheClient == null) {
                Intrinsics.throwNpe();
            }
            DnsCacheManager manager = new DnsCacheManager(this.dnsConfig, this.config, dataSource, this.cacheProvider,
                    cacheClient, statHelper);
            heyCenter.addLookupInterceptors(new DnsCacheInterceptor(manager, heyCenter.getLogger(), appConfig.isEnabled()));
            cacheManager = manager;
            domainUnitManager = new DomainUnitManager(this.config, dataSource, this.cacheProvider, statHelper);
            dnsListManager = new DnsListManager(this.config, dataSource, this.cacheProvider);
        }
        if (appConfig.isEnabled()) {
            ExternalDnsService.Companion.init(dataSource.getContext(), appConfig.getAppId(), appConfig.getAppKey(),
                    appConfig.getAppSecret(), this.executor == null ? HeyCenter.Companion.getIOExcPool() : this.executor);
        }
        // Every outgoing request URL is routed to buildHeaders, and every response to
        // applyResponseHeader.
        heyCenter.addRequestHeaderHandle(new RequestHeaderHandler() {
            @Override
            public final Map<String, String> handleRequestHeader(String url) {
                return buildHeaders(url);
            }
        });
        heyCenter.addResponseHeaderInterceptors(new ResponseHeaderInterceptor() {
            @Override
            public final void handleResponseHeader(String url, Function1<? super String, String> headerGetter) {
                applyResponseHeader(url, headerGetter);
            }
        });
        final class HeaderHelperInitializer extends Lambda implements Function0 {
            HeaderHelperInitializer() {
                super(0);
            }

            @Override
            public final Object invoke() {
                return new DnsHeaderHelper(HttpDnsManager.this);
            }
        }
        lazyHeaderHelper = LazyKt.lazy(new HeaderHelperInitializer());
    }

    /**
     * Builds the extra request headers for a URL. A URL with no host, or an empty one, gets MapsKt.emptyMap()
     * and none of the headers below.
     */
    public final Map<String, String> buildHeaders(String url) {
        // Uri.parse does not validate the URL, so a URL with no host, or an empty host, yields the
        // empty map.
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        CharSequence sequence = host;
        if (sequence == null || sequence.length() == 0) {
            return MapsKt.emptyMap();
        }
        Map<String, String> headers = new LinkedHashMap<>();
        // The preference key is a fixed prefix plus the host and defaults to false; only when it
        // is true for this host are the empty header and the unit header both skipped.
        if (!dataSource.getSharedPreferences().getBoolean(decode(330, 351, 8571).concat(String.valueOf(host)), false)) {
            headers.put(decode(351, 358, 5292), "");
            DnsCacheManager manager = this.cacheManager;
            String dnUnit;
            if (manager != null) {
                dnUnit = manager.getDnUnit(host);
            } else {
                dnUnit = null;
            }
            if (dnUnit != null) {
                // A unit equal to the default unit is not sent, so only non-default units add a
                // header.
                if (!Intrinsics.areEqual(dnUnit, DomainUnitManager.getDefaultUnit())) {
                    headers.put(decode(362, 369, 3569), dnUnit);
                }
            }
        }
        // Headers from the helper are added afterwards and replace any earlier entry with the same
        // name.
        headers.putAll(getHeaderHelper().getRequestHeaders(host));
        String key = decode(369, 379, 3365);
        String prefix = decode(379, 380, 7309);
        String separator = decode(380, 381, 5965);
        // Joins a prefix and six fields (device model, region, ROM version, OS version, app
        // version, app id) with the separator: with fields A to F it builds prefix, sep, A, sep,
        // B, and so on up to F.
        String value = prefix + separator + dataSource.getDeviceInfo().getDeviceModel() + separator + config.getRegion()
                + separator + dataSource.getDeviceInfo().getRomVersion() + separator
                + dataSource.getDeviceInfo().getOsVersion() + separator + config.getAppVersion() + separator
                + config.getAppId();
        Charset charset = Charsets.UTF_8;
        byte[] bytes = value.getBytes(charset);
        // Flag 2 is Base64.NO_WRAP, so the value has no line breaks that would corrupt the header.
        byte[] encoded = Base64.encode(bytes, 2);
        headers.put(key, new String(encoded, Charsets.UTF_8));
        return headers;
    }

    public final boolean refreshIfNeeded(String host, String ip, long time, String extra) {
        DnsCacheManager manager = this.cacheManager;
        // Refreshes only when a cache manager exists and reports that this host, IP, time and
        // extra value call for it; otherwise the result is false.
        if (manager != null ? manager.shouldRefresh(host, ip, time, extra) : false) {
            DnsCacheManager current = this.cacheManager;
            if (current != null) {
                return current.refresh(host, false, true, false);
            }
        }
        return false;
    }

    public final boolean evictDomain(String host) {
        DnsCacheManager manager = this.cacheManager;
        if (manager != null) {
            // Differs from refreshIfNeeded and isCached only in its last argument, and skips the
            // shouldRefresh check.
            return manager.refresh(host, false, true, true);
        }
        return false;
    }

    @Override
    public final int getDnsType(String host) {
        // Resolution order: HTTP DNS disabled gives 0, a white-listed host gives 1, an IP literal
        // gives 0, then the external service's type when it is enabled, otherwise 0.
        if (!config.enableHttpDns()) {
            return 0;
        }
        IpAddressService service = HeyCenter.Companion.getService(IpAddressService.class);
        // The white-list check comes before the IP-literal test, so a white-listed host returns 1
        // even if it is an IP address.
        if (isWhiteListed(host)) {
            return 1;
        }
        if (service != null && service.verifyAsIpAddress(host)) {
            return 0;
        }
        if (appConfig.isEnabled()) {
            ExternalDnsService instance = ExternalDnsService.getInstance();
            // When the external config is enabled but no instance exists, intOrZero turns the null
            // into 0.
            return DefValueUtil.intOrZero(instance != null ? Integer.valueOf(ExternalDnsService.getDnsType(instance)) : null);
        }
        return 0;
    }

    public final ServerHostManager getServerHost() {
        return serverHost;
    }

    @Override
    public final void handleConnectResult(String host, Integer port, String ip, boolean success, String error)
            throws UnknownHostException {
        // Hosts outside the white list are ignored, so no cache state changes for them.
        if (!isWhiteListed(host)) {
            return;
        }
        DnsCacheManager manager = this.cacheManager;
        AddressInfo info;
        if (manager == null || (info = manager.getAddressInfo(host)) == null) {
            // Without cached info, a fresh HTTP-type record is built for the current carrier name
            // (empty if null) with an empty state, so the loops below find nothing to update.
            info = new AddressInfo(host, DnsType.TYPE_HTTP.getValue(),
                    DefValueUtil.stringOrEmpty(dataSource.getDeviceInfo().getCarrierName()), 0L, null, null, 0L, 120,
                    null);
        }
        String carrier = dataSource.getDeviceInfo().getCarrierName();
        DnsCacheManager currentManager = this.cacheManager;
        // Captured as final for the background task; it is the empty string when there is no cache
        // manager or unit.
        final String dnUnit = DefValueUtil.stringOrEmpty(currentManager != null ? currentManager.getDnUnit(host) : null);
        // keep the entries for the connected ip on the current carrier
        List<IpInfo> carrierMatched = new ArrayList<>();
        for (IpInfo ipInfo : info.getIpList()) {
            boolean matched = false;
            // The carrier comparison is case-sensitive (ignoreCase false).
            if (StringsKt.equals(ipInfo.getCarrier(), carrier, false)) {
                // Each cached IP string is parsed into a normalized host address before it is
                // compared with the reported ip; an UnknownHostException here propagates to the
                // caller.
                InetAddress address = InetAddress.getByName(ipInfo.getIp());
                if (Intrinsics.areEqual(address.getHostAddress(), ip)) {
                    matched = true;
                }
            }
            if (matched) {
                carrierMatched.add(ipInfo);
            }
        }
        List<IpInfo> portMatched = new ArrayList<>();
        for (IpInfo ipInfo : carrierMatched) {
            boolean matched;
            // A null port matches every entry; otherwise an entry is kept only when its port is
            // equal.
            if (port != null) {
                matched = port.intValue() == ipInfo.getPort();
            } else {
                matched = true;
            }
            if (matched) {
                portMatched.add(ipInfo);
            }
        }
        List<IpInfo> updated = new ArrayList<>();
        for (IpInfo ipInfo : portMatched) {
            // On success every match becomes the lately used IP, so the last one wins, and an
            // entry is persisted only when markSuccess returns true; on failure every match is
            // marked failed and persisted.
            if (success) {
                info.setLatelyIp(ipInfo);
                if (ipInfo.markSuccess()) {
                    updated.add(ipInfo);
                    Logger.info(dataSource.getLogger(), decode(229, 240, 759), decode(240, 256, 6914).concat(String.valueOf(ipInfo)));
                }
                continue;
            }
            ipInfo.markFailed(1, TimeUtil.now(), error);
            Logger.warn(dataSource.getLogger(), decode(256, 267, 270), decode(267, 282, 2508).concat(String.valueOf(ipInfo)));
            updated.add(ipInfo);
        }
        // Persists the changed entries, which may be an empty list, before the asynchronous
        // availability check below.
        cacheProvider.updateIpFailInfo(updated);
        final AddressInfo addressInfo = info;
        dataSource.getIoExecutor().execute(new Runnable() {
            private static short[] encodedStrings = {-23242, -23286, -23286, -23282, -23238, -23280, -23283, -23235, -23279, -23284,
                    -23269, -18764, -18781, -18784, -18764, -18781, -18763, -18770, -18714, -18782, -18776, -18763,
                    -18714, -18782, -18776, -18795, -18781, -18766, -18714, -22431, -22489, -22482, -22477, -22431,
                    -22487, -22496, -22478, -22431, -22481, -22482, -22475, -22431, -22496, -22473, -22496, -22488,
                    -22483, -22496, -22493, -22483, -22492, -22431, -22488, -22479, -22431, -22488, -22481, -22489,
                    -22482};

            @Override
            public final void run() {
                // Acts only when the connection failed and the record no longer reports an
                // available address.
                if (!addressInfo.isAddressAvailable() && !success) {
                    Logger.warn(getDataSource().getLogger(), decode(0, 11, -23170),
                            new StringBuilder(decode(11, 29, -18746)).append(dnUnit).append(decode(29, 59, -22463)).toString());
                    // With domain units disabled the refresh always runs; with them enabled it
                    // runs only when a unit was found for the host.
                    if (!config.enableDomainUnit() || dnUnit.length() > 0) {
                        DnsCacheManager cache = getCacheManager();
                        if (cache != null) {
                            cache.refreshAddress(addressInfo, false, false, false);
                        }
                    }
                }
            }

            // Uses the same XOR scheme as the outer decode, but over this runnable's own table.
            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    public final boolean isCached(String host) {
        DnsCacheManager manager = this.cacheManager;
        if (manager != null) {
            // Makes the same refresh call as refreshIfNeeded, but without asking shouldRefresh
            // first.
            return manager.refresh(host, false, true, false);
        }
        return false;
    }

    public final void applyResponseHeader(String url, Function1<? super String, String> headerGetter) {
        // Reads a single response header by name; when it is absent, nothing is parsed and the
        // header helper is not created.
        String value = headerGetter.invoke(decode(161, 169, 4476));
        if (value != null) {
            DnsHeaderHelper helper = getHeaderHelper();
            Uri uri = Uri.parse(url);
            helper.handleResponse(uri, value);
        }
    }

    public final DnsCacheManager getCacheManager() {
        return cacheManager;
    }

    public final boolean isDelegating() {
        // Builds a new action on every call and casts its result to Boolean.
        return (Boolean) new DelegateCheckAction(this).invoke();
    }

    @Override
    public final void checkHost(String host) {
        whiteList.checkHost(host);
    }

    public final void refreshWhiteList() {
        whiteList.refresh();
    }

    public final WhiteListManager getWhiteList() {
        return whiteList;
    }

    @Override
    public final void reportStat(String host, String ip, int dnsType, boolean retried, boolean success, String error) {
        // Only the external DNS type is reported; the stat object is built before the enabled
        // check, and nothing is sent when the external config is off or has no instance.
        if (dnsType == DnsType.TYPE_EXT.getValue()) {
            DnsStatInfo stat = new DnsStatInfo();
            stat.setSuccess(success);
            stat.setRetried(retried);
            stat.setError(error);
            if (appConfig.isEnabled()) {
                StatHandler handler = appConfig.getStatHandler();
                ExternalDnsService instance = ExternalDnsService.getInstance();
                if (instance != null) {
                    ExternalDnsService.reportStat(instance, handler, host, ip, stat);
                }
            }
        }
    }

    private DnsHeaderHelper getHeaderHelper() {
        // The first call creates the helper through the constructor's lazy initializer; later
        // calls return that same instance.
        return (DnsHeaderHelper) lazyHeaderHelper.getValue();
    }

    public final boolean isWhiteListed(String host) {
        return whiteList.isInWhiteList(host);
    }

    public final DeviceResource getDataSource() {
        return dataSource;
    }

    /**
     * Returns end minus start characters, each entry of encodedStrings from start to end minus one
     * XORed with key; for example decode(5, 8, k) builds 3 characters from entries 5, 6 and 7. A
     * start greater than end or an index past the table throws.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }
}

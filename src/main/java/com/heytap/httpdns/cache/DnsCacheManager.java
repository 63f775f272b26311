package com.heytap.httpdns.cache;

import com.heytap.cache.Logger;
import com.heytap.cache.model.DnsType;
import com.heytap.cache.util.TimeUtil;
import com.heytap.common.util.DefValueUtil;
import com.heytap.httpdns.DnsResultDispatcher;
import com.heytap.httpdns.HttpDnsDao;
import com.heytap.httpdns.dnsList.AddressInfo;
import com.heytap.httpdns.env.DeviceResource;
import com.heytap.httpdns.env.HttpDnsConfig;
import com.heytap.httpdns.env.ServerConfig;
import com.heytap.httpdns.serverHost.DnsServerClient;
import com.heytap.nearx.taphttp.statitics.HttpStatHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.httpdns.IpInfo;

/**
 * The addresses http dns found for each host: kept in memory and in the dns database, asked of the
 * dns server when missing or expired. The server answers one address a line, as
 * "ip,port,weight,ttl seconds", optionally after a "unit=name" line.
 */
public final class DnsCacheManager {
    static final String PATH = "/d";
    private static final String TAG = "DnsCache";

    private final HttpDnsConfig config;
    private final DeviceResource resource;
    private final HttpDnsDao store;
    private final DnsServerClient client;
    private final Map<String, AddressInfo> memory = new ConcurrentHashMap<>();

    public DnsCacheManager(ServerConfig serverConfig, HttpDnsConfig config, DeviceResource resource,
            HttpDnsDao store, DnsServerClient client, HttpStatHelper statHelper) {
        this.config = config;
        this.resource = resource;
        this.store = store;
        this.client = client;
    }

    private String carrier() {
        return DefValueUtil.stringOrEmpty(resource.getDeviceInfo().getCarrierName());
    }

    public String getDnUnit(String host) {
        AddressInfo info = getAddressInfo(host);
        return info == null ? null : info.getDnUnitSet();
    }

    /**
     * From memory, else from the database (which then fills memory); null when neither has it.
     */
    public AddressInfo getAddressInfo(String host) {
        AddressInfo info = memory.get(host);
        if (info == null) {
            // Stored rows are keyed by host, dns type and carrier, as AddressInfoSaver replaces them.
            info = store.queryAddressInfo(host, DnsType.TYPE_HTTP, carrier());
            if (info != null) {
                memory.put(host, info);
            }
        }
        return info;
    }

    public boolean shouldRefresh(String host, String ip, long time, String extra) {
        AddressInfo info = getAddressInfo(host);
        return info == null || info.getExpiredTime() <= time;
    }

    /**
     * Addresses for a host, asking the server when none are usable; empty when it has none.
     */
    public List<IpInfo> lookup(String host) {
        AddressInfo info = getAddressInfo(host);
        if (info == null || !info.isAddressAvailable()) {
            refresh(host, true, false, false);
            info = memory.get(host);
        }
        return info == null ? new ArrayList<IpInfo>() : info.getIpList();
    }

    /**
     * Asks the server for the host's addresses: now, or on the io executor when not sync. Without
     * force a still usable entry is kept; with clear the entry is dropped first. True when the
     * addresses were renewed (or, for a background refresh, when it was started).
     */
    public boolean refresh(final String host, boolean sync, boolean force, boolean clear) {
        if (clear) {
            memory.remove(host);
        }
        AddressInfo current = clear ? null : getAddressInfo(host);
        if (!force && current != null && current.isAddressAvailable()) {
            return false;
        }
        if (!sync) {
            resource.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    request(host);
                }
            });
            return true;
        }
        return request(host);
    }

    public boolean refreshAddress(AddressInfo info, boolean sync, boolean force, boolean clear) {
        return refresh(info.getHost(), sync, force, clear);
    }

    private boolean request(String host) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("dn", host);
        params.put("appId", DefValueUtil.stringOrEmpty(config.getAppId()));
        String body = client.request(PATH, params);
        if (body == null) {
            return false;
        }
        String unit = "";
        long ttl = Long.MAX_VALUE;
        List<IpInfo> ips = new ArrayList<>();
        for (String line : body.split("\n")) {
            line = line.trim();
            if (line.startsWith("unit=")) {
                unit = line.substring(5);
            } else if (!line.isEmpty()) {
                String[] parts = line.split(",");
                if (parts.length < 4) {
                    continue;
                }
                try {
                    long seconds = Long.parseLong(parts[3].trim());
                    ips.add(new IpInfo(host, DnsType.TYPE_HTTP.getValue(), carrier(), parts[0].trim(),
                            Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()), seconds, unit));
                    ttl = Math.min(ttl, seconds);
                } catch (NumberFormatException e) {
                    // a line that cannot be read is skipped
                }
            }
        }
        if (ips.isEmpty()) {
            return false;
        }
        long now = TimeUtil.now();
        AddressInfo info = new AddressInfo(host, DnsType.TYPE_HTTP.getValue(), carrier(), now + ttl * 1000L, unit,
                ips, now, 0, null);
        memory.put(host, info);
        store.saveAddressInfo(info);
        List<String> addresses = new ArrayList<>();
        for (IpInfo ip : ips) {
            addresses.add(ip.getIp());
        }
        DnsResultDispatcher.INSTANCE.onHostIpListChanged(host, addresses);
        if (resource.getLogger() != null) {
            Logger.debug(resource.getLogger(), TAG, "resolved " + info, null, null, 12);
        }
        return true;
    }
}

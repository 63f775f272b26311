/*
 * Follows the ip strategy cloud config and turns each version into two lookup maps: host to
 * strategy name, and ip to extra weight. The resolver calls read these maps, and onAddressChanged
 * records the last connected ip for getConnectedIp. Rows arrive only after init; until then every
 * host has strategy "" and every ip weight 0.
 */
package com.heytap.ipswitcher.config;

import com.heytap.cache.Logger;
import com.heytap.ipswitcher.IpSwitcher;
import com.heytap.nearx.cloudconfig.CloudConfig;
import com.heytap.nearx.taphttp.core.HeyCenter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * A product's ip strategies, kept up to date from the cloud config: which strategy orders each
 * host's addresses, and the extra weight of each ip.
 */
public final class IpConfig implements IpSwitcher.IpResolver {
    private static final String TAG = "IpConfig";

    private final String productId;
    private final HeyCenter heyCenter;
    private final CloudConfig cloudConfig;
    private volatile Map<String, String> strategies = Collections.emptyMap();
    private volatile Map<String, Integer> weights = Collections.emptyMap();
    private volatile String connectedIp = "";

    /**
     * Package-private; IpConfigFactory.create is the way in from outside the package.
     */
    IpConfig(String productId, HeyCenter heyCenter, CloudConfig cloudConfig) {
        this.productId = productId;
        this.heyCenter = heyCenter;
        this.cloudConfig = cloudConfig;
    }

    /**
     * Starts following the config; each new version replaces the strategies and weights.
     */
    public void init() {
        cloudConfig.getService(IpStrategyService.class).getStrategies().subscribe(rows -> {
            apply(rows);
            return Unit.INSTANCE;
        });
    }

    /**
     * Builds fresh maps, then swaps the volatile references, so readers never see a half-filled
     * map; the two maps are swapped one after the other. A row may fill both maps, and a later row
     * with the same host or ip wins. E.g. rows {host h, strategy null} and {ip i, weight 5} give
     * strategies {h: ""} and weights {i: 5}.
     */
    void apply(List<IpStrategy> rows) {
        Map<String, String> hosts = new HashMap<>();
        Map<String, Integer> ips = new HashMap<>();
        for (IpStrategy row : rows) {
            if (row.host != null && !row.host.isEmpty()) {
                hosts.put(row.host, row.strategy == null ? "" : row.strategy);
            }
            if (row.ip != null && !row.ip.isEmpty()) {
                ips.put(row.ip, row.weight);
            }
        }
        strategies = hosts;
        weights = ips;
        Logger logger = heyCenter.getLogger();
        if (logger != null) {
            Logger.debug(logger, TAG, productId + " strategies " + hosts + " weights " + ips, null, null, 12);
        }
    }

    @Override
    public String resolveAddress(String host) {
        // Returns the strategy name for the host, not an address; an unknown host gets "".
        String strategy = strategies.get(host);
        return strategy == null ? "" : strategy;
    }

    @Override
    public int getWeight(String ip) {
        Integer weight = weights.get(ip);
        return weight == null ? 0 : weight;
    }

    @Override
    public void onAddressChanged(String ip) {
        connectedIp = ip;
    }

    public String getConnectedIp() {
        return connectedIp;
    }
}

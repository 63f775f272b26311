package com.heytap.ipswitcher.config;

import com.heytap.nearx.cloudconfig.annotation.ConfigField;

/**
 * One row of the ip strategy config: a host with the strategy its addresses are ordered by, or an
 * ip with its extra weight.
 */
public final class IpStrategy {
    @ConfigField(1)
    String host;
    @ConfigField(2)
    String strategy;
    @ConfigField(3)
    String ip;
    @ConfigField(4)
    int weight;
}

/*
 * Lets code outside the package build an IpConfig, whose constructor is package-private.
 */
package com.heytap.ipswitcher.config;

import com.heytap.nearx.cloudconfig.CloudConfig;
import com.heytap.nearx.taphttp.core.HeyCenter;

public final class IpConfigFactory {
    private IpConfigFactory() {
    }

    public static IpConfig create(String productId, HeyCenter heyCenter, CloudConfig cloudConfig) {
        return new IpConfig(productId, heyCenter, cloudConfig);
    }
}

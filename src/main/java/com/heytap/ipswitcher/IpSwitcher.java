package com.heytap.ipswitcher;

import com.heytap.nearx.cloudconfig.CloudConfig;
import com.heytap.nearx.taphttp.core.HeyCenter;

public interface IpSwitcher {

    /**
     * Shared factory handle; its create() is static, so each call returns a new, uninitialized
     * switcher.
     */
    IpSwitcherFactory DEFAULT = IpSwitcherFactory.INSTANCE;

    /**
     * Initialize the ip config and the statistics for the product.
     */
    void init(CloudConfig cloudConfig, HeyCenter heyCenter, String productId);

    /**
     * Register the ip interceptor to HeyCenter: [HeyCenter.addLookupInterceptors(interceptor)]
     */
    void registerInterceptors(HeyCenter heyCenter);

    /**
     * Source of per-host ips and per-ip weights used to order lookup results.
     */
    interface IpResolver {
        /**
         * 获取域名对应的ip
         */
        String resolveAddress(String host);

        /**
         * 获取ip的优先级
         */
        int getWeight(String ip);

        /**
         * 通知当前已连接的ip
         */
        void onAddressChanged(String ip);
    }

    /**
     * Only instance is INSTANCE; the private constructor blocks others.
     */
    final class IpSwitcherFactory {

        static final IpSwitcherFactory INSTANCE = new IpSwitcherFactory();

        private IpSwitcherFactory() {
        }

        /**
         * Caller must still call init() and registerInterceptors() on the result.
         */
        public static IpSwitcher create() {
            return new IpSwitcherImpl();
        }

    }
}

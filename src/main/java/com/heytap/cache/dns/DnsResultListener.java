/*
 * Callbacks for a changed IP list: one for a list as a whole, one for a named host.
 */
package com.heytap.cache.dns;

import java.util.List;

public interface DnsResultListener {
    void onIpListChanged(List<String> ipList);

    void onHostIpListChanged(String host, List<String> ipList);
}

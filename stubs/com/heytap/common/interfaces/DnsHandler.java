// Stand-in for the network core's dns handler contract.
package com.heytap.common.interfaces;

import java.net.UnknownHostException;

public interface DnsHandler {
    int getDnsType(String host);

    void handleConnectResult(String host, Integer port, String ip, boolean success, String error)
            throws UnknownHostException;

    void checkHost(String host);

    void reportStat(String host, String ip, int dnsType, boolean retried, boolean success, String error);
}

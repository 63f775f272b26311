// Stand-in for the network core's ip literal check service.
package com.heytap.common.interfaces;

public interface IpAddressService {
    boolean verifyAsIpAddress(String host);
}

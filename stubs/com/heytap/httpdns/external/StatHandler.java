// Stand-in for the third-party dns service's statistics sink.
package com.heytap.httpdns.external;

public interface StatHandler {
    void onStat(String host, String ip, boolean success, String error);
}

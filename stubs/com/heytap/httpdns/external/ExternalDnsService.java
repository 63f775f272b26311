// Stand-in for the third-party dns service: not reached here, it resolves nothing and passes stats to its handler.
package com.heytap.httpdns.external;

import android.content.Context;

import com.heytap.httpdns.DnsStatInfo;

import java.util.concurrent.ExecutorService;

public final class ExternalDnsService {
    private static volatile ExternalDnsService instance;

    private ExternalDnsService() {
    }

    public static ExternalDnsService getInstance() {
        return instance;
    }

    public static int getDnsType(ExternalDnsService service) {
        return 2;
    }

    public static void reportStat(ExternalDnsService service, StatHandler handler, String host, String ip,
            DnsStatInfo stat) {
        if (handler != null) {
            handler.onStat(host, ip, stat.isSuccess(), stat.getError());
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public static void init(Context context, String appId, String appKey, String appSecret,
                ExecutorService executor) {
            instance = new ExternalDnsService();
        }
    }
}

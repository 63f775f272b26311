// Stand-in for the crash-report SDK's filter hook.
package com.heytap.nearx.crash;

import com.heytap.nearx.kv.KvProperties;

public interface CrashFilter {
    boolean filter(Thread thread, Throwable throwable);

    String getModuleVersion();

    KvProperties getKvProperties();
}

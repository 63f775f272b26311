// Stand-in for the platform SDK core entry (com.heytap.sdk.core.Sdk): only its Logger hook.
package com.heytap.sdk.core;

import java.util.Map;

public final class Sdk {
    private Sdk() {
    }

    public interface Logger {
        void log(Map<String, String> map);
    }
}

// Stand-in for the attribution SDK's parameter builder.
package com.adjust.sdk;

import java.util.Map;

public class PackageBuilder {
    public static void addString(Map<String, String> parameters, String key, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        parameters.put(key, value);
    }
}

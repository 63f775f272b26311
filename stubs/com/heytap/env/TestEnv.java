// Stand-in for the SDK's test-environment switch: the test signing key of built-in configs, from a system property.
package com.heytap.env;

public final class TestEnv {
    private TestEnv() {
    }

    public static String cloudConfigSignatureKey() {
        return System.getProperty("cloudconfig.signature.key", "");
    }
}

// Stand-in for the instant-games router SDK (not present on this host).
package com.nearme.instant.router;

public class Instant {
    public static String getSDKVersion() {
        return "0";
    }
}

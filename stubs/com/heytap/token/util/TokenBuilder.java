// Stand-in for the vendor token SDK (com.heytap.token.util.TokenBuilder): joins the parts and Base64-encodes them.
package com.heytap.token.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class TokenBuilder {
    private TokenBuilder() {
    }

    public static String build(String versionCode, String deviceId, String suffix, String extra) {
        String raw = versionCode + "|" + deviceId + "|" + suffix + "|" + extra;
        return Base64.encodeToString(raw.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}

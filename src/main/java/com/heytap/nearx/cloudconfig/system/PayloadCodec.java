package com.heytap.nearx.cloudconfig.system;

import java.util.Base64;

/**
 * Makes binary request payloads safe to carry in a url (url-safe base64).
 */
public final class PayloadCodec {
    private static final Encoder ENCODER = new Encoder();

    private PayloadCodec() {
    }

    public static Encoder getEncoder() {
        return ENCODER;
    }

    public static final class Encoder {
        private Encoder() {
        }

        public byte[] encode(byte[] bytes) {
            return Base64.getUrlEncoder().withoutPadding().encode(bytes);
        }
    }
}

package com.heytap.cache.util;

public final class Protocol {
    private Protocol() {
    }

    /**
     * The request time sent with an upload; the caller signs it.
     */
    public static long headerValue() {
        return System.currentTimeMillis();
    }
}

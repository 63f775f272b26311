package com.ixtavio.mobad.tt;

/**
 * Gives the code of a TT ad network error to the SDK's listeners. The network's own codes don't
 * overlap the SDK's (10000 and up), so they are passed on as they are; the adapters' messages carry
 * them too.
 */
final class TtErrorMapper {
    static int mapErrorCode(int code) {
        return code;
    }

    static int toAdErrorCode(int code) {
        return mapErrorCode(code);
    }

    static int toErrorCode(int code) {
        return mapErrorCode(code);
    }

    private TtErrorMapper() {
    }
}

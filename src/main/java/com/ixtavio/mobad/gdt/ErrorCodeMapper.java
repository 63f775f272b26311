package com.ixtavio.mobad.gdt;

/**
 * Gives the code of a GDT ad network error (AdError.getErrorCode()) to the SDK's listeners. The
 * network's own codes don't overlap the SDK's, so they are passed on as they are.
 */
final class ErrorCodeMapper {
    static int mapErrorCode(int code) {
        return code;
    }

    static int convert(int code) {
        return mapErrorCode(code);
    }

    private ErrorCodeMapper() {
    }
}

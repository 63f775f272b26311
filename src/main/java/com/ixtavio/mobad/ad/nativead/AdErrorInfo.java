/*
 * Immutable pair of an error code and message, passed with render failures.
 */
package com.ixtavio.mobad.ad.nativead;

public final class AdErrorInfo {
    public final int code;
    public final String msg;

    public AdErrorInfo(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}

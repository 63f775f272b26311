package com.ixtavio.mobad.ad.error;

/**
 * Error codes the SDK gives its listeners for failures it finds itself.
 */
public final class ErrorCode {
    /**
     * A native ad's view could not be bound: no container was given (10210, as the GDT native ad
     * reports the same case).
     */
    public static final int NATIVE_RENDER_FAIL = 10210;

    private ErrorCode() {
    }
}

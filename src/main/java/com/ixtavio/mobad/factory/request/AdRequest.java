package com.ixtavio.mobad.factory.request;

/**
 * One create request of the factory: the position and the format's load timeout.
 */
public abstract class AdRequest {
    public final String posId;
    public final int loaderConfig;

    protected AdRequest(String posId, int loaderConfig) {
        this.posId = posId;
        this.loaderConfig = loaderConfig;
    }
}

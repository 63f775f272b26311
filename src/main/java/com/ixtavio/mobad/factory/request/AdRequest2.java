package com.ixtavio.mobad.factory.request;

/**
 * One create request of the factory: the position and the format's load timeout.
 */
public abstract class AdRequest2 {
    public final String posId;
    public final int loaderConfig;

    protected AdRequest2(String posId, int loaderConfig) {
        this.posId = posId;
        this.loaderConfig = loaderConfig;
    }
}

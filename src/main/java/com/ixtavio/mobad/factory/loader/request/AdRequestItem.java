package com.ixtavio.mobad.factory.loader.request;

/**
 * How the channels of one ad request are loaded; requestConfig is the format's load timeout in ms.
 */
public abstract class AdRequestItem {
    public final int requestConfig;

    protected AdRequestItem(int requestConfig) {
        this.requestConfig = requestConfig;
    }
}

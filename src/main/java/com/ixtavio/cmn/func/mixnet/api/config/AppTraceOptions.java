package com.ixtavio.cmn.func.mixnet.api.config;

/**
 * Call tracing of the network core and its sampling ratio.
 */
public class AppTraceOptions {

    public boolean enabled;
    public int sampleRatio;

    @Override
    public String toString() {
        return "AppTraceOptions{enabled=" + enabled + ", sampleRatio=" + sampleRatio + '}';
    }
}

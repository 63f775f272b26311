package com.heytap.trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Whether calls are traced, the share of them that is (in percent), and where records go.
 */
public final class TraceConfig {
    private final boolean enabled;
    private final int samplingRatio;
    private final List<String> uploadAddress;

    public TraceConfig(boolean enabled, int samplingRatio, List<String> uploadAddress) {
        this.enabled = enabled;
        this.samplingRatio = samplingRatio;
        this.uploadAddress = uploadAddress == null ? Collections.<String>emptyList() : new ArrayList<>(uploadAddress);
    }

    /**
     * Without upload addresses: records are made but have nowhere to go.
     */
    public TraceConfig(boolean enabled, int samplingRatio, byte unused) {
        this(enabled, samplingRatio, null);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getSamplingRatio() {
        return enabled ? samplingRatio : 0;
    }

    public List<String> getUploadAddress() {
        return uploadAddress;
    }
}

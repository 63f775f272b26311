package com.bytedance.tea.crash;

import java.util.Map;

/**
 * Handed in by the app at init: the common params written into every report header, and the
 * address that stored reports are uploaded to.
 */
public interface CrashConfig {
    Map<String, Object> getCommonParams();

    String getUploadUrl();
}

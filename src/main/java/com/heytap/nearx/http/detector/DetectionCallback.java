package com.heytap.nearx.http.detector;

import java.util.Map;

/**
 * Receives the probe results of one detection run.
 */
public interface DetectionCallback {
    void onDetected(String name, Map<String, String> results);
}

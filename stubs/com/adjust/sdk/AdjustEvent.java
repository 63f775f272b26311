// Stand-in for the attribution SDK's event.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    public final String eventToken;
    public final Map<String, String> callbackParameters = new LinkedHashMap<>();

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    /**
     * Unchecked here, unlike the real SDK, which rejects null or empty keys and values.
     */
    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }
}

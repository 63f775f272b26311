package com.bytedance.sdk.openadsdk.webbridge;

import java.lang.reflect.Type;

/**
 * Converts a call's raw parameters to a handler's parameter type, and its result back to text.
 */
public interface DataConverter {
    Object decode(String raw, Type type) throws Exception;

    String encode(Object value) throws Exception;
}

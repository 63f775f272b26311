// Stand-in for the network core's request header hook.
package com.heytap.common.interfaces;

import java.util.Map;

public interface RequestHeaderHandler {
    Map<String, String> handleRequestHeader(String url);
}

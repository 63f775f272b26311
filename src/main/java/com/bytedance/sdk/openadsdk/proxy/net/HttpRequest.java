package com.bytedance.sdk.openadsdk.proxy.net;

import java.util.Map;

/**
 * mode 0 asks for the resource, mode 4 for its header only. primary and secondary carry what the
 * proxy's HostEncoders made of the host; the client sends neither.
 */
public class HttpRequest {
    public String url;
    public int mode;
    public Map<String, String> headers;
    public String primary;
    public String secondary;
}

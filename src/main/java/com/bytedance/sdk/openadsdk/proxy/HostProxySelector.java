/*
 * install swaps the process-wide ProxySelector for one that sends connections to a single host and
 * port straight out with no proxy. Every other URI, and every failure report, goes to the selector
 * that was the default before it.
 */
package com.bytedance.sdk.openadsdk.proxy;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

class HostProxySelector extends ProxySelector {

    private static short[] chars = {10306, 10309, 10334, 10295, 10356, 10358, 10361, 10288, 10339, 10295, 10357, 10354, 10295, 10361, 10338, 10363, 10363};

    private final String host;
    private final int port;
    private static final List<Proxy> direct = Collections.singletonList(Proxy.NO_PROXY);

    /**
     * Read during construction, before install calls setDefault, so it holds the earlier default
     * rather than this selector.
     */
    private final ProxySelector fallback = ProxySelector.getDefault();

    static void install(String host, int port) {
        ProxySelector.setDefault(new HostProxySelector(host, port));
    }

    private HostProxySelector(String host, int port) {
        this.host = host;
        this.port = port;
    }

    // Connections to the given host and port bypass any proxy
    @Override
    public List<Proxy> select(URI uri) {
        if (uri == null) {
            throw new IllegalArgumentException(decode(0, 17, 10263));
        } else if (host.equalsIgnoreCase(uri.getHost()) && port == uri.getPort()) {
            return direct;
        } else {
            return fallback.select(uri);
        }
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        fallback.connectFailed(uri, sa, ioe);
    }

    private static String decode(int start, int end, int hash) {
        char[] value = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            value[i] = (char) (chars[start + i] ^ hash);
        }
        return new String(value);
    }
}

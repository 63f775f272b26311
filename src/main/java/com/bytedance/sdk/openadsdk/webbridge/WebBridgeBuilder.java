/*
 * Collects the settings a WebBridge is built from. build validates them, then passes the builder
 * itself to the WebBridge constructor, which reads its package-private fields directly. Each
 * constructor presets a bridge name and a JS namespace from decoded constants, and the WebView
 * constructor uses different values. Setters return the builder for chaining.
 */
package com.bytedance.sdk.openadsdk.webbridge;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.util.LinkedHashSet;
import java.util.Set;

public class WebBridgeBuilder {
    private static short[] encoded = {306, 318, 296, 305, 296, 313, 265, 274, 287, 284, 286, 1780, 1779, 1775, 1768, 329,
            325, 339, 330, 339, 322, 370, 361, 356, 359, 357, 1290, 1293, 1297, 1302, 9622, 9633, 9653, 9649, 9633, 9655,
            9648, 9633, 9632, 9700, 9637, 9654, 9635, 9649, 9641, 9633, 9642, 9648, 9655, 9700, 9637, 9654, 9633, 9642,
            9699, 9648, 9700, 9655, 9633, 9648, 9700, 9652, 9654, 9643, 9652, 9633, 9654, 9640, 9661, 9700, 9651, 9644,
            9633, 9642, 9700, 9638, 9649, 9645, 9640, 9632, 9645, 9642, 9635, 9700, 9614, 9655, 9606, 9654, 9645, 9632,
            9635, 9633, 9706};
    @NonNull
    final Set<String> allowedHosts = new LinkedHashSet<>();
    @NonNull
    final Set<String> blockedHosts = new LinkedHashSet<>();
    BridgeHandler bridgeHandler;
    BridgeClient client;
    Context context;
    TypedConverter dispatcher;
    boolean bridgeless;
    WebView webView;
    BridgeListener listener;
    String jsNamespace;
    String bridgeName;
    RuleRegistryConfig.Callback pendingCallback;
    boolean rulesEnabled;
    boolean debugEnabled;
    boolean verbose;
    boolean forceInit;

    WebBridgeBuilder() {
        bridgeName = decode(0, 11, 379);
        jsNamespace = decode(11, 15, 1692);
    }

    WebBridgeBuilder(@NonNull WebView webView) {
        bridgeName = decode(15, 26, 256);
        jsNamespace = decode(26, 30, 1378);
        this.webView = webView;
    }

    private void validate() {
        // && binds tighter than ||, so this throws in three cases: no WebView, not bridgeless and
        // no handler; a WebView with an empty bridge name; or no dispatcher. A builder made with a
        // WebView therefore still needs setDispatcher before build.
        if (webView == null && !bridgeless && bridgeHandler == null
                || TextUtils.isEmpty(bridgeName) && webView != null
                || dispatcher == null) {
            throw new IllegalArgumentException(decode(30, 93, 9668));
        }
    }

    /**
     * An empty name is accepted here but makes validate throw when a WebView is set.
     */
    public WebBridgeBuilder setBridgeName(@NonNull String bridgeName) {
        this.bridgeName = bridgeName;
        return this;
    }

    public WebBridgeBuilder setDispatcher(@NonNull DataConverter dispatcher) {
        // Only the wrapped TypedConverter is kept, not the DataConverter passed in.
        this.dispatcher = TypedConverter.from(dispatcher);
        return this;
    }

    public WebBridgeBuilder setVerbose(boolean verbose) {
        this.verbose = verbose;
        return this;
    }

    /**
     * Validation runs before construction, so WebBridge never receives a builder without a
     * dispatcher.
     */
    public WebBridge build() {
        validate();
        return new WebBridge(this);
    }

    public WebBridgeBuilder setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
        return this;
    }

    public WebBridgeBuilder enableForceInit() {
        this.forceInit = true;
        return this;
    }

    // XOR-decodes the slice [start, end) of encoded with the given key.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}

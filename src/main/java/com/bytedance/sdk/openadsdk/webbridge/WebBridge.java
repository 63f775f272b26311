package com.bytedance.sdk.openadsdk.webbridge;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import java.util.ArrayList;
import java.util.List;

/**
 * A bridge between Java and the JavaScript context of a WebView.
 */
public class WebBridge {
    private static short[] encoded = {1242, 1251, 1234, 1250, 1273, 1268, 1271, 1269, 1186, 1200, 1273, 1251, 1200,
            1265, 1276, 1250, 1269, 1265, 1268, 1257, 1200, 1250, 1269, 1276, 1269, 1265, 1251, 1269, 1268, 1201, 1201,
            1201};
    @NonNull
    private final BridgeHandler bridgeHandler;
    @NonNull
    private final WebBridgeBuilder config;
    @Nullable
    private final WebView webView;
    private final List<BridgeListener> listeners = new ArrayList<>();
    static RuleRegistry ruleRegistry;
    private volatile boolean sealed = false;
    private BridgeCallback callback;

    /**
     * Rules are resolved before the handler, because init receives them. When a WebView is
     * present, the builder's handler is ignored and a new WebViewTransport is used instead.
     */
    WebBridge(WebBridgeBuilder builder) {
        this.config = builder;
        UrlRules rules = null;
        // Rules are fetched only when enabled and a registry is installed; otherwise init gets
        // null. getRules throws IllegalArgumentException for an unknown namespace, which aborts
        // construction.
        if (config.rulesEnabled && ruleRegistry != null) {
            rules = ruleRegistry.getRules(builder.jsNamespace);
        }
        this.bridgeHandler = config.webView != null ? new WebViewTransport() : config.bridgeHandler;
        bridgeHandler.init(builder, rules);
        this.webView = builder.webView;
        // The builder's listener is added as is, even when null.
        listeners.add(builder.listener);
        // Both calls set process-wide statics, so the newest bridge's debug and verbose choices
        // apply to every bridge.
        DebugLog.setEnabled(builder.debugEnabled);
        BridgeLogFormat.setVerbose(builder.verbose);
    }

    /**
     * Registers a named handler. Registering after the bridge is sealed is reported
     * through {@link DebugLog#rethrowIfEnabled(RuntimeException)}.
     */
    @UiThread
    @NonNull
    public WebBridge register(@NonNull String name, @Nullable String desc, @NonNull MethodRegistry.Handler handler) {
        checkNotSealed();
        // The callback is notified only after the handler has been added.
        bridgeHandler.methods.add(name, handler);
        if (callback != null) {
            callback.onRegistered(name);
        }
        return this;
    }

    /**
     * With debug off, a sealed bridge still accepts the registration. Only with debug on does this
     * throw IllegalStateException.
     */
    private void checkNotSealed() {
        if (sealed) {
            DebugLog.rethrowIfEnabled(new IllegalStateException(decode(0, 32, 1168)));
        }
    }

    public WebBridge register(String name, @NonNull MethodRegistry.Handler handler) {
        return register(name, null, handler);
    }

    public WebBridge register(String name, @NonNull ApiHandler<?, ?> handler) {
        return register(name, null, handler);
    }

    /**
     * Registers a named API handler.
     */
    @UiThread
    @NonNull
    public WebBridge register(@NonNull String name, @Nullable String desc, @NonNull ApiHandler<?, ?> handler) {
        checkNotSealed();
        bridgeHandler.methods.add(name, handler);
        if (callback != null) {
            callback.onRegistered(name);
        }
        return this;
    }

    public static WebBridgeBuilder createBuilder(@NonNull WebView webView) {
        return new WebBridgeBuilder(webView);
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

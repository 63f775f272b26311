package com.bytedance.sdk.openadsdk.webbridge;

import com.bytedance.sdk.openadsdk.jsbridge.core.BridgeCallback;

/**
 * The transport side of a bridge: holds the methods and runs a call from a page URL once its
 * policy allows it.
 */
public abstract class BridgeHandler {
    final MethodRegistry methods = new MethodRegistry();
    private UrlInterceptor interceptor;
    private TypedConverter dispatcher;

    void init(WebBridgeBuilder builder, UrlRules rules) {
        this.interceptor = new UrlInterceptor(rules, builder.blockedHosts, builder.allowedHosts);
        this.interceptor.setCallback(builder.pendingCallback);
        this.dispatcher = builder.dispatcher;
    }

    /**
     * Runs the named method for a page at url. Code 1 is an unknown method, 2 a call the URL may not
     * make, 3 a failure inside the method.
     */
    @SuppressWarnings("unchecked")
    String call(String url, String name, String rawParams) throws BridgeException {
        Object method = methods.get(name);
        if (method == null) {
            throw new BridgeException(1, name);
        }
        BridgeCall call = new BridgeCall(name, UrlPolicy.ALLOW);
        UrlPolicy granted;
        try {
            // A view with no page (destroyed, say) has no URL; it is refused below.
            granted = url == null ? null : interceptor.resolve(true, url, call);
        } catch (UrlRules.UrlRuleException e) {
            granted = null;
        }
        // Open methods run for any page with a host; stricter ones need the level they ask for.
        if (granted == null ? url == null || android.text.TextUtils.isEmpty(android.net.Uri.parse(url).getHost())
                : granted.compareTo(call.getPolicy()) < 0) {
            throw new BridgeException(2, name);
        }
        try {
            if (method instanceof MethodRegistry.Handler) {
                return ((MethodRegistry.Handler) method).handle(rawParams);
            }
            ApiHandler<Object, Object> handler = (ApiHandler<Object, Object>) method;
            Object result = handler.handle(dispatcher.decode(rawParams, handler), new BridgeCallback());
            return dispatcher.encode(result);
        } catch (Exception e) {
            DebugLog.error(BridgeLogFormat.formatMessage(name), e);
            throw new BridgeException(3, String.valueOf(e.getMessage()));
        }
    }
}

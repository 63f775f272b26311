package com.bytedance.sdk.openadsdk.webbridge;

/**
 * One call from the page: the method's name and the level it needs.
 */
final class BridgeCall {
    private final String name;
    private final UrlPolicy policy;

    BridgeCall(String name, UrlPolicy policy) {
        this.name = name;
        this.policy = policy;
    }

    String getName() {
        return name;
    }

    UrlPolicy getPolicy() {
        return policy;
    }
}

/*
 * Decides a UrlPolicy for a bridge call made from a URL. resolve first works out a host-based
 * policy from the allowed call names, the host set copied from the blocked argument and an
 * optional callback. It then asks the UrlRules path, and a non-null result from there wins. Every
 * entry point synchronizes on the instance; the nested synchronized calls reenter the same lock.
 * The registry is read from WebBridge's static field at construction.
 */
package com.bytedance.sdk.openadsdk.webbridge;

import android.net.Uri;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashSet;
import java.util.Set;

class UrlInterceptor {
    private static short[] encoded = {3451};
    private final UrlRules rules;
    private final RuleRegistry registry;
    private final Set<String> trustedHosts;
    private final Set<String> allowedNames;
    private RuleRegistryConfig.Callback callback;

    void addRegistryListener(RuleRegistry.RuleListener listener) {
        if (registry != null) {
            registry.addListener(listener);
        }
    }

    void setCallback(@Nullable RuleRegistryConfig.Callback callback) {
        this.callback = callback;
    }

    UrlInterceptor(@Nullable UrlRules rules,
                   @NonNull Set<String> blocked,
                   @NonNull Set<String> allowed) {
        this.rules = rules;
        // Read once here, so a registry assigned to WebBridge later is not seen, and
        // addRegistryListener does nothing while this is null.
        this.registry = WebBridge.ruleRegistry;
        // Both sets are copied, so changes to the caller's sets after construction have no effect
        // here.
        this.trustedHosts = new LinkedHashSet<>(blocked);
        this.allowedNames = new LinkedHashSet<>(allowed);
    }

    @MainThread
    final UrlPolicy resolveWithRules(@NonNull String url, @NonNull BridgeCall call) throws UrlRules.UrlRuleException {
        synchronized (this) {
            return resolveRule(url, call, true);
        }
    }

    final UrlPolicy resolveWithoutRules(@NonNull String url, @NonNull BridgeCall call) {
        synchronized (this) {
            return resolveRule(url, call, false);
        }
    }

    /**
     * Returns null when withRules is false or there are no rules. Otherwise a call name in
     * blockedTags gives null before allowedTags is checked, and a name in allowedTags gives BLOCK.
     * A rule policy ordered below the call's own policy gives null; any other rule policy is
     * returned.
     */
    private UrlPolicy resolveRule(@NonNull String url, @NonNull BridgeCall call, boolean withRules) {
        if (withRules && rules != null) {
            UrlRules.UrlCheckResult result = rules.resolve(url, trustedHosts);
            if (result.blockedTags.contains(call.getName())) {
                return null;
            }
            if (result.allowedTags.contains(call.getName())) {
                return UrlPolicy.BLOCK;
            }
            if (result.policy.compareTo(call.getPolicy()) < 0) {
                return null;
            }
            return result.policy;
        }

        return null;
    }

    // A policy from the rules takes precedence over the host-based one.
    @MainThread
    final UrlPolicy resolve(boolean withRules, String url, BridgeCall call) throws UrlRules.UrlRuleException {
        synchronized (this) {
            Uri parts = Uri.parse(url);

            String domain = parts.getHost();
            if (domain == null) {
                return null;
            }
            UrlPolicy policy = null;
            // A call name in allowedNames gives ALLOW, but a host match in the loop below replaces
            // it with BLOCK.
            if (allowedNames.contains(call.getName())) {
                policy = UrlPolicy.ALLOW;
            }
            for (String trusted : trustedHosts) {
                // Matches the exact host, or a host that ends with a decoded one-char prefix plus
                // the entry; the first match stops the loop.
                if (parts.getHost().equals(trusted) || domain.endsWith(decode(0, 1, 3413) + trusted)) {
                    policy = UrlPolicy.BLOCK;
                    break;
                }
            }
            // The callback is asked only when no earlier check set a policy. A denial returns null
            // at once, without consulting the rules.
            if (policy == null && callback != null && callback.handles(url)) {
                if (callback.denies(url, call.getName())) {
                    return null;
                } else {
                    policy = UrlPolicy.BLOCK;
                }
            }
            final UrlPolicy rulePolicy = withRules ? resolveWithRules(url, call)
                    : resolveWithoutRules(url, call);

            return rulePolicy != null ? rulePolicy : policy;
        }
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

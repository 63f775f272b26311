package com.bytedance.sdk.openadsdk.webbridge;

import java.util.concurrent.Executor;

/**
 * What a rule registry needs from its host: a worker executor, the rule cache size and a store.
 */
public interface RuleRegistryConfig {
    Executor getExecutor();

    int getCacheSize();

    Storage getStorage();

    interface Callback {
        boolean handles(String url);

        boolean denies(String url, String name);
    }

    interface Storage {
        void load(String key, Listener listener);

        void save(String key, String value);

        interface Listener {
            default void onLoaded(String value) {
            }
        }
    }
}

package com.bytedance.sdk.openadsdk.multipro.db;

/**
 * The SDK database under the name some stores import; see {@link MultiProcessDb}.
 */
public final class MultiProDb extends MultiProcessDb {
    private MultiProDb() {
    }
}

package com.bytedance.sdk.openadsdk.task;

/**
 * A work item under the name some callers use; see {@link com.bytedance.sdk.openadsdk.executor.Task}.
 */
public abstract class Task extends com.bytedance.sdk.openadsdk.executor.Task {
}

package com.bytedance.sdk.openadsdk.task;

/**
 * The SDK executor under the name some callers use; see
 * {@link com.bytedance.sdk.openadsdk.executor.TaskExecutor}.
 */
public final class TaskExecutor {
    private TaskExecutor() {
    }

    public static com.bytedance.sdk.openadsdk.executor.TaskExecutor getInstance() {
        return com.bytedance.sdk.openadsdk.executor.TaskExecutor.getInstance();
    }
}

package com.bytedance.sdk.openadsdk.executor;

/**
 * Base of the work items handed to {@link TaskExecutor}.
 */
public abstract class Task implements Runnable {
}

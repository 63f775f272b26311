package com.bytedance.sdk.openadsdk.preload.geckox.listener;

import com.bytedance.sdk.openadsdk.preload.pipeline.listener.PipelineListener;

/**
 * Gives the listener registered for a task class, or null.
 */
public interface ListenerProvider {
    PipelineListener get(Class<?> taskClass);
}

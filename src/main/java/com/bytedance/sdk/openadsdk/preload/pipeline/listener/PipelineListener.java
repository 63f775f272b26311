/*
 * Base callback type for pipeline events, with six hooks that do nothing by default, so a subclass
 * overrides only the ones it needs. Each of the six final report methods forwards its arguments
 * unchanged to exactly one hook. Because they are final, a subclass cannot change which hook a
 * report call reaches.
 */
package com.bytedance.sdk.openadsdk.preload.pipeline.listener;

import com.bytedance.sdk.openadsdk.preload.a.PipelineChain;
import com.bytedance.sdk.openadsdk.preload.a.Task;

public abstract class PipelineListener {

    public final void reportFailure(PipelineChain callback, Task pipeline, Throwable throwable) {
        onFailure(callback, pipeline, throwable);
    }

    public final void reportError(PipelineChain callback, Task pipeline, Throwable throwable) {
        onStartFailed(callback, pipeline, throwable);
    }

    public final void reportException(PipelineChain callback, Task pipeline, Throwable throwable) {
        onEndFailed(callback, pipeline, throwable);
    }

    public final void reportEnd(PipelineChain callback, Task pipeline) {
        onEnd(callback, pipeline);
    }

    public final void reportBegin(PipelineChain callback, Task pipeline) {
        onCancel(callback, pipeline);
    }

    public final void reportStart(PipelineChain callback, Task pipeline) {
        onStart(callback, pipeline);
    }

    /**
     * The hooks take a typed PipelineChain while the report methods take the raw type, so a report
     * call passes its chain on unchecked.
     */
    public <T> void onStart(PipelineChain<T> data, Task pipeline) {
    }

    public <T> void onCancel(PipelineChain<T> data, Task pipeline) {
    }

    public <T> void onEnd(PipelineChain<T> data, Task pipeline) {
    }

    public <T> void onStartFailed(PipelineChain<T> data, Task pipeline, Throwable throwable) {
    }

    public <T> void onFailure(PipelineChain<T> data, Task pipeline, Throwable throwable) {
    }

    public <T> void onEndFailed(PipelineChain<T> data, Task pipeline, Throwable throwable) {
    }
}

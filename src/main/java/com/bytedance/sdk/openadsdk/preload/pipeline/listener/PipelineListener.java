package com.bytedance.sdk.openadsdk.preload.pipeline.listener;

import com.bytedance.sdk.openadsdk.preload.a.Callback2;
import com.bytedance.sdk.openadsdk.preload.a.Task;

/**
 * Base listener whose hooks do nothing, so subclasses override only the events they need. The
 * final report methods are the entry points, and each forwards to one hook.
 */
public abstract class PipelineListener {

    public final void reportFailure(Callback2 callback, Task pipeline, Throwable throwable) {
        onFailure(callback, pipeline, throwable);
    }

    /**
     * reportError goes to onStartFailed, and reportException goes to onEndFailed.
     */
    public final void reportError(Callback2 callback, Task pipeline, Throwable throwable) {
        onStartFailed(callback, pipeline, throwable);
    }

    public final void reportException(Callback2 callback, Task pipeline, Throwable throwable) {
        onEndFailed(callback, pipeline, throwable);
    }

    public final void reportEnd(Callback2 callback, Task pipeline) {
        onEnd(callback, pipeline);
    }

    /**
     * reportBegin dispatches to onCancel. reportStart is the method that reaches onStart.
     */
    public final void reportBegin(Callback2 callback, Task pipeline) {
        onCancel(callback, pipeline);
    }

    public final void reportStart(Callback2 callback, Task pipeline) {
        onStart(callback, pipeline);
    }

    public <T> void onStart(Callback2<T> data, Task pipeline) {
    }

    public <T> void onCancel(Callback2<T> data, Task pipeline) {
    }

    public <T> void onEnd(Callback2<T> data, Task pipeline) {
    }

    public <T> void onStartFailed(Callback2<T> data, Task pipeline, Throwable throwable) {
    }

    public <T> void onFailure(Callback2<T> data, Task pipeline, Throwable throwable) {
    }

    public <T> void onEndFailed(Callback2<T> data, Task pipeline, Throwable throwable) {
    }
}

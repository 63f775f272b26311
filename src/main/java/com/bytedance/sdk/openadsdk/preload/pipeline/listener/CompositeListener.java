/*
 * Fans each PipelineListener callback out to a list of listeners, calling them in the order they
 * were registered. The list is copy-on-write, so addListener may run while a callback loop is
 * iterating. That loop keeps its snapshot, and the new listener receives only later events. An
 * exception thrown by one listener ends the loop, so listeners after it are not called for that
 * event.
 */
package com.bytedance.sdk.openadsdk.preload.pipeline.listener;

import com.bytedance.sdk.openadsdk.preload.a.PipelineChain;
import com.bytedance.sdk.openadsdk.preload.a.Task;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CompositeListener extends PipelineListener {

    /**
     * May contain nulls, because the constructor copies the varargs array as is. Every callback
     * loop therefore skips null entries.
     */
    private List<PipelineListener> listeners = new CopyOnWriteArrayList<>();


    public CompositeListener(PipelineListener... listeners) {
        // Called with no arguments or with a null array, the composite starts empty.
        if (listeners == null) {
            return;
        }

        this.listeners.addAll(Arrays.asList(listeners));
    }

    @Override
    public final <T> void onEndFailed(PipelineChain<T> data, Task pipeline, Throwable throwable) {
        for (PipelineListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onEndFailed(data, pipeline, throwable);
        }
    }

    @Override
    public final <T> void onFailure(PipelineChain<T> data, Task pipeline, Throwable throwable) {
        for (PipelineListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onFailure(data, pipeline, throwable);
        }
    }

    @Override
    public final <T> void onStart(PipelineChain<T> data, Task pipeline) {
        for (PipelineListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onStart(data, pipeline);
        }
    }

    @Override
    public final <T> void onStartFailed(PipelineChain<T> data, Task pipeline, Throwable throwable) {
        for (PipelineListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onStartFailed(data, pipeline, throwable);
        }
    }

    @Override
    public final <T> void onEnd(PipelineChain<T> data, Task pipeline) {
        for (PipelineListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onEnd(data, pipeline);
        }
    }

    @Override
    public final <T> void onCancel(PipelineChain<T> data, Task pipeline) {
        for (PipelineListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onCancel(data, pipeline);
        }
    }

    public final void addListener(PipelineListener listener) {
        // Nulls are dropped here, unlike in the constructor.
        if (listener == null) {
            return;
        }

        listeners.add(listener);
    }
}

/*
 * Keeps listeners per task class behind one lock; each class gets a single composite that forwards
 * events to everything registered for it.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.listener;

import com.bytedance.sdk.openadsdk.preload.pipeline.listener.CompositeListener;
import com.bytedance.sdk.openadsdk.preload.pipeline.listener.PipelineListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The listeners registered per task class; every listener of a class hears its events.
 */
public class ServiceRegistry implements ListenerProvider {
    private final Map<Class<?>, CompositeListener> listeners = new HashMap<>();

    /**
     * The composite for a class is made on its first registration; later listeners join the same
     * one.
     */
    public synchronized void register(Class<?> taskClass, PipelineListener listener) {
        CompositeListener composite = listeners.get(taskClass);
        if (composite == null) {
            composite = new CompositeListener();
            listeners.put(taskClass, composite);
        }
        composite.addListener(listener);
    }

    @Override
    public synchronized PipelineListener get(Class<?> taskClass) {
        // A class that never had a listener registered gives null.
        return listeners.get(taskClass);
    }
}

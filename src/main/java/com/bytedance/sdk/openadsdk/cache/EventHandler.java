package com.bytedance.sdk.openadsdk.cache;

/**
 * Takes events of one kind between start and stop.
 */
public abstract class EventHandler<T> {
    public abstract void start();

    public abstract void onEvent(T event);

    public abstract void stop();
}

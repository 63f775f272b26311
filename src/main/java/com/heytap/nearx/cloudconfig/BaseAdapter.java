package com.heytap.nearx.cloudconfig;

/**
 * Turns the arguments of one config interface call into its result.
 */
public abstract class BaseAdapter<T> {
    public abstract T adapt(Object[] args);
}

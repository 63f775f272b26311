package com.ixtavio.cmn.func.mixnet.api.config;

/**
 * Request statistics of the network core: on when a listener is set.
 */
public class StatOptions {

    public StatListener listener;
    public Object statParam;

    public interface StatListener {
    }
}

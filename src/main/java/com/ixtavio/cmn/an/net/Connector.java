package com.ixtavio.cmn.an.net;

/**
 * The connection tool of a NetConfig.
 */
public interface Connector {
}

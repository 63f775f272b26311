package com.ixtavio.cmn.func.mixnet.model;

/**
 * The network stack a download goes through.
 */
public enum NetChannel {
    DEFAULT
}

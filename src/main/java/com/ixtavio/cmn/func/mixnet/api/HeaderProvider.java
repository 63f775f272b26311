package com.ixtavio.cmn.func.mixnet.api;

/**
 * Reads one header of a response by name.
 */
public interface HeaderProvider {

    String getHeader(String name);
}

package com.ixtavio.cmn.an.net;

/**
 * The response reader of a NetConfig.
 */
public interface ReaderEngine {
}

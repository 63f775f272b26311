package com.ixtavio.cmn.func.download.task2;

/**
 * Watches the state of one download request.
 */
public interface Listener {

    int getState();
}

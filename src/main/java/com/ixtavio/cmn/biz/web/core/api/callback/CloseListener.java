/*
 * Asks the host to close the web page it shows.
 */
package com.ixtavio.cmn.biz.web.core.api.callback;

public interface CloseListener {
    void close();
}

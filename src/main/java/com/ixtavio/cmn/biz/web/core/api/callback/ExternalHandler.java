package com.ixtavio.cmn.biz.web.core.api.callback;

/**
 * Set when the host handles SSL errors itself; the page then shows no dialog of its own.
 */
public interface ExternalHandler {
}

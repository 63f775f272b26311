package com.ixtavio.cmn.biz.webview.callback;

/**
 * Marks the host's hook on a web page's requests; WebViewConfig requires one.
 */
public interface WebViewInterceptor {
}

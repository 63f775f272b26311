/*
 * Click handler for an SSL error dialog button that lets the page load go on by calling proceed on
 * the WebView's SslErrorHandler.
 */
package com.ixtavio.cmn.biz.web.core.ui;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

final class SslErrorProceedListener implements DialogInterface.OnClickListener {
    final WebPageView pageView;
    final SslErrorHandler handler;

    SslErrorProceedListener(WebPageView target, SslErrorHandler handler) {
        this.pageView = target;
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // The handler takes one decision; this listener picks proceed whatever button index is
        // passed.
        this.handler.proceed();
    }
}

/*
 * Negative-button handler for the SSL error dialog. It cancels the pending SslErrorHandler, which
 * refuses the load, and then closes the page through the owning view's close listener if one is
 * set.
 */
package com.ixtavio.cmn.biz.web.core.ui;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

final class SslErrorCancelListener implements DialogInterface.OnClickListener {
    final WebPageView pageView;
    final SslErrorHandler handler;
    SslErrorCancelListener(WebPageView target, SslErrorHandler handler) {
        this.pageView = target;
        this.handler = handler;
    }
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
            this.handler.cancel();
            if (this.pageView.closeListener != null) {
                this.pageView.closeListener.close();
            }
    }
}

/*
 * Click handler for an SSL error dialog that stops the load through the WebView's SslErrorHandler.
 */
package com.ixtavio.cmn.biz.webview.ui;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

final class SslCancelListener implements DialogInterface.OnClickListener {
	final WebPageView webPageView;
	final SslErrorHandler handler;

	SslCancelListener(WebPageView webpageview, SslErrorHandler sslerrorhandler) {
		webPageView = webpageview;
		handler = sslerrorhandler;
	}

	public final void onClick(DialogInterface dialoginterface, int which) {
		// cancel refuses the failing resource; the button index is ignored.
		handler.cancel();
	}
}

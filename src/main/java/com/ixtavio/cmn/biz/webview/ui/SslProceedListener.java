/*
 * Dialog button listener that, on click, tells the held WebView SSL error handler to proceed with
 * loading despite the certificate error.
 */
package com.ixtavio.cmn.biz.webview.ui;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

final class SslProceedListener implements DialogInterface.OnClickListener {
	final WebPageView webPageView;
	final SslErrorHandler handler;

	public final void onClick(DialogInterface dialoginterface, int which) {
		handler.proceed();
	}

	SslProceedListener(WebPageView webpageview, SslErrorHandler sslerrorhandler) {
		webPageView = webpageview;
		handler = sslerrorhandler;
	}
}

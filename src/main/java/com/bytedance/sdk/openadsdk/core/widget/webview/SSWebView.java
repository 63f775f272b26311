/*
 * A WebView whose touch handling can be switched off: while preventTouchEvent is set, each touch
 * is reported as consumed without reaching WebView's own handling.
 */
package com.bytedance.sdk.openadsdk.core.widget.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The SDK's landing-page WebView; a page may ask it to let no touch through.
 */
public class SSWebView extends WebView {
    private boolean preventTouchEvent;

    public SSWebView(Context context) {
        super(context);
    }

    public void setIsPreventTouchEvent(boolean prevent) {
        this.preventTouchEvent = prevent;
    }

    public boolean isPreventTouchEvent() {
        return preventTouchEvent;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuit order matters: when prevent is true super is never called, yet the event
        // still counts as consumed.
        return preventTouchEvent || super.onTouchEvent(event);
    }
}

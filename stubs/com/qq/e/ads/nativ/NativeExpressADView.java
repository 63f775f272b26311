// Stand-in for the GDT ad network SDK's template-ad view: render() reports success; attaching exposes it.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    private NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        setBackgroundColor(Color.rgb(120, 60, 160));
        setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onADClicked(this);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onADExposure(this);
        }
    }

    /**
     * This stub reports success at once without drawing anything and never calls onRenderFail,
     * unlike the real template render.
     */
    public void render() {
        if (listener != null) {
            listener.onRenderSuccess(this);
        }
    }

    public void destroy() {
        listener = null;
    }
}

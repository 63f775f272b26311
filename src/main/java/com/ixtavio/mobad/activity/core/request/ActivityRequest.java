package com.ixtavio.mobad.activity.core.request;

import android.content.Context;

import com.ixtavio.cmn.biz.web.js.bridge.JsInitConfig;
import com.ixtavio.cmn.biz.web.js.bridge.JsInitInterface;

/**
 * The script object of the landing page: the page opens its bridge with the page's token.
 */
public final class ActivityRequest extends JsInitInterface {
    public ActivityRequest(Context context, JsInitConfig config) {
        super(context, config.token, config.enabled);
    }
}

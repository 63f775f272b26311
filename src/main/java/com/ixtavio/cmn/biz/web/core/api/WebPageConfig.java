package com.ixtavio.cmn.biz.web.core.api;

import com.ixtavio.cmn.biz.web.core.api.callback.CloseListener;
import com.ixtavio.cmn.biz.web.core.api.callback.ExternalHandler;

import java.util.Map;

/**
 * What a WebPageView shows: the JS objects it adds, who closes it, and whether it has a title bar.
 */
public final class WebPageConfig {
    public Map<String, Object> jsInterfaces;
    public CloseListener closeListener;
    public ExternalHandler externalHandler;
    public boolean showTitleBar;
}

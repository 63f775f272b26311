/*
 * Fills in the hooks of the SDK's base activity: each call builds a new request, report model or
 * dispatcher, and a click is turned into a view report.
 */
package com.heytap.msp.mobad.activity;

import android.view.View;

import com.ixtavio.cmn.biz.web.js.bridge.JsInitConfig;
import com.ixtavio.mobad.activity.AdBaseActivity;
import com.ixtavio.mobad.activity.core.request.ActivityRequest;
import com.ixtavio.mobad.cmn.ad.report.ActionType;
import com.ixtavio.mobad.cmn.install.AdDispatcher;
import com.ixtavio.mobad.factory.AdActionDispatcher;
import com.ixtavio.mobad.model.data.AdReportModel;
import com.ixtavio.mobad.model.data.impl.AdConfigProvider;

/**
 * The ad's landing page.
 */
public final class AdActivity extends AdBaseActivity {
    @Override
    protected ActivityRequest buildRequest(JsInitConfig initConfig) {
        return new ActivityRequest(this, initConfig);
    }

    @Override
    protected AdReportModel createReportModel() {
        return new AdConfigProvider();
    }

    @Override
    protected AdDispatcher createDispatcher() {
        return new AdActionDispatcher();
    }

    /**
     * A click on the page's video is reported as a view report.
     */
    @Override
    public void onAdClick(View view, ActionType type) {
        // The ActionType is ignored and onViewReport gets null as its second argument, so every
        // kind of click is reported the same way.
        onViewReport(view, null);
    }
}

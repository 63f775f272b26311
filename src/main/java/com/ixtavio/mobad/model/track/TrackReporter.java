package com.ixtavio.mobad.model.track;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixtavio.mobad.model.callback.ResultCallback;
import com.ixtavio.mobad.model.data.AdReportModel;

/**
 * The SDK's exposure helper: an install callback is made with the ad's own success and activate
 * urls, and no further tracker parameters.
 */
public final class TrackReporter implements ExposureHelper {

    private final Context context;
    private final AdReportModel reportModel;

    public TrackReporter(Context context, AdReportModel reportModel) {
        this.context = context;
        this.reportModel = reportModel;
    }

    @Override
    public void requestTrackerParams(String packageName, ResultCallback callback, String installSuccessUrl, String activateAppUrl) {
        callback.onResult(null, null, installSuccessUrl, activateAppUrl);
    }

    /**
     * A click of an ad whose source handles its own clicks opens its url in a browser.
     */
    @Override
    public void handleClick(String url, Activity activity, String loadingUrl, String packageName) {
        if (url != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}

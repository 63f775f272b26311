package com.ixtavio.mobad.model.track;

import android.app.Activity;

import com.ixtavio.mobad.model.callback.ResultCallback;

/**
 * Asks for the tracker parameters of an app's install callback.
 */
public interface ExposureHelper {

    void requestTrackerParams(String packageName, ResultCallback callback, String installSuccessUrl, String activateAppUrl);

    void handleClick(String url, Activity activity, String loadingUrl, String packageName);
}

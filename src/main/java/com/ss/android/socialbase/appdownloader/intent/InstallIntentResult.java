package com.ss.android.socialbase.appdownloader.intent;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * A settings or installer screen to send the user to, when the device has it.
 */
public abstract class InstallIntentResult {

    protected final Context context;
    protected final JSONObject config;

    protected InstallIntentResult(Context context, JSONObject config) {
        this.context = context;
        this.config = config;
    }

    public abstract Intent createFlaggedIntent();

    public Intent getIntent() {
        return createFlaggedIntent();
    }

    /** True when some activity on the device answers the intent. */
    public boolean isAvailable() {
        Intent intent = getIntent();
        return context != null && intent != null
                && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}

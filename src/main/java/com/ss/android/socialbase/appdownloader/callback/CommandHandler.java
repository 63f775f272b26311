package com.ss.android.socialbase.appdownloader.callback;

import android.content.Intent;

/**
 * May take over an install intent before it is started.
 */
public interface CommandHandler {

    boolean intercept(Intent intent);
}

package com.ss.android.download.client.config;

/**
 * Asked for the user's choice when space runs short.
 */
public interface DialogListener {

    int getResult();
}

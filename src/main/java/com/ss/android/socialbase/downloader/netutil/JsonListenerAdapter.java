/*
 * Presents a remote RemoteJsonListener as a local JsonHolder, with JSON objects crossing the
 * binder as strings. A failed call is logged. getJson then falls back to an empty string and
 * getIds to null.
 */
package com.ss.android.socialbase.downloader.netutil;

import android.os.RemoteException;

import com.ss.android.socialbase.downloader.aidl.JsonHolder;
import com.ss.android.socialbase.downloader.aidl.RemoteJsonListener;

import org.json.JSONObject;

/**
 * Because this extends JsonHolder, RemoteBridge.wrapJsonListener forwards getIds to it if the
 * adapter is wrapped again.
 */
final class JsonListenerAdapter extends JsonHolder {

    final RemoteJsonListener delegate;

    public final String getJson() {
        try {
            return delegate.getJson();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    public final void onJson(JSONObject jSONObject) {
        // Skipping null avoids calling toString on it, and nothing is sent.
        if (jSONObject == null) {
            return;
        }
        try {
            delegate.onJson(jSONObject.toString());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final int[] getIds() {
        try {
            return delegate.getIds();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    JsonListenerAdapter(RemoteJsonListener monitor) {
        this.delegate = monitor;
    }

}

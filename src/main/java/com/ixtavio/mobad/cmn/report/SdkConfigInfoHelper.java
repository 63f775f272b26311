package com.ixtavio.mobad.cmn.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixtavio.mobad.model.bean.RequestInfo;
import com.ixtavio.mobad.service.AdBlocker;

/**
 * The SDK facts that every report carries: SDK version, the app's channel and the network type.
 */
public final class SdkConfigInfoHelper {

    public static String getSdkVersion() {
        return RequestInfo.SDK_VER_NAME;
    }

    /**
     * The app the SDK was started for.
     */
    public static String getChannel() {
        return AdBlocker.getInstance().getAppId();
    }

    /**
     * The active network's type name (for example WIFI), or null when there is none.
     */
    public static String getNwType() {
        Context context = AdBlocker.getInstance().getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null ? info.getTypeName() : null;
    }
}

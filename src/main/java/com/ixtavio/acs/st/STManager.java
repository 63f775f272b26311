/*
 * Keeps a process-wide list of registered apps and sends each event to all of them. init adds a
 * brand, app id and package name unless that app id and package are already listed. onEvent turns
 * the event map into JSON once and stores one cache row per registration through StatDbManager.
 * Events sent before any init are dropped and give an empty string.
 */
package com.ixtavio.acs.st;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.ixtavio.acs.st.bean.CacheEntry;
import com.ixtavio.acs.st.storage.StatDbManager;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 统计入口: 每次 init 登记一个应用, onEvent 为每个已登记的应用写入一条缓存记录.
 */
public final class STManager {
    public static final String BRAND_OF_O = "O";
    public static final String BRAND_OF_P = "P";
    public static final String BRAND_OF_R = "R";

    private static final String TAG = "STManager";
    private static final STManager INSTANCE = new STManager();

    /**
     * The list is copy-on-write, so onEvent iterates a snapshot while init may add entries from
     * another thread.
     */
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private boolean debug;

    private STManager() {
    }

    public static STManager getInstance() {
        return INSTANCE;
    }

    public void enableDebugLog() {
        debug = true;
    }

    public void init(Context context, String brand, String appId, InitParams params) {
        if (context == null || params == null) {
            return;
        }
        for (Registration registration : registrations) {
            // String.valueOf turns a null package name into "null", so two inits with null
            // packages and the same app id count as one.
            if (registration.appId.equals(appId) && String.valueOf(registration.pkgName).equals(String.valueOf(params.pkgName))) {
                return;
            }
        }
        registrations.add(new Registration(brand, appId, params.pkgName));
        if (debug) {
            Log.d(TAG, "init " + appId + " " + brand);
        }
    }

    /**
     * Stores the event for each registered app and returns the stored data (empty when nothing was stored).
     */
    public String onEvent(Context context, String eventId, Map<String, String> eventMap) {
        if (context == null || eventId == null || eventMap == null || registrations.isEmpty()) {
            return "";
        }
        String data = new JSONObject(eventMap).toString();
        boolean stored = false;
        for (Registration registration : registrations) {
            CacheEntry entry = new CacheEntry();
            entry.eventKey = eventId;
            entry.pkgName = registration.pkgName;
            entry.processId = String.valueOf(Process.myPid());
            entry.data = data;
            entry.extraData = registration.appId;
            // Each new row starts with status "0"; the brand goes into flag and the app id into
            // extraData.
            entry.status = "0";
            entry.flag = registration.brand;
            entry.time = System.currentTimeMillis();
            // The |= keeps stored true once any insert succeeds; for example, two registrations
            // with one failed insert still return the JSON.
            stored |= StatDbManager.insertEntry(context, entry);
        }
        if (debug) {
            Log.d(TAG, "onEvent " + eventId + " stored=" + stored);
        }
        return stored ? data : "";
    }

    private static final class Registration {
        final String brand;
        final String appId;
        final String pkgName;

        Registration(String brand, String appId, String pkgName) {
            this.brand = brand;
            this.appId = appId;
            this.pkgName = pkgName;
        }
    }
}

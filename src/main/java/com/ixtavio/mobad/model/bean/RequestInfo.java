/*
 * Builds, in one constructor pass, the snapshot of values an ad request sends to the server. Those
 * values are the host app's id and version, the position from the AdRequest, device ids from
 * OpenIdManager, OS and screen data, the last known location, store and instant-service details,
 * and a fresh random client request id. Values are read once at construction and only exposed
 * through getters afterwards; no setter exists. The text helper turns null strings from these
 * sources into empty strings.
 */
package com.ixtavio.mobad.model.bean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ixtavio.cmn.an.dvcinfo.SystemProps;
import com.ixtavio.cmn.biz.ext.BrandStore;
import com.ixtavio.cmn.device.SysInfoHelper;
import com.ixtavio.cmn.stats.StHelper;
import com.ixtavio.mobad.model.request.AdRequest;
import com.ixtavio.mobad.service.AdBlocker;
import com.ixtavio.mobad.service.appinfo.ServiceHolder;
import com.ixtavio.mobad.service.device.OpenIdManager;
import com.ixtavio.mobad.service.location.LocationService;

import java.util.UUID;

/**
 * Everything an ad request tells the server: app, SDK, position, device ids, OS, screen, location,
 * network and the installed store and instant-app services. Strings are never null.
 */
public final class RequestInfo {

    /**
     * Fixed protocol and SDK versions, returned unchanged by getApiVer, getSdkVerCode and
     * getSdkVerName for every instance.
     */
    public static final int SDK_VER_CODE = 1;
    public static final String SDK_VER_NAME = "1.0";
    public static final String API_VER = "1";

    /**
     * Every string starts as an empty string, so a field the constructor does not assign still
     * reads as empty rather than null.
     */
    private String appId = "", pkgName = "", appVerName = "", posId = "", imei = "", anId = "", mac = "", ouId = "",
            duId = "", guId = "", mkDuId = "", serialId = "", osVer = "", anVer = "", romVer = "", cryptLat = "",
            cryptLon = "", model = "", ua = "", brand = "", marketVerName = "", instantVersion = "",
            instantSdkVersion = "", xgameVersion = "", ext = "", clReqId = "";
    private int posType, posWidth, posHeight, screenWidth, screenHeight, netType, operator, ori, linkSpeed, marketVerCode,
            selfType;
    private float density;
    private long gpsTimestamp;
    private boolean instantInstalled, xgameInstalled, ouIdOpenStatus;

    /**
     * Reads synchronously from the context and several singletons; AdRequester builds a new
     * instance inside its background task for each request, so each request gets a fresh snapshot
     * and its own clReqId.
     */
    public RequestInfo(Context context, AdRequest request) {
        appId = text(AdBlocker.getInstance().getAppId());
        pkgName = context.getPackageName();
        // If the package lookup throws, appVerName stays empty and the rest of the snapshot is
        // still built.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
            appVerName = text(info.versionName);
        } catch (Exception ignored) {
        }
        posId = text(request.posId);
        posType = request.posType;
        ext = text(request.ext);
        selfType = request.getMode();
        OpenIdManager ids = OpenIdManager.getInstance();
        imei = text(ids.getClientKey());
        ouId = text(ids.getOaid());
        duId = text(ids.getVaid());
        guId = text(ids.getGuid());
        ouIdOpenStatus = ids.checkSupported();
        anId = text(StHelper.getAnId2(context));
        mac = text(StHelper.getMac2(context));
        osVer = text(SystemProps.getVersionProperty());
        anVer = text(Build.VERSION.RELEASE);
        romVer = text(SystemProps.getVendorProperty());
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Orientation is sent as 2 for landscape and 1 for anything else, including portrait and
        // an undefined orientation.
        ori = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
        // Index 0 is latitude and index 1 longitude; exactly (0.0, 0.0) is treated as no fix,
        // leaving both strings empty and gpsTimestamp at 0. A reading of (0.0, 116.4) still counts
        // because only one coordinate needs to be non-zero.
        double[] location = LocationService.getInstance().getLocation();
        if (location[0] != 0.0 || location[1] != 0.0) {
            cryptLat = String.valueOf(location[0]);
            cryptLon = String.valueOf(location[1]);
            // The timestamp is the time this snapshot was taken, not the time the location was
            // obtained.
            gpsTimestamp = System.currentTimeMillis();
        }
        model = text(Build.MODEL);
        // On Android the http.agent system property holds the default HTTP user agent; if it is
        // unset the field stays empty.
        ua = text(System.getProperty("http.agent"));
        brand = text(BrandStore.loadBrand(context));
        marketVerCode = SysInfoHelper.getSysIntValue(context);
        marketVerName = text(SysInfoHelper.getSysStringValue(context));
        ServiceHolder service = ServiceHolder.getInstance();
        instantInstalled = service.isReady();
        instantVersion = text(service.getTitle());
        instantSdkVersion = text(service.getName());
        xgameInstalled = service.isEnabled();
        xgameVersion = text(service.getDescription());
        // A random UUID per instance, such as a 36-character hyphenated string, so two requests
        // never share a client request id.
        clReqId = UUID.randomUUID().toString();
    }

    /**
     * Null becomes an empty string; any other value, including an empty one, is returned as is.
     */
    private static String text(String value) {
        return value != null ? value : "";
    }

    public String getApiVer() { return API_VER; }
    public String getAppId() { return appId; }
    public String getPkgName() { return pkgName; }
    public String getAppVerName() { return appVerName; }
    public int getSdkVerCode() { return SDK_VER_CODE; }
    public String getSdkVerName() { return SDK_VER_NAME; }
    public String getPosId() { return posId; }
    public int getPosType() { return posType; }
    public int getPosWidth() { return posWidth; }
    public int getPosHeight() { return posHeight; }
    public String getImei() { return imei; }
    public String getAnId() { return anId; }
    public String getMac() { return mac; }
    public String getOuId() { return ouId; }
    public String getDuId() { return duId; }
    public String getGuId() { return guId; }
    public String getMkDuId() { return mkDuId; }
    public String getSerialId() { return serialId; }
    public String getOsVer() { return osVer; }
    public String getAnVer() { return anVer; }
    public String getRomVer() { return romVer; }
    public float getDensity() { return density; }
    public int getScreenWidth() { return screenWidth; }
    public int getScreenHeight() { return screenHeight; }
    public String getCryptLat() { return cryptLat; }
    public String getCryptLon() { return cryptLon; }
    public long getGpsTimestamp() { return gpsTimestamp; }
    public int getNetType() { return netType; }
    public int getOperator() { return operator; }
    public int getOri() { return ori; }
    public int getLinkSpeed() { return linkSpeed; }
    public String getModel() { return model; }
    public String getUa() { return ua; }
    public String getBrand() { return brand; }
    public String getMarketVerName() { return marketVerName; }
    public int getMarketVerCode() { return marketVerCode; }
    public boolean getInstantInstalled() { return instantInstalled; }
    public String getInstantVersion() { return instantVersion; }
    public String getInstantSdkVersion() { return instantSdkVersion; }
    public boolean getXgameInstalled() { return xgameInstalled; }
    public String getXgameVersion() { return xgameVersion; }
    public int getSelfType() { return selfType; }
    public String getExt() { return ext; }
    public boolean getOuIdOpenStatus() { return ouIdOpenStatus; }
    public String getClReqId() { return clReqId; }
}

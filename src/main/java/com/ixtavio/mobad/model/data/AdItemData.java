/*
 * Wraps one AdInfo and builds a MaterialData for each of its materials once, at construction, in
 * order. Most getters read the AdInfo directly; activating data is built anew on each call. The
 * only state added on top of the AdInfo is the install-notified flag. Parceling writes just the
 * AdInfo and that flag, and the materials are rebuilt from the AdInfo when the object is read
 * back.
 */
package com.ixtavio.mobad.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtavio.mobad.biz.proto.AdInfo;
import com.ixtavio.mobad.biz.proto.MaterialInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad of an ad response with its materials.
 */
public final class AdItemData implements Parcelable {

    private final AdInfo info;
    private final List<MaterialData> materials = new ArrayList<>();
    /**
     * Starts false and only markInstallNotified sets it; it survives a parcel round trip as an
     * int.
     */
    private boolean installNotified;

    public AdItemData(AdInfo info) {
        this.info = info;
        for (MaterialInfo material : info.materials) {
            materials.add(new MaterialData(material));
        }
    }

    public AdInfo getAdInfo() {
        return info;
    }

    public String getAdId() {
        return info.adId;
    }

    public String getPosId() {
        return info.posId;
    }

    public int getAdType() {
        return info.adType;
    }

    public String getAction() {
        return info.action;
    }

    /**
     * Builds a new ActivatingData on every call, so repeated calls give separate objects with the
     * same content; returns null when the ad has no activating info.
     */
    public ActivatingData getActivatingData() {
        return info.activating != null ? new ActivatingData(info.activating) : null;
    }

    public String getAppPackageName() {
        return info.appPackageName;
    }

    public int getCacheValidMinutes() {
        return info.cacheValidMinutes;
    }

    public int getSelectionValidMinutes() {
        return info.selectionValidMinutes;
    }

    public long getExpireTime() {
        return info.expireTime;
    }

    public int getInteractionType() {
        return info.interactionType;
    }

    public int getOpenType() {
        return info.openType;
    }

    public int getOrientation() {
        return info.orientation;
    }

    public String getPlanId() {
        return info.planId;
    }

    public int getPlayMode() {
        return info.playMode;
    }

    public int getRefreshInterval() {
        return info.refreshInterval;
    }

    public String getRequestId() {
        return info.requestId;
    }

    public String getTraceId() {
        return info.traceId;
    }

    public String getSourceType() {
        return info.sourceType;
    }

    public int getStorageType() {
        return info.storageType;
    }

    /**
     * The ad id within its request: request id and ad id.
     */
    public String getUniqueId() {
        // For request id "r1" and ad id "42" this gives "r1_42"; a null part appears as "null",
        // e.g. "null_42".
        return info.requestId + "_" + info.adId;
    }

    /**
     * This and the next two getters all return the same mutable materials list.
     */
    public List<MaterialData> getMaterialDataList() {
        return materials;
    }

    public List<MaterialData> getMaterialList() {
        return materials;
    }

    public List<MaterialData> getMaterialDatas() {
        return materials;
    }

    /**
     * A video ad: its first material is a video (types 4 and 9 to 13 carry a file).
     */
    public boolean isVideo() {
        // Only the first material decides: an ad whose first material has duration 0 is not a
        // video even if a later one has a duration. An empty list gives false.
        return !materials.isEmpty() && materials.get(0).getVideoDuration() > 0;
    }

    public boolean isInstallNotified() {
        return installNotified;
    }

    public void markInstallNotified() {
        installNotified = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Materials are not written; createFromParcel rebuilds them from the AdInfo, so anything
        // set later on their file objects, such as save paths, is not carried across.
        dest.writeSerializable(info);
        dest.writeInt(installNotified ? 1 : 0);
    }

    public static final Creator<AdItemData> CREATOR = new Creator<AdItemData>() {
        @Override
        public AdItemData createFromParcel(Parcel source) {
            // Reads must follow the write order: the serialized AdInfo first, then the flag as an
            // int.
            AdItemData data = new AdItemData((AdInfo) source.readSerializable());
            data.installNotified = source.readInt() == 1;
            return data;
        }

        @Override
        public AdItemData[] newArray(int size) {
            return new AdItemData[size];
        }
    };
}

/*
 * Wraps one MaterialInfo from the ad response. Its files and icon files are converted into
 * MaterialFileData lists once, at construction. Download info and the float layer are instead
 * wrapped anew on each call. Scalar and string getters read the MaterialInfo on every call. The
 * url lists are handed out as the MaterialInfo's own lists. The static files helper is shared with
 * FloatLayerData for converting proto file lists.
 */
package com.ixtavio.mobad.model.data;

import com.ixtavio.mobad.biz.proto.MaterialFile;
import com.ixtavio.mobad.biz.proto.MaterialInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One material of an ad as the server sent it: texts, urls, click and download behaviour, monitor
 * urls and files.
 */
public final class MaterialData implements Serializable {

    final MaterialInfo info;
    /**
     * Copied once at construction, unlike the other scalar values, which are read from info on
     * each call.
     */
    public final int imgMode;
    /**
     * Built once, so a save path set on one of these entries stays for the life of this object.
     * Results from getDownloadInfo and getFloatLayerData are instead created anew per call.
     */
    private final List<MaterialFileData> fileList;
    private final List<MaterialFileData> iconFileList;

    public MaterialData(MaterialInfo info) {
        this.info = info;
        this.imgMode = info.imgMode;
        this.fileList = files(info.files);
        this.iconFileList = files(info.iconFiles);
    }

    /**
     * Keeps the input order and presizes the result to the input length. A null list throws
     * NullPointerException at size().
     */
    static List<MaterialFileData> files(List<MaterialFile> files) {
        List<MaterialFileData> list = new ArrayList<>(files.size());
        for (MaterialFile file : files) {
            list.add(new MaterialFileData(file));
        }
        return list;
    }

    /**
     * Where a direct download comes from: its url, deep link, md5 and backup url.
     */
    public static final class DownloadInfo implements Serializable {
        /**
         * The proto type is written out in full because this nested class has the same simple
         * name.
         */
        private final com.ixtavio.mobad.biz.proto.DownloadInfo info;

        DownloadInfo(com.ixtavio.mobad.biz.proto.DownloadInfo info) {
            this.info = info;
        }

        public String getUrl() {
            return info.url;
        }

        public String getDeeplink() {
            return info.deeplink;
        }

        public String getMd5() {
            return info.md5;
        }

        public String getBackupUrl() {
            return info.backupUrl;
        }
    }

    public MaterialInfo getMaterialInfo() {
        return info;
    }

    public String getMaterialId() {
        return info.materialId;
    }

    public String getTitle() {
        return info.title;
    }

    public String getDesc() {
        return info.desc;
    }

    public String getIconUrl() {
        return info.iconUrl;
    }

    public String getTargetUrl() {
        return info.targetUrl;
    }

    public String getDeepLinkUrl() {
        return info.deepLinkUrl;
    }

    public String getLandingPageUrl() {
        return info.landingPageUrl;
    }

    public String getPkgName() {
        return info.pkgName;
    }

    public String getActivateAppUrl() {
        return info.activateAppUrl;
    }

    public String getAdSource() {
        return info.adSource;
    }

    public String getCallbackData() {
        return info.callbackData;
    }

    /**
     * A new wrapper on each call; null when the material has no download info.
     */
    public DownloadInfo getDownloadInfo() {
        return info.downloadInfo != null ? new DownloadInfo(info.downloadInfo) : null;
    }

    public String getExtraInfo() {
        return info.extraInfo;
    }

    public String getExtraData() {
        return info.extraData;
    }

    public String getInstallSuccessUrl() {
        return info.installSuccessUrl;
    }

    public String getInstallUrl() {
        return info.installUrl;
    }

    public String getUriParam() {
        return info.uriParam;
    }

    public String getTemplateId() {
        return info.templateId;
    }

    public String getStatChannel() {
        return info.statChannel;
    }

    public int getType() {
        return info.type;
    }

    public int getTargetType() {
        return info.targetType;
    }

    public int getInteractType() {
        return info.interactType;
    }

    public int getCreativeType() {
        return info.creativeType;
    }

    public int getShowType() {
        return info.showType;
    }

    public int getActionType() {
        return info.actionType;
    }

    public int getAppInstallMode() {
        return info.appInstallMode;
    }

    public int getAreaAction() {
        return info.areaAction;
    }

    public int getButtonAction() {
        return info.buttonAction;
    }

    public int getButtonClickStatus() {
        return info.buttonClickStatus;
    }

    public int getClickMode() {
        return info.clickMode;
    }

    public int getContentClickStatus() {
        return info.contentClickStatus;
    }

    public int getDownloadMode() {
        return info.downloadMode;
    }

    public int getEndPageAction() {
        return info.endPageAction;
    }

    public int getExtendShowType() {
        return info.extendShowType;
    }

    public int getFloatAction() {
        return info.floatAction;
    }

    public int getFloatButtonClickStatus() {
        return info.floatButtonClickStatus;
    }

    public int getFloatContentClickStatus() {
        return info.floatContentClickStatus;
    }

    public int getLaunchMode() {
        return info.launchMode;
    }

    public int getMainAction() {
        return info.mainAction;
    }

    public int getUrlOpenMode() {
        return info.urlOpenMode;
    }

    public int getViewClickStatus() {
        return info.viewClickStatus;
    }

    /**
     * This and the other url-list getters return the MaterialInfo's own list objects, so changing
     * a returned list changes the material.
     */
    public List<String> getExposeUrls() {
        return info.exposeUrls;
    }

    public List<String> getClickUrls() {
        return info.clickUrls;
    }

    public List<String> getCloseUrls() {
        return info.closeUrls;
    }

    public List<String> getClickMonitorUrls() {
        return info.clickMonitorUrls;
    }

    public List<String> getHalfPlayUrls() {
        return info.halfPlayUrls;
    }

    public List<String> getQuarterPlayUrls() {
        return info.quarterPlayUrls;
    }

    public List<String> getThreeQuarterPlayUrls() {
        return info.threeQuarterPlayUrls;
    }

    public List<String> getDelayMonitorUrls() {
        return info.delayMonitorUrls;
    }

    public List<String> getMonitorData() {
        return info.monitorData;
    }

    /**
     * The names differ from the fields: download start, download end and install monitors read
     * downloadStartUrls, downloadEndUrls and installUrls. The single installUrl string comes from
     * getInstallUrl.
     */
    public List<String> getDownloadStartMonitors() {
        return info.downloadStartUrls;
    }

    public List<String> getDownloadEndMonitors() {
        return info.downloadEndUrls;
    }

    public List<String> getInstallMonitors() {
        return info.installUrls;
    }

    /**
     * AdItemData.isVideo treats a value above 0 on the first material as marking a video ad.
     */
    public long getVideoDuration() {
        return info.videoDuration;
    }

    public boolean isSoundEnabled() {
        return info.soundEnabled;
    }

    /**
     * This getter, getImageFileList and getImgFileList return the same list; icon files are kept
     * in a separate list.
     */
    public List<MaterialFileData> getMaterialFileList() {
        return fileList;
    }

    public List<MaterialFileData> getImageFileList() {
        return fileList;
    }

    public List<MaterialFileData> getImgFileList() {
        return fileList;
    }

    public List<MaterialFileData> getIconFileList() {
        return iconFileList;
    }

    /**
     * Builds a new FloatLayerData on each call, or returns null when the material has none.
     */
    public FloatLayerData getFloatLayerData() {
        return info.floatLayer != null ? new FloatLayerData(info.floatLayer) : null;
    }
}

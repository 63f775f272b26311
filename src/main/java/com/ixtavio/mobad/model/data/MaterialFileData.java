/*
 * Holds one material file as a mutable bean. The package-private constructor copies only url and
 * md5 from the proto file; savePath and title stay null until a caller sets them. The same four
 * fields are written to and read from a Parcel in a fixed order.
 */
package com.ixtavio.mobad.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtavio.mobad.biz.proto.MaterialFile;

/**
 * One file of an ad material (image, icon or video): its url, md5 and local save path.
 */
public final class MaterialFileData implements Parcelable {

    private String url;
    private String md5;
    /**
     * ResourceDownloader uses this as the download target, so it must be set before a download;
     * passing a null path to new File throws NullPointerException.
     */
    private String savePath;
    private String title;

    public MaterialFileData() {
    }

    MaterialFileData(MaterialFile file) {
        this.url = file.url;
        this.md5 = file.md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Returns savePath; the getter name differs from its setter setSavePath.
     */
    public String getPath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order (url, md5, savePath, title) must match the reads in createFromParcel;
        // swapping two writes would swap the values read back.
        dest.writeString(url);
        dest.writeString(md5);
        dest.writeString(savePath);
        dest.writeString(title);
    }

    public static final Creator<MaterialFileData> CREATOR = new Creator<MaterialFileData>() {
        @Override
        public MaterialFileData createFromParcel(Parcel source) {
            MaterialFileData data = new MaterialFileData();
            data.url = source.readString();
            data.md5 = source.readString();
            data.savePath = source.readString();
            data.title = source.readString();
            return data;
        }

        @Override
        public MaterialFileData[] newArray(int size) {
            return new MaterialFileData[size];
        }
    };
}

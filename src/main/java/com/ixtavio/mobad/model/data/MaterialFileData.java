package com.ixtavio.mobad.model.data;

import com.ixtavio.mobad.biz.proto.MaterialFile;

import java.io.Serializable;

/**
 * One file of an ad material (image, icon or video): its url, md5 and local save path.
 */
public final class MaterialFileData implements Serializable {

    private String url;
    private String md5;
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
}

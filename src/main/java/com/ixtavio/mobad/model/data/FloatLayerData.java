/*
 * Wraps a FloatLayer and builds file wrappers on demand. Each call to getIconFile or
 * getImageFileList creates new MaterialFileData objects, so a save path set on one result is not
 * seen by the next call.
 */
package com.ixtavio.mobad.model.data;

import com.ixtavio.mobad.biz.proto.FloatLayer;

import java.io.Serializable;
import java.util.List;

/**
 * The float layer shown over a playing video ad.
 */
public final class FloatLayerData implements Serializable {

    private final FloatLayer layer;

    FloatLayerData(FloatLayer layer) {
        this.layer = layer;
    }

    public String getTitle() {
        return layer.title;
    }

    public String getDescription() {
        return layer.description;
    }

    public MaterialFileData getIconFile() {
        return layer.iconFile != null ? new MaterialFileData(layer.iconFile) : null;
    }

    public List<MaterialFileData> getImageFileList() {
        return MaterialData.files(layer.imageFiles);
    }
}

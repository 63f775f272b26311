package com.ixtavio.mobad.model.util;

import android.content.Context;

import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;

import java.io.File;

/**
 * Whether an answer's materials are on the device: every file of the first material of each ad
 * has been saved.
 */
public final class MaterialChecker {

    public static boolean isReady(Context context, AdData adData) {
        if (adData == null || adData.getAdItemList().isEmpty()) {
            return false;
        }
        for (AdItemData item : adData.getAdItemList()) {
            if (item.getMaterialList().isEmpty()) {
                return false;
            }
            MaterialData material = item.getMaterialList().get(0);
            for (MaterialFileData file : material.getMaterialFileList()) {
                if (file.getPath() == null || !new File(file.getPath()).exists()) {
                    return false;
                }
            }
        }
        return true;
    }
}

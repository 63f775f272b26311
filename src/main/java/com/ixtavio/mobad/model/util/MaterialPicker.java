/*
 * Finds the first usable material in an ad response. pickMaterial walks the ad items in order and
 * looks only at each item's first material. It returns a Selection holding the ad, the item, the
 * material and, for material types that need one, that material's first file. An item is skipped
 * if it is null, has no materials, or its first material needs a file but has none. If nothing
 * qualifies, the result is null.
 */
package com.ixtavio.mobad.model.util;

import android.os.SystemClock;

import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;

import java.util.List;

public final class MaterialPicker {

    /**
     * Immutable result; createdTime holds the monotonic elapsedRealtime at the moment the pick was
     * made.
     */
    public static final class Selection {
        public final AdData adData;
        public final long createdTime;
        public final AdItemData itemData;
        public final MaterialData materialData;
        public final MaterialFileData fileData;

        private Selection(AdData adData, AdItemData itemData, MaterialData materialData, MaterialFileData fileData) {
            this.adData = adData;
            this.itemData = itemData;
            this.materialData = materialData;
            this.fileData = fileData;
            this.createdTime = SystemClock.elapsedRealtime();
        }

        /**
         * fileData is null for material types that can be used without a file.
         */
        private Selection(AdData adData, AdItemData itemData, MaterialData materialData) {
            this(adData, itemData, materialData, null);
        }
    }

    public static final Selection pickMaterial(AdData adData) {
        if (adData == null) {
            return null;
        }
        List<AdItemData> itemList = adData.getAdItemList();
        if (itemList != null && itemList.size() > 0) {
            for (int i = 0; i < itemList.size(); i++) {
                AdItemData itemData = itemList.get(i);
                if (itemData != null && itemData.getMaterialList() != null && itemData.getMaterialList().size() > 0) {
                    // Only the first material counts; later materials in the same item are never
                    // examined, even if the first one fails.
                    MaterialData materialData = itemData.getMaterialList().get(0);
                    if (materialData != null) {
                        boolean z;
                        int type = materialData.getType();
                        // These types need a material file; any other type is usable on its own.
                        if (!(type == 4 || type == 9 || type == 10 || type == 11 || type == 12 || type == 13)) {
                            z = true;
                        } else {
                            z = false;
                        }
                        // For example, type 2 is not in the list, so it returns at once without
                        // looking at files, while type 9 falls through to the file check.
                        if (z) {
                            return new Selection(adData, itemData, materialData);
                        }
                        if (materialData.getMaterialFileList() != null && materialData.getMaterialFileList().size() > 0) {
                            // If the first file entry is null the item is skipped, even when later
                            // file entries exist.
                            MaterialFileData fileData = materialData.getMaterialFileList().get(0);
                            if (fileData != null) {
                                return new Selection(adData, itemData, materialData, fileData);
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
}

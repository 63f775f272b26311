package com.ixtavio.cmn.an.dvcinfo;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.biz.ext.BrandStore;

public final class ExtensionApplier {

    private static short[] $ = {7673, 7625, 7642, 7637, 7647, 7663, 7636, 7636, 7639, 4654, 4620, 4609, 4618, 4623,
            4614, 4675, 4609, 4625, 4610, 4621, 4615, 4675, 4697, 4675};

    /**
     * Applies brand through BrandStore before logging it. String.valueOf turns a null brand into the
     * text "null", so logging does not throw.
     */
    public static void applyExtension(Context context, String brand) {
        BrandStore.saveBrand(context, brand);
        LoganLogger.warn($(0, 9, 7611), $(9, 24, 4707).concat(String.valueOf(brand)));
    }

    // Decodes an XOR-obfuscated string from the table.
    private static String $(int i, int i2, int i3) {
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (i3 ^ $[i + i4]);
        }
        return new String(cArr);
    }
}

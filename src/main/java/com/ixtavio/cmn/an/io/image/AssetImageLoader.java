/*
 * Loads images from the app's assets: loadDrawable calls loadBitmap, which calls openAsset to get
 * a stream. The AssetManager is fetched from the application context on the first open attempt and
 * kept in a static field shared by all later calls. Each step returns null on a null context, an
 * empty path or a caught exception, logging failures as warnings and every outcome at debug level,
 * except that loadDrawable replaces a missing image with a coloured placeholder.
 */
package com.ixtavio.cmn.an.io.image;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

public final class AssetImageLoader {
    /**
     * Taken from the application context of the first caller and never replaced, so contexts
     * passed in later are not used for lookup.
     */
    private static AssetManager assetManager;
    private static short[] $ = {9805, 9855, 9855, 9833, 9848, 9855, 9816, 9827, 9827, 9824, 5615, 5613, 5628, 5578,
            5601, 5628, 5605, 5609, 5624, 4611, 4657, 4657, 4647, 4662, 4657, 4630, 4653, 4653, 4654, 4525, 4527, 4542,
            4488, 4515, 4542, 4519, 4523, 4538, 4586, 4524, 4515, 4518, 4527, 4484, 4523, 4519, 4527, 4599, 609, 634,
            611, 611, 570, 628, 639, 610, 635, 631, 614, 555, 9514, 9521, 9512, 9512, 444, 398, 398, 408, 393, 398, 425,
            402, 402, 401, 1679, 1677, 1692, 1702, 1665, 1670, 1677, 1720, 1673, 1692, 1675, 1664, 1707, 1664, 1693,
            1670, 1667, 1749, 3501, 3510, 3503, 3503, 3194, 3144, 3144, 3166, 3151, 3144, 3183, 3156, 3156, 3159, 7968,
            7970, 7987, 7939, 7989, 7974, 7984, 7974, 7973, 7979, 7970, 6163, 6177, 6177, 6199, 6182, 6177, 6150, 6205,
            6205, 6206, 3362, 3360, 3377, 3329, 3383, 3364, 3378, 3364, 3367, 3369, 3360, 3429, 3363, 3372, 3369, 3360,
            3339, 3364, 3368, 3360, 3448, 4228, 4255, 4230, 4230, 6478, 6406, 6416, 6403, 6421, 6403, 6400, 6414, 6407,
            6495, 6841, 6818, 6843, 6843, 4615, 4661, 4661, 4643, 4658, 4661, 4626, 4649, 4649, 4650, 6505, 6501, 6522,
            6515, 6476, 6499, 6502, 6511, 6456, 6489, 6510, 6505, 6507, 6520, 6510, 8183, 8133, 8133, 8147, 8130, 8133,
            8162, 8153, 8153, 8154, 1430, 1417, 1436, 1431, 4161, 4211, 4211, 4197, 4212, 4211, 4180, 4207, 4207, 4204,
            6857, 6870, 6851, 6856, 6790, 6848, 6863, 6858, 6851, 6888, 6855, 6859, 6851, 6811, 81, 74, 83, 83, 8619,
            8686, 8681, 8695, 8690, 8691, 8660, 8691, 8693, 8674, 8678, 8682, 8634, 1053, 1030, 1055, 1055};

    public static Bitmap loadBitmap(Context context, String path) {
        Bitmap bitmap = null;
        // Work runs only with a non-null context and a non-empty path; otherwise bitmap stays
        // null.
        if (!(context == null || StringUtils.isEmpty(path))) {
            try {
                InputStream openAsset = openAsset(context, path);
                if (openAsset != null) {
                    try {
                        // decodeStream gives null for data it cannot decode, which callers see as
                        // no image.
                        bitmap = BitmapFactory.decodeStream(openAsset);
                    } finally {
                        // Closing in finally releases the stream even when decoding throws; if
                        // close itself throws, the outer catch logs it and an already decoded
                        // bitmap is still returned.
                        openAsset.close();
                    }
                }
            } catch (Exception e) {
                LoganLogger.warn($(0, 10, 9740), $(10, 19, 5512), e);
            }
        }
        LoganLogger.debug($(19, 29, 4674), $(29, 48, 4554) + (path != null ? path : $(48, 52, 527)) + $(52, 60, 534) + (bitmap != null ? bitmap : $(60, 64, 9540)));
        return bitmap;
    }

    private static InputStream openAsset(Context context, String path) {
        InputStream inputStream = null;
        if (!(context == null || StringUtils.isEmpty(path))) {
            try {
                if (assetManager == null && context != null) {
                    assetManager = context.getApplicationContext().getAssets();
                }
                // A missing asset raises IOException, logged apart from other failures; either way
                // null is returned.
                inputStream = assetManager.open(path);
            } catch (IOException e) {
                LoganLogger.warn($(191, 201, 8118), $(201, 205, 1529), e);
            } catch (Exception e2) {
                LoganLogger.warn($(166, 176, 4678), $(176, 191, 6410), e2);
            }
        }
        String tag = $(205, 215, 4096);
        StringBuilder message = new StringBuilder().append($(215, 229, 6822));
        // path is replaced only to build the log line, and only after the lookup has run.
        if (path == null) {
            path = $(229, 233, 63);
        }
        LoganLogger.debug(tag, message.append(path).append($(233, 246, 8583)).append(inputStream != null ? inputStream : $(246, 250, 1139)).toString());
        return inputStream;
    }

    public static Drawable loadDrawable(Context context, String path) {
        Drawable drawable = null;
        if (!(context == null || StringUtils.isEmpty(path))) {
            try {
                Bitmap loadBitmap = loadBitmap(context, path);
                if (loadBitmap != null) {
                    byte[] ninePatchChunk = loadBitmap.getNinePatchChunk();
                    LoganLogger.debug($(64, 74, 509), $(74, 92, 1768) + (ninePatchChunk != null ? Integer.valueOf(ninePatchChunk.length) : $(92, 96, 3523)));
                    // An empty chunk array is treated like no chunk, giving a plain
                    // BitmapDrawable.
                    if (ninePatchChunk == null || ninePatchChunk.length <= 0) {
                        drawable = new BitmapDrawable(loadBitmap);
                    } else {
                        // The empty Rect gives zero padding.
                        drawable = new NinePatchDrawable(loadBitmap, ninePatchChunk, new Rect(), null);
                    }
                }
            } catch (Exception e) {
                LoganLogger.warn($(96, 106, 3131), $(106, 117, 8007), e);
            }
            // Only reached with a non-null context and non-empty path, so path.hashCode() never
            // meets a null, and a failed load here never yields null.
            if (drawable == null) {
                // The asset art is not in the project: a solid placeholder, its colour taken from the name.
                drawable = new ColorDrawable(Color.HSVToColor(new float[]{(path.hashCode() & 0xff) * 360f / 256f, 0.5f, 0.8f}));
            }
        }
        // Logged on every call, including rejected input, with fixed table text printed in place
        // of a null path or result.
        LoganLogger.debug($(117, 127, 6226), $(127, 148, 3397) + (path != null ? path : $(148, 152, 4330)) + $(152, 162, 6498) + (drawable != null ? drawable : $(162, 166, 6871)));
        return drawable;
    }

    // Decodes an XOR-obfuscated string from the table.
    private static String $(int i, int i2, int i3) {
        // Needs i <= i2 <= table length; otherwise array creation or indexing throws.
        char[] cArr = new char[(i2 - i)];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) ($[i + i4] ^ i3);
        }
        return new String(cArr);
    }
}

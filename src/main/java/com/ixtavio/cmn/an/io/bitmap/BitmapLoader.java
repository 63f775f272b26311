/*
 * Decodes an image file into a Bitmap sized to a requested width and height, in two ways. Both
 * loaders first read only the image bounds and pass them to computeSampleSize, which picks a
 * power-of-two subsampling factor. They then decode the pixels with that factor. loadScaled also
 * hands the result to scaleBitmap, which stretches it to exactly the requested size and recycles
 * the intermediate bitmap. Exceptions are caught and logged, so callers get null instead, and each
 * log text is rebuilt per call from the encodedStrings table by decodeString.
 */
package com.ixtavio.cmn.an.io.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.util.StringUtils;

/**
 * 按比例或者原始图片转bitmap
 * 1、首选用BitmapFactory.Options把原始大小设置为true，获取原始图片大小
 * 2、可以通过计算得到一个合适大小的inSampleSize，
 * 规则：1/2 1/4 1/8 （2的次方）
 * 3、把options.inJustDecodeBounds重新设置为false，开始转化图片， 但是得到的图片大小不是精确的
 * 4、用Bitmap.createScaledBitmap生成精确大小图片
 */
public final class BitmapLoader {

    /**
     * reqwidth和reqheight意思是，需要加载到的指定宽高。
     */
    public static Bitmap loadScaled(String imagePath, int reqWidth, int reqHeight) {
        // Stays null when the path is empty, the decode fails or scaling throws.
        Bitmap result = null;
        try {
            if (!StringUtils.isEmpty(imagePath)) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels; it
                // must come before computeSampleSize, which reads those fields.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);
                // Must be reset, otherwise the second decode would again return no bitmap.
                options.inJustDecodeBounds = false;
                // The size is only approximate: a 4000x3000 file with a 1000x750 request decodes
                // to about 2000x1500.
                Bitmap tmp = BitmapFactory.decodeFile(imagePath, options);
                int inSampleSize = options.inSampleSize;
                // scaleBitmap returns null for a null input, so a failed decode yields null here;
                // the aspect ratio of the file is not kept.
                result = scaleBitmap(tmp, reqWidth, reqHeight);
            }
        } catch (Exception e) {
            LoganLogger.warn(decodeString(166, 176, 1656), "", e);
        }
        // Runs on every call, including failures, recording the path, the requested size and the
        // result.
        LoganLogger.debug(decodeString(176, 186, 3262), decodeString(186, 223, 7941) + ((imagePath == null) ? decodeString(223, 227, 3547) : imagePath) + decodeString(227, 237, 3149) + reqWidth + decodeString(237, 248, 5732) + reqHeight + decodeString(248, 253, 2717) + ((result != null) ? result : decodeString(253, 257, 814)));
        return result;
    }

    /**
     * reqwidth和reqheight意思是，需要加载到的指定宽高。
     */
    public static Bitmap loadSampled(String imagePath, int reqWidth, int reqHeight) {
        Bitmap result = null;
        try {
            if (!StringUtils.isEmpty(imagePath)) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);
                options.inJustDecodeBounds = false;
                // Returned as decoded, so it is usually larger than requested but never stretched;
                // if the image is already within bounds, it is decoded at full size.
                result = BitmapFactory.decodeFile(imagePath, options);
            }
        } catch (Exception e) {
            LoganLogger.warn(decodeString(257, 267, 1464), "", e);
        }
        LoganLogger.debug(decodeString(267, 277, 600), decodeString(277, 319, 9550) + ((imagePath == null) ? decodeString(319, 323, 5090) : imagePath) + decodeString(323, 333, 6753) + reqWidth + decodeString(333, 344, 2228) + reqHeight + decodeString(344, 349, 1152) + ((result != null) ? result : decodeString(349, 353, 2895)));
        return result;
    }

    /**
     * 计算要转化的图片大小
     */
    private static int computeSampleSize(final BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // A factor of 1 means full resolution; it is returned when the image already fits or when
        // reading the bounds throws.
        int sampleSize = 1;
        try {
            final int height = options.outHeight;
            final int width = options.outWidth;
            LoganLogger.debug(decodeString(0, 10, 5794), decodeString(10, 28, 6567) + height + decodeString(28, 46, 5915) + width);
            // Subsampling is considered only if at least one dimension exceeds the request.
            if (height > reqHeight || width > reqWidth) {
                int halfHeight = height / 2;
                int halfWidth = width / 2;
                // The factor doubles while both halved dimensions divided by it stay above the
                // request. For example, for 4000x3000 with 1000x750 requested, the halves are 2000
                // and 1500. At factor 1 both exceed the request, so the factor becomes 2. Then
                // 1500/2 = 750 is not above 750, so the loop stops at 2.
                while ((halfHeight / sampleSize) > reqHeight && (halfWidth / sampleSize) > reqWidth) {
                    sampleSize = sampleSize * 2;
                }
            }
        } catch (Exception e) {
            LoganLogger.warn(decodeString(46, 56, 6817), "", e);
        }
        LoganLogger.debug(decodeString(56, 66, 2467), decodeString(66, 97, 7622) + reqWidth + decodeString(97, 108, 9272) + reqHeight + decodeString(108, 122, 8129) + sampleSize);
        return sampleSize;
    }

    /**
     * 生成与图片不成比例的精确图片
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
        // Stays null for a null input or when scaling throws.
        Bitmap result = null;
        if (bitmap != null) {
            try {
                // 生成精确图片
                result = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
                // createScaledBitmap may hand back the same object when no scaling is needed;
                // recycling it then would destroy the returned bitmap.
                if (bitmap != result) {
                    LoganLogger.debug(decodeString(122, 132, 3726), decodeString(132, 156, 5316));
                    // The caller's bitmap is freed here, so after a successful call only the
                    // returned bitmap may be used.
                    bitmap.recycle();
                }
            } catch (Exception e) {
                // On failure the input is not recycled and null is returned.
                LoganLogger.warn(decodeString(156, 166, 6463), "", e);
            }
        }
        return result;
    }
    /**
     * Character data for all log texts in this class; each decodeString call selects a range and a
     * key, so editing the table shifts every range after the change.
     */
    private static short[] encodedStrings = {
            5856, 5835, 5846, 5839, 5827, 5842, 5878, 5837, 5837, 5838,
            6600, 6615, 6611, 6606, 6600, 6601, 6612, 6537, 6600, 6610,
            6611, 6639, 6594, 6606, 6592, 6607, 6611, 6554, 5943, 6004,
            5995, 5999, 6002, 6004, 6005, 5992, 5941, 6004, 5998, 5999,
            5964, 6002, 6015, 5999, 6003, 5926, 6883, 6856, 6869, 6860,
            6848, 6865, 6901, 6862, 6862, 6861, 2529, 2506, 2519, 2510,
            2498, 2515, 2551, 2508, 2508, 2511, 7589, 7591, 7594, 7589,
            7603, 7594, 7591, 7602, 7587, 7567, 7592, 7573, 7591, 7595,
            7606, 7594, 7587, 7573, 7599, 7612, 7587, 7654, 7604, 7587,
            7607, 7569, 7599, 7586, 7602, 7598, 7675, 9236, 9290, 9309,
            9289, 9328, 9309, 9297, 9311, 9296, 9292, 9221, 8173, 8104,
            8111, 8082, 8096, 8108, 8113, 8109, 8100, 8082, 8104, 8123,
            8100, 8188, 3788, 3815, 3834, 3811, 3823, 3838, 3802, 3809,
            3809, 3810, 5303, 5302, 5287, 5348, 5349, 5369, 5348, 5280,
            5303, 5296, 5352, 5303, 5302, 5287, 5354, 5302, 5281, 5287,
            5309, 5287, 5288, 5281, 5356, 5357, 6525, 6486, 6475, 6482,
            6494, 6479, 6507, 6480, 6480, 6483, 1594, 1553, 1548, 1557,
            1561, 1544, 1580, 1559, 1559, 1556, 3324, 3287, 3274, 3283,
            3295, 3278, 3306, 3281, 3281, 3282, 8033, 8032, 8038, 8042,
            8033, 8032, 8022, 8036, 8040, 8053, 8041, 8032, 8033, 8007,
            8044, 8049, 8040, 8036, 8053, 8003, 8055, 8042, 8040, 8003,
            8044, 8041, 8032, 7973, 8053, 8036, 8049, 8045, 8011, 8036,
            8040, 8032, 7992, 3509, 3502, 3511, 3511, 3169, 3135, 3112,
            3132, 3098, 3108, 3113, 3129, 3109, 3184, 5704, 5654, 5633,
            5653, 5676, 5633, 5645, 5635, 5644, 5648, 5721, 2737, 2809,
            2798, 2793, 2720, 832, 859, 834, 834, 1530,
            1489, 1484, 1493, 1497, 1480, 1516, 1495, 1495, 1492, 538,
            561, 556, 565, 569, 552, 524, 567, 567, 564,
            9514, 9515, 9517, 9505, 9514, 9515, 9484, 9511, 9530, 9507,
            9519, 9534, 9480, 9532, 9505, 9507, 9480, 9511, 9506, 9515,
            9497, 9511, 9530, 9510, 9505, 9531, 9530, 9501, 9517, 9519,
            9506, 9515, 9582, 9534, 9519, 9530, 9510, 9472, 9519, 9507,
            9515, 9587, 5004, 5015, 5006, 5006, 6733,
            6675, 6660, 6672, 6710, 6664, 6661, 6677, 6665, 6748,
            2200, 2246, 2257, 2245, 2300, 2257, 2269, 2259, 2268, 2240,
            2185, 1196, 1252, 1267, 1268, 1213, 2849, 2874, 2851, 2851
    };
    /**
     * Builds a string of end − start characters by XORing each table entry in that range with key;
     * a range outside the table throws.
     */
    private static String decodeString(int start, int end, int key) {
        char[] realChars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            realChars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(realChars);
    }
}

/*
 * Builds an app token by passing the app's version code, the device id from DeviceIdStore and a
 * numeric suffix to TokenBuilder.build. The suffix comes from a system id. Each step catches and
 * logs its own failures and falls back to an empty string, so neither public nor private method
 * throws from these calls.
 */
package com.ixtavio.cmn.biz.ext;

import android.content.Context;

import com.heytap.token.util.TokenBuilder;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.packageinfo.PackageHelper;
import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.third.id.IdFacade;
import com.ixtavio.cmn.third.id.SystemIdReader;

public final class AppTokenBuilder {

    /**
     * The suffix is the decimal form of |hashCode| % 100000. For example, a hash of -1234567 gives
     * 1234567 and then "34567". A hash of Integer.MIN_VALUE stays negative under Math.abs and
     * yields "-83648".
     */
    private static String buildHashSuffix(Context context) {
        String suffix = "";
        try {
            String systemId = IdFacade.getSystemId(context);
            if (StringUtils.isEmpty(systemId)) {
                // If this reader also returns null, the hashCode call below throws, the catch logs
                // it, and the suffix stays "".
                systemId = SystemIdReader.readIdFromSystem(context);
            }
            suffix = String.valueOf((Math.abs(systemId.hashCode()) % 100000));
        } catch (Exception e) {
            LoganLogger.warn(decodeString(44, 57, 9182), "", e);
        }
        LoganLogger.debug(decodeString(57, 70, 9513), decodeString(70, 82, 5264).concat(String.valueOf(suffix)));
        return suffix;
    }

    public static String buildAppToken(Context context) {
        String token = "";
        try {
            // The arguments are evaluated left to right. buildHashSuffix catches internally, so
            // only getVersionCode, getDeviceId or build itself can send control to the catch,
            // leaving the token "".
            token = TokenBuilder.build(String.valueOf(PackageHelper.getVersionCode(context, context.getPackageName())), DeviceIdStore.getDeviceId(context), buildHashSuffix(context), "");
        } catch (Exception e) {
            LoganLogger.warn(decodeString(0, 13, 776), "", e);
        }
        // The token is logged at debug level whether it was built or left empty.
        LoganLogger.debug(decodeString(13, 26, 3960), decodeString(26, 44, 2466).concat(String.valueOf(token)));
        return token;
    }

    private static short[] encodedChars = new short[]{858, 871, 893, 892, 877, 844, 873, 892, 873, 860, 871, 871, 868, 3882, 3863, 3853, 3852,
            3869, 3900, 3865, 3852, 3865, 3884, 3863, 3863, 3860, 2501, 2503, 2518, 2544, 2509, 2519, 2518, 2503, 2534,
            2499, 2518, 2499, 2548, 2499, 2510, 2519, 2503, 2463, 9100, 9137, 9131, 9130, 9147, 9114, 9151, 9130, 9151,
            9098, 9137, 9137, 9138, 9595, 9542, 9564, 9565, 9548, 9581, 9544, 9565, 9544, 9597, 9542, 9542, 9541, 5367,
            5365, 5348, 5329, 5364, 5367, 5318, 5361, 5372, 5349, 5365, 5293};

    // XOR-decodes the slice [index, len) of encodedChars with the given key.
    private static String decodeString(int index, int len, int key) {
        char[] chars = new char[len - index];
        for (int i = 0; i < len - index; i++) {
            chars[i] = (char) (encodedChars[index + i] ^ key);
        }
        return new String(chars);
    }
}

/*
 * Checks that the host app is set up for the SDK, maps numeric result codes to AdError values, and
 * gzips or gunzips byte arrays. checkSdkSetup is the entry point for the setup check. It first
 * verifies three permissions, then checks that three activity classes and one service class named
 * by CustomPkgConstants resolve through the package manager. It stops at the first failure, and
 * any thrown error also yields false. All log and error text comes from decode, which reads a
 * slice of the shared static table and XORs it with a per-call key, so every call site depends on
 * fixed start/end offsets into that one array.
 */
package com.qq.sdk.comm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.qq.e.comm.constants.CustomPkgConstants;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.GDTLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SdkHelper {
    // XOR-encoded string data, read through decode()
    private static short[] stringTable = {17583, 21600, -18788, -22422, -9079, -22429, 23875, 23428, -9057, 24476, 29728, 27426,
            31710, 25777, 21785, 21194, 25720, 20230, 24439, 21826, 20037, 25639, 25097, 25777, 21785, 20229, 21041,
            -28603, -20562, 22576, 29632, 31284, 28673, 31161, 31444, 31560, -9401, -20548, 27444, 20835, 30013, 27293,
            22576, 29632, 21199, 31284, 28673, 21405, 22945, 25021, 20987, -29157, 30512, -26014, 23703, -26879, -30217,
            -748, -29157, 30512, 29345, 21475, 25021, 20987, 20565, 25906, -29157, 30512, 25797, 21329, 25021, 20987,
            27872, 29349, 21828, 28674, 18096, 17609, -18727, -22481, -9012, -22490, 23814, 23489, -8998, 27611, 30110,
            21119, 30521, 16779, 17394, -19998, -20716, -9225, -20707, 23101, 23802, -9247, 22544, 18005, 25012, 17650,
            29248, 28729, -32215, -25377, -6084, -25386, 27126, 28465, -6102, 19218, 21847, 29366, 22512, 24898, 25403,
            -28373, -28707, -1218, -28716, 31476, 31795, -1240, 17304, 31183, 27080, 28646, -31455, -27530, 29127,
            27575, 31331, 24440, 31224, 26310, 27544, 21144, 22701, 17322, 24234, -3093, -30960, 24480, 29248, 27727,
            31331, 3252, 3235, 3244, 31922, 30343, 19194, 32194, 19180, -18367, 31740, -20504, -8767, -22214, 18957,
            17704, 31922, 30343, 28032, 27843, 16744, 28974, 28082, 22501, 17634, 30443, 27853, -23751, 17105, 18660,
            31198, 32704, 16732, -27799, 31665, -7262, -26791, -29341, 31006, 32359, 20344, 17105, 18660, 22940, 32540,
            24610, 30795, 25649, 28112, 21298, -30938, 20494, 23099, -31354, 25139, -24642, 27751, -29068, 25593,
            -29082, 30008, -31756, -32330, 21118, 27527, -26591, -26900, -3715, -31354, 16497, 21118, 27527, 23167,
            24572, -31354, 25139, 20494, 23099, 21454, 21702, 26858, -26041, -27182, -29916, -57, 24472, 21126, 138,
            187, 187, 30287, 21454, 21702, 21575, 24244, 28786, -28463, 31024, 21091, -32609, 30228, 23379, 32666,
            27683, 20807, 30287, 23129, 20376, 21454, 21702, 20166, 20171, -32449, -57, 22059, 27567, 25899, 24244,
            21633, -28897, 22037, 19685, 18128, -26259, 32472, -31915, 28812, -28001, 32530, -28019, 27091, -24801,
            -25251, 30591, -31542, -30201, -4714, -26259, 29844, 19379, 17175, -26259, 32472, 19685, 18128, 20410,
            21942, 31959, 17865, 20476, 21947, 19191, -28658, 17068, 28823, 18403, 25228, -6982, -28607, 19003, 28823,
            31103, 18528, 20408, 18403, 25228, 17226, 18815, 30789, 32347, 16687, 31263, 19699, 17458, 17480, -20947,
            31892, 16426, 29058, 27550, -19055, 29083, 31174, 23721, 31724, 29145, 19977, 17175, -25884, 18525, 29516,
            28065, 28549, 24407, 29813, 29275, 23017, 18348, 24653, 17675, 29625, 29120, -31792, -25306, 9340, 9323,
            9316, 17157, 30258, 32228, 30521, 17756, -31695, -32320, -24778, -27768, -32033, 26478, 32030, 32483, 32624,
            -28841, -28255, -25719, -29986, 28527, 29983, 23620, -25294, -30890, -26208, 21972, 22171, 21675, 24222,
            31824, -29890, 20814, 17565, -30937, -31469, 27101, -24966, 22254, 20780, 22235, 17498, 2791, 2732, 2791,
            2736, 2724, 23059, 31891, 22515, 24006, 27177, 23151, -31345, 31908, -28170, 22275, -25451, -32157, -2432,
            -31345, 31908, 31029, 22647, 27177, 23151, 23489, 28326, -31345, 31908, 28497, 22725, 27177, 23151, 23619,
            24332, 23868, 22281, 22778, 21803, 30151, -26213, 24037, 19469, 19917, 887, 883, 883, 807, 819, 20533,
            -28328, -27479, -30113, -324, -30122, 32630, 31153, -342, 386, 384, 384, 386, 384, 386, 16878, -32637,
            -31374, -25724, -4249, -25715, 28333, 26730, -4239, 4185, 4187, 4187, 4185, 4187, 4186, 8046, 8002, 8013,
            8010, 8005, 8006, 8016, 8023, 31396, 20949, 20750, 8034, 8000, 8023, 8010, 8021, 8010, 8023, 8026, 7948,
            8048, 8006, 8017, 8021, 8010, 8000, 8006, 7948, 8051, 8006, 8017, 8014, 8010, 8016, 8016, 8010, 8012, 8013,
            27047, 18387, 31021, 30762, -30003, -30789, 32053, -24794, 8051, 8006, 8017, 8014, 8010, 8016, 8016, 8010,
            8012, 8013, 30816, -30349, 30729, 31915, 20907, 31637, 31256, 19145, 22315, 29164, 19180, 18851, 19347,
            16806, 20053, 17284, 23521, 17923, -25555, 30596, 16936, 27238, 30201, 29671, -31344, -25754, 32119, 30431,
            20393, 17820, 17511, 20050, 21845, -28927, -28169, 20743, 30142, 21849, -30588, -27936, -29674, -26553,
            31635, 18339, -25986, -32742, -24852, 23724, 24547, 24019, 22502, 24933, 20602, -29143, 26202, 30766, 31139,
            22653, 22855, 21723, 24333, 21968, -27681, -29399, -1590, -29408, 30720, 32455, -1572, 1780, 1782, 1782,
            1783, 1782, 1781, 20473, 17455, 20210, -30467, -27125, -7448, -27134, 25378, 26085, -7426, 7638, 7636, 7636,
            7637, 7636, 7638, 21580, 24474, 21831, -27832, -29250, -1699, -29257, 30871, 32336, -1717, 1635, 1633, 1633,
            1632, 1633, 1632, 17108, 18690, 17375, -31280, -25818, 9272, 9221, 9246, 9240, 9229, 9225, 9236, 9234, 9235,
            9309, 9258, 9237, 9236, 9233, 9240, 9309, 9246, 9237, 9240, 9246, 9238, 9309, 9262, 9273, 9270, 9309, 9272,
            9235, 9227, 6584, 6554, 6541, 6544, 6543, 6544, 6541, 6528, 6562, 6620, 6538, 6564, 6617, 6544, 6538, 6617,
            6539, 6556, 6536, 6540, 6544, 6539, 6556, 6557, 6617, 6544, 6551, 6617, 6584, 6551, 6557, 6539, 6550, 6544,
            6557, 6580, 6552, 6551, 6544, 6559, 6556, 6538, 6541, 6615, 6529, 6548, 6549, 8961, 9020, 8999, 8993, 9012,
            9008, 9005, 9003, 9002, 9060, 9011, 9004, 9005, 9000, 8993, 9060, 8999, 9004, 8993, 8999, 9007, 9005, 9002,
            8995, 9060, 9014, 8993, 9013, 9009, 9005, 9014, 8993, 8992, 9060, 8997, 8999, 9008, 9005, 9010, 9005, 9008,
            9005, 8993, 9015, 7225, 7222, 7228, 7210, 7223, 7217, 7228, 7286, 7208, 7229, 7210, 7221, 7217, 7211, 7211,
            7217, 7223, 7222, 7286, 7185, 7190, 7180, 7197, 7178, 7190, 7197, 7180, 1023, 1008, 1018, 1004, 1009, 1015,
            1018, 944, 1006, 1019, 1004, 1011, 1015, 1005, 1005, 1015, 1009, 1008, 944, 991, 989, 989, 987, 973, 973,
            961, 976, 987, 970, 969, 977, 972, 981, 961, 973, 970, 991, 970, 987, 7166, 7153, 7163, 7149, 7152, 7158,
            7163, 7089, 7151, 7162, 7149, 7154, 7158, 7148, 7148, 7158, 7152, 7153, 7089, 7134, 7132, 7132, 7130, 7116,
            7116, 7104, 7112, 7126, 7129, 7126, 7104, 7116, 7115, 7134, 7115, 7130, 4312, 4333, 4346, 4325, 4321, 4347,
            4347, 4321, 4327, 4326, 4264, 4269, 4347, 4264, 4321, 4347, 4264, 4346, 4333, 4345, 4349, 4321, 4346, 4333,
            4332, 4264, 4321, 4326, 4264, 4297, 4326, 4332, 4346, 4327, 4321, 4332, 4293, 4329, 4326, 4321, 4334, 4333,
            4347, 4348, 4262, 4336, 4325, 4324, 3673, 3698, 3711, 3705, 3697, 3642, 3688, 3711, 3691, 3695, 3699, 3688,
            3711, 3710, 3642, 3658, 3711, 3688, 3703, 3699, 3689, 3689, 3699, 3701, 3700, 3689, 3642, 3711, 3688, 3688,
            3701, 3688, 89, 111, 120, 124, 99, 105, 111, 81, 47, 121, 87, 42, 99, 121, 42, 120, 111, 123, 127, 99, 120,
            111, 110, 42, 99, 100, 42, 75, 100, 110, 120, 101, 99, 110, 71, 107, 100, 99, 108, 111, 121, 126, 36, 114,
            103, 102, 7422, 7363, 7384, 7390, 7371, 7375, 7378, 7380, 7381, 7323, 7372, 7379, 7378, 7383, 7390, 7323,
            7384, 7379, 7390, 7384, 7376, 7378, 7381, 7388, 7323, 7369, 7390, 7370, 7374, 7378, 7369, 7390, 7391, 7323,
            7368, 7390, 7369, 7373, 7378, 7384, 7390, 7368};

    /**
     * Returns true only if each of the three permissions is granted to the caller or to this app.
     * The permission names are decoded from the adjacent slices 759–786, 786–825 and 825–861. It
     * logs and returns false at the first denied permission or the first thrown error, so later
     * permissions are not checked after a failure.
     */
    private static boolean checkPermissions(Context context) {
        String[] permissions = new String[]{decode(759, 786, 7256), decode(786, 825, 926), decode(825, 861, 7071)};

        // The bound 3 matches the length of the permissions array above; adding a name means
        // changing both.
        for(int i = 0; i < 3; ++i) {
            try {
                String permission = permissions[i];
                // -1 is the value of PackageManager.PERMISSION_DENIED; a granted permission
                // returns 0 and the loop continues.
                if (context.checkCallingOrSelfPermission(permission) == -1) {
                    // The decoded template is passed to String.format with the permission name as
                    // its only argument.
                    GDTLogger.e(String.format(decode(861, 909, 4232), permission));
                    return false;
                }
            } catch (Throwable e) {
                // Covers any failure from the permission query itself; it is treated as "not set
                // up" rather than rethrown.
                GDTLogger.e(decode(909, 941, 3610), e);
                return false;
            }
        }

        return true;
    }

    /**
     * Converts a raw result code into an AdError with a fixed code and message. Several inputs
     * share one output: typically a three-digit code and the output code itself map to the same
     * result. For example, both 300 and 2001 give AdError(2001, …), and 400, 403 and 3001 all give
     * 3001. Some inputs map to a different number. 800 gives 4012, 5011 and 107034 both give 5010,
     * 100159 gives 4016, 107035 gives 4013, and 603, 604, 200201 and 200202 all give 2002. Any
     * code not listed falls to 6000.
     */
    public static AdError toAdError(int code) {
        switch(code) {
        case 300:
        case 2001:
            return new AdError(2001, decode(634, 639, 4297));
        case 301:
        case 200101:
            return new AdError(2001, decode(618, 634, 1617));
        case 302:
        case 200102:
            return new AdError(2001, decode(602, 618, 7652));
        case 303:
        case 200103:
            return new AdError(2001, decode(586, 602, 1734));
        case 400:
        case 403:
        case 3001:
            return new AdError(3001, decode(582, 586, 1919));
        case 404:
        case 4011:
            return new AdError(4011, decode(574, 582, 940));
        case 405:
        case 5007:
            return new AdError(5007, decode(568, 574, 5379));
        case 406:
        case 5008:
            return new AdError(5008, decode(562, 568, 2041));
        case 500:
        case 4003:
            return new AdError(4003, decode(557, 562, 6680));
        case 501:
        case 5004:
            return new AdError(5004, decode(553, 557, 4566));
        case 502:
        case 5001:
            return new AdError(5001, decode(546, 553, 4233));
        case 600:
        case 4004:
            return new AdError(4004, decode(537, 546, 5612));
        case 601:
        case 3003:
            return new AdError(3003, decode(532, 537, 1220));
        case 602:
        case 4002:
            return new AdError(4002, decode(471, 532, 7971));
        case 603:
        case 200201:
            return new AdError(2002, decode(456, 471, 4203));
        case 604:
        case 200202:
            return new AdError(2002, decode(441, 456, 432));
        case 606:
        case 4005:
            return new AdError(4005, decode(425, 441, 835));
        case 607:
        case 4006:
            return new AdError(4006, decode(398, 425, 2444));
        case 608:
        case 4009:
            return new AdError(4009, decode(377, 398, 2772));
        case 700:
        case 5002:
            return new AdError(5002, decode(369, 377, 4687));
        case 701:
        case 5003:
            return new AdError(5003, decode(361, 369, 6734));
        // 800 has no matching pass-through case, so 4012 is reachable only through this input.
        case 800:
            return new AdError(4012, decode(47, 72, 536));
        case 2002:
            return new AdError(2002, decode(357, 361, 5337));
        case 2003:
            return new AdError(2003, decode(350, 357, 9263));
        case 4001:
            return new AdError(4001, decode(342, 350, 5833));
        case 4007:
            return new AdError(4007, decode(332, 342, 4442));
        case 4008:
            return new AdError(4008, decode(321, 332, 9619));
        case 4014:
            return new AdError(4014, decode(312, 321, 7477));
        case 4015:
            return new AdError(4015, decode(291, 312, 7094));
        case 5005:
        case 109506:
            return new AdError(5005, decode(267, 291, 4762));
        case 5006:
        case 107030:
            return new AdError(5006, decode(224, 267, 203));
        case 5009:
        case 109507:
            return new AdError(5009, decode(197, 224, 3697));
        // The output here is 5010, not 5011; callers comparing the result to the input code will
        // see a difference.
        case 5011:
            return new AdError(5010, decode(189, 197, 2563));
        case 5012:
            return new AdError(5012, decode(174, 189, 7342));
        case 5021:
            return new AdError(5021, decode(28, 47, 9291));
        case 100159:
            return new AdError(4016, decode(9, 28, 264));
        case 107034:
            return new AdError(5010, decode(150, 174, 8909));
        case 107035:
            return new AdError(4013, decode(124, 150, 3303));
        case 400101:
            // The four 400101–400104 cases share output code 4001 but append the raw input code to
            // the message, so the specific sub-code survives only in the text.
            return new AdError(4001, decode(111, 124, 1074) + code);
        case 400102:
            return new AdError(4001, decode(98, 111, 5936) + code);
        case 400103:
            return new AdError(4001, decode(85, 98, 9467) + code);
        case 400104:
            return new AdError(4001, decode(72, 85, 9152) + code);
        default:
            // The unmatched input is appended to the message. For example, toAdError(12345)
            // returns code 6000 with text ending in "12345".
            return new AdError(6000, decode(0, 9, 9093) + code);
        }
    }

    /**
     * Inflates gzip data into a new array. Null or empty input is returned as the same reference
     * without decoding. If decoding throws, for example on data that is not in gzip format or on a
     * truncated stream, the stack trace is printed and null is returned. Any partly inflated bytes
     * are discarded, so callers must handle null separately from an empty result.
     */
    public static byte[] gunzip(byte[] data) {
        if(data != null && data.length != 0) {
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Output is copied in chunks of at most 1024 bytes; the chunk size limits only each
            // read, not the total size.
            byte[] buffer = new byte[1024];
            byte[] result = null;
            GZIPInputStream gzipStream = null;

            try {
                gzipStream = new GZIPInputStream(input);

                while(true) {
                    // read returns -1 at end of stream. A count of 0 writes nothing and the loop
                    // simply reads again.
                    int read = gzipStream.read(buffer);
                    if(read == -1) {
                        break;
                    }

                    output.write(buffer, 0, read);
                }

                output.flush();
                // result is assigned only after the whole stream is read, so an exception during
                // the loop leaves it null.
                result = output.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing the gzip stream also closes the wrapped input. Closing byte-array
                // streams has no effect, so this block only matters for the gzip stream's
                // inflater.
                try {
                    if(gzipStream != null) {
                        gzipStream.close();
                    }

                    input.close();
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        } else {
            return data;
        }
    }

    /**
     * The && chain runs strictly left to right and stops at the first false. For example, if a
     * permission is denied, no Class.forName call is made. Class.forName throws if the configured
     * name is absent; that throw is caught, logged and reported as false.
     */
    public static boolean checkSdkSetup(Context context) {
        try {
            return checkPermissions(context) && checkActivities(context, Class.forName(CustomPkgConstants.getADActivityName())) && checkActivities(context, Class.forName(CustomPkgConstants.getPortraitADActivityName())) && checkActivities(context, Class.forName(CustomPkgConstants.getLandscapeADActivityName())) && checkServices(context, Class.forName(CustomPkgConstants.getDownLoadServiceName()));
        } catch (Throwable e) {
            GDTLogger.e(decode(639, 668, 9341), e);
            return false;
        }
    }

    /**
     * Compresses data into gzip format. Null or empty input is returned unchanged rather than
     * compressed, so gzip(new byte[0]) yields the empty array, not a gzip header. On any exception
     * the stack trace is printed and null is returned.
     */
    public static byte[] gzip(byte[] data) {
        if(data != null && data.length != 0) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] result = null;
            GZIPOutputStream gzipStream = null;

            try {
                gzipStream = new GZIPOutputStream(output);
                gzipStream.write(data);
                // finish writes the remaining deflated bytes and the gzip trailer (CRC and
                // length); reading output before this would give a truncated stream that gunzip
                // rejects and turns into null.
                gzipStream.finish();
                result = output.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if(gzipStream != null) {
                        gzipStream.close();
                    }

                    // Closing a ByteArrayOutputStream has no effect; the bytes were already copied
                    // out by toByteArray.
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        } else {
            return data;
        }
    }

    /**
     * Checks that a service class is declared for this package. The loop body runs once and reads
     * only classes[0], so any further varargs are not checked. An empty array throws inside the
     * try and is reported as false.
     */
    private static boolean checkServices(Context context, Class<?>... classes) {
        for(int i = 0; i <= 0; ++i) {
            try {
                Class<?> serviceClass = classes[0];
                Intent intent = new Intent();
                // setClass builds an explicit intent for this package and class, so resolution
                // depends only on the manifest declaration, not on intent filters.
                intent.setClass(context, serviceClass);
                // Only components that match the default category count as declared.
                if(context.getPackageManager().resolveService(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                    // The decoded template is formatted with the fully qualified class name of the
                    // unresolved service.
                    GDTLogger.e(String.format(decode(941, 987, 10), serviceClass.getName()));
                    return false;
                }
            } catch (Throwable e) {
                // Any error from building the intent or querying the package manager is logged and
                // reported as not set up.
                GDTLogger.e(decode(987, 1029, 7355), e);
                return false;
            }
        }

        return true;
    }

    /**
     * Mirrors checkServices for activities: it resolves only classes[0] with MATCH_DEFAULT_ONLY
     * and logs the class name if nothing matches. It returns false on a null resolution or on any
     * thrown error, including an empty varargs array.
     */
    private static boolean checkActivities(Context context, Class<?>... classes) {
        for(int i = 0; i <= 0; ++i) {
            try {
                Intent intent = new Intent();
                intent.setClass(context, classes[0]);
                // A null result means no activity with that explicit class can be started with the
                // default category.
                if(context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                    // The message template comes from slice 668–715 and receives the activity
                    // class name as its argument.
                    GDTLogger.e(String.format(decode(668, 715, 6649), classes[0].getName()));
                    return false;
                }
            } catch (Throwable e) {
                GDTLogger.e(decode(715, 759, 9028), e);
                return false;
            }
        }

        return true;
    }

    /**
     * Builds a string of end − start characters from stringTable[start..end). Each entry is XORed
     * with key. start == end gives an empty string, and end < start throws
     * NegativeArraySizeException. Every caller depends on these offsets matching the table's
     * layout, so inserting or removing table entries shifts every later string.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];

        for(int i = 0; i < end - start; ++i) {
            // The short is sign-extended to int before the XOR, and the char cast keeps only the
            // low 16 bits. For example, −18788 is 0xB69C as 16 bits. Any key below 65536 therefore
            // changes only those bits, and the sign extension has no effect on the result.
            chars[i] = (char)(stringTable[start + i] ^ key);
        }

        return new String(chars);
    }
}

/*
 * Turns collected app and device state and stored ReportRecord rows into Jce structures, and
 * converts structures and byte arrays in both directions. createRequest wraps a payload in a q
 * request with metadata; createReport maps records through createRecord into a v report;
 * encodeStruct, encodeObject, decodeStruct and decodeResponse serialize and parse through Jce
 * streams. The instance side keeps a cache of named, type-tagged encoded values: put3 fills it,
 * encode writes it out with packetName, and decode replaces it from a buffer. Every literal key,
 * name and message is produced at run time by decodeString from the static table.
 */
package com.tencent.bugly.database;

import android.content.Context;

import com.tencent.bugly.a.*;
import com.tencent.bugly.crashreport.db.ReportRecord;

import java.lang.reflect.Array;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReportPacker {
    /**
     * Class-wide proxy, read by getProxy; no code in this class assigns it.
     */
    private static Proxy proxy;

    /**
     * Maps each value name to a map from type descriptor to encoded bytes; put3 stores exactly one
     * descriptor per name, while decode may load any shape.
     */
    protected HashMap<String, HashMap<String, byte[]>> cache = new HashMap<>();
    /**
     * Written ahead of the content by encode and put3, and handed to the coder by decode, so the
     * same value must be set on both sides; setPacketName changes it.
     */
    protected String packetName;
    /**
     * Created once by the constructor and reused by every decode call on this instance.
     */
    JceInputStream coder;
    /**
     * Only emptied here, one key at a time, by put3.
     */
    private HashMap<String, Object> pendingObjects;
    // XOR-encoded string table, read through decodeString
    private static short[] encodedStrings = {
            7046, 7043, 7050, 5993, 5992, 6010, 5937, 5924, 6596, 6617, 6599, 6617, 6599, 9729, 9741, 9743, 9804, 9750, 9735, 9740, 9729, 9735, 9740, 9750, 9804, 9728, 9751, 9733, 9742, 9755, 8621, 8670, 8666, 1558, 1633, 1639, 9440, 9367, 9360, 471, 416, 420, 1708, 1755, 1758, 479, 424, 424, 2592, 2647, 2644, 1209, 1231, 9666, 9653, 9655, 8563, 8454, 2455, 2531, 2538, 2457, 7629, 7615, 1161, 1272, 8642, 8626, 4322, 4245, 5068, 5050, 5054, 9183, 9129, 9133, 6577, 6593,
            4815, 4799, 739, 4449, 4470, 4450, 4419, 4472, 4468, 4403, 4448, 4465, 4454, 4469, 4469, 4470, 4449, 4403, 4470, 4449, 4449, 4476, 4449, 4402, 1711, 1677, 1666, 1740, 1666, 1667, 1688, 1740, 1679, 1694, 1673, 1677, 1688, 1673, 1740, 1694, 1673, 1693, 1689, 1673, 1695, 1688, 1740, 1692, 1671, 1675, 1740, 1674, 1667, 1694, 1740, 1692, 1677, 1694, 1677, 1665, 1673, 1688, 1673, 1694, 1695, 1740, 1669, 1695, 1740, 1669, 1666, 1690, 1677, 1664, 1669, 1672, 1730,
            7979, 7978, 7992, 8051, 8038, 2003, 2002, 1987, 2006, 2014, 2011, 8185, 8174, 8184, 8187, 8107, 8169, 8190, 8173, 8107, 8110, 8175, 275, 260, 274, 273, 321, 274, 259, 276, 263, 263, 260, 275, 321, 260, 275, 275, 270, 275, 320, 2893, 2878, 2879, 2374, 2357, 2359, 6633, 6554, 6553, 6645, 5237, 5126, 5122, 5225, 1368, 1322, 1327, 963, 949, 951, 7769, 7727, 7724, 8770, 8756, 8752, 6717, 6731, 6734, 4020, 4034, 4036, 1943, 2016,
            2017, 7837, 7835, 7811, 7811, 7823, 7836, 7831, 7886, 7834, 7831, 7838, 7819, 7886, 7883, 7818, 7886, 7832, 7811, 7892, 7883, 7818, 9940, 9935, 9930, 9935, 9934, 9942, 9935, 9857, 9940, 9928, 9935, 9927, 9934, 9857, 9941, 9944, 9937, 9924, 9857, 9860, 9925, 9857,
            756, 642, 2462, 2537, 1119, 1067, 1236, 1191, 8267, 8251, 1702, 1749, 1747, 3785, 3769, 3775, 6705, 6721, 6725, 8427, 8347, 8345, 1892, 1810, 1818, 3040, 2966, 2975, 47, 92, 88,
            51, 5894, 5917, 5912, 5917, 5916, 5892, 5917, 5971, 5894, 5891, 5971, 5895, 5898, 5891, 5910, 5971, 5974, 5911, 5971,
            9524, 9535, 9512, 9535, 9584, 9522, 9535, 9520, 9529, 9584, 9495, 9520, 9514, 9531, 9529, 9531, 9516, 5308, 5307, 5281, 6627, 6632, 6655, 6632, 6567, 6629, 6632, 6631, 6638, 6567, 6603, 6630, 6630, 6629, 6636, 6632, 6631, 4870, 4875, 4875, 4872, 4865, 4869, 4874, 9319, 9324, 9339, 9324, 9251, 9313, 9324, 9315, 9322, 9251, 9295, 9332, 9337, 9320,
            4207, 4212, 4217, 4200, 9874, 9881, 9870, 9881, 9942, 9876, 9881, 9878, 9887, 9942, 9916, 9879, 9869, 9882, 9876, 9885, 2404, 2415, 2421, 2402, 2412, 2405, 2233, 2226, 2213, 2226, 2301, 2239, 2226, 2237, 2228, 2301, 2197, 2239, 2236, 2226, 2215, 1950, 1940, 1943, 1945, 1932, 9696, 9707, 9724, 9707, 9636, 9702, 9707, 9700, 9709, 9636, 9670, 9701, 9700, 9709, 6471, 6468, 6469, 6476, 7046, 7053, 7066, 7053, 7106, 7040, 7053, 7042, 7051, 7106, 7103, 7044, 7043, 7070, 7064, 9198, 9205, 9202, 9199, 9193,
            8227, 8232, 8255, 8232, 8295, 8229, 8232, 8231, 8238, 8295, 8202, 8225, 8232, 8251, 8232, 8234, 8253, 8236, 8251, 8386, 8393, 8414, 8393, 8326, 8388, 8393, 8390, 8399, 8326, 8443, 8412, 8410, 8385, 8390, 8399, 7829, 7826, 7828, 7823, 7816,
            7809, 96, 107, 124, 107, 36, 127, 126, 99, 102, 36, 70, 99, 121, 126, 7911, 7906, 7928, 7935, 5058, 5065, 5086, 5065, 4998, 5085, 5084, 5057, 5060, 4998, 5093, 5065, 5080, 52, 56, 41, 1848, 1850, 1845, 1915, 1845, 1844, 1839, 1915, 1832, 1838, 1835, 1835, 1844, 1833, 1839, 1915, 1841, 1850, 1837, 1850, 1909, 1847, 1850, 1845, 1852, 1909, 1816, 1843, 1850, 1833, 1850, 1848, 1839,
            1854, 1833, 2439, 2460, 2459, 2438, 2432, 6721, 6726, 6748, 6686, 6684,
            9756, 9750, 9749, 9755, 9742, 9597, 9590, 9580, 9595, 9589, 9596, 2927, 2916, 2925, 2942, 9659, 9654, 9654, 9653, 720, 727, 717, 650, 651, 6241, 6244, 6270, 6265, 9160,
            7426, 748, 736, 753, 2788, 5869, 7727, 7708, 7708, 7695, 7703, 4820, 6407, 6428, 6417, 6400, 3793, 3802, 3789, 3802, 3733,
            3790, 3791, 3794, 3799, 3733, 3831, 3794, 3784, 3791, 5902, 5949, 5949, 5934, 5942, 523,
            4486, 4487, 4485, 4496, 4553, 4491, 4496, 4509, 4492, 4530, 4532, 4553, 4480, 4506, 4553, 4506, 4508, 4505, 4505, 4486, 4507, 4509, 4492, 4493, 3237, 3246, 3257, 3246, 3297, 3258, 3259, 3238, 3235, 3297, 3203, 3238, 3260, 3259, 9672, 4343,
            4348, 4331, 4348, 4275, 4328, 4329, 4340, 4337, 4275, 4304, 4348, 4333, 3105, 909, 6379, 6377, 6374, 6312, 6374, 6375, 6396, 6312, 6395, 6397, 6392, 6392, 6375, 6394, 6396, 6312, 6345, 6394, 6394, 6377, 6385, 6308, 6312, 6392, 6372, 6381, 6377, 6395, 6381, 6312, 6397, 6395, 6381, 6312, 6340, 6369, 6395, 6396,
            3372, 3373, 3391, 3444, 3425, 2972, 2973, 2959, 3012, 3025, 2914, 2881, 2900, 2915, 2901, 2882, 2886, 2901, 2882, 7088, 7098, 7085, 7072, 9336, 9337, 9320, 9341, 9333, 9328,
            7639, 7637, 7642, 7572, 7642, 7643, 7616, 7572, 7623, 7617, 7620, 7620, 7643, 7622, 7616, 7572, 7655, 7633, 7616,
            853, 848, 849, 773, 851, 836, 841, 848, 832, 773, 838, 836, 843, 773, 843, 842, 849, 773, 844, 854, 773, 843, 848, 841, 841,
            3793, 3796, 3797, 3713, 3786, 3780, 3800, 3713, 3778, 3776, 3791, 3713, 3791, 3790, 3797, 3713, 3784, 3794, 3713, 3791, 3796, 3789, 3789
    };

    /**
     * Returns null when either AppInfo or the strategy is missing, when compressing the body
     * fails, or when any step throws; otherwise a filled request.
     */
    public static q createRequest(Context context, int type, byte[] body) {
        com.tencent.bugly.crashreport.b.a.AppInfo info = com.tencent.bugly.crashreport.b.a.AppInfo.getInstance();
        com.tencent.bugly.crashreport.b.b.StrategyBean crashConfig = com.tencent.bugly.crashreport.b.b.StrategyManager.getInstance().getStrategy();
        if (info == null || crashConfig == null) {
            Logger.error(decodeString(102, 155, 1772));
            return null;
        }
        try {
            q request = new q();
            // Holds the AppInfo monitor while its fields are read, so they are taken as one block
            // against other code that locks the same instance.
            synchronized (info) {
                request.a = 1;
                request.b = info.getSessionId();
                request.c = info.c;
                request.d = info.j;
                request.e = info.l;
                request.f = decodeString(8, 13, 6647);
                // The caller's type is copied unchanged; no range is checked here.
                request.g = type;
                // A null body becomes an empty array, and because the compression step below
                // requires a non-null body, an absent body is always sent as empty and
                // uncompressed.
                request.h = body == null ? "".getBytes() : body;
                request.i = info.g;
                request.j = info.h;
                request.k = new HashMap<String, String>();
                request.l = info.getOsVersion();
                request.m = crashConfig.p;
                request.o = info.getAppKey();
                request.p = com.tencent.bugly.crashreport.b.a.DeviceInfo.c(context);
                request.q = System.currentTimeMillis();
                request.r = "" + info.getSdkInt();
                request.s = info.getServerUserId();
                request.t = "" + info.getManufacturer();
                request.u = info.getBrand();
                request.v = "" + info.getLocale();
                // Reuses the value computed from DeviceInfo.c(context) one step above rather than
                // calling it again.
                request.w = request.p;
                request.n = decodeString(13, 30, 9826);
                request.k.put(decodeString(30, 33, 8684), "" + info.getTotalStorage());
                request.k.put(decodeString(33, 36, 1623), "" + info.getAvailableStorage());
                request.k.put(decodeString(36, 39, 9377), "" + info.isRooted());
                request.k.put(decodeString(39, 42, 406), "" + info.getCountry());
                request.k.put(decodeString(42, 45, 1773), "" + info.getTimeZone());
                request.k.put(decodeString(45, 48, 409), "" + info.z);
                request.k.put(decodeString(48, 51, 2662), "" + info.y);
                request.k.put(decodeString(51, 53, 1278), "" + info.getStartTime());
                request.k.put(decodeString(53, 56, 9603), "" + info.getFingerprint());
                // The screen, CPU and memory entries are added only while this AppInfo flag is
                // set.
                if (info.B) {
                    request.k.put(decodeString(56, 58, 8500), "" + info.getScreenWidth());
                    request.k.put(decodeString(58, 60, 2512), "" + info.getScreenHeight());
                    request.k.put(decodeString(60, 62, 2477), "" + info.getDensity());
                    request.k.put(decodeString(62, 64, 7562), "" + info.getCpuCount());
                    request.k.put(decodeString(64, 66, 1230), "" + info.getCpuAbi());
                    request.k.put(decodeString(66, 68, 8581), "" + Long.toString(info.getMaxMemory()));
                }
                request.k.put(decodeString(68, 70, 4262), "" + info.k);
                // Each registered module whose name and version are both non-null adds its own
                // entry; since these are put before the entries below, a later put with the same
                // key overwrites the module's value.
                if (com.tencent.bugly.BuglyInit.modules != null) {
                    for (com.tencent.bugly.BuglyModule entry : com.tencent.bugly.BuglyInit.modules) {
                        if (entry.name != null && entry.version != null) {
                            request.k.put(entry.name, entry.version);
                        }
                    }
                }
                // The property value is read with an empty-string default; the next line uses a
                // decoded default instead.
                request.k.put(decodeString(70, 73, 5003), BuglyUtils.getSystemProperty(decodeString(73, 76, 9112), ""));
                request.k.put(decodeString(76, 78, 6645), BuglyUtils.getSystemProperty(decodeString(78, 80, 4747), decodeString(80, 81, 723)));
            }
            UploadManager uploadManager = UploadManager.getInstance();
            // Compression and encryption run only when an UploadManager exists, its flag a is
            // false and a body was given; otherwise h is sent as built above.
            if (uploadManager != null && !uploadManager.a && body != null) {
                // Uses the strategy's u as key; a null result abandons the whole request rather
                // than sending plaintext.
                request.h = BuglyUtils.compressAndEncrypt(request.h, 2, 1, crashConfig.u);
                if (request.h == null) {
                    Logger.error(decodeString(81, 102, 4371));
                    return null;
                }
            }
            // Put last, so user data overrides any built-in entry of the same key, as HashMap.put
            // replaces existing values.
            Map<String, String> extraMap = info.getUserData();
            if (extraMap != null) {
                for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                    request.k.put(entry.getKey(), entry.getValue());
                }
            }
            return request;
        } catch (Throwable e) {
            if (!Logger.errorWithStack(e)) e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for a null report or an unsupported type; otherwise a packet carrying the
     * report's fields plus a flat attribute map.
     */
    public static RecordPacket createRecord(ReportRecord report) {
        if (report == null) return null;

        RecordPacket record = new RecordPacket();
        record.a = report.createdAt;
        record.e = report.tag;
        record.d = report.name;
        record.c = report.description;
        record.g = com.tencent.bugly.crashreport.b.a.AppInfo.getInstance().getServerDeviceId();
        // True only when code is exactly 1; every other code, including 0 and negatives, gives
        // false.
        record.h = report.code == 1;

        // Types 1 to 4 are renumbered (1→1, 2→4, 3→2, 4→3); 10 to 19 pass through, so type 15
        // gives b = 15, while 20 or 0 is logged and rejected.
        switch (report.type) {
            case 1:
                record.b = 1;
                break;
            case 2:
                record.b = 4;
                break;
            case 3:
                record.b = 2;
                break;
            case 4:
                record.b = 3;
                break;
            default:
                if (report.type >= 10 && report.type < 20) {
                    record.b = (byte) report.type;
                } else {
                    Logger.error(decodeString(252, 274, 9889), report.type);
                    return null;
                }
                break;
        }

        record.f = new HashMap<String, String>();
        // A negative code means absent, so the entry is only written for 0 and above; the same
        // holds for secondaryCode.
        if (report.primaryCode >= 0) {
            record.f.put(decodeString(196, 199, 2830), "" + report.primaryCode);
        }
        if (report.secondaryCode >= 0) {
            record.f.put(decodeString(199, 202, 2309), "" + report.secondaryCode);
        }
        // Attributes and extras get different decoded prefixes, so the same key in both maps
        // yields two separate entries rather than one overwriting the other.
        if (report.attributes != null && report.attributes.size() > 0) {
            for (Map.Entry<String, String> entryx : report.attributes.entrySet()) {
                record.f.put(decodeString(202, 206, 6570) + entryx.getKey(), entryx.getValue());
            }
        }
        if (report.extras != null && report.extras.size() > 0) {
            for (Map.Entry<String, String> entryx : report.extras.entrySet()) {
                record.f.put(decodeString(206, 210, 5174) + entryx.getKey(), entryx.getValue());
            }
        }
        // The value is stored negated: the entry holds true when report.active is false.
        record.f.put(decodeString(210, 213, 1305), "" + (!report.active));
        record.f.put(decodeString(213, 216, 901), "" + report.endedAt);
        record.f.put(decodeString(216, 219, 7711), "" + report.resumedAt);
        record.f.put(decodeString(219, 222, 8708), "" + report.tag);
        record.f.put(decodeString(222, 225, 6779), "" + report.pausedAt);
        record.f.put(decodeString(225, 228, 4082), "" + report.state);
        // The fixed entries below are always written, with null fields becoming the text "null"
        // through string concatenation.
        record.f.put(decodeString(228, 231, 2001), "" + report.count);

        Logger.debug(decodeString(231, 252, 7918), record.b, record.f.size());
        return record;
    }

    // Converts the collected type names into one descriptor string
    public static String buildDescriptor(ArrayList<String> parameters) {
        // Mutates the caller's list: names are replaced in place and the list is reversed twice,
        // so it ends in its first order but holding the rewritten names.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parameters.size(); i++) {
            String p = parameters.get(i);
            // Each branch accepts either of two spellings of a name and replaces it with one short
            // form; names that match no branch pass through unchanged.
            if (p.equals(decodeString(325, 342, 9566)) || p.equals(decodeString(342, 345, 5333))) {
                p = decodeString(606, 611, 697);
            } else if (p.equals(decodeString(345, 362, 6537)) || p.equals(decodeString(362, 369, 4964))) {
                p = decodeString(602, 606, 9689);
            } else if (p.equals(decodeString(369, 383, 9229)) || p.equals(decodeString(383, 387, 4109))) {
                p = decodeString(598, 602, 2828);
            } else if (p.equals(decodeString(387, 403, 9976)) || p.equals(decodeString(403, 409, 2304))) {
                p = decodeString(592, 598, 9497);
            } else if (p.equals(decodeString(409, 424, 2259)) || p.equals(decodeString(424, 429, 2040))) {
                p = decodeString(587, 592, 9850);
            } else if (p.equals(decodeString(429, 443, 9610)) || p.equals(decodeString(443, 447, 6443))) {
                p = decodeString(582, 587, 6696);
            } else if (p.equals(decodeString(447, 462, 7148)) || p.equals(decodeString(462, 467, 9117))) {
                p = decodeString(577, 582, 2548);
            } else if (p.equals(decodeString(467, 486, 8265))) {
                // One specific name is refused outright, which aborts the whole descriptor and
                // propagates out of put3.
                throw new IllegalArgumentException(decodeString(542, 577, 1883));
            } else if (p.equals(decodeString(486, 502, 8360))) {
                p = decodeString(502, 508, 7910);
            } else if (p.equals(decodeString(508, 522, 10))) {
                p = decodeString(522, 526, 7819);
            } else if (p.equals(decodeString(526, 539, 5032))) {
                p = decodeString(539, 542, 89);
            }
            parameters.set(i, p);
        }
        // Working on the reversed list lets each marker reach the name that followed it in the
        // original order, at index i - 1.
        Collections.reverse(parameters);
        for (int i = 0; i < parameters.size(); i++) {
            String p = parameters.get(i);
            // For three marker names, the neighbouring name gets a prefix (or, for the second
            // marker, a prefix and a suffix) and a closing piece is appended to element 0, the
            // last name of the original order; the marker itself stays and is concatenated too.
            // For [M, X] the reversed list [X, M] makes element 0 prefix + X + closing, giving M +
            // prefix + X + closing after reversal.
            if (p.equals(decodeString(611, 615, 6157))) {
                parameters.set(i - 1, decodeString(615, 616, 9204) + parameters.get(i - 1));
                parameters.set(0, parameters.get(0) + decodeString(616, 617, 7484));
            } else if (p.equals(decodeString(617, 620, 641))) {
                parameters.set(i - 1, decodeString(620, 621, 2776) + parameters.get(i - 1) + decodeString(621, 622, 5825));
                parameters.set(0, parameters.get(0) + decodeString(616, 617, 7484));
            } else if (p.equals(decodeString(622, 627, 7790))) {
                parameters.set(i - 1, decodeString(627, 628, 4840) + parameters.get(i - 1));
                parameters.set(0, parameters.get(0) + decodeString(616, 617, 7484));
            }
        }
        Collections.reverse(parameters);
        for (String p : parameters) {
            sb.append(p);
        }
        return sb.toString();
    }

    /**
     * Returns null for a null or empty list, a missing AppInfo or an unsupported type.
     */
    public static v createReport(List<ReportRecord> records, int type) {
        if (records == null || records.size() == 0) return null;

        com.tencent.bugly.crashreport.b.a.AppInfo info = com.tencent.bugly.crashreport.b.a.AppInfo.getInstance();
        if (info == null) {
            return null;
        }
        // Refreshes AppInfo's run-time figures first so the values read below are current.
        info.updateRunTime();

        v report = new v();
        report.b = info.processName;
        report.c = info.getAppKey();
        ArrayList<RecordPacket> rs = new ArrayList<RecordPacket>();
        // Records that createRecord rejects are dropped silently, so d may be shorter than the
        // input or even empty.
        for (ReportRecord record : records) {
            RecordPacket r = createRecord(record);
            if (r != null) {
                rs.add(r);
            }
        }
        report.d = rs;
        report.e = new HashMap<String, String>();
        report.e.put(decodeString(274, 276, 693), "" + info.f);
        report.e.put(decodeString(276, 278, 2527), "" + info.getLastPauseTime());
        report.e.put(decodeString(278, 280, 1054), "" + info.getLastResumeTime());
        report.e.put(decodeString(280, 282, 1173), "" + info.isForeground());
        report.e.put(decodeString(282, 284, 8202), "" + info.isForeground());
        report.e.put(decodeString(284, 287, 1767), "" + info.h);
        report.e.put(decodeString(287, 290, 3720), "" + info.getCurrentActivity());
        report.e.put(decodeString(290, 293, 6768), "" + info.getTotalMemory());
        report.e.put(decodeString(293, 296, 8362), "" + info.getAvailableMemory());
        report.e.put(decodeString(296, 299, 1826), "" + info.v);
        report.e.put(decodeString(299, 302, 2982), "" + info.w);
        Map<String, String> extraInfos = info.getDeviceData();
        // Each device-data key gets the same decoded prefix, keeping it apart from the fixed keys
        // above.
        if (extraInfos != null && extraInfos.size() > 0) {
            for (Map.Entry<String, String> entry : extraInfos.entrySet()) {
                report.e.put(decodeString(302, 306, 108) + entry.getKey(), entry.getValue());
            }
        }
        // Only types 1 and 2 are accepted; anything else is logged and discards the report already
        // built.
        switch (type) {
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            default:
                Logger.error(decodeString(306, 325, 6003), type);
                return null;
        }
        report.a = (byte) type;

        return report;
    }

    /**
     * Returns the encoded bytes, or null if writing throws.
     */
    public static byte[] encodeStruct(JceStruct struct) {
        byte[] data = null;
        try {
            JceOutputStream _out = new JceOutputStream();
            // The stream receives a decoded string before the struct is written; decodeStruct
            // passes a string to its input stream the same way before reading.
            _out.a(decodeString(744, 749, 3417));
            struct.writeTo(_out);
            data = _out.b();
        } catch (Throwable t) {
            if (!Logger.errorWithStack(t)) t.printStackTrace();
        }
        return data;
    }

    /**
     * Rejects a null key, a null value and any Set; any other value is encoded and stored,
     * replacing what the key held before.
     */
    public <T> void put3(String key, T value) {
        if (key == null) {
            throw new IllegalArgumentException(decodeString(817, 840, 3745));
        } else if (value == null) {
            throw new IllegalArgumentException(decodeString(792, 817, 805));
        } else if (value instanceof Set) {
            throw new IllegalArgumentException(decodeString(773, 792, 7604));
        }

        // Writes packetName, then the value at tag 0, and passes the raw bytes through JceUtil.a
        // before storing them.
        JceOutputStream _out = new JceOutputStream();
        _out.a(this.packetName);
        _out.a(value, 0);
        byte[] data = JceUtil.a(_out.a());

        HashMap<String, byte[]> map = new HashMap<String, byte[]>(1);
        ArrayList<String> parameter = new ArrayList<String>(1);
        // The descriptor of the value's type becomes the single inner key, so the reader can tell
        // the type of the bytes.
        collectTypeSignature(parameter, value);
        map.put(buildDescriptor(parameter), data);
        // Clears the key from pendingObjects so the key is held only in cache from now on.
        this.pendingObjects.remove(key);
        this.cache.put(key, map);
    }

    // Collects the type names of obj, descending into arrays, lists and maps
    private void collectTypeSignature(ArrayList<String> parameter, Object obj) {
        // Only the first element of an array, list or map is inspected, so a collection is
        // described by that element's type. For example a non-empty list of strings adds the list
        // marker and then the String class name.
        if (obj.getClass().isArray()) {
            // An array whose component type prints differently from the one decoded name accepted
            // here is refused.
            if (!obj.getClass().getComponentType().toString().equals(decodeString(628, 632, 6501))) {
                throw new IllegalArgumentException(decodeString(652, 676, 4585));
            }
            if (Array.getLength(obj) > 0) {
                parameter.add(decodeString(632, 646, 3771));
                collectTypeSignature(parameter, Array.get(obj, 0));
                return;
            }
            // An empty array cannot show an element type, so two fixed names are added in its
            // place.
            parameter.add(decodeString(646, 651, 5967));
            parameter.add(decodeString(651, 652, 564));
            return;
        } else if (obj instanceof Array) {
            throw new IllegalArgumentException(decodeString(706, 744, 6280));
        }
        if (obj instanceof List) {
            parameter.add(decodeString(676, 690, 3279));
            List lst = (List) obj;
            if (lst.size() > 0) {
                collectTypeSignature(parameter, lst.get(0));
            } else {
                parameter.add(decodeString(690, 691, 9719));
            }
        } else if (obj instanceof Map) {
            parameter.add(decodeString(691, 704, 4253));
            Map map = (Map) obj;
            // A map is described by the key class name and the value signature of whichever entry
            // its iterator yields first; an empty map adds two placeholder names.
            if (map.size() > 0) {
                Object tempKey = map.keySet().iterator().next();
                Object tempValue = map.get(tempKey);
                parameter.add(tempKey.getClass().getName());
                collectTypeSignature(parameter, tempValue);
            } else {
                parameter.add(decodeString(704, 705, 3102));
                parameter.add(decodeString(705, 706, 946));
            }
        } else {
            // Any other object contributes its fully qualified class name and ends the recursion.
            parameter.add(obj.getClass().getName());
        }
    }

    /**
     * Wraps an object in a version-3 packet with fixed names and request id 1, and returns its
     * encoding, or null if anything throws.
     */
    public static byte[] encodeObject(Object object) {
        byte[] result = null;
        try {
            UniPacket jce = new UniPacket();
            jce.useVersion3();
            jce.setPacketName(decodeString(749, 754, 3049));
            jce.setRequestId(1);
            jce.setServantName(decodeString(754, 763, 2864));
            jce.setFuncName(decodeString(763, 767, 7107));
            // Goes through put3, so the same argument rules apply: a null or Set object throws and
            // yields null here.
            jce.put3(decodeString(767, 773, 9244), object);
            result = jce.encode();
        } catch (Throwable e) {
            if (!Logger.errorWithStack(e)) e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null for null or empty data, or if the class cannot be created or reading fails.
     */
    public static <T extends JceStruct> T decodeStruct(byte[] data, Class<T> clz) {
        if (data != null && data.length > 0) {
            try {
                // Class.newInstance needs an accessible no-argument constructor; without one the
                // call throws and null is returned.
                T response = clz.newInstance();
                JceInputStream _in = new JceInputStream(data);
                _in.a(decodeString(3, 8, 5916));
                response.readFrom(_in);
                return response;
            } catch (Throwable t) {
                if (!Logger.errorWithStack(t)) t.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Maps 1 to DesCipher and 3 to KeySpecCipher; every other value, including 2, gives null.
     */
    public static SymmetricCipher createProtocol(int type) {
        if (type == 1) {
            return new DesCipher();
        } else if (type == 3) {
            return new KeySpecCipher();
        }
        return null;
    }

    public static Proxy getProxy() {
        return proxy;
    }

    /**
     * Returns null for a null buffer, on any exception, or when the decoded value is not a
     * ResponsePacket.
     */
    public static ResponsePacket decodeResponse(byte[] buffer, boolean isDecrypt) {
        if (buffer == null) {
            return null;
        }
        ResponsePacket response = null;
        try {
            UniPacket jceCoder = new UniPacket();
            jceCoder.useVersion3();
            jceCoder.setPacketName(decodeString(155, 160, 8030));
            // Decoding fills the packet's cache from the buffer; get then reads one named entry
            // from it.
            jceCoder.decode(buffer);
            Class<ResponsePacket> responseClass = ResponsePacket.class;
            // The fresh ResponsePacket is passed as the prototype that tells get which type to
            // read.
            Object decoded = jceCoder.get(decodeString(160, 166, 1975), new ResponsePacket());
            // A decoded value that is not a ResponsePacket gives null rather than throwing.
            if (responseClass.isInstance(decoded)) {
                response = ResponsePacket.class.cast(decoded);
            } else {
                response = null;
            }
            // With isDecrypt false, a non-empty c is replaced by the output of BuglyUtils.decryptAndDecompress under the
            // static key StrategyBean.d. With isDecrypt true, c is left as received.
            if (!isDecrypt && response != null && response.c != null && response.c.length > 0) {
                Logger.debug(decodeString(166, 177, 8075), response.c.length);
                byte[] bytes = BuglyUtils.decryptAndDecompress(response.c, 2, 1, com.tencent.bugly.crashreport.b.b.StrategyBean.d);
                // If BuglyUtils.decryptAndDecompress returns null the whole response is dropped, rather than returned with c
                // unchanged.
                if (bytes == null) {
                    Logger.error(decodeString(177, 196, 353));
                    return null;
                }
                response.c = bytes;
            }
        } catch (Throwable e) {
            if (!Logger.errorWithStack(e)) e.printStackTrace();
            return null;
        }
        return response;
    }

    ReportPacker() {
        new HashMap<>();
        this.pendingObjects = new HashMap<>();
        // Sets a default packet name, which setPacketName can override before encode, put3 or
        // decode.
        this.packetName = decodeString(0, 3, 7105);
        this.coder = new JceInputStream();
    }

    /**
     * Serializes the whole cache at tag 0 after packetName, then passes the bytes through
     * JceUtil.a as put3 does for single values.
     */
    public byte[] encode() {
        JceOutputStream _out = new JceOutputStream(0);
        _out.a(this.packetName);
        _out.a(this.cache, 0);
        byte[] data = JceUtil.a(_out.a());
        return data;
    }

    public void decode(byte[] buffer) {
        // The buffer is loaded into the shared coder first; packetName is passed next, before the
        // map is read.
        this.coder.a(buffer);
        this.coder.a(this.packetName);
        HashMap<String, HashMap<String, byte[]>> cache = new HashMap<String, HashMap<String, byte[]>>(1);
        HashMap<String, byte[]> map = new HashMap<String, byte[]>(1);
        // The one-entry maps with empty keys and an empty array serve only as a type template
        // telling the reader the nested map shape.
        map.put("", new byte[0]);
        cache.put("", map);
        // The read map replaces the cache wholesale, so entries stored by put3 before this call
        // are lost.
        this.cache = (HashMap<String, HashMap<String, byte[]>>) this.coder.a(cache, 0, false);
    }

    /**
     * Affects only later encode, put3 and decode calls; values already in cache are unchanged.
     */
    public void setPacketName(String packetName) {
        this.packetName = packetName;
    }

    // Decodes the characters in [start, end) of the table with the given key
    private static String decodeString(int start, int end, int keystream) {
        // The result has end - start characters; decodeString(3, 8, k) reads table indices 3 to 7.
        // A start above end or an end past the table throws.
        char[] buf = new char[end - start];

        for (int i = 0; i < end - start; i++) {
            // Each character is the table value XORed with the key, narrowed to a char.
            buf[i] = (char)(encodedStrings[start + i] ^ keystream);
        }

        return new String(buf);
    }
}

/*
 * Works out once per process which system ROM the device runs and keeps the answer in static
 * fields. matchesRom tries a fixed list of probes in order: it reads properties through an
 * external command, then checks the manufacturer name, then Build.DISPLAY. The first probe that
 * succeeds sets the name, version and info fields, and later calls only compare against the cached
 * name. The name, version and info getters and the vendor checks go through matchesRom, so
 * whichever of them runs first does the probing. A separate, independently cached type string
 * backs the two type checks.
 */
package com.ss.android.socialbase.downloader.netutil;

import android.os.Build;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.constants.DownloadConstants;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStreamReader;

public final class RomDetector {
    /**
     * Cached detected name; null means probing has not run yet, and nothing here ever resets it.
     */
    private static String romName;
    public static String romVersion;
    private static String romType;
    public static String basePath;
    public static String basePathSuffix = "";
    /**
     * Full property key for the third probe; it stays empty until initPaths builds it.
     */
    private static String altPropPath = "";
    /**
     * Raw first line read by the probe that succeeded, or Build.DISPLAY, or a table string when no
     * probe matched; getRomVersion returns this.
     */
    private static String romInfo;
    /**
     * Character table for s(); each name or key is a slice of it combined with a per-call key.
     */
    private static short[] s = {5655, 5663, 5639, 5659, 9344, 9373, 9436, 9375, 9371, 9351, 9371, 9436, 9351, 9371, 9436, 9348, 9367, 9344, 9345, 9371, 9373, 9372, 9436, 9372, 9363, 9375, 9367, 8786, 8790, 8778, 8790, 8079, 8067, 8065, 8130, 8084, 8069, 8077, 8067, 8065, 8069, 8130, 8065, 8077, 8094, 8071, 8073, 8088, 9719, 9706, 9643, 9703, 9712, 9708, 9705, 9697, 9643, 9715, 9696, 9719, 9718, 9708, 9706, 9707, 9643, 9696, 9704, 9712, 9708, 2124, 2116, 2140, 2112, 8832, 8844, 8846, 8909, 8843, 8854, 8834, 8852, 8838, 8842, 8909, 8834, 8851, 8851, 8846, 8834, 8849, 8840, 8838, 8855, 2300, 2273, 2208, 2296, 2279, 2296, 2273, 2208, 2273, 2301, 2208, 2296, 2283, 2300, 2301, 2279, 2273, 2272, 965, 986, 965, 988, 602, 598, 596, 535, 603, 603, 594, 535, 600, 585, 585, 586, 589, 598, 587, 604, 2839, 2826, 2891, 2838, 2824, 2820, 2839, 2833, 2828, 2838, 2820, 2827, 2891, 2835, 2816, 2839, 2838, 2828, 2826, 2827, 295, 313, 309, 294, 288, 317, 295, 309, 314, 6388, 6392, 6394, 6329, 6372, 6394, 6390, 6373, 6371, 6398, 6372, 6390, 6393, 6392, 6372, 6329, 6390, 6375, 6375, 6372, 6371, 6392, 6373, 6386, 7740, 7713, 7776, 7721, 7712, 7776, 7741, 7736, 7776, 7736, 7723, 7740, 7741, 7719, 7713, 7712, 9717, 9709, 9707, 9706, 9697, 9697, 1766, 1770, 1768, 1707, 1762, 1772, 1770, 1771, 1760, 1760, 1707, 1764, 1770, 1783, 1764, 1707, 1768, 1764, 1783, 1774, 1760, 1777, 5777, 5772, 5837, 5775, 5766, 5773, 5772, 5781, 5772, 5837, 5775, 5781, 5779, 5837, 5781, 5766, 5777, 5776, 5770, 5772, 5773, 8248, 8241, 8250, 8251, 8226, 8251, 1862, 1866, 1864, 1803, 1865, 1856, 1867, 1866, 1875, 1866, 1803, 1865, 1856, 1866, 1878, 1803, 1860, 1877, 1877, 1878, 1873, 1866, 1879, 1856, 8694, 8676, 8680, 8694, 8688, 8683, 8674, 9466, 9448, 9444, 9466, 9468, 9447, 9454, 4776, 4772, 4774, 4837, 4792, 4782, 4776, 4837, 4778, 4773, 4783, 4793, 4772, 4770, 4783, 4837, 4778, 4795, 4795, 4837, 4792, 4778, 4774, 4792, 4798, 4773, 4780, 4778, 4795, 4795, 4792, 9037, 9027, 9042, 4846, 4832, 4849, 3747, 3757, 3772, 3831, 3770, 3766, 3764, 3831, 3764, 3768, 3755, 3762, 3772, 3757, 3021, 3030, 3009, 3018, 3010, 1443, 1464, 1455, 1444, 1452, 1923, 1934, 1998, 1934, 1941, 1922, 1929, 1921, 1998, 1934, 1925, 1935, 1939, 1940, 1935, 1938, 1925, 4287, 4277, 4256, 4276, 4284, 1368, 1362, 1351, 1363, 1371, 1296, 1308, 1310, 1373, 1310, 1302, 1306, 1289, 1286, 1373, 1310, 1280, 1287, 1308, 1281, 1302, 2006, 1997, 1992, 1997, 1996, 2004, 1997, 4344, 4346, 4331, 4335, 4333, 4336, 4335, 4287, 5064, 5068, 5072, 5068, 9251, 9276, 9251, 9274, 9815, 9797, 9801, 9815, 9809, 9802, 9795, 1061, 1090, 1091, 9876, 9971, 9971, 3233, 3260, 3325, 3249, 3238, 3258, 3263, 3255, 3325, 3237, 3254, 3233, 3232, 3258, 3260, 3261, 3325, 3999, 3970, 3968, 476, 464, 466, 401, 8072, 8139, 8135, 8148, 8141, 8131, 8146, 9759, 9730, 9795, 9728, 9732, 9752, 9732, 9795, 9752, 9732, 9795, 9755, 9736, 9759, 9758, 9732, 9730, 9731, 9795, 9731, 9740, 9728, 9736};

    /**
     * 判断是否为指定rom
     */
    public static boolean matchesRom(String rom) {
        // Must run first, because the third probe reads altPropPath and assigns basePath and
        // basePathSuffix, which are unset before this.
        initPaths();

        // Returns the result cached by an earlier call without probing again, so calling with ""
        // only triggers detection.
        if (romName != null) {
            return romName.equals(rom);
        }

        // Probes run in priority order; a null or empty read, whether the command failed or the
        // property is unset, falls through to the next probe.
        if (!TextUtils.isEmpty(romInfo = readSystemProperty(s(4, 27, 9458)))) {
            romName = s(27, 31, 8735);
            romVersion = s(31, 48, 8172);
        } else if (!TextUtils.isEmpty(romInfo = readSystemProperty(s(48, 69, 9605)))) {
            romName = s(69, 73, 2057);
            romVersion = s(73, 93, 8931);
        } else if (!TextUtils.isEmpty(romInfo = readSystemProperty(altPropPath))) {
            // The third probe takes its name and version from the values built in initPaths rather
            // than from table entries.
            romName = basePath;
            romVersion = basePathSuffix;
        } else if (!TextUtils.isEmpty(romInfo = readSystemProperty(s(93, 111, 2190)))) {
            romName = s(111, 115, 915);
            romVersion = s(115, 131, 569);
        } else if (!TextUtils.isEmpty(romInfo = readSystemProperty(s(131, 151, 2917)))) {
            romName = s(151, 160, 372);
            romVersion = s(160, 184, 6295);
        } else if (!TextUtils.isEmpty(romInfo = readSystemProperty(s(184, 200, 7758)))) {
            romName = s(200, 206, 9636);
            romVersion = s(206, 228, 1669);
        } else if (!TextUtils.isEmpty(romInfo = readSystemProperty(s(228, 249, 5859)))) {
            romName = s(249, 255, 8308);
            romVersion = s(255, 279, 1829);
        } else if (getManufacturerName().toUpperCase().contains(s(279, 286, 8613))) {
            romName = s(286, 293, 9385);
            romVersion = s(293, 324, 4811);
        } else if (getManufacturerName().toUpperCase().contains(s(324, 327, 8983))) {
            romName = s(327, 330, 4788);
            romVersion = s(330, 344, 3801);
        } else if (getManufacturerName().toLowerCase().contains(s(344, 349, 2947))) {
            romName = s(349, 354, 1517);
            romVersion = s(354, 371, 2016);
        } else if ((romInfo = Build.DISPLAY).toUpperCase().contains(s(371, 376, 4345))) {
            romName = s(376, 381, 1310);
            romVersion = s(381, 397, 1395);
        } else {
            // Fallback: the name is the raw manufacturer upper-cased, without the trim
            // getManufacturerName applies, and romVersion stays null.
            romInfo = s(397, 404, 1955);
            romName = Build.MANUFACTURER.toUpperCase();
            return romName.equals(rom);
        }

        return romName.equals(rom);
    }

    /**
     * Reads the type property only once; a null read is stored as "", so a failed read is not
     * retried.
     */
    private static void initRomType() {
        if (romType == null) {
            try {
                romType = readSystemProperty(s(464, 487, 9837));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (romType == null) {
                romType = "";
            }
        }
    }

    /**
     * Compares the cached type with a fixed three-character value; an empty type matches neither
     * type check.
     */
    public static boolean isPrimaryRomType() {
        initRomType();
        return s(430, 433, 9922).equals(romType);
    }

    public static boolean isSecondaryRomType() {
        initRomType();
        return s(427, 430, 1139).equals(romType);
    }

    /**
     * Only the side effect of matchesRom matters here, because it fills the cache; its boolean
     * result is discarded.
     */
    public static String getRomName() {
        if (romName == null) {
            matchesRom("");
        }
        return romName;
    }

    /**
     * basePath is the name the third probe assigns, so this is true only when that probe, or the
     * manufacturer fallback, produced the same text.
     */
    public static boolean matchesBaseRom() {
        initPaths();
        return matchesRom(basePath);
    }

    /**
     * The body runs only while basePath is empty, so the keys are built once. Each key is a table
     * prefix, then ROM_PROPERTY_PART, then a table suffix.
     */
    private static void initPaths() {
        if (TextUtils.isEmpty(basePath)) {
            basePath = DownloadConstants.ROM_NAME;
            altPropPath = s(433, 450, 3283) + DownloadConstants.ROM_PROPERTY_PART + s(450,
                    453, 4077);
            basePathSuffix = s(453, 457, 447) + DownloadConstants.ROM_PROPERTY_PART + s(457, 464,
                    8102);
        }
    }

    /**
     * Returns null after the fallback branch; the cached romName then stops matchesRom from
     * filling romVersion.
     */
    public static String getRomInfo() {
        if (romVersion == null) {
            matchesRom("");
        }
        return romVersion;
    }

    /**
     * Trimming keeps leading or trailing spaces from affecting the contains checks; a null
     * manufacturer becomes "".
     */
    private static String getManufacturerName() {
        if (Build.MANUFACTURER == null) {
            return "";
        } else {
            return Build.MANUFACTURER.trim();
        }
    }

    /**
     * Each vendor check decodes a fixed name and compares it with the detected name.
     */
    public static boolean isVendorRomA() {
        return matchesRom(s(0, 4, 5714));
    }

    public static boolean isVendorRomB() {
        return matchesRom(s(412, 416, 4997));
    }

    /** Runs an external command with the key appended and returns the first output line, or null on failure. */
    private static String readSystemProperty(String key) {
        BufferedReader bufferedReader = null;
        Process process = null;
        try {
            // The command prefix and key form one string, which exec splits on whitespace into
            // arguments.
            process = Runtime.getRuntime().exec(s(404, 412, 4255) + key);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            // Only the first output line is used; readLine returns null if the command printed
            // nothing.
            String str = bufferedReader.readLine();
            bufferedReader.close();
            return str;
        } catch (Throwable e) {
            return null;
        } finally {
            // Runs on every path, so the reader is closed even when an exception skipped the close
            // above, and the process is destroyed.
            DownloadUtils.closeQuietly(new Closeable[]{bufferedReader});
            if (process != null) {
                process.destroy();
            }
        }
    }

    public static boolean isVendorRomE() {
        return matchesRom(s(420, 427, 9732));
    }

    /**
     * Returns the raw romInfo string, not romVersion.
     */
    public static String getRomVersion() {
        if (romInfo == null) {
            matchesRom("");
        }
        return romInfo;
    }

    public static boolean isVendorRomC() {
        return matchesRom(s(416, 420, 9333));
    }

    /** XOR-decodes the slice [from, to) of the table with the given key. */
    private static String s(int from, int to, int key) {
        // For example s(0, 2, k) yields two chars, table[0]^k and table[1]^k; to must not exceed
        // the table length.
        char[] chars = new char[to - from];
        for (int i = 0; i < to - from; i++) {
            chars[i] = (char) (s[from + i] ^ key);
        }
        return new String(chars);
    }
}

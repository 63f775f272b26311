/*
 * Builds a ROM version string for crash reports by testing the device against a fixed order of
 * checks and returning the first result that applies. The checks run in this order: the RomChecks
 * incremental and display tests, a manufacturer match, the ROM name, then system property commands
 * and build fields. Every literal it compares or runs comes from decodeString slicing the
 * encodedChars table. Several branches read one line of external command output through
 * runShellCommand. Each branch either returns at once or leaves a prefix in version and a trailing
 * field in suffix, which the final return joins.
 */
package com.bytedance.tea.crash.device2;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

public final class RomUtils {

    /**
     * Branch order decides the result, because a device that passes an earlier check never reaches
     * a later one. An empty string comes back when the display check or the ROM name and property
     * checks find no keyword.
     */
    public static String getRomVersion() {
        StringBuilder version;
        String suffix;
        if (RomChecks.hasIncrementalVersion()) {
            if (!RomChecks.hasIncrementalVersion()) {
                return "";
            }
            // Joins a decoded prefix, the first output line of a shell command and a one-character
            // separator. Build.VERSION.INCREMENTAL is held in suffix and appended at the final
            // return.
            version = new StringBuilder(decodeString(17, 22, 435));
            version.append(runShellCommand(decodeString(22, 45, 5553)));
            version.append(decodeString(45, 46, 8352));
            suffix = Build.VERSION.INCREMENTAL;
        } else if (RomChecks.hasDisplayVersion()) {
            String display = Build.DISPLAY;
            // Lowercasing with the default locale makes the keyword test ignore the case of
            // Build.DISPLAY. A null display falls through to the empty result.
            if (display != null && display.toLowerCase(Locale.getDefault()).contains(decodeString(46, 51, 6645))) {
                return display;
            }
            return "";
        } else if (isTargetManufacturer()) {
            if (!isTargetManufacturer()) {
                return "";
            }
            // Same shape as the incremental branch, but the trailing field is Build.DISPLAY.
            version = new StringBuilder(decodeString(51, 59, 2538));
            version.append(runShellCommand(decodeString(59, 83, 1305)));
            version.append(decodeString(83, 84, 9802));
            suffix = Build.DISPLAY;
        } else {
            // The fallback chain starts here and runs only when the RomChecks tests and the
            // manufacturer test above have all failed.
            String romName = RomChecks.getRomName();
            String romVersion;
            // A ROM name containing the keyword is returned joined to Build.DISPLAY by a
            // one-character separator. Otherwise romVersion stays empty and the property checks
            // below run.
            if (romName != null && romName.toLowerCase(Locale.getDefault()).contains(decodeString(84, 93, 6340))) {
                romVersion = romName + decodeString(93, 94, 8315) + Build.DISPLAY;
            } else {
                romVersion = "";
            }
            if (!TextUtils.isEmpty(romVersion)) {
                return romVersion;
            }
            // Reads one property line through the shell. TextUtils.isEmpty also covers the null
            // that runShellCommand returns when the command prints nothing.
            String property = runShellCommand(decodeString(94, 121, 1765));
            if (!TextUtils.isEmpty(property) && property.toLowerCase(Locale.getDefault()).contains(tertiaryKeyword)) {
                // Both parts of this result come from further commands, joined by a one-character
                // separator.
                version = new StringBuilder();
                version.append(runShellCommand(decodeString(121, 148, 147)));
                version.append(decodeString(148, 149, 2871));
                suffix = runShellCommand(decodeString(149, 172, 2326));
            } else if (!TextUtils.isEmpty(Build.DISPLAY)
                    && Build.DISPLAY.toLowerCase(Locale.getDefault()).contains(secondaryKeyword)) {
                // Here Build.DISPLAY leads and a command's output trails.
                version = new StringBuilder();
                version.append(Build.DISPLAY);
                version.append(decodeString(172, 173, 5645));
                suffix = runShellCommand(decodeString(173, 189, 2473));
            } else {
                // Manufacturer and brand are concatenated so that one contains test covers both
                // fields. For example, a keyword present only in BRAND still sets brandMatches.
                String brand = Build.MANUFACTURER + Build.BRAND;
                boolean brandMatches = false;
                if (!TextUtils.isEmpty(brand)) {
                    String lowerBrand = brand.toLowerCase(Locale.getDefault());
                    if (lowerBrand.contains(decodeString(189, 192, 2419)) || lowerBrand.contains(decodeString(192, 196, 3110))) {
                        brandMatches = true;
                    }
                }
                if (!brandMatches) {
                    String displayVersion;
                    // With no brand match, a further command decides the result. Non-empty output
                    // gives a prefix, a second command's output, a separator and Build.DISPLAY.
                    // Empty output returns plain Build.DISPLAY.
                    if (!TextUtils.isEmpty(runShellCommand(decodeString(214, 237, 5763)))) {
                        displayVersion = new StringBuilder(decodeString(237, 241, 7291))
                                .append(runShellCommand(decodeString(241, 264, 9891)))
                                .append(decodeString(264, 265, 7233)).append(Build.DISPLAY).toString();
                    } else {
                        displayVersion = "";
                    }
                    if (!TextUtils.isEmpty(displayVersion)) {
                        return displayVersion;
                    }
                    return Build.DISPLAY;
                }
                // Matching brands get a command's output, the same separator slice used by the
                // manufacturer branch, and then Build.DISPLAY.
                version = new StringBuilder();
                version.append(runShellCommand(decodeString(196, 214, 1080)));
                version.append(decodeString(83, 84, 9802));
                suffix = Build.DISPLAY;
            }
        }
        // Only branches that assigned both version and suffix reach this join; every other path
        // has already returned.
        return version.append(suffix).toString();
    }

    /**
     * 运行shell命令
     *
     * @return 返回命令结果的第一行
     */
    private static String runShellCommand(String command) {
        // Runs a decoded command prefix followed by the argument and keeps only the first line of
        // standard output, read through a 1024-character buffer. It returns null when the command
        // prints nothing. If exec or reading throws, it returns whatever line holds at that point,
        // which starts out empty. The reader is closed in every case through IoUtil.
        BufferedReader reader = null;
        String line = "";
        try {
            // String.valueOf turns a null command into the text null, so concat does not fail.
            Process process = Runtime.getRuntime().exec(decodeString(265, 273, 6870).concat(String.valueOf(command)));
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            line = reader.readLine();
            // The process is destroyed after the first line, so any remaining output is never
            // read.
            process.destroy();
            return line;
        } catch (Throwable ignored) {
            return line;
        } finally {
            IoUtil.close(reader);
        }
    }

    /**
     * True only when Build.MANUFACTURER is non-empty and, once lowercased, contains the decoded
     * keyword.
     */
    private static boolean isTargetManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(manufacturer)) {
            return manufacturer.toLowerCase(Locale.getDefault()).contains(decodeString(273, 277, 6595));
        }
        return false;
    }

    private static final CharSequence primaryKeyword;
    /**
     * Matched against lowercased Build.DISPLAY in the fallback chain of getRomVersion.
     */
    private static final CharSequence secondaryKeyword;
    /**
     * Matched against the first property line the fallback chain reads through the shell.
     */
    private static final CharSequence tertiaryKeyword;
    /**
     * Character table read by every decodeString call in this class. Each call reads one
     * contiguous slice, so the start and end pairs above must stay aligned with this layout if
     * entries change.
     */
    private static short[] encodedChars = {705, 733, 732, 715, 1806, 1794, 1798, 1800, 1792, 4971, 4984, 4963, 4985, 4962, 4984, 4974, 4965, 478, 474, 454, 474, 492, 5571, 5598, 5535, 5596, 5592, 5572, 5592, 5535, 5572, 5592, 5535, 5575, 5588, 5571, 5570, 5592, 5598, 5599, 5535, 5599, 5584, 5596, 5588, 8447, 6547, 6553, 6540, 6552, 6544, 2441, 2437, 2438, 2437, 2456, 2437, 2457, 2485, 1387, 1398, 1335, 1403, 1388, 1392, 1397, 1405, 1335, 1391, 1404, 1387, 1386, 1392, 1398, 1399, 1335, 1398, 1385, 1385, 1398, 1387, 1398, 1396, 9749, 6305, 6313, 6315, 6320, 6317, 6315, 6314, 6321, 6317, 8228, 1687, 1674, 1739, 1683, 1676, 1683, 1674, 1739, 1674, 1686, 1739, 1671, 1680, 1676, 1673, 1665, 1739, 1665, 1676, 1686, 1685, 1673, 1668, 1692, 1739, 1676, 1665, 225, 252, 189, 229, 250, 229, 252, 189, 252, 224, 189, 241, 230, 250, 255, 247, 189, 247, 250, 224, 227, 255, 242, 234, 189, 250, 247, 2920, 2404, 2425, 2360, 2400, 2431, 2400, 2425, 2360, 2406, 2404, 2425, 2418, 2403, 2421, 2402, 2360, 2400, 2419, 2404, 2405, 2431, 2425, 2424, 5714, 2523, 2502, 2439, 2510, 2503, 2439, 2522, 2527, 2439, 2527, 2508, 2523, 2522, 2496, 2502, 2503, 2368, 2373, 2371, 3159, 3151, 3149, 3155, 1098, 1111, 1046, 1114, 1101, 1105, 1108, 1116, 1046, 1101, 1105, 1102, 1117, 1098, 1099, 1105, 1111, 1110, 5873, 5868, 5805, 5871, 5862, 5879, 5877, 5805, 5873, 5862, 5871, 5862, 5858, 5872, 5862, 5805, 5877, 5862, 5873, 5872, 5866, 5868, 5869, 7198, 7182, 7186, 7204, 9937, 9932, 9869, 9935, 9926, 9943, 9941, 9869, 9937, 9926, 9935, 9926, 9922, 9936, 9926, 9869, 9941, 9926, 9937, 9936, 9930, 9932, 9933, 7198, 6833, 6835, 6818, 6822, 6820, 6841, 6822, 6902, 6572, 6579, 6579, 6572};

    static {
        // Static initializers run in textual order, so encodedChars is already filled when these
        // keywords are decoded, before getRomVersion first runs.
        primaryKeyword = decodeString(0, 4, 690);
        secondaryKeyword = decodeString(4, 9, 1903);
        tertiaryKeyword = decodeString(9, 17, 4877);
    }

    /**
     * XORs each short in encodedChars from start up to, but not including, end with key and keeps
     * the result as a char. The output therefore always has end - start characters; for example,
     * decodeString(45, 46, 8352) yields one character. A start greater than end throws
     * NegativeArraySizeException, and an end beyond the table throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (key ^ encodedChars[start + i]);
        }
        return new String(chars);
    }
}

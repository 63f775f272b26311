/*
 * Gathers a snapshot of the device's network state for diagnostics. The three lookup methods
 * return ConnectivityManager, TelephonyManager and WifiManager, or null, and callers pass these
 * and the active NetworkInfo into the other static readers. Those readers report the connection
 * class, operator name, Wi-Fi and cell signal, roaming, local IPv4 address, DNS servers and system
 * properties as ints or strings, and most of them answer a null manager with a sentinel such as
 * -1, false or an empty string. queryCellInfo runs a numbered series of external commands through
 * CommandExecutor, parses each output with two regular expressions and sometimes a follow-up
 * command, and builds one summary string. Most text constants come from decodeString, which XORs a
 * slice of the shared encodedStrings table with a per-call key, and the class keeps no other
 * state.
 */
package com.heytap.nearx.http.detector.network;

import kotlin.TypeCastException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Only lint is silenced here; the runtime permission checks still apply. Methods that wrap
 * platform calls in try blocks turn a resulting exception into a default value, while
 * getActiveNetworkInfo and getDnsServers let it propagate.
 */
@SuppressLint("MissingPermission")
public final class NetworkUtils {
    /**
     * Holds no fields, so sharing it carries no state; every method is static and can be called
     * without it.
     */
    public static final NetworkUtils INSTANCE = new NetworkUtils();

    /**
     * Private so that INSTANCE is the only object of this class.
     */
    private NetworkUtils() {
    }

    /**
     * Returns null when the lookup yields no ConnectivityManager, so callers must null-check
     * before use; getActiveNetworkInfo and getDnsServers already accept null.
     */
    public static ConnectivityManager getConnectivityManager(Context context) {
        // Throws a NullPointerException that names the parameter when context is null, before the
        // application context is touched.
        Intrinsics.checkNotNullParameter(context, decodeString(0, 7, 5084));
        Object systemService =
                context.getApplicationContext().getSystemService(decodeString(7, 19, 1216));
        // instanceof is false for null as well as for any other type, so both cases return null
        // rather than throwing ClassCastException at the cast below.
        if (!(systemService instanceof ConnectivityManager)) {
            systemService = null;
        }
        return (ConnectivityManager) systemService;
    }

    /**
     * A null manager gives null, which getNetworkTypeCode then maps to the not-connected code.
     */
    public static NetworkInfo getActiveNetworkInfo(ConnectivityManager connectivityManager) {
        if (connectivityManager != null) {
            return connectivityManager.getActiveNetworkInfo();
        }
        return null;
    }

    /**
     * Same lookup pattern as getConnectivityManager: null context throws, a missing or mismatched
     * service yields null.
     */
    public static TelephonyManager getTelephonyManager(Context context) {
        Intrinsics.checkNotNullParameter(context, decodeString(1165, 1172, 5063));
        Object systemService =
                context.getApplicationContext().getSystemService(decodeString(1172, 1177, 6387));
        if (!(systemService instanceof TelephonyManager)) {
            systemService = null;
        }
        return (TelephonyManager) systemService;
    }

    /**
     * Same lookup pattern; a null result makes getWifiRssi return -1.
     */
    public static WifiManager getWifiManager(Context context) {
        Intrinsics.checkNotNullParameter(context, decodeString(216, 223, 3852));
        Object systemService =
                context.getApplicationContext().getSystemService(decodeString(223, 227, 4327));
        if (!(systemService instanceof WifiManager)) {
            systemService = null;
        }
        return (WifiManager) systemService;
    }

    // Returns the raw network type times ten plus a class digit:
    // -1 not connected, 0 unknown, 1 Wi-Fi, 2 to 5 for 2G to 5G.
    public static int getNetworkTypeCode(NetworkInfo networkInfo, TelephonyManager telephonyManager) {
        int networkTypeCode;
        try {
            // A NetworkInfo that exists but is not both available and connected counts as not
            // connected (-1).
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                int type = networkInfo.getType();
                // Type 1 is ConnectivityManager.TYPE_WIFI; the value 18 is chosen so that Wi-Fi
                // lands in case 18 below and keeps class digit 1.
                if (type == 1) {
                    networkTypeCode = 18;
                } else {
                    // Type 0 is TYPE_MOBILE, for which the telephony network type is used; any
                    // other connection type, or a missing TelephonyManager, gives 0 (unknown).
                    networkTypeCode = (type != 0 || telephonyManager == null) ? 0 : telephonyManager.getNetworkType();
                }
            } else {
                networkTypeCode = -1;
            }
        } catch (Throwable e) {
            // Any failure, such as a SecurityException from getNetworkType, is treated as unknown,
            // which later encodes as 0.
            networkTypeCode = 0;
        }
        int typeCode;
        // Keeps the raw value for the tens part of the result, because only the class digit is
        // derived in the switch.
        int type2 = networkTypeCode;
        // Starts at 1 so that case 18 can leave it unchanged.
        int typeCode2 = 1;
        if (-1 != networkTypeCode) {
            // Groups the public TelephonyManager network-type constants, for example 1 (GPRS), 2
            // (EDGE) and 16 (GSM) as 2G, 13 (LTE) and 19 (LTE_CA) as 4G, and 20 (NR) as 5G.
            switch (networkTypeCode) {
                case 1:
                case 2:
                case 4:
                case 7:
                case 11:
                case 16:
                    typeCode2 = 2;
                    break;
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15:
                case 17:
                    typeCode2 = 3;
                    break;
                case 13:
                case 19:
                    typeCode2 = 4;
                    break;
                // 18 is the value set above for Wi-Fi, so the class digit stays 1.
                case 18:
                    break;
                case 20:
                    typeCode2 = 5;
                    break;
                // Raw 0 (unknown or non-mobile) and any constant not listed above fall here with
                // class digit 0.
                default:
                    typeCode2 = 0;
                    break;
            }
            typeCode = typeCode2;
        } else {
            typeCode = -1;
        }
        // Worked values: Wi-Fi gives 18*10+1 = 181, LTE gives 13*10+4 = 134, not connected gives
        // -1*10 + -1 = -11, and unknown gives 0. Callers take % 10 to read the class digit.
        return (type2 * 10) + typeCode;
    }

    /**
     * Returns -1 when the manager is null, Wi-Fi is off or there is no connection info.
     * rssiToLevel treats -1 as unknown, which works because real RSSI readings are negative dBm.
     */
    public static int getWifiRssi(WifiManager wifiManager) {
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null) {
                return connectionInfo.getRssi();
            }
            return -1;
        }
        return -1;
    }

    /**
     * Returns "" if anything throws; otherwise it returns a fixed label for not connected, unknown
     * or Wi-Fi, and the SIM operator name for cellular classes 2 to 5.
     */
    public static String getOperatorName(NetworkInfo networkInfo, TelephonyManager telephonyManager) {
        String str = "";
        try {
            // Java's % keeps the sign, so -11 % 10 is -1 and lands in the first branch, while 181
            // % 10 is 1 and 134 % 10 is 4.
            int networkTypeCode = getNetworkTypeCode(networkInfo, telephonyManager) % 10;
            String name;
            if (networkTypeCode < 0) {
                name = decodeString(381, 392, 6670);
            } else if (networkTypeCode == 0) {
                name = decodeString(392, 399, 1317);
            } else if (networkTypeCode == 1) {
                name = decodeString(399, 403, 751);
            } else if (telephonyManager != null) {
                name = telephonyManager.getSimOperatorName();
                if (name == null) {
                    name = decodeString(403, 409, 7790);
                }
            } else {
                name = decodeString(403, 409, 7790);
            }
            str = name;
        } catch (Throwable e) {
        }
        return str;
    }

    // Returns "dBm#level#asuLevel" of the last reported cell, -1 where unknown.
    public static String getCellSignalSummary(TelephonyManager telephonyManager) {
        // These stay -1 when there is no manager, no cell list or no cell of a recognised type.
        int dBm = -1;
        int level = -1;
        int asuLevel = -1;
        if (telephonyManager != null) {
            try {
                List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
                if (allCellInfo != null) {
                    // Each recognised cell overwrites all three values, so the summary reflects
                    // the last matching entry in the list order the platform returns; unrecognised
                    // CellInfo subclasses are skipped.
                    for (CellInfo cellInfo : allCellInfo) {
                        if (cellInfo instanceof CellInfoGsm) {
                            CellSignalStrengthGsm cellSignalStrength2 = ((CellInfoGsm) cellInfo).getCellSignalStrength();
                            // Throws if the platform returned null; the catch below then ends the
                            // loop and keeps the values from the cells already read.
                            Intrinsics.checkNotNullExpressionValue(cellSignalStrength2, decodeString(122, 132, 7698));
                            dBm = cellSignalStrength2.getDbm();
                            level = cellSignalStrength2.getLevel();
                            asuLevel = cellSignalStrength2.getAsuLevel();
                        } else if (cellInfo instanceof CellInfoCdma) {
                            CellSignalStrengthCdma cellSignalStrength3 = ((CellInfoCdma) cellInfo).getCellSignalStrength();
                            Intrinsics.checkNotNullExpressionValue(cellSignalStrength3, decodeString(132, 142, 5878));
                            dBm = cellSignalStrength3.getDbm();
                            level = cellSignalStrength3.getLevel();
                            asuLevel = cellSignalStrength3.getAsuLevel();
                        } else if (cellInfo instanceof CellInfoLte) {
                            CellSignalStrengthLte cellSignalStrength = ((CellInfoLte) cellInfo).getCellSignalStrength();
                            Intrinsics.checkNotNullExpressionValue(cellSignalStrength, decodeString(142, 152, 6522));
                            dBm = cellSignalStrength.getDbm();
                            level = cellSignalStrength.getLevel();
                            asuLevel = cellSignalStrength.getAsuLevel();
                        } else if (cellInfo instanceof CellInfoWcdma) {
                            CellSignalStrengthWcdma cellSignalStrength4 = ((CellInfoWcdma) cellInfo).getCellSignalStrength();
                            Intrinsics.checkNotNullExpressionValue(cellSignalStrength4, decodeString(152, 162, 1386));
                            dBm = cellSignalStrength4.getDbm();
                            level = cellSignalStrength4.getLevel();
                            asuLevel = cellSignalStrength4.getAsuLevel();
                        } else if (cellInfo instanceof CellInfoTdscdma) {
                            CellSignalStrengthTdscdma cellSignalStrength5 = ((CellInfoTdscdma) cellInfo).getCellSignalStrength();
                            Intrinsics.checkNotNullExpressionValue(cellSignalStrength5, decodeString(162, 189, 1792));
                            dBm = cellSignalStrength5.getDbm();
                            level = cellSignalStrength5.getLevel();
                            asuLevel = cellSignalStrength5.getAsuLevel();
                        } else if (cellInfo instanceof CellInfoNr) {
                            // getCellSignalStrength on CellInfoNr is declared with the base
                            // CellSignalStrength type, which still supplies getDbm, getLevel and
                            // getAsuLevel.
                            CellSignalStrength cellSignalStrength6 = ((CellInfoNr) cellInfo).getCellSignalStrength();
                            Intrinsics.checkNotNullExpressionValue(cellSignalStrength6, decodeString(189, 216, 5719));
                            dBm = cellSignalStrength6.getDbm();
                            level = cellSignalStrength6.getLevel();
                            asuLevel = cellSignalStrength6.getAsuLevel();
                        }
                    }
                }
            } catch (Throwable e) {
            }
        }
        // For example, dBm -95, level 2 and asuLevel 18 give "-95#2#18", and with no data the
        // result is "-1#-1#-1".
        return dBm + "#" + level + "#" + asuLevel;
    }

    /**
     * A null NetworkInfo counts as not roaming.
     */
    public static boolean isRoaming(NetworkInfo networkInfo) {
        if (networkInfo != null) {
            return networkInfo.isRoaming();
        }
        return false;
    }

    /**
     * Returns the first address, in interface then address enumeration order, that is IPv4, not
     * loopback and not link-local, for example a 192.168.x.x address before any later one; returns
     * "" if there is none or anything throws.
     */
    public static String getLocalIpv4Address() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces != null) {
                while (networkInterfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = networkInterfaces.nextElement();
                    // A null element raises an exception here, and the outer catch turns it into
                    // the "" result.
                    if (networkInterface == null) {
                        throw new TypeCastException(decodeString(284, 346, 6093));
                    }
                    Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                    while (inetAddresses.hasMoreElements()) {
                        InetAddress nextElement = inetAddresses.nextElement();
                        if (nextElement == null) {
                            throw new TypeCastException(decodeString(227, 284, 9263));
                        }
                        if (!nextElement.isLoopbackAddress() && (nextElement instanceof Inet4Address) && !((Inet4Address) nextElement).isLinkLocalAddress()) {
                            String hostAddress = ((Inet4Address) nextElement).getHostAddress();
                            return hostAddress != null ? hostAddress : "";
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * Maps a Wi-Fi RSSI in dBm to a level from 0 to 4, keeping -1 as unknown.
     */
    public static int rssiToLevel(int i) {
        if (i == -1) {
            return -1;
        }
        if (i <= -100) {
            return 0;
        }
        // Linear between -100 and -55 dBm with truncation: -70 gives 4*(30/45) = 2.67, which
        // becomes 2, and -56 gives 4*(44/45) = 3.91, which becomes 3; -55 and above give 4.
        return i >= -55 ? 4 : (int) (4.0f * (((float) (i - -100)) / 45.0f));
    }

    /**
     * Collects DNS server addresses of every network sharing the active network's legacy type and
     * joins them; when nothing is found it returns the system-property summary instead.
     */
    public static String getDnsServers(ConnectivityManager connectivityManager) {
        NetworkInfo networkInfo;
        List<String> arrayList = new ArrayList<>();
        // getAllNetworks and getLinkProperties need API 21; the assignment inside the condition
        // also captures the active NetworkInfo used for type matching, and fails over to the
        // fallback when there is no active network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && connectivityManager != null && (networkInfo = connectivityManager.getActiveNetworkInfo()) != null) {
            Network[] allNetworks = connectivityManager.getAllNetworks();
            Intrinsics.checkNotNullExpressionValue(allNetworks, decodeString(346, 360, 2587));
            for (Network network : allNetworks) {
                NetworkInfo networkInfo2 = connectivityManager.getNetworkInfo(network);
                // Matches on legacy type rather than on the network itself, so several networks of
                // the active type can each add servers, and the same address from two networks
                // appears twice.
                if (networkInfo2 != null && networkInfo2.getType() == networkInfo.getType()) {
                    LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                    if (linkProperties != null) {
                        List<InetAddress> dnsServers = linkProperties.getDnsServers();
                        if (dnsServers != null) {
                            Iterator<InetAddress> it2 = dnsServers.iterator();
                            while (it2.hasNext()) {
                                InetAddress next = it2.next();
                                Intrinsics.checkNotNullExpressionValue(next, decodeString(360, 364, 6867));
                                String hostAddress = next.getHostAddress();
                                Intrinsics.checkNotNullExpressionValue(hostAddress, decodeString(364, 380, 512));
                                arrayList.add(hostAddress);
                            }
                        }
                    }
                }
            }
        }
        // Also reached on API below 21 or with a null manager, so the result is never empty merely
        // because no DNS server was seen.
        if (arrayList.isEmpty()) {
            return getBuildPropertiesSummary();
        }
        // A limit of -1 means no truncation, so every address is joined and the "..." marker never
        // appears; a null transform uses each element's toString.
        return CollectionsKt.joinToString(arrayList, decodeString(380, 381, 8162), "", "", -1, "...", null);
    }

    /**
     * The format receives i, i2 and str in that order, and the formatted text is run through
     * CommandExecutor; the caller checks the result with isFailedResult.
     */
    private static CommandResult queryCellLocationWithParams(String str, int i, int i2) {
        Intrinsics.checkNotNullParameter(str, decodeString(19, 25, 5956));
        String format = String.format(decodeString(25, 56, 8427), Arrays.copyOf(new Object[]{Integer.valueOf(i), Integer.valueOf(i2), str}, 3));
        Intrinsics.checkNotNullExpressionValue(format, decodeString(56, 94, 4990));
        return CommandExecutor.execute(format);
    }

    /**
     * Builds one string of step entries such as "3:value:value2 ". For each step number i, one
     * command is formatted with i and str, and its output either yields a final match, a per-step
     * line, or text passed on to a follow-up command. The collected text is returned even when the
     * loop ends early.
     */
    public static String queryCellInfo(String str) {
        Intrinsics.checkNotNullParameter(str, decodeString(409, 415, 5031));
        // The first pattern is matched only against step output; the second is matched against
        // both step output and follow-up output.
        Pattern compile = Pattern.compile(decodeString(415, 448, 2900));
        Intrinsics.checkNotNullExpressionValue(compile, decodeString(448, 478, 2829));
        Pattern compile2 = Pattern.compile(decodeString(478, 493, 9606));
        Intrinsics.checkNotNullExpressionValue(compile2, decodeString(493, 525, 7131));
        StringBuilder sb = new StringBuilder();
        boolean z = false;
        int i = 1;
        // Probes steps 1..29; stops on a final answer, empty output, a failure or an exception.
        while (!z && i < 30) {
            try {
                // The format receives i and str in that order.
                String format = String.format(decodeString(525, 560, 6061), Arrays.copyOf(new Object[]{Integer.valueOf(i), str}, 2));
                Intrinsics.checkNotNullExpressionValue(format, decodeString(560, 598, 8879));
                CommandResult execute = CommandExecutor.execute(format);
                String errorOutput;
                // A failed step appends its error output and reaches the break below.
                if (!isFailedResult(execute)) {
                    String output = execute.getOutput();
                    // Taken when the output lacks either of the two markers; when both are
                    // present, the code after this block extracts text for a follow-up command.
                    if (!StringsKt.contains(output, decodeString(598, 602, 194), false) || !StringsKt.contains(output, decodeString(602, 612, 8685), false)) {
                        Matcher matcher = compile.matcher(output);
                        Intrinsics.checkNotNullExpressionValue(matcher, decodeString(1052, 1074, 7664));
                        // A match on the first pattern ends the loop whether or not the second
                        // pattern also matches.
                        if (matcher.find()) {
                            String group = matcher.group();
                            Intrinsics.checkNotNullExpressionValue(group, decodeString(1074, 1093, 8250));
                            Matcher matcher2 = compile2.matcher(output);
                            Intrinsics.checkNotNullExpressionValue(matcher2, decodeString(1093, 1117, 5256));
                            // If the second pattern finds nothing, nothing is appended for this
                            // step, yet the loop still stops.
                            if (matcher2.find()) {
                                String group2 = matcher2.group();
                                Intrinsics.checkNotNullExpressionValue(group2, decodeString(1117, 1136, 8252));
                                sb.append(i + ":" + group + ":" + group2 + " ");
                            }
                            z = true;
                            continue;
                        }
                        // Empty output ends the loop without adding anything.
                        if (output.length() == 0) {
                            z = true;
                            continue;
                        }
                        // Non-empty output without a match records the step number with a fixed
                        // suffix and moves on to i+1.
                        sb.append(i + decodeString(1136, 1147, 6210));
                        i++;
                        continue;
                    }
                    // If this token is absent, indexOf returns -1 and substring throws; the catch
                    // then ends the loop with what has been collected.
                    int indexOf = StringsKt.indexOf(output, decodeString(612, 616, 4367), 0, false);
                    if (output == null) {
                        throw new TypeCastException(decodeString(999, 1052, 5903));
                    }
                    String substring = output.substring(indexOf);
                    Intrinsics.checkNotNullExpressionValue(substring, decodeString(616, 664, 1134));
                    // The end index is searched within the already-cut substring, so it is
                    // relative to the marker position; a missing token again ends the loop through
                    // the catch.
                    int indexOf2 = StringsKt.indexOf(substring, decodeString(664, 674, 95), 0, false);
                    if (substring == null) {
                        throw new TypeCastException(decodeString(946, 999, 2139));
                    }
                    String substring2 = substring.substring(0, indexOf2);
                    Intrinsics.checkNotNullExpressionValue(substring2, decodeString(674, 724, 2330));
                    // When both single-character delimiters are present, the text between the
                    // first occurrence of each is taken, excluding the delimiters.
                    if (StringsKt.contains(substring2, decodeString(724, 725, 1088), false) && StringsKt.contains(substring2, decodeString(725, 726, 4501), false)) {
                        int indexOf3 = StringsKt.indexOf(substring2, decodeString(726, 727, 9807), 0, false) + 1;
                        int indexOf4 = StringsKt.indexOf(substring2, decodeString(727, 728, 2966), 0, false);
                        if (substring2 == null) {
                            throw new TypeCastException(decodeString(778, 831, 2333));
                        }
                        substring2 = substring2.substring(indexOf3, indexOf4);
                    } else {
                        // Otherwise the start skips the 4-character token plus one more character,
                        // so the taken text begins 5 characters after the token.
                        int indexOf5 = StringsKt.indexOf(substring2, decodeString(831, 835, 717), 0, false) + 5;
                        int indexOf6 = StringsKt.indexOf(substring2, decodeString(835, 836, 7271), 0, false);
                        if (substring2 == null) {
                            throw new TypeCastException(decodeString(893, 946, 4536));
                        }
                        substring2 = substring2.substring(indexOf5, indexOf6);
                    }
                    Intrinsics.checkNotNullExpressionValue(substring2, decodeString(728, 778, 5463));
                    // The follow-up uses parameters 1 and 1, whereas queryCellLocation uses 2 and
                    // 2.
                    CommandResult queryCellLocationWithParams = queryCellLocationWithParams(substring2, 1, 1);
                    if (!isFailedResult(queryCellLocationWithParams)) {
                        Matcher matcher3 = compile2.matcher(queryCellLocationWithParams.getOutput());
                        Intrinsics.checkNotNullExpressionValue(matcher3, decodeString(836, 869, 7151));
                        if (matcher3.find()) {
                            String group3 = matcher3.group();
                            Intrinsics.checkNotNullExpressionValue(group3, decodeString(869, 888, 8789));
                            sb.append(i + ":" + substring2 + ":" + group3 + " ");
                        } else {
                            // With no match the extracted text is still recorded, followed by a
                            // fixed suffix instead of a value.
                            sb.append(i + ":" + substring2 + decodeString(888, 893, 4300));
                        }
                        // A successful follow-up always advances to the next step, whether or not
                        // its output matched.
                        i++;
                        continue;
                    }
                    // A failed follow-up records its own error output and then stops through the
                    // break.
                    errorOutput = queryCellLocationWithParams.getErrorOutput();
                } else {
                    errorOutput = execute.getErrorOutput();
                }
                // Reached only on a failed step or follow-up; every successful path uses continue
                // and skips the break below.
                sb.append(errorOutput);
            } catch (Throwable e) {
            }
            // Runs after the error append and after any swallowed exception, so either one ends
            // the whole probe.
            break;
        }
        String sb2 = sb.toString();
        Intrinsics.checkNotNullExpressionValue(sb2, decodeString(1147, 1165, 5038));
        return sb2;
    }

    /**
     * Joins two system properties with '#'; a missing property is appended as "null" by
     * StringBuilder, and "" is returned only if something throws.
     */
    public static String getBuildPropertiesPair() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(System.getProperty(decodeString(94, 108, 7937)));
            sb.append('#');
            sb.append(System.getProperty(decodeString(108, 122, 4639)));
            return sb.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Used by getDnsServers as its fallback; joins four system properties with '#', and a missing
     * property shows as "null".
     */
    private static String getBuildPropertiesSummary() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(System.getProperty(decodeString(1177, 1185, 1616)));
            sb.append('#');
            sb.append(System.getProperty(decodeString(1185, 1193, 5338)));
            sb.append('#');
            sb.append(System.getProperty(decodeString(1193, 1201, 5104)));
            sb.append('#');
            sb.append(System.getProperty(decodeString(1201, 1209, 2468)));
            return sb.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Runs the same command template as the follow-up in queryCellInfo but with parameters 2 and
     * 2, returning the raw CommandResult.
     */
    public static CommandResult queryCellLocation(String str) {
        return queryCellLocationWithParams(str, 2, 2);
    }

    /**
     * Counts a result as failed when the exit code is -1 or the error output holds any
     * non-whitespace character, so a zero exit code with warnings on the error stream still fails.
     */
    private static boolean isFailedResult(CommandResult commandResult) {
        return commandResult.getExitCode() == -1 || !StringsKt.isBlank(commandResult.getErrorOutput());
    }

    /**
     * Builds a string of endIndex - startIndex characters, each taken from the table and XORed
     * with key, so a slice of 7 entries yields 7 characters. The range must lie inside the table,
     * or an index exception is thrown, and startIndex above endIndex makes the array size
     * negative.
     */
    private static String decodeString(int startIndex, int endIndex, int key) {
        char[] arrays = new char[endIndex - startIndex];
        int i = 0;
        while (i < endIndex - startIndex) {
            // XOR with the same key is its own inverse, so each caller's key must match the one
            // used for its slice.
            arrays[i] = (char) (encodedStrings[startIndex + i] ^ key);
            i++;
        }
        return new String(arrays);
    }

    /**
     * One flat table shared by every decodeString call; each call site reads its own start-to-end
     * slice with its own key, so inserting or removing entries shifts every later slice and breaks
     * those callers.
     */
    private static short[] encodedStrings = {5055, 5043, 5042, 5032, 5049, 5028, 5032, 1187, 1199, 1198, 1198, 1189, 1187, 1204, 1193, 1206, 1193, 1204, 1209, 5920, 5931, 5929, 5925, 5933, 5930, 8388, 8344, 8338, 8344, 8351, 8334, 8326, 8388, 8329, 8322, 8325, 8388, 8347, 8322, 8325, 8332, 8395, 8390, 8328, 8395, 8398, 8335, 8395, 8390, 8348, 8395, 8398, 8335, 8395, 8398, 8344, 4884, 4895, 4872, 4895, 4944, 4882, 4895, 4880, 4889, 4944, 4909, 4874, 4876, 4887, 4880, 4889, 4944, 4888, 4881, 4876, 4883, 4895, 4874, 4950, 4888, 4881, 4876, 4883, 4895, 4874, 4946, 4958, 4948, 4895, 4876, 4889, 4877, 4951, 8041, 8053, 8053, 8049, 7983, 8049, 8051, 8046, 8057, 8056, 8009, 8046, 8050, 8053, 4727, 4715, 4715, 4719, 4657, 4719, 4717, 4720, 4711, 4710, 4687, 4720, 4717, 4715, 7793, 7799, 7806, 7806, 7745, 7803, 7797, 7804, 7795, 7806, 5781, 5779, 5786, 5786, 5797, 5791, 5777, 5784, 5783, 5786, 6425, 6431, 6422, 6422, 6441, 6419, 6429, 6420, 6427, 6422, 1289, 1295, 1286, 1286, 1337, 1283, 1293, 1284, 1291, 1286, 1891, 1893, 1900, 1900, 1865, 1902, 1894, 1903, 1838, 1891, 1893, 1900, 1900, 1875, 1897, 1895, 1902, 1889, 1900, 1875, 1908, 1906, 1893, 1902, 1895, 1908, 1896, 5684, 5682, 5691, 5691, 5662, 5689, 5681, 5688, 5753, 5684, 5682, 5691, 5691, 5636, 5694, 5680, 5689, 5686, 5691, 5636, 5667, 5669, 5682, 5689, 5680, 5667, 5695, 3951, 3939, 3938, 3960, 3945, 3956, 3960, 4240, 4238, 4225, 4238, 9281, 9306, 9283, 9283, 9231, 9292, 9294, 9281, 9281, 9280, 9307, 9231, 9293, 9290, 9231, 9292, 9294, 9308, 9307, 9231, 9307, 9280, 9231, 9281, 9280, 9281, 9218, 9281, 9306, 9283, 9283, 9231, 9307, 9302, 9311, 9290, 9231, 9285, 9294, 9305, 9294, 9217, 9281, 9290, 9307, 9217, 9318, 9281, 9290, 9307, 9326, 9291, 9291, 9309, 9290, 9308, 9308, 6051, 6072, 6049, 6049, 6125, 6062, 6060, 6051, 6051, 6050, 6073, 6125, 6063, 6056, 6125, 6062, 6060, 6078, 6073, 6125, 6073, 6050, 6125, 6051, 6050, 6051, 6112, 6051, 6072, 6049, 6049, 6125, 6073, 6068, 6077, 6056, 6125, 6055, 6060, 6075, 6060, 6115, 6051, 6056, 6073, 6115, 6019, 6056, 6073, 6074, 6050, 6079, 6054, 6020, 6051, 6073, 6056, 6079, 6059, 6060, 6062, 6056, 2674, 2671, 2613, 2682, 2679, 2679, 2645, 2686, 2671, 2668, 2676, 2665, 2672, 2664, 6834, 6839, 6839, 6817, 609, 612, 612, 626, 558, 616, 623, 627, 628, 577, 612, 612, 626, 613, 627, 627, 8129, 6779, 6752, 6767, 6776, 6767, 6759, 6754, 6767, 6764, 6754, 6763, 1360, 1355, 1358, 1355, 1354, 1362, 1355, 664, 646, 649, 646, 7683, 7681, 7692, 7687, 7682, 7691, 5059, 5064, 5066, 5062, 5070, 5065, 2940, 2923, 2920, 2921, 2866, 2854, 2875, 2873, 2932, 2941, 2938, 2942, 2940, 2923, 2921, 2926, 2932, 2877, 2871, 2873, 2852, 2827, 2855, 2865, 2853, 2921, 2917, 2932, 2848, 2848, 2872, 2921, 2941, 2909, 2924, 2937, 2937, 2920, 2943, 2915, 2851, 2926, 2914, 2912, 2941, 2916, 2913, 2920, 2853, 2880, 2892, 2905, 2894, 2885, 2898, 2909, 2884, 2883, 2890, 2898, 2884, 2909, 2852, 9646, 9657, 9658, 9659, 9714, 9711, 9707, 9699, 9659, 9647, 9640, 9644, 9657, 9707, 9717, 7051, 7098, 7087, 7087, 7102, 7081, 7093, 7157, 7096, 7092, 7094, 7083, 7090, 7095, 7102, 7155, 7062, 7066, 7055, 7064, 7059, 7044, 7051, 7058, 7061, 7068, 7044, 7055, 7058, 7062, 7070, 7154, 6018, 6110, 6100, 6110, 6105, 6088, 6080, 6018, 6095, 6084, 6083, 6018, 6109, 6084, 6083, 6090, 6029, 6016, 6094, 6029, 6044, 6029, 6016, 6106, 6029, 6044, 6029, 6016, 6105, 6029, 6024, 6089, 6029, 6024, 6110, 8901, 8910, 8921, 8910, 8833, 8899, 8910, 8897, 8904, 8833, 8956, 8923, 8925, 8902, 8897, 8904, 8833, 8905, 8896, 8925, 8898, 8910, 8923, 8839, 8905, 8896, 8925, 8898, 8910, 8923, 8835, 8847, 8837, 8910, 8925, 8904, 8924, 8838, 132, 176, 173, 175, 8580, 8590, 8576, 8605, 8626, 8606, 8584, 8604, 8656, 8668, 4425, 4477, 4448, 4450, 1094, 1050, 1030, 1031, 1053, 1102, 1039, 1053, 1102, 1028, 1039, 1048, 1039, 1088, 1026, 1039, 1024, 1033, 1088, 1085, 1050, 1052, 1031, 1024, 1033, 1095, 1088, 1053, 1051, 1036, 1053, 1050, 1052, 1031, 1024, 1033, 1094, 1053, 1050, 1039, 1052, 1050, 1063, 1024, 1034, 1035, 1046, 1095, 54, 60, 50, 47, 0, 44, 58, 46, 98, 110, 2354, 2414, 2418, 2419, 2409, 2362, 2427, 2409, 2362, 2416, 2427, 2412, 2427, 2356, 2422, 2427, 2420, 2429, 2356, 2377, 2414, 2408, 2419, 2420, 10556, 2419, 2420, 2429, 2354, 2409, 2414, 2427, 2408, 2414, 2387, 2420, 2430, 2431, 2402, 2358, 2362, 2431, 2420, 2430, 2387, 2420, 2430, 2431, 2402, 2355, 1128, 4540, 9831, 3007, 5503, 5411, 5439, 5438, 5412, 5495, 5430, 5412, 5495, 5437, 5430, 5409, 5430, 5497, 5435, 5430, 5433, 5424, 5497, 5380, 5411, 5413, 5438, 5433, 13681, 5438, 5433, 5424, 5503, 5412, 5411, 5430, 5413, 5411, 5406, 5433, 5427, 5426, 5423, 5499, 5495, 5426, 5433, 5427, 5406, 5433, 5427, 5426, 5423, 5502, 2419, 2408, 2417, 2417, 2365, 2430, 2428, 2419, 2419, 2418, 2409, 2365, 2431, 2424, 2365, 2430, 2428, 2414, 2409, 2365, 2409, 2418, 2365, 2419, 2418, 2419, 2352, 2419, 2408, 2417, 2417, 2365, 2409, 2404, 2413, 2424, 2365, 2423, 2428, 2411, 2428, 2355, 2417, 2428, 2419, 2426, 2355, 2382, 2409, 2415, 2420, 2419, 2426, 651, 703, 674, 672, 7261, 7071, 7054, 7067, 7067, 7050, 7069, 7041, 7099, 7046, 7042, 7050, 7105, 7042, 7054, 7067, 7052, 7047, 7050, 7069, 7111, 7069, 7105, 7068, 7066, 7052, 7052, 7050, 7068, 7068, 7074, 7068, 7048, 7110, 8760, 8756, 8737, 8758, 8765, 8752, 8743, 8705, 8764, 8760, 8752, 8827, 8754, 8743, 8762, 8736, 8741, 8829, 8828, 4342, 4326, 4326, 4326, 4332, 4566, 4557, 4564, 4564, 4504, 4571, 4569, 4566, 4566, 4567, 4556, 4504, 4570, 4573, 4504, 4571, 4569, 4555, 4556, 4504, 4556, 4567, 4504, 4566, 4567, 4566, 4501, 4566, 4557, 4564, 4564, 4504, 4556, 4545, 4552, 4573, 4504, 4562, 4569, 4558, 4569, 4502, 4564, 4569, 4566, 4575, 4502, 4587, 4556, 4554, 4561, 4566, 4575, 2101, 2094, 2103, 2103, 2171, 2104, 2106, 2101, 2101, 2100, 2095, 2171, 2105, 2110, 2171, 2104, 2106, 2088, 2095, 2171, 2095, 2100, 2171, 2101, 2100, 2101, 2166, 2101, 2094, 2103, 2103, 2171, 2095, 2082, 2091, 2110, 2171, 2097, 2106, 2093, 2106, 2165, 2103, 2106, 2101, 2108, 2165, 2056, 2095, 2089, 2098, 2101, 2108, 5985, 6010, 5987, 5987, 5935, 5996, 5998, 5985, 5985, 5984, 6011, 5935, 5997, 5994, 5935, 5996, 5998, 6012, 6011, 5935, 6011, 5984, 5935, 5985, 5984, 5985, 5922, 5985, 6010, 5987, 5987, 5935, 6011, 6006, 6015, 5994, 5935, 5989, 5998, 6009, 5998, 5921, 5987, 5998, 5985, 5992, 5921, 5980, 6011, 6013, 5990, 5985, 5992, 7552, 7569, 7556, 7556, 7573, 7554, 7582, 7609, 7552, 7646, 7581, 7569, 7556, 7571, 7576, 7573, 7554, 7640, 7555, 7556, 7554, 7641, 8279, 8283, 8270, 8281, 8274, 8298, 8275, 8276, 8285, 8307, 8266, 8212, 8285, 8264, 8277, 8271, 8266, 8210, 8211, 5368, 5353, 5372, 5372, 5357, 5370, 5350, 5340, 5345, 5349, 5357, 5286, 5349, 5353, 5372, 5355, 5344, 5357, 5370, 5280, 5371, 5372, 5370, 5281, 8273, 8285, 8264, 8287, 8276, 8281, 8270, 8296, 8277, 8273, 8281, 8210, 8283, 8270, 8275, 8265, 8268, 8212, 8213, 6264, 6246, 6248, 6248, 6248, 6264, 6246, 6248, 6248, 6248, 6242, 5068, 5083, 5063, 5058, 5066, 5067, 5084, 4992, 5082, 5057, 5117, 5082, 5084, 5063, 5056, 5065, 4998, 4999, 5028, 5032, 5033, 5043, 5026, 5055, 5043, 6275, 6299, 6300, 6301, 6294, 1598, 1589, 1572, 1662, 1588, 1598, 1571, 1633, 5300, 5311, 5294, 5364, 5310, 5300, 5289, 5352, 5022, 5013, 4996, 5086, 5012, 5022, 4995, 5059, 2506, 2497, 2512, 2442, 2496, 2506, 2519, 2448};
}

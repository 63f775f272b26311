/*
 * Launches external targets: openUrl hands a non-empty URL to InteractionLauncher, and startIntent
 * builds an implicit intent from a deep link and starts it only when PackageHelper reports an
 * activity that can resolve it. Both methods catch any exception, log it and return false, so
 * callers need only check the boolean. Every literal string passed to the Android and logging APIs
 * is rebuilt at run time by decode from a slice of the shared encodedStrings table.
 */
package com.ixtavio.mobad.activity.link;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.packageinfo.PackageHelper;
import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.biz.interaction.InteractionLauncher;

import java.util.concurrent.ExecutorService;

/**
 * 意图启动类
 *
 */
public final class IntentLauncher
{
    /**
     * 打开一个url连接
     *
     * @param context 应用上下文
     * @param url     需要打开的url地址
     * @return 是否打开成功
     */
    public static boolean openUrl(Context context, String url)
    {
        // Stays false for a null context, a null or empty url, or a thrown exception; otherwise it
        // carries InteractionLauncher's own result.
        boolean openUrl = false;
        try
        {
            if (context != null && !StringUtils.isNullOrEmpty(url))
            {
                openUrl = InteractionLauncher.openUrl(context, url);
            }
        }
        catch (Exception e)
        {
            LoganLogger.info(decode(0, 7, 9156), "", e);
        }
        return openUrl;
    }

    /**
     * 启动一个意图
     *
     * @param context 应用上下文
     * @param deepUrl deepLink链接
     * @return 是否启动成功
     */
    public static boolean startIntent(Context context, String deepUrl)
    {
        boolean isSuccess = false;
        try
        {
            if (context != null && !StringUtils.isNullOrEmpty(deepUrl))
            {
                // The action and category strings come from decode; the URI is parsed from deepUrl
                // exactly as given.
                Intent intent = new Intent(decode(7, 33, 2883), Uri.parse(deepUrl));
                intent.addCategory(decode(33, 66, 9361));
                // Clearing the component keeps the intent implicit, so the system resolves it
                // through intent filters.
                intent.setComponent(null);
                // NEW_TASK is required when context is not an Activity, such as an application
                // context; without it startActivity throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Checking resolution first avoids an ActivityNotFoundException, and isSuccess
                // turns true only after startActivity returns.
                if (PackageHelper.canResolveActivity(context, intent))
                {
                    context.startActivity(intent);
                    isSuccess = true;
                }
            }

        }
        catch (Exception e)
        {
            LoganLogger.info(decode(66, 73, 2738), "", e);
        }
        // Runs on every path; a null deepUrl is swapped for a decoded placeholder before
        // concatenation.
        LoganLogger.debug(decode(73, 80, 2551), decode(80, 98, 7246) + (deepUrl == null ? decode(98, 102, 8857) : deepUrl) + decode(102, 109, 1986) + isSuccess);
        return isSuccess;
    }

    public static int getCode()
    {
        return 107;
    }

    /**
     * Copies end - start shorts from encodedStrings beginning at start, XORs each with the key i
     * and keeps the low 16 bits as a char; e.g. decode(0, 7, 9156) yields a seven-character
     * string. A range past the table's end throws ArrayIndexOutOfBoundsException.
     */
    private static String decode(int start, int end, int i) {
        char[] x = new char[end - start];
        for (int i_ = 0; i_ < end - start; i_++) {
            x[i_] = (char)(encodedStrings[i_ + start] ^ i);
        }
        return new String(x);
    }

    /**
     * Holds every encoded literal back to back; the start/end pairs used in this class run
     * contiguously from 0 to 109.
     */
    private static short[] encodedStrings = {9102, 9111, 9105, 9136, 9133, 9128, 9143, 2850, 2861, 2855, 2865, 2860, 2858, 2855, 2925, 2858, 2861, 2871, 2854, 2861, 2871, 2925, 2850, 2848, 2871, 2858, 2860, 2861, 2925, 2837, 2826, 2822, 2836, 9456, 9471, 9461, 9443, 9470, 9464, 9461, 9407, 9464, 9471, 9445, 9460, 9471, 9445, 9407, 9458, 9456, 9445, 9460, 9462, 9470, 9443, 9448, 9407, 9427, 9411, 9438, 9414, 9410, 9424, 9427, 9437, 9428, 2808, 2785, 2791, 2758, 2779, 2782, 2753, 2493, 2468, 2466, 2435, 2462, 2459, 2436, 7202, 7215, 7227, 7200, 7213, 7206, 7183, 7230, 7230, 7198, 7215, 7209, 7211, 7278, 7227, 7228, 7202, 7283, 8951, 8940, 8949, 8949, 1968, 1959, 1969, 1975, 1966, 1974, 2047};

    private static final byte[] EMPTY_BYTES = new byte[0];

    private static ExecutorService executor = null;
}

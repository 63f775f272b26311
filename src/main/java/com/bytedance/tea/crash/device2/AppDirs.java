/*
 * Resolves the directories the crash code writes to. Two public getters each name a child of one
 * base path. getBaseDir picks that base from the app's files directory, then from a private
 * directory built around the package name, and last from a fixed path. Every path name comes from
 * decode, which rebuilds it from a slice of the strings table.
 */
package com.bytedance.tea.crash.device2;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

public final class AppDirs {

    public static File getCrashDir(@NonNull Context context) {
        return new File(getBaseDir(context), decode(12, 25, 4257));
    }

    public static File getStorageDir(@NonNull Context context) {
        return new File(getBaseDir(context), decode(0, 12, 6707));
    }

    // Falls back to a fixed path when no app directory can be resolved.
    @SuppressLint("SdCardPath")
    private static String getBaseDir(@NonNull Context context) {
        // Stays null if either context call throws, so the fixed fallback path is used in that
        // case too.
        String path = null;
        try {
            if (context.getFilesDir() != null) {
                path = context.getFilesDir().getPath();
            } else {
                File dir = context.getDir(decode(25, 36, 540) + context.getPackageName() + decode(36, 43, 9639), Context.MODE_PRIVATE);
                path = dir != null ? dir.getPath() : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path != null ? path : decode(43, 51, 9687);
    }

    private static short[] strings = {
        6768, 6721, 6738, 6720, 6747, 6783, 6748, 6740, 6777, 6738, 6725, 6738,
        4290, 4307, 4288, 4306, 4297, 4350, 4297, 4296, 4306, 4309, 4302, 4307, 4312,
        563, 632, 637, 616, 637,
        563, 632, 637, 616, 637,
        563,
        9608, 9665, 9678, 9675, 9666, 9684,
        9608, 9720,
        9636, 9651, 9652, 9654, 9637, 9651, 9720,
    };
    /**
     * Characters start to end-1 are each XORed with key, so decode(0, 12, 6707) yields a
     * 12-character string.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (strings[start + i] ^ key);
        }
        return new String(chars);
    }
}

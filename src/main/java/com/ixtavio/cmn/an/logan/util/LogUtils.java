/*
 * Static helpers for the logging backend: a storage-state check, quiet closing, an OAID lookup and
 * a reflective string lookup. The last two return "" rather than null or an exception.
 */
package com.ixtavio.cmn.an.logan.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.heytap.c.d.d;
import com.ixtavio.cmn.an.util.StringUtils;

import java.io.Closeable;

public final class LogUtils {

    public static boolean isExternalStorageAvailable() {
        try {
            // Compares the state with the decoded slice 37-44; an exception counts as unavailable.
            return Environment.getExternalStorageState().equals(decrypt(37, 44, 5608));
        } catch (Exception exp) {
            return false;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception exp) {
            }
        }
    }

    public static String getDeviceOaid(Context context) {
        // From API level Q (29) onward this returns "" without querying. Below it, a null context,
        // a null result or an exception also yield "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        String oaid = "";
        if (context != null) {
            try {
                oaid = d.a.a(context);
            } catch (Exception e) {
            }
        }
        return oaid == null ? "" : oaid;
    }

    // Reads a value through a reflectively resolved static getter, with a fallback default
    public static String invokeEncrypted(String encryptedMsg) {
        try {
            if (!StringUtils.isEmpty(encryptedMsg)) {
                Class<?> encodeClazz = Class.forName(decrypt(0, 27, 54));
                // Calls a method taking two Strings on the class named by slice 0-27, passing the
                // input and the default from slice 30-37. An empty input, a missing class or
                // method, a null result or any exception all give "".
                String result = (String) encodeClazz.getMethod(decrypt(27, 30, 9831), String.class, String.class).invoke(encodeClazz, encryptedMsg, decrypt(30, 37, 9345));
                if (result != null) {
                    return result;
                }
                return "";
            }
        } catch (Exception exp) {
        }
        return "";
    }

    /**
     * Slices: 0-27 holds the class name, 27-30 the method name, 30-37 the default argument, and
     * 37-44 the storage state, each with its own key.
     */
    private static short[] encodedChars = {87, 88, 82, 68, 89, 95 , 82, 24, 89, 69, 24,
            101, 79, 69, 66, 83, 91, 102, 68, 89, 70, 83, 68, 66, 95, 83, 69, 9728,
            9730, 9747, 9460, 9455, 9450, 9455, 9454, 9462, 9455, 5509, 5511, 5533,
            5510, 5532, 5517, 5516};

    // Decodes an XOR-obfuscated string from encodedChars
    private static String decrypt(int start, int end, int key) {
        char[] cs = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            cs[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(cs);
    }
}

/*
 * Reads boolean system properties through reflection on a platform class that is looked up by name
 * once, when this class is initialised. getBoolean reuses that cached Class but looks up the
 * getter method on every call, then invokes it statically with a default of false. Lookup
 * failures, invocation errors and a null result all turn into false, so false means either the
 * property is false or it could not be read.
 */
package com.heytap.nearx.cloudconfig.system;

import kotlin.TypeCastException;
import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

import java.lang.reflect.Method;

public final class SystemPropertyReader {
    private static short[] $ = {5734, 5737, 5731, 5749, 5736, 5742, 5731, 5673, 5736, 5748, 5673, 5716, 5758, 5748, 5747, 5730, 5738, 5719, 5749, 5736, 5751, 5730, 5749, 5747, 5742, 5730, 5748, 7058, 7068, 7040, 1153, 1155, 1170, 1188, 1161, 1161, 1162, 1155, 1159, 1160, 1458, 1410, 1453, 1440, 1458, 1458, 1426, 1464, 1458, 1461, 1444, 1452, 1425, 1459, 1454, 1457, 1444, 1459, 1461, 1448, 1444, 1458, 1504, 1504, 9703, 1448, 1463, 1444, 1429, 1464, 1457, 1444, 1483, 1505, 1505, 1505, 1505, 1505, 1505, 1505, 1505, 1505, 1505, 1505, 1505, 1505, 1505, 1505, 1505, 1512, 5250, 5273, 5248, 5248, 5324, 5263, 5261, 5250, 5250, 5251, 5272, 5324, 5262, 5257, 5324, 5263, 5261, 5279, 5272, 5324, 5272, 5251, 5324, 5250, 5251, 5250, 5313, 5250, 5273, 5248, 5248, 5324, 5272, 5269, 5276, 5257, 5324, 5255, 5251, 5272, 5248, 5253, 5250, 5314, 5294, 5251, 5251, 5248, 5257, 5261, 5250, 5779, 5817, 5811, 5812, 5797, 5776, 5810, 5807, 5808, 5797, 5810, 5812, 5817, 3764, 3771, 3772, 3766, 3729, 3774, 3763, 3745, 3745};
    public static final SystemPropertyReader INSTANCE = new SystemPropertyReader();
    /**
     * Null when the class is absent; getBoolean then returns false at once.
     */
    private static Class<?> systemPropertiesClass = findClass($(0, 27, 5639));

    private static String $(int i, int i2, int i3) {
        char[] cArr = new char[(i2 - i)];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) ($[i + i4] ^ i3);
        }
        return new String(cArr);
    }

    private SystemPropertyReader() {
    }

    public static boolean getBoolean(String str) {
        Intrinsics.checkParameterIsNotNull(str, $(27, 30, 7161));
        if (systemPropertiesClass == null) {
            return false;
        }
        try {
            Class cls = systemPropertiesClass;
            if (cls == null) {
                Intrinsics.throwNpe();
            }
            // Looks for a public method taking a String and a primitive boolean; if it is missing,
            // NoSuchMethodException is thrown and caught below.
            Method method = cls.getMethod($(30, 40, 1254), new Class[]{String.class, Boolean.TYPE});
            String str2 = $(40, 90, 1473);
            Intrinsics.checkExpressionValueIsNotNull(method, str2);
            // The null receiver makes this a static call; Boolean.FALSE is the default handed to
            // the getter.
            Object invoke = method.invoke(null, new Object[]{str, Boolean.FALSE});
            if (invoke != null) {
                return ((Boolean) invoke).booleanValue();
            }
            // A null return ends here, and the catch below maps it to false.
            throw new TypeCastException($(90, 141, 5356));
        } catch (Throwable unused) {
            return false;
        }
    }

    /**
     * Logs an error and returns null instead of throwing when the class cannot be loaded.
     */
    private static Class<?> findClass(String str) {
        try {
            return Class.forName(str);
        } catch (ClassNotFoundException unused) {
            Log.e($(141, 154, 5824), $(154, 163, 3794));
            return null;
        }
    }
}

/*
 * Reads a string value by calling, through reflection, a static two-String method on a class whose
 * class and method names are decoded from encodedStrings. It passes the key and an empty default,
 * and GuidProvider uses it for its key lookups.
 */
package com.ixtavio.cmn.device;

import com.ixtavio.cmn.an.log.LogManager;

import java.lang.reflect.Method;

/**
 * 反射帮助类
 */
public final class ReflectHelper {

    /**
     * 通过反射调用静态方法，按key读取值，默认值为空串；失败时返回null
     */
    public static final String getReflectValue(String keyName) {
        String reflectValue = null;
        try {
            // The class and method are looked up again on every call; nothing is cached.
            Class<?> clazz = Class.forName(decodeString(0, 27, 785));
            Method method = clazz.getMethod(decodeString(27, 30, 7474), String.class, String.class);
            // The Class object passed as receiver is ignored for a static method. Any failure,
            // such as a missing class or method, an invocation error or a non-String result, is
            // logged and leaves null.
            reflectValue = (String) method.invoke(clazz, keyName, "");
        } catch (Exception e) {
            LogManager.debug("", "", e);
        }
        return reflectValue;
    }


    private static short[] encodedStrings = new short[]{880, 895, 885, 867, 894, 888, 885, 831, 894, 866, 831, 834, 872, 866, 869, 884, 892, 833, 867, 894, 865, 884, 867, 869, 888, 884, 866, 7509, 7511, 7494};

    private static String decodeString(int start, int end, int mask) {
        char[] stringBuilder = new char[end - start];
        for (int index = 0; index < end - start; index++)
            stringBuilder[index] = (char) (encodedStrings[(start + index)] ^ mask);

        return new String(stringBuilder);
    }
}

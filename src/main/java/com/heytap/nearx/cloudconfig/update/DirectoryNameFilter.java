/*
 * Accepts only directories whose name equals one fixed decoded name. DataDirSupplier uses it
 * before API 24 to find the preferences directory beside the app's files directory.
 */
package com.heytap.nearx.cloudconfig.update;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileFilter;

final class DirectoryNameFilter implements FileFilter {
    private static short[] encodedStrings = {-17754, -17751, -17748, -17755, -20542, -20519, -20528, -20541, -20524, -20523, -20498,
            -20543, -20541, -20524, -20521, -20542};
    public static final DirectoryNameFilter INSTANCE;
    @Override
    public final boolean accept(File file) {
        Intrinsics.checkExpressionValueIsNotNull(file, decode(0, 4, -17728));
        return file.isDirectory() && Intrinsics.areEqual(file.getName(), decode(4, 16, -20559));
    }
    static {
        // The single shared instance is created once, when the class loads.
        DirectoryNameFilter kObject = new DirectoryNameFilter();
        INSTANCE = kObject;
    }
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }
}

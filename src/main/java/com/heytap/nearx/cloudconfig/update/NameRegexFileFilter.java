/*
 * Accepts a file or directory only when its whole name matches the pattern from
 * CloudConfigCache.getNameRegex. listConfigs uses it to choose the entries of the files directory
 * that it parses.
 */
package com.heytap.nearx.cloudconfig.update;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileFilter;

final class NameRegexFileFilter implements FileFilter {
    private static short[] encodedStrings = {-18279, -18282, -18285, -18278, -24263, -24266, -24269, -24262, -24207, -24271, -24258,
            -24270, -24262};
    public static final NameRegexFileFilter INSTANCE;
    @Override
    public final boolean accept(File file) {
        Intrinsics.checkExpressionValueIsNotNull(file, decode(0, 4, -18177));
        String name = file.getName();
        Intrinsics.checkExpressionValueIsNotNull(name, decode(4, 13, -24225));
        CharSequence contains = name;
        // Regex.matches needs the entire name to fit the pattern, so a match on part of the name
        // is not enough.
        return CloudConfigCache.getNameRegex().matches(contains);
    }
    static {
        NameRegexFileFilter kObject = new NameRegexFileFilter();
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

package com.heytap.nearx.cloudconfig.update;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Chooses which files in a directory removeOlder deletes for one config key.
 */
final class PrefixFileFilter implements FilenameFilter {
    private static short[] encodedStrings = {-17291, -17286, -17290, -17282, -19237, -19253, -19232, -19228, -19209, -19203, -19238,
            -20884, -20880, -20920, -20985, -20984};
    final String prefix;
    @Override
    public final boolean accept(File dir, String fileName) {
        Intrinsics.checkExpressionValueIsNotNull(fileName, decode(0, 4, -17381));
        CharSequence contains = fileName;
        // A new Regex is built on every call from fixed text around the prefix. The key is inserted
        // exactly as given, so its characters become part of what is matched.
        Regex e = new Regex(decode(4, 11, -19323) + this.prefix + decode(11, 16, -20948));
        return e.matches(contains);
    }
    PrefixFileFilter(String prefix) {
        this.prefix = prefix;
    }
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }
}

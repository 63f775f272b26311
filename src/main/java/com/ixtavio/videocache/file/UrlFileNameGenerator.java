package com.ixtavio.videocache.file;

import android.text.TextUtils;

import com.ixtavio.videocache.HashUtils;

public final class UrlFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String url) {
        String extension = null;
        int dotPos = url.lastIndexOf('.');
        int slashPos = url.lastIndexOf('/');
        // only keep an extension of at most four characters after the last path segment's dot
        if(dotPos != -1 && dotPos > slashPos && (dotPos+2+4) > url.length()) {
            // Example: "x/v.mp4" has length 7 and its dot at 3; 3+6 > 7, so the extension is
            // "mp4".
            extension = url.substring(dotPos+1, url.length());
        } else {
            extension = "";
        }

        String fileName = HashUtils.computeHash(url);
        // A URL ending in a dot gives an empty extension, so the name is just the hash.
        if(!TextUtils.isEmpty(extension)) {
            fileName += decodeString(0, 1, 730) + extension;
        }
        return fileName;
    }

    private static short[] encodedStrings = new short[] {756};
    // XOR-decodes a slice of encodedStrings with the given key
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end-start];
        for(int i = 0; i < end - start; ++i) {
            chars[i] = (char)(encodedStrings[start+i]^key);
        }
        return new String(chars);
    }
}

// Stands in for the download SDK's file-verify helper (not served by any registry): MD5 check of a file.
package com.ss.android.verify;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FileVerifier {

    private FileVerifier() {
    }

    /** 0 when the file's MD5 is the expected one, 1 when it differs, 2 without an expected MD5, 3 for an unreadable file. */
    public static int verifyFile(String expectedMd5, File file) {
        if (TextUtils.isEmpty(expectedMd5)) {
            return 2;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equalsIgnoreCase(expectedMd5) ? 0 : 1;
        } catch (Exception e) {
            return 3;
        }
    }
}

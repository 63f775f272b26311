package com.ixtavio.cmn.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * The app's signing certificates and their digests.
 */
public final class SignatureUtils {

    /**
     * The signatures of the running app, or null when they can't be read.
     */
    public static Signature[] getSignatures(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return info.signatures;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The lower-case hex digest of a signature with the named algorithm.
     */
    public static String digest(String algorithm, Signature signature) throws Exception {
        byte[] hash = MessageDigest.getInstance(algorithm).digest(signature.toByteArray());
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}

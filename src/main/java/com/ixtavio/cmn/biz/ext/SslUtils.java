/*
 * Builds a TLS socket factory bound to one given trust manager, and fetches the platform's default
 * X509 trust manager, whose result can be passed in as that trust manager. createSslSocketFactory
 * returns null for a null context, or when both the device and the app's target SDK are Android P
 * or later. Otherwise it initialises an SSLContext, tunes its client session cache, tries to
 * attach an Android SSLSessionCache by reflection, and returns the context's socket factory.
 */
package com.ixtavio.cmn.biz.ext;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.SSLSessionCache;
import android.os.Build;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class SslUtils {
    @TargetApi(19)
    public static SSLSocketFactory createSslSocketFactory(TrustManager trustManager, Context context) throws KeyManagementException, NoSuchAlgorithmException {
        if (context != null) {
            ApplicationInfo ai = context.getApplicationInfo();
            // Both conditions must hold. A device on P with an app targeting an older SDK still
            // gets a factory, and callers must handle the null result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && ai != null && ai.targetSdkVersion >= Build.VERSION_CODES.P) {
                return null;
            }
            SSLSessionCache sslSessionCache;
            if (context == null) {
                sslSessionCache = null;
            } else {
                sslSessionCache = new SSLSessionCache(context);
            }
            // NoSuchAlgorithmException from getInstance and KeyManagementException from init
            // propagate to the caller.
            SSLContext sslContext = SSLContext.getInstance(decodeString(0, 3, 6897));
            // Passing null key managers means no client certificate is offered, and passing null
            // for the SecureRandom uses the default randomness source.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            // A cache size of 0 means no limit on cached client sessions. The timeout is in
            // seconds: 604800 = 7 × 24 × 3600, or seven days.
            sslContext.getClientSessionContext().setSessionCacheSize(0);
            sslContext.getClientSessionContext().setSessionTimeout(604800);
            // The reflective attach runs only above KITKAT. Any failure is swallowed, so the
            // socket factory is still returned, just without the persistent session cache.
            if (sslSessionCache != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                // Attaches the session cache through a hidden static method looked up by reflection.
                try {
                    SSLSessionCache.class.getMethod(decodeString(3, 10, 9858), SSLSessionCache.class, SSLContext.class).invoke(null, sslSessionCache, sslContext);
                } catch (Exception ex) {
                }
            }
            return sslContext.getSocketFactory();
        }
        return null;
    }

    public static X509TrustManager createDefaultTrustManager() {
        try {
            // Initialising with a null KeyStore makes the factory use the platform's default trust
            // store.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Exactly one trust manager of X509 type is required. Anything else throws
            // IllegalStateException, with the array's contents appended to the message.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException(new StringBuilder(decodeString(10, 44, 7795)).append(Arrays.toString(trustManagers)).toString());
            }
            return (X509TrustManager) trustManagers[0];
        } catch (GeneralSecurityException e) {
            // A checked GeneralSecurityException is turned into an AssertionError, so this method
            // declares no checked exceptions.
            throw new AssertionError();
        }
    }

    private static short[] encodedChars = new short[]{6821, 6845, 6818, 9963, 9964, 9969, 9974, 9955, 9966, 9966, 7718, 7709, 7702, 7691,
            7683, 7702, 7696, 7687, 7702, 7703, 7763, 7703, 7702, 7701, 7698, 7686, 7711, 7687, 7763, 7687, 7681, 7686,
            7680, 7687, 7763, 7710, 7698, 7709, 7698, 7700, 7702, 7681, 7680, 7753};

    // XOR-decodes the slice [index, len) of encodedChars with the given key.
    private static String decodeString(int index, int len, int key) {
        char[] chars = new char[len - index];
        for (int i = 0; i < len - index; i++) {
            chars[i] = (char) (encodedChars[index + i] ^ key);
        }
        return new String(chars);
    }
}

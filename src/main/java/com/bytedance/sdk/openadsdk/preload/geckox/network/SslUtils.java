/*
 * Supplies the TLS pieces that HttpDownloader hands to OkHttp: a socket factory from a fresh
 * SSLContext, the platform's default X509 trust manager and the default hostname verifier. Each
 * call to createSocketFactory builds a new context, and failures come out as unchecked exceptions.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.network;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The helpers return platform defaults, and HttpDownloader gives them to both of its clients.
 */
public class SslUtils {
  public static HostnameVerifier hostnameVerifier() {
    return HttpsURLConnection.getDefaultHostnameVerifier();
  }

  public static SSLSocketFactory createSocketFactory() {
    try {
      // The protocol name comes from the three-entry table. An unknown name throws, and the catch
      // below rethrows it as a RuntimeException.
      SSLContext sslContext = SSLContext.getInstance(decodeString(0, 3, 6355));
      // no trust managers given: the platform's default certificate checks apply
      sslContext.init(null, null, new SecureRandom());
      return sslContext.getSocketFactory();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * The platform's trust manager, which checks the socket factory's certificates.
   */
  public static X509TrustManager defaultTrustManager() {
    try {
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory use the system's default certificate store.
      tmf.init((KeyStore) null);
      for (TrustManager tm : tmf.getTrustManagers()) {
        if (tm instanceof X509TrustManager) {
          return (X509TrustManager) tm;
        }
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    // Reached only when the factory returns no X509TrustManager.
    throw new IllegalStateException("no X509TrustManager");
  }

  /**
   * XORs each short in encodedStrings[i..i2) with i3 to rebuild a string.
   */
  private static String decodeString(int i, int i2, int i3) {
    char[] cArr = new char[i2 - i];
    for (int i4 = 0; i4 < i2 - i; i4++) {
      cArr[i4] = (char) (encodedStrings[i + i4] ^ i3);
    }
    return new String(cArr);
  }

  private static short[] encodedStrings = {6272, 6272, 6303};

}

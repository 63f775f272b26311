package com.ixtavio.cmn.func.mixnet.api.config;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * How the mixnet engine builds its client: TLS, timeouts in milliseconds and the vendor options.
 */
public class NetConfig {

    public SSLSocketFactory sslSocketFactory;
    public X509TrustManager trustManager;
    public HostnameVerifier hostnameVerifier;
    public long readTimeout = 30000L;
    public long connectTimeout = 30000L;
    public HeyConfigOptions heyConfigOptions;
}

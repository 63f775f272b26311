/*
 * Builds and configures an HttpURLConnection for a NetRequest while the object is being
 * constructed, so subclasses find a ready but unconnected connection in the protected connection
 * field, or null when setup failed. createConnection opens the URL either directly or through
 * Android's default HTTP proxy. For HTTPS it applies the request's socket factory and hostname
 * verifier, then sets timeouts, method flags and headers through setRequestHeaders. Every literal
 * the class logs or compares is produced at run time by decodeString from the private encodedChars
 * table.
 */
package com.ixtavio.cmn.an.net.connection;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;

import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.net.NetRequest;
import com.ixtavio.cmn.an.syssvc.network.NetworkUtils;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Android网络请求模块-Http连接基类
 */
public abstract class BaseHttpConnection {

    /**
     * 应用上下文
     */
    protected Context context;
    /**
     * Http请求
     */
    protected NetRequest request;
    /**
     * Http连接
     */
    protected HttpURLConnection connection;

    /**
     * 创建HttpConnection
     *
     * @param context 应用上下文
     * @param request Http请求
     */
    public BaseHttpConnection(Context context, NetRequest request) {
        // context and request must be assigned before createConnection runs, because it reads the
        // request's URL, method, timeouts and headers and passes context to the proxy check.
        this.context = context;
        this.request = request;
        this.connection = createConnection();
        LoganLogger.debug(decodeString(0, 15, 8425), decodeString(15, 35, 5773));
    }

    /**
     * 打开HttpURLConnection连接
     */
    private HttpURLConnection createConnection() {
        LoganLogger.debug(decodeString(35, 50, 4814), decodeString(50, 70, 7066));

        // On API levels below FROYO a JVM-wide system property is set, which affects the whole
        // process, not only this connection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty(decodeString(70, 84, 3629), decodeString(84, 89, 7440));
        }

        HttpURLConnection httpConnection = null;
        // An empty URL skips all setup and null is returned, so subclasses must check connection
        // before using it.
        if (!StringUtils.isEmpty(request.url)) {
            try {
                URL url = new URL(request.url);

                URLConnection urlConnection = null;
                // A proxy is used only when NetworkUtils asks for one and Android's default proxy
                // host is non-empty; host and port then form an HTTP-type java.net.Proxy,
                // otherwise the URL is opened directly.
                if (NetworkUtils.shouldUseProxy(context)) {
                    if (!StringUtils.isEmpty(Proxy.getDefaultHost())) {
                        String host = Proxy.getDefaultHost();
                        int port = Proxy.getDefaultPort();
                        InetSocketAddress address = new InetSocketAddress(host, port);
                        urlConnection = url.openConnection(new java.net.Proxy(java.net.Proxy.Type.HTTP, address));
                    } else {
                        urlConnection = url.openConnection();
                    }
                } else {
                    urlConnection = url.openConnection();
                }

                // A URL whose scheme does not give an HttpURLConnection makes this cast throw
                // ClassCastException, which the outer catch logs, leaving the result null.
                httpConnection = (HttpURLConnection) urlConnection;

                if (httpConnection instanceof HttpsURLConnection) {
                    try {
                        // A factory supplied on the request takes precedence; otherwise a new
                        // factory is built for every connection and its build time is logged in
                        // milliseconds. A null factory leaves the platform default in place.
                        if (request.sslSocketFactory != null) {
                            ((HttpsURLConnection) httpConnection).setSSLSocketFactory(request.sslSocketFactory);
                        } else {
                            long start = System.currentTimeMillis();
                            SSLSocketFactory factory = createSslSocketFactory();

                            if (factory != null) {
                                ((HttpsURLConnection) httpConnection).setSSLSocketFactory(factory);
                            }

                            LoganLogger.debug(decodeString(89, 104, 2769), decodeString(104, 160, 3860) + (System.currentTimeMillis() - start));
                        }

                        // Any exception in this HTTPS block is only logged and setup continues, so
                        // the connection may go ahead with default TLS settings.
                        if (request.hostnameVerifier != null) {
                            ((HttpsURLConnection) httpConnection).setHostnameVerifier(request.hostnameVerifier);
                        }
                    } catch (Exception e) {
                        LoganLogger.warn(decodeString(160, 175, 3356), decodeString(175, 197, 2022), e);
                    }
                }

                if (httpConnection != null) {
                    httpConnection.setConnectTimeout(request.connectTimeout);
                    httpConnection.setReadTimeout(request.readTimeout);
                    httpConnection.setDoInput(true);
                    // The method is compared with two decoded constants: the first turns caching
                    // on, the second enables writing a body, and any other method gets neither.
                    // setRequestMethod throws ProtocolException for a method it rejects; the outer
                    // catch logs it, and the already-assigned connection is still returned.
                    if (decodeString(197, 200, 9824).equals(request.method)) {
                        httpConnection.setUseCaches(true);
                    } else if (decodeString(200, 204, 5168).equals(request.method)) {
                        httpConnection.setDoOutput(true);
                    }
                    httpConnection.setRequestMethod(request.method);
                }

                setRequestHeaders(httpConnection);
            } catch (Exception e) {
                LoganLogger.warn(decodeString(204, 219, 4248), "", e);
            }
        }

        LoganLogger.debug(decodeString(219, 234, 7871), decodeString(234, 252, 9924));
        return httpConnection;
    }

    /**
     * 设置HTTP请求头信息
     *
     * @param connection Http连接
     */
    private void setRequestHeaders(HttpURLConnection connection) {
        if (connection != null) {
            // Headers are applied in the map's iteration order, and a repeated name replaces the
            // earlier value. A null key makes setRequestProperty throw NullPointerException, which
            // skips the remaining headers and is logged by createConnection's catch.
            if (request.headers != null && request.headers.size() > 0) {
                Set<Map.Entry<String, String>> entrys = request.headers.entrySet();

                for (Map.Entry<String, String> entry : entrys) {
                    if (entry != null) {
                        String key = entry.getKey(); // 请求头名称
                        String value = entry.getValue(); // 请求头值

                        LoganLogger.debug(decodeString(252, 267, 9654), decodeString(267, 288, 9762) + (key != null ? key : decodeString(288, 292, 2209)) + decodeString(292, 299, 4148) + (value != null ? value : decodeString(299, 303, 3857)));
                        connection.setRequestProperty(key, value);
                    }
                }
            }
        }
    }

    /**
     * 创建SSL套接字工厂
     *
     * @return SSL套接字工厂
     */
    private static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory factory = null;
        try {
            // Passing three nulls to init uses the platform's default key managers, trust managers
            // and random source.
            SSLContext sslContext = SSLContext.getInstance(decodeString(303, 306, 1430));
            sslContext.init(null, null, null);
            factory = sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // 创建失败时返回null
        }
        // Null here, when the protocol is unavailable or init fails, tells createConnection to
        // keep the default factory.
        return factory;
    }
    
    /**
     * Call sites address slices by absolute index, so inserting entries shifts every later slice
     * and all following index pairs must be updated. For example, the slice 197..200 decodes to
     * three characters.
     */
    private static short[] encodedChars = new short[] { 8353, 8349, 8349, 8345,
            8380, 8379, 8357, 8363, 8328, 8346, 8332, 8381, 8328, 8346, 8322,
            5860, 5859, 5860, 5881, 5805,
            5829, 5881, 5881, 5885, 5848, 5855, 5825,
            5839, 5868, 5886, 5864, 5849, 5868, 5886,
            5862, 4742, 4794, 4794, 4798, 4763, 4764,
            4738, 4748, 4783, 4797, 4779, 4762, 4783,
            4797, 4773, 7145, 7150, 7163, 7144, 7150,
            7098, 7157, 7146, 7167, 7156, 7129, 7157,
            7156, 7156, 7167, 7161, 7150, 7155, 7157,
            7156, 3653, 3673, 3673, 3677, 3587, 3654,
            3656, 3656, 3677, 3692, 3649, 3652, 3675,
            3656, 7542, 7537, 7548, 7523, 7541, 2713,
            2725, 2725, 2721, 2692, 2691, 2717, 2707,
            2736, 2722, 2740, 2693, 2736, 2722, 2746,
            3943, 3953, 3936, 3932, 3936, 3936, 3940,
            3943, 3908, 3942, 3963, 3940, 3953, 3942,
            3936, 3949, 3933, 3954, 3930, 3953, 3953,
            3952, 3892, 3943, 3943, 3960, 3911, 3963,
            3959, 3967, 3953, 3936, 3922, 3957, 3959,
            3936, 3963, 3942, 3949, 3892, 3881, 3881,
            3892, 3962, 3937, 3960, 3960, 3896, 3892,
            3936, 3965, 3961, 3953, 3892, 3881, 3892,
            3412, 3432, 3432, 3436, 3401, 3406, 3408,
            3422, 3453, 3439, 3449, 3400, 3453, 3439,
            3447, 1941, 1923, 1938, 1966, 1938, 1938,
            1942, 1941, 1974, 1940, 1929, 1942, 1923,
            1940, 1938, 1951, 1967, 1920, 1960, 1923,
            1923, 1922, 9767, 9765, 9780, 5216, 5247,
            5219, 5220, 4304, 4332, 4332, 4328, 4301,
            4298, 4308, 4314, 4345, 4331, 4349, 4300,
            4345, 4331, 4339, 7927, 7883, 7883, 7887,
            7914, 7917, 7923, 7933, 7902, 7884, 7898,
            7915, 7902, 7884, 7892, 9889, 9898, 9888,
            9956, 9899, 9908, 9889, 9898, 9863, 9899,
            9898, 9898, 9889, 9895, 9904, 9901, 9899,
            9898, 9726, 9666, 9666, 9670, 9699, 9700,
            9722, 9716, 9687, 9669, 9683, 9698, 9687,
            9669, 9693, 9809, 9799, 9814, 9840, 9799,
            9811, 9815, 9799, 9809, 9814, 9834, 9799,
            9795, 9798, 9799, 9808, 9730, 9801, 9799,
            9819, 9759, 2255, 2260, 2253, 2253, 4120,
            4162, 4181, 4184, 4161, 4177, 4105, 3967,
            3940, 3965, 3965, 1474, 1498, 1477,  };

    // 按位异或还原字符串
    private static String decodeString(int beginIndex, int endIndex, int seed) {
        // The length is end minus begin. A begin greater than end throws
        // NegativeArraySizeException, and an end past the table throws
        // ArrayIndexOutOfBoundsException.
        char[] decodeChars = new char[endIndex - beginIndex];
        for (int i = 0; i < endIndex - beginIndex; i++) {
            // XOR with the same seed undoes itself, so each stored entry is the character XOR
            // seed; the char cast keeps the low 16 bits.
            decodeChars[i] = (char) (encodedChars[beginIndex + i] ^ seed);
        }
        return new String(decodeChars);
    }

}

/*
 * Describes one request as final fields: transport type, URL, host, headers, timeouts, body, and
 * an optional TLS socket factory and hostname verifier. NetRequestBuilder gathers the values
 * through chained setters. Its build checks that url and host are non-empty and that netType is 0
 * to 3. The constructor then copies the values and derives the HTTP method from the body. toString
 * prints every field between decoded labels.
 */
package com.ixtavio.cmn.an.net;

import com.ixtavio.cmn.an.util.StringUtils;

import java.util.Arrays;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * Describe: 默认的请求对象
 */

public final class NetRequest {
    /**
     * Label table for the outer decode, used only by toString; the builder has its own separate
     * table.
     */
    private static short[] encodedChars = {22633, 22594, 22611, 22645, 22594, 22614, 22610, 22594, 22612, 22611,
            22620, 22615, 22613, 22600, 22611, 22600, 22596, 22600, 22603, 22554, 30401, 30413, 30341, 30361, 30361,
            30365, 30368, 30344, 30361, 30341, 30338, 30345, 30416, 30410, 20462, 20450, 20407, 20400, 20398, 20479,
            20453, 23456, 23468, 23524, 23529, 23533, 23528, 23529, 23550, 23489, 23533, 23548, 23473, 24530, 24542,
            24477, 24465, 24464, 24464, 24475, 24477, 24458, 24490, 24471, 24467, 24475, 24465, 24459, 24458, 24515,
            19522, 19534, 19484, 19467, 19471, 19466, 19514, 19463, 19459, 19467, 19457, 19483, 19482, 19539, 22325,
            22329, 22397, 22392, 22381, 22392, 22308, 18604, 18592, 18675, 18675, 18668, 18643, 18671, 18659, 18667,
            18661, 18676, 18630, 18657, 18659, 18676, 18671, 18674, 18681, 18621, 19855, 19843, 19915, 19916, 19920,
            19927, 19917, 19906, 19918, 19910, 19957, 19910, 19921, 19914, 19909, 19914, 19910, 19921, 19870};

    /**
     * Selects the engine in the client: 1 for the alternate engine, 0 for the default one; build
     * accepts only 0 to 3.
     */
    public final int netType;

    public final String url;

    public final String host;

    // 请求方法: POST when there is a body to send, else GET
    public final String method;

    public final Map<String, String> headers;

    // 连接超时时间
    public final int connectTimeout;
    // 读取超时时间
    public final int readTimeout;

    // 客户端提交的数据内容
    public final byte[] body;

    // HTTPS请求时的工厂方法
    public final SSLSocketFactory sslSocketFactory;

    // HTTPS请求时的域名校验方法
    public final HostnameVerifier hostnameVerifier;

    /**
     * 使用构建类初始化
     *
     * @param builder 构建类
     */
    public NetRequest(final NetRequestBuilder builder) {
        netType = builder.netType;
        url = builder.url;
        host = builder.host;
        // The method is derived, not set: a non-null body with at least one byte gives POST, while
        // a null body or new byte[0] gives GET.
        method = builder.body != null && builder.body.length > 0 ? "POST" : "GET";
        // The header map and the body array are kept as the builder's references, so changing them
        // after build changes this request.
        headers = builder.headers;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        body = builder.body;
        sslSocketFactory = builder.sslSocketFactory;
        hostnameVerifier = builder.hostnameVerifier;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the body as a list of byte values, or as null; the labels come
        // from consecutive table ranges, 0–20 through 110–129.
        return decode(0, 20, 22567) + netType +
                decode(20, 34, 30445) + url + '\'' +
                decode(34, 41, 20418) + host + '\'' +
                decode(41, 53, 23436) + headers +
                decode(53, 70, 24574) + connectTimeout +
                decode(70, 84, 19566) + readTimeout +
                decode(84, 91, 22297) + Arrays.toString(body) +
                decode(91, 110, 18560) + sslSocketFactory +
                decode(110, 129, 19875) + hostnameVerifier +
                '}';
    }

    // 按异或密钥还原字符串
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }

    public static final class NetRequestBuilder {
        /**
         * This nested table is separate from the outer one; the builder's decode reads only this
         * table, for the two build error messages.
         */
        private static short[] encodedChars = {2378, 2376, 2389, 2382, 2389, 2393, 2389, 2390, 2330, 2377, 2386,
                2389, 2383, 2390, 2398, 2330, 2392, 2399, 2330, 2420, 2431, 2414, 2405, 2410, 2408, 2421, 2414, 2421,
                2425, 2421, 2422, 2405, 2418, 2414, 2414, 2410, 2330, 2389, 2376, 2330, 2420, 2431, 2414, 2405, 2410,
                2408, 2421, 2414, 2421, 2425, 2421, 2422, 2405, 2418, 2414, 2414, 2410, 2409, 2330, 2389, 2376, 2330,
                2420, 2431, 2414, 2405, 2410, 2408, 2421, 2414, 2421, 2425, 2421, 2422, 2405, 2418, 2414, 2414, 2410,
                2312, 2330, 2389, 2376, 2330, 2420, 2431, 2414, 2405, 2410, 2408, 2421, 2414, 2421, 2425, 2421, 2422,
                2405, 2409, 2410, 2430, 2403, 1322, 1334, 1334, 1330, 1295, 1319, 1334, 1322, 1325, 1318, 1378, 1325,
                1328, 1378, 1335, 1328, 1326, 1378, 1323, 1329, 1378, 1324, 1335, 1326, 1326, 1388};
        // 请求方式
        private int netType = 0x0;
        // 请求链接
        private String url;
        // 请求域名
        private String host;
        // 头参数
        private Map<String, String> headers;
        // 连接超时时间
        private int connectTimeout = 30000;
        // 读取超时时间
        private int readTimeout = 30000;
        // 提交的数据
        private byte[] body;
        // Https中使用
        private SSLSocketFactory sslSocketFactory;
        // 域名校验
        private HostnameVerifier hostnameVerifier;

        /**
         * The url and host check runs first, so a request with no host and a bad netType fails
         * with NullPointerException, not with the general Exception.
         */
        public NetRequest build() throws Exception {
            if (StringUtils.isEmpty(url) || StringUtils.isEmpty(host)) {
                throw new NullPointerException(decode(101, 127, 1346));
            }
            // Only 0, 1, 2 and 3 pass, so 4 or -1 throws; types 2 and 3 pass here but get no
            // engine in the client.
            if (0x0 != netType && 0x1 != netType && 0x2 != netType && 0x3 != netType) {
                throw new Exception(decode(0, 101, 2362));
            }
            return new NetRequest(this);
        }

        public NetRequestBuilder setNetType(int netTypeParam) {
            this.netType = netTypeParam;
            return this;
        }

        /**
         * Timeouts are stored as given, and build does not check them; both default to 30000.
         */
        public NetRequestBuilder setConnectTimeout(int connectTimeoutParam) {
            this.connectTimeout = connectTimeoutParam;
            return this;
        }

        public NetRequestBuilder setHostnameVerifier(HostnameVerifier hostnameVerifierParam) {
            this.hostnameVerifier = hostnameVerifierParam;
            return this;
        }

        public NetRequestBuilder setHost(String hostParam) {
            this.host = hostParam;
            return this;
        }

        public NetRequestBuilder setSslSocketFactory(SSLSocketFactory sslSocketFactoryParam) {
            sslSocketFactory = sslSocketFactoryParam;
            return this;
        }

        public NetRequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public NetRequestBuilder setReadTimeout(int readTimeoutParam) {
            this.readTimeout = readTimeoutParam;
            return this;
        }

        public NetRequestBuilder setBody(byte[] bodyParam) {
            this.body = bodyParam;
            return this;
        }

        public NetRequestBuilder setHeaders(Map<String, String> headersParam) {
            this.headers = headersParam;
            return this;
        }

        // 按异或密钥还原字符串
        private static String decode(int start, int end, int key) {
            // Same XOR rebuild as the outer decode, but over the builder's own table: decode(0,
            // 101, 2362) reads entries 0 to 100.
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (encodedChars[start + index] ^ key);
            }
            return new String(chars);
        }
    }
}

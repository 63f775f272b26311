/*
 * Performs the HTTP exchanges behind the upload interface. The first is a body-less probe that
 * reports only the response code. The second is a request that fetches a JSON trace configuration
 * and maps it into a UserTraceConfigDto. The third streams a zip file as the request body. Each
 * connection passes through applySslFactory before connecting, and every header name, value and
 * JSON key comes from decode over one shared table. Failures inside the request code are caught:
 * the two code-returning methods give null, and the configuration fetch leaves an empty body that
 * parseTraceConfig turns into null.
 */
package com.ixtavio.cmn.an.logan.backend;

import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.an.logan.util.LogUtils;

/**
 * 服务器交互类.
 *
 */
public final class UploadClient implements com.nearme.log.f.a {
    /**
     * Encoded characters for every request string and JSON key in this class; each call site picks
     * its own start, end and key.
     */
    private static short[] encoded = {7324, 7300, 7323, 9568, 9574, 9589, 9591, 9585, 9565, 9584, 7225, 7229, 7221,
            7225, 2155, 2159, 2151, 2155, 8397, 8394, 8392, 8390, 8385, 8443, 8390, 8386, 8394, 3470, 3461, 3471, 3519,
            3458, 3462, 3470, 477, 468, 457, 472, 478, 4434, 4436, 4423, 4421, 4419, 4470, 4429, 4417, 5835, 5837,
            5854, 5852, 5850, 5871, 5844, 5848, 8117, 8106, 8127, 8116, 8083, 8126, 7039, 7008, 7029, 7038, 7001, 7028,
            2924, 2931, 2927, 2920, 1516, 1472, 1473, 1473, 1482, 1484, 1499, 1478, 1472, 1473, 1021, 979, 979, 966,
            923, 1015, 986, 991, 960, 979, 1253, 1230, 1223, 1236, 1237, 1219, 1234, 9884, 9885, 9871, 9956, 9969, 1997,
            2031, 2031, 2025, 2044, 2040, 429, 444, 444, 416, 421, 431, 429, 440, 421, 419, 418, 483, 422, 447, 419,
            418, 7028, 7019, 7031, 7024, 2949, 2985, 2984, 2984, 2979, 2981, 2994, 2991, 2985, 2984, 5108, 5082, 5082,
            5071, 5010, 5118, 5075, 5078, 5065, 5082, 3004, 2967, 2974, 2957, 2956, 2970, 2955, 2563, 2562, 2576, 2683,
            2670, 4382, 4402, 4403, 4393, 4408, 4403, 4393, 4464, 4361, 4388, 4397, 4408, 3569, 3552, 3552, 3580, 3577,
            3571, 3569, 3556, 3577, 3583, 3582, 3519, 3583, 3571, 3556, 3573, 3556, 3517, 3555, 3556, 3554, 3573, 3569,
            3581, 7307, 7337, 7337, 7343, 7354, 7358, 9354, 9371, 9371, 9351, 9346, 9352, 9354, 9375, 9346, 9348, 9349,
            9412, 9345, 9368, 9348, 9349, 6803, 6801, 6784, 4115, 4145, 4145, 4151, 4130, 4134, 4822, 4807, 4807, 4827,
            4830, 4820, 4822, 4803, 4830, 4824, 4825, 4760, 4829, 4804, 4824, 4825};

    /**
     * Probe request: connects without writing a body and wraps only the status code; an empty URL
     * returns null directly, and any exception, such as a malformed URL or a failed connect, also
     * yields null.
     */
    @Override
    public com.nearme.log.f.b a(String uploadUrl) throws IOException {
        HttpURLConnection connection = null;
        try {
            if (StringUtils.isEmpty(uploadUrl)) {
                return null;
            }
            URL url = new URL(uploadUrl);
            connection = (HttpURLConnection) url.openConnection();
            // Must come before connect, because an HTTPS connection accepts a new socket factory
            // only while unconnected.
            applySslFactory(connection);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod(decode(67, 71, 2876));
            connection.setRequestProperty(decode(71, 81, 1455), decode(81, 91, 950));
            connection.setRequestProperty(decode(91, 98, 1190), decode(98, 103, 9929));
            connection.setRequestProperty(decode(103, 109, 1932), decode(109, 125, 460));
            connection.connect();
            int returnCode = connection.getResponseCode();
            return new com.nearme.log.f.b(returnCode);
        } catch (Exception ex) {
            return null;
        } finally {
            // Runs on every path, including the early null return where connection is still null;
            // a failure in disconnect is swallowed so it cannot replace the returned value.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ex) {
                    //ignore
                }
            }
        }
    }

    /**
     * Reads the whole response body with a 5-second connect timeout, closes the connection, and
     * only then parses the text.
     */
    @Override
    public UserTraceConfigDto b(String uploadUrl) throws IOException {
        // Stays empty when any step throws, which parseTraceConfig turns into null.
        String result = "";
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        BufferedReader bufferedReader = null;
        try {
            if (StringUtils.isEmpty(uploadUrl)) {
                return null;
            }
            URL url = new URL(uploadUrl);
            connection = (HttpURLConnection) url.openConnection();
            applySslFactory(connection);
            connection.setRequestMethod(decode(219, 222, 6868));
            //5秒超时
            connection.setConnectTimeout(5000);
            connection.setRequestProperty(decode(222, 228, 4178), decode(228, 244, 4791));
            connection.connect();
            inputStream = connection.getInputStream();
            StringBuilder s = new StringBuilder();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // readLine drops line terminators, so a multi-line body is joined without separators;
            // JSON parsing is unaffected because newlines between tokens are only whitespace.
            while ((line = bufferedReader.readLine()) != null) {
                s.append(line);
            }
            result = s.toString();

        } catch (Exception ex) {
            //ignore
        } finally {
            LogUtils.closeQuietly(inputStream);
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ex) {
                    //ignore
                }
            }
        }
        // Parsing runs outside the try, after the connection has been released.
        return parseTraceConfig(result);
    }

    /**
     * Uploads zipFile as the raw request body and returns a result built from the status code; an
     * empty URL, a null or missing file, or any exception during the request returns null.
     */
    @Override
    public com.nearme.log.f.b a(String url, File zipFile) throws IOException {
        HttpURLConnection connection = null;
        FileInputStream inStream = null;
        DataOutputStream printWriter = null;
        if (StringUtils.isEmpty(url) || zipFile == null || !zipFile.exists()) {
            LogUtils.closeQuietly(printWriter);
            LogUtils.closeQuietly(inStream);
            return null;
        }

        try {
            URL httpUrl = new URL(url);
            connection = (HttpURLConnection) httpUrl.openConnection();
            applySslFactory(connection);
            // 设置允许输出
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod(decode(125, 129, 6948)); // 设置请求方式
            connection.setRequestProperty(decode(129, 139, 3014), decode(139, 149, 5055));
            connection.setRequestProperty(decode(149, 156, 3071), decode(156, 161, 2646));
            connection.setRequestProperty(decode(161, 173, 4445), decode(173, 197, 3472));
            connection.setRequestProperty(decode(197, 203, 7370), decode(203, 219, 9451));

            // 获取DataOutputStream
            printWriter = new DataOutputStream(connection.getOutputStream());

            inStream = new FileInputStream(zipFile);
            int len;
            byte[] buffer = new byte[1024];
            // read returns -1 only at end of file, and writing len bytes rather than the whole
            // buffer keeps stale bytes out of the last chunk; a 2500-byte file goes out as 1024,
            // 1024 and 452 bytes.
            while ((len = inStream.read(buffer)) != -1) {
                printWriter.write(buffer, 0, len);
            }
            printWriter.flush();
            // Asking for the status code completes the exchange after the whole body has been
            // flushed.
            int responseCode = connection.getResponseCode();
            return new com.nearme.log.f.b(responseCode);
        } catch (Exception ex) {
            return null;
        } finally {
            LogUtils.closeQuietly(printWriter);
            LogUtils.closeQuietly(inStream);
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ex) {
                    //ignore
                }
            }
        }
    }

    /**
     * Applies only to HTTPS connections; if no factory can be made, or setting it throws, the
     * connection keeps its default factory.
     */
    private static void applySslFactory(HttpURLConnection connection) {
        if (connection instanceof HttpsURLConnection) {
            try {
                SSLSocketFactory sslSocketFactory = createSslSocketFactory();
                if (sslSocketFactory != null) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
                }
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * Initialising the SSLContext with null key managers, trust managers and random source makes
     * it use the installed defaults; if the protocol name is unavailable, the method returns null.
     */
    private static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory ssf = null;
        try {
            String algorithmName = decode(0, 3, 7368);
            SSLContext sslCtx = SSLContext.getInstance(algorithmName);
            sslCtx.init(null, null, null);
            ssf = sslCtx.getSocketFactory();
        } catch (GeneralSecurityException ex) {
            //ignore
        }
        return ssf;
    }

    /**
     * Empty input or invalid JSON returns null; otherwise the numeric fields default to 0 when a
     * key is absent or not convertible, and the three string fields are set only when their key is
     * present and not JSON null.
     */
    private static UserTraceConfigDto parseTraceConfig(String traceConfigResult) {
        if (!StringUtils.isEmpty(traceConfigResult)) {
            try {
                JSONObject jsonObject = new JSONObject(traceConfigResult);
                UserTraceConfigDto result = new UserTraceConfigDto();
                result.setTraceId(jsonObject.optLong(decode(3, 10, 9492), 0));
                // isNull is true both for a missing key and for JSON null, so the setter is
                // skipped in either case and the dto keeps its own default.
                if (!jsonObject.isNull(decode(10, 14, 7248))) {
                    result.setImei(jsonObject.optString(decode(14, 18, 2050), ""));
                }
                result.setBeginTime(jsonObject.optLong(decode(18, 27, 8367), 0));
                result.setEndTime(jsonObject.optLong(decode(27, 34, 3563), 0));
                result.setForce(jsonObject.optInt(decode(34, 39, 443), 0));
                if (!jsonObject.isNull(decode(39, 47, 4390))) {
                    result.setTracePkg(jsonObject.optString(decode(47, 55, 5823), ""));
                }
                if (!jsonObject.isNull(decode(55, 61, 8154))) {
                    result.setOpenId(jsonObject.optString(decode(61, 67, 6928), ""));
                }
                return result;
            } catch (Exception e) {
                //ignore
            }

        }
        return null;
    }

    /**
     * Same XOR scheme as the other classes, but over this class's own table.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }

}

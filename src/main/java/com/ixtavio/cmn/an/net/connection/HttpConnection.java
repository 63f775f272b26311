/*
 * Runs one HTTP exchange over the connection prepared by BaseHttpConnection and wraps the result
 * in a NetResponse. openConnection connects, writes the body for a matching method, then reads the
 * status, message, content length, headers and response stream. close releases both streams and
 * disconnects. The streams are fields shared by these methods, so callers call openConnection,
 * finish reading the response, and only then call close. Literals come from this class's own table
 * and decodeString.
 */
package com.ixtavio.cmn.an.net.connection;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.an.net.NetRequest;
import com.ixtavio.cmn.an.net.NetResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Android网络请求模块-Http连接创建类
 */
public final class HttpConnection extends BaseHttpConnection {
    /**
     * 输出流
     */
    private OutputStream outputStream = null;
    /**
     * 输入流
     */
    private InputStream inputStream = null;

    /**
     * 创建HttpConnection
     *
     * @param context 应用上下文
     * @param request Http请求
     */
    public HttpConnection(Context context, NetRequest request) {
        super(context, request);
    }

    /**
     * 打开连接
     *
     * @return Http响应
     */
    public final NetResponse openConnection() {

        LoganLogger.debug(decodeString(55, 70, 6511), decodeString(70, 83, 7866));

        // A null connection, from an empty URL or failed base setup, yields null without sending
        // anything.
        if (connection != null) {
            try {
                LoganLogger.debug(decodeString(83, 98, 2299), decodeString(98, 111, 2375));

                connection.connect();

                LoganLogger.debug(decodeString(111, 126, 6520), decodeString(126, 137, 3484));
                // The body is written only for a matching method and a non-empty array;
                // getOutputStream needs output to have been enabled during base setup.
                if (decodeString(137, 141, 3748).equals(request.method)) {
                    if (request.body != null && request.body.length > 0) {
                        outputStream = connection.getOutputStream();
                        outputStream.write(request.body);
                        outputStream.flush();
                    }
                }

                // getResponseCode blocks until the status line arrives and returns -1 when no
                // valid code can be parsed.
                int code = connection.getResponseCode();
                LoganLogger.debug(decodeString(141, 156, 3130), decodeString(156, 161, 7037) + code);

                String message = connection.getResponseMessage();
                LoganLogger.debug(decodeString(161, 176, 4533), decodeString(176, 180, 8088) + (message != null ? message : decodeString(180, 184, 5013)));

                try {
                    inputStream = connection.getInputStream();
                } catch (IOException e) {
                    // 返回码为错误码时getInputStream()会抛出异常，此处忽略，输入流保持为null
                }

                String length = connection.getHeaderField(decodeString(184, 198, 3691));
                // A missing or empty header gives -1, and "2048" gives 2048. A non-numeric value
                // throws NumberFormatException, so the catch below makes the whole call return
                // null.
                long contentLength = StringUtils.isEmpty(length) ? -1 : Long.parseLong(length);

                NetResponse.NetResponseBuilder responseBuilder = new NetResponse.NetResponseBuilder()
                        .setCode(code)
                        .setMessage(message)
                        .setLength(contentLength)
                        .setHeaders(parseResponseHeaders())
                        .setStream(inputStream);

                // The NetResponse holds the same stream as this object, so close() here ends the
                // caller's reading.
                return new NetResponse(responseBuilder); // 创建HTTP响应
            } catch (Exception e) {
                LoganLogger.warn(decodeString(198, 213, 5609), "", e);
            }
        }

        // Null means no usable response; exceptions are logged, not rethrown.
        return null;
    }

    /**
     * 解析响应头信息
     *
     * @return 响应头映射表
     */
    private Map<String, String> parseResponseHeaders() {
        // Stays null, not empty, when no header has a value.
        Map<String, String> headers = null;
        Map<String, List<String>> map = connection.getHeaderFields(); // 获取HTTP响应头
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                if (entry != null) {
                    String key = entry.getKey(); // 响应头名称
                    List<String> value = entry.getValue(); // 响应头值

                    // Only the first value of each name is kept, so repeated headers lose later
                    // values. HttpURLConnection reports the status line under a null key, which
                    // HashMap stores as-is.
                    if (value != null && value.size() > 0) {
                        if (headers == null) {
                            headers = new HashMap<String, String>();
                        }

                        LoganLogger.debug(decodeString(0, 15, 8367), decodeString(15, 40, 7374) + (key != null ? key : decodeString(40, 44, 8428)) + decodeString(44, 51, 9871) + (value.get(0) != null ? value.get(0) : decodeString(51, 55, 4456)));
                        headers.put(key, value.get(0));
                    }
                }
            }
        }

        return headers;
    }

    /**
     * 关闭连接
     */
    public final void close() {
        // 关闭输出流
        try {
            // All three steps share one try, so an exception while closing the output stream skips
            // closing the input stream and disconnecting; it is only logged.
            if (outputStream != null) {
                outputStream.close();
            }

            if (inputStream != null) {
                inputStream.close();
            }

            // 断开连接
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Exception e) {
            LoganLogger.warn(decodeString(213, 228, 1301), "", e);
        }
    }

    private static short[] encodedChars = new short[] { 8423, 8411, 8411, 8415,
            8442, 8445, 8419, 8444, 8406, 8385, 8396, 8443, 8398, 8412, 8388,
            7337, 7339, 7354, 7324, 7339, 7357,
            7358, 7329, 7328, 7357, 7339, 7302, 7339,
            7343, 7338, 7339, 7356, 7299, 7343, 7358, 7406,
            7333, 7339, 7351, 7411, 8322, 8345, 8320, 8320,
            9891, 9977, 9966, 9955, 9978, 9962, 9906, 4358,
            4381, 4356, 4356, 6439, 6427, 6427, 6431, 6458,
            6461, 6435, 6460, 6422, 6401, 6412, 6459, 6414,
            6428, 6404, 7903, 7874, 7903, 7897, 7887, 7886,
            7903, 7834, 7881, 7886, 7899, 7880, 7886, 2227,
            2191, 2191, 2187, 2222, 2217, 2231, 2216, 2178,
            2197, 2200, 2223, 2202, 2184, 2192, 2340, 2344,
            2345, 2345, 2338, 2340, 2355, 2407, 2356, 2355,
            2342, 2357, 2355, 6448, 6412, 6412, 6408, 6445,
            6442, 6452, 6443, 6401, 6422, 6427, 6444, 6425,
            6411, 6419, 3583, 3571, 3570, 3570, 3577, 3583,
            3560, 3516, 3577, 3570, 3576, 3828, 3819, 3831,
            3824, 3186, 3150, 3150, 3146, 3183, 3176, 3190,
            3177, 3139, 3156, 3161, 3182, 3163, 3145, 3153,
            6942, 6930, 6937, 6936, 6976, 4605, 4545, 4545,
            4549, 4576, 4583, 4601, 4582, 4556, 4571, 4566,
            4577, 4564, 4550, 4574, 8181, 8171, 8191, 8101,
            5115, 5088, 5113, 5113, 3624, 3588, 3589, 3615,
            3598, 3589, 3615, 3654, 3623, 3598, 3589, 3596,
            3615, 3587, 5537, 5533, 5533, 5529, 5564, 5563,
            5541, 5562, 5520, 5511, 5514, 5565, 5512, 5530,
            5506, 1373, 1377, 1377, 1381, 1344, 1351, 1369,
            1350, 1388, 1403, 1398, 1345, 1396, 1382, 1406, };

    // 按位异或还原字符串
    private static String decodeString(int beginIndex, int endIndex, int seed) {
        // A separate private copy of the base class's decoder; calls inside this class resolve
        // here, so its indices refer only to this class's table.
        char[] decodeChars = new char[endIndex - beginIndex];
        for (int i = 0; i < endIndex - beginIndex; i++) {
            decodeChars[i] = (char) (encodedChars[beginIndex + i] ^ seed);
        }
        return new String(decodeChars);
    }

}

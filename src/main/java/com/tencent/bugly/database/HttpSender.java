/*
 * Sends a byte payload over HTTP POST-style output and returns the response body, retrying and
 * following redirects along the way. upload drives a loop that picks the current network name,
 * calls sendRequest (which uses createConnection to open and configure the connection, then writes
 * the body), and on status 200 stores headers via readHeaders into the shared responseHeaders
 * field and reads the body via readBody. Byte counts for each attempt are reported to the
 * UploadTask. All header names, charset names and log texts are built at runtime by decode from
 * slices of encodedStrings.
 */
package com.tencent.bugly.database;

import android.content.Context;
import android.os.SystemClock;

import com.tencent.bugly.a.UploadTask;
import com.tencent.bugly.crashreport.b.a.DeviceInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public final class HttpSender {
    /**
     * Created lazily on the first getInstance call; that call's Context is kept, and the Context
     * passed on later calls is ignored.
     */
    private static HttpSender instance = null;
    private Context context;
    /**
     * Set only after a 200 response and never cleared by upload, so after a failed upload it still
     * holds the headers of the last successful one; may be null when the response had no headers.
     */
    public Map<String, String> responseHeaders = null;
    
    public static HttpSender getInstance(Context ctx) {
        if (HttpSender.instance == null) {
            HttpSender.instance = new HttpSender(ctx);
        }
        return HttpSender.instance;
    }
    
    private HttpSender(Context context) {
        this.context = context;
    }
    
    /**
     * Proxy choice goes in order: a proxy from ReportPacker wins; otherwise, if the network name
     * contains a decoded marker, an HTTP proxy is built from two system properties; otherwise the
     * connection is direct. Any exception here, such as a malformed URL, is logged and gives null.
     */
    private static HttpURLConnection createConnection(String currentAPN, String url) {
        try {
            HttpURLConnection http;
            URL url2 = new URL(url);
            if (ReportPacker.getProxy() != null) {
                http = (HttpURLConnection)url2.openConnection(ReportPacker.getProxy());
            } else {
                // Lowercasing with Locale.US keeps the match independent of the device locale.
                if (currentAPN == null || !currentAPN.toLowerCase(Locale.US).contains(decode(0, 3, 54))) {
                    http = (HttpURLConnection)url2.openConnection();
                } else {
                    String proxyHost = System.getProperty(decode(3, 17, 762));
                    String proxyPort = System.getProperty(decode(17, 31, 244));
                    // A missing or non-numeric port property makes this throw, which the catch
                    // below turns into a null return.
                    java.net.SocketAddress sockAddr = new InetSocketAddress(proxyHost, Integer.parseInt(proxyPort));
                    Proxy proxy = new Proxy(java.net.Proxy.Type.HTTP, sockAddr);
                    http = (HttpURLConnection)url2.openConnection(proxy);
                }
            }
            http.setConnectTimeout(30000);
            http.setReadTimeout(10000);
            http.setDoOutput(true);
            http.setDoInput(true);
            http.setRequestMethod(decode(31, 35, 2883));
            http.setUseCaches(false);
            // Automatic redirects are off so that upload can count and follow 301/302/303/307
            // itself.
            http.setInstanceFollowRedirects(false);
            return http;
        } catch (Throwable localThrowable) {
            if (!Logger.warnWithStack(localThrowable)) {
                localThrowable.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Returns the connection once the request headers and body are written, without reading the
     * response; the caller must read the status and disconnect it. On any failure the connection
     * is disconnected here and null is returned.
     */
    private HttpURLConnection sendRequest(String url, byte[] body, String currentAPN, Map<String, String> reqProperties) {
        if (url == null) {
            Logger.error(decode(35, 51, 4655));
            return null;
        }
        HttpURLConnection httpURLConnection = HttpSender.createConnection(currentAPN, url);
        if (httpURLConnection == null) {
            Logger.error(decode(51, 90, 9815));
            return null;
        }
        try {
            httpURLConnection.setRequestProperty(decode(90, 101, 8184), decode(101, 104, 9760));
            // 自定义头部
            if (reqProperties != null && reqProperties.size() > 0) {
                for (Map.Entry<String, String> entry : reqProperties.entrySet()) {
                    // Each custom header value is URL-encoded with a decoded charset name before
                    // being set.
                    httpURLConnection.setRequestProperty(entry.getKey(), URLEncoder.encode(entry.getValue(), decode(104, 109, 8246)));
                }
            }
            // The network name goes out under two header names; it is non-null here because upload
            // skips a pass when no network name is available.
            httpURLConnection.setRequestProperty(decode(109, 112, 7538), URLEncoder.encode(currentAPN, decode(112, 117, 6293)));
            httpURLConnection.setRequestProperty(decode(117, 120, 9023), URLEncoder.encode(currentAPN, decode(120, 125, 1488)));
            OutputStream outputStream = httpURLConnection.getOutputStream();
            // With no body, a single zero byte is written so the request still carries content.
            if (body == null) {
                outputStream.write(0);
            } else {
                outputStream.write(body);
            }
            return httpURLConnection;
        } catch (Throwable th1) {
            if (!Logger.warnWithStack(th1)) {
                th1.printStackTrace();
            }
            Logger.error(decode(125, 169, 6587));
            httpURLConnection.disconnect();
            return null;
        }
    }
    
    /**
     * Returns the response body only on status 200, following redirects. Any other status or a failure
     * gives null.
     */
    public final byte[] upload(String url, byte[] body, UploadTask store, Map<String, String> removerd) {
        if (url == null) {
            Logger.error(decode(169, 187, 6954));
            return null;
        }

        // This length is counted as sent once for every pass that reaches a request, redirects
        // included.
        long dataLen = body == null ? 0L : (long)body.length;
        Logger.debug(decode(187, 226, 2448), url, dataLen, android.os.Process.myPid(), android.os.Process.myTid());
        byte[] result = null;
        boolean needRedirect = false;
        int triedTime = 0;
        int redirectTime = 0;
        String nextUrl = url;
        // At most two tries, and at most two redirects followed.
        while (triedTime < 2 && redirectTime < 3) {
            // A redirect pass does not bump triedTime; every other pass does. Trace: first pass
            // fails, so the next pass makes triedTime 2, sleeps, sends again, and if that fails
            // the loop ends.
            if (needRedirect) {
                needRedirect = false;
            } else {
                triedTime++;
                if (triedTime > 1) {
                    Logger.debug(decode(226, 236, 4844) + triedTime);
                    // The pause before a retry is 10000 to 19999 ms and blocks the calling thread.
                    SystemClock.sleep(new Random(System.currentTimeMillis()).nextInt(10000) + 10000L);
                }
            }

            String currentNetworkName = DeviceInfo.c(this.context);
            // With no network name nothing is sent; the loop simply goes on, and the next pass
            // counts as a new try.
            if (currentNetworkName == null) {
                Logger.warn(decode(236, 275, 6927));
                continue;
            }

            // Recorded before the request is made, so it counts even when the connection cannot be
            // opened.
            store.addSentBytes(dataLen);

            HttpURLConnection conn = sendRequest(nextUrl, body, currentNetworkName, removerd);
            if (conn != null) {
                try {
                    int respCode = conn.getResponseCode();
                    if (respCode == 200) {
                        responseHeaders = readHeaders(conn);
                        result = readBody(conn);
                        // The received byte count, or 0 when the body could not be read, is passed
                        // to addExtraTime; break still runs the finally block, so the connection
                        // is disconnected.
                        store.addExtraTime(result == null ? 0L : (long) result.length);
                        break;
                    }
                    // After a redirect is set up here, execution still runs on to the warning and
                    // length recording below before the loop repeats with nextUrl.
                    if (respCode == 301 || respCode == 302 || respCode == 303 || respCode == 307) {
                        String redirectUrl = conn.getHeaderField(decode(275, 283, 2480));
                        if (redirectUrl == null) {
                            Logger.error(decode(283, 305, 6536) + respCode);
                            break;
                        }
                        redirectTime++;
                        Logger.debug(decode(305, 329, 5517), respCode, redirectUrl);
                        nextUrl = redirectUrl;
                        // a redirect does not count as a retry
                        triedTime = 0;
                        needRedirect = true;
                    }
                    Logger.warn(decode(329, 343, 1274) + respCode);
                    // getContentLength gives -1 when the length is unknown; it is clamped to 0
                    // before being recorded.
                    long contentLength = (long)conn.getContentLength();
                    if (contentLength < 0L) {
                        contentLength = 0L;
                    }
                    store.addExtraTime(contentLength);
                } catch (IOException ex) {
                    if (!Logger.warnWithStack(ex)) {
                        ex.printStackTrace();
                    }
                } finally {
                    // Runs after every pass that got a connection, whether it succeeded,
                    // redirected or threw.
                    try {
                        conn.disconnect();
                    } catch (Throwable th) {
                        if (!Logger.warnWithStack(th)) {
                            th.printStackTrace();
                        }
                    }
                }
            } else {
                Logger.debug(decode(343, 366, 5742));
                // A connection that could not be opened or written still records a zero-length
                // result for this pass.
                store.addExtraTime(0L);
            }
        }
        return result;
    }
    
    /**
     * read response headers
     */
    private static Map<String, String> readHeaders(HttpURLConnection conn) {
        Map<String, String> headerMap = new HashMap<>();
        Map<String, List<String>> respHeaders = conn.getHeaderFields();
        if (respHeaders == null || respHeaders.size() == 0) {
            return null;
        }

        for (String key : respHeaders.keySet()) {
            List<String> respField = respHeaders.get(key);
            if (respField.size() > 0) {
                headerMap.put(key, respField.get(0));
            }
        }
        return headerMap;
    }

    /**
     * Reads the whole response in 1024-byte chunks until read returns no more data; returns null
     * if anything fails, and closes the stream in every case.
     */
    private static byte[] readBody(HttpURLConnection conn) {
        if (conn == null) {
            return null;
        }

        byte[] result = null;
        BufferedInputStream bufferInputStream = null;
        try {
            bufferInputStream = new BufferedInputStream(conn.getInputStream());
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] inputBuffer = new byte[1024];
            while (true) {
                int inputBytes = bufferInputStream.read(inputBuffer);
                if (inputBytes <= 0) {
                    break;
                }
                outputStream.write(inputBuffer, 0, inputBytes);
            }
            outputStream.flush();
            result = outputStream.toByteArray();
        } catch (Throwable e) {
            if (!Logger.warnWithStack(e)) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (bufferInputStream != null) {
                    bufferInputStream.close();
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Builds a string from encodedStrings[i] up to but not including encodedStrings[i2], XORing
     * each entry with i3 and narrowing it to a char; for example decode(0, 3, k) yields a 3-char
     * string. Needs 0 <= i <= i2 <= table length.
     */
    private static String decode(int i, int i2, int i3) {
        char[] cArr = new char[(i2 - i)];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (encodedStrings[i4 + i] ^ i3);
        }
        return new String(cArr);
    }

    /**
     * Read only through decode, in slices given by start and end indexes together with a per-slice
     * XOR key.
     */
    private static short[] encodedStrings = {65, 87, 70, 658, 654, 654, 650, 724, 650, 648, 661, 642, 643, 690, 661, 649, 654, 156,
            128, 128, 132, 218, 132, 134, 155, 140, 141, 164, 155, 134, 128, 2835, 2828, 2832, 2839, 4683, 4682, 4700,
            4699, 4730, 4701, 4675, 4623, 4678, 4700, 4623, 4673, 4698, 4675, 4675, 4609, 9745, 9782, 9790, 9787, 9778,
            9779, 9847, 9763, 9784, 9847, 9776, 9778, 9763, 9847, 9759, 9763, 9763, 9767, 9730, 9733, 9755, 9748, 9784,
            9785, 9785, 9778, 9780, 9763, 9790, 9784, 9785, 9847, 9784, 9781, 9789, 9778, 9780, 9763, 9849, 8079, 8077,
            8072, 8103, 8078, 8093, 8074, 8075, 8081, 8087, 8086, 9747, 9742, 9744, 8259, 8258, 8272, 8219, 8206, 7475,
            7489, 7493, 6368, 6369, 6387, 6328, 6317, 9086, 8972, 8967, 1445, 1444, 1462, 1533, 1512, 6653, 6618, 6610,
            6615, 6622, 6623, 6555, 6607, 6612, 6555, 6606, 6603, 6615, 6612, 6618, 6623, 6551, 6555, 6603, 6615, 6622,
            6618, 6600, 6622, 6555, 6616, 6611, 6622, 6616, 6608, 6555, 6594, 6612, 6606, 6601, 6555, 6613, 6622, 6607,
            6604, 6612, 6601, 6608, 6549, 7020, 6987, 6979, 6982, 6991, 6990, 6922, 6988, 6981, 7000, 6922, 6980, 6981,
            6922, 7039, 7032, 7014, 6916, 2530, 2549, 2529, 2533, 2549, 2531, 2532, 2474, 2480, 2485, 2531, 2492, 2480,
            2531, 2549, 2558, 2548, 2474, 2480, 2485, 2548, 2480, 2488, 2528, 2553, 2548, 2477, 2485, 2548, 2480, 2540,
            2480, 2532, 2553, 2548, 2477, 2485, 2548, 2489, 4760, 4766, 4757, 4812, 4760, 4741, 4737, 4745, 4822, 4812,
            6985, 7022, 7014, 7011, 7018, 7019, 6959, 7035, 7008, 6959, 7037, 7018, 7038, 7034, 7018, 7036, 7035, 6959,
            7017, 7008, 7037, 6959, 7009, 7018, 7035, 7032, 7008, 7037, 7012, 6959, 7009, 7008, 7035, 6959, 7022, 7033,
            7022, 7014, 7011, 2556, 2527, 2515, 2513, 2500, 2521, 2527, 2526, 6606, 6633, 6625, 6628, 6637, 6636, 6568,
            6652, 6631, 6568, 6650, 6637, 6636, 6625, 6650, 6637, 6635, 6652, 6578, 6568, 6573, 6636, 5631, 5608, 5609,
            5604, 5631, 5608, 5614, 5625, 5549, 5614, 5602, 5609, 5608, 5559, 5549, 5544, 5609, 5549, 5537, 5625, 5602,
            5559, 5544, 5630, 1160, 1183, 1161, 1162, 1173, 1172, 1161, 1183, 1242, 1177, 1173, 1182, 1183, 1242, 5672,
            5647, 5639, 5634, 5643, 5642, 5710, 5658, 5633, 5710, 5643, 5654, 5643, 5645, 5659, 5658, 5643, 5710, 5662,
            5633, 5661, 5658, 5696};
}

/*
 * Sends one HTTP request on a worker thread of its own and hands the status code and response body
 * to the subclass's onResult. Callers set the public url field and then call execute. execute
 * stores the request settings, starts a HandlerThread and posts a message. The handler calls
 * sendRequest and, on failure, reposts itself after timeoutMs until maxRetries attempts have been
 * made. The running flag stops a second execute from starting while a request is in flight. It is
 * set under the lock and cleared on the worker thread when the task ends.
 */
package com.welvarix.net;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public abstract class HttpRetryTask {
    private Context context = null;
    public String url = "";
    /**
     * Invoked on the worker thread after an attempt counts as a success; code is -1 or an HTTP
     * status, and data is null when no body was read. The returned boolean is ignored.
     */
    public abstract boolean onResult(int code, byte[] data);

    private String clientInfo = null;
    private int requestMethod;
    private int headerMode;
    private byte[] body;
    private int responseCode = -1;
    private byte[] responseBody = null;
    /**
     * Used as both the connect and read timeout and as the delay between retries, 10 seconds here.
     */
    private int timeoutMs = 10*1000;
    private int maxRetries = 1;
    private int retryCount = 0;
    private Handler handler;
    private HandlerThread workerThread;
    /**
     * Volatile because it is cleared on the worker thread and read by the thread that calls
     * execute.
     */
    private volatile boolean running = false;
    private boolean useHttps = false;

    public HttpRetryTask(final Context context, final String clientInfo) {
        String clientExtra = "";
        if(clientInfo != null && clientInfo.length() > 0) {
            clientExtra = clientInfo;
        }
        this.context = context;
        this.clientInfo = clientExtra;
    }

    public final void execute(int requestMethod, final byte[] body) {
        synchronized(this) {
            // A call made while a request is still running is dropped without notice.
            if(running) {
                return;
            }

            // Each execute resets these fields, so at most two attempts are made, and header mode
            // 2 selects the second token branch in sendRequest.
            this.maxRetries = 2;
            this.requestMethod = requestMethod;
            this.headerMode = 2;
            this.body = body;

            running = true;
            retryCount = 0;

            // Each execute starts a new HandlerThread, and the callback quits it once the task
            // finishes.
            workerThread = new HandlerThread(decodeString(178, 185, 3898));
            workerThread.start();

            // sends the request on the worker thread and reschedules itself until it succeeds or retries run out
            handler = new Handler(workerThread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    boolean ok = true;
                    // Trace with maxRetries 2: attempt one fails and retryCount becomes 1, attempt
                    // two fails and it becomes 2, so the third message stops the thread without
                    // sending anything.
                    if (retryCount >= maxRetries) {
                        ok = false;
                        running = false;
                        retryCount = 0;
                        workerThread.quit();
                    } else {
                        ok = sendRequest();
                        if(ok) {
                            running = false;
                            retryCount = 0;
                            workerThread.quit();
                        } else {
                            // The next attempt waits timeoutMs (10 s). retryCount is raised right
                            // after posting; this is still in time because the message runs on
                            // this same thread only after this callback returns.
                            handler.sendEmptyMessageDelayed(1, timeoutMs);
                            ++retryCount;
                        }
                    }
                    return ok;
                }
            });

            handler.sendEmptyMessage(1);
        }
    }

    private HttpURLConnection conn = null;
    private boolean sendRequest() {
        boolean ok = true;
        // Cleared before each attempt so a failed attempt cannot leak the previous attempt's
        // status or body into onResult.
        responseCode = -1;
        responseBody = null;
        try {
            URL httpurl = new URL(url);
            if (useHttps) {
                // This replaces the process-wide default socket factory for every
                // HttpsURLConnection, not just this request.
                HttpsURLConnection.setDefaultSSLSocketFactory((SSLContext.getInstance(decodeString(0, 3, 725))).getSocketFactory());
                conn = (HttpURLConnection) httpurl.openConnection(Proxy.NO_PROXY);
            } else {
                conn = (HttpURLConnection) httpurl.openConnection();
            }
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);

            // Any requestMethod outside 1 to 6 keeps this default, the same method as case 2; for
            // example, 7 sends what 2 sends.
            String method = decodeString(21, 24, 6932);
            switch (requestMethod) {
                case 1: method = decodeString(24, 28, 1922);
                    break;
                case 2: method = decodeString(21, 24, 6932);
                    break;
                case 5: method = decodeString(8, 12, 8785);
                    break;
                case 4: method = decodeString(12, 18, 7576);
                    break;
                case 3: method = decodeString(18, 21, 2243);
                    break;
                case 6: method = decodeString(3, 8, 3610);
                    break;
            }
            conn.setRequestMethod(method);

            String token = "";
            switch(headerMode) {
                case 1 :
                    token = decodeString(52, 83, 1907);
                    break;
                case 2 :
                    token = decodeString(28, 52, 782);
                    break;
            }
            // Header modes other than 1 or 2 leave the token empty, so no header is added.
            if(token.length() > 0) {
                conn.addRequestProperty(decodeString(83, 95, 4875), token);
            }

            conn.addRequestProperty(decodeString(95, 101, 5925), decodeString(101, 111, 1156)+clientInfo);

            // Any failure while building the language header is swallowed, so the request goes out
            // without it rather than failing.
            try {
                final String lang = Locale.getDefault().getLanguage();
                if (lang.equalsIgnoreCase(decodeString(111, 113, 9656))) {
                    conn.addRequestProperty(decodeString(113, 128, 871), Locale.getDefault().toString() + decodeString(128, 129, 8117) + lang + decodeString(129, 135, 6090));
                } else {
                    conn.addRequestProperty(decodeString(135, 150, 1606), Locale.getDefault().toString() + decodeString(150, 151, 4008) + lang + decodeString(151, 178, 89));
                }
            } catch (Throwable e) {}

            if (body != null && body.length > 0) {
                // Writing the body opens the connection, so the later connect call has no further
                // effect when a body was sent.
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.flush();
                out.close();
            }

            conn.connect();

            InputStream in = null;
            try {
                // Error statuses make getInputStream throw; that is swallowed, so any HTTP
                // error response counts as success with no body and is not retried.
                responseCode = conn.getResponseCode();
                in = conn.getInputStream();
                responseBody = readAll(in);
            } catch(Throwable e) {
                // Trace: if getResponseCode itself throws, responseCode stays -1, which is below
                // 400, so the error is rethrown and the attempt is retried.
                if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                    throw e;
                }
            } finally {
                if (in != null) {
                    // Closing can throw IOException, which the outer catch then treats as a failed
                    // attempt.
                    in.close();
                }
            }
        } catch(Throwable e) {
            // Connection or I/O failures, other than an HTTP error status, land here and lead
            // to a retry.
            e.printStackTrace();
            ok = false;
        } finally {
            if(conn != null) {
                conn.disconnect();
                // The connection is held in a field only for the length of one attempt and is
                // cleared here so no stale connection carries over.
                conn = null;
            }
        }
        if(ok) {
            // Runs after disconnect, on the worker thread, and only for attempts counted as
            // successful.
            onResult(responseCode, responseBody);
        }
        return ok;
    }

    private static byte[] readAll(final InputStream in) throws IOException {
        int read;
        final byte[] buf = new byte[1024];
        final ByteArrayOutputStream tmp = new ByteArrayOutputStream();
        // Copies 1024-byte chunks until read returns -1 at end of stream; an empty stream gives a
        // zero-length array, not null.
        while ((read = in.read(buf, 0, 1024)) > 0) {
            tmp.write(buf, 0, read);
        }
        return tmp.toByteArray();
    }

    private static short[] encodedStrings = new short[] {641, 665, 646, 3662, 3656, 3675, 3673, 3679,  8729, 8724, 8720, 8725,  7644, 7645, 7636, 7645, 7628, 7645,   2195, 2198, 2199,   6995, 6993, 6976,  2002, 1997, 2001, 2006,  879, 894, 894, 866, 871, 877, 879, 890, 871, 865, 864, 801, 865, 877, 890, 875, 890, 803, 893, 890, 892, 875, 879, 867,   1810, 1795, 1795, 1823, 1818, 1808, 1810, 1799, 1818, 1820, 1821, 1884, 1817, 1792, 1820, 1821, 1864, 1875, 1808, 1819, 1810, 1793, 1792, 1814, 1799, 1870, 1798, 1799, 1813, 1886, 1867,   4936, 4964, 4965, 4991, 4974, 4965, 4991, 4902, 4959, 4978, 4987, 4974,   5990, 5962, 5962, 5966, 5964, 5952,   1271, 1249, 1271, 1271, 1261, 1259, 1258, 1261, 1248, 1209,   9666, 9680,  806, 772, 772, 770, 791, 787, 842, 811, 774, 777, 768, 786, 774, 768, 770,   8089, 6129, 6075, 6135, 6138, 6116, 6131,   1543, 1573, 1573, 1571, 1590, 1586, 1643, 1546, 1575, 1576, 1569, 1587, 1575, 1569, 1571,   3972, 98, 40, 100, 105, 119, 96, 117, 60, 55, 116,   12, 10, 98, 40, 100, 105, 119, 111, 117, 60, 55, 98, 40, 100, 105, 119, 109,   3912, 3935, 3915, 3919, 3935, 3913, 3918};
    // XOR-decodes a slice of encodedStrings with the given key
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end-start];
        for(int i = 0; i < end - start; ++i) {
            chars[i] = (char)(encodedStrings[start+i]^key);
        }
        return new String(chars);
    }
}

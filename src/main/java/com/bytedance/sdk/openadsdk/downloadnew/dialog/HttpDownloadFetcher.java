/*
 * Supplies the downloader with HTTP connections. createConnection calls connectWithRedirects,
 * which opens an HttpURLConnection with two fixed request properties plus the caller's headers and
 * follows 3xx responses itself by recursion. Only a final 2xx response is wrapped in a
 * DownloadConnection; every other outcome yields null. The wrapper exposes the body stream, a
 * header map captured once and the status code, and cancel disconnects the underlying connection.
 */
package com.bytedance.sdk.openadsdk.downloadnew.dialog;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ss.android.socialbase.downloader.model.NameValuePair;
import com.ss.android.socialbase.downloader.network.DownloadConnection;
import com.ss.android.socialbase.downloader.network.DownloadConnectionFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpDownloadFetcher implements DownloadConnectionFactory {
    /**
     * The short table read by decryptString in this class, in slices 0–5, 5–11, 11–14, 14–24,
     * 24–34, 34–42 and 42–46.
     */
    private static short[] encodedStrings = {5787, 5767, 5767, 5763, 5760, 3146, 3144, 3144, 3150, 3163, 3167, 878, 875, 878, 4121,
            4117, 4116, 4116, 4127, 4121, 4110, 4115, 4117, 4116, 4646, 4616, 4616, 4637, 4672, 4652, 4609, 4612, 4635,
            4616, 1121, 1090, 1102, 1100, 1113, 1092, 1090, 1091, 4417, 4444, 4431, 4438};
    /**
     * Held weakly so that the fetcher does not keep the Context alive.
     */
    protected final WeakReference<Context> contextRef;

    public HttpDownloadFetcher(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    // Opens the connection and follows 3xx redirects manually.
    @Nullable
    private HttpURLConnection connectWithRedirects(String url, List<NameValuePair> headers) {
        // A null or empty URL returns null. This also ends a redirect whose target header is
        // missing, because getHeaderField then returns null.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection httpURLConnection = null;
        try {
            // For URLs with the prefix held in table slots 0 to 5, a fresh default TLS socket factory
            // is installed before the connection opens.
            if (!TextUtils.isEmpty(url) && url.startsWith(decryptString(0, 5, 5875))) {
                // The default socket factory is static on HttpsURLConnection, so it applies to
                // every HTTPS connection created afterwards in the process, not only to this one.
                javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(com.bytedance.sdk.openadsdk.preload.geckox.network.SslUtils.createSocketFactory());
            }
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            // Automatic redirects are off, so a 3xx status reaches the check below and the next
            // hop receives the same custom headers.
            httpURLConnection.setInstanceFollowRedirects(false);
            httpURLConnection.setRequestProperty(decryptString(5, 11, 3115), decryptString(11, 14, 836));
            httpURLConnection.setRequestProperty(decryptString(14, 24, 4218), decryptString(24, 34, 4717));
            // Caller headers are set after the two fixed properties; setRequestProperty replaces
            // earlier values, so a caller header with the same name overrides the fixed one.
            if (headers != null && !headers.isEmpty()) {
                for (NameValuePair nameValuePair : headers) {
                    httpURLConnection.setRequestProperty(nameValuePair.getName(), nameValuePair.getValue());
                }
            }
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode >= 200 && responseCode < 300) {
                return httpURLConnection;
            }
            if (responseCode >= 300 && responseCode < 400) {
                // Each hop opens a new connection to the value of the header named by slots 34–42.
                // A relative or malformed value makes new URL throw before anything is assigned,
                // so that hop returns null.
                return connectWithRedirects(httpURLConnection.getHeaderField(decryptString(34, 42, 1069)), headers);
            }
        } catch (Exception e) {
        }
        // Reached for 1xx, 4xx and 5xx statuses, and after a swallowed exception. It returns the
        // open connection, or null if the failure came before openConnection. createConnection
        // rejects any status outside 2xx.
        return httpURLConnection;
    }

    /**
     * Walks header indexes 0 to size-1 and maps each key to its value. When a name appears more
     * than once, the later value overwrites the earlier one.
     */
    private Map<String, String> parseHeaders(HttpURLConnection connection) {
        Map<String, String> map = new HashMap<>();
        int size = connection.getHeaderFields().size();
        for (int i = 0; i < size; i++) {
            map.put(connection.getHeaderFieldKey(i), connection.getHeaderField(i));
        }
        return map;
    }

    @Override
    public DownloadConnection createConnection(int id, String url, List<NameValuePair> headers) throws IOException {
        HttpURLConnection httpURLConnectionConnectWithRedirects = connectWithRedirects(url, headers);
        if (httpURLConnectionConnectWithRedirects == null) {
            return null;
        }
        final int responseCode = httpURLConnectionConnectWithRedirects.getResponseCode();
        if (responseCode >= 200 && responseCode < 300) {
            final Map<String, String> mapParseHeaders = parseHeaders(httpURLConnectionConnectWithRedirects);
            final HttpURLConnection connection = httpURLConnectionConnectWithRedirects;
            InputStream inputStream = httpURLConnectionConnectWithRedirects.getInputStream();
            String contentEncoding = httpURLConnectionConnectWithRedirects.getContentEncoding();
            // The body is wrapped in a GZIPInputStream only when the content encoding is non-empty
            // and contains the string from slots 42–46; otherwise the raw stream is returned.
            final InputStream gZIPInputStream = (TextUtils.isEmpty(contentEncoding) || !contentEncoding.contains(decryptString(42, 46, 4390))) ? inputStream : new GZIPInputStream(inputStream);
            return new DownloadConnection() {
                @Override
                public InputStream getInputStream() {
                    return gZIPInputStream;
                }

                @Override
                public String getHeader(String name) {
                    return mapParseHeaders.get(name);
                }

                @Override
                public int getStatusCode() {
                    return responseCode;
                }

                @Override
                public void close() {
                }

                @Override
                public void cancel() {
                    // Disconnects the captured connection, and any exception from disconnect is
                    // swallowed.
                    try {
                        connection.disconnect();
                    } catch (Exception unused) {
                    }
                }
            };
        }
        return null;
    }

    // Decodes an XOR-obfuscated string from the encoded table.
    private static String decryptString(int start, int end, int key) {
        // XORs each short in [start, end) with key, giving end - start chars. For example, (0, 5,
        // key) yields five chars.
        int fieldIndex = 0;
        char[] chars = new char[end - start];
        for (int codeOffset = start; codeOffset < end; codeOffset++) {
            chars[fieldIndex] = (char) (encodedStrings[codeOffset] ^ key);
            fieldIndex++;
        }
        return new String(chars);
    }
}

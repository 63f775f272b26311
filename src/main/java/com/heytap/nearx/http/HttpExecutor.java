/*
 * Sends an HttpRequest and turns the reply into an HttpResponse. The default executor builds the
 * final URL by appending each query pair, then opens an HttpURLConnection and applies the method,
 * positive timeouts and headers. It then reads the whole body into memory and collapses each
 * response header's values into one string. The body is returned through BodyBytesProvider and the
 * length through ContentLengthProvider, which still queries the connection when asked. Any
 * Exception on this path becomes a response with code 400 and the exception message. Request
 * attributes are carried into every response.
 */
package com.heytap.nearx.http;

import kotlin.TuplesKt;
import kotlin.TypeCastException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okio.BufferedSource;
import okio.Okio;

/**
 * HTTP请求执行器接口，用于发送HTTP请求并返回响应模型。
 */
public interface HttpExecutor {
    Default DEFAULT = Default.INSTANCE;

    /**
     * The default implementation reports failures inside its try block as a 400 response instead
     * of throwing.
     */
    HttpResponse execute(HttpRequest request) throws IOException;

    final class Default {
        static final Default INSTANCE = new Default();

        /**
         * Every caller gets the same anonymous instance; it keeps no per-request fields.
         */
        public static HttpExecutor getDefaultExecutor() {
            return DEFAULT_EXECUTOR;
        }

        /**
         * 基于 HttpURLConnection 的默认实现，出错时返回状态码为 400 的响应。
         */
        private static final HttpExecutor DEFAULT_EXECUTOR = new HttpExecutor() {
            // Slices of this table give the parameter and expression names for the null checks,
            // the query separators, the request method, the two timeout attribute keys and the
            // cast-failure message.
            private static short[] encoded = {6879, 6856, 6876, 6872, 6856, 6878, 6873, 3853, 7897, 4692, 5299, 9661, 9663,
                    9646, 2981, 2977, 2978, 3006, 3006, 3002, 2997, 2985, 2981, 2980, 2980, 2991, 2985, 3006, 2997,
                    3006, 2979, 2983, 2991, 2997, 2981, 3007, 3006, 1901, 1897, 1898, 1910, 1910, 1906, 1917, 1904,
                    1895, 1891, 1894, 1917, 1910, 1899, 1903, 1895, 1917, 1901, 1911, 1910, 1953, 1966, 2024, 2016,
                    1963, 1959, 1958, 1958, 1965, 1963, 1980, 1953, 1959, 1958, 2022, 1978, 1965, 1979, 1976, 1959,
                    1958, 1979, 1965, 1931, 10222, 1965, 1961, 1957, 1986, 2024, 2024, 2024, 2024, 2024, 2024, 2024,
                    2024, 2024, 2024, 2024, 2024, 2024, 2024, 2024, 2024, 2024, 2024, 2024, 2024, 1973, 1808, 1820,
                    1821, 1821, 1814, 1808, 1799, 1818, 1820, 1821, 1885, 1793, 1814, 1792, 1795, 1820, 1821, 1792,
                    1814, 1854, 1814, 1792, 1792, 1810, 1812, 1814, 8963, 8975, 8974, 8974, 8965, 8963, 8980, 8969,
                    8975, 8974, 9038, 8968, 8965, 8961, 8964, 8965, 8978, 8998, 8969, 8965, 8972, 8964, 8979, 8840,
                    8853, 8911, 8855, 8832, 8845, 8852, 8836, 6851, 6872, 6849, 6849, 6797, 6862, 6860, 6851, 6851,
                    6850, 6873, 6797, 6863, 6856, 6797, 6862, 6860, 6878, 6873, 6797, 6873, 6850, 6797, 6851, 6850,
                    6851, 6784, 6851, 6872, 6849, 6849, 6797, 6873, 6868, 6877, 6856, 6797, 6855, 6860, 6875, 6860,
                    6787, 6851, 6856, 6873, 6787, 6885, 6873, 6873, 6877, 6904, 6911, 6881, 6894, 6850, 6851, 6851,
                    6856, 6862, 6873, 6852, 6850, 6851};

            @Override
            public final HttpResponse execute(HttpRequest request) {
                // Runs outside the try, so a null request throws instead of producing a 400
                // response.
                Intrinsics.checkParameterIsNotNull(request, decode(0, 7, 6829));
                try {
                    String url = request.getUrl();
                    // The separator before the first query pair depends on whether url already
                    // contains a given one-character string. Every later pair uses the separator
                    // assigned at the end of the loop. With queries a=1 then b=2, the result is
                    // url + first separator + "a=1" + later separator + "b=2".
                    String str = StringsKt.contains(url, decode(7, 8, 3890), false) ? decode(8, 9, 7935) : decode(9, 10, 4715);
                    for (Map.Entry<String, String> entry : request.getQueries().entrySet()) {
                        // Keys and values are concatenated exactly as stored, in the map's
                        // insertion order.
                        url = url + str + entry.getKey() + "=" + entry.getValue();
                        str = decode(10, 11, 5269);
                    }
                    URLConnection openConnection = new URL(url).openConnection();
                    // A null connection skips to the throw below, and the catch turns that into a
                    // 400 response.
                    if (openConnection != null) {
                        HttpURLConnection httpURLConnection = (HttpURLConnection) openConnection;
                        // Only the method, timeouts and headers are set; nothing is written to a
                        // request body.
                        httpURLConnection.setRequestMethod(decode(11, 14, 9722));
                        // 未设置的超时视为 0，不修改连接的默认值
                        Number connectTimeoutValue = request.getAttribute(decode(14, 37, 3050));
                        int connectTimeout = connectTimeoutValue != null ? connectTimeoutValue.intValue() : 0;
                        // Zero or negative values are skipped because HttpURLConnection treats a 0
                        // timeout as infinite and rejects negative ones with
                        // IllegalArgumentException.
                        if (connectTimeout > 0) {
                            httpURLConnection.setConnectTimeout(connectTimeout);
                        }
                        // Same rule for the read timeout under a second attribute key. A stored
                        // value that is not a Number fails the cast inside the try and yields a
                        // 400 response.
                        Number readTimeoutValue = request.getAttribute(decode(37, 57, 1826));
                        int readTimeout = readTimeoutValue != null ? readTimeoutValue.intValue() : 0;
                        if (readTimeout > 0) {
                            httpURLConnection.setReadTimeout(readTimeout);
                        }
                        for (Map.Entry<String, String> headerEntry : request.getHeaders().entrySet()) {
                            // setRequestProperty replaces any earlier value for the same name;
                            // since headers is a map, each name is sent once.
                            httpURLConnection.setRequestProperty(headerEntry.getKey(), headerEntry.getValue());
                        }
                        httpURLConnection.connect();
                        // Only code 200 reads the input stream. Any other code, including other
                        // 2xx codes, reads the error stream, and that stream's bytes become the
                        // response body.
                        InputStream inputStream = (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK ? httpURLConnection.getInputStream() : httpURLConnection.getErrorStream());
                        if (inputStream == null) {
                            // getErrorStream can return null when there is no error body; an empty
                            // stream is used then, so the body becomes a zero-length array.
                            inputStream = new ByteArrayInputStream(new byte[0]);
                        }
                        Intrinsics.checkExpressionValueIsNotNull(inputStream, decode(57, 107, 1992));
                        BufferedSource bodySource = Okio.buffer(Okio.source(inputStream));
                        byte[] readByteArray;
                        try {
                            // The whole body is read into memory here. The finally closes the
                            // source, and with it the underlying stream, even when the read
                            // throws.
                            readByteArray = bodySource.readByteArray();
                        } finally {
                            bodySource.close();
                        }
                        int responseCode = httpURLConnection.getResponseCode();
                        String responseMessage = httpURLConnection.getResponseMessage();
                        Intrinsics.checkExpressionValueIsNotNull(responseMessage, decode(107, 133, 1907));
                        Map<String, List<String>> headerFields = httpURLConnection.getHeaderFields();
                        Intrinsics.checkExpressionValueIsNotNull(headerFields, decode(133, 156, 9056));
                        // 只保留有名称且有值的响应头
                        Map<String, List<String>> linkedHashMap = new LinkedHashMap<>();
                        for (Map.Entry<String, List<String>> fieldEntry : headerFields.entrySet()) {
                            boolean keep = false;
                            // HttpURLConnection lists the status line under a null key; this check
                            // drops it along with headers that have no values.
                            if (fieldEntry.getKey() != null) {
                                Collection value = fieldEntry.getValue();
                                keep = value != null && !value.isEmpty();
                            }
                            if (keep) {
                                linkedHashMap.put(fieldEntry.getKey(), fieldEntry.getValue());
                            }
                        }
                        Collection arrayList = new ArrayList(linkedHashMap.size());
                        for (Map.Entry<String, List<String>> filteredEntry : linkedHashMap.entrySet()) {
                            String key = filteredEntry.getKey();
                            if (key == null) {
                                Intrinsics.throwNpe();
                            }
                            List<String> values = filteredEntry.getValue();
                            Intrinsics.checkExpressionValueIsNotNull(values, decode(156, 164, 8929));
                            // HttpResponse keeps one String per header name, so each header's list of
                            // values is collapsed into a single string.
                            arrayList.add(TuplesKt.to(key, CollectionsKt.joinToString(values, ", ", "", "", -1, "...", null)));
                        }
                        // Pairs from the list become a map, and toMutableMap copies it into a
                        // LinkedHashMap, so header order is kept and the response's map can be
                        // changed. For values ["a", "b"], the header string is "a, b"; the limit
                        // of -1 means no truncation.
                        Map headerMap = MapsKt.toMutableMap(MapsKt.toMap(arrayList));
                        // The request's attribute map itself is passed, not a copy, so the
                        // response shares it with the request and its builder.
                        return new HttpResponse(responseCode, responseMessage, headerMap, new BodyBytesProvider(readByteArray), new ContentLengthProvider(httpURLConnection), request.getAttributes());
                    }
                    throw new TypeCastException(decode(164, 227, 6829));
                } catch (Exception exception) {
                    String message = exception.getMessage();
                    // Reached for any Exception from URL parsing, connecting, reading or a failed
                    // cast. A null message becomes "" because the HttpResponse constructor rejects
                    // a null message.
                    return new HttpResponse(400, message == null ? "" : message, new LinkedHashMap(), EmptyBytesProvider.INSTANCE, ErrorContentLengthProvider.INSTANCE, request.getAttributes());
                }
            }

            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int k = 0; k < end - start; k++) {
                    chars[k] = (char) (key ^ encoded[start + k]);
                }
                return new String(chars);
            }
        };

        private Default() {
        }
    }
}

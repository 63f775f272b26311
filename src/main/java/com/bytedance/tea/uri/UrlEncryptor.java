/*
 * Signs a URL's query once SignOptions have been set. signUrl parses the query into an ordered
 * multimap and pulls out five named parameters. It joins them unencoded, runs the bytes through
 * NativeCodec and Base64-encodes the result. The signature is then added as the first query
 * parameter, or appended to the caller's extraParams, or both, as the options say. The URL is
 * rebuilt with the remaining parameters URL-encoded. If there is no options object, no parameter
 * to sign, a null codec result or any exception, the original URL comes back unchanged.
 * crashOptions is static, so one setting applies to every caller.
 */
package com.bytedance.tea.uri;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.bytedance.embedapplog.util.NativeCodec;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 对url进行加密
 */
public final class UrlEncryptor {
    private static boolean disabled = false;
    private static SignOptions crashOptions = null;

    /**
     * Sets the options signUrl signs with; null turns signing off again.
     */
    public static void setSignOptions(SignOptions options) {
        crashOptions = options;
    }

    /**
     * A null charset falls back to a decoded default name. An unsupported charset is rethrown
     * unchecked, and signUrl's catch-all turns that into returning the original URL.
     */
    private static String urlEncode(final String s, final String enc) {
        try {
            return URLEncoder.encode(s, enc == null ? decodeString(0, 10, 776) : enc);
        } catch (UnsupportedEncodingException wrapped) {
            throw new IllegalArgumentException(wrapped);
        }
    }

    /**
     * On a hit, the whole value list for the key is moved to toParams and true is returned. The
     * key is removed from fromParams unless shouldKeepParams is set, so a removed parameter
     * appears only in the signed part. This reads crashOptions without a null check; signUrl calls
     * it only after its own check.
     */
    private static boolean collectParam(final Map<String, List<String>> fromParams, List<Pair<String, List<String>>> toParams, final String key) throws UnsupportedEncodingException {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (fromParams.containsKey(key)) {
            toParams.add(new Pair<>(key, fromParams.get(key)));

            if (!crashOptions.shouldKeepParams()) {
                fromParams.remove(key);
            }
            return true;
        }
        return false;
    }

    /**
     * The raw encoded query is split on a one-character separator, and each part is split at the
     * first index of a second one-character string. Name and value are URL-decoded with a decoded
     * charset name. A part without that character gets an empty value. A repeated name adds to the
     * same list, and the LinkedHashMap keeps first-seen order. A null query leaves the map empty,
     * and any failure during parsing becomes an IOException.
     */
    private static void parseQuery(final Uri uri, final Map<String, List<String>> params) throws IOException {
        if (uri == null) {
            throw new IOException(decodeString(138, 162, 7272));
        }
        try {
            final String query = uri.getEncodedQuery();
            if (query != null) {
                String[] split = query.split(decodeString(97, 98, 5997));
                if (split.length > 0) {
                    for (String part : split) {
                        final int equalsIndex = part.indexOf(decodeString(98, 99, 10085));
                        if (equalsIndex >= 0) {
                            final String paramName = URLDecoder.decode(part.substring(0, equalsIndex), decodeString(99, 104, 3317));
                            List<String> valueList = params.get(paramName);
                            if (valueList == null) {
                                valueList = new LinkedList<>();
                            }
                            valueList.add(URLDecoder.decode(part.substring(equalsIndex + 1), decodeString(104, 109, 1227)));
                            params.put(paramName, valueList);
                        } else {
                            final String paramName = URLDecoder.decode(part, decodeString(109, 114, 1813));
                            List<String> valueList = params.get(paramName);
                            if (valueList == null) {
                                valueList = new LinkedList<>();
                            }
                            valueList.add("");
                            params.put(paramName, valueList);
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            throw new IOException(decodeString(114, 138, 9163));
        }
    }

    /**
     * Writes name, separator, value for every value of every pair, and puts a joiner between
     * entries only once the result is non-empty. A pair with a null or empty list writes nothing.
     * With encoded true, names and values are URL-encoded and a null value becomes an empty
     * string. The return value is never null; with no entries it is an empty string.
     */
    private static String buildQuery(List<Pair<String, List<String>>> params, boolean encoded, final String enc) {
        StringBuilder result = new StringBuilder();
        for (Pair<String, List<String>> param : params) {
            String name = param.first;
            if (encoded) {
                name = urlEncode(param.first, enc);
            }
            List<String> valueList = param.second;
            if (valueList != null && valueList.size() > 0x0) {
                for (String value : valueList) {
                    if (encoded) {
                        value = value != null ? urlEncode(value, enc) : "";
                    }
                    if (result.length() > 0x0) {
                        result.append(decodeString(95, 96, 5687));
                    }
                    result.append(name);
                    result.append(decodeString(96, 97, 6168));
                    result.append(value);
                }
            }
        }
        return result.toString();
    }

    /**
     * The three flags signUrl reads: whether to put the signature first in the rebuilt query,
     * whether to append it to the caller's list, and whether signed parameters stay in the plain
     * query too.
     */
    public interface SignOptions {
        boolean shouldSignHeader();

        boolean shouldAppendQuery();

        boolean shouldKeepParams();
    }

    /**
     * 对url进行加密
     */
    public static String signUrl(final String url, List<Pair<String, String>> extraParams) {
        // An empty URL, unset options or the disabled flag returns the input untouched, before any
        // parsing happens.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (crashOptions == null) {
            return url;
        }
        if (disabled) {
            return url;
        }
        // load本地的url参数
        final Map<String, List<String>> requestParamMap = new LinkedHashMap<>();
        try {
            Uri uri = Uri.parse(url);
            parseQuery(uri, requestParamMap);
            // The order of the five collectParam calls fixes the order of the parameters in the
            // signed string; names that are absent are skipped.
            List<Pair<String, List<String>>> encodeParamList = new LinkedList<>();
            // take param
            collectParam(requestParamMap, encodeParamList, decodeString(10, 19, 321));
            collectParam(requestParamMap, encodeParamList, decodeString(19, 30, 4514));
            collectParam(requestParamMap, encodeParamList, decodeString(30, 42, 1925));
            collectParam(requestParamMap, encodeParamList, decodeString(42, 46, 1352));
            collectParam(requestParamMap, encodeParamList, decodeString(46, 54, 7701));
            final String encodeParamString = buildQuery(encodeParamList, false, decodeString(54, 59, 388));
            // If none of the five names is in the query, there is nothing to sign and the URL is
            // returned as is.
            if (TextUtils.isEmpty(encodeParamString)) {
                return url;
            }
            // getBytes with no argument uses the platform default charset.
            final byte[] rawBytes = encodeParamString.getBytes();
            final byte[] encodedBytes = NativeCodec.transformSafely(rawBytes, rawBytes.length);
            if (encodedBytes == null) {
                return url;
            }
            // NO_WRAP keeps the Base64 output on one line, so no line break ends up inside a query
            // value.
            String base64String = Base64.encodeToString(encodedBytes, Base64.NO_WRAP);
            // 加密后的param
            List<Pair<String, List<String>>> finalParamList = new LinkedList<>();
            // The signature goes into the list before every plain parameter, so it comes first in
            // the rebuilt query; buildQuery URL-encodes it below.
            if (crashOptions.shouldSignHeader()) {
                List<String> values = new LinkedList<>();
                values.add(base64String);
                Pair<String, List<String>> signatureParam = new Pair<>(decodeString(59, 69, 6688), values);
                finalParamList.add(signatureParam);
            }
            if (crashOptions.shouldAppendQuery()) {
                // extraParams is changed in place, and its value is already URL-encoded. If this
                // branch runs with a null list, the exception is caught and the original URL is
                // returned.
                Pair<String, String> signatureParam = new Pair<>(decodeString(69, 81, 1297), urlEncode(base64String, decodeString(81, 86, 4417)));
                extraParams.add(signatureParam);
            }

            // 未加密的param
            if (!requestParamMap.isEmpty()) {
                for (Map.Entry<String, List<String>> entry : requestParamMap.entrySet()) {
                    if (entry != null) {
                        finalParamList.add(new Pair<>(entry.getKey(), entry.getValue()));
                    }
                }
            }
            // buildQuery never returns null here, so a '?' is always written, followed by an empty
            // string when no parameters remain.
            String finalParam = buildQuery(finalParamList, true, decodeString(86, 91, 6458));
            String protocol = uri.getScheme();
            String host = uri.getHost();
            int port = uri.getPort();
            String path = uri.getEncodedPath();
            String fragment = uri.getEncodedFragment();
            StringBuilder out = new StringBuilder();
            // The scheme and port are written only along with a host. getPort returns -1 when the
            // URL has no port, so the check against zero leaves it out.
            if (host != null) {
                if (protocol != null) {
                    out.append(protocol);
                    out.append(decodeString(91, 94, 8042));
                }
                out.append(host);
                if (port > 0x0) {
                    out.append(':');
                    out.append(port);
                }
            }

            // If the path is null or lacks the decoded one-character prefix, a '/' is written
            // before it.
            if (path == null || !path.startsWith(decodeString(94, 95, 3437))) {
                out.append('/');
            }

            if (path != null) {
                out.append(path);
            }
            if (finalParam != null) {
                out.append('?');
                out.append(finalParam);
            }
            if (fragment != null) {
                out.append('#');
                out.append(fragment);
            }
            return Uri.parse(out.toString()).toString();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return url;
    }

    private static short[] encodedStrings = {833, 859, 839, 805, 816, 816, 829, 817, 805, 825, 293, 292, 311, 296, 290, 292, 286, 296, 293, 4550, 4551, 4564, 4555, 4545, 4551, 4605, 4566, 4571, 4562, 4551, 2017, 2016, 2035, 2028, 2022, 2016, 2010, 2023, 2039, 2020, 2027, 2017, 1341, 1341, 1313, 1324, 7802, 7781, 7792, 7803, 7776, 7793, 7804, 7793, 465, 464, 450, 425, 444, 6739, 6739, 6783, 6737, 6741, 6725, 6738, 6729, 6725, 6739, 1353, 1340, 1346, 1346, 1340, 1344, 1348, 1364, 1347, 1368, 1364, 1346, 4372, 4373, 4359, 4460, 4473, 6511, 6510, 6524, 6423, 6402, 8016, 8005, 8005, 3394, 5649, 6181, 5963, 10072, 3232, 3233, 3251, 3288, 3277, 1182, 1183, 1165, 1254, 1267, 1856, 1857, 1875, 1848, 1837, 9147, 9130, 9145, 9144, 9134, 9118, 9145, 9127, 9195, 9150, 9145, 9127, 9195, 9122, 9144, 9195, 9125, 9150, 9127, 9127, 9195, 9194, 9194, 9194, 7192, 7177, 7194, 7195, 7181, 7229, 7194, 7172, 7240, 7197, 7194, 7172, 7240, 7169, 7195, 7240, 7174, 7197, 7172, 7172, 7240, 7241, 7241, 7241};

    /**
     * Same XOR decoder as in CrashInit, run over this class's own table. Each call reads a run of
     * consecutive indexes, so (97, 98, key) yields one character.
     */
    private static String decodeString(int start, int end, int key) {
        char[] buffer = new char[end - start];
        for (int i = 0; i < (end - start); i++) {
            buffer[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(buffer);
    }
}

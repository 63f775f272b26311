/*
 * Parses a text request read from a stream. The first line becomes a RequestLine of method, path
 * and version, and each following line up to the first empty one becomes a Header. RequestSpec
 * then pulls its settings out of the path's query and any header carrying start and end bounds.
 * Any malformed piece raises the checked RequestException, whose message is a decoded fixed text
 * followed by the offending input. buildWithinLimit and buildQuery go the other way: they write a
 * key, a signature and a list of paths into a query string capped at 3072 characters.
 */
package com.bytedance.sdk.openadsdk.proxy;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.proxy.util.IoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ProxyRequest {
    public final RequestLine requestLine;
    public final List<Header> headers;
    /**
     * Derived from requestLine and headers by parse; the constructor itself checks nothing.
     */
    public final RequestSpec spec;

    private static short[] chars = {6859, 6876, 6856, 6860, 6876, 6858, 6861, 6809, 6869, 6864, 6871, 6876, 6809, 6864, 6858, 6809, 6871, 6860, 6869, 6869, 3158, 3151, 3097, 2641, 2588, 2634, 6061, 6142, 2112, 19327, 19272, 19292, 19288, 19272, 19294, 19289, 19286, 19295, 19272, 19292, 19288, 19272, 19294, 19289, 19297, 19268, 19267, 19272, 19216, 24043, 24039, 23983, 23970, 23974, 23971, 23970, 23989, 23988, 24058, 17409, 17421, 17480, 17493, 17497, 17503, 17484, 17424};

    public ProxyRequest(RequestLine requestLine, List<Header> headers, RequestSpec spec) {
        this.requestLine = requestLine;
        this.headers = headers;
        this.spec = spec;
    }

    /**
     * Thrown for any malformed request line, header or query; parse passes it to the caller
     * alongside IOException from reading.
     */
    static final class RequestException extends Exception {
        RequestException(String msg) {
            super(msg);
        }
    }

    static final class RequestLine {
        final String method;
        final String path;
        final String version;

        /**
         * For "GET /a?b=c HTTP/1.1" the spaces sit at 3 and 10, giving method "GET", path "/a?b=c"
         * and version "HTTP/1.1".
         */
        static RequestLine parse(String str) throws RequestException {
            int firstWSIndex = str.indexOf(' ');
            if (firstWSIndex == -1) {
                throw new RequestException(decode(66, 99, 7369) + str);
            }

            // The last space is used rather than the second, so a path holding spaces stays whole.
            // When the line has only one space, both searches land on it and the line is rejected.
            int secondWSIndex = str.lastIndexOf(' ');
            if (secondWSIndex <= firstWSIndex) {
                throw new RequestException(decode(33, 66, 5863) + str);
            }

            String method = str.substring(0, firstWSIndex).trim();
            String path = str.substring(firstWSIndex + 1, secondWSIndex).trim();
            String version = str.substring(secondWSIndex + 1).trim();

            // Adjacent spaces leave a part empty after trimming: "GET  HTTP/1.1" finds spaces at 3
            // and 4 and so yields an empty path.
            if (method.length() == 0 || path.length() == 0 || version.length() == 0) {
                throw new RequestException(decode(0, 33, 190) + str);
            }

            return new RequestLine(method, path, version);
        }

        private RequestLine(String method, String path, String version) {
            this.method = method;
            this.path = path;
            this.version = version;
        }

        @Override
        public final String toString() {
            return decode(99, 119, 22870) + method + '\'' +
                    decode(119, 127, 22794) + path + '\'' +
                    decode(127, 138, 18939) + version + '\'' +
                    '}';
        }

        private static short[] chars = {204, 219, 207, 203, 219, 205, 202, 158, 210, 215, 208, 219, 158, 216, 209, 204, 211, 223, 202, 158, 219, 204, 204, 209, 204, 146, 158, 210, 215, 208, 219, 132, 158, 5781, 5762, 5782, 5778, 5762, 5780, 5779, 5831, 5771, 5774, 5769, 5762, 5831, 5761, 5768, 5781, 5770, 5766, 5779, 5831, 5762, 5781, 5781, 5768, 5781, 5835, 5831, 5771, 5774, 5769, 5762, 5853, 5831, 7355, 7340, 7352, 7356, 7340, 7354, 7357, 7401, 7333, 7328, 7335, 7340, 7401, 7343, 7334, 7355, 7332, 7336, 7357, 7401, 7340, 7355, 7355, 7334, 7355, 7397, 7401, 7333, 7328, 7335, 7340, 7411, 7401, 22788, 22835, 22823, 22819, 22835, 22821, 22818, 22810, 22847, 22840, 22835, 22829, 22843, 22835, 22818, 22846, 22841, 22834, 22891, 22897, 22822, 22826, 22906, 22891, 22910, 22882, 22839, 22829, 18903, 18907, 18829, 18846, 18825, 18824, 18834, 18836, 18837, 18886, 18908};

        /**
         * Builds a message by XOR-ing chars from start up to end with hash, one character per
         * entry. Each nested class has its own table and decode, so the ranges only make sense
         * against the table in the same class.
         */
        private static String decode(int start, int end, int hash) {
            char[] value = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                value[i] = (char) (chars[start + i] ^ hash);
            }
            return new String(value);
        }
    }

    public static final class Header {
        public final String name;
        public final String value;

        static Header parse(String str) throws RequestException {
            // Splits at the first separator only, so a value that contains the separator again
            // stays whole. A line without it, or with an empty name or value after trimming, is
            // rejected.
            int index = str.indexOf(decode(0, 1, 365));
            if (index == -1) {
                throw new RequestException(decode(38, 75, 751) + str);
            }

            String name = str.substring(0, index).trim();
            String value = str.substring(index + 1).trim();

            if (name.length() == 0 || value.length() == 0) {
                throw new RequestException(decode(1, 38, 8104) + str);
            }

            return new Header(name, value);
        }

        public Header(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public final String toString() {
            return decode(75, 88, 21712) + name + '\'' +
                    decode(88, 97, 21435) + value + '\'' +
                    '}';
        }

        private static short[] chars = {343, 8154, 8141, 8153, 8157, 8141, 8155, 8156, 8072, 8128, 8141, 8137, 8140, 8141, 8154, 8072, 8142, 8135, 8154, 8133, 8137, 8156, 8072, 8141, 8154, 8154, 8135, 8154, 8068, 8072, 8128, 8141, 8137, 8140, 8141, 8154, 8082, 8072, 669, 650, 670, 666, 650, 668, 667, 719, 647, 650, 654, 651, 650, 669, 719, 649, 640, 669, 642, 654, 667, 719, 650, 669, 669, 640, 669, 707, 719, 647, 650, 654, 651, 650, 669, 725, 719, 21656, 21685, 21681, 21684, 21685, 21666, 21675, 21694, 21681, 21693, 21685, 21741, 21751, 21399, 21403, 21453, 21466, 21463, 21454, 21470, 21382, 21404};

        private static String decode(int start, int end, int hash) {
            char[] value = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                value[i] = (char) (chars[start + i] ^ hash);
            }
            return new String(value);
        }
    }

    /**
     * Settings carried in the request. mode is 0 or 1, and primary and secondary come from two
     * required query parameters. start and end are the bounds from a matching header, line keeps
     * that header's full value, and paths lists every parameter whose name starts with a given
     * prefix, in query order.
     */
    static final class RequestSpec {
        final int mode;
        final String primary;
        final String secondary;
        final int start;
        final int end;
        final String line;
        final List<String> paths;


        static RequestSpec parse(RequestLine triplet, List<Header> headers) throws RequestException {
            // Everything after the first marker is treated as the query; a path without the marker
            // is rejected.
            int off = triplet.path.indexOf(decode(0, 1, 2692));
            if (off == -1) {
                throw new RequestException(decode(233, 258, 4608) + triplet.path);
            }

            int range = 0;
            int rangeEnd = 0;
            int mode = 0;
            String type = null;
            String line = null;
            String rangeLine = null;
            ArrayList<String> paths = new ArrayList<>();

            String[] params = triplet.path.substring(off + 1).split(decode(1, 2, 1071));
            for (String param: params) {
                String[] pair = param.split(decode(2, 3, 6195));
                // Parameters that do not split into exactly two parts are skipped, such as a bare
                // name or a value that itself holds the separator. A repeated primary or secondary
                // parameter overwrites the earlier one.
                if (pair.length != 2) continue;

                if (decode(3, 5, 8145).equals(pair[0])) {
                    type = Uri.decode(pair[1]);
                } else if (decode(5, 6, 7591).equals(pair[0])) {
                    line = Uri.decode(pair[1]);
                } else if (pair[0].startsWith(decode(6, 7, 8759))) {
                    paths.add(Uri.decode(pair[1]));
                } else if (decode(7, 8, 7408).equals(pair[0])) {
                    // Only a value that converts to 1 turns mode on; any other value leaves it 0.
                    if (IoUtils.toInt(pair[1]) == 1) {
                        mode = 1;
                    }
                }
            }

            // Both settings must be non-empty after URI decoding. This runs before the headers are
            // read, while an empty path list is only reported after the headers pass.
            if (TextUtils.isEmpty(type) || TextUtils.isEmpty(line)) {
                throw new RequestException(decode(203, 233, 6155) + triplet.path);
            }

            if (headers != null) {
                // Every matching header is validated; the last one's bounds and text are kept
                for (Header header : headers) {
                    if (header != null && decode(8, 13, 6906).equalsIgnoreCase(header.name)) {
                        // The value is split at its first separator into a unit, which must equal
                        // a fixed word regardless of case, and the bounds text.
                        int colIndex = header.value.indexOf(decode(13, 14, 8265));
                        if (colIndex == -1) {
                            throw new RequestException(decode(156, 183, 1810) + header.value);
                        }
                        String unit = header.value.substring(0, colIndex).trim();
                        if (!decode(14, 19, 9100).equalsIgnoreCase(unit)) {
                            throw new RequestException(decode(129, 156, 2200) + header.value);
                        }

                        String value = header.value.substring(colIndex + 1);
                        // Bounds text holding this character is rejected before it is split into
                        // start and end.
                        if (value.contains(decode(19, 20, 185))) {
                            throw new RequestException(decode(102, 129, 4063) + header.value);
                        }

                        int aIndex = value.indexOf(decode(20, 21, 6721));
                        if (aIndex == -1) {
                            throw new RequestException(decode(75, 102, 1105) + header.value);
                        }

                        // Either side may be blank and then keeps whatever range or rangeEnd
                        // already held, which is 0 for the first matching header. Start "100" with
                        // a blank end gives 100 and 0. Start "200" with end "100" fails because
                        // 200 > 100. The order check only runs when an end is given.
                        String rStart = value.substring(0, aIndex).trim();
                        String rEnd = value.substring(aIndex + 1).trim();
                        try {
                            if (rStart.length() > 0) {
                                range = Integer.parseInt(rStart);
                            }
                            if (rEnd.length() > 0) {
                                rangeEnd = Integer.parseInt(rEnd);
                                if (range > rangeEnd) {
                                    throw new RequestException(decode(21, 48, 9597) + header.value);
                                }
                            }
                        } catch (NumberFormatException e) {
                            throw new RequestException(decode(48, 75, 3210) + header.value);
                        }
                        rangeLine = header.value;
                    }
                }
            }

            // Checked after the headers, so a header error takes precedence over an empty path
            // list.
            if (paths.isEmpty()) {
                throw new RequestException(decode(183, 203, 2789) + triplet.path);
            }

            return new RequestSpec(mode, type, line, range, rangeEnd, rangeLine, paths);
        }

        private RequestSpec(int mode, String primary, String secondary, int start, int end, String line, List<String> paths) {
            this.mode = mode;
            this.primary = primary;
            this.secondary = secondary;
            this.start = start;
            this.end = end;
            this.line = line;
            this.paths = paths;
        }

        @Override
        public final String toString() {
            return decode(258, 269, 30537) + mode +
                    decode(269, 279, 24151) + primary + '\'' +
                    decode(279, 286, 29051) + secondary + '\'' +
                    decode(286, 293, 16416) + start +
                    decode(293, 298, 21179) + end +
                    decode(298, 305, 18430) + paths +
                    '}';
        }

        private static short[] chars = {2747, 1033, 6158, 8099, 8122, 7628, 8770, 7318, 6824, 6811, 6804, 6813, 6815, 8308, 9198, 9205, 9208, 9193, 9215, 149, 6764, 9519, 9500, 9491, 9498, 9496, 9565, 9499, 9490, 9487, 9488, 9500, 9481, 9565, 9496, 9487, 9487, 9490, 9487, 9553, 9565, 9519, 9500, 9491, 9498, 9496, 9543, 9565, 3288, 3307, 3300, 3309, 3311, 3242, 3308, 3301, 3320, 3303, 3307, 3326, 3242, 3311, 3320, 3320, 3301, 3320, 3238, 3242, 3288, 3307, 3300, 3309, 3311, 3248, 3242, 1027, 1072, 1087, 1078, 1076, 1137, 1079, 1086, 1059, 1084, 1072, 1061, 1137, 1076, 1059, 1059, 1086, 1059, 1149, 1137, 1027, 1072, 1087, 1078, 1076, 1131, 1137, 3981, 4030, 4017, 4024, 4026, 4095, 4025, 4016, 4013, 4018, 4030, 4011, 4095, 4026, 4013, 4013, 4016, 4013, 4083, 4095, 3981, 4030, 4017, 4024, 4026, 4069, 4095, 2250, 2297, 2294, 2303, 2301, 2232, 2302, 2295, 2282, 2293, 2297, 2284, 2232, 2301, 2282, 2282, 2295, 2282, 2228, 2232, 2250, 2297, 2294, 2303, 2301, 2210, 2232, 1856, 1907, 1916, 1909, 1911, 1842, 1908, 1917, 1888, 1919, 1907, 1894, 1842, 1911, 1888, 1888, 1917, 1888, 1854, 1842, 1856, 1907, 1916, 1909, 1911, 1832, 1842, 2699, 2698, 2757, 2704, 2711, 2697, 2757, 2691, 2698, 2704, 2699, 2689, 2783, 2757, 2709, 2692, 2705, 2701, 2783, 2757, 6265, 6250, 6268, 6208, 6254, 6258, 6187, 6244, 6265, 6187, 6240, 6254, 6258, 6187, 6242, 6264, 6187, 6254, 6246, 6267, 6271, 6258, 6183, 6187, 6267, 6250, 6271, 6243, 6193, 6187, 4720, 4705, 4724, 4712, 4640, 4710, 4719, 4722, 4717, 4705, 4724, 4640, 4709, 4722, 4722, 4719, 4722, 4652, 4640, 4720, 4705, 4724, 4712, 4666, 4640, 30476, 30513, 30525, 30523, 30504, 30514, 30511, 30501, 30504, 30510, 30580, 24187, 24183, 24101, 24118, 24096, 24092, 24114, 24110, 24170, 24176, 29015, 29019, 28944, 28958, 28930, 28998, 29020, 16396, 16384, 16454, 16466, 16463, 16461, 16413, 21143, 21147, 21199, 21204, 21126, 18386, 18398, 18315, 18316, 18322, 18317, 18371};

        private static String decode(int start, int end, int hash) {
            char[] value = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                value[i] = (char) (chars[start + i] ^ hash);
            }
            return new String(value);
        }
    }

    /**
     * Builds a message by XOR-ing this class's own table over the given range with hash; decode(0,
     * 20, 6841) yields a 20-character string.
     */
    private static String decode(int start, int end, int hash) {
        char[] value = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            value[i] = (char) (chars[start + i] ^ hash);
        }
        return new String(value);
    }

    /**
     * BufferedReader may read past the blank line into its buffer, so the stream should not be
     * assumed to sit at the start of any body afterwards.
     */
    public static ProxyRequest parse(InputStream is) throws IOException, RequestException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(is, IoUtils.CHARSET));

        String line;
        RequestLine triplet = null;
        ArrayList<Header> headers = new ArrayList<>();
        // First line is the request line, the following ones are headers up to the first empty line
        while (!TextUtils.isEmpty((line = reader.readLine()))) {
            // Trimmed only after the emptiness test, so a line of spaces does not end the loop. It
            // trims to empty and then fails in RequestLine.parse or Header.parse.
            line = line.trim();
            if (triplet == null) {
                triplet = RequestLine.parse(line);
            } else {
                headers.add(Header.parse(line));
            }
        }

        // Reached when the stream ends, or sends an empty line, before any request line.
        if (triplet == null) {
            throw new RequestException(decode(0, 20, 6841));
        }

        return new ProxyRequest(triplet, headers, RequestSpec.parse(triplet, headers));
    }

    @Override
    public String toString() {
        // Debug text built from the toString output of the three parts.
        return decode(29, 49, 19245) + requestLine +
                decode(49, 59, 24007) + headers +
                decode(59, 67, 17453) + spec +
                '}';
    }

    // Drops trailing paths until the query fits the limit; null if a single path is still too long
    static String buildWithinLimit(String key, String sig, List<String> paths) {
        // One builder is reused across attempts, and buildQuery empties it each time.
        StringBuilder builder = new StringBuilder(512);
        int limit = 3072;

        String ret = null;
        while (true) {
            // From the second pass on, the previous result was over the limit. With one path left
            // the method gives up; otherwise the last path is removed from the caller's own list,
            // so the caller sees the shortened list. Four paths giving 3500 characters are rebuilt
            // with three, then two, until the result is 3072 or fewer.
            if (ret != null) {
                if (paths.size() == 1) {
                    return null;
                } else {
                    paths.remove(paths.size() - 1);
                }
            }

            ret = buildQuery(builder, key, sig, paths);
            if (ret.length() <= limit) {
                return ret;
            }
        }
    }

    private static String buildQuery(StringBuilder builder, String key, String sig, List<String> paths) {
        // Cleared first because the builder still holds the previous attempt's text.
        builder.delete(0, builder.length());

        builder.append(decode(20, 23, 3108));
        builder.append(Uri.encode(key));
        builder.append(decode(23, 26, 2679));
        builder.append(Uri.encode(sig));
        int i, size;
        // Paths are numbered from 0 in list order on every build, so dropping a trailing path
        // leaves the remaining numbers unchanged.
        for (i = 0, size = paths.size(); i < size; i++) {
            builder.append(decode(26, 28, 6027));
            builder.append(i);
            builder.append(decode(28, 29, 2173));
            builder.append(Uri.encode(paths.get(i)));
        }
        return builder.toString();
    }
}

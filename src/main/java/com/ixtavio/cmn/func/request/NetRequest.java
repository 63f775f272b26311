/*
 * Describes one network request: a client object from another package, plus url, mode, apiKey,
 * retry count, user agent and path, all final and copied from the nested Builder. Builder.build is
 * the checking path. It rejects a missing client, a mode outside 0 to 2, mode 0 without an apiKey,
 * and modes 1 or 2 without a path, before calling the constructor. With the Builder setters shown,
 * mode can only become 0, so a successful build needs a client and a non-empty apiKey.
 */
package com.ixtavio.cmn.func.request;

import com.ixtavio.cmn.an.util.StringUtils;

/**
 * 请求参数
 */
public final class NetRequest {

    /**
     * Written fully qualified because that type shares the simple name NetRequest with this class.
     */
    public final com.ixtavio.cmn.an.net.NetRequest client;
    public final String url;
    public final int mode;
    public final String apiKey;
    public final int retryCount;
    public final String userAgent;
    public final String path;

    /**
     * Does no checks of its own; only Builder.build validates, so calling this directly accepts
     * any mode and any nulls.
     */
    public NetRequest(Builder builder) {
        this.client = builder.client;
        this.url = builder.url;
        this.mode = builder.mode;
        this.apiKey = builder.apiKey;
        this.retryCount = builder.retryCount;
        this.userAgent = builder.userAgent;
        this.path = builder.path;
    }

    @Override
    public final String toString() {
        // Puts decoded fragments around the seven values. url, apiKey, userAgent and path are
        // wrapped in single quotes, and null fields print as null.
        return decode(0, 27, 16879) + client + decode(27, 34, 23883) + url + '\'' + decode(34, 45, 18989) + mode + decode(45, 57, 21521) + apiKey + '\'' + decode(57, 64, 29742) + retryCount + decode(64, 71, 19271) + userAgent + '\'' + decode(71, 83, 20747) + path + '\'' + '}';
    }


    public final static class Builder {

        private com.ixtavio.cmn.an.net.NetRequest client;
        private String url;
        /**
         * -1 means no mode was chosen, and build rejects it.
         */
        private int mode = -1;
        private String apiKey;
        /**
         * No Builder setter changes retryCount, userAgent or path, so a built request carries 0
         * retries and null for the other two.
         */
        private int retryCount = 0;
        private String userAgent;
        private String path;

        /**
         * 设置client
         *
         * @param client client
         * @return Builder.this
         */
        public final Builder setClient(com.ixtavio.cmn.an.net.NetRequest client) {
            this.client = client;
            return this;
        }

        /**
         * 设置url
         *
         * @param url url
         * @return Builder.this
         */
        public final Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * 设置apiKey
         *
         * @param apiKey apiKey
         * @return Builder.this
         */
        public final Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        /**
         * 使用模式0
         *
         * {@link #mode}
         * @return Builder.this
         */
        public final Builder useModeZero() {
            // Mode 0 is the mode that requires an apiKey in build.
            this.mode = 0;
            return this;
        }

        /**
         * 构建{@link NetRequest}
         *
         * @return NetRequest
         * @throws Exception Exception
         */
        public final NetRequest build() throws Exception {
            // The checks run in a fixed order, so a builder missing both client and mode fails on
            // the client first, with a NullPointerException.
            if (this.client == null) {
                throw new NullPointerException(decode(262, 281, 5479));
            }
            // Only 0, 1 and 2 pass. The -1 default or any other value throws a plain Exception.
            boolean flag = (0 == mode || 1 == mode || 2 == mode);
            if (!flag) {
                throw new Exception(decode(151, 262, 5765));
            }
            // Emptiness is whatever StringUtils.isEmpty reports. A failing apiKey for mode 0 is
            // signalled as a NullPointerException.
            if (0 == mode && StringUtils.isEmpty(apiKey)) {
                throw new NullPointerException(decode(0, 60, 2910));
            }
            // Modes 1 and 2 need a path instead. url is not checked for any mode.
            if ((1 == mode || 2 == mode) && StringUtils.isEmpty(path)) {
                throw new NullPointerException(decode(60, 151, 8815));
            }
            return new NetRequest(this);
        }

        /**
         * The Builder has its own decode and table, separate from the outer class's, using the
         * same XOR scheme. build reads ranges out of order, for example (262, 281) for the client
         * check and (151, 262) for the mode check.
         */
        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) (encodedStrings[(i + start)] ^ key);
            }
            return new String(chars);
        }

        private static short[] encodedStrings = {2857, 2870, 2875, 2864, 2942, 2861, 2879, 2856, 2875, 2826, 2855, 2862, 2875, 2942, 2871, 2861, 2942, 2829, 2847, 2824, 2843, 2817, 2826, 2823, 2830, 2843, 2817, 2833, 2840, 2817, 2829, 2842, 2845, 2847, 2828, 2842, 2928, 2861, 2879, 2856, 2875, 2830, 2879, 2858, 2870, 2942, 2877, 2879, 2864, 2937, 2858, 2942, 2876, 2875, 2942, 2864, 2859, 2866, 2866, 2928, 8728, 8711, 8714, 8705, 8783, 8732, 8718, 8729, 8714, 8763, 8726, 8735, 8714, 8783, 8710, 8732, 8783, 8764, 8750, 8761, 8746, 8752, 8763, 8758, 8767, 8746, 8752, 8736, 8745, 8752, 8750, 8767, 8767, 8752, 8745, 8742, 8739, 8746, 8783, 8704, 8733, 8783, 8764, 8750, 8761, 8746, 8752, 8763, 8758, 8767, 8746, 8752, 8736, 8745, 8752, 8750, 8767, 8767, 8752, 8747, 8742, 8765, 8752, 8745, 8742, 8739, 8746, 8769, 8713, 8710, 8707, 8714, 8737, 8718, 8706, 8714, 8783, 8716, 8718, 8705, 8776, 8731, 8783, 8717, 8714, 8783, 8705, 8730, 8707, 8707, 8769, 5878, 5860, 5875, 5856, 5841, 5884, 5877, 5856, 5797, 5867, 5866, 5873, 5797, 5878, 5872, 5877, 5877, 5866, 5879, 5873, 5796, 5878, 5860, 5875, 5856, 5841, 5884, 5877, 5856, 5797, 5864, 5872, 5878, 5873, 5797, 5863, 5856, 5797, 5846, 5828, 5843, 5824, 5850, 5841, 5852, 5845, 5824, 5850, 5834, 5827, 5850, 5846, 5825, 5830, 5828, 5847, 5825, 5797, 5866, 5879, 5797, 5846, 5828, 5843, 5824, 5850, 5841, 5852, 5845, 5824, 5850, 5834, 5827, 5850, 5828, 5845, 5845, 5850, 5827, 5836, 5833, 5824, 5797, 5866, 5879, 5797, 5846, 5828, 5843, 5824, 5850, 5841, 5852, 5845, 5824, 5850, 5834, 5827, 5850, 5828, 5845, 5845, 5850, 5825, 5836, 5847, 5850, 5827, 5836, 5833, 5824, 5385, 5378, 5395, 5429, 5378, 5398, 5394, 5378, 5396, 5395, 5447, 5390, 5396, 5447, 5385, 5394, 5387, 5387, 5449};
    }
    /**
     * Same scheme as Builder.decode, but over the outer table; toString is its only caller.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[(i + start)] ^ key);
        }
        return new String(chars);
    }

    private static short[] encodedStrings = {16811, 16768, 16792, 16769, 16771, 16768, 16782, 16779, 16829, 16778, 16798, 16794, 16778, 16796, 16795, 16788, 16769, 16778, 16795, 16829, 16778, 16798, 16794, 16778, 16796, 16795, 16850, 23911, 23915, 23846, 23855, 23934, 23926, 23916, 18945, 18957, 19038, 19020, 19035, 19016, 19065, 19028, 19037, 19016, 18960, 21565, 21553, 21602, 21616, 21607, 21620, 21569, 21616, 21605, 21625, 21548, 21558, 29698, 29710, 29763, 29761, 29770, 29771, 29715, 19307, 19303, 19235, 19246, 19253, 19322, 19296, 20775, 20779, 20845, 20834, 20839, 20846, 20805, 20842, 20838, 20846, 20790, 20780};
    }

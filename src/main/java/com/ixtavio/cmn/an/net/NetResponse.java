/*
 * Carries a response's status code, message, body stream, length and headers as public final
 * fields. NetResponseBuilder collects them through chained setters, and the constructor copies
 * them; code and length start at -1 until set. toString renders every field between labels decoded
 * from the class's table.
 */
package com.ixtavio.cmn.an.net;

import java.io.InputStream;
import java.util.Map;

/**
 * Describe: 默认的返回结果
 */

public final class NetResponse {

    /**
     * Label table for decode, read in toString as the ranges 0–17, 17–27, 27–41, 41–57 and 57–69.
     */
    private static short[] encodedChars = {22043, 22064, 22049, 22023, 22064, 22054, 22053, 22074, 22075, 22054,
            22064, 22062, 22070, 22074, 22065, 22064, 22120, 22298, 22294, 22355, 22340, 22340, 22395, 22341, 22353,
            22283, 22289, 29128, 29124, 29069, 29066, 29076, 29073, 29072, 29111, 29072, 29078, 29057, 29061, 29065,
            29145, 17528, 17524, 17463, 17467, 17466, 17440, 17457, 17466, 17440, 17432, 17457, 17466, 17459, 17440,
            17468, 17513, 20115, 20127, 20183, 20186, 20190, 20187, 20186, 20173, 20210, 20190, 20175, 20098};

    // 返回的状态码
    public final int code;

    // 返回的错误信息
    public final String message;

    // 返回的数据流原始数据
    public final InputStream stream;

    // 返回的结果长度
    public final long length;

    // 头参数
    public final Map<String, String> headers;

    /**
     * 使用构建类初始化
     *
     * @param builder 构建类
     */
    public NetResponse(NetResponseBuilder builder) {
        code = builder.code;
        message = builder.message;
        // The stream reference is kept as given by the builder, so readers of this response read
        // that same stream.
        stream = builder.stream;
        length = builder.length;
        headers = builder.headers;
    }

    @Override
    public String toString() {
        // Each field is appended through string concatenation, so null fields print as null.
        return decode(0, 17, 22101) + code +
                decode(17, 27, 22326) + message + '\'' +
                decode(27, 41, 29156) + stream +
                decode(41, 57, 17492) + length +
                decode(57, 69, 20159) + headers +
                '}';
    }

    // 按异或密钥还原字符串
    private static String decode(int start, int end, int key) {
        // Same XOR rebuild as in the other classes: one char per entry from start to end - 1, each
        // XORed with key.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Describe: 构建类
     */
    public static final class NetResponseBuilder {

        // 结果的长度
        private long length = -1;

        // 返回的状态码
        private int code = -1;

        // 返回的错误信息
        private String message;

        // 返回的数据流原始数据
        private InputStream stream;

        /**
         * Headers stay null unless set; there is no default map.
         */
        private Map<String, String> headers;

        /**
         * Setters store values unchecked and return the builder for chaining.
         */
        public NetResponseBuilder setLength(long length) {
            this.length = length;
            return this;
        }

        public NetResponseBuilder setHeaders(Map<String, String> headersParam) {
            this.headers = headersParam;
            return this;
        }

        public NetResponseBuilder setStream(InputStream stream) {
            this.stream = stream;
            return this;
        }

        public NetResponseBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public NetResponseBuilder setCode(int code) {
            this.code = code;
            return this;
        }
    }
}

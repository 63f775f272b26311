/*
 * Holds the immutable parameters of a single download: channel, URL, type, file path, retries, tag
 * and MD5. A Builder collects the values. Its build() checks them against the type before calling
 * the constructor, which copies them unchanged. toString() assembles a readable dump from encoded
 * text fragments and is used by DownloadManager's logging.
 */
package com.ixtavio.cmn.module.download;

import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.func.mixnet.model.NetChannel;

public final class DownloadRequest {

    /**
     * Encoded label fragments that toString() pulls out by index range through decode(), each
     * range with its own XOR key.
     */
    private static short[] encoded = {29224, 29187, 29211, 29186, 29184, 29187, 29197, 29192, 29246, 29193, 29213,
            29209, 29193, 29215, 29208, 29207, 29186, 29193, 29208, 29246, 29193, 29213, 29209, 29193, 29215, 29208,
            29265, 19615, 19603, 19678, 19671, 19590, 19598, 19604, 20493, 20481, 20562, 20544, 20567, 20548, 20597,
            20568, 20561, 20548, 20508, 30643, 30655, 30700, 30718, 30697, 30714, 30671, 30718, 30699, 30711, 30626,
            30648, 21316, 21320, 21253, 21255, 21260, 21261, 21333, 17725, 17713, 17781, 17784, 17763, 17708, 17718,
            24203, 24199, 24257, 24270, 24267, 24258, 24297, 24262, 24266, 24258, 24218, 24192};

    /**
     * 通道
     */
    public final NetChannel channel;

    /**
     * 下载连接
     */
    public final String url;

    /**
     * 下载类型(0, 1, 2)
     */
    public final int type;

    /**
     * 文件路径
     * 当type为0时,该参数必须传入
     */
    public final String filePath;

    /**
     * 重试次数
     */
    public final int retries;

    /**
     * tag
     */
    public final String tag;

    /**
     * MD5字符串
     * 当type为1或2时, 该参数必须传入
     */
    public final String md5;

    /**
     * Copies the builder's fields exactly as they stand; all checks live in Builder.build(), so
     * calling this constructor directly bypasses them.
     */
    public DownloadRequest(Builder builder) {
        this.channel = builder.channel;
        this.url = builder.url;
        this.type = builder.type;
        this.filePath = builder.filePath;
        this.retries = builder.retries;
        this.tag = builder.tag;
        this.md5 = builder.md5;
    }

    // Decodes the XOR-obfuscated characters in [start, end) with the given key.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Mutable collector for request fields; each setter returns this so that calls can be chained
     * before build().
     */
    public static final class Builder {

        /**
         * Encoded exception messages for build(), split into four index ranges: 0-60, 60-151,
         * 151-262 and 262-281.
         */
        private static short[] encoded = {1428, 1419, 1414, 1421, 1475, 1424, 1410, 1429, 1414, 1463, 1434, 1427,
                1414, 1475, 1418, 1424, 1475, 1456, 1442, 1461, 1446, 1468, 1463, 1466, 1459, 1446, 1468, 1452, 1445,
                1468, 1456, 1447, 1440, 1442, 1457, 1447, 1485, 1424, 1410, 1429, 1414, 1459, 1410, 1431, 1419, 1475,
                1408, 1410, 1421, 1476, 1431, 1475, 1409, 1414, 1475, 1421, 1430, 1423, 1423, 1485, 4997, 5018, 5015,
                5020, 5074, 4993, 5011, 4996, 5015, 5030, 5003, 4994, 5015, 5074, 5019, 4993, 5074, 5025, 5043, 5028,
                5047, 5037, 5030, 5035, 5026, 5047, 5037, 5053, 5044, 5037, 5043, 5026, 5026, 5037, 5044, 5051, 5054,
                5047, 5074, 5021, 4992, 5074, 5025, 5043, 5028, 5047, 5037, 5030, 5035, 5026, 5047, 5037, 5053, 5044,
                5037, 5043, 5026, 5026, 5037, 5046, 5051, 5024, 5037, 5044, 5051, 5054, 5047, 5084, 5012, 5019, 5022,
                5015, 5052, 5011, 5023, 5015, 5074, 5009, 5011, 5020, 5077, 4998, 5074, 5008, 5015, 5074, 5020, 4999,
                5022, 5022, 5084, 1284, 1302, 1281, 1298, 1315, 1294, 1287, 1298, 1367, 1305, 1304, 1283, 1367, 1284,
                1282, 1287, 1287, 1304, 1285, 1283, 1366, 1284, 1302, 1281, 1298, 1315, 1294, 1287, 1298, 1367, 1306,
                1282, 1284, 1283, 1367, 1301, 1298, 1367, 1316, 1334, 1313, 1330, 1320, 1315, 1326, 1319, 1330, 1320,
                1336, 1329, 1320, 1316, 1331, 1332, 1334, 1317, 1331, 1367, 1304, 1285, 1367, 1316, 1334, 1313, 1330,
                1320, 1315, 1326, 1319, 1330, 1320, 1336, 1329, 1320, 1334, 1319, 1319, 1320, 1329, 1342, 1339, 1330,
                1367, 1304, 1285, 1367, 1316, 1334, 1313, 1330, 1320, 1315, 1326, 1319, 1330, 1320, 1336, 1329, 1320,
                1334, 1319, 1319, 1320, 1331, 1342, 1317, 1320, 1329, 1342, 1339, 1330, 4426, 4417, 4432, 4470, 4417,
                4437, 4433, 4417, 4439, 4432, 4356, 4429, 4439, 4356, 4426, 4433, 4424, 4424, 4362};

        private NetChannel channel;
        private String url;
        /**
         * -1 marks the type as unset, and build() rejects it; setFileMode() is the only setter
         * shown that makes it valid.
         */
        private int type = -1;
        private String filePath;
        /**
         * Defaults to 0 when no retry count is given.
         */
        private int retries = 0;
        private String tag;
        private String md5;

        public Builder setChannel(NetChannel channel) {
            this.channel = channel;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Type 0 is the mode that requires a non-empty filePath.
         */
        public Builder setFileMode() {
            this.type = 0;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        /**
         * Checks run in a fixed order: channel, then type range, then the field each type needs;
         * the first failure throws and nothing is constructed. For example, a builder with a
         * channel but no setFileMode() call has type -1 and fails the second check with a plain
         * Exception.
         */
        public DownloadRequest build() throws Exception {
            if (this.channel == null) {
                throw new NullPointerException(decode(262, 281, 4388));
            }

            if (this.type != 0 && this.type != 1 && this.type != 2) {
                throw new Exception(decode(151, 262, 1399));
            }

            // StringUtils.isNullOrEmpty treats both null and "" as missing.
            if (this.type == 0 && StringUtils.isNullOrEmpty(this.filePath)) {
                throw new NullPointerException(decode(0, 60, 1507));
            }

            // Types 1 and 2 need an MD5 instead of a file path.
            if (this.type == 1 || this.type == 2) {
                if (StringUtils.isNullOrEmpty(this.md5)) {
                    throw new NullPointerException(decode(60, 151, 5106));
                }
            }

            return new DownloadRequest(this);
        }

        // Decodes the XOR-obfuscated characters in [start, end) with the given key.
        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (encoded[start + index] ^ key);
            }
            return new String(chars);
        }
    }

    @Override
    public String toString() {
        // The URL, file path, tag and MD5 values are wrapped in single quotes; null fields appear
        // as "null" through string concatenation.
        String sb = decode(0, 27, 29292) + this.channel + decode(27, 34, 19635) + this.url + '\''
                + decode(34, 45, 20513) + this.type + decode(45, 57, 30623) + this.filePath + '\''
                + decode(57, 64, 21352) + this.retries + decode(64, 71, 17681) + this.tag + '\''
                + decode(71, 83, 24231) + this.md5 + '\''
                + '}';
        return sb;
    }
}

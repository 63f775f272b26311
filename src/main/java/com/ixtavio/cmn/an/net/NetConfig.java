/*
 * Holds the four collaborators the network client uses: the default engine, the alternate engine
 * for netType 1, a connector and a reader. NetConfigBuilder collects them through chained setters.
 * Its build fills any field still null with a default implementation, then passes itself to the
 * constructor, which copies the four fields. toString joins decoded labels with each field.
 */
package com.ixtavio.cmn.an.net;

import com.ixtavio.cmn.an.net.impl.connector.DefaultConnector;
import com.ixtavio.cmn.an.net.impl.reader.DefaultReaderEngine;
import com.ixtavio.cmn.an.net.request.RequestManager;
import com.ixtavio.cmn.an.net.transfer.TransferManager;

/**
 * Describe: 网络配置类
 */
public final class NetConfig {

    /**
     * Encoded label table read by decode in toString, as the ranges 0–28, 28–45, 45–62 and 62–78.
     */
    private static short[] encodedChars = {23276, 23239, 23254, 23275, 23244, 23243, 23254, 23282, 23235, 23248,
            23235, 23247, 23249, 23257, 23243, 23274, 23254, 23254, 23250, 23271, 23258, 23239, 23233, 23255, 23254,
            23245, 23248, 23199, 20125, 20113, 20184, 20217, 20165, 20165, 20161, 20162, 20212, 20169, 20180, 20178,
            20164, 20165, 20190, 20163, 20108, 29769, 29765, 29708, 29741, 29713, 29713, 29717, 29783, 29728, 29725,
            29696, 29702, 29712, 29713, 29706, 29719, 29784, 28747, 28743, 28686, 28724, 28695, 28675, 28702, 28706,
            28703, 28674, 28676, 28690, 28691, 28680, 28693, 28762};

    // 缺省请求引擎
    public final PrimaryEngine defaultEngine;

    // netType为1时使用的请求引擎
    public final AlternateEngine alternateEngine;

    // 默认的连接工具类
    public final Connector connector;

    // 默认的读取类
    public final ReaderEngine reader;

    /**
     * 使用构建类初始化
     *
     * @param builder 构建类
     */
    public NetConfig(NetConfigBuilder builder) {
        // The fields are copied without null checks, so a builder passed here directly, without
        // calling build, can leave fields null.
        defaultEngine = builder.defaultEngine;
        alternateEngine = builder.alternateEngine;
        connector = builder.connector;
        reader = builder.reader;
    }

    @Override
    public String toString() {
        // Each field is appended through string concatenation, so a null field prints as null.
        return decode(0, 28, 23202) + defaultEngine +
                decode(28, 45, 20145) + alternateEngine +
                decode(45, 62, 29797) + connector +
                decode(62, 78, 28775) + reader +
                '}';
    }

    // 按异或密钥还原字符串
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Describe: 构建类
     */
    public static final class NetConfigBuilder {

        private PrimaryEngine defaultEngine;

        private AlternateEngine alternateEngine;

        private Connector connector;

        private ReaderEngine reader;

        /**
         * Only fields that are still null are filled, so values set earlier win; a second build on
         * the same builder reuses the default objects created by the first one.
         */
        public NetConfig build() {
            if (null == defaultEngine) {
                defaultEngine = new RequestManager();
            }
            if (null == alternateEngine) {
                alternateEngine = new TransferManager();
            }
            if (null == connector) {
                connector = new DefaultConnector();
            }
            if (reader == null) {
                reader = new DefaultReaderEngine();
            }
            return new NetConfig(this);
        }

        /**
         * Setters return the builder for chaining; passing null just brings back the default at
         * build.
         */
        public NetConfigBuilder setDefaultEngine(PrimaryEngine defaultEngineParam) {
            this.defaultEngine = defaultEngineParam;
            return this;
        }

        public NetConfigBuilder setReader(ReaderEngine readerParam) {
            reader = readerParam;
            return this;
        }

        public NetConfigBuilder setConnector(Connector connectorParam) {
            this.connector = connectorParam;
            return this;
        }

        public NetConfigBuilder setAlternateEngine(AlternateEngine alternateEngineParam) {
            alternateEngine = alternateEngineParam;
            return this;
        }
    }
}

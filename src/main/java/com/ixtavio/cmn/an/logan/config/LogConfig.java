/*
 * Holds the immutable settings handed to LoganLogger.init, which can only be produced through
 * LogConfigBuilder. The builder starts from fixed defaults. Its build method stores the
 * application context, falls back to that context's package name when none was set, and supplies
 * default providers for any missing process or device source. The default providers call LogUtils
 * and DeviceIds each time they are asked, rather than caching values.
 */
package com.ixtavio.cmn.an.logan.config;

import android.content.Context;

import com.ixtavio.cmn.an.logan.util.DeviceIds;
import com.ixtavio.cmn.an.logan.util.LogUtils;
import com.ixtavio.cmn.an.util.StringUtils;

/**
 * 日志属性配置.
 *
 */
public final class LogConfig {
    /**
     * Encoded labels used only by toString.
     */
    private static short[] encoded = {19919, 19948, 19940, 19914, 19949, 19946, 19959, 19923, 19938, 19953, 19938,
            19950, 19952, 19960, 19887, 19875, 19936, 19948, 19949, 19959, 19942, 19963, 19959, 19902, 21489, 21501,
            21439, 21436, 21422, 21432, 21385, 21436, 21434, 21472, 21905, 21917, 21979, 21972, 21969, 21976, 22001,
            21970, 21978, 22001, 21976, 21963, 21976, 21969, 21888, 30244, 30248, 30315, 30311, 30310, 30331, 30311,
            30308, 30317, 30276, 30311, 30319, 30276, 30317, 30334, 30317, 30308, 30261, 30481, 30493, 30555, 30548,
            30545, 30552, 30584, 30533, 30541, 30548, 30543, 30552, 30585, 30556, 30532, 30542, 30464, 23288, 23284,
            23204, 23231, 23219, 23194, 23221, 23225, 23217, 23273, 22141, 22129, 22072, 22076, 22068, 22072, 22017,
            22051, 22078, 22055, 22072, 22069, 22068, 22051, 22124, 17516, 17504, 17455, 17456, 17445, 17454, 17417,
            17444, 17424, 17458, 17455, 17462, 17449, 17444, 17445, 17458, 17533};

    /** 本地日志缓存目录. */
    public final String folderName;
    /** 日志模式. */
    public final int mode;
    /** 缓存类型. */
    public final int cacheType;

    /** log等级. */
    public final int logLevel;

    /** 包名. */
    public final String packageName;

    /** app上下文. */
    public final Context context;

    /** 进程信息来源. */
    public final ProcessInfoProvider idSource;

    /** 设备信息来源. */
    public final DeviceInfoProvider deviceSource;

    /**
     * Reached only from LogConfigBuilder.build, which has already filled context, packageName and
     * both providers before copying them here.
     */
    private LogConfig(LogConfigBuilder builder) {
        folderName = builder.folderName;
        mode = builder.mode;
        cacheType = builder.cacheType;
        logLevel = builder.logLevel;
        this.packageName = builder.packageName;
        this.context = builder.context;
        this.idSource = builder.idSource;
        this.deviceSource = builder.deviceSource;
    }

    /**
     * Joins decoded labels with each field; context and the providers appear through their own
     * toString.
     */
    @Override
    public String toString() {
        return decode(0, 24, 19843) + context + decode(24, 34, 21469) + folderName + decode(34, 49, 21949) + mode
                + decode(49, 67, 30216) + cacheType + decode(67, 84, 30525) + logLevel + decode(84, 94, 23252)
                + packageName + decode(94, 109, 22097) + idSource + decode(109, 126, 17472) + deviceSource + '}';
    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * 设备信息来源.
     *
     */
    public interface DeviceInfoProvider {
        /**
         * 获取app版本.
         */
        String getAppVersion();

        /**
         * 获取设备id.
         */
        String getDeviceId();

        /**
         * 获取os版本.
         */
        String getOsVersion();
    }

    /**
     * 进程信息来源.
     *
     */
    public interface ProcessInfoProvider {
        /**
         * 获得进程名称.
         */
        String getProcessName();
    }

    /**
     * 日志配置参数构建器.
     *
     */
    public static final class LogConfigBuilder {
        private static short[] encoded = {9019, 9013, 9014, 8967, 9012, 9015, 9023, 2546, 2558, 2559, 2533, 2548,
                2537, 2533, 2481, 2552, 2530, 2481, 2559, 2532, 2557, 2557, 2495};
        /**
         * Package-private, and set only by build to the application context of the context it is
         * given.
         */
        Context context;
        /**
         * setMode and resetLevel write back these same defaults, mode 1 and level 7, while
         * setCacheType switches the cache type to 4.
         */
        private int mode = 1;
        private int cacheType = 1;
        private int logLevel = 7;
        private String packageName = "";
        /**
         * Default folder name, decoded from the builder's own table rather than the outer class's
         * table.
         */
        private String folderName = decode(0, 7, 9048);
        private ProcessInfoProvider idSource;
        private DeviceInfoProvider deviceSource;

        /**
         * 构建配置对象.
         *
         * @param pContext app上下文，不能为null
         * @return 配置对象
         */
        public LogConfig build(Context pContext) {
            // A null context throws NullPointerException with a decoded message; otherwise only
            // the application context is kept, not the context that was passed in.
            if (pContext == null) {
                throw new NullPointerException(decode(7, 23, 2449));
            } else {
                this.context = pContext.getApplicationContext();
            }

            // 使用默认名字
            if (StringUtils.isEmpty(packageName)) {
                // Reached whenever no non-empty name was set, because setPackageName ignores empty
                // values.
                packageName = this.context.getPackageName();
            }

            if (idSource == null) {
                // Default provider: getProcessName returns LogUtils.getDeviceOaid for the context,
                // not a process name.
                idSource = new ProcessInfoProvider() {
                    @Override
                    public String getProcessName() {
                        return LogUtils.getDeviceOaid(context);
                    }
                };
            }

            if (deviceSource == null) {
                // Default provider: app version comes from DeviceIds.getSerial, device id from
                // DeviceIds.getOpenId and OS version from DeviceIds.getImei. Each reads the
                // builder's context field when called, so a later build with another context
                // changes what these providers see.
                deviceSource = new DeviceInfoProvider() {
                    @Override
                    public String getAppVersion() {
                        return DeviceIds.getSerial(context);
                    }

                    @Override
                    public String getDeviceId() {
                        return DeviceIds.getOpenId(context);
                    }

                    @Override
                    public String getOsVersion() {
                        return DeviceIds.getImei(context);
                    }
                };
            }

            // The resolved package name and providers stay in the builder, so a second build
            // reuses them instead of resolving them again.
            return new LogConfig(this);
        }

        /**
         * 设置缓存类型.
         *
         * @return LogConfigBuilder
         */
        public LogConfigBuilder setCacheType() {
            // Takes no argument and always sets the cache type to 4.
            this.cacheType = 4;
            return this;
        }

        /**
         * 设置日志本地存储目录.
         *
         * @param folderName 目录
         * @return LogConfigBuilder
         */
        public LogConfigBuilder setFolderName(String folderName) {
            // Stored as given, including null or empty values.
            this.folderName = folderName;
            return this;
        }

        /**
         * 设置日志模式.
         *
         * @return LogConfigBuilder
         */
        public LogConfigBuilder setMode() {
            this.mode = 1;
            return this;
        }

        /**
         * 设置包名，为空时忽略.
         *
         * @param packageName 包名
         * @return LogConfigBuilder
         */
        public LogConfigBuilder setPackageName(String packageName) {
            // Null or empty names leave the previous value, which is the empty default until a
            // name is set.
            if (!StringUtils.isEmpty(packageName)) {
                this.packageName = packageName;
            }
            return this;
        }

        /**
         * 重置日志等级.
         *
         * @return LogConfigBuilder
         */
        public LogConfigBuilder resetLevel() {
            logLevel = 7;
            return this;
        }

        /**
         * Same XOR scheme as the outer decode, but over the builder's table.
         */
        private static String decode(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char) (encoded[start + i] ^ key);
            }
            return new String(chars);
        }
    }
}

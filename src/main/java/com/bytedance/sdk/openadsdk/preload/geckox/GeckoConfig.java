/*
 * Holds the fixed settings that an update run reads. The Builder gathers values through chained
 * setters. build() passes the builder to the private constructor, which copies the values, fills
 * in defaults and throws IllegalArgumentException when a required value is missing. The defaults
 * are: a device id from AppUtils when none is given, a root directory under the context's files
 * directory, one single-thread executor for general work and another for downloads, and an
 * HttpDownloader. The getters return the stored references unchanged.
 */
package com.bytedance.sdk.openadsdk.preload.geckox;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.preload.geckox.network.Downloader;
import com.bytedance.sdk.openadsdk.preload.geckox.network.HttpDownloader;
import com.bytedance.sdk.openadsdk.preload.geckox.report.Reporter;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.StatisticConfig;
import com.bytedance.sdk.openadsdk.preload.geckox.update.cache.CacheStrategy;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.AppUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GeckoConfig {

  /**
   * Shared character table read by decode(). Each message is a slice [start, end) combined with
   * its own key, so the slice bounds and keys in the constructor calls must stay paired with this
   * array.
   */
  private static short[] encoded = {2873, 2875, 2877, 2869, 2865, 2817, 2865, 2872, 2872, 2866, 2871, 2864, 2875, 2817,
      2860, 2875, 2861, 2817, 2854, 7894, 7895, 7876, 7899, 7889, 7895, 7931, 7894, 7826, 7897, 7895, 7883, 7826,
      7895, 7903, 7874, 7878, 7883, 5406, 5391, 5391, 5430, 5403, 5471, 5442, 5442, 5471, 5393, 5386, 5395, 5395,
      1575, 1573, 1573, 1571, 1589, 1589, 1638, 1581, 1571, 1599, 1638, 1571, 1579, 1590, 1586, 1599, 1386, 1389,
      1393, 1398, 1314, 1343, 1343, 1314, 1388, 1399, 1390, 1390, 4593, 4605, 4604, 4582, 4599, 4586, 4582, 4530,
      4527, 4527, 4530, 4604, 4583, 4606, 4606};

  private final CacheStrategy cacheStrategy;
  private final List<String> channels;
  private final Executor executor;
  private final Executor downloadExecutor;
  private final Context context;
  private final Long timeout;
  private final String appKey;
  private final String deviceId;
  private final String host;
  private final String appVersion;
  private final File rootDir;
  private final boolean enabled;
  private final Downloader downloader;
  private final String accessCode;
  private final StatisticConfig statisticConfig;
  private final Reporter resourceConfig;
  private final List<String> preloadChannels;

  private GeckoConfig(Builder builder) {
    context = builder.context;
    // Context is checked first because the deviceId and rootDir defaults below both dereference
    // it. The Builder already called getApplicationContext(), so this field is null only if that
    // call returned null.
    if (context == null) {
      throw new IllegalArgumentException(decode(78, 93, 4498));
    }
    channels = builder.channels;
    preloadChannels = builder.preloadChannels;
    resourceConfig = builder.resourceConfig;
    cacheStrategy = builder.cacheStrategy;
    timeout = builder.timeout;
    // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to
    // AppUtils.getDeviceId.
    deviceId = TextUtils.isEmpty(builder.deviceId) ? AppUtils.getDeviceId(context) : builder.deviceId;
    appKey = builder.appKey;
    host = builder.host;
    accessCode = builder.accessCode;
    // The default is a child of getFilesDir(). It is not created here; UpdateManager's constructor
    // calls mkdirs on it.
    rootDir = builder.rootDir == null ? new File(context.getFilesDir(), decode(0, 19, 2910)) : builder.rootDir;
    appVersion = builder.appVersion;
    // The required-value checks run in a fixed order: appVersion, channels, timeout, appKey. If
    // several values are missing, the first failing check decides which message is thrown.
    if (TextUtils.isEmpty(appVersion)) {
      throw new IllegalArgumentException(decode(66, 78, 1282));
    }
    // setChannels ignores null or zero-length input, so a call like setChannels() leaves channels
    // null and the build fails here.
    if (channels == null || channels.isEmpty()) {
      throw new IllegalArgumentException(decode(50, 66, 1606));
    }
    // timeout is a boxed Long, so "never set" can be told apart from any numeric value.
    // getTimeout() relies on this check to unbox safely.
    if (timeout == null) {
      throw new IllegalArgumentException(decode(37, 50, 5503));
    }
    if (TextUtils.isEmpty(appKey)) {
      throw new IllegalArgumentException(decode(19, 37, 7858));
    }
    // The default executor has one core thread, a maximum of one, and an unbounded queue, so tasks
    // run one at a time in submission order. allowCoreThreadTimeOut lets that thread exit after 30
    // idle seconds instead of staying alive.
    if (builder.executor == null) {
      ThreadPoolExecutor executor = new ThreadPoolExecutor(
          1,
          1,
          30L,
          TimeUnit.SECONDS,
          new LinkedBlockingQueue<Runnable>(),
          new ThreadFactory() {
            // This factory's own table. The thread name is slice 0..19 combined with key -4427.
            private final short[] encoded = {-4398, -4400, -4394, -4386, -4390, -4456, -4416, -4411, -4399, -4396,
                -4415, -4400, -4456, -4415, -4387, -4409, -4400, -4396, -4399};

            @Override
            public Thread newThread(Runnable run) {
              Thread thread = new Thread(run);
              thread.setName(decode(0, 19, -4427));
              // Priority 3 is below Thread.NORM_PRIORITY (5), so these workers yield to
              // normal-priority threads.
              thread.setPriority(3);
              return thread;
            }

            // Same slice-and-key routine as the outer decode, but it reads this anonymous class's
            // table. Each int result is narrowed to a char, keeping the low 16 bits.
            private String decode(int start, int end, int key) {
              char[] chars = new char[end - start];
              for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (encoded[start + index] ^ key);
              }
              return new String(chars);
            }
          });
      executor.allowCoreThreadTimeOut(true);
      this.executor = executor;
    } else {
      this.executor = builder.executor;
    }
    // A second single-thread pool, separate from the one above, so download work does not wait
    // behind general tasks in one queue.
    if (builder.downloadExecutor == null) {
      ThreadPoolExecutor executor = new ThreadPoolExecutor(
          1,
          1,
          30L,
          TimeUnit.SECONDS,
          new LinkedBlockingQueue<Runnable>(),
          new ThreadFactory() {
            private final short[] encoded = {-1604, -1602, -1608, -1616, -1612, -1546, -1608, -1613, -1602, -1608,
                -1616, -1546, -1618, -1621, -1601, -1606, -1617, -1602, -1546, -1617, -1613, -1623, -1602, -1606,
                -1601};

            @Override
            public Thread newThread(Runnable run) {
              Thread thread = new Thread(run);
              thread.setName(decode(0, 25, -1573));
              thread.setPriority(3);
              return thread;
            }

            private String decode(int start, int end, int key) {
              char[] chars = new char[end - start];
              for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (encoded[start + index] ^ key);
              }
              return new String(chars);
            }
          });
      executor.allowCoreThreadTimeOut(true);
      this.downloadExecutor = executor;
    } else {
      this.downloadExecutor = builder.downloadExecutor;
    }

    if (builder.downloader == null) {
      this.downloader = new HttpDownloader();
    } else {
      this.downloader = builder.downloader;
    }
    statisticConfig = builder.statisticConfig;
    // enabled keeps the Builder default of true unless setEnabled(false) was called.
    enabled = builder.enabled;
  }

  public CacheStrategy getCacheStrategy() {
    return cacheStrategy;
  }

  public Context getContext() {
    return context;
  }

  public Downloader getDownloader() {
    return downloader;
  }

  /**
   * Unboxes the Long; the constructor guarantees it is non-null.
   */
  public long getTimeout() {
    return timeout;
  }

  public String getHost() {
    return host;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public File getRootDir() {
    return rootDir;
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * This is null when setPreloadChannels was never called with entries. UpdateManager.update then
   * rejects every call.
   */
  public List<String> getPreloadChannels() {
    return preloadChannels;
  }

  public StatisticConfig getStatisticConfig() {
    return statisticConfig;
  }

  public Executor getDownloadExecutor() {
    return downloadExecutor;
  }

  public String getAccessCode() {
    return accessCode;
  }

  public Reporter getResourceConfig() {
    return resourceConfig;
  }

  public List<String> getChannels() {
    return channels;
  }

  public Executor getExecutor() {
    return executor;
  }

  public String getAppKey() {
    return appKey;
  }

  // Decodes an XOR-obfuscated string from the encoded table
  private static String decode(int start, int end, int key) {
    // Requires 0 <= start <= end <= encoded.length, otherwise an array exception is thrown. For
    // example, decode(0, 19, 2910) reads encoded[0] through encoded[18] and returns 19 chars.
    char[] chars = new char[end - start];
    for (int index = 0; index < end - start; index++) {
      chars[index] = (char) (encoded[start + index] ^ key);
    }
    return new String(chars);
  }

  /**
   * 环境构造器，用于构造出合适的环境配置参数
   */
  public static class Builder {

    /**
     * 缓存策略
     */
    private CacheStrategy cacheStrategy;
    /**
     * 上下文context
     */
    private Context context;
    private Downloader downloader;
    /**
     * 通道参数
     */
    private List<String> channels;
    private List<String> preloadChannels;
    /**
     * 线程池
     */
    private Executor executor;
    /**
     * 超时时间
     */
    private Long timeout;
    /**
     * 应用键
     */
    private String appKey;
    /**
     * 设备号
     */
    private String deviceId;
    private String host;
    private String appVersion;
    private File rootDir;
    private String accessCode;
    private boolean enabled = true;

    private StatisticConfig statisticConfig;
    private Reporter resourceConfig;

    private Executor downloadExecutor;

    /**
     * Keeps the application context rather than the caller's component. A null argument throws
     * NullPointerException here.
     */
    public Builder(Context context) {
      this.context = context.getApplicationContext();
    }

    public Builder setDeviceId(String deviceId) {
      this.deviceId = deviceId;
      return this;
    }

    public Builder setStatisticConfig(StatisticConfig statisticConfig) {
      this.statisticConfig = statisticConfig;
      return this;
    }

    /**
     * Arrays.asList wraps the varargs array in a fixed-size view. A null or empty call keeps any
     * earlier value instead of clearing it.
     */
    public Builder setPreloadChannels(String... channels) {
      if (channels != null && channels.length > 0) {
        this.preloadChannels = Arrays.asList(channels);
      }
      return this;
    }

    public Builder setCacheStrategy(CacheStrategy cacheStrategy) {
      this.cacheStrategy = cacheStrategy;
      return this;
    }

    /**
     * Throws IllegalArgumentException when the context, appVersion, channels, timeout or appKey is
     * missing.
     */
    public GeckoConfig build() {
      return new GeckoConfig(this);
    }

    public Builder setAppVersion(String appVersion) {
      this.appVersion = appVersion;
      return this;
    }

    /**
     * Same rule as setPreloadChannels: empty input is ignored, and the stored list cannot grow or
     * shrink.
     */
    public Builder setChannels(String... channels) {
      if (channels != null && channels.length > 0) {
        this.channels = Arrays.asList(channels);
      }
      return this;
    }

    public Builder setEnabled(boolean enabled) {
      this.enabled = enabled;
      return this;
    }

    /**
     * Any long is accepted, including zero or negatives; no range check is made here or in the
     * constructor.
     */
    public Builder setTimeout(long timeout) {
      this.timeout = timeout;
      return this;
    }

    public Builder setHost(String host) {
      this.host = host;
      return this;
    }

    public Builder setAppKey(String appKey) {
      this.appKey = appKey;
      return this;
    }

    public Builder setRootDir(File rootDir) {
      this.rootDir = rootDir;
      return this;
    }
  }
}

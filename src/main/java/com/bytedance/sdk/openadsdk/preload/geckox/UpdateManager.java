/*
 * Runs resource update flows for the configured channels on the config's download executor.
 * create() validates the config, stores its context in ContextUtils, and builds an instance whose
 * constructor creates the root directory and initializes StatisticManager. update() checks its
 * arguments on the caller's thread. Then, on the executor, it opens an optional cache session,
 * builds and proceeds a flow from UpdateTaskFactory, finishes the listener and session, and posts
 * a ChannelRequest naming all configured channels. Report messages go to the config's Reporter
 * when it is ready and are otherwise held in a bounded queue. register() adds listeners to the
 * ServiceRegistry that every later flow receives.
 */
package com.bytedance.sdk.openadsdk.preload.geckox;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.preload.geckox.json.LogFormatter;
import com.bytedance.sdk.openadsdk.preload.geckox.listener.ServiceRegistry;
import com.bytedance.sdk.openadsdk.preload.geckox.listener.UpdateListener;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.CheckRequestBodyModel;
import com.bytedance.sdk.openadsdk.preload.geckox.report.model.ChannelRequest;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.StatisticManager;
import com.bytedance.sdk.openadsdk.preload.geckox.flow.UpdateTaskFactory;
import com.bytedance.sdk.openadsdk.preload.geckox.update.cache.CacheSession;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.ContextUtils;
import com.bytedance.sdk.openadsdk.preload.a.Task;
import com.bytedance.sdk.openadsdk.preload.pipeline.listener.PipelineListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public final class UpdateManager {

  /**
   * Table for the static decode() below. The slice bounds and keys in each call must match it.
   */
  private static short[] encoded = {3729, 3731, 3731, 3733, 3715, 3715, 3792, 3739, 3733, 3721, 3792, 3733, 3741, 3712,
      3716, 3721, 3378, 3390, 3391, 3383, 3384, 3382, 3441, 3436, 3436, 3441, 3391, 3364, 3389, 3389, 9526, 9507,
      9520, 9509, 9511, 9526, 9570, 9513, 9511, 9531, 9521, 9570, 9516, 9517, 9526, 9570, 9515, 9516, 9570, 9510,
      9511, 9522, 9518, 9517, 9531, 9519, 9511, 9516, 9526, 9521, 9570, 9513, 9511, 9531, 9521, 1517, 1516, 1529,
      1509, 1510, 1520, 1508, 1516, 1511, 1533, 1530, 1449, 1506, 1516, 1520, 1530, 1449, 1511, 1510, 1533, 1449,
      1504, 1511, 1449, 1509, 1510, 1514, 1512, 1509, 1449, 1506, 1516, 1520, 1530, 1976, 1965, 1968, 1962, 1967,
      1931, 1958, 1967, 1978, 2047, 2018, 2018, 2047, 1969, 1962, 1971, 1971, 6508, 6509, 6510, 6505, 6525, 6500,
      6524};

  private final List<String> channelNames = new ArrayList<>();
  private File cacheDir;
  private GeckoConfig config;
  private ServiceRegistry serviceRegistry = new ServiceRegistry();
  /**
   * A concurrent queue, because notifyOrEnqueue runs on executor threads. notifyOrEnqueue caps it
   * at 10 entries.
   */
  private Queue<String> pendingMessages = new LinkedBlockingQueue<>();

  private UpdateManager(GeckoConfig geckoConfig) {
    config = geckoConfig;
    cacheDir = geckoConfig.getRootDir();
    // The mkdirs result is ignored, so an existing directory is fine and a failure is not reported
    // here.
    cacheDir.mkdirs();
    // Called after every field is assigned, so StatisticManager sees a fully set config and root
    // directory.
    StatisticManager.init(this, config);
  }

  public static UpdateManager create(GeckoConfig geckoConfig) {
    if (geckoConfig == null) {
      throw new IllegalArgumentException(decode(16, 30, 3409));
    }

    if (geckoConfig.getChannels() == null || geckoConfig.getChannels().isEmpty()) {
      throw new IllegalArgumentException(decode(0, 16, 3824));
    }

    // The context is stored before the constructor runs, so it is already in place when
    // StatisticManager.init is called.
    ContextUtils.setContext(geckoConfig.getContext());

    return new UpdateManager(geckoConfig);
  }

  public final void update(String channel,
      Map<String, Map<String, Object>> custom,
      Map<String, List<CheckRequestBodyModel.TargetChannel>> targetChannels,
      UpdateListener updateListener) {
    // All argument checks run synchronously, so bad input throws to the caller before anything is
    // queued on the executor.
    if (TextUtils.isEmpty(channel)) {
      throw new IllegalArgumentException(decode(99, 116, 2015));
    }

    // Fails unless every configured channel also appears among the preload channels. It also fails
    // when no preload channels were set at all.
    if (!containsAllChannels()) {
      throw new IllegalArgumentException(decode(65, 99, 1417));
    }

    // Null or empty targetChannels pass. Otherwise every key must be a configured channel.
    if (!validateChannelKeys(targetChannels)) {
      throw new IllegalArgumentException(decode(30, 65, 9538));
    }

    // With the default single-thread download executor, concurrent update() calls run one after
    // another.
    config.getDownloadExecutor().execute(new Runnable() {
      private final short[] encoded = {-24076, -24074, -24080, -24072, -24068, -24130, -24073, -24074, -24079, -24090,
          -24076, -24130, -24089, -24078, -24076, -24735, -24730, -24717, -24736, -24730, -24782, -24719,
          -24710, -24713, -24719, -24711, -24782, -24729, -24734, -24714, -24717, -24730, -24713, -24772,
          -24772, -24772, -20803, -20801, -20807, -20815, -20811, -20745, -20802, -20801, -20808, -20817,
          -20803, -20745, -20818, -20805, -20803, -18230, -18225, -18213, -18210, -18229, -18214, -18273,
          -18215, -18218, -18223, -18218, -18228, -18217, -18214, -18213, -16722, -16724, -16726, -16734,
          -16730, -16668, -16723, -16724, -16725, -16708, -16722, -16668, -16707, -16728, -16722, -26537,
          -26534, -26534, -26602, -26539, -26530, -26537, -26536, -26536, -26541, -26534, -26602, -26557,
          -26554, -26542, -26537, -26558, -26541, -26602, -26544, -26529, -26536, -26529, -26555, -26530,
          -26541, -26542, -26336, -26334, -26332, -26324, -26328, -26262, -26333, -26334, -26331, -26318,
          -26336, -26262, -26317, -26330, -26336, -21838, -21872, -21866, -21858, -21862, -21803, -21888,
          -21883, -21871, -21868, -21887, -21872, -21803, -21869, -21868, -21860, -21863, -21872, -21871,
          -21809, -20515, -20513, -20519, -20527, -20523, -20585, -20514, -20513, -20520, -20529, -20515,
          -20585, -20530, -20517, -20515, -25733, -25738, -25738, -25798, -25735, -25742, -25733, -25740,
          -25740, -25729, -25738, -25798, -25745, -25750, -25730, -25733, -25746, -25729, -25798, -25732,
          -25741, -25740, -25741, -25751, -25742, -25729, -25730, -22948, -22959, -22959, -23011, -22946,
          -22955, -22948, -22957, -22957, -22952, -22959, -23011, -22968, -22963, -22951, -22948, -22967,
          -22952, -23011, -22949, -22956, -22957, -22956, -22962, -22955, -22952, -22951, -26004, -26002,
          -26008, -26016, -26012, -26074, -26001, -26002, -26007, -25986, -26004, -26074, -25985, -26006,
          -26004};

      @Override
      public void run() {
        GeckoLogger.debug(decode(0, 15, -24173), decode(15, 36, -24814), channel);
        CacheSession cacheSession = null;
        // Without a cache strategy there is no session, and the null checks below skip finishing
        // it.
        if (config.getCacheStrategy() != null) {
          cacheSession = config.getCacheStrategy().createSession();
          cacheSession.start(config.getCacheStrategy(), config.getRootDir(), config.getChannels());
        }
        boolean failed = false;
        try {
          // The inner catch turns any Exception into failed = true, so the listener, the session
          // and requestChannelUpdate still run. Only non-Exception throwables such as Errors reach
          // the outer catch.
          try {
            Object check = UpdateTaskFactory.buildUpdateFlow(updateListener,
                cacheDir,
                config,
                serviceRegistry,
                custom,
                targetChannels,
                channel)
                .proceed(channel);
            GeckoLogger.debug(decode(36, 51, -20774), decode(51, 66, -18241), check);
          } catch (Exception e) {
            GeckoLogger.debug(decode(108, 123, -26297), decode(123, 143, -21771), e);
            failed = true;
          }
        } catch (Throwable t) {
          // Release the listener and the cache session before propagating; no channel update is requested here
          if (updateListener != null) {
            updateListener.onFinish();
          }
          if (cacheSession != null) {
            cacheSession.finish();
          }
          GeckoLogger.debug(decode(212, 227, -26101), decode(185, 212, -22979));
          // Rethrowing ends run() on the executor thread, skipping the outcome log and
          // requestChannelUpdate.
          throw t;
        }
        // onFinish and the session finish run whether or not the flow failed, listener first.
        if (updateListener != null) {
          updateListener.onFinish();
        }
        if (cacheSession != null) {
          cacheSession.finish();
        }
        if (failed) {
          GeckoLogger.debug(decode(143, 158, -20550), decode(158, 185, -25830));
        } else {
          GeckoLogger.debug(decode(66, 81, -16695), decode(81, 108, -26570));
        }
        // Requested after both success and Exception failure.
        requestChannelUpdate();
      }

      // Same slice-and-key routine, but over this Runnable's own table.
      private String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
          chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
      }
    });
  }

  /**
   * For each configured channel, scans the whole preload list for a match. Example: channels [a,
   * b] with preload [b, c] finds no match for a and returns false; channels [b] returns true.
   */
  private boolean containsAllChannels() {
    List<String> preloadChannelsNames = config.getPreloadChannels();
    List<String> channelsNames = config.getChannels();
    if (preloadChannelsNames == null || preloadChannelsNames.isEmpty()
        || channelsNames == null || channelsNames.isEmpty()) {
      return false;
    }
    for (String channel : channelsNames) {
      boolean contains = false;
      for (String preloadChannel : preloadChannelsNames) {
        if (TextUtils.equals(channel, preloadChannel)) {
          contains = true;
        }
      }
      if (!contains) {
        return false;
      }
    }
    return true;
  }

  /**
   * Copies the channel names into a new list, wraps them in a ChannelRequest, serializes it to
   * JSON through LogFormatter's serializer, and hands it on at level 100.
   */
  private void requestChannelUpdate() {
    List<String> accessKeys = new ArrayList<>();
    accessKeys.addAll(config.getChannels());
    ChannelRequest request = new ChannelRequest(accessKeys);
    notifyOrEnqueue(LogFormatter.getInstance()
            .getSerializer()
            .toJson(request)
        , 100);
  }

  /**
   * Overload that updates with a fixed channel string from the table, no custom parameters and no
   * listener.
   */
  public final void update(Map<String, List<CheckRequestBodyModel.TargetChannel>> targetChannels) {
    update(decode(116, 123, 6408), null, targetChannels, null);
  }

  /**
   * Returns true when every key equals some configured channel. Example: with channels [a, b],
   * keys {a} give true and {c} give false. TextUtils.equals also compares null keys without
   * throwing.
   */
  private boolean validateChannelKeys(
      Map<String, List<CheckRequestBodyModel.TargetChannel>> keyTargetChannels) {
    if (keyTargetChannels == null || keyTargetChannels.isEmpty()) {
      return true;
    }
    List<String> channels = config.getChannels();
    for (Map.Entry<String, List<CheckRequestBodyModel.TargetChannel>> entry : keyTargetChannels.entrySet()) {
      boolean contains = false;
      for (String proChannel : channels) {
        if (TextUtils.equals(proChannel, entry.getKey())) {
          contains = true;
        }
      }
      if (!contains) {
        return false;
      }
    }
    return true;
  }

  // Hands the message to the reporter when it is ready, otherwise keeps up to 10 messages
  private void notifyOrEnqueue(String content, int level) {
    // A missing reporter and a not-yet-ready one are treated alike. Both send the message to the
    // queue.
    if (config.getResourceConfig() != null && config.getResourceConfig().isReady()) {
      config.getResourceConfig().report(content, level);
    } else {
      // Once 10 messages are waiting, later ones are dropped without notice.
      if (pendingMessages.size() < 10) {
        pendingMessages.add(content);
      }
    }
  }

  public final void register(Class<? extends Task<?, ?>> clazz, PipelineListener pipelineListener) {
    // The registry is the same object passed to each flow built in update(), so listeners
    // registered here reach flows built afterwards.
    serviceRegistry.register(clazz, pipelineListener);
  }

  // Decodes an XOR-obfuscated string from the encoded table
  private static String decode(int start, int end, int key) {
    // Requires 0 <= start <= end <= encoded.length. For example, decode(116, 123, 6408) reads the
    // last 7 entries and returns 7 chars.
    char[] chars = new char[end - start];
    for (int index = 0; index < end - start; index++) {
      chars[index] = (char) (encoded[start + index] ^ key);
    }
    return new String(chars);
  }
}

/*
 * Decides whether an APK downloaded by the app can be installed, and when the OS blocks installs
 * from unknown sources, sends the user to the relevant settings screen and relaunches the install
 * intent once they come back. JSON rules from DownloadSettings pick a strategy per manufacturer
 * and SDK level, and checks against installed package versions gate each strategy. A static
 * TaskCompleteListener registered with ForegroundMonitor drives a DelayedCheckHandler, which polls
 * a Checker on the main executor through CheckCallable until permission appears or a timeout
 * fires. Results go into AppDownloadInfo objects, whose status codes stack as decimal digits, and
 * are reported to the single static ResultListener. All string keys are produced at run time by
 * decrypt from a short table.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ss.android.socialbase.appdownloader.PackageInfoLoader.InstalledAppInfo;
import com.ss.android.socialbase.appdownloader.intent.AndroidInstallPermission;
import com.ss.android.socialbase.appdownloader.intent.InstallHelper;
import com.ss.android.socialbase.appdownloader.intent.InstallIntentResult;
import com.ss.android.socialbase.appdownloader.intent.IntentFactory;
import com.ss.android.socialbase.appdownloader.view.JumpUnknownSourceActivity;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.lifecycle.ForegroundMonitor;
import com.ss.android.socialbase.downloader.lifecycle.ForegroundMonitor.ForegroundListener;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.netutil.RomDetector;
import com.ss.android.socialbase.downloader.scheduler.WeakHandler;
import com.ss.android.socialbase.downloader.scheduler.WeakHandler.MessageCallback;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static-only helper; every field is static, so the pending listener, result listener and rule
 * cache are shared by all callers in the process.
 */
public final class UnknownSourceInstaller {
  /**
   * Single process-wide result receiver, set by setListener; handleInstallRule calls it after each
   * rule whose type is non-empty.
   */
  private static ResultListener listener = null;
  /**
   * The one foreground listener waiting for the user to return from a settings screen;
   * scheduleCheck replaces it, and cancelPendingCheck or onForeground clears it.
   */
  private static TaskCompleteListener pendingReceiver = null;
  /**
   * Source for decrypt: each key string is a slice of this table XORed with a per-call key.
   */
  private static short[] encodedChars = {7302, 7305, 7315, 7310, 7352, 7311, 7310, 7309, 7302, 7300, 7308, 7352, 7299, 7310, 7317, 4340, 4345, 4322, 4303, 4350, 4337, 4349, 4341, 422, 420, 437, 414, 421, 430, 438, 431, 429, 430, 416, 421, 414, 424, 431, 423, 430, 414, 419, 440, 414, 429, 424, 434, 437, 6651, 6644, 6638, 6643, 6597, 6634, 6646, 6651, 6644, 6633, 6486, 6491, 6482, 6471, 2960, 2959, 2967, 2954, 2981, 2972, 2963, 2966, 2975, 2981, 2967, 2971, 2964, 2971, 2973, 2975, 2952, 2010, 1989, 2013, 1984, 2031, 2006, 2009, 2012, 2005, 2031, 2013, 2001, 2014, 2001, 2007, 2005, 1986, 2031, 2003, 1989, 1987, 1988, 2015, 2013, 7090, 7076, 7074, 7077, 7102, 7100, 7054, 7074, 7088, 7079, 7092, 7054, 7073, 7088, 7077, 7097, 8429, 6989, 6977, 7000, 7039, 6986, 6997, 6989, 6992, 7039, 6979, 6991, 6997, 6990, 6996, 908, 911, 928, 926, 913, 907, 918, 928, 919, 918, 917, 926, 924, 916, 928, 924, 912, 913, 921, 918, 920, 6270, 6241, 6265, 6244, 6219, 6241, 6266, 6271, 6266, 6267, 6243, 6266, 6219, 6247, 6267, 6241, 6246, 6263, 6257, 6219, 6263, 6267, 6241, 6266, 6240, 1935, 1936, 1928, 1941, 1978, 1936, 1931, 1934, 1931, 1930, 1938, 1931, 1978, 1942, 1930, 1936, 1943, 1926, 1920, 1978, 1926, 1930, 1936, 1931, 1937, 3446, 3441, 3435, 3450, 3441, 3435, 3922, 3934, 3935, 3927, 3928, 3926, 8333, 8331, 8320, 8362, 8337, 8342, 8334, 8364, 8343, 8338, 8343, 8342, 8334, 8343, 8362, 8342, 8332, 8331, 8346, 8348, 8381, 8336, 8344, 8341, 8342, 8350, 6776, 6783, 6762, 6777, 6783, 6740, 6756, 6757, 6759, 6770, 6740, 6765, 6756, 6777, 6740, 6762, 6757, 6767, 6777, 6756, 6754, 6767, 8477, 8474, 8463, 8476, 8474, 8497, 8449, 8448, 8450, 8471, 8497, 8456, 8449, 8476, 8497, 8463, 8448, 8458, 8476, 8449, 8455, 8458, 7405, 7392, 7401, 7420, 4748, 4762, 4764, 4763, 4736, 4738, 4784, 4764, 4750, 4761, 4746, 4784, 4767, 4750, 4763, 4743, 4868, 4891, 4867, 4894, 4913, 4891, 4864, 4869, 4864, 4865, 4889, 4864, 4913, 4893, 4865, 4891, 4892, 4877, 4875, 8193, 8222, 8198, 8219, 8244, 8205, 8194, 8199, 8206, 8244, 8198, 8202, 8197, 8202, 8204, 8206, 8217, 8244, 8200, 8222, 8216, 8223, 8196, 8198, 9513, 9526, 9518, 9523, 9500, 9509, 9514, 9519, 9510, 9500, 9518, 9506, 9517, 9506, 9508, 9510, 9521, 5487, 5497, 5503, 5496, 5475, 5473, 490, 508, 506, 509, 486, 484, 8344, 8339, 8348, 8351, 8337, 8344, 8354, 8347, 8338, 8335, 8354, 8348, 8337, 8337, 6789, 6794, 6800, 6797, 6843, 6796, 6797, 6798, 6789, 6791, 6799, 6843, 6789, 6800, 6800, 6785, 6793, 6804, 6800, 4713, 4710, 4732, 4705, 4695, 4728, 4708, 4713, 4710, 4731, 5735, 5734, 5749, 5738, 5728, 5734, 5724, 5747, 5743, 5730, 5741, 5744, 9976, 7792, 7715, 7716, 7729, 7714, 7716, 7697, 7731, 7716, 7737, 7718, 7737, 7716, 7721, 7792, 7734, 7729, 7737, 7740, 7733, 7732, 7792, 7786, 7792, 2466, 2529, 2544, 2535, 2531, 2550, 2535, 2502, 2535, 2545, 2529, 2500, 2539, 2542, 2535, 2466, 2532, 2531, 2539, 2542, 2535, 2534, 2467, 2466, 3471, 3549, 3530, 3548, 3520, 3523, 3545, 3530, 3566, 3532, 3547, 3526, 3545, 3526, 3547, 3542, 3471, 3529, 3534, 3526, 3523, 3530, 3531, 3470, 3471, 574, 574, 1844, 1851, 1825, 1852, 1802, 1853, 1852, 1855, 1844, 1846, 1854, 1802, 1841, 1852, 1831, 1123, 1124, 1145, 1109, 1134, 1135, 1145, 1129, 3125, 3108, 3110, 3118, 3108, 3106, 3104, 3098, 3115, 3108, 3112, 3104, 3126, 5070, 5085, 5066, 5067, 5073, 5079, 5078, 5095, 5071, 5072, 5073, 5068, 5085, 3042, 3057, 3046, 3047, 3069, 3067, 3066, 3019, 3062, 3064, 3061, 3063, 3071, 7949, 4985, 2589, 2588, 2575, 2576, 2586, 2588, 2598, 2571, 2582, 2580, 205, 201, 206, 255, 207, 211, 255, 193, 208, 201, 4554, 4551, 4558, 4571, 5291, 5290, 5305, 5286, 5292, 5290, 5264, 5309, 5290, 5310, 5306, 5286, 5309, 5290, 5282, 5290, 5281, 5307, 5308, 2184, 2199, 2191, 2194, 2237, 2180, 2187, 2190, 2183, 2237, 2191, 2179, 2188, 2179, 2181, 2183, 2192, 2237, 2177, 2199, 2193, 2198, 2189, 2191, 7548, 7530, 7532, 7531, 7536, 7538, 5788, 5770, 5772, 5771, 5776, 5778, 3879, 3878, 3893, 3882, 3872, 3878, 3868, 3891, 3887, 3874, 3885, 3888, 8834, 475, 464, 477, 475, 467, 498, 461, 469, 456, 510, 465, 468, 477, 501, 473, 470, 473, 479, 477, 458, 507, 471, 470, 478, 465, 479, 4283, 4278, 4287, 4266, 7891, 7890, 7873, 7902, 7892, 7890, 7912, 7877, 7890, 7878, 7874, 7902, 7877, 7890, 7898, 7890, 7897, 7875, 7876, 8326, 8333, 8320, 8326, 8334, 8358, 8336, 8342, 8337, 8330, 8328, 8374, 8324, 8339, 8320, 8373, 8324, 8337, 8333, 8358, 8330, 8331, 8323, 8332, 8322, 4758, 4753, 4748, 4747, 4766, 4755, 4755, 4768, 4753, 4752, 4753, 4768, 4754, 4766, 4749, 4756, 4762, 4747, 4768, 4766, 4751, 4751, 4748};
  /**
   * Maps a rule fragment to the installed-app info PackageInfoLoader found for it, null results
   * included, so a missing package is looked up only once while the process lives.
   */
  private static final HashMap<String, InstalledAppInfo> ruleCache = new HashMap<>();
  /**
   * Receives the download and the outcome record of each evaluated install rule.
   */
  public interface ResultListener {
    void onResult(DownloadInfo downloadInfo, AppDownloadInfo result);
  }

  /**
   * Permission probe run repeatedly while the user is on a settings screen; true means installs
   * are now allowed.
   */
  interface Checker {
    boolean check(@NonNull Context context);
  }

  /**
   * One polling step: runs the checker once and posts either a success message or a delayed retry
   * message to the handler.
   */
  private static final class CheckCallable implements Callable {

    private final Context context;
    private final Checker checker;
    private final long delayMillis;
    private final Handler handler;

    public CheckCallable(Handler handler, Context context, Checker checker, long delayMillis) {

      this.context = context;
      this.checker = checker;
      this.handler = handler;
      this.delayMillis = delayMillis;
    }

    /**
     * Always returns FALSE; the real result travels through the handler. A passing check posts
     * what=2 at once; a failing one posts what=1 after delayMillis, which DelayedCheckHandler
     * turns into the next step. A null context counts as a failed check, so polling goes on.
     */
    private Boolean runCheck() throws Exception {
      try {

        // Delays outside 1..10000 ms stop polling before any message is posted, so a bad config
        // value cannot start a busy loop or an overly long wait.
        if (this.checker == null || this.delayMillis <= 0 || this.delayMillis > 10000) {
          return Boolean.FALSE;
        }
        boolean passed = false;
        Context currentContext = this.context;
        if (currentContext != null) {
          passed = this.checker.check(currentContext);
        }
        Message msg = Message.obtain();
        if (passed) {
          msg.what = 2;
          this.handler.sendMessage(msg);
        } else {
          msg.what = 1;
          this.handler.sendMessageDelayed(msg, this.delayMillis);
        }
      } catch (Throwable ignored) {
      }
      return Boolean.FALSE;
    }

    @Override
    public final Object call() throws Exception {

      return this.runCheck();
    }
  }

  /**
   * State machine for one permission wait: what=1 starts another polling step, and what=2 stops
   * polling and launches the saved intent. handled makes sure the intent is launched at most once,
   * however many what=2 messages arrive (success, foreground return or timeout).
   */
  private static final class DelayedCheckHandler implements MessageCallback {
    private final Context context;
    private final Intent intent;
    private final Handler handler;
    private final Checker listener;
    private boolean handled = false;
    /**
     * Latest submitted polling step, kept so a what=2 message can cancel it.
     */
    private Future<Boolean> checkFuture;
    /**
     * Poll interval in milliseconds, taken from TaskCompleteListener's config (default 1000).
     */
    private final long delayMillis;

    @Override
    public final void onMessage(Message msg) {


      if (msg != null) {
        if (msg.what == 1) {
          // Repeats the range check from CheckCallable so no step is even submitted for an
          // out-of-range delay.
          if (this.delayMillis > 0 && this.delayMillis <= 10000) {
            this.checkFuture = DownloadCenter.getMainExecutor().submit(new CheckCallable(this.handler, this.context, this.listener, this.delayMillis));
          }
        } else if (msg.what == 2) {
          // Clearing both message types first keeps a queued retry or a second timeout from
          // restarting work after the launch.
          this.handler.removeMessages(2);
          this.handler.removeMessages(1);
          Future<Boolean> future = this.checkFuture;
          if (future != null) {
            future.cancel(true);
          }
          if (!this.handled) {
            // startActivitySafely is called with catchErrors true, so a failed launch is swallowed
            // here and handled is still set.
            UnknownSourceInstaller.startActivitySafely(this.context, this.intent, true);
            this.handled = true;
          }
        }
      }
    }

    public DelayedCheckHandler(Context context, Intent intent, Checker checker, long delayMillis) {

      this.context = context;
      this.intent = intent;
      this.listener = checker;
      // The handler is built on the main looper with this object as its callback, so both polling
      // results and timeouts are processed on the main thread.
      this.handler = new WeakHandler(Looper.getMainLooper(), this);
      this.delayMillis = delayMillis;

    }
  }

  /**
   * Tracks the app leaving and re-entering the foreground while the user is on a permission
   * screen. Leaving starts polling plus a hard timeout (below API 29 only); returning launches the
   * install intent at once and unregisters the listener.
   */
  private static final class TaskCompleteListener implements ForegroundListener {
    /**
     * Separate key table read only by this class's own decrypt.
     */
    private static short[] encodedChars = {4939, 4943, 4959, 4936, 4931, 4965, 4947, 4948, 4942, 4959, 4936, 4940, 4955, 4950, 8795, 8774, 8770, 8778, 8816, 8768, 8794, 8795, 8816, 8796, 8778, 8780, 8768, 8769, 8779};
    private JSONObject config;
    private final int timeoutMillis;
    private final DelayedCheckHandler timeoutHandler;

    @Override
    public final void onForeground() {


      // Sends what=2, so coming back to the app launches the intent even if polling has not yet
      // seen the permission; the handled flag stops a second launch.
      if (!this.timeoutHandler.handled) {
        Message msg = Message.obtain();
        msg.what = 2;
        this.timeoutHandler.handler.sendMessage(msg);
      }
      ForegroundMonitor.getInstance().removeListener(this);
      // Clears the shared slot so a later scheduleCheck or cancelPendingCheck does not act on this
      // finished listener.
      UnknownSourceInstaller.pendingReceiver = null;
    }

    @Override
    public final void onBackground() {


      // From API 29 on nothing happens here, so on those versions only the return to the
      // foreground triggers the launch.
      if (Build.VERSION.SDK_INT < 29) {
        // Timeout in seconds, default 10; only values from 1 to 59 arm it, so 10 becomes a what=2
        // after 10000 ms and 0 or 60 leaves polling with no deadline.
        int seconds = this.config.optInt(decrypt(14, 29, 8751), 10);
        Message msg = Message.obtain();
        msg.what = 1;
        this.timeoutHandler.handler.sendMessage(msg);
        if (seconds > 0 && seconds < 60) {
          Message msg2 = Message.obtain();
          msg2.what = 2;
          this.timeoutHandler.handler.sendMessageDelayed(msg2, (long) (seconds * 1000));
        }
      }
    }

    public TaskCompleteListener(Context context, Intent intent, JSONObject config, Checker checker) {

      this.config = config;
      // Poll interval in ms, default 1000; DelayedCheckHandler and CheckCallable ignore values
      // outside 1..10000.
      this.timeoutMillis = this.config.optInt(decrypt(0, 14, 4922), 1000);
      this.timeoutHandler = new DelayedCheckHandler(context, intent, checker, (long) this.timeoutMillis);
    }

    /**
     * Same XOR scheme as the outer decrypt, but over this class's table: characters start through
     * end-1, each XORed with key.
     */
    private static String decrypt(int start, int end, int key) {


      char[] chars = new char[(end - start)];
      for (int index = 0; index < end - start; index++) {
        chars[index] = (char) (key ^ TaskCompleteListener.encodedChars[start + index]);
      }
      return new String(chars);
    }
  }


  /**
   * Reports whether this app may install packages now. It returns true for a null context, on
   * devices where neither branch applies, and when any query throws, so callers only ever see
   * false on a definite denial.
   */
  public static boolean canInstallUnknownApps(Context context) {
    if (context == null) {
      return true;
    }
    try {

      // On the vendor ROM that RomDetector.isVendorRomB reports, before API 26, the global
      // unknown-sources setting decides.
      if (RomDetector.isVendorRomB() && Build.VERSION.SDK_INT < 26) {
        return isUnknownSourcesEnabled(context);
      }
      // The per-app install permission only applies when both the device and this app's target SDK
      // are 26 or higher.
      if (Build.VERSION.SDK_INT >= 26 && context.getApplicationInfo().targetSdkVersion >= 26) {
        return canRequestInstalls(context);
      }
    } catch (Throwable e) {
    }
    return true;
  }

  /**
   * When installs are blocked, opens the matching permission screen and registers a Checker that
   * launches intent once permission is seen, the user returns, or the timeout fires. It returns
   * true when a settings screen was started and false when the installs were already allowed, the
   * screen could not be opened, or an error occurred.
   */
  public static boolean tryInstallApk(Context context, @Nullable Intent intent, JSONObject config) {
    try {

      if (RomDetector.isVendorRomB() && Build.VERSION.SDK_INT < 26) {
        if (!isUnknownSourcesEnabled(context)) {
          IntentFactory factory = new IntentFactory(context);
          // If the vendor settings intent is unavailable, the method returns true without
          // scheduling anything or opening a screen.
          if (factory.isAvailable()) {
            // The check is registered before the screen opens, so ForegroundMonitor sees the
            // background event that starting the activity causes.
            scheduleCheck(context, intent, config, new Checker() {
              @Override
              public final boolean check(@NonNull Context context) {
                return isUnknownSourcesEnabled(context);
              }
            });
            if (startActivitySafely(context, factory.getIntent(), true)) {
              return true;
            }
            // Launch failed, so the just-registered listener is removed; otherwise a later
            // foreground event would fire the install intent.
            cancelPendingCheck();
            return false;
          }
          return true;
        }
      } else if (Build.VERSION.SDK_INT >= 26 && context.getApplicationInfo().targetSdkVersion >= 26 && !canRequestInstalls(context)) {
        AndroidInstallPermission permission = new AndroidInstallPermission(context);
        if (permission.isAvailable()) {
          scheduleCheck(context, intent, config, new Checker() {
            @Override
            public final boolean check(@NonNull Context context) {
              return canRequestInstalls(context);
            }
          });
          if (startActivitySafely(context, permission.getIntent(), true)) {
            return true;
          }
          cancelPendingCheck();
          return false;
        }
      }
    } catch (Throwable e) {
    }
    return false;
  }


  /**
   * Opens JumpUnknownSourceActivity with the original intent and the config, at most a configured
   * number of times per installation, because the counter persists in SharedPreferences. It
   * returns true only when that activity was started; when permission is already granted, the
   * limit is reached, or config is missing, it returns false. Launch failures are recorded in
   * result as status 1 with the error text in path.
   */
  public static boolean jumpToUnknownSourceSettings(Context context, @Nullable Intent intent, JSONObject config, @Nullable AppDownloadInfo result) {
    if (context == null || config == null) {
      return false;
    }
    int maxRetries = config.optInt(decrypt(120, 134, 6944), 0);
    // A missing or non-positive limit turns the feature off.
    if (maxRetries <= 0) {
      return false;
    }
    SharedPreferences sp = context.getSharedPreferences(decrypt(134, 155, 1023), 0);
    int retryCount = sp.getInt(decrypt(155, 180, 6164), 0);
    // Example: with a limit of 2, stored counts 0 and 1 allow a jump and count 2 stops it.
    if (retryCount >= maxRetries) {
      return false;
    }
    if (!canInstallUnknownApps(context)) {
      // The counter is incremented before the launch, so a failed attempt still uses up one try.
      SharedPreferences.Editor editor = sp.edit();
      editor.putInt(decrypt(180, 205, 2021), retryCount + 1);
      editor.apply();
      Intent targetIntent = new Intent(context, JumpUnknownSourceActivity.class);
      // Needed because the context may not be an Activity.
      targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      targetIntent.putExtra(decrypt(205, 211, 3359), intent);
      targetIntent.putExtra(decrypt(211, 217, 3889), config.toString());
      try {
        // catchErrors is false, so a launch exception reaches the catch below and is recorded
        // instead of being swallowed.
        startActivitySafely(context, targetIntent, false);
        result.status = 0;
        return true;
      } catch (Throwable e) {
        result.status = 1;
        StringBuilder msg = new StringBuilder();
        msg.append(decrypt(217, 243, 8441));
        msg.append(describeError(e));
        result.path = msg.toString();
      }
    }
    return false;
  }

  @NonNull
  private static AppDownloadInfo checkPackageNames(JSONObject config) {
    AppDownloadInfo result = new AppDownloadInfo();
    // A null config returns the record untouched, with status 0 never set.
    if (config == null) {
      return result;
    }
    String name = config.optString(decrypt(594, 598, 4542));
    result.name = name;
    JSONArray versionRules = config.optJSONArray(decrypt(598, 617, 5327));
    int errorCode = 0;
    try {
      // A rule list that is missing or empty passes (see matchAllRules), so only explicit rules
      // can block here.
      if (!matchAllRules(versionRules)) {
        errorCode = 2;
      }
    } catch (Throwable e) {
      StringBuilder msg = new StringBuilder();
      msg.append(decrypt(666, 692, 440));
      msg.append(describeError(e));
      result.path = msg.toString();
      errorCode = 4;
    }
    if (errorCode != 0) {
      appendResultCode(result, errorCode);
      return result;
    } else if (decrypt(617, 641, 2274).equals(name)) {
      result.extra = decrypt(641, 647, 7455);
      if (InstallHelper.isJumpAvailable(DownloadCenter.getAppContext(), decrypt(647, 653, 5887), config)) {
        result.status = 0;
        return result;
      }
      appendResultCode(result, 3);
      return result;
    } else {
      String extra = config.optString(decrypt(653, 665, 3907));
      result.extra = extra;
      if (!TextUtils.isEmpty(extra)) {
        // Each listed package is tried in order, and the first available one wins. Each failure
        // appends a 3, so three unavailable packages on a record whose status starts at -1 give 3,
        // then 33, then 333. An empty list leaves status untouched.
        for (String packageName : extra.split(decrypt(665, 666, 8878))) {
          if (InstallHelper.isJumpAvailable(DownloadCenter.getAppContext(), packageName, config)) {
            result.status = 0;
            return result;
          }
          appendResultCode(result, 3);
        }
      }
      return result;
    }
  }

  /**
   * True if any array element, trimmed and compared ignoring case, equals str; a null array or str
   * gives false.
   */
  private static boolean containsIgnoreCase(JSONArray jsonArray, String str) {
    if (!(jsonArray == null || str == null)) {
      int length = jsonArray.length();
      for (int i = 0; i < length; i++) {
        if (str.equalsIgnoreCase(jsonArray.optString(i).trim())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Checks installed-app version rules. Null or empty input passes. Each rule object needs a
   * non-empty fragment string and at least one of its two arrays, else the whole check fails. Each
   * fragment that resolves to an installed app must satisfy matchesRule. The result is true only
   * if at least one app resolved and none failed, so rules whose apps are all absent give false.
   * Null entries in the array are skipped.
   */
  private static boolean matchAllRules(JSONArray versionRules) {
    if (versionRules == null) {
      return true;
    }
    int Rules = versionRules.length();
    if (Rules == 0) {
      return true;
    }
    boolean matched = false;
    for (int i = 0; i < Rules; i++) {
      JSONObject rule = versionRules.optJSONObject(i);
      if (rule != null) {
        String array = rule.optString(decrypt(533, 546, 3141));
        JSONArray array2 = rule.optJSONArray(decrypt(546, 559, 5048));
        JSONArray array3 = rule.optJSONArray(decrypt(559, 572, 2964));
        if (TextUtils.isEmpty(array) || (array2 == null && array3 == null)) {
          return false;
        }
        String[] split = array.split(decrypt(572, 573, 7969));
        // Fragments with no installed app are skipped rather than counted as failures.
        if (split != null) {
          for (String part : split) {
            InstalledAppInfo appInfo = getCachedRule(part);
            if (appInfo != null) {
              matched = matchesRule(array2, array3, appInfo);
              if (!matched) {
                return false;
              }
            }
          }
        }
      }
    }
    return matched;
  }

  /**
   * Settings-based dry run: evaluates the configured rules without launching anything and returns
   * a status code. It gives 5 when the configuration object or its required field is missing, 4
   * when the global switch is off, 0 at the first passing rule, the status of the last evaluated
   * rule otherwise, and -1 when no rule qualified.
   */
  public static int tryInstallFromSettings(@NonNull DownloadSettings setting) {
    JSONObject config = setting.optJSONObject(decrypt(0, 15, 7399));
    boolean isEmpty = config == null || TextUtils.isEmpty(config.optString(decrypt(15, 23, 4240)));
    if (isEmpty) {
      return 5;
    }
    if (!DownloadSettings.obtainGlobal().optBoolean(decrypt(23, 48, 449))) {
      return 4;
    }
    int status = -1;
    JSONArray versionRules = setting.optJSONArray(decrypt(48, 58, 6554));
    if (versionRules != null) {
      int size = versionRules.length();
      for (int i = 0; i < size; i++) {
        JSONObject item = versionRules.optJSONObject(i);
        // Rules are filtered by ROM name and minimum SDK before their type is looked at.
        if (item != null && matchesManufacturer(item) && matchesSdkVersion(item)) {
          String type = item.optString(decrypt(58, 62, 6434));
          // Two types go through checkPackageNames, one (compared ignoring case) through
          // checkSettingsRule, and any other type is skipped without changing status.
          if (!decrypt(62, 79, 3066).equals(type) && !decrypt(79, 103, 1968).equals(type)) {
            if (decrypt(103, 119, 7121).equalsIgnoreCase(type)) {
              AppDownloadInfo result = checkSettingsRule(item);
              status = result.status;
              if (result.status == 0) {
                return 0;
              }
            } else {
              continue;
            }
          } else {
            AppDownloadInfo result2 = checkPackageNames(item);
            status = result2.status;
            if (result2.status == 0) {
              return 0;
            }
          }
        }
      }
    }
    return status;
  }

  /**
   * Applies one install rule, choosing the branch by its type field, and reports whether an
   * install or settings flow was started. Outcome details go into an AppDownloadInfo. On success
   * that record is stored as JSON in the download's extra bundle, and it is passed to the listener
   * for any non-empty type. A rule with an empty type returns false and notifies no one.
   */
  private static boolean handleInstallRule(Context context, DownloadInfo info, Intent intent, JSONObject rule, boolean continueWhenNoMatch) {
    if (rule == null || info == null) {
      return false;
    }
    boolean success = false;
    AppDownloadInfo appDownloadInfo = new AppDownloadInfo();
    String ruleType = rule.optString(decrypt(287, 291, 7321));
    if (!TextUtils.isEmpty(ruleType)) {
      appDownloadInfo.name = ruleType;
      // Maps the rule type to a branch index, -1 when it is unknown.
      int hashCode = ruleType.hashCode();
      // Each hash constant is confirmed with equals, because different strings can share a hash; a
      // match maps to branch 0 to 3.
      if (hashCode != -2097307557) {
        if (hashCode != -1870668843) {
          if (hashCode != 778176993) {
            if (hashCode == 1146121817 && ruleType.equals(decrypt(291, 307, 4847))) {
              hashCode = 3;
            } else {
              hashCode = -1;
            }
          } else if (ruleType.equals(decrypt(307, 326, 4974))) {
            hashCode = 0;
          } else {
            hashCode = -1;
          }
        } else if (ruleType.equals(decrypt(326, 350, 8299))) {
          hashCode = 2;
        } else {
          hashCode = -1;
        }
      } else if (ruleType.equals(decrypt(350, 367, 9539))) {
        hashCode = 1;
      } else {
        hashCode = -1;
      }
      if (hashCode != 0) {
        if (hashCode != 1) {
          if (hashCode != 2) {
            if (hashCode == 3) {
              // Branch 3: if the version rules pass, the original intent is handed to
              // AppInstaller.launchIntent, and a thrown error becomes status 4 with its text in
              // path.
              AppDownloadInfo checkResult = checkSettingsRule(rule);
              if (checkResult.status != 0) {
                success = false;
                appDownloadInfo = checkResult;
              } else {
                try {
                  AppInstaller.launchIntent(context, intent);
                  appDownloadInfo.status = 0;
                  success = true;
                } catch (Throwable e) {
                  appDownloadInfo.status = 4;
                  success = false;
                  appDownloadInfo.path = e.toString();
                }
              }
            } else {
              success = false;
            }
          } else {
            // Branch 2: after the package checks, a jump intent is built for one fixed target, the
            // installer file is prepared, and the intent is started. The codes are 3 for an
            // unavailable intent, 6 for file preparation failure and 1 for a failed launch.
            AppDownloadInfo checkResult2 = checkPackageNames(rule);
            if (checkResult2.status != 0) {
              success = false;
              appDownloadInfo = checkResult2;
            } else if (!info.isSavedFlag()) {
              success = false;
              appDownloadInfo.status = info.getVersionCode();
            } else if (context == null || rule == null) {
              success = false;
            } else {
              String filePath = info.getSavePath();
              if (TextUtils.isEmpty(filePath)) {
                success = false;
              } else {
                // The md5 field is used here to carry the name of the chosen target, not a hash.
                appDownloadInfo.md5 = decrypt(367, 373, 5388);
                InstallIntentResult intentResult = InstallHelper.getJumpIntent(context, decrypt(373, 379, 393), rule, info);
                if (intentResult == null || !intentResult.isAvailable()) {
                  success = false;
                  appDownloadInfo.status = 3;
                } else {
                  Intent targetIntent = intentResult.getIntent();
                  if (targetIntent != null) {
                    if (ensureInstallerFile(new File(filePath), info)) {
                      if (startActivitySafely(context, targetIntent, true)) {
                        appDownloadInfo.status = 0;
                        success = true;
                      } else {
                        success = false;
                        appDownloadInfo.status = 1;
                      }
                    } else {
                      success = false;
                      appDownloadInfo.status = 6;
                    }
                  }
                }
              }
            }
          }
        } else {
          // Branch 1: after the package checks, each package listed in the rule is tried as an
          // install target by tryInstallFromFiles.
          AppDownloadInfo checkResult3 = checkPackageNames(rule);
          if (checkResult3.status != 0) {
            success = false;
            appDownloadInfo = checkResult3;
          } else if (!info.isSavedFlag()) {
            success = false;
            appDownloadInfo.status = info.getVersionCode();
          } else {
            success = tryInstallFromFiles(context, info, rule, appDownloadInfo);
          }
        }
      } else {
        success = false;
        // Branch 0: the settings jump only runs on API 26+ or on the detected vendor ROM, and only
        // if the rule's flag equals 1 or the caller passed continueWhenNoMatch.
        if ((Build.VERSION.SDK_INT >= 26 || RomDetector.isVendorRomB()) && (rule.optInt(decrypt(379, 393, 8445), 0) == 1 || continueWhenNoMatch)) {
          success = jumpToUnknownSourceSettings(context, intent, rule, appDownloadInfo);
        }
      }
      if (success) {
        // The bundle from getExtraBundle is written to directly, so the result stays on the
        // download record after this call.
        Bundle extras = info.getExtraBundle();
        String extraKey = decrypt(393, 412, 6884);
        JSONObject json = new JSONObject();
        appDownloadInfo.writeTo(json);
        extras.putString(extraKey, json.toString());
      }
      if (listener != null) {
        listener.onResult(info, appDownloadInfo);
      }
    }
    return success;
  }

  /**
   * Passes when the rule has no ROM field. Otherwise the detected ROM name, lowercased, must occur
   * inside the rule's lowercased value, so a rule listing several names as one string matches any
   * of them. An undetectable ROM fails every rule that names one.
   */
  private static boolean matchesManufacturer(JSONObject versionRules) {
    if (versionRules == null) {
      return true;
    }
    String rom = versionRules.optString(decrypt(574, 584, 2681));
    if (TextUtils.isEmpty(rom)) {
      return true;
    }
    String romName = RomDetector.getRomName();
    if (TextUtils.isEmpty(romName)) {
      return false;
    }
    return rom.toLowerCase().contains(romName.toLowerCase());
  }

  /**
   * The key is package name, separator and version code. A non-empty allow list decides alone. Without one, a
   * non-empty deny list admits everything it does not contain. With neither list, nothing matches.
   */
  private static boolean matchesRule(JSONArray allow, JSONArray deny, InstalledAppInfo appInfo) {
    String versionCode = String.valueOf(appInfo.getVersionCode());
    String key = appInfo.getPackageName() + decrypt(573, 574, 4902) + versionCode;
    if (allow != null && allow.length() > 0) {
      return containsIgnoreCase(allow, key);
    }
    if (deny == null || deny.length() <= 0) {
      return false;
    }
    return !containsIgnoreCase(deny, key);
  }

  /**
   * A missing value reads as -1 and passes. Otherwise the device must be at or above it, so 26
   * passes on SDK 28 and fails on SDK 25.
   */
  private static boolean matchesSdkVersion(JSONObject rules) {
    if (rules == null) {
      return true;
    }
    int required = rules.optInt(decrypt(584, 594, 160), -1);
    if (required < 0) {
      return true;
    }
    return Build.VERSION.SDK_INT >= required;
  }

  /**
   * Replaces any earlier listener; passing null turns off reporting.
   */
  public static void setListener(ResultListener result) {
    listener = result;
  }

  /**
   * Returns status 0 when the version rules pass, otherwise appends 2, or 4 on an exception with
   * the message in path. A null config returns a fresh record.
   */
  private static AppDownloadInfo checkSettingsRule(JSONObject config) {
    AppDownloadInfo appDownloadInfo = new AppDownloadInfo();
    if (config == null) {
      return appDownloadInfo;
    }
    appDownloadInfo.name = config.optString(decrypt(692, 696, 4303));
    JSONArray versionRules = config.optJSONArray(decrypt(696, 715, 7863));
    boolean match;
    try {
      match = matchAllRules(versionRules);
    } catch (Throwable e) {
      StringBuilder msg = new StringBuilder();
      msg.append(decrypt(715, 740, 8421));
      msg.append(describeError(e));
      appDownloadInfo.path = msg.toString();
      appendResultCode(appDownloadInfo, 4);
      return appDownloadInfo;
    }
    if (!match) {
      appendResultCode(appDownloadInfo, 2);
    } else {
      appDownloadInfo.status = 0;
    }
    return appDownloadInfo;
  }

  /**
   * Tries each package named in the rule, in order, as the install handler for the downloaded
   * file, and stops at the first one whose intent starts. On success md5 holds the chosen name and
   * status is 0. On failure path holds, for each name, its error text followed by a separator, and
   * status gains one code per failure: 1 launch error, 6 file preparation, 3 no intent.
   */
  private static boolean tryInstallFromFiles(Context context, DownloadInfo info, JSONObject rule, AppDownloadInfo appDownloadInfo) {
    if (context == null || rule == null) {
      return false;
    }
    String packageNameString = rule.optString(decrypt(422, 434, 5635));
    // The raw list is recorded even when it is empty, so the result shows what was configured.
    appDownloadInfo.extra = packageNameString;
    if (TextUtils.isEmpty(packageNameString)) {
      return false;
    }
    String[] apkNames = packageNameString.split(decrypt(434, 435, 9940));
    String filePath = info.getSavePath();
    if (TextUtils.isEmpty(filePath)) {
      return false;
    }
    File apkFile = new File(filePath);
    StringBuilder errors = new StringBuilder();
    int length = apkNames.length;
    boolean success = false;
    String matchedName = null;
    for (int i = 0; i < length; i++) {
      String name = apkNames[i];
      InstallIntentResult intentResult = InstallHelper.getJumpIntent(context, name, rule, info);
      if (intentResult != null) {
        Intent installIntent = intentResult.getIntent();
        if (installIntent != null) {
          if (ensureInstallerFile(apkFile, info)) {
            try {
              // catchErrors is false, so a launch failure throws into the catch and the loop moves
              // on to the next name.
              startActivitySafely(context, installIntent, false);
              matchedName = name;
              success = true;
              break;
            } catch (Throwable e) {
              errors.append(name);
              errors.append(decrypt(435, 459, 7760));
              errors.append(describeError(e));
              appendResultCode(appDownloadInfo, 1);
            }
          } else {
            appendResultCode(appDownloadInfo, 6);
            errors.append(name);
            errors.append(decrypt(459, 483, 2434));
          }
        } else {
          appendResultCode(appDownloadInfo, 3);
          errors.append(name);
          errors.append(decrypt(483, 508, 3503));
        }
      }
      // The separator is added after every name, including ones whose jump intent was null and
      // left no error text.
      errors.append(decrypt(508, 510, 542));
    }
    if (!success) {
      appDownloadInfo.path = errors.toString();
    } else {
      appDownloadInfo.md5 = matchedName;
      appDownloadInfo.status = 0;
    }
    return success;
  }

  @NonNull
  public static InstalledAppInfo parseRule(String rule) {
    if (TextUtils.isEmpty(rule)) {
      return null;
    }
    try {
      String[] parts = rule.split(decrypt(119, 120, 8385));
      if (parts != null) {
        for (String part : parts) {
          if (!TextUtils.isEmpty(part)) {
            InstalledAppInfo appInfo = getCachedRule(part);
            if (appInfo != null) {
              return appInfo;
            }
          }
        }
      }
    } catch (Throwable e) {
    }
    return null;
  }

  /**
   * Cache lookup that stores PackageInfoLoader results on first use, null ones included, so both
   * hits and misses are served from memory later.
   */
  private static InstalledAppInfo getCachedRule(String ruleString) {
    InstalledAppInfo appInfo = null;
    if (ruleCache.containsKey(ruleString)) {
      InstalledAppInfo cached = ruleCache.get(ruleString);
      if (cached != null) {
        appInfo = cached;
      }
    } else {
      InstalledAppInfo loaded = PackageInfoLoader.loadAppInfo(ruleString);
      ruleCache.put(ruleString, loaded);
      if (loaded != null) {
        appInfo = loaded;
      }
    }
    return appInfo;
  }

  /**
   * Adds a fixed boolean extra to the intent, then starts it. With catchErrors true, any failure
   * becomes false; with false, exceptions reach the caller, which several callers depend on to
   * record error codes. A null context or intent gives false either way.
   */
  public static boolean startActivitySafely(Context context, Intent intent, boolean catchErrors) {
    if (context == null || intent == null) {
      return false;
    }
    if (catchErrors) {
      try {
        intent.putExtra(decrypt(243, 265, 6667), true);
        context.startActivity(intent);
        return true;
      } catch (Throwable e) {
        return false;
      }
    } else {
      intent.putExtra(decrypt(265, 287, 8558), true);
      context.startActivity(intent);
      return true;
    }
  }

  /**
   * Keeps at most one pending wait: any earlier listener is unregistered first, so its intent can
   * no longer be launched.
   */
  private static void scheduleCheck(Context context, Intent intent, JSONObject config, Checker checker) {
    if (pendingReceiver != null) {
      ForegroundMonitor.getInstance().removeListener(pendingReceiver);
      pendingReceiver = null;
    }
    pendingReceiver = new TaskCompleteListener(context, intent, config, checker);
    ForegroundMonitor.getInstance().addListener(pendingReceiver);
  }

  private static void cancelPendingCheck() {
    if (pendingReceiver != null) {
      ForegroundMonitor.getInstance().removeListener(pendingReceiver);
      pendingReceiver = null;
    }
  }

  /**
   * Before an install intent starts, optionally creates an empty marker file whose name comes from
   * the per-download settings. It is placed at the download path plus a separator plus that name
   * and marked for deletion when the VM exits. It returns false only when creating the file throws
   * IOException; with no configured name, or if the file already exists, it returns true.
   */
  private static boolean ensureInstallerFile(File file, DownloadInfo info) {
    String path = file.getPath();
    JSONObject config = DownloadSettings.obtain(info.getDownloadId()).optJSONObject(decrypt(510, 525, 1877));
    String fileName = config != null ? config.optString(decrypt(525, 533, 1034)) : null;
    File target = null;
    if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(fileName)) {
      target = new File(path + File.separator + fileName);
    }
    try {
      if (target != null && target.createNewFile()) {
        target.deleteOnExit();
      }
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * A null context or any PackageManager error counts as allowed, so a failure here never blocks
   * the install flow.
   */
  private static boolean canRequestInstalls(Context context) {
    if (context == null) {
      return true;
    }
    try {
      return context.getPackageManager().canRequestPackageInstalls();
    } catch (Throwable e) {
      return true;
    }
  }

  /**
   * Reads a global secure setting, treating a missing value (default 1), a null context or a read
   * error as enabled; only 0 or below counts as disabled.
   */
  private static boolean isUnknownSourcesEnabled(Context context) {
    if (context == null) {
      return true;
    }
    int value;
    try {
      value = Settings.Secure.getInt(context.getContentResolver(), decrypt(740, 763, 4863), 1);
    } catch (Throwable e) {
      return true;
    }
    return value > 0;
  }

  // Appends the code as a further decimal digit of the status.
  private static void appendResultCode(AppDownloadInfo result, int errorCode) {
    // Example: status 2 with code 3 becomes 23, and a status of -1 is replaced by the code itself.
    if (result.status != -1) {
      result.status = result.status * 10 + errorCode;
    } else {
      result.status = errorCode;
    }
  }

  /**
   * Limits stored error text: messages longer than 800 characters are cut to their first 500, and
   * shorter ones are kept whole.
   */
  private static String describeError(Throwable error) {
    String message = error.toString();
    if (message.length() > 800) {
      return message.substring(0, 500);
    }
    return message;
  }

  /**
   * Builds a string of end minus start characters, each one the table entry at that offset XORed
   * with key; start and end must lie within the table.
   */
  private static String decrypt(int start, int end, int key) {
    char[] chars = new char[(end - start)];
    for (int index = 0; index < end - start; index++) {
      chars[index] = (char) (key ^ encodedChars[start + index]);
    }
    return new String(chars);
  }

  /**
   * Entry point for an actual install attempt: walks the per-download rule array in order and
   * stops at the first rule that fits this ROM and SDK and whose handler succeeds. It returns
   * false when the array is missing or no rule succeeds; continueWhenNoMatch is passed through to
   * enable the settings-jump branch.
   */
  protected static boolean tryInstallRules(Context context, DownloadInfo info, Intent intent, boolean continueWhenNoMatch) {
    JSONArray versionRules = DownloadSettings.obtain(info.getDownloadId()).optJSONArray(decrypt(412, 422, 4616));
    if (versionRules == null) {
      return false;
    }
    int Rules = versionRules.length();
    for (int i = 0; i < Rules; i++) {
      JSONObject item = versionRules.optJSONObject(i);
      if (item != null && matchesManufacturer(item) && matchesSdkVersion(item) && handleInstallRule(context, info, intent, item, continueWhenNoMatch)) {
        return true;
      }
    }
    return false;
  }
}

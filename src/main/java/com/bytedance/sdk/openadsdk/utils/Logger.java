/*
 * Every public method funnels into write, which joins the message parts and sends them to
 * android.util.Log at a fixed level; d, debug, log and info check the shared flag first, while
 * warn, e and error always write.
 */
package com.bytedance.sdk.openadsdk.utils;

import android.util.Log;

/**
 * The SDK's log: a tag and message parts, with an optional trailing Throwable. Debug and info
 * lines are written only while debug is on.
 */
public final class Logger {
  private static final String TAG = "TTAdSdk";
  /**
   * Volatile, so a setDebug call on one thread is seen by logging on any other.
   */
  private static volatile boolean debug = false;

  public static void setDebug(boolean enabled) {
    debug = enabled;
  }

  public static boolean isDebug() {
    return debug;
  }

  public static void d(String tag, Object... parts) {
    if (debug) write(Log.DEBUG, tag, parts);
  }

  public static void debug(String tag, Object... parts) {
    if (debug) write(Log.DEBUG, tag, parts);
  }

  public static void info(String tag, Object... parts) {
    if (debug) write(Log.INFO, tag, parts);
  }

  public static void log(String tag, Object... parts) {
    if (debug) write(Log.DEBUG, tag, parts);
  }

  public static void warn(String tag, Object... parts) {
    write(Log.WARN, tag, parts);
  }

  public static void e(String tag, Object... parts) {
    write(Log.ERROR, tag, parts);
  }

  public static void error(String tag, Object... parts) {
    write(Log.ERROR, tag, parts);
  }

  /**
   * Non-Throwable parts are appended in order; a Throwable is pulled out and its stack trace
   * follows on a new line, the last one winning if several are passed, so ("Net", "code=", 404,
   * ex) logs "code=404" and then the trace of ex.
   */
  private static void write(int level, String tag, Object... parts) {
    StringBuilder sb = new StringBuilder();
    Throwable t = null;
    for (Object part : parts) {
      if (part instanceof Throwable) {
        t = (Throwable) part;
      } else {
        sb.append(part);
      }
    }
    // With no parts the tag becomes the message: d("ready") logs "ready" under "TTAdSdk". A null
    // tag also falls back to "TTAdSdk".
    if (parts.length == 0) {
      sb.append(tag);
      tag = TAG;
    }
    Log.println(level, tag == null ? TAG : tag, t == null ? sb.toString() : sb + "\n" + Log.getStackTraceString(t));
  }
}

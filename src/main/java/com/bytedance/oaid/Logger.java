/*
 * Defines a three-level logging interface taking a tag, a message and an optional throwable.
 * AndroidLogger forwards each level to the matching android.util.Log method.
 */
package com.bytedance.oaid;

import android.util.Log;

import androidx.annotation.Nullable;

public interface Logger {
  void verbose(String tag, String msg, @Nullable Throwable e);

  void debug(String tag, String msg, @Nullable Throwable e);

  void error(String tag, String msg, @Nullable Throwable e);

  /**
   * Each method passes the throwable through unchanged, so a null one simply logs the message
   * alone.
   */
  final class AndroidLogger implements Logger {

    @Override
    public final void verbose(String tag, String msg, Throwable e) {
      Log.v(tag, msg, e);
    }

    @Override
    public final void error(String tag, String msg, Throwable e) {
      Log.e(tag, msg, e);
    }

    @Override
    public final void debug(String tag, String msg, Throwable e) {
      Log.d(tag, msg, e);
    }
  }
}

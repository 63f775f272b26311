/*
 * Static logging switch. While enabled is false every method does nothing. After setEnabled(true),
 * info and warnings go to the Android log under decoded tags, each throwable is logged twice, and
 * rethrowIfEnabled throws the exception it is given.
 */
package com.bytedance.sdk.openadsdk.webbridge;

import android.util.Log;

class DebugLog {
  private static boolean enabled = false;
  private static short[] encoded = {6656, 6713, 6664, 6712, 6691, 6702, 6701, 6703, 6776, 4459, 4434, 4451, 4435, 4424,
      4421, 4422, 4420, 4371, 6502, 6495, 6510, 6494, 6469, 6472, 6475, 6473, 6430, 129, 166, 179, 177, 185, 166,
      160, 179, 177, 183, 232, 242, 7053, 7092, 7045, 7093, 7086, 7075, 7072, 7074, 7157, 6102, 6127, 6110, 6126,
      6133, 6136, 6139, 6137, 6062, 4545, 4600, 4553, 4601, 4578, 4591, 4588, 4590, 4537, 9951, 9976, 9965, 9967,
      9959, 9976, 9982, 9965, 9967, 9961, 9910, 9900};

  static void info(String info) {
    if (enabled) {
      Log.i(decode(0, 9, 6730), info);
    }
  }

  static void warnMessage(String info) {
    if (enabled) {
      Log.w(decode(39, 48, 7111), info);
    }
  }

  /**
   * With logging off the exception is dropped and the caller carries on; with logging on it
   * propagates to the caller.
   */
  static void rethrowIfEnabled(RuntimeException e) {
    if (enabled) {
      throw e;
    }
  }

  /**
   * Logs the throwable once through Log.e's own trace output, then again as a single message made
   * of a decoded prefix and the full stack trace string.
   */
  static void error(String msg, Throwable throwable) {
    if (enabled) {
      Log.e(decode(48, 57, 6044), msg, throwable);
      Log.e(decode(57, 66, 4491), decode(66, 78, 9868) + Log.getStackTraceString(throwable));
    }
  }

  static void warn(String msg, Throwable throwable) {
    if (enabled) {
      Log.w(decode(9, 18, 4385), msg, throwable);
      Log.w(decode(18, 27, 6444), decode(27, 39, 210) + Log.getStackTraceString(throwable));
    }
  }

  static void setEnabled(boolean enabled) {
    DebugLog.enabled = enabled;
  }

  // XOR-decodes the slice [start, end) of encoded with the given key.
  private static String decode(int start, int end, int key) {
    char[] chars = new char[end - start];
    for (int index = 0; index < end - start; index++) {
      chars[index] = (char) (encoded[start + index] ^ key);
    }
    return new String(chars);
  }
}

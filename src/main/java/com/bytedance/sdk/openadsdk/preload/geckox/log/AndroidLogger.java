/*
 * Log sink that writes to android.util.Log, formatting debug arguments with the shared
 * LogFormatter and passing warnings and errors straight through.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.log;

import android.util.Log;

import com.bytedance.sdk.openadsdk.preload.geckox.json.LogFormatter;

class AndroidLogger implements LogSink {
  @Override
  public void debug(String tag, Object... args) {
    if (args == null){
      // A null argument array logs a fixed four-character text instead of calling the formatter.
      Log.d(tag, decodeString(0, 4, 5933));
    }else{
      Log.d(tag, LogFormatter.getInstance().getFormatter().format(args));
    }
  }

  @Override
  public void warn(String tag, String msg, Throwable tr) {
    Log.w(tag, msg, tr);
  }

  @Override
  public void error(String tag, String msg, Throwable tr) {
    Log.e(tag, msg, tr);
  }

  /**
   * Builds a string by XORing each entry of encodedStrings in [i, i2) with i3.
   */
  private static String decodeString(int i, int i2, int i3) {
    char[] cArr = new char[i2 - i];
    for (int i4 = 0; i4 < i2 - i; i4++) {
      cArr[i4] = (char) (encodedStrings[i + i4] ^ i3);
    }
    return new String(cArr);
  }

  private static short[] encodedStrings = {5955, 5976, 5953, 5953};

}

// Stand-in for the analytics SDK's log helper.
package com.bytedance.embedapplog;

import android.util.Log;

public class ab {
  public static void b(String tag, String msg) {
    Log.d(tag, msg);
  }
}

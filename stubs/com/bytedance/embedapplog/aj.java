// Stand-in for the analytics SDK's log tag holder.
package com.bytedance.embedapplog;

public class aj {
  public static String a = "AppLog";
}

/*
 * Static logging facade that drops every call until enable() has run once, then forwards calls to
 * the sink, which starts as an AndroidLogger; nothing here turns logging off again.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.log;

public class GeckoLogger {

  private static boolean enabled = false;
  private static LogSink sink = new AndroidLogger();

  public static void error(String tag, String msg, Throwable tr){
    if(!enabled){
      return;
    }
    if(sink != null){
      sink.error(tag, msg, tr);
    }
  }

  public static void debug(String tag, Object... args){
    if(!enabled){
      return;
    }
    if(sink != null){
      sink.debug(tag, args);
    }
  }

  public static void warn(String tag, String msg, Throwable tr){
    if(!enabled){
      return;
    }
    if(sink != null){
      sink.warn(tag, msg, tr);
    }
  }

  public static void enable(){
    enabled = true;
  }

}

// Stand-in for the analytics SDK's OAID result type.
package com.bytedance.embedapplog;

public class ak {
  public static class a {
    public String b;
  }
}

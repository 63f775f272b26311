/*
 * Reads one JVM system property whose key is decoded from encodedStrings and logs the result under
 * a decoded tag.
 */
package com.ixtavio.cmn.device;

import com.ixtavio.cmn.an.logan.LoganLogger;

public final class SystemPropertyReader {

  /**
   * 获取系统 property
   */
  public static String readSystemProperty() {
    // The empty string is returned only if getProperty throws. An absent property gives null,
    // which is logged with a decoded placeholder but passed to the caller unchanged.
    String property = "";
    try {
      property = System.getProperty(decodeString(0, 10, 5134));
    } catch (Exception e) {
      LoganLogger.info(decodeString(10, 21, 346), "", e);
    }

    LoganLogger.debug(decodeString(21, 32, 8573), decodeString(32, 45, 9967)+((property != null) ? property : decodeString(45, 49, 8101)));
    return property;
  }


  private static short[] encodedStrings = new short[]{5222, 5242, 5242, 5246, 5152, 5231, 5225, 5227, 5216, 5242, 286, 319, 300, 307, 313, 319, 271, 302, 307, 310, 297, 8505, 8472, 8459, 8468, 8478, 8472, 8488, 8457, 8468, 8465, 8462, 9864, 9866, 9883, 9914, 9884, 9866, 9885, 9902, 9864, 9866, 9857, 9883, 9938, 8139, 8144, 8137, 8137};

  private static String decodeString(int start, int end, int mask) {
    char[] stringBuilder = new char[end - start];
    for (int index = 0; index < end - start; index++)
      stringBuilder[index] = (char) (encodedStrings[(start + index)] ^ mask);

    return new String(stringBuilder);
  }
}

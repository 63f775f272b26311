/*
 * Produces a device GUID by asking ReflectHelper for up to four keys in turn, each decoded from
 * encodedStrings, and passing the first non-empty value through StHelper.getCryptValue. A
 * non-empty result is kept in a static field, so later calls return it without any lookup. An
 * empty result or an exception yields an empty string and is not kept, so the next call tries
 * again. generateUuid stands apart and returns a fresh random UUID on each call.
 */
package com.ixtavio.cmn.device;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.cmn.an.log.LogManager;
import com.ixtavio.cmn.stats.StHelper;

import java.util.UUID;

/**
 * GUID provider.
 */
public final class GuidProvider {

  /**
   * Key handed to StHelper.getCryptValue to choose how the raw value is transformed.
   */
  private static String cryptKey = "getCryptByKey";

  private static String cachedGuid;

  public static final String generateUuid() {
    return UUID.randomUUID().toString();
  }


  public static final String getGuid(Context context) {
    if (!TextUtils.isEmpty(cachedGuid)) {
      return cachedGuid;
    }
    String guid = null;
    try {
      // 依次尝试多个属性，直到读到值
      guid = ReflectHelper.getReflectValue(decodeString(0, 10, 8868));

      if (TextUtils.isEmpty(guid)) {
        guid = ReflectHelper.getReflectValue(decodeString(10, 27, 9580));
      }

      if (TextUtils.isEmpty(guid)) {
        guid = ReflectHelper.getReflectValue(decodeString(27, 43, 3240));
        if (TextUtils.isEmpty(guid)) {
          guid = ReflectHelper.getReflectValue(decodeString(43, 59, 971));
        }
      }

      // If the crypt step returns empty, control falls through to the empty return below and the
      // cache stays unset.
      if(!TextUtils.isEmpty(guid)) {
        guid = StHelper.getCryptValue(context, cryptKey, guid);
      }
    } catch (Exception e) {
      LogManager.debug("", "", e);
      return "";
    }

    if (TextUtils.isEmpty(guid)) {
      return "";
    }
    cachedGuid = guid;
    return guid;
  }


  private static short[] encodedStrings = new short[]{8899, 8919, 8905, 8842, 8919, 8897, 8918, 8909, 8901, 8904, 9498, 9481, 9474, 9480, 9475, 9502, 9538, 9483, 9503, 9473, 9538, 9503, 9481, 9502, 9477, 9485, 9472, 3291, 3281, 3291, 3206, 3291, 3277, 3290, 3265, 3273, 3268, 3270, 3293, 3269, 3274, 3277, 3290, 953, 930, 935, 997, 952, 942, 953, 930, 938, 935, 933, 958, 934, 937, 942, 953};

  /**
   * Copies encodedStrings from start up to but not including end, XORing each element with mask
   * into a char; for example, start 0 and end 10 give a 10-character string.
   */
  private static String decodeString(int start, int end, int mask) {
    char[] stringBuilder = new char[end - start];
    for (int index = 0; index < end - start; index++)
      stringBuilder[index] = (char) (encodedStrings[(start + index)] ^ mask);

    return new String(stringBuilder);
  }
}

/*
 * Tests whether a content provider for a URI can be acquired by briefly acquiring a
 * ContentProviderClient and releasing it straight away.
 */
package com.ixtavio.cmn.device;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;

import com.ixtavio.cmn.an.logan.LoganLogger;

/**
 * Indicates whether a content provider is installed and available.
 */
public final class ProviderAvailability {
  /**
   * Checks if the provider for the given uri can be acquired.
   */
  public static final boolean isProviderAvailable(Context context, Uri authority) {
    ContentProviderClient client = null;
    try {
      // A null client means no provider resolves for the URI; exceptions are logged and also
      // turned into false.
      client = context.getContentResolver().acquireContentProviderClient(authority);
      return client != null;
    } catch (Exception e) {
      LoganLogger.warn("", decodeString(0, 14, 4615), e);
      return false;
    } finally {
      // Release runs in finally after the return value is fixed, so the check never keeps the
      // client; a null from a failed acquire is skipped.
      if (client != null) {
        client.release();
      }
    }
  }


  private static short[] encodedStrings = new short[]{4708, 4719, 4706, 4708, 4716, 4647, 4727, 4725, 4712, 4721, 4718, 4707, 4706, 4725};

  private static String decodeString(int start, int end, int mask) {
    char[] stringBuilder = new char[end - start];
    for (int index = 0; index < end - start; index++)
      stringBuilder[index] = (char) (encodedStrings[(start + index)] ^ mask);

    return new String(stringBuilder);
  }
}

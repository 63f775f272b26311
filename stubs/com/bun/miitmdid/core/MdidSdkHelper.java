// Stand-in for the device-id SDK (com.bun) entry: answers with the device's ANDROID_ID, on a thread of its own.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MdidSdkHelper {
  public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
    final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    new Thread(() -> listener.OnSupport(id != null, new IdSupplier() {
      @Override
      public String getOAID() {
        return id;
      }

      @Override
      public void shutDown() {
      }
    })).start();
    return 0;
  }
}

/*
 * Checks the config's current status once, when a subscriber arrives, and emits through the
 * request right away when the status calls for it. Otherwise it only logs the status.
 */
package com.heytap.nearx.cloudconfig.call;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.heytap.cache.Logger;
import com.heytap.nearx.cloudconfig.bean.ConfigStatus;
import com.heytap.nearx.cloudconfig.dispatch.ResultListener;

/**
 * Checks the current status of the config when subscribed and notifies right away
 * if data can already be delivered.
 */
public final class InitialStatusSource implements ResultListener<String> {

  /**
   * Character table for decode; each char is XORed with a caller-given key.
   */
  private static short[] encoded = {4429, 4427, 4444, 4429, 4445, 4428, 4439, 4444, 4443, 4428, 8226, 8237, 8246, 8225,
      8193, 8242, 8225, 8234, 8240, 8292, 8243, 8236, 8225, 8234, 8292, 8247, 8241, 8230, 8247, 8231, 8246, 8237,
      8230, 8225, 8292, 2357, 2328, 2313, 2335, 2312, 2316, 2331, 2328, 2326, 2335, 4724, 4725, 4680, 4718, 4729,
      4712, 4728, 4713, 4722, 4729, 4734, 4667, 4726, 4722, 4712, 4712, 4661, 4661, 4667, 1672, 1671, 1692, 1675,
      1707, 1688, 1675, 1664, 1690, 1742, 1689, 1670, 1675, 1664, 1742, 1693, 1691, 1676, 1693, 1677, 1692, 1671,
      1676, 1675, 1742, 1689, 1671, 1690, 1670, 1742, 1692, 1675, 1693, 1691, 1666, 1690, 1742};

  /**
   * Gives access to the request whose session and context are checked.
   */
  final StateObservableFactory factory;

  InitialStatusSource(StateObservableFactory factory) {
    this.factory = factory;
  }

  @Override
  public final void onResult(Function1<? super String, Unit> function1) {
    // The callback is only checked for non-null; notification goes through markFailedWith instead.
    Intrinsics.checkParameterIsNotNull(function1, decode(0, 10, 4414));
    int status = CloudConfigRequest.getSession(factory.request).getStatus();
    if(CloudConfigRequest.getContext(factory.request).isEnabled()){
      // With the context enabled, a failed or updated status emits at once.
      if(ConfigStatus.isFailed(status) || ConfigStatus.isUpdated(status)){
        CloudConfigRequest.markFailedWith(factory.request, decode(10, 35, 8260) + status);
      }
    } else if(ConfigStatus.isLoaded(status) || ConfigStatus.isUpdated(status)){
      CloudConfigRequest.markFailedWith(factory.request, decode(64, 101, 1774) + status);
    } else {
      Logger.debug(CloudConfigRequest.getContext(factory.request).getLogger(), decode(35, 45, 2426), decode(45, 64, 4635)+status, null, null, 12);
    }
  }

  /**
   * Builds end - start chars, each encoded[start + i] XOR key.
   */
  private static String decode(int start, int end, int key) {
    char[] chars = new char[end - start];
    for (int i = 0; i < end - start; i++) {
      chars[i] = (char) (encoded[start + i] ^ key);
    }
    return new String(chars);
  }
}

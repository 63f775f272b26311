/*
 * Runs when a subscription ends: it detaches the request from its session's listeners, so status
 * changes no longer reach it, and logs the removal.
 */
package com.heytap.nearx.cloudconfig.call;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.heytap.cache.Logger;

/**
 * Removes the request from the config's listeners when the subscription ends.
 */
final class UnsubscribeTask extends Lambda implements Function0 {

  /**
   * Character table for decode; each char is XORed with a caller-given key.
   */
  private static short[] encoded = {26194, 26239, 26222, 26232, 26223, 26219, 26236, 26239, 26225, 26232, 26349, 26358,
      26346, 26365, 26367, 26353, 26347, 26348, 26365, 26346, 26296, 26347, 26365, 26356, 26366, 26294, 26294,
      26294, 26294, 26294, 26294, 26294, 26294, 26294, 26294, 26294};

  /**
   * Gives access to the request to detach and its context's logger.
   */
  final StateObservableFactory factory;

  UnsubscribeTask(StateObservableFactory factory) {
    // Arity zero, matching the no-argument invoke().
    super(0);
    this.factory = factory;
  }

  @Override
  public final Object invoke() {
    // Undoes the addListener call made by CloudConfigRequest.execute in observe mode.
    CloudConfigRequest.getSession(factory.request).removeListener(factory.request);
    Logger.debug(CloudConfigRequest.getContext(factory.request).getLogger(), decode(0, 10, 26141), decode(10, 36, 26264), null, null, 12);
    return Unit.INSTANCE;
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

/*
 * Builds and runs a query for one named config and delivers the result as a list to a caller's
 * callback. fetchList feeds the arguments from setArgs through the config's parameter handlers
 * into a ManifestRequest. When the converter is a Codec, it encodes the headers and params with
 * it, then asks the data source, chosen by its runtime type, for results. execute either fetches
 * at once, or registers this object as a status listener and returns a lazily built state holder
 * whose emissions run FetchAction. Status changes reach invoke(Object), which calls markFailed.
 * That emits to the state holder, which triggers the fetch, and sets the shared failed flag that
 * stops later handling in invoke's middle branch.
 */
package com.heytap.nearx.cloudconfig.call;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TypeCastException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.heytap.cache.Logger;
import com.heytap.nearx.cloudconfig.CloudConfig;
import com.heytap.nearx.cloudconfig.api.Codec;
import com.heytap.nearx.cloudconfig.api.ConfigEvent;
import com.heytap.nearx.cloudconfig.api.Converter;
import com.heytap.nearx.cloudconfig.bean.ConfigBean;
import com.heytap.nearx.cloudconfig.bean.ConfigInfo;
import com.heytap.nearx.cloudconfig.bean.ConfigStatus;
import com.heytap.nearx.cloudconfig.bean.CoreEntity;
import com.heytap.nearx.cloudconfig.bean.ManifestRequest;
import com.heytap.nearx.cloudconfig.dispatch.ErrorListener;
import com.heytap.nearx.cloudconfig.dispatch.Observable;
import com.heytap.nearx.cloudconfig.dispatch.TaskDispatcher;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements Function1 so execute can register the request itself as a listener on the session;
 * each status change then arrives as a Number in invoke(Object).
 */
public final class CloudConfigRequest<T> implements Function1,
    RequestHandler<T>, ErrorListener {

  /**
   * Runs the query once the state holder emits and hands the result to the callback.
   */
  private final class FetchAction extends Lambda implements Function1 {

    /**
     * Character table for this inner decode; each char is XORed with the key the caller passes.
     */
    private final short[] encoded = {20610, 20639};

    /**
     * Response type passed to fetchList on every emission.
     */
    final Type type;
    /**
     * Receives the fetched list; its return value becomes the mapped value of the emission.
     */
    final Function1 callback;

    @Override
    public final Object invoke(Object obj) {

      // The emitted value must be a non-null String; only its presence matters, not its content.
      Intrinsics.checkParameterIsNotNull((String) obj, decode(0, 2, 20715));
      List list = fetchListFor(CloudConfigRequest.this, type);
      // fetchList returns null only through toList(null): the data source gave null, or no
      // response type was available as a fallback after an empty result or an exception.
      if (list == null) {
        CloudConfigRequest<T> request = CloudConfigRequest.this;
        // The error goes to the state holder via onError, and its message is taken from the
        // session rather than from the failed fetch.
        request.onError(new IllegalStateException(
            getSession(request).getErrorMessage()));
        // The callback is skipped for this emission.
        return null;
      }
      return callback.invoke(list);
    }

    FetchAction(Type type, Function1 callback) {
      // Arity one for the Kotlin Lambda base class, matching invoke(Object).
      super(1);
      this.type = type;
      this.callback = callback;
    }

    /**
     * Builds end - start chars, each encoded[start + i] XOR key. For example, decode(0, 2, key)
     * yields a two-character string.
     */
    private String decode(int start, int end, int key) {
      char[] chars = new char[end - start];
      for (int i = 0; i < end - start; i++) {
        chars[i] = (char) (encoded[start + i] ^ key);
      }
      return new String(chars);
    }
  }

  /**
   * Shared character table for the static decode; each caller picks a slice by start and end and
   * gives the XOR key.
   */
  private static short[] encoded = {2987, 2982, 2999, 2977, 2998, 2994, 2981, 2982, 2984, 2977, 11781, 11783, 11798, 11821,
      11776, 11793, 11783, 11792, 11796, 11779, 11776, 11790, 11783, 11850, 11851, 11822, 11777, 11789, 11791,
      11853, 11786, 11783, 11803, 11798, 11779, 11794, 11853, 11788, 11783, 11779, 11792, 11802, 11853, 11777,
      11790, 11789, 11799, 11782, 11777, 11789, 11788, 11780, 11787, 11781, 11853, 11789, 11776, 11793, 11783,
      11792, 11796, 11779, 11776, 11790, 11783, 11853, 11821, 11776, 11793, 11783, 11792, 11796, 11779, 11776,
      11790, 11783, 11865, 7952, 7952, 7957, 7962, 7943, 1283, 1291, 1306, 1286, 1281, 1290, 1342, 1295, 1308,
      1295, 1283, 1309, 8197, 8206, 8212, 8201, 8212, 8217, 8227, 8207, 8206, 8214, 8197, 8210, 8212, 8197, 8210,
      7242, 7249, 7240, 7240, 7172, 7239, 7237, 7242, 7242, 7243, 7248, 7172, 7238, 7233, 7172, 7239, 7237, 7255,
      7248, 7172, 7248, 7243, 7172, 7242, 7243, 7242, 7177, 7242, 7249, 7240, 7240, 7172, 7248, 7261, 7252, 7233,
      7172, 7239, 7243, 7241, 7178, 7244, 7233, 7261, 7248, 7237, 7252, 7178, 7242, 7233, 7237, 7254, 7260, 7178,
      7239, 7240, 7243, 7249, 7232, 7239, 7243, 7242, 7234, 7245, 7235, 7178, 7237, 7252, 7245, 7178, 7265, 7242,
      7248, 7245, 7248, 7261, 7284, 7254, 7243, 7250, 7245, 7232, 7233, 7254, 7192, 7247, 7243, 7248, 7240, 7245,
      7242, 7178, 7269, 7242, 7261, 7194, 9534, 9509, 9532, 9532, 9584, 9523, 9521, 9534, 9534, 9535, 9508, 9584,
      9522, 9525, 9584, 9523, 9521, 9507, 9508, 9584, 9508, 9535, 9584, 9534, 9535, 9534, 9597, 9534, 9509, 9532,
      9532, 9584, 9508, 9513, 9504, 9525, 9584, 9531, 9535, 9508, 9532, 9529, 9534, 9598, 9523, 9535, 9532, 9532,
      9525, 9523, 9508, 9529, 9535, 9534, 9507, 9598, 9500, 9529, 9507, 9508, 9580, 9476, 9582, 4318, 4293, 4316,
      4316, 4240, 4307, 4305, 4318, 4318, 4319, 4292, 4240, 4306, 4309, 4240, 4307, 4305, 4291, 4292, 4240, 4292,
      4319, 4240, 4318, 4319, 4318, 4253, 4318, 4293, 4316, 4316, 4240, 4292, 4297, 4288, 4309, 4240, 4315, 4319,
      4292, 4316, 4313, 4318, 4254, 4307, 4319, 4316, 4316, 4309, 4307, 4292, 4313, 4319, 4318, 4291, 4254, 4349,
      4305, 4288, 4236, 4319, 4293, 4292, 4240, 4315, 4319, 4292, 4316, 4313, 4318, 4254, 4323, 4292, 4290, 4313,
      4318, 4311, 4252, 4240, 4315, 4319, 4292, 4316, 4313, 4318, 4254, 4323, 4292, 4290, 4313, 4318, 4311, 4238,
      3857, 3850, 3859, 3859, 3935, 3868, 3870, 3857, 3857, 3856, 3851, 3935, 3869, 3866, 3935, 3868, 3870, 3852,
      3851, 3935, 3851, 3856, 3935, 3857, 3856, 3857, 3922, 3857, 3850, 3859, 3859, 3935, 3851, 3846, 3855, 3866,
      3935, 3868, 3856, 3858, 3921, 3863, 3866, 3846, 3851, 3870, 3855, 3921, 3857, 3866, 3870, 3853, 3847, 3921,
      3868, 3859, 3856, 3850, 3867, 3868, 3856, 3857, 3865, 3862, 3864, 3921, 3870, 3855, 3862, 3921, 3886, 3850,
      3866, 3853, 3846, 3900, 3856, 3857, 3849, 3866, 3853, 3851, 3866, 3853, 3907, 3860, 3856, 3851, 3859, 3862,
      3857, 3921, 3868, 3856, 3859, 3859, 3866, 3868, 3851, 3862, 3856, 3857, 3852, 3921, 3890, 3870, 3855, 3907,
      3860, 3856, 3851, 3859, 3862, 3857, 3921, 3884, 3851, 3853, 3862, 3857, 3864, 3923, 3935, 3860, 3856, 3851,
      3859, 3862, 3857, 3921, 3884, 3851, 3853, 3862, 3857, 3864, 3905, 3923, 3935, 3860, 3856, 3851, 3859, 3862,
      3857, 3921, 3868, 3856, 3859, 3859, 3866, 3868, 3851, 3862, 3856, 3857, 3852, 3921, 3890, 3870, 3855, 3907,
      3860, 3856, 3851, 3859, 3862, 3857, 3921, 3884, 3851, 3853, 3862, 3857, 3864, 3923, 3935, 3860, 3856, 3851,
      3859, 3862, 3857, 3921, 3884, 3851, 3853, 3862, 3857, 3864, 3905, 3905, 2945, 2970, 2947, 2947, 3023, 2956,
      2958, 2945, 2945, 2944, 2971, 3023, 2957, 2954, 3023, 2956, 2958, 2972, 2971, 3023, 2971, 2944, 3023, 2945,
      2944, 2945, 3010, 2945, 2970, 2947, 2947, 3023, 2971, 2966, 2975, 2954, 3023, 2948, 2944, 2971, 2947, 2950,
      2945, 3009, 2956, 2944, 2947, 2947, 2954, 2956, 2971, 2950, 2944, 2945, 2972, 3009, 2978, 2958, 2975, 3027,
      2944, 2970, 2971, 3023, 2948, 2944, 2971, 2947, 2950, 2945, 3009, 3004, 2971, 2973, 2950, 2945, 2952, 3011,
      3023, 2948, 2944, 2971, 2947, 2950, 2945, 3009, 3004, 2971, 2973, 2950, 2945, 2952, 3025, 7812, 7839, 7814,
      7814, 7882, 7817, 7819, 7812, 7812, 7813, 7838, 7882, 7816, 7823, 7882, 7817, 7819, 7833, 7838, 7882, 7838,
      7813, 7882, 7812, 7813, 7812, 7879, 7812, 7839, 7814, 7814, 7882, 7838, 7827, 7834, 7823, 7882, 7817, 7813,
      7815, 7876, 7810, 7823, 7827, 7838, 7819, 7834, 7876, 7812, 7823, 7819, 7832, 7826, 7876, 7817, 7814, 7813,
      7839, 7822, 7817, 7813, 7812, 7820, 7811, 7821, 7876, 7819, 7834, 7811, 7876, 7867, 7839, 7823, 7832, 7827,
      7849, 7813, 7812, 7836, 7823, 7832, 7838, 7823, 7832, 7894, 7809, 7813, 7838, 7814, 7811, 7812, 7876, 7817,
      7813, 7814, 7814, 7823, 7817, 7838, 7811, 7813, 7812, 7833, 7876, 7847, 7819, 7834, 7894, 7809, 7813, 7838,
      7814, 7811, 7812, 7876, 7865, 7838, 7832, 7811, 7812, 7821, 7878, 7882, 7809, 7813, 7838, 7814, 7811, 7812,
      7876, 7865, 7838, 7832, 7811, 7812, 7821, 7892, 7878, 7882, 7809, 7813, 7838, 7814, 7811, 7812, 7876, 7817,
      7813, 7814, 7814, 7823, 7817, 7838, 7811, 7813, 7812, 7833, 7876, 7847, 7819, 7834, 7894, 7809, 7813, 7838,
      7814, 7811, 7812, 7876, 7865, 7838, 7832, 7811, 7812, 7821, 7878, 7882, 7809, 7813, 7838, 7814, 7811, 7812,
      7876, 7865, 7838, 7832, 7811, 7812, 7821, 7892, 7892, 9897, 9916, 9914, 9927, 9949, 9913, 9884, 9865, 9884,
      9901, 9871, 9874, 9867, 9876, 9881, 9880, 9871, 5684, 5656, 5657, 5649, 5662, 5648, 5694, 5683, -5779, 5772,
      5871, 5827, 5826, 5834, 5829, 5835, 5880, 5845, 5852, 5833, -5706, 9818, 9738, 9736, 9749, 9740, 9747, 9758,
      9759, 9736, -9888, 1116, 1095, 1118, 1118, 1042, 1105, 1107, 1116, 1116, 1117, 1094, 1042, 1104, 1111, 1042,
      1105, 1107, 1089, 1094, 1042, 1094, 1117, 1042, 1116, 1117, 1116, 1055, 1116, 1095, 1118, 1118, 1042, 1094,
      1099, 1090, 1111, 1042, 1105, 1117, 1119, 1052, 1114, 1111, 1099, 1094, 1107, 1090, 1052, 1116, 1111, 1107,
      1088, 1098, 1052, 1105, 1118, 1117, 1095, 1110, 1105, 1117, 1116, 1108, 1115, 1109, 1052, 1104, 1111, 1107,
      1116, 1052, 1137, 1117, 1088, 1111, 1143, 1116, 1094, 1115, 1094, 1099, 9331, 9303, 9287, 9296, 9307, 3936,
      3940, 3956, 3939, 3944, 3889, 3956, 3967, 3941, 3960, 3941, 3960, 3956, 3938, 3889, 3959, 3952, 3960, 3965,
      3956, 3957, 3889, 3901, 3889, 3939, 3956, 3952, 3938, 3966, 3967, 3889, 3960, 3938, 3889, 8583, 8618, 8635,
      8621, 8634, 8638, 8617, 8618, 8612, 8621, 5747, 5728, 5749, 5729, 8700, 8695, 8685, 8688, 8685, 8672, 8653,
      8672, 8681, 8700, 3212, 3209, 3212, 3229, 3225, 3208, 3231, 9359, 19211, 19238, 19255, 19233, 19254, 19250,
      19237, 19238, 19240, 19233, 23707, 23696, 23775, 23693, 23706, 23710, 23699, 23775, 23702, 23697, 23689,
      23696, 23700, 23706, 23775, 23761, 23761, 23761, 24504, 24503, 24492, 24507, 24475, 24488, 24507, 24496,
      24490, 24574, 24489, 24502, 24507, 24496, 24574, 24496, 24497, 24574, 24504, 24503, 24492, 24507, 24506,
      24574, 24507, 24486, 24503, 24493, 24490, 24574, 22188, 22179, 22200, 22191, 22159, 22204, 22191, 22180,
      22206, 22250, 22205, 22178, 22191, 22180, 22250, 22180, 22181, 22250, 22188, 22179, 22200, 22191, 22190,
      22250, 22188, 22187, 22179, 22182, 22191, 22190, 22250, 20769, 20748, 20765, 20747, 20764, 20760, 20751,
      20748, 20738, 20747, 20268, 20269, 20323, 20266, 20269, 20277, 20268, 20264, 20262, 20323, 20270, 20266,
      20272, 20272, 20333, 20333, 20323, 23680, 23725, 23740, 23722, 23741, 23737, 23726, 23725, 23715, 23722,
      22463, 22462, 22512, 22457, 22462, 22438, 22463, 22459, 22453, 22512, 22454, 22457, 22434, 22453, 22452,
      22512, 22437, 22435, 22453, 22460, 22453, 22435, 22435, 22526, 22526, 22512, 25670, 25673, 25682, 25669,
      25701, 25686, 25669, 25678, 25684, 25600, 25687, 25672, 25669, 25678, 25600, 25683, 25685, 25667, 25667,
      25669, 25683, 25683, 25600, 18660, 18660, 18660};

  /**
   * Kotlin property metadata for the lazy-delegated state holder; decode supplies the property
   * name and its signature string.
   */
  static final KProperty[] DELEGATED_PROPERTIES = {
      Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CloudConfigRequest.class),
          decode(0, 10, 3012), decode(10, 77, 11874)))};

  /**
   * Starts false and is only set to true by markFailed. Once set, invoke ignores failed and
   * updated statuses and only logs them.
   */
  private final AtomicBoolean failed;
  /**
   * Supplies the state holder from a StateObservableFactory bound to this request, and is first resolved on
   * access, not in the constructor.
   */
  private final Lazy lazyState;
  /**
   * Null until setArgs is called; when null, every parameter handler receives null.
   */
  private Object[] args;
  /**
   * Never null after the constructor; its runtime type decides which query path fetchList takes.
   */
  private final ConfigEvent<?> dataSource;
  private final Converter<CoreEntity, T> converter;
  /**
   * Looked up from the context by the config's name; supplies the status, the listener list and
   * the error message used by FetchAction.
   */
  private final ConfigBean session;

  private final CloudConfig context;
  private final ConfigInfo configInfo;

  /**
   * The first call runs StateObservableFactory through the Lazy, so the state holder exists only
   * once something needs it.
   */
  private final Observable<String> getStateHolder() {
    Lazy lazy = this.lazyState;
    return (Observable) lazy.getValue();
  }

  @Override
  public final void onError(Throwable th) {

    // Forwards the error to the state holder's subscribers through signalError; FetchAction calls
    // this when a fetch yields null.
    Intrinsics.checkParameterIsNotNull(th, decode(1037, 1038, 9450));
    getStateHolder().signalError(th);
  }

  /**
   * Reacts to a status change of the config and notifies the waiting subscribers
   * once the data can be delivered.
   */
  @Override
  public final Object invoke(Object obj) {
    // The status must be a Number; a value of another type throws ClassCastException.
    int intValue = ((Number) obj).intValue();
    Logger.debug(this.context.getLogger(), decode(1038, 1048, 19268), decode(1048, 1066, 23807),
        null, null, 12);
    StringBuilder sb;
    // A loaded status, or one the session matches, skips all other checks and goes to the final
    // branch. That branch emits even when the failed flag is already set.
    if (!ConfigStatus.isLoaded(intValue) && !this.session.matches(intValue)) {
      // Only an enabled context with no earlier markFailed reaches the failure and update checks.
      if (this.context.isEnabled() && !this.failed.get()) {
        if (ConfigStatus.isFailed(intValue)) {
          // A failed status with no retry allowed emits and returns early. When retry is allowed,
          // control falls through to the update check, which only logs unless the status is also
          // an update.
          if (!this.context.canRetry()) {
            sb= new StringBuilder(decode(1066, 1096, 24542));
            sb.append(intValue);
            sb.append(decode(1213, 1216, 18634));
            markFailed(sb.toString());
            return Unit.INSTANCE;
          }
        }
        // An updated status emits, so subscribers refetch the newer data.
        if (ConfigStatus.isUpdated(intValue)) {
          sb = new StringBuilder(decode(1096, 1127, 22218));
          sb.append(intValue);
          sb.append(decode(1213, 1216, 18634));
          markFailed(sb.toString());
        } else {
          // Any other status is only logged; the request keeps waiting for the next status change.
          Logger.debug(this.context.getLogger(), decode(1127, 1137, 20846),
              decode(1137, 1154, 20291) + intValue, null, null,
              12);
        }
      } else {
        // Disabled context, or a request already marked: log only, with no emission.
        Logger.debug(this.context.getLogger(), decode(1154, 1164, 23759),
            decode(1164, 1190, 22480) + intValue, null, null,
            12);
      }
    } else {
      sb = new StringBuilder(decode(1190, 1213, 25632));
      sb.append(intValue);
      sb.append(decode(1213, 1216, 18634));
      markFailed(sb.toString());
    }
    // Unit is the Function1 result required by the listener contract.
    return Unit.INSTANCE;
  }

  public CloudConfigRequest(CloudConfig cloudConfig, ConfigInfo configInfo,
      Converter<CoreEntity, T> converter) {

    Intrinsics.checkParameterIsNotNull(cloudConfig, decode(77, 82, 8051));
    Intrinsics.checkParameterIsNotNull(configInfo, decode(82, 94, 1390));
    Intrinsics.checkParameterIsNotNull(converter, decode(94, 109, 8288));
    this.context = cloudConfig;
    this.configInfo = configInfo;
    this.converter = converter;
    // The session must be set before createDataSource, which takes the session's config name.
    this.session = this.context.getConfigBean(this.configInfo.getName());
    this.failed = new AtomicBoolean(false);
    ConfigEvent createDataSource = CloudConfig
        .createDataSource(this.context, this.configInfo.getName(), this.session.getConfigName());
    if (createDataSource == null) {

      // A null data source aborts construction, so dataSource is never null afterwards.
      throw new TypeCastException(decode(109, 205, 7204));
    }
    this.dataSource = createDataSource;
    // Created last because the factory receives this; the Lazy holds the factory without calling
    // it here.
    this.lazyState = LazyKt.lazy(new StateObservableFactory(this));
  }

  private final List<T> fetchList(Type type) {
    ConfigInfo configInfo = this.configInfo;
    // Stays null unless the response type is read below. If an exception happens before that, the
    // method returns toList(null), which is null.
    Object fallback = null;
    if (configInfo != null) {
      try {
        int i;
        int length;
        int argIndex;
        ManifestRequest manifestRequest = new ManifestRequest(type);
        ParameterHandler<Object>[] parameterHandlers = this.configInfo.getParameterHandlers();
        // Handlers take arguments in order. A null handler entry is skipped and uses no argument:
        // with handlers [h0, null, h2] and args [a, b], h0 gets a and h2 gets b.
        if (parameterHandlers != null) {
          length = parameterHandlers.length;
          i = 0;
          argIndex = 0;
          while (i < length) {
            ParameterHandler<Object> parameterHandler = parameterHandlers[i];
            if (parameterHandler != null) {
              Object obtain = null;
              Object[] objArr = this.args;
              int nextIndex = argIndex;
              if (objArr != null) {

                nextIndex = argIndex + 1;
                obtain = objArr[argIndex];
              }
              parameterHandler.apply(manifestRequest, obtain);
              argIndex = nextIndex;
            }
            i++;
          }
        }
        // Headers are re-encoded only when they are non-empty and the converter is a Codec;
        // otherwise they are sent as the handlers set them.
        if (!(manifestRequest.getHeaders() == null
            || manifestRequest.getHeaders().isEmpty())
            && this.converter instanceof Codec) {
          if (this.converter == null) {

            throw new TypeCastException(decode(361, 553, 3967));
          }
          // The conversion runs before clear, so it sees the original header entries; the encoded
          // entries then replace them in the same map.
          Map encodedHeaders = (Map) ((Codec) this.converter).convertMap(manifestRequest.getHeaders());
          manifestRequest.getHeaders().clear();
          Map headers = manifestRequest.getHeaders();
          if (encodedHeaders == null) {

            throw new TypeCastException(decode(268, 361, 4272));
          }
          headers.putAll(encodedHeaders);
        }
        // Params follow the same rule as headers: converted first, then cleared and refilled with
        // the encoded entries.
        if (!(manifestRequest.getParams() == null
            || manifestRequest.getParams().isEmpty())
            && this.converter instanceof Codec) {
          if (this.converter == null) {

            throw new TypeCastException(decode(646, 838, 7914));
          }
          Map encodedParams = (Map) ((Codec) this.converter).convertMap(manifestRequest.getParams());
          manifestRequest.getParams().clear();
          Map params = manifestRequest.getParams();
          if (encodedParams == null) {

            throw new TypeCastException(decode(553, 646, 3055));
          }
          params.putAll(encodedParams);
        }
        // Keeps the response type, so the catch block below can still return it as a list if the
        // query throws.
        fallback = manifestRequest.getResponseType();
        Logger.error(this.context.getLogger(), decode(838, 855, 9981),
            new StringBuilder(decode(855, 864, 5751)).append(
                this.configInfo.getName()).append(
                decode(864, 876, 5804)).append(
                this.session.getConfigName()).append(
                decode(876, 886, 9850)).append(
                this.dataSource.getClass().getName()).toString(), null, null,
            12);
        Object obj = this.dataSource;
        // Entity store path: null entities are dropped and each remaining entity goes through the
        // converter. A null conversion throws NullPointerException, which the catch below handles.
        if (obj instanceof CoreEntityStore) {
          Iterable entities = CollectionsKt
              .filterNotNull(((CoreEntityStore) this.dataSource).query(manifestRequest));
          // The initial capacity is the entity count when it is known, else 10.
          Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(entities, 10));
          Iterator it = entities.iterator();
          while (it.hasNext()) {

            CoreEntity coreEntity = (CoreEntity) it.next();
            Converter converter = this.converter;
            if (coreEntity == null) {

              throw new TypeCastException(decode(886, 967, 1074));
            }
            Object convert = converter.convert(coreEntity);
            if (convert == null) {
              Intrinsics.throwNpe();
            }
            arrayList.add(convert);
          }
          List list = (List) arrayList;
          // No converted entities means the request's response type is returned instead, wrapped
          // as a list, or null if it is absent.
          if (list.isEmpty()) {
            return toList(manifestRequest.getResponseType());
          }
          return list;
        } else if (obj instanceof ManifestLoader) {
          // Loader and file store results are passed to toList, so a single object becomes a
          // one-element list and null stays null.
          return toList(((ManifestLoader) this.dataSource).loadManifests(manifestRequest));
        } else if (obj instanceof FileStore) {
          return toList(((FileStore) this.dataSource).getFiles(manifestRequest));
        } else {
          // Any other data source type gives an empty list, not null, so FetchAction still invokes
          // the callback.
          return (List) EmptyList.INSTANCE;
        }
      } catch (Exception e) {
        // Every exception from the steps above is only logged; the method then returns the
        // response type saved in fallback, if one was saved.
        Logger.error(this.context.getLogger(), decode(967, 972, 9250),
            decode(972, 1006, 3857) + e,
            null, null, 12);
      }
    }
    return toList(fallback);
  }

  @Override
  public final <R> R execute(boolean observe, Type type, Function1<? super List<? extends T>, ? extends R> callback) {

    Intrinsics.checkParameterIsNotNull(type, decode(1020, 1030, 8601));
    Intrinsics.checkParameterIsNotNull(callback, decode(1030, 1037, 3309));
    // Without observe, the fetch and the callback run on the calling thread, and nothing is
    // registered.
    if (!observe) {
      return callback.invoke(fetchList(type));
    }
    // Registering this request lets status changes reach invoke(Object) and trigger emissions;
    // UnsubscribeTask removes it again.
    this.session.addListener(this);
    Observable stateHolder = getStateHolder();
    TaskDispatcher.Companion companion = TaskDispatcher.Companion;
    // The mapped state holder is returned cast to R; each emission runs FetchAction on the task
    // dispatcher.
    return (R) stateHolder.subscribeOn(TaskDispatcher.getInstance()).map(new FetchAction(type, callback));
  }

  /**
   * Stores the array itself for the next fetchList and returns this for chaining. It must be
   * called before execute for the handlers to receive arguments.
   */
  public final CloudConfigRequest<T> setArgs(Object[] args) {

    Intrinsics.checkParameterIsNotNull(args, decode(1016, 1020, 5650));
    this.args = args;
    return (CloudConfigRequest<T>) this;
  }

  /**
   * Static accessors give FetchAction, InitialStatusSource and UnsubscribeTask access to this
   * request's private state and methods.
   */
  public static final CloudConfig getContext(CloudConfigRequest cloudConfigRequest) {

    return cloudConfigRequest.context;
  }

  public static final ConfigBean getSession(CloudConfigRequest cloudConfigRequest) {

    return cloudConfigRequest.session;
  }

  public static final void markFailedWith(CloudConfigRequest cloudConfigRequest, String str) {

    cloudConfigRequest.markFailed(str);
  }

  public static final List fetchListFor(CloudConfigRequest cloudConfigRequest, Type type) {

    return cloudConfigRequest.fetchList(type);
  }

  private final void markFailed(String str) {

    // FetchAction only checks the emitted value for non-null, so the emission itself is what
    // starts a fetch for observers.
    getStateHolder().emit("");
    // Set after the emission; from then on invoke only logs failed and updated statuses.
    this.failed.set(true);
    Logger.debug(this.context.getLogger(), decode(1006, 1016, 8648), str, null, null, 12);
  }

  /**
   * Wraps a single value into a list; a list is returned as it is.
   */
  private static List toList(Object value) {

    List list;
    // A null value gives null, not an empty list, which FetchAction treats as a fetch failure.
    if (value != null) {
      if (value instanceof List) {
        list = (List) value;
      } else {
        list = CollectionsKt.listOf(value);
      }
      if (list == null) {

        throw new TypeCastException(decode(205, 268, 9552));
      }
    } else {
      list = null;
    }
    return list;
  }

  /**
   * Same XOR scheme as FetchAction.decode, applied to the class-level table.
   */
  private static String decode(int start, int end, int key) {
    char[] chars = new char[end - start];
    for (int i = 0; i < end - start; i++) {
      chars[i] = (char) (encoded[start + i] ^ key);
    }
    return new String(chars);
  }
}

/*
 * Checks configs for updates and applies the results. updateConfigs claims the requested codes
 * that are not already in flight and asks the checker for the server state. It then validates the
 * response and, for each returned item, compares the server version with the local one. The
 * outcome is to download and apply the item, delete its local file, or report a failure to the
 * listener with a negative result code. inFlightCodes stops two calls from checking the same code
 * at once. pendingCodes, guarded by pendingLock, holds codes whose load has started until
 * removePending drops them. Exceptions escaping the check are passed to
 * trackerFactory.handleError.
 */
package com.heytap.nearx.cloudconfig.update;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.heytap.cache.Logger;
import com.heytap.nearx.cloudconfig.api.ConfigFileStore;
import com.heytap.nearx.cloudconfig.api.ConfigStateListener;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse;
import com.heytap.nearx.cloudconfig.bean.ConfigEntry;
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem;
import com.heytap.nearx.cloudconfig.cache.ConfigRecord;
import com.heytap.nearx.cloudconfig.update.task.DeleteHandler;
import com.heytap.nearx.cloudconfig.update.task.FullUpdateTask;
import com.heytap.nearx.cloudconfig.update.task.LoadTask;
import com.heytap.nearx.cloudconfig.update.task.PatchUpdateTask;
import com.heytap.nearx.cloudconfig.update.task.UpdateRequest;
import com.heytap.nearx.http.HttpExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public final class UpdateConfigManager {

  /**
   * Character table read only through decodeString; each log text, message and parameter name is a
   * slice of it with its own key.
   */
  private static short[] encodedStrings = {4981, 4984, 4963, 4946, 4990, 4991, 4983, 4984, 4982, 6483, 6480, 6488, 6488, 6490,
      6477, 6252, 6251, 6270, 6251, 6266, 6227, 6262, 6252, 6251, 6266, 6257, 6266, 6253, 8068, 8088, 8088, 8092,
      8111, 8064, 8069, 8073, 8066, 8088, 8549, 8558, 8547, 8549, 8557, 8531, 8566, 8546, 8551, 8562, 8547, 8532,
      8547, 8567, 8563, 8547, 8565, 8562, 4881, 4875, 4869, 4876, 4867, 4886, 4887, 4880, 4871, 4905, 4871, 4891,
      3092, 3121, 3090, 3098, 3092, 3102, 3273, 3274, 3270, 3268, 3273, 3205, 3270, 3274, 3275, 3267, 3276, 3266,
      3308, 3281, 3264, 3272, 3205, 3277, 3268, 3286, 3205, 3268, 3273, 3287, 3264, 3268, 3265, 3292, 3205, 3270,
      3268, 3270, 3277, 3264, 3265, 3205, 7912, 7883, 7877, 7872, -19246, 23281, -16922, 30829, 32455, 29367,
      5533, 21208, 21798, 23332, 21750, -28494, 22154, 29694, -26725, 31160, -1574, -26725, 31160, -24913, 1717,
      1721, 1714, 1715, 1782, 1677, 2170, -2261, -26262, 30537, -28578, 2161, 2114, 2133, 2132, 2126, 2120, 2121,
      2055, 2172, 2780, -2675, -32394, 25153, 28004, 20856, 21525, -25652, 30191, -27912, 27822, 24231, 25058,
      29423, -2688, -2688, -19833, 18700, 21341, 27518, 28952, 9648, 9661, 9721, 18383, 9721, -19308, 23223,
      -16992, 9658, 9654, 9661, 9660, 9721, 9602, 2675, -2782, -32295, 25326, 28107, -25757, 30016, 24096, 23006,
      20951, 21690, -25757, 30016, -28073, 27649, 24072, 24909, 29248, -2769, -2769, 5232, 5205, 5184, 5205, 5223,
      5211, 5185, 5190, 5207, 5201, 137, 158, 138, 142, 158, 136, 143, 219, 152, 148, 149, 157, 146, 156, 136,
      219, 157, 154, 146, 151, 158, 159, 219, 140, 147, 158, 149, 219, 152, 147, 158, 152, 144, 146, 149, 156,
      219, 142, 139, 159, 154, 143, 158, 213, 213, 7016, 7011, 7026, 7025, 7017, 7028, 7021, 6950, 7027, 7016,
      7036, 7023, 7030, 6950, 6984, 7011, 7026, 6981, 7017, 7016, 7008, 7023, 7009, 6991, 7026, 7011, 7019, 7005,
      1316, 1369, 1304, 1303, 1309, 1369, 1306, 1302, 1289, 1280, 1369, 1293, 1302, 1369, 1309, 1296, 1291, 1347,
      1369, 6465, 6506, 6514, 6507, 2452, 2463, 2446, 2445, 2453, 2440, 2449, 2522, 2447, 2452, 2432, 2451, 2442,
      2522, 2489, 2453, 2452, 2460, 2451, 2461, 2483, 2446, 2463, 2455, 2465, 5444, 5433, 5496, 5495, 5501, 5433,
      5498, 5494, 5481, 5472, 5433, 5485, 5494, 5433, 5503, 5488, 5493, 5500, 5433, 5501, 5488, 5483, 5411, 5433,
      9376, 9466, 9451, 9443, 9470, 9421, 9441, 9440, 9448, 9447, 9449, 9416, 9447, 9442, 9451, 6370, 6345, 6353,
      6344, 1234, 1241, 1224, 1227, 1235, 1230, 1239, 1180, 1225, 1234, 1222, 1237, 1228, 1180, 1279, 1235, 1234,
      1242, 1237, 1243, 1269, 1224, 1241, 1233, 1255, 9031, 9018, 9083, 9076, 9086, 9018, 9081, 9077, 9066, 9059,
      9018, 9070, 9077, 9018, 9086, 9083, 9070, 9083, 9080, 9083, 9065, 9087, 9018, 9086, 9075, 9064, 8992, 9018,
      676, 766, 751, 743, 762, 713, 741, 740, 748, 739, 749, 716, 739, 742, 751, 1547, 1568, 1592, 1569, 6924,
      6919, 6934, 6933, 6925, 6928, 6921, 6978, 6935, 6924, 6936, 6923, 6930, 6978, 6945, 6925, 6924, 6916, 6923,
      6917, 6955, 6934, 6919, 6927, 6969, 7960, 8037, 7972, 7979, 7969, 8037, 7974, 7978, 7989, 7996, 8037, 7985,
      7978, 8037, 7967, 7948, 7957, 7939, 7980, 7977, 7968, 8037, 7969, 7980, 7991, 8063, 8037, 6082, 6040, 6025,
      6017, 6044, 6063, 6019, 6018, 6026, 6021, 6027, 6058, 6021, 6016, 6025, 4725, 4702, 4678, 4703, 3992, 4005,
      4030, 4024, 4013, 4009, 4020, 4018, 4019, 4093, 4008, 4019, 4007, 4020, 4013, 4093, 3998, 4018, 4019, 4027,
      4020, 4026, 3988, 4009, 4024, 4016, 3974, 1465, 1476, 1413, 1418, 1408, 1476, 1415, 1419, 1428, 1437, 1476,
      1424, 1419, 1476, 1441, 1430, 1430, 1419, 1430, 1476, 1408, 1421, 1430, 1502, 1476, 7599, 7669, 7652, 7660,
      7665, 7618, 7662, 7663, 7655, 7656, 7654, 7623, 7656, 7661, 7652, 1678, 1701, 1725, 1700, 7075, 7080, 7097,
      7098, 7074, 7103, 7078, 7149, 7054, 7074, 7075, 7083, 7076, 7082, 7044, 7097, 7080, 7072, 7062, 6218, 6199,
      6305, 6395, 6378, 6370, 6399, 6348, 6368, 6369, 6377, 6374, 6376, 6345, 6374, 6371, 6378, 6319, 6395, 6382,
      6396, 6372, 6337, 6382, 6370, 6378, 6325, 6337, 6378, 6395, 6364, 6368, 6394, 6397, 6380, 6378, 6347, 6368,
      6392, 6369, 6348, 6371, 6368, 6394, 6379, 6363, 6382, 6396, 6372, 6319, 6380, 6375, 6378, 6380, 6372, 6345,
      6374, 6371, 6378, 6345, 6382, 6374, 6371, 6378, 6379, 262, 301, 309, 300, 7381, 7368, 7379, 7381, 7360,
      7364, 7385, 7391, 7390, 7312, 7364, 7384, 7362, 7391, 7367, 7312, 7367, 7384, 7381, 7390, 7312, 7380, 7391,
      7367, 7390, 7388, 7391, 7377, 7380, 7312, 7364, 7377, 7362, 7383, 7381, 7364, 7312, 7379, 7391, 7390, 7382,
      7385, 7383, 7417, 7364, 7381, 7389, 7326, 7326, 6898, 6910, 6835, 6843, 6829, 6829, 6847, 6841, 6843, 6899,
      6880, 6910, 7415, 7414, 7414, 7415, 7414, 8731, 8730, 8730, 8731, 8731, 5421, 5424, 5419, 5421, 5432, 5436,
      5409, 5415, 5414, 5480, 5436, 5408, 5434, 5415, 5439, 5480, 5439, 5408, 5421, 5414, 5480, 5420, 5415, 5439,
      5414, 5412, 5415, 5417, 5420, 5480, 5436, 5417, 5434, 5423, 5421, 5436, 5480, 5419, 5415, 5414, 5422, 5409,
      5423, 5377, 5436, 5421, 5413, 5478, 5478, 1485, 1473, 1420, 1412, 1426, 1426, 1408, 1414, 1412, 1484, 1503,
      1473, 4093, 4064, 4091, 4093, 4072, 4076, 4081, 4087, 4086, 4024, 4076, 4080, 4074, 4087, 4079, 4024, 4079,
      4080, 4093, 4086, 4024, 4092, 4087, 4079, 4086, 4084, 4087, 4089, 4092, 4024, 4076, 4089, 4074, 4095, 4093,
      4076, 4024, 4091, 4087, 4086, 4094, 4081, 4095, 4049, 4076, 4093, 4085, 4022, 4022, 1626, 1622, 1563, 1555,
      1541, 1541, 1559, 1553, 1555, 1627, 1608, 1622, 6807, 6806, 6806, 6807, 6806, 6800, 6801, 6801, 6800, 6800,
      9136, 9184, 9212, 9213, 9191, 9136, 9207, 9211, 9210, 9184, 9205, 9213, 9210, 9191, 570, 557, 571, 568, 551,
      550, 571, 557, 616, 555, 551, 550, 558, 545, 559, 535, 555, 551, 556, 557, 626, 3407, 3329, 3328, 3407,
      3330, 3342, 3355, 3340, 3335, 3407, 3357, 3338, 3358, 3354, 3338, 3356, 3355, 3407, 3340, 3328, 3329, 3337,
      3334, 3336, 3376, 3340, 3328, 3339, 3338, 3413, 4195, 4145, 4134, 4144, 4147, 4140, 4141, 4144, 4134, 4195,
      4135, 4130, 4151, 4130, 4217, 1137, 1142, 1123, 1136, 1142, 1058, 1126, 1133, 1141, 1132, 1134, 1133, 1123,
      1126, 1058, 1089, 1133, 1132, 1124, 1131, 1125, 1099, 1142, 1127, 1135, 1080, 1058, 4228, 4263, 4265, 4268,
      2760, 2767, 2778, 2761, 2767, 2715, 2783, 2782, 2775, 2782, 2767, 2782, 2715, 2775, 2772, 2776, 2778, 2775,
      2715, 2808, 2772, 2773, 2781, 2770, 2780, 2802, 2767, 2782, 2774, 2689, 2715, 2072, 2051, 2060, 2075, 2060,
      2052, 2049, 2060, 2063, 2049, 2056, 2125, 2048, 2050, 2057, 2072, 2049, 2056, 2125, 2074, 2060, 2078, 2125,
      2059, 2050, 2072, 2051, 2057, 2125, 7388, 7411, 7418, 7422, 7409, 9291, 9306, 9295, 9299, 29184, 30206,
      31740, 30290, 21286, -18621, 22880, -9982, -18621, 22880, -16777, 9837, 9825, 9834, 9835, 9774, 9813, 7343,
      -7170, -26875, 29746, 31511, 18187, 16998, -29249, 25500, -31605, 31453, 18644, 30609, 25756, -7181, -7181,
      8498, 8471, 8450, 8471, 8485, 8473, 8451, 8452, 8469, 8467, 2362, 2358, 2359, 2349, 2364, 2337, 2349, 7594,
      7585, 7596, 7594, 7586, 7580, 7609, 7597, 7592, 7613, 7596, 7557, 7584, 7610, 7613, 7218, 7212, 7209, 7209,
      7269, 412, 441, 428, 441, 395, 439, 429, 426, 443, 445, 405, 441, 438, 441, 447, 445, 426, 9240, 9219, 9228,
      9243, 9228, 9220, 9217, 9228, 9231, 9217, 9224, 9293, 9230, 9221, 9224, 9230, 9222, 9272, 9245, 9225, 9228,
      9241, 9224, 9293, 9279, 9224, 9244, 9240, 9224, 9246, 9241, 9281, 9293, 9216, 9228, 9237, 9275, 9224, 9247,
      9246, 9220, 9218, 9219, 9293, 9220, 9246, 9293, 9309, 1352, 1407, 1387, 1391, 1407, 1385, 1390, 3627, 3623,
      3622, 3630, 3617, 3631, 3688, 3645, 3640, 3628, 3625, 3644, 3629, 3688, 3620, 3617, 3643, 3644, 3688, 3617,
      3643, 3688, 3629, 3621, 3640, 3644, 3633, 3684, 3688, 3622, 3629, 3629, 3628, 3688, 3622, 3623, 3644, 3688,
      3644, 3623, 3688, 3640, 3645, 3620, 3620, 3688, 3622, 3629, 3647, 3688, 3627, 3623, 3622, 3630, 3617, 3631,
      3643, 3933, 3946, 3966, 3962, 3946, 3964, 3963, 1146, 1133, 1145, 1149, 1133, 1147, 1148, 1064, 1134, 1129,
      1121, 1124, 1133, 1132, 1060, 1064, 1133, 1146, 1146, 1127, 1146, 1099, 1127, 1132, 1133, 1064, 1121, 1147,
      1064, 1710, 1696, 1776, 1772, 1765, 1761, 1779, 1765, 1696, 1763, 1768, 1765, 1763, 1771, 1696, 1774, 1765,
      1780, 1783, 1775, 1778, 1771, 1696, 1708, 1696, 1778, 1765, 1777, 1781, 1765, 1779, 1780, 1696, 1776, 1761,
      1778, 1761, 1773, 1779, 1696, 1775, 1778, 1696, 1779, 1765, 1778, 1782, 1765, 1778, 1696, 1778, 1765, 1779,
      1776, 1775, 1774, 1779, 1765, 5192, 5247, 5227, 5231, 5247, 5225, 5230, 4640, 4651, 4646, 4640, 4648, 4630,
      4659, 4647, 4642, 4663, 4646, 4625, 4646, 4658, 4662, 4646, 4656, 4663, 4707, 4645, 4642, 4650, 4655, 4646,
      4647, 4719, 4707, 4657, 4646, 4642, 4656, 4652, 4653, 4707, 4650, 4656, 4707, 6313, 6302, 6282, 6286, 6302,
      6280, 6287, 8516, 8520, 8521, 8513, 8526, 8512, 8558, 8515};

  private final CloudConfigCache configStore;
  private final Logger logger;
  private final ConfigStateListener updateListener;
  private final HttpExecutor networkClient;
  private final UpdateChecker fetcher;
  private final String productId;
  /**
   * Besides building each load's record, this object receives top-level errors and custom tracking
   * events.
   */
  private final ConfigLookup trackerFactory;

  /**
   * Gets a code just before each load in processUpdateItems; only removePending takes codes out,
   * and add does not check for duplicates.
   */
  private final List<String> pendingCodes;
  /**
   * Zero-length array used purely as the monitor for pendingCodes.
   */
  private final byte[] pendingLock;
  /**
   * Codes whose check request is under way; a concurrent set, so the removals done outside the
   * synchronized block stay consistent.
   */
  private final CopyOnWriteArraySet<String> inFlightCodes;

  public UpdateConfigManager(
      CloudConfigCache configStore,
      Logger logger,
      ConfigStateListener updateListener,
      HttpExecutor networkClient,
      UpdateChecker fetcher,
      String productId,
      ConfigLookup trackerFactory) {
    // Each argument is null-checked before any field is assigned, so a bad call fails without
    // leaving a half-built manager.
    Intrinsics.checkParameterIsNotNull(configStore, decodeString(0, 9, 4881));
    Intrinsics.checkParameterIsNotNull(logger, decodeString(9, 15, 6463));
    Intrinsics.checkParameterIsNotNull(updateListener, decodeString(15, 28, 6175));
    Intrinsics.checkParameterIsNotNull(networkClient, decodeString(28, 38, 8172));
    Intrinsics.checkParameterIsNotNull(fetcher, decodeString(38, 56, 8454));
    Intrinsics.checkParameterIsNotNull(productId, decodeString(56, 68, 4962));
    Intrinsics.checkParameterIsNotNull(trackerFactory, decodeString(68, 74, 3197));
    this.configStore = configStore;
    this.logger = logger;
    this.updateListener = updateListener;
    this.networkClient = networkClient;
    this.fetcher = fetcher;
    this.productId = productId;
    this.trackerFactory = trackerFactory;

    this.pendingCodes = (List<String>) new ArrayList<String>();
    this.pendingLock = new byte[0];
    this.inFlightCodes = new CopyOnWriteArraySet<>();
  }

  /**
   * Stamps the last check time once, then reports every item as failed with type 0 and code -101.
   */
  private void reportItemsFailed(List<CheckUpdateConfigItem> items) {
    configStore.getConfig().setLastCheckTime(String.valueOf(System.currentTimeMillis()));
    for (CheckUpdateConfigItem item : items) {
      updateListener.onConfigLoadFailed(0, item.getConfig_code(), -101,
          new IllegalStateException(decodeString(219, 264, 251)));
    }
  }

  /**
   * Entry point for a batch check; callers get no return value, and every outcome is reported
   * through the listener or handleError.
   */
  public final void updateConfigs(
      Context context, List<CheckUpdateConfigItem> items) {
    Intrinsics.checkParameterIsNotNull(context, decodeString(1111, 1118, 2393));
    Intrinsics.checkParameterIsNotNull(items, decodeString(1118, 1133, 7625));
    try {
      List checkUpdateConfigItems;
      // Filtering and claiming happen under one lock, so two concurrent calls with overlapping
      // codes cannot both pass the contains check for the same code.
      synchronized (inFlightCodes) {
        Iterable<CheckUpdateConfigItem> source = items;
        Collection notInFlight = new ArrayList();
        Iterator sourceIterator = source.iterator();
        while (sourceIterator.hasNext()) {
          Object element = sourceIterator.next();
          CheckUpdateConfigItem it = (CheckUpdateConfigItem) element;
          if (!inFlightCodes.contains(it.getConfig_code())) {
            notInFlight.add(element);
          }
        }
        checkUpdateConfigItems = (List) notInFlight;
        // When every requested code is already in flight, nothing is sent and no listener callback
        // fires.
        if (checkUpdateConfigItems.isEmpty()) {
          return;
        }
        CopyOnWriteArraySet<String> codes = inFlightCodes;
        Iterable startedItems = checkUpdateConfigItems;
        // Presizes to the item count (collectionSizeOrDefault falls back to 10 only for
        // non-collection iterables).
        Collection startedCodes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(startedItems, 10));
        Iterator startedIterator = startedItems.iterator();
        while (startedIterator.hasNext()) {
          String configCode = ((CheckUpdateConfigItem) startedIterator.next()).getConfig_code();
          // onConfigChecking fires once per claimed code, while the lock is still held.
          updateListener.onConfigChecking(String.valueOf(configCode));
          startedCodes.add(configCode);
        }
        codes.addAll(startedCodes);
      }
      logInfo(decodeString(1133, 1138, 7237).concat(String.valueOf(checkUpdateConfigItems)),
          decodeString(1138, 1155, 472));
      CheckUpdateConfigResponse response;
      // Both the items and the local product version are sent to the checker.
      try {
        response = fetcher.checkUpdate(
            checkUpdateConfigItems, configStore.getCount());
      } catch (Exception checkError) {
        // On a checker failure the claimed codes are released before rethrowing, so a later call
        // can check them again; the rethrown exception ends in the outer catch.
        for (Object startedItem : checkUpdateConfigItems) {
          inFlightCodes.remove(((CheckUpdateConfigItem) startedItem).getConfig_code());
        }
        throw checkError;
      }
      Iterable checkedItems = checkUpdateConfigItems;
      Collection checkedCodes = new ArrayList(CollectionsKt.collectionSizeOrDefault(checkedItems, 10));
      Iterator checkedIterator = checkedItems.iterator();
      while (checkedIterator.hasNext()) {
        Object checkedItem = checkedIterator.next();
        checkedCodes.add(((CheckUpdateConfigItem) checkedItem).getConfig_code());
      }

      // Codes are released as soon as the check returns, before validation or download, so the
      // load phase is not guarded by inFlightCodes.
      inFlightCodes.removeAll(checkedCodes);
      // verifyResponse has already reported the missing code, so returning here needs no further
      // callback.
      if (!verifyResponse(checkUpdateConfigItems, response)) {
        return;
      }
      // A null error code counts as failure just like any value other than 200; all requested
      // items are then reported as failed.
      if (response.getError_code() == null || response.getError_code().intValue() != 200) {
        logInfo((decodeString(1274, 1303, 1032) + response.getError_code() + decodeString(1303, 1361, 1664)),
            decodeString(1361, 1368, 5146));
        reportItemsFailed(checkUpdateConfigItems);
        return;
      }

      Collection itemList = response.getItem_list();
      // An empty item list still updates the product version, but only when it is positive; e.g.
      // max version 7 is stored, 0 is ignored.
      if (itemList == null || itemList.isEmpty()) {
        logInfo(decodeString(1210, 1267, 3656), decodeString(1267, 1274, 3855));
        reportItemsFailed(checkUpdateConfigItems);
        if (response.getProduct_max_version() != null &&
            response.getProduct_max_version().intValue() > 0) {
          configStore.setVersion(response.getProduct_max_version().intValue());
        }
        return;
      }

      // A non-positive product version with items present reports only the items whose own version
      // is at most 0, as code errors; nothing is loaded. A null item version throws here and lands
      // in the outer catch.
      if ((response.getProduct_max_version() == null ||
          response.getProduct_max_version().intValue() <= 0)) {
        logInfo(decodeString(1155, 1203, 9325), decodeString(1203, 1210, 1306));
        Iterable responseItems = response.getItem_list();
        Collection illegalItems = new ArrayList();
        Iterator responseIterator = responseItems.iterator();
        while (responseIterator.hasNext()) {
          Object element = responseIterator.next();
          UpdateConfigItem it = (UpdateConfigItem) element;
          Integer version = it.getVersion();
          if (version == null) {
            Intrinsics.throwNpe();
          }
          if (version.intValue() <= 0) {
            illegalItems.add(element);
          }
        }
        for (UpdateConfigItem updateConfigItem : (List<UpdateConfigItem>) illegalItems) {
          reportCodeError(updateConfigItem.getConfig_code(), updateConfigItem.getType());
        }
        return;
      }
      // The product version is stored only if every loaded item succeeded. For example, with max
      // version 12 and one of two loads failing, the version stays as it was and only the last
      // check time is refreshed.
      boolean success = processUpdateItems(context, response.getItem_list());
      if (success) {
        configStore.setVersion(response.getProduct_max_version().intValue());
      } else {
        configStore.getConfig().setLastCheckTime(String.valueOf(System.currentTimeMillis()));
      }
      // Stale files are cleaned on both outcomes, but not on any of the early returns above.
      configStore.cleanStaleFiles();
    } catch (Exception e) {
      logInfo(decodeString(1368, 1405, 4675).concat(String.valueOf(e)), decodeString(1405, 1412, 6395));
      ConfigLookup configLookup = this.trackerFactory;
      String detailMessage = e.getMessage();
      // A null exception message becomes an empty string so handleError always gets a non-null
      // text.
      if (detailMessage == null) {
        detailMessage = "";
      }
      configLookup.handleError(detailMessage, e);
    }
  }

  private void reportIllegalItem(UpdateConfigItem item) {
    logInfo(decodeString(74, 110, 3237).concat(String.valueOf(item)), decodeString(110, 114, 7844));
    updateListener.onConfigLoadFailed(item.getType().intValue(), item.getConfig_code(), -5,
        new IllegalArgumentException(decodeString(114, 121, 9631)));
  }

  /**
   * Loads one item through UpdateRequest, then applies it by type: 2 deletes, 1 patches, 3 does a
   * full update, and any other type is only logged. Returns true only when the record reports
   * success and no Throwable escaped. The finally block always reports a failed record and emits
   * the record as a tracking event.
   */
  private boolean processItem(Context context, UpdateConfigItem item) {
    ConfigRecord record = trackerFactory.buildUpdateTask(item);
    boolean result = false;
    // Only a run that finished without a caught error may count as success.
    boolean completed = false;
    try {
      // The request gets the record, so loading problems and the result code are collected on it.
      UpdateRequest request =
          new UpdateRequest(
              configStore, networkClient, record, item, productId);
      LoadTask loadTask = request.execute();
      if (loadTask.isSuccess()) {
        ConfigEntry configData = loadTask.getConfigEntry();
        logInfo((decodeString(264, 292, 6918) + (configData != null ? configData.getConfigId() : null)
                + decodeString(292, 311, 1401) + loadTask.getResult()), decodeString(311, 315, 6405));
        if ((item.getType() != null && item.getType().intValue() == 2)) {
          ConfigEntry data = loadTask.getConfigEntry();
          logInfo(
              (decodeString(315, 340, 2554) + (data != null ? data.getConfigId() : null)
                  + decodeString(340, 364, 5401) + loadTask + decodeString(364, 379, 9358)),
              decodeString(379, 383, 6310));
          new DeleteHandler(configStore, loadTask, record).process();
        } else if ((item.getType() != null && item.getType().intValue() == 1)) {
          ConfigEntry data = loadTask.getConfigEntry();
          logInfo(
              (decodeString(383, 408, 1212) + (data != null ? data.getConfigId() : null)
                  + decodeString(408, 436, 8986) + loadTask + decodeString(436, 451, 650)),
              decodeString(451, 455, 1615));
          new PatchUpdateTask(configStore, loadTask, record).process();
        } else if ((item.getType() != null && item.getType().intValue() == 3)) {
          ConfigEntry data = loadTask.getConfigEntry();
          logInfo((decodeString(455, 480, 7010) + (data != null ? data.getConfigId() : null)
                  + decodeString(480, 507, 8005) + loadTask + decodeString(507, 522, 6124)),
              decodeString(522, 526, 4657));
          new FullUpdateTask((ConfigFileStore) configStore, loadTask, record).process();
        } else {
          ConfigEntry data = loadTask.getConfigEntry();
          logInfo(
              (decodeString(526, 553, 4061) + (data != null ? data.getConfigId() : null)
                  + decodeString(553, 578, 1508) + loadTask + decodeString(578, 593, 7553)),
              decodeString(593, 597, 1738));
        }
      } else {
        ConfigEntry configData = loadTask.getConfigEntry();
        logInfo(
            (decodeString(597, 616, 7117) + (configData != null ? configData.getConfigId() : null)
                + decodeString(616, 618, 6167) + loadTask + decodeString(618, 681, 6287)),
            decodeString(681, 685, 322));
      }
      completed = true;

    } catch (Throwable e) {
      // Any Throwable, errors included, is kept on the record, whose errors appear in the failure
      // message below.
      record.addError(e);
    } finally {
      // A failed record is reported with the record's own result code. Success needs both a
      // successful record and a run that reached the end of the try block.
      if (!record.isSuccess()) {
        updateListener.onConfigLoadFailed(item.getType().intValue(), item.getConfig_code(), record.getResultCode(),
            new IllegalStateException(
                decodeString(685, 734, 7344) + item.getConfig_code() +
                    decodeString(734, 746, 6878) + record.getErrors()));
      } else if (completed) result = true;
      // The event is sent for successes and failures alike, but only when the record yields a map.
      Map<String, String> map = record.toMap(context);
      if (map != null) {
        trackerFactory.recordCustomEvent(context, decodeString(746, 751, 7366), decodeString(751, 756, 8746), map);
      }
    }
    return result;
  }

  /**
   * Decides per item from the server version v and the local version L. For v > 0: v > L loads the
   * item, v == L is rejected with -5, and v < L is rejected unless the type is 3. v == -1 removes
   * the local file unless the type is 3, v == -2 is a code error, v == 0 fails with -3, and
   * smaller values are skipped. Type 3 with v < L or v == -1 ends in reportVersionMismatch.
   * Returns false if any load failed, true when nothing was loaded.
   */
  private boolean processUpdateItems(Context context,
                                     List<UpdateConfigItem> items) {
    boolean result = true;
    for (UpdateConfigItem item : items) {
      // A missing server version counts as 0, which takes the version-0 failure branch below.
      int version = item.getVersion() != null ? item.getVersion().intValue() : 0;

      int localVersion = readLocalVersion(item.getConfig_code());
      // Example: server 5, local 3 loads; server 5, local 5 reports -5; server 3, local 5 with
      // type 3 falls through to the mismatch report.
      if (version > 0) {
        if (localVersion == version) {
          reportIllegalItem(item);
          continue;
        } else if (localVersion > version) {
          if ((item.getType() == null || item.getType().intValue() != 3)) {
            reportIllegalItem(item);
            continue;
          }
        } else {
          logInfo(decodeString(968, 995, 1026).concat(String.valueOf(item)), decodeString(995, 999, 4296));
          updateListener.onConfigLoading(item.getType().intValue(), item.getConfig_code(), version);

          // The code is marked pending under the lock before the load starts; it stays there until
          // removePending is called.
          synchronized (pendingLock) {
            pendingCodes.add(item.getConfig_code());
          }

          // The &= keeps a single failure sticky while the remaining items are still processed.
          result &= processItem(context, item);
          continue;
        }
      } else {
        if (version == -1) {
          if ((item.getType() == null || item.getType().intValue() != 3)) {
            String configCode = item.getConfig_code();
            CloudConfigCache store = configStore;
            int storedVersion = readLocalVersion(configCode);
            int type = item.getType() != null ? item.getType().intValue() : 0;

            // The path is resolved for the currently stored version, so the file removed is the
            // local copy the device holds.
            String filePath =
                ConfigFileStore.DefaultImpls.resolvePath(store, configCode, storedVersion,
                    type, null, 8);
            File file = new File(filePath);

            String msg;
            // If the file is absent, the item is only logged; either way the listener is told the
            // item loaded with version -1 and that path.
            if (file.exists()) {
              configStore.removeOlder(configCode, type, file);
              msg = decodeString(999, 1030, 2747).concat(String.valueOf(file));
            } else {
              msg = decodeString(1030, 1059, 2157).concat(String.valueOf(configCode));
            }
            logInfo(msg, decodeString(1059, 1064, 7327));
            updateListener.onConfigLoaded(type, item.getConfig_code(),
                version, file.getPath());
            continue;
          }
        } else if (version == -2) {
          reportCodeError(item.getConfig_code(), item.getType());
          continue;
        } else if (version == 0) {
          // Version 0 is logged as an error and reported as failed with code -3.
          String remark = decodeString(1068, 1085, 9742) + item.getConfig_code() + decodeString(1085, 1101, 7410);
          Logger.error(logger, decodeString(1101, 1111, 8566), remark, null, null, 12);
          updateListener.onConfigLoadFailed((int) (item.getType() != null ? item.getType() : 0),
              item.getConfig_code(), -3, new IllegalArgumentException(remark));
          continue;
        } else {
          // Versions below -2 are dropped without any callback.
          continue;
        }

      }
      // Reached only by type-3 items with a lower server version or with version -1.
      reportVersionMismatch(item, localVersion);
    }
    return result;
  }

  /**
   * Requires every requested code to appear in the response item list. Only the first missing code
   * is reported, with -11, and the method returns false. A null or empty list passes here and is
   * handled by the caller. Example: requested [a, b], returned [a] reports b and returns false.
   */
  private boolean verifyResponse(
      List<CheckUpdateConfigItem> items,
      CheckUpdateConfigResponse response) {
    List responseCodes = new ArrayList();
    Collection itemList = response.getItem_list();
    if (itemList != null && !itemList.isEmpty()) {
      for (UpdateConfigItem updateConfigItem : response.getItem_list()) {
        responseCodes.add(updateConfigItem.getConfig_code());
      }
      for (CheckUpdateConfigItem item : items) {
        if (!responseCodes.contains(item.getConfig_code())) {
          updateListener.onConfigLoadFailed(0, item.getConfig_code(), -11,
              new IllegalStateException(
                  decodeString(902, 923, 584) + responseCodes + decodeString(923, 953, 3439) + item
                      .getConfig_code() + ',' + decodeString(953, 968, 4163) + response.getItem_list()));
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Reports -8 with the local version in the message; the item's type must be non-null for
   * intValue.
   */
  private void reportVersionMismatch(UpdateConfigItem item, int localVersion) {
    String remark =
        decodeString(121, 140, 1750) + item.getConfig_code() + decodeString(140, 154, 2087)
            + localVersion + decodeString(154, 170, 2689);
    updateListener.onConfigLoadFailed(item.getType().intValue(), item.getConfig_code(), -8,
        new IllegalArgumentException(remark));
  }

  /**
   * Debug-level log; String.valueOf turns a null message into the text "null".
   */
  private void logInfo(Object msg, String tag) {
    Logger.debug(logger, tag, String.valueOf(msg), null, null, 12);
  }

  /**
   * Logged at error level and reported with code -2; a null type is sent as 0.
   */
  private void reportCodeError(String configCode,
                               Integer type) {
    String remark = decodeString(170, 189, 9689) + configCode +
        decodeString(189, 209, 2606);
    Logger.error(logger, decodeString(209, 219, 5172), remark, null, null, 12);
    updateListener.onConfigLoadFailed(type != null ? type.intValue() : 0, configCode, -2,
        new IllegalArgumentException(remark));
  }

  /**
   * Drops one occurrence of the code from the pending list; unknown codes are ignored.
   */
  public final void removePending(
      String configId) {
    Intrinsics.checkParameterIsNotNull(configId, decodeString(1412, 1420, 8487));
    synchronized (pendingLock) {
      if (pendingCodes.contains(configId)) {
        pendingCodes.remove(configId);
      }
    }
  }

  // Lets UpdateConfigTask read the local version of a config.
  public static final int queryConfigVersion(UpdateConfigManager manager, String code) {
    return manager.readLocalVersion(code);
  }

  /**
   * Local version lookup shared by processUpdateItems and UpdateConfigTask through the static
   * bridge above.
   */
  private int readLocalVersion(String code) {
    return CloudConfigCache.getInt(configStore, code);
  }

  // Strings are stored XOR-ed with a key; decodes the characters in [start, end).
  private static String decodeString(int start, int end, int key) {
    // start is inclusive and end exclusive, so decodeString(0, 9, k) yields nine characters built
    // from entries 0 through 8.
    char[] chars = new char[end - start];
    for (int index = 0; index < end - start; index++) {
      chars[index] = (char) (encodedStrings[start + index] ^ key);
    }
    return new String(chars);
  }
}

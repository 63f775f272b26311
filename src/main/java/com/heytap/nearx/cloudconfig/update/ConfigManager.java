/*
 * Coordinates cloud configs for one app key and product id. It loads configs bundled in the app's
 * assets, lists the configs already stored, and has a lazily built UpdateConfigManager worker
 * fetch updates. A CloudConfigManager scheduler holds the registered config keys and beans.
 * syncConfigs posts a ConfigLoadTask that registers names, runs loadConfigs, feeds the results to
 * the scheduler and hands fetchConfigList's result to the caller, while requestUpdate and
 * checkConfig post update work to TaskDispatcher. Errors, custom events and status go to the
 * ConfigContext, and logging goes through its Logger; strings for logs, checks and the non-test
 * signature key are rebuilt at run time by decode.
 */
package com.heytap.nearx.cloudconfig.update;

import kotlin.collections.CollectionsKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import android.content.Context;

import com.heytap.cache.Logger;
import com.heytap.env.TestEnv;
import com.heytap.nearx.cloudconfig.api.ConfigContext;
import com.heytap.nearx.cloudconfig.api.ConfigFileStore;
import com.heytap.nearx.cloudconfig.api.ConfigListener;
import com.heytap.nearx.cloudconfig.api.ConfigStateListener;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem;
import com.heytap.nearx.cloudconfig.bean.ConfigBean;
import com.heytap.nearx.cloudconfig.bean.ConfigEntry;
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem;
import com.heytap.nearx.cloudconfig.cache.ConfigRecord;
import com.heytap.nearx.cloudconfig.call.CloudConfigManager;
import com.heytap.nearx.cloudconfig.dispatch.TaskDispatcher;
import com.heytap.nearx.cloudconfig.device.ConfigCache;
import com.heytap.nearx.cloudconfig.update.task.AssetLoader;
import com.heytap.nearx.cloudconfig.update.task.DeleteHandler;
import com.heytap.nearx.cloudconfig.update.task.FullUpdateTask;
import com.heytap.nearx.cloudconfig.update.task.LoadTask;
import com.heytap.nearx.cloudconfig.update.task.PatchUpdateTask;
import com.heytap.nearx.cloudconfig.update.task.VersionChecker;
import com.heytap.nearx.http.HttpExecutor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ConfigManager implements ConfigListener<ConfigEntry>, ConfigLookup {
    /**
     * Table read only by decode: each string is a start/end slice whose values are XOR-ed with a
     * per-call key, so every slice must stay paired with the key its caller passes.
     */
    private static short[] ENCODED = {11027, 11039, 11038, 11030, 11033, 11031, 11011, 11068, 11039, 11031, 11033, 11027,
            3439, 3437, 3452, 3403, 3431, 3430, 3438, 3425, 3439, 3451, 3396, 3431, 3439, 3425, 3435, 3360, 3361, 3396,
            3435, 3431, 3429, 3367, 3424, 3437, 3441, 3452, 3433, 3448, 3367, 3430, 3437, 3433, 3450, 3440, 3367, 3435,
            3428, 3431, 3453, 3436, 3435, 3431, 3430, 3438, 3425, 3439, 3367, 3436, 3433, 3452, 3433, 3451, 3431, 3453,
            3450, 3435, 3437, 3367, 3403, 3431, 3430, 3438, 3425, 3439, 3451, 3421, 3448, 3436, 3433, 3452, 3437, 3396,
            3431, 3439, 3425, 3435, 3379, 7491, 7503, 7502, 7508, 7493, 7512, 7508, 7438, 7489, 7507, 7507, 7493, 7508,
            7507, 7438, 7503, 7504, 7493, 7502, 7432, 7497, 7508, 7433, 1560, 1538, 1548, 1541, 1546, 1567, 1566, 1561,
            1550, 1568, 1550, 1554, 1603, 1602, 4310, 4341, 4345, 4347, 4342, 4282, 4335, 4340, 4320, 4339, 4330, 4282,
            4313, 4341, 4340, 4348, 4339, 4349, 4307, 4334, 4351, 4343, 4289, 1620, 1577, 1640, 1639, 1645, 1577, 1642,
            1638, 1657, 1648, 1577, 1661, 1638, 1577, 1619, 1632, 1657, 1615, 1632, 1637, 1644, 1577, 1645, 1632, 1659,
            1587, 1577, 2483, 2433, 2433, 2455, 2438, 6722, 6753, 6765, 6767, 6754, 6702, 6779, 6752, 6772, 6759, 6782,
            6702, 6733, 6753, 6752, 6760, 6759, 6761, 6727, 6778, 6763, 6755, 6741, 4340, 4233, 4296, 4295, 4301, 4233,
            4298, 4294, 4313, 4304, 4233, 4317, 4294, 4233, 4303, 4288, 4293, 4300, 4233, 4301, 4288, 4315, 4243, 4233,
            1190, 1172, 1172, 1154, 1171, 722, 753, 765, 767, 754, 702, 747, 752, 740, 759, 750, 702, 733, 753, 752,
            760, 759, 761, 727, 746, 763, 755, 709, 2728, 2773, 2708, 2715, 2705, 2773, 2710, 2714, 2693, 2700, 2773,
            2689, 2714, 2773, 2705, 2708, 2689, 2708, 2711, 2708, 2694, 2704, 2773, 2705, 2716, 2695, 2767, 2773, 2859,
            2841, 2841, 2831, 2846, 2038, 2005, 2009, 2011, 2006, 1946, 2041, 2005, 2004, 2012, 2003, 2013, 2035, 1998,
            2015, 2007, 2017, 6569, 6612, 6616, 8813, 8761, 8748, 8766, 8742, 8707, 8748, 8736, 8744, 8823, 8705, 8738,
            8750, 8748, 8737, 8734, 8738, 8760, 8767, 8750, 8744, 8718, 8737, 8738, 8760, 8745, 8729, 8748, 8766, 8742,
            8813, 8750, 8741, 8744, 8750, 8742, 8715, 8740, 8737, 8744, 8715, 8748, 8740, 8737, 8744, 8745, 4600, 4554,
            4554, 4572, 4557, 9587, 9599, 9568, 9577, 9520, 9588, 9589, 9590, 9585, 9573, 9596, 9572, 9520, 9585, 9571,
            9571, 9589, 9572, 9555, 9599, 9598, 9590, 9593, 9591, 9571, 9520, 9590, 9585, 9593, 9596, 9589, 9588, 9514,
            9520, 9039, 9085, 9085, 9067, 9082, 5057, 5069, 5074, 5083, 4994, 5062, 5063, 5060, 5059, 5079, 5070, 5078,
            4994, 5059, 5073, 5073, 5063, 5078, 5089, 5069, 5068, 5060, 5067, 5061, 5073, 4994, 5060, 5059, 5067, 5070,
            5063, 5062, 5016, 4994, 480, 491, 486, 480, 488, 492, 502, 503, 419, 495, 492, 480, 482, 495, 419, 480, 492,
            493, 485, 490, 484, 453, 490, 495, 486, 419, 482, 493, 487, 419, 487, 492, 419, 494, 486, 497, 484, 486,
            419, 500, 491, 486, 493, 419, 487, 502, 499, 495, 490, 480, 482, 503, 486, 487, 419, 429, 429, 429, 419,
            499, 497, 492, 480, 486, 496, 496, 461, 482, 494, 486, 419, 430, 445, 419, 436, 401, 388, 401, 419, 415,
            389, 386, 403, 405, 7905, 7914, 7911, 7905, 7913, 7895, 7922, 7910, 7907, 7926, 7911, 7888, 7911, 7923,
            7927, 7911, 7921, 7926, 7842, 7908, 7907, 7915, 7918, 7911, 7910, 7854, 7842, 7920, 7911, 7907, 7921, 7917,
            7916, 7842, 7915, 7921, 7842, 630, 577, 597, 593, 577, 599, 592, 8271, 8256, 8265, 8269, 8258, 8204, 8259,
            8256, 8264, 8204, 8271, 8256, 8259, 8281, 8264, 8204, 8271, 8259, 8258, 8266, 8261, 8267, 8204, 8269, 8258,
            8264, 8204, 8286, 8265, 8287, 8280, 8204, 8261, 8287, 8204, 6317, 6280, 6301, 6280, 6330, 6278, 6300, 6299,
            6282, 6284, 6464, 6467, 6470, 6474, 6464, 6467, 6466, 6464, 6467, 6469, 6467, 6468, 6465, 6418, 6475, 6469,
            6471, 6475, 6416, 6422, 6464, 6423, 6467, 6465, 6467, 6466, 6467, 6469, 6467, 6475, 6465, 6418, 6475, 6469,
            6471, 6475, 6416, 6422, 6464, 6423, 6467, 6464, 6467, 6466, 6467, 6468, 6467, 6464, 6471, 6465, 6467, 6467,
            6467, 6471, 6470, 6475, 6416, 6417, 6475, 6421, 6465, 6421, 6466, 6469, 6422, 6417, 6464, 6470, 6469, 6469,
            6471, 6464, 6417, 6474, 6417, 6416, 6468, 6417, 6468, 6465, 6470, 6466, 6467, 6474, 6466, 6423, 6416, 6469,
            6465, 6423, 6471, 6467, 6417, 6422, 6417, 6422, 6469, 6423, 6418, 6422, 6423, 6416, 6467, 6470, 6468, 6465,
            6421, 6474, 6464, 6421, 6418, 6418, 6422, 6422, 6418, 6418, 6464, 6467, 6423, 6467, 6474, 6468, 6465, 6468,
            6470, 6469, 6423, 6418, 6422, 6471, 6422, 6466, 6475, 6466, 6418, 6471, 6470, 6467, 6422, 6466, 6474, 6470,
            6422, 6464, 6416, 6471, 6466, 6418, 6422, 6416, 6423, 6418, 6421, 6423, 6416, 6417, 6474, 6417, 6421, 6422,
            6421, 6474, 6468, 6464, 6474, 6471, 6465, 6468, 6422, 6423, 6422, 6417, 6470, 6422, 6422, 6416, 6475, 6423,
            6464, 6474, 6423, 6418, 4525, 4513, 4512, 4520, 4519, 4521, 4487, 4522, 9285, 9289, 9288, 9280, 9295, 9281,
            9327, 9298, 9283, 9291, 4120, 4101, 5183, 5160, 5180, 5176, 5160, 5182, 5177, 5229, 5166, 5154, 5155, 5163,
            5156, 5162, 5182, 5229, 5163, 5164, 5156, 5153, 5160, 5161, 5229, 5142, 5177, 5156, 5152, 5160, 5124, 5155,
            5177, 5160, 5183, 5179, 5164, 5153, 5229, 5154, 5183, 5229, 5155, 5160, 5177, 5178, 5154, 5183, 5158, 5229,
            5144, 5182, 5160, 5153, 5160, 5182, 5182, 5136, 5229, 5178, 5157, 5160, 5155, 5229, 5166, 5157, 5160, 5166,
            5158, 5156, 5155, 5162, 5229, 5176, 5181, 5161, 5164, 5177, 5160, 5219, 5219, 9141, 9145, 9144, 9122, 9139,
            9134, 9122, 6499, 6511, 6510, 6502, 6505, 6503, 6473, 6500, 4758, 4762, 4763, 4737, 4752, 4749, 4737, 2806,
            2804, 2785, 2800, 2802, 2810, 2791, 2796, 2780, 2801, 4886, 4869, 4886, 4893, 4871, 4922, 4887, 5149, 5137,
            5120, 5430, 5434, 5435, 5409, 5424, 5421, 5409, 2284, 2287, 2275, 2273, 2284, 2243, 2287, 2286, 2278, 2281,
            2279, 2291, 7049, 7048, 7051, 7052, 7064, 7041, 7065, 7086, 7042, 7043, 7051, 7044, 7050, 7070, 7853, 7855,
            7842, 7842, 7852, 7855, 7853, 7845, 1475, 1492, 1474, 1476, 1501, 1477, 1319, 1323, 1322, 1314, 1325, 1315,
            1293, 1312, 9533, 9507, 9527, 1442, 1470, 1444, 1465, 1441, 1463, 1460, 1466, 1459, 2343, 2645, 2644, 2586,
            2649, 2645, 2644, 2652, 2643, 2653, 2586, 2686, 2651, 2638, 2651, 2586, 2646, 2645, 2651, 2654, 2655, 2654,
            2586, 2652, 2651, 2643, 2646, 2639, 2632, 2655, 2560, 2586, 1134, 1099, 1118, 1099, 1145, 1093, 1119, 1112,
            1097, 1103, 1127, 1099, 1092, 1099, 1101, 1103, 1112, 3397, 3401, 3400, 3392, 3407, 3393, 3434, 3407, 3413,
            3410, 3195, 3191, 3190, 3180, 3197, 3168, 3180, 3647, 3633, 3629, 3608, 3645, 3623, 3616, 4630, 4625, 4612,
            4631, 4625, 4677, 4631, 4608, 4628, 4624, 4608, 4630, 4625, 4677, 4624, 4629, 4609, 4612, 4625, 4608, 4677,
            4614, 4618, 4619, 4611, 4620, 4610, 4630, 4677, 5484, 5467, 5455, 5451, 5467, 5453, 5450, 5398, 5105, 5117,
            5116, 5094, 5111, 5098, 5094, 8036, 8042, 8054, 8003, 8038, 8060, 8059};
    /**
     * Kotlin property metadata for this class; its name and signature strings come from the first
     * two slices of the table.
     */
    static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(
            Reflection.getOrCreateKotlinClass(ConfigManager.class), decode(0, 12, 11120), decode(12, 89, 3336)))};
    public static final AccessMarker marker = new AccessMarker((byte) 0);
    private final ConfigContext configContext;
    private final String appKey;
    private final int productId;
    private final String region;
    private final CloudConfigCache source;
    private final ConfigCache storage;
    private final Logger traceLogger;
    /**
     * Copy of source.getCount() taken once in the constructor; later changes in the source do not
     * reach it.
     */
    private int retryCount;
    /**
     * Holds the registered keys and beans; requestUpdate, registerNames, findBean, buildUpdateTask
     * and notifyLoadFailed all go through it, and the worker gets it as its state listener.
     */
    private final CloudConfigManager updateScheduler;
    /**
     * Holds the UpdateConfigManager that WorkerFactory builds; it is read only through getWorker.
     */
    private final Lazy lazyWorker;

    /**
     * The public constructor ignores its byte and just calls the private no-argument one.
     */
    public static final class AccessMarker {
        public AccessMarker(byte flag) {
            this();
        }

        private AccessMarker() {
        }
    }

    /**
     * Static bridges let ConfigLoadTask and the local lambda classes reach private fields and
     * methods; each one only reads the field or calls the private member.
     */
    public static final UpdateConfigManager getWorker(ConfigManager configManager) {
        return configManager.getWorker();
    }

    public static final ConfigCache getStorage(ConfigManager configManager) {
        return configManager.storage;
    }

    public static final CloudConfigManager getUpdateScheduler(ConfigManager configManager) {
        return configManager.updateScheduler;
    }

    public static final ConfigContext getConfigContext(ConfigManager configManager) {
        return configManager.configContext;
    }

    public static final String getAppKey(ConfigManager configManager) {
        return configManager.appKey;
    }

    public static final CloudConfigCache getSource(ConfigManager configManager) {
        return configManager.source;
    }

    public static final String getRegion(ConfigManager configManager) {
        return configManager.region;
    }

    public static final String signatureKey(ConfigManager configManager) {
        return configManager.signatureKey();
    }

    public static final Logger getTraceLogger(ConfigManager configManager) {
        return configManager.traceLogger;
    }

    public static final void log(ConfigManager configManager, Object object, String string) {
        configManager.log(object, string);
    }

    public static final List loadConfigs(ConfigManager configManager, Context context, List list) {
        return configManager.loadConfigs(context, list);
    }

    public static final List fetchConfigList(ConfigManager configManager) {
        return configManager.fetchConfigList();
    }

    /**
     * Merges the given names (first) with the scheduler's keys, drops duplicates keeping first
     * occurrences, and posts an UpdateConfigTask for them: list [a, b] with keys [b, c] gives [a,
     * b, b, c], then [a, b, c]. Returns false without posting only when both are empty; true means
     * the task was posted, not that the update finished.
     */
    public final boolean requestUpdate(Context context, List<String> list) {
        Intrinsics.checkParameterIsNotNull(context, decode(1055, 1062, 3096));
        Intrinsics.checkParameterIsNotNull(list, decode(1062, 1069, 3668));
        List keys = CollectionsKt.plus((Collection) list, (Iterable) updateScheduler.getKeys());
        if (keys.isEmpty()) {
            return false;
        }
        log(decode(1069, 1098, 4709).concat(String.valueOf(keys)),
                new StringBuilder(decode(1098, 1106, 5438)).append(appKey).append(')').toString());
        // The first call here builds the worker on the calling thread, before the task is posted.
        UpdateConfigManager worker = getWorker();
        List keyList = CollectionsKt.distinct(keys);
        Intrinsics.checkParameterIsNotNull(context, decode(1106, 1113, 5010));
        Intrinsics.checkParameterIsNotNull(keyList, decode(1113, 1120, 7951));
        TaskDispatcher.Companion dispatcher = TaskDispatcher.Companion;
        TaskDispatcher.Companion.post((Runnable) new UpdateConfigTask(worker, keyList, context));
        return true;
    }

    /**
     * Keys added here are later merged in by requestUpdate and each one is reported by
     * notifyLoadFailed.
     */
    public final void registerNames(List<String> list) {
        Intrinsics.checkParameterIsNotNull(list, decode(1045, 1055, 3366));
        this.updateScheduler.addKeys(list);
    }

    /**
     * The context takes the string between the two ints, so the order changes from (string, n2,
     * n3) to (n2, string, n3).
     */
    public final void reportStatus(String string, int n2, int n3) {
        Intrinsics.checkParameterIsNotNull(string, decode(976, 984, 1348));
        this.configContext.reportStatus(n2, string, n3);
    }

    /**
     * loadConfigs' bean lookup uses this to give AssetLoader the bean for a config id.
     */
    public final ConfigBean findBean(String string) {
        Intrinsics.checkParameterIsNotNull(string, decode(788, 796, 4558));
        return this.updateScheduler.getConfigBean(string);
    }

    /**
     * Turns one update item into a ConfigRecord keyed by this manager's product id and the item's
     * code, type and version.
     */
    @Override
    public final ConfigRecord buildUpdateTask(UpdateConfigItem updateConfigItem) {
        Intrinsics.checkParameterIsNotNull(updateConfigItem, decode(796, 806, 9254));
        ConfigRecord.ConfigRecordFactory configRecordFactory = ConfigRecord.Companion;
        int n2 = this.productId;
        String string = updateConfigItem.getConfig_code();
        // Code, type and version are all required; the first null one throws NullPointerException
        // before any record is made.
        if (string == null) {
            Intrinsics.throwNpe();
        }
        Integer n3 = updateConfigItem.getType();
        if (n3 == null) {
            Intrinsics.throwNpe();
        }
        int n4 = n3;
        Integer n5 = updateConfigItem.getVersion();
        if (n5 == null) {
            Intrinsics.throwNpe();
        }
        // Callback handed to the record: each message it reports is logged through this manager
        // under a fixed decoded tag, and it returns Unit.
        final class LogCallback extends Lambda implements Function1 {
            private static short[] ENCODED = {23073, 23100, 25123, 25142, 25124, 25148};

            LogCallback() {
                super(1);
            }

            @Override
            public final Object invoke(Object object) {
                String message = (String) object;
                Intrinsics.checkParameterIsNotNull(message, decode(0, 2, 23112));
                ConfigManager.log(ConfigManager.this, message, decode(2, 6, 25207));
                return Unit.INSTANCE;
            }

            /**
             * Same XOR slice decoding as the outer decode, but over this class's own small table.
             */
            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (ENCODED[start + index] ^ key);
                }
                return new String(chars);
            }
        }
        // The record gets both storage directories, this manager's context as its ConfigErrorReporter and
        // the scheduler as its ConfigStateListener.
        return ConfigRecord.ConfigRecordFactory.create(n2, string, n4, n5, this.storage.getConfigDirectory(),
                this.storage.getDatabaseDirectory(), this.configContext, this.updateScheduler,
                new LogCallback());
    }

    /**
     * When a config changes, the worker drops the pending entry for its id; this can be the call
     * that first builds the worker.
     */
    @Override
    public final void onConfigChanged(ConfigEntry configEntry) {
        Intrinsics.checkParameterIsNotNull(configEntry, decode(970, 976, 1457));
        this.getWorker().removePending(configEntry.getConfigId());
    }

    /**
     * Errors go straight to the context, unlike handleException, which only logs.
     */
    @Override
    public final void handleError(String string, Throwable throwable) {
        Intrinsics.checkParameterIsNotNull(string, decode(984, 987, 9552));
        Intrinsics.checkParameterIsNotNull(throwable, decode(987, 996, 1494));
        this.configContext.handleError(string, throwable);
    }

    @Override
    public final void recordCustomEvent(Context context, String categoryId, String eventId, Map<String, String> map) {
        Intrinsics.checkParameterIsNotNull(context, decode(902, 909, 4853));
        Intrinsics.checkParameterIsNotNull(categoryId, decode(909, 919, 2709));
        Intrinsics.checkParameterIsNotNull(eventId, decode(919, 926, 4979));
        Intrinsics.checkParameterIsNotNull(map, decode(926, 929, 5232));
        this.configContext.recordCustomEvent(context, categoryId, eventId, map);
    }

    /**
     * Throwables reported here only reach the trace logger; the context never sees them.
     */
    @Override
    public final void handleException(Throwable throwable) {
        Intrinsics.checkParameterIsNotNull(throwable, decode(996, 997, 2387));
        log(decode(997, 1028, 2618).concat(String.valueOf(throwable)), decode(1028, 1045, 1066));
    }

    /**
     * The first argument is the message, made text by String.valueOf so a null logs as "null"; the
     * second is passed to Logger.debug ahead of it.
     */
    private final void log(Object object, String string) {
        Logger.debug(this.traceLogger, string, String.valueOf(object), null, null, 12);
    }

    /**
     * Posts one ConfigLoadTask and returns at once; the callback later runs on the dispatcher
     * thread with the stored config list and a completion function. ConfigLoadTask takes names
     * before context and assets, unlike this method's order, so the two lists must not be swapped
     * when passed on.
     */
    public final void syncConfigs(Context context, List<String> assets, List<String> names,
            Function2<? super List<ConfigEntry>, ? super Function0<Unit>, Unit> callback) {
        Intrinsics.checkParameterIsNotNull(context, decode(929, 936, 5461));
        Intrinsics.checkParameterIsNotNull(assets, decode(936, 948, 2176));
        Intrinsics.checkParameterIsNotNull(names, decode(948, 962, 7149));
        Intrinsics.checkParameterIsNotNull(callback, decode(962, 970, 7886));
        TaskDispatcher.Companion dispatcher = TaskDispatcher.Companion;
        TaskDispatcher.Companion.post((Runnable) new ConfigLoadTask(this, names, context, assets, callback));
    }

    /**
     * Asks the worker to update one config, but only when the source's count for that id is zero
     * or less and VersionChecker is not already checking it; otherwise nothing is posted.
     */
    public final void checkConfig(final Context context, final String string) {
        Intrinsics.checkParameterIsNotNull(context, decode(887, 894, 9174));
        Intrinsics.checkParameterIsNotNull(string, decode(894, 902, 6400));
        if (CloudConfigCache.getInt(this.source, string) <= 0) {
            VersionChecker.VersionCheckerInstance checker = VersionChecker.companion;
            if (!VersionChecker.VersionCheckerInstance.getInstance().isChecking(string)) {
                TaskDispatcher.Companion dispatcher = TaskDispatcher.Companion;
                TaskDispatcher.Companion.post((Runnable) new Runnable() {
                    @Override
                    public final void run() {
                        // Runs on the dispatcher thread with a single CheckUpdateConfigItem for
                        // the id, built with Integer 0 as its second value.
                        ConfigManager.getWorker(ConfigManager.this)
                                .updateConfigs(context,
                                CollectionsKt.mutableListOf(new CheckUpdateConfigItem[]{new CheckUpdateConfigItem(string, Integer.valueOf(0), null,
                                4, null)}));
                    }
                });
            }
        }
    }

    /**
     * Reports every registered key to the scheduler as a load failure with the fixed codes 0 and
     * -4 and a new IllegalStateException each; with no keys it does nothing.
     */
    public final void notifyLoadFailed() {
        for (String key : updateScheduler.getKeys()) {
            CloudConfigManager scheduler = updateScheduler;
            Intrinsics.checkExpressionValueIsNotNull(key, decode(806, 808, 4209));
            scheduler.onConfigLoadFailed(0, key, -4, new IllegalStateException(decode(808, 887, 5197)));
        }
    }

    /**
     * Loads each named asset in list order: opens it, reads it through AssetLoader with the
     * signature key and a bean lookup, applies it to the source by entry type, and collects the
     * entry. A failed load is logged and skipped, but any exception ends the loop, goes to the
     * context, and the entries loaded so far are returned; for assets [a, b, c] where b cannot be
     * opened, the result holds only a's entry and c is never read.
     */
    private final List<ConfigEntry> loadConfigs(Context context, List<String> list) {
        List configs = new ArrayList<>();
        try {
            Iterator iterator = list.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    return configs;
                }
                String assetName = (String) iterator.next();
                CloudConfigCache source = this.source;
                // AssetManager.open throws IOException for a missing asset, which ends the loop
                // through the outer catch.
                InputStream stream = context.getAssets().open(assetName);
                Intrinsics.checkExpressionValueIsNotNull(stream, decode(89, 112, 7456));
                // Fetched again for each asset, so every load uses the context's current
                // test-environment answer.
                String key = signatureKey();
                Intrinsics.checkExpressionValueIsNotNull(key, decode(112, 126, 1643));
                // Maps a config id to the scheduler's bean; if findBean returns null, the not-null
                // check throws IllegalStateException out of the lookup.
                final class BeanLookup extends Lambda implements Function1 {
                    private static short[] ENCODED = {19758, 19746, 19747, 19755, 19748, 19754, 19716, 19753, 16813,
                            16811, 16824, 16826, 16828, 16881, 16826, 16822, 16823, 16831, 16816, 16830, 16784, 16829,
                            16880};

                    @Override
                    public final Object invoke(Object object) {
                        String configId = (String) object;
                        Intrinsics.checkParameterIsNotNull(configId, decode(0, 8, 19789));
                        ConfigBean bean = ConfigManager.this.findBean(configId);
                        Intrinsics.checkExpressionValueIsNotNull(bean, decode(8, 23, 16857));
                        return bean;
                    }

                    BeanLookup() {
                        super(1);
                    }

                    private static String decode(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int index = 0; index < end - start; index++) {
                            chars[index] = (char) (ENCODED[start + index] ^ key);
                        }
                        return new String(chars);
                    }
                }
                Function1<String, ConfigBean> beanLookup = new BeanLookup();
                // process() returns the LoadTask whose success flag and entry decide the rest of
                // this iteration.
                LoadTask loadTask = new AssetLoader(source, stream, key, beanLookup).process();
                boolean success = loadTask.isSuccess();
                String configId = null;
                // Only a successful load is applied and collected; its entry must exist, or
                // NullPointerException goes to the outer catch.
                if (success) {
                    ConfigEntry entry = loadTask.getConfigEntry();
                    if (entry == null) {
                        Intrinsics.throwNpe();
                    }
                    // The entry type picks the step run on the source, after logging the id and
                    // the load result: 1 runs PatchUpdateTask, 2 DeleteHandler and 3
                    // FullUpdateTask.
                    switch (entry.getType()) {
                        case 1:
                            {
                                String prefix = decode(233, 256, 670);
                                StringBuilder builder = new StringBuilder(prefix);
                                ConfigEntry current = loadTask.getConfigEntry();
                                log(builder.append(current != null ? current.getConfigId() : null)
                                        .append(decode(256, 284, 2805)).append(loadTask).toString(),
                                        decode(284, 289, 2922));
                                CloudConfigCache store = this.source;
                                new PatchUpdateTask(store, loadTask, null).process();
                                break;
                            }
                        case 2:
                            {
                                String prefix = decode(181, 204, 6670);
                                StringBuilder builder = new StringBuilder(prefix);
                                ConfigEntry current = loadTask.getConfigEntry();
                                log(builder.append(current != null ? current.getConfigId() : null)
                                        .append(decode(204, 228, 4265)).append(loadTask).toString(),
                                        decode(228, 233, 1255));
                                CloudConfigCache store = this.source;
                                new DeleteHandler(store, loadTask, null).process();
                                break;
                            }
                        case 3:
                            {
                                String prefix = decode(126, 149, 4250);
                                StringBuilder builder = new StringBuilder(prefix);
                                ConfigEntry current = loadTask.getConfigEntry();
                                log(builder.append(current != null ? current.getConfigId() : null)
                                        .append(decode(149, 176, 1545)).append(loadTask).toString(),
                                        decode(176, 181, 2546));
                                // Only this case needs the source as a ConfigFileStore; a failing
                                // cast throws ClassCastException, which ends the loop through the
                                // outer catch.
                                ConfigFileStore store = (ConfigFileStore) this.source;
                                new FullUpdateTask(store, loadTask, null).process();
                                break;
                            }
                        // Any other type leaves the source unchanged, but its entry is still added
                        // to the result.
                        default:
                            break;
                    }
                    Collection collection = configs;
                    ConfigEntry loaded = loadTask.getConfigEntry();
                    if (loaded == null) {
                        Intrinsics.throwNpe();
                    }
                    collection.add(loaded);
                    // Goes on to the next asset, so a success never reaches the failure logging
                    // below.
                    continue;
                }
                // Failed load: the id is logged if the loader still has an entry, otherwise null,
                // and nothing is added for this asset.
                String prefix = decode(289, 306, 1978);
                StringBuilder builder = new StringBuilder(prefix);
                ConfigEntry failed = loadTask.getConfigEntry();
                if (failed != null) {
                    configId = failed.getConfigId();
                }
                log(builder.append(configId).append(decode(306, 309, 6644)).append(loadTask)
                        .append(decode(309, 355, 8781)).toString(), decode(355, 360, 4537));
            }
        } catch (Exception e) {
            // A null exception message is replaced by a fixed decoded text before the error
            // reaches the context.
            log(decode(360, 394, 9488).concat(String.valueOf(e)), decode(394, 399, 8974));
            String message = e.getMessage();
            this.configContext.handleError(message == null ? decode(399, 433, 5026) : message, e);
        }
        // Reached only after an exception, so it returns the partial list.
        return configs;
    }

    /**
     * Key given to AssetLoader and to the worker: the test environment supplies its own, otherwise
     * a string decoded from the table is used.
     */
    private final String signatureKey() {
        if (this.configContext.isTestEnv()) {
            return TestEnv.cloudConfigSignatureKey();
        }
        return decode(606, 788, 6515);
    }

    /**
     * Logs the storage info, then lists the configs from the source; on any exception it reports
     * the error and returns an empty list, so a failure still yields a list for ConfigLoadTask's
     * callback.
     */
    private final List<ConfigEntry> fetchConfigList() {
        log(new StringBuilder(decode(433, 507, 387)).append(this.storage.getStorageInfo()).toString(),
                decode(507, 517, 496));
        List<ConfigEntry> list;
        try {
            list = this.source.listConfigs();
        } catch (Exception e) {
            log(decode(517, 554, 7810).concat(String.valueOf(e)), decode(554, 561, 548));
            String message = e.getMessage();
            // Unlike loadConfigs, the fallback for a null message here is an empty string.
            this.configContext.handleError(message == null ? "" : message, e);
            list = new ArrayList<>();
        }
        log(decode(561, 596, 8236).concat(String.valueOf(list)), decode(596, 606, 6377));
        return list;
    }

    /**
     * Kotlin's lazy defaults to synchronized mode, so the worker is built once even when several
     * threads reach it first.
     */
    private final UpdateConfigManager getWorker() {
        return (UpdateConfigManager) this.lazyWorker.getValue();
    }

    /**
     * Field order matters: source and traceLogger must be set before the scheduler is built, since
     * it is given both. The scheduler receives this before lazyWorker is assigned, so nothing it
     * runs while being built may call getWorker.
     */
    private ConfigManager(ConfigContext configContext, String string, int n2, String string2, CloudConfigCache cloudConfigCache, ConfigCache configCache) {
        this.configContext = configContext;
        this.appKey = string;
        this.productId = n2;
        this.region = string2;
        this.source = cloudConfigCache;
        this.storage = configCache;
        this.traceLogger = this.configContext.getLogger();
        this.retryCount = this.source.getCount();
        this.updateScheduler = new CloudConfigManager(this, this.source, this.traceLogger);
        // The worker is created on first use.
        final class WorkerFactory extends Lambda implements Function0 {
            private static short[] ENCODED = {21621, 21615, 21601, 21608, 21607, 21618, 21619, 21620, 21603, 21581,
                    21603, 21631, 21550, 21551};

            @Override
            public final Object invoke() {
                HttpExecutor executor = ConfigManager.getConfigContext(ConfigManager.this).getHttpExecutor();
                CloudConfigCache source = ConfigManager.getSource(ConfigManager.this);
                Logger traceLogger = ConfigManager.getTraceLogger(ConfigManager.this);
                ConfigStateListener listener = ConfigManager.getUpdateScheduler(ConfigManager.this);
                Logger requestLogger = ConfigManager.getTraceLogger(ConfigManager.this);
                String region = ConfigManager.getRegion(ConfigManager.this);
                String appKey = ConfigManager.getAppKey(ConfigManager.this);
                ConfigCache storage = ConfigManager.getStorage(ConfigManager.this);
                UpdateChecker requester = new UpdateChecker(executor, requestLogger, region, appKey, storage);
                String key = ConfigManager.signatureKey(ConfigManager.this);
                // A null signature key fails this check with IllegalStateException, so lazy init
                // does not finish and a later getWorker tries again.
                Intrinsics.checkExpressionValueIsNotNull(key, decode(0, 14, 21510));
                ConfigLookup lookup = (ConfigLookup) ConfigManager.this;
                return new UpdateConfigManager(source, traceLogger, listener, executor, requester, key, lookup);
            }

            WorkerFactory() {
                super(0);
            }

            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (ENCODED[start + index] ^ key);
                }
                return new String(chars);
            }
        }
        this.lazyWorker = LazyKt.lazy(new WorkerFactory());
    }

    /**
     * Public entry point; the byte is ignored and only separates this signature from the private
     * constructor.
     */
    public ConfigManager(ConfigContext configContext, String string, int n2, String string2, CloudConfigCache cloudConfigCache, ConfigCache configCache, byte by2) {
        this(configContext, string, n2, string2, cloudConfigCache, configCache);
    }

    // Decodes ENCODED[start, end) by XOR-ing each value with the key.
    private static String decode(int start, int end, int key) {
        // Callers must keep 0 <= start <= end <= ENCODED.length; a reversed range throws
        // NegativeArraySizeException and an overrun throws ArrayIndexOutOfBoundsException.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}

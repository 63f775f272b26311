/*
 * Stores and reads the HTTP DNS cache through a DatabaseClient: domain units, white-list domains,
 * server hosts, address records and IP entries. One instance is created through
 * InstanceProvider.create and kept in a static field. The client is built lazily on the first
 * getClient call, and its name comes from a lazily computed app key derived from appId. Queries
 * fall back to empty lists, empty maps or null when the database throws. Writes run Transaction
 * objects through runInTransaction and log a warning instead of rethrowing, so callers never see a
 * failure.
 */
package com.heytap.httpdns;

import android.content.ContentValues;
import android.content.Context;

import com.heytap.cache.Logger;
import com.heytap.cache.model.DnsType;
import com.heytap.cache.util.StringUtil;
import com.heytap.httpdns.dnsList.AddressInfo;
import com.heytap.httpdns.domainUnit.DomainUnitEntity;
import com.heytap.httpdns.serverHost.ServerHostInfo;
import com.heytap.httpdns.whilteList.DomainWhiteEntity;
import com.heytap.storage.db.DatabaseClient;
import com.heytap.storage.db.DatabaseConfig;
import com.heytap.storage.db.DatabaseSession;
import com.heytap.storage.db.Transaction;
import com.heytap.storage.db.query.QueryRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import okhttp3.httpdns.IpInfo;

public final class HttpDnsDao {
    /**
     * Declared volatile so the double-checked lock in InstanceProvider.create publishes a fully
     * constructed instance to other threads.
     */
    private static volatile HttpDnsDao instance;
    /**
     * Masked character codes that decode reads by start index, end index and key; every decode
     * call in this class points into it, so inserting or removing entries would shift every slice
     * after the change.
     */
    private static short[] ENCODED = {5889, 5895, 5931, 5892, 5896, 5888, 10810, 10808, 10793, 10777, 10815, 10771,
            10812, 10800, 10808, 10869, 10868, 10769, 10807, 10812, 10795, 10812, 10866, 10801, 10812, 10803, 10810,
            10866, 10766, 10793, 10799, 10804, 10803, 10810, 10854, 8029, 8024, 8013, 8024, 8027, 8024, 8010, 8028,
            5587, 5585, 5568, 5616, 5589, 5568, 5589, 5590, 5589, 5575, 5585, 5532, 5533, 5624, 5591, 5595, 5593, 5531,
            5596, 5585, 5581, 5568, 5589, 5572, 5531, 5590, 5589, 5575, 5585, 5592, 5597, 5590, 5531, 5584, 5589, 5568,
            5589, 5590, 5589, 5575, 5585, 5531, 5600, 5589, 5572, 5616, 5589, 5568, 5589, 5590, 5589, 5575, 5585, 5519,
            6945, 6950, 6970, 6973, 7296, 7306, 7319, 7344, 7325, 7316, 7297, 6820, 6822, 6837, 6837, 6830, 6818, 6837,
            8231, 8224, 8252, 8251, 8303, 8306, 8303, 8304, 8303, 8206, 8193, 8203, 8303, 8235, 8225, 8252, 8219, 8246,
            8255, 8234, 8303, 8306, 8303, 8304, 8303, 8206, 8193, 8203, 8303, 8236, 8238, 8253, 8253, 8230, 8234, 8253,
            8303, 8306, 8303, 8304, 6312, 6292, 6292, 6288, 6308, 6286, 6291, 6308, 6273, 6287, 9522, 9526, 9510, 9521,
            9530, 9482, 9523, 9482, 9517, 9509, 9516, 9487, 9514, 9520, 9527, 9571, 9520, 9522, 9519, 9514, 9527, 9510,
            9571, 9510, 9521, 9521, 9516, 9521, 6365, 6362, 6342, 6337, 183, 189, 160, 135, 170, 163, 182, 1804, 1806,
            1821, 1821, 1798, 1802, 1821, 600, 607, 579, 580, 528, 525, 528, 527, 528, 625, 638, 628, 528, 596, 606, 579,
            612, 585, 576, 597, 528, 525, 528, 527, 528, 625, 638, 628, 528, 595, 593, 578, 578, 601, 597, 578, 528, 525,
            528, 527, 8391, 8443, 8443, 8447, 8395, 8417, 8444, 8395, 8430, 8416, 3176, 3180, 3196, 3179, 3168, 3160,
            3197, 3197, 3179, 3196, 3178, 3178, 3152, 3191, 3199, 3190, 3157, 3184, 3178, 3181, 3129, 3178, 3176, 3189,
            3184, 3181, 3196, 3129, 3196, 3179, 3179, 3190, 3179, 9714, 9678, 9678, 9674, 9726, 9684, 9673, 9726, 9691,
            9685, 9891, 9889, 9904, 9875, 9900, 9901, 9904, 9889, 9856, 9899, 9897, 9893, 9901, 9898, 9864, 9901, 9911,
            9904, 9956, 9911, 9909, 9896, 9901, 9904, 9889, 9956, 9889, 9910, 9910, 9899, 9910, 2916, 2915, 2943, 2936,
            2767, 2760, 2772, 2771, 2695, 2714, 2695, 2712, 7977, 7957, 7957, 7953, 7973, 7951, 7954, 7973, 7936, 7950,
            6030, 6028, 6045, 6061, 6023, 6076, 6023, 6016, 6045, 6074, 6028, 6045, 6089, 6042, 6040, 6021, 6016, 6045,
            6028, 6089, 6028, 6043, 6043, 6022, 6043, 5845, 5855, 5826, 5861, 5832, 5825, 5844, 9626, 9616, 9613, 9642,
            9607, 9614, 9627, 9694, 9667, 9694, 9665, 1272, 1220, 1220, 1216, 1268, 1246, 1219, 1268, 1233, 1247, 8844,
            8840, 8856, 8847, 8836, 8884, 8845, 8884, 8851, 8859, 8850, 8895, 8836, 8873, 8836, 8845, 8856, 8925, 8846,
            8844, 8849, 8852, 8841, 8856, 8925, 8856, 8847, 8847, 8850, 8847, 3315, 3318, 3318, 3296, 3319, 3297, 3297,
            3291, 3324, 3316, 3325, 6028, 6064, 6064, 6068, 6016, 6058, 6071, 6016, 6053, 6059, 5282, 5287, 5299, 5302,
            5283, 5298, 5270, 5299, 5299, 5285, 5298, 5284, 5284, 5278, 5305, 5297, 5304, 5284, 5367, 5284, 5286, 5307,
            5310, 5283, 5298, 5367, 5298, 5285, 5285, 5304, 5285, 5047, 5025, 5040, 5005, 5034, 5026, 5035, 6867, 6895,
            6895, 6891, 6879, 6901, 6888, 6879, 6906, 6900, 843, 846, 858, 863, 842, 859, 890, 848, 875, 848, 855, 842,
            877, 859, 842, 798, 845, 847, 850, 855, 842, 859, 798, 859, 844, 844, 849, 844, 3264, 3271, 3291, 3292, 5414,
            5426, 5408, 2468, 2456, 2456, 2460, 2472, 2434, 2463, 2472, 2445, 2435, 5488, 5503, 5494, 5490, 5473, 5463,
            5501, 5446, 5501, 5498, 5479, 5440, 5494, 5479, 5427, 5472, 5474, 5503, 5498, 5479, 5494, 5427, 5494, 5473,
            5473, 5500, 5473, 301, 303, 312, 302, 312, 297, 277, 306, 302, 297, 357, 352, 378, 381, 5314, 5374, 5374,
            5370, 5326, 5348, 5369, 5326, 5355, 5349, 619, 622, 634, 639, 618, 635, 589, 635, 620, 616, 635, 620, 598,
            625, 621, 618, 594, 631, 621, 618, 574, 621, 623, 626, 631, 618, 635, 574, 635, 620, 620, 625, 620, 6448,
            6458, 6424, 6461, 6439, 6432, 9768, 9748, 9748, 9744, 9764, 9742, 9747, 9764, 9729, 9743, 8662, 8659, 8647,
            8642, 8663, 8646, 8692, 8651, 8650, 8663, 8646, 8679, 8652, 8654, 8642, 8650, 8653, 8687, 8650, 8656, 8663,
            8579, 8656, 8658, 8655, 8650, 8663, 8646, 8579, 8646, 8657, 8657, 8652, 8657, 5795, 5791, 5791, 5787, 5807,
            5765, 5784, 5807, 5770, 5764, 8092, 8088, 8072, 8095, 8084, 8126, 8072, 8095, 8091, 8072, 8095, 8101, 8066,
            8094, 8089, 8097, 8068, 8094, 8089, 8141, 8094, 8092, 8065, 8068, 8089, 8072, 8141, 8072, 8095, 8095, 8066,
            8095, 401, 406, 394, 397, 2057, 2059, 2076, 2058, 2076, 2061, 2097, 2070, 2058, 2061, 2137, 2116, 2137,
            2118, 6079, 6019, 6019, 6023, 6067, 6041, 6020, 6067, 6038, 6040, 9449, 9453, 9469, 9450, 9441, 9419, 9469,
            9450, 9454, 9469, 9450, 9428, 9457, 9451, 9452, 9434, 9441, 9424, 9463, 9451, 9452, 9400, 9451, 9449, 9460,
            9457, 9452, 9469, 9400, 9469, 9450, 9450, 9463, 9450, 6088, 6082, 6112, 6085, 6111, 6104, 5511, 5563, 5563,
            5567, 5515, 5537, 5564, 5515, 5550, 5536, 9618, 9623, 9623, 9636, 9627, 9626, 9607, 9622, 9663, 9626, 9600,
            9607, 9683, 9600, 9602, 9631, 9626, 9607, 9622, 9683, 9622, 9601, 9601, 9628, 9601, 3211, 3218, 3246, 3211,
            3217, 3222, 9191, 9179, 9179, 9183, 9195, 9153, 9180, 9195, 9166, 9152, 4015, 4008, 4021, 4003, 4020, 4018,
            3977, 4020, 3988, 4003, 4022, 4010, 4007, 4005, 4003, 3983, 4022, 3983, 4008, 4000, 4009, 4070, 4021, 4023,
            4010, 4015, 4018, 4003, 4070, 4003, 4020, 4020, 4009, 4020, 6042, 6019, 6079, 6042, 6016, 6023, 2887, 2939,
            2939, 2943, 2891, 2913, 2940, 2891, 2926, 2912, 9673, 9676, 9688, 9693, 9672, 9689, 9717, 9676, 9717, 9682,
            9690, 9683, 9628, 9679, 9677, 9680, 9685, 9672, 9689, 9628, 9689, 9678, 9678, 9683, 9678};
    /**
     * Kotlin property references for the two lazily delegated properties; both the property names
     * and the signatures come from decode.
     */
    static final KProperty[] delegatedProperties = {
            Reflection.property1(new PropertyReference1Impl(
                    Reflection.getOrCreateKotlinClass(HttpDnsDao.class), decode(0, 6, 5989), decode(6, 35, 10845))),
            Reflection.property1(new PropertyReference1Impl(
                    Reflection.getOrCreateKotlinClass(HttpDnsDao.class), decode(35, 43, 7993), decode(43, 97, 5556)))};
    public static final InstanceProvider PROVIDER = new InstanceProvider((byte) 0);
    private final Context context;
    private final Logger logger;
    /**
     * Read only through getAppId, which AppKeyInitializer uses to choose between its two key
     * forms.
     */
    private String appId;
    /**
     * The key is computed once, on the first getAppKey call, which normally happens when
     * ClientInitializer builds the client.
     */
    private final Lazy lazyAppKey;
    /**
     * Delays opening the database until the first query or write, because every public method
     * reaches the database only through getClient.
     */
    private final Lazy lazyClient;

    /**
     * Matches DomainUnitEntity rows on host, passed as the single selection argument; a null
     * result and a thrown exception both become the shared empty list, so callers never receive
     * null.
     */
    public final List<DomainUnitEntity> queryDomainUnits(String host) {
        List<DomainUnitEntity> list;
        try {
            list = this.getClient().query(new QueryRequest(false, null, decode(339, 347, 2727), new String[]{host},
                    null, null, null, null, 0xf3, null), DomainUnitEntity.class);
            if (list == null) {
                list = (List) EmptyList.INSTANCE;
            }
        } catch (Exception e) {
            Logger log = this.logger;
            if (log != null) {
                Logger.warn(log, decode(347, 357, 8033), decode(357, 382, 6121));
            }
            list = (List) EmptyList.INSTANCE;
        }
        return list;
    }

    /**
     * Has no condition and no arguments; unlike queryDomainUnits, it passes a null query result
     * through unchanged and returns null when the query throws.
     */
    public final List<ServerHostInfo> queryAllServerHosts() {
        List<ServerHostInfo> list;
        try {
            list = this.getClient().query(new QueryRequest(false, null, null, null, null, null, null, null, 0xff,
                    null), ServerHostInfo.class);
        } catch (Exception e) {
            Logger log = this.logger;
            if (log != null) {
                Logger.warn(log, decode(688, 698, 5867), decode(698, 730, 8173));
            }
            list = null;
        }
        return list;
    }

    /**
     * Filters IpInfo rows on the DNS type value converted to text, and returns an empty map both
     * when the query yields null and when it throws.
     */
    public final Map<String, List<IpInfo>> queryIpInfoMap(DnsType dnsType) {
        Map<String, List<IpInfo>> map;
        try {
            List<IpInfo> list = this.getClient().query(new QueryRequest(false, null, decode(389, 400, 9726),
                    new String[]{String.valueOf(dnsType.getValue())}, null, null, null, null, 0xf3, null),
                    IpInfo.class);
            if (list != null) {
                // Groups the entries by host and carrier, keeping query order.
                Map<String, List<IpInfo>> grouped = new LinkedHashMap<>();
                for (IpInfo info : list) {
                    // Host and carrier are joined with no separator; for example, host a.com with
                    // carrier cmcc gives the key a.comcmcc, and every entry with that pair lands
                    // in one list.
                    String key = info.getHost() + info.getCarrier();
                    List<IpInfo> group = grouped.get(key);
                    if (group == null) {
                        group = new ArrayList<>();
                        grouped.put(key, group);
                    }
                    group.add(info);
                }
                map = grouped;
            } else {
                map = MapsKt.emptyMap();
            }
        } catch (Exception e) {
            Logger log = this.logger;
            if (log != null) {
                Logger.warn(log, decode(400, 410, 1200), decode(410, 440, 8957));
            }
            map = MapsKt.emptyMap();
        }
        return map;
    }

    /**
     * Hands the list to IpInfoSaver; a failure is only logged, so the caller cannot tell whether
     * the write happened.
     */
    public final void updateIpInfos(List<IpInfo> list) {
        try {
            this.getClient().runInTransaction(new IpInfoSaver(list));
        } catch (Exception e) {
            Logger log = this.logger;
            if (log != null) {
                Logger.warn(log, decode(839, 849, 9135), decode(849, 883, 4038));
            }
        }
    }

    /**
     * Takes the first AddressInfo that matches host, DNS type value and duSet, then replaces its
     * IP list with the IpInfo rows found for the same three arguments. Any failure inside yields
     * null.
     */
    public final AddressInfo queryAddressInfo(String host, DnsType dnsType, String duSet) {
        AddressInfo info;
        try {
            List<AddressInfo> list = this.getClient().query(new QueryRequest(false, null, decode(211, 251, 560),
                    new String[]{host, String.valueOf(dnsType.getValue()), duSet}, null, null, null, null, 0xf3, null),
                    AddressInfo.class);
            if (list != null) {
                info = (AddressInfo) CollectionsKt.firstOrNull(list);
            } else {
                info = null;
            }
            // Runs even when no AddressInfo matched, in which case its result is simply dropped.
            List<IpInfo> ipInfos = this.queryIpInfos(host, dnsType, duSet);
            if (info != null) {
                List<IpInfo> ipList = info.getIpList();
                // A null from queryIpInfos, which it returns after a failed query, leaves the
                // record's own IP list untouched, while an empty list empties it.
                if (ipInfos != null) {
                    // Modifies the list returned by getIpList in place; if that list cannot be
                    // changed, the exception is caught below and the method returns null.
                    ipList.clear();
                    ipList.addAll(ipInfos);
                }
            }
        } catch (Exception e) {
            Logger log = this.logger;
            if (log != null) {
                Logger.warn(log, decode(251, 261, 8335), decode(261, 294, 3097));
            }
            info = null;
        }
        return info;
    }

    /**
     * LazyKt.lazy without a mode argument synchronizes the initializer, so concurrent first calls
     * still build only one DatabaseClient.
     */
    private DatabaseClient getClient() {
        return (DatabaseClient) this.lazyClient.getValue();
    }

    /**
     * Returns null rather than an empty list when the query throws; queryAddressInfo relies on
     * that null to keep the record's existing IP list.
     */
    private List<IpInfo> queryIpInfos(String host, DnsType dnsType, String duSet) {
        List<IpInfo> list;
        try {
            list = this.getClient().query(new QueryRequest(false, null, decode(115, 155, 8271),
                    new String[]{host, String.valueOf(dnsType.getValue()), duSet}, null, null, null, null, 0xf3, null),
                    IpInfo.class);
        } catch (Exception e) {
            Logger log = this.logger;
            if (log != null) {
                Logger.warn(log, decode(155, 165, 6368), decode(165, 193, 9539));
            }
            list = null;
        }
        return list;
    }

    /**
     * Only stores its arguments and sets up the two lazy values; no database work happens until
     * getClient is first called.
     */
    private HttpDnsDao(Context context, Logger logger, String appId) {
        this.context = context;
        this.logger = logger;
        this.appId = appId;
        // Produces the app key: when appId is non-empty, the key is a prefix, then appId, then a
        // suffix; otherwise it is a fixed fallback string.
        final class AppKeyInitializer extends Lambda implements Function0 {
            private static short[] ENCODED = {19967, 19956, 19941, 19918, 19966, 19962, 19961, 19941, 19941, 19937,
                    19918, 19943, 19875, 19918, 18973, 19031, 19025, 20664, 20659, 20642, 20617, 20665, 20669, 20670,
                    20642, 20642, 20646, 20617, 20640, 20708, 20728, 20658, 20660};

            AppKeyInitializer() {
                super(0);
            }

            @Override
            public final Object invoke() {
                CharSequence sequence = getAppId(HttpDnsDao.this);
                // A null appId and an empty one both skip this branch and take the fallback.
                if (sequence != null && sequence.length() != 0) {
                    return new StringBuilder(decode(0, 14, 19857)).append(getAppId(HttpDnsDao.this))
                            .append(decode(14, 17, 18995)).toString();
                }
                return decode(17, 33, 20694);
            }

            /**
             * Uses its own ENCODED array, so its ranges and keys are independent of the outer
             * class's.
             */
            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char) (ENCODED[start + i] ^ key);
                }
                return new String(chars);
            }
        }
        this.lazyAppKey = LazyKt.lazy(new AppKeyInitializer());
        // Builds the DatabaseClient from the context, a config named by the app key, and the
        // entity classes the database handles.
        final class ClientInitializer extends Lambda implements Function0 {
            @Override
            public final Object invoke() {
                return new DatabaseClient(HttpDnsDao.this.getContext(),
                        new DatabaseConfig(getAppKey(HttpDnsDao.this), 1,
                        new Class[]{DomainUnitEntity.class, DomainWhiteEntity.class, ServerHostInfo.class, IpInfo.class,
                        DomainUnitEntity.class, AddressInfo.class}));
            }

            ClientInitializer() {
                super(0);
            }
        }
        // The client initializer calls getAppKey, so the first getClient call also triggers the
        // app key's initializer.
        this.lazyClient = LazyKt.lazy(new ClientInitializer());
    }

    /**
     * The marker byte is ignored; this constructor only gives InstanceProvider a public entry to
     * the private one.
     */
    public HttpDnsDao(Context context, Logger logger, String appId, byte marker) {
        this(context, logger, appId);
    }

    public static final HttpDnsDao getInstance() {
        return instance;
    }

    /**
     * In the shown code, this is called only from InstanceProvider.create while it holds the class
     * lock.
     */
    public static final void setInstance(HttpDnsDao instance) {
        HttpDnsDao.instance = instance;
    }

    /**
     * Runs AddressInfoSaver, which replaces the address record and its IP rows together; a failure
     * is only logged.
     */
    public final void saveAddressInfo(AddressInfo info) {
        try {
            this.getClient().runInTransaction(new AddressInfoSaver(info));
        } catch (Exception e) {
            Logger log = this.logger;
            if (log != null) {
                Logger.warn(log, decode(451, 461, 6084), decode(461, 492, 5335));
            }
        }
    }

    /**
     * Adds or overwrites entries and keeps any others already stored; replaceDomainWhiteList is
     * the variant that clears the table first.
     */
    public final void saveDomainWhiteList(List<DomainWhiteEntity> list) {
        try {
            this.getClient().runInTransaction(new DomainWhiteSaver(list));
        } catch (Exception e) {
            Logger log = this.logger;
            if (log != null) {
                Logger.warn(log, decode(798, 808, 5583), decode(808, 833, 9715));
            }
        }
    }

    /**
     * Runs DomainWhiteReplacer, so stored entries that are not in the list are removed before the
     * list is inserted.
     */
    public final void replaceDomainWhiteList(List<DomainWhiteEntity> list) {
        try {
            this.getClient().runInTransaction(new DomainWhiteReplacer(list));
        } catch (Exception e) {
            Logger log = this.logger;
            if (log != null) {
                Logger.warn(log, decode(644, 654, 9824), decode(654, 688, 8611));
            }
        }
    }

    /**
     * Deletes the earlier DomainUnitEntity rows for the entity's host, and for its aug when one is
     * set, then inserts the entity with REPLACE and logs the delete count and the first inserted
     * id.
     */
    public final void saveDomainUnit(DomainUnitEntity entity) {
        try {
            String host = entity.getHost();
            this.getClient().runInTransaction(new Transaction() {
                private static short[] ENCODED = {9960, 9966, 8964, 8963, 8991, 8984, 9036, 9041, 9036, 9035, 1295,
                        1288, 1300, 1299, 1370, 1344, 524, 523, 586, 581, 591, 523, 586, 606, 588, 534, 524, 1088, 1148,
                        1148, 1144, 1100, 1126, 1147, 1100, 1129, 1127, 3027, 3030, 3010, 3015, 3026, 3011, 3042, 3016,
                        3059, 3016, 3023, 3026, 3061, 3011, 3026, 2950, 3010, 3011, 3018, 2950, 4387, 4409, 3724, 3789,
                        3778, 3784, 3724, 3781, 3778, 3807, 3785, 3806, 3800, 3838, 3785, 3800, 3734, 8087, 8135, 8155,
                        8154, 8128, 8087, 8149, 8154, 8129, 8128, 8135, 8188, 8129, 8189, 8134, 8159, 8159};

                @Override
                public final boolean execute(DatabaseSession session) {
                    StringBuilder builder;
                    String value;
                    // A null or empty aug, both handled by orEmpty, builds a condition on host
                    // alone; any other aug builds one on host and aug, with both values escaped.
                    if (StringUtil.orEmpty(entity.getAug()).length() == 0) {
                        builder = new StringBuilder(decode(2, 10, 9068));
                        value = host;
                    } else {
                        builder = new StringBuilder(decode(10, 16, 1383));
                        builder.append(escapeLiteral(host));
                        builder.append(decode(16, 27, 555));
                        value = entity.getAug();
                    }
                    // Only the quoted value chosen above is appended here; the closing quote ends
                    // that literal, and the returned row count is used just for logging.
                    int deleted = session.delete(builder.append(escapeLiteral(value)).append('\'').toString(),
                            DomainUnitEntity.class);
                    // The insert is done after the delete, so the new row cannot be removed by the
                    // condition above.
                    Long[] ids = session.insert(CollectionsKt.listOf(entity), DatabaseSession.InsertType.REPLACE);
                    Logger log = getLogger(HttpDnsDao.this);
                    if (log != null) {
                        String tag = decode(27, 37, 1032);
                        StringBuilder message = new StringBuilder(decode(37, 57, 2982)).append(entity)
                                .append(decode(57, 59, 4377)).append(deleted).append(decode(59, 74, 3756));
                        // Stays null when the insert returned no id array or an empty one, and the
                        // log then shows null.
                        Long firstId = null;
                        if (ids != null) {
                            if (ids.length != 0) {
                                firstId = ids[0];
                            }
                        }
                        Logger.debug(log, tag, message.append(firstId).toString(), null, null, 12);
                    }
                    return true;
                }

                private static String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        chars[i] = (char) (ENCODED[start + i] ^ key);
                    }
                    return new String(chars);
                }
            });
        } catch (Exception e) {
            Logger log = this.logger;
            if (log != null) {
                Logger.warn(log, decode(499, 509, 6811), decode(509, 537, 830));
            }
        }
    }

    public final void updateServerHosts(String host, String carrier, List<ServerHostInfo> list) {
        try {
            this.getClient().runInTransaction(new ServerHostSaver(host, list, carrier));
        } catch (Exception e) {
            Logger log = this.logger;
            if (log != null) {
                Logger.warn(log, decode(595, 605, 5258), decode(605, 638, 542));
            }
        }
    }

    /**
     * Deletes matching DomainUnitEntity rows and inserts nothing; it uses the same
     * host-or-host-and-aug condition as saveDomainUnit.
     */
    public final void updateDomainUnit(String host, String aug) {
        try {
            this.getClient().runInTransaction(new Transaction() {
                private static short[] ENCODED = {6379, 6381, 5406, 5401, 5381, 5378, 5462, 5451, 5462, 5457, 6495,
                        6488, 6468, 6467, 6410, 6416, 3953, 3958, 3895, 3896, 3890, 3958, 3895, 3875, 3889, 3947, 3953,
                        1277, 1217, 1217, 1221, 1265, 1243, 1222, 1265, 1236, 1242, 3790, 3787, 3807, 3802, 3791, 3806,
                        3839, 3797, 3822, 3797, 3794, 3791, 3816, 3806, 3791, 3739, 3807, 3806, 3799, 3739, 6236, 6214};

                @Override
                public final boolean execute(DatabaseSession session) {
                    StringBuilder builder;
                    String value;
                    // A null aug and an empty one both fall to the host-only condition.
                    if (StringUtil.orEmpty(aug).length() == 0) {
                        builder = new StringBuilder(decode(2, 10, 5494));
                        value = host;
                    } else {
                        builder = new StringBuilder(decode(10, 16, 6455));
                        builder.append(escapeLiteral(host));
                        builder.append(decode(16, 27, 3926));
                        value = aug;
                    }
                    // The delete count is used only in the debug message below.
                    int deleted = session.delete(builder.append(escapeLiteral(value)).append('\'').toString(),
                            DomainUnitEntity.class);
                    Logger log = getLogger(HttpDnsDao.this);
                    if (log != null) {
                        Logger.debug(log, decode(27, 37, 1205),
                                new StringBuilder(decode(37, 57, 3771)).append(host).append(decode(57, 59, 6246))
                                .append(deleted).toString(), null, null, 12);
                    }
                    return true;
                }

                private static String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        chars[i] = (char) (ENCODED[start + i] ^ key);
                    }
                    return new String(chars);
                }
            });
        } catch (Exception e) {
            Logger log = this.logger;
            if (log != null) {
                Logger.warn(log, decode(544, 554, 2540), decode(554, 581, 5395));
            }
        }
    }

    /**
     * Reads every white-list row with no condition; a null result and a failure both give the
     * shared empty list.
     */
    public final List<DomainWhiteEntity> queryDomainWhiteList() {
        List<DomainWhiteEntity> list;
        try {
            list = this.getClient().query(new QueryRequest(false, null, null, null, null, null, null, null, 0xff,
                    null), DomainWhiteEntity.class);
            if (list == null) {
                list = (List) EmptyList.INSTANCE;
            }
        } catch (Exception e) {
            Logger log = this.logger;
            if (log != null) {
                Logger.warn(log, decode(294, 304, 9658), decode(304, 335, 9924));
            }
            list = (List) EmptyList.INSTANCE;
        }
        return list;
    }

    /**
     * Matches ServerHostInfo rows on host; returns null when the query throws.
     */
    public final List<ServerHostInfo> queryServerHosts(String host) {
        List<ServerHostInfo> list;
        try {
            list = this.getClient().query(new QueryRequest(false, null, decode(734, 748, 2169), new String[]{host},
                    null, null, null, null, 0xf3, null), ServerHostInfo.class);
        } catch (Exception e) {
            Logger log = this.logger;
            if (log != null) {
                Logger.warn(log, decode(748, 758, 6135), decode(758, 792, 9368));
            }
            list = null;
        }
        return list;
    }

    /**
     * For each IpInfo, updates only its fail count, fail time and fail message on rows matching
     * host, carrier, DNS type, ip, port and domain unit set, all inside one transaction.
     */
    public final void updateIpFailInfo(List<IpInfo> list) {
        try {
            this.getClient().runInTransaction(new Transaction() {
                private static short[] ENCODED = {6675, 6677, 8139, 8140, 8132, 8129, 8174, 8130, 8152, 8131, 8153,
                        2394, 2397, 2389, 2384, 2408, 2389, 2385, 2393, 6825, 6830, 6822, 6819, 6786, 6844, 6824, 3163,
                        3164, 3136, 3143, 3091, 3086, 3091, 3092, 4967, 4960, 4865, 4878, 4868, 4960, 4899, 4897, 4914,
                        4914, 4905, 4901, 4914, 4960, 4989, 4960, 4967, 9770, 9773, 9804, 9795, 9801, 9773, 9833, 9827,
                        9854, 9817, 9844, 9853, 9832, 9773, 9776, 9773, 9770, 4328, 4335, 4238, 4225, 4235, 4335, 4262,
                        4287, 4335, 4338, 4335, 4328, 1143, 1136, 1041, 1054, 1044, 1136, 1056, 1087, 1058, 1060, 1136,
                        1133, 1136, 1143, 2953, 2958, 3055, 3040, 3050, 2958, 3018, 3008, 3057, 3035, 3008, 3015, 3034,
                        3057, 3037, 3019, 3034, 2958, 2963, 2958, 2953, 4979, 4943, 4943, 4939, 4991, 4949, 4936, 4991,
                        4954, 4948, 9982, 9979, 9967, 9962, 9983, 9966, 9922, 9979, 9922, 9957, 9965, 9956, 9899, 1143,
                        1061, 1074, 1060, 1058, 1083, 1059, 1143};

                @Override
                public final boolean execute(DatabaseSession session) {
                    // Each entry becomes one update, so an entry that matches no row updates zero
                    // rows and adds nothing.
                    for (IpInfo info : list) {
                        ContentValues values = new ContentValues();
                        values.put(decode(2, 11, 8109), Integer.valueOf(info.getFailCount()));
                        values.put(decode(11, 19, 2364), Long.valueOf(info.getFailTime()));
                        values.put(decode(19, 26, 6863), info.getFailMsg());
                        // All six values are escaped, the numeric ones after String.valueOf, and
                        // the updated row count is logged for each entry.
                        int updated = session.update(values,
                                new StringBuilder(decode(26, 34, 3123)).append(escapeLiteral(info.getHost()))
                                .append(decode(34, 51, 4928)).append(escapeLiteral(info.getCarrier()))
                                .append(decode(51, 68, 9741))
                                .append(escapeLiteral(info.getDnsType())).append(decode(68, 80, 4303))
                                .append(escapeLiteral(info.getIp()))
                                .append(decode(80, 94, 1104)).append(escapeLiteral(info.getPort()))
                                .append(decode(94, 115, 2990))
                                .append(escapeLiteral(info.getDnUnitSet())).append('\'').toString(), IpInfo.class);
                        Logger log = getLogger(HttpDnsDao.this);
                        if (log != null) {
                            Logger.warn(log, decode(115, 125, 4923),
                                    new StringBuilder(decode(125, 138, 9867)).append(info).append(decode(138, 146, 1111))
                                    .append(updated).toString());
                        }
                    }
                    return true;
                }

                private static String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        chars[i] = (char) (ENCODED[start + i] ^ key);
                    }
                    return new String(chars);
                }
            });
        } catch (Exception e) {
            Logger log = this.logger;
            if (log != null) {
                Logger.warn(log, decode(889, 899, 2831), decode(899, 924, 9660));
            }
        }
    }

    /**
     * Read by ClientInitializer when it builds the DatabaseClient.
     */
    public final Context getContext() {
        return this.context;
    }

    /**
     * Static accessors like this one let the nested transactions and initializers reach private
     * fields of the enclosing instance.
     */
    public static final Logger getLogger(HttpDnsDao dao) {
        return dao.logger;
    }

    /**
     * The first call runs AppKeyInitializer, and later calls return the same cached string.
     */
    public static final String getAppKey(HttpDnsDao dao) {
        return (String) dao.lazyAppKey.getValue();
    }

    public static final String getAppId(HttpDnsDao dao) {
        return dao.appId;
    }

    // Doubles single quotes so a value stays within its quoted SQL literal.
    private static String escapeLiteral(Object value) {
        // String.valueOf turns a null into the text null before any quotes are doubled.
        return String.valueOf(value).replace("'", "''");
    }

    // Decodes an XOR-masked string stored in ENCODED.
    private static String decode(int start, int end, int key) {
        // The result has end minus start characters, one for each ENCODED entry in that range.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Holds the factory for the single shared HttpDnsDao.
     */
    public static final class InstanceProvider {
        public InstanceProvider(byte marker) {
            this();
        }

        private InstanceProvider() {
        }

        /**
         * Uses double-checked locking, so only the first call that finds no instance constructs
         * one. Arguments to later calls are ignored, so a second call with a different appId still
         * returns the first instance.
         */
        public static HttpDnsDao create(Context context, Logger logger, String appId, String key) {
            if (HttpDnsDao.getInstance() == null) {
                synchronized (HttpDnsDao.class) {
                    if (HttpDnsDao.getInstance() == null) {
                        HttpDnsDao.setInstance(new HttpDnsDao(context, logger, appId, (byte) 0));
                    }
                }
            }
            // Reads the volatile field again, so a thread that lost the race still returns the
            // instance the winning thread stored.
            return HttpDnsDao.getInstance();
        }
    }
}

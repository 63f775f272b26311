/*
 * Keeps three device identifiers and a platform-support flag in volatile static fields, backed by
 * IdPrefsStore. preloadIds and refreshSupported each start a background thread that asks the
 * helper class for fresh values, keeps them in memory and persists them. The getters read memory
 * first and fall back to the stored preferences while the in-memory id is still empty. Support
 * refreshes are throttled to one every five seconds, and all log text is rebuilt at run time by
 * XOR-decoding slices of the short tables.
 */
package com.ixtavio.cmn.third.id;

import android.content.Context;
import android.text.TextUtils;
import com.ixtavio.cmn.an.logan.LoganLogger;

/**
 * 缓存设备ID，并将获取到的ID存储在shared preference中
 */
public class DeviceIdCache {

    /**
     * Encoded characters for logTag and the getters' log messages; only decode reads it.
     */
    private static short[] decryptTable = {2100, 2102, 2087, 2076, 2054, 2074, 2071, 2163, 3388, 3390, 3375, 3359, 3342, 3346, 3359, 3451, 1916, 1918, 1903, 1884, 1870, 1874, 1887, 1851, 5793, 5795, 5810, 5769, 5779, 5775, 5762, 5781, 5810, 5799, 5810, 5811, 5813, 5862, 9966};

    /**
     * Encoded characters read only by decodePreload for the preload thread's log lines.
     */
    private static short[] preloadTable = {-18992, -18987, -19007, -19004, -18991, -19008, -18966, -18987, -19008, -18997, -18964, -19007, -19067, -19001, -19008, -19006, -18996, -18997, -19068, -19779, -19784, -19796, -19799, -19780, -19795, -19833, -19784, -19795, -19802, -19839, -19796, -19736, -19795, -19802, -19796, -19735};

    /**
     * Encoded characters read only by decodeRefresh for the refresh thread's log lines.
     */
    private static short[] refreshTable = {-17740, -17743, -17755, -17760, -17739, -17756, -17778, -17772, -17784, -17787, -17774, -17739, -17760, -17739, -17740, -17742, -17695, -17757, -17756, -17754, -17752, -17745, -17696, -20419, -20424, -20436, -20439, -20420, -20435, -20473, -20451, -20479, -20468, -20453, -20420, -20439, -20420, -20419, -20421, -20376, -20435, -20442, -20436, -20375, -20376, -20473, -20451, -20479, -20468, -20453, -20420, -20439, -20420, -20419, -20421, -20363, -21769, -21852, -21861, -21834, -21852, -21853, -21886, -21849, -21837, -21834, -21853, -21838, -21864, -21886, -21858, -21869, -21884, -21853, -21834, -21853, -21854, -21852, -21885, -21826, -21830, -21838, -21782};

    /**
     * Zero-length arrays serve only as monitors; initLock makes overlapping preloadIds calls fetch
     * and write the ids one after another.
     */
    private static final byte[] initLock = new byte[0];
    /**
     * prefsLock orders refresh threads the same way, and since it is separate from initLock a
     * refresh can run alongside a preload.
     */
    private static final byte[] prefsLock = new byte[0];
    /**
     * Written only after a refresh finishes, so the five-second window starts at completion; calls
     * arriving before then still pass the check and wait on prefsLock.
     */
    private static volatile long lastRefreshMillis = 0L;

    /**
     * Volatile because background threads write these and caller threads read them without a lock;
     * an empty string means not yet known.
     */
    private static volatile String primaryId = "";
    private static volatile String secondaryId = "";
    private static volatile String tertiaryId = "";
    private static volatile boolean supported = false;

    /**
     * Decodes the single entry 38 of decryptTable with key 9865.
     */
    private static final String logTag = decode(38, 39, 9865);

    /**
     * Reads the stored value only while the in-memory one is empty, so after the first non-empty
     * result later calls skip the preferences; a null context returns whatever is in memory,
     * possibly an empty string.
     */
    public static String getTertiaryId(Context context) {
        if (context != null && TextUtils.isEmpty(tertiaryId)) {
            tertiaryId = IdPrefsStore.getTertiaryId(context);
        }
        LoganLogger.debug(logTag, decode(16, 24, 1819) + tertiaryId);
        return tertiaryId;
    }

    /**
     * Unlike the id getters, this re-reads the stored flag on every call with a non-null context,
     * so a value persisted by a refresh is picked up; a null context returns the last in-memory
     * value.
     */
    public static boolean isSupported(Context context) {
        if (context != null) {
            supported = IdPrefsStore.getSupported(context);
        }
        LoganLogger.debug(logTag, decode(24, 38, 5830) + supported);
        return supported;
    }

    /**
     * Same lazy fallback to the preferences as getTertiaryId.
     */
    public static String getSecondaryId(Context context) {
        if (context != null && TextUtils.isEmpty(secondaryId)) {
            secondaryId = IdPrefsStore.getSecondaryId(context);
        }
        LoganLogger.debug(logTag, decode(8, 16, 3419) + secondaryId);
        return secondaryId;
    }

    /**
     * Returns at once while the fetch runs on a new thread, so getters called right after may
     * still see old or stored values.
     */
    public static void preloadIds(Context context) {
        if (context != null) {
            // The application context keeps the thread from holding on to a shorter-lived context.
            final Context appContext = context.getApplicationContext();
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        synchronized (DeviceIdCache.initLock) {
                            LoganLogger.debug(DeviceIdCache.logTag, decodePreload(0, 19, -19035));
                            String uid = HeytapIdHelper.getUniqueId(appContext);
                            String serialNumber = HeytapIdHelper.getSerialNumber(appContext);
                            String pid = HeytapIdHelper.getAnonymousId(appContext);
                            // Each id is replaced and persisted only when the new value is
                            // non-empty, so a failed fetch keeps the previous one.
                            if (!TextUtils.isEmpty(uid)) {
                                DeviceIdCache.primaryId = uid;
                                IdPrefsStore.setPrimaryId(appContext, DeviceIdCache.primaryId);
                            }
                            if (!TextUtils.isEmpty(serialNumber)) {
                                DeviceIdCache.secondaryId = serialNumber;
                                IdPrefsStore.setSecondaryId(appContext, DeviceIdCache.secondaryId);
                            }
                            if (!TextUtils.isEmpty(pid)) {
                                DeviceIdCache.tertiaryId = pid;
                                IdPrefsStore.setTertiaryId(appContext, DeviceIdCache.tertiaryId);
                            }
                            LoganLogger.debug(DeviceIdCache.logTag, decodePreload(19, 36, -19768));
                        }
                    } catch (Exception e) {
                        // An exception thrown partway ends this run, leaving the ids not yet
                        // reached unchanged, and is only logged.
                        LoganLogger.warn(DeviceIdCache.logTag, "", e);
                    }
                }
            }
            ).start();
        }
    }

    /**
     * Same lazy fallback to the preferences as getTertiaryId.
     */
    public static String getPrimaryId(Context context) {
        if (context != null && TextUtils.isEmpty(primaryId)) {
            primaryId = IdPrefsStore.getPrimaryId(context);
        }
        LoganLogger.debug(logTag, decode(0, 8, 2131) + primaryId);
        return primaryId;
    }

    public static void refreshSupported(Context context) {
        if (context != null) {
            final Context appContext = context.getApplicationContext();
            // refresh at most once every 5 seconds
            if (System.currentTimeMillis() >= lastRefreshMillis + 5000L) {
                // Example: if the last refresh finished at 100000 ms, a call at 104999 does
                // nothing and one at 105000 starts a thread; the initial value 0 lets the first
                // call through.
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            synchronized (DeviceIdCache.prefsLock) {
                                LoganLogger.debug(DeviceIdCache.logTag, decodeRefresh(0, 23, -17727));
                                // The result is stored and persisted even when false, so a
                                // negative answer replaces an earlier true.
                                DeviceIdCache.supported = HeytapIdHelper.isPlatformSupported(appContext);
                                IdPrefsStore.setSupported(appContext, DeviceIdCache.supported);
                                DeviceIdCache.lastRefreshMillis = System.currentTimeMillis();
                                LoganLogger.debug(DeviceIdCache.logTag, decodeRefresh(23, 56, -20408) + DeviceIdCache.supported + decodeRefresh(56, 83, -21801) + DeviceIdCache.lastRefreshMillis);
                            }
                        } catch (Exception e) {
                            LoganLogger.warn(DeviceIdCache.logTag, "", e);
                        }
                    }
                }
                ).start();
            }
        }
    }

    /**
     * Builds bar - foo characters, each decryptTable[foo + i] XOR key; decode(0, 8, 2131) yields
     * eight characters from entries 0 to 7, and bar below foo throws on the negative array size.
     */
    private static String decode(int foo, int bar, int key) {
        char[] s = new char[bar - foo];
        for (int i = 0; i < bar - foo; i++) {
            s[i] = (char) (decryptTable[foo + i] ^ key);
        }
        return new String(s);
    }

    /**
     * Same scheme as decode, over preloadTable.
     */
    private static String decodePreload(int foo, int bar, int key) {
        char[] s = new char[bar - foo];
        for (int i = 0; i < bar - foo; i++) {
            s[i] = (char) (preloadTable[foo + i] ^ key);
        }
        return new String(s);
    }

    /**
     * Same scheme as decode, over refreshTable.
     */
    private static String decodeRefresh(int foo, int bar, int key) {
        char[] s = new char[bar - foo];
        for (int i = 0; i < bar - foo; i++) {
            s[i] = (char) (refreshTable[foo + i] ^ key);
        }
        return new String(s);
    }
}

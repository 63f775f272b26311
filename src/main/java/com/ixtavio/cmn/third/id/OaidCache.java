/*
 * Holds one identifier string in memory, loaded lazily from IdPrefsStore and replaced by a
 * background query through OaidClient. getOaid reads the stored value only while the cache is
 * empty, so after one load it serves from memory. refreshOaidAsync starts a new thread on each
 * call. That thread runs the query under lock, so concurrent refreshes run one at a time, and
 * writes a non-empty result to both the cache and IdPrefsStore under cacheLock. Running the query
 * off the calling thread also meets OaidClient's refusal to run on the main looper.
 */
package com.ixtavio.cmn.third.id;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.cmn.an.logan.LoganLogger;

public final class OaidCache {
    /**
     * Volatile so the unlocked read in getOaid's return sees the latest write made under
     * cacheLock; it becomes null if IdPrefsStore.getExtraId returns null.
     */
    private static volatile String cachedOaid = "";

    /**
     * Serializes whole refresh runs, so this class has at most one service query in flight at a
     * time.
     */
    private static final byte[] lock = new byte[0];

    /**
     * Guards both the load in getOaid and the paired cache-and-store write in a refresh, so a load
     * cannot run between those two writes.
     */
    private static final Object cacheLock = new Object();

    public static String getOaid(Context context) {
        try {
            synchronized (cacheLock) {
                // The store is read only while the cache is null or empty, so after a successful
                // load or refresh this skips IdPrefsStore.
                if (context != null && TextUtils.isEmpty(cachedOaid)) {
                    cachedOaid = IdPrefsStore.getExtraId(context);
                }
            }
            LoganLogger.debug(decrypt(0, 9, 174),
                    new StringBuilder(decrypt(9, 17, 7809)).append(cachedOaid).toString());
        } catch (Exception e) {
            LoganLogger.warn(decrypt(17, 26, 5165), "", e);
        }

        // cachedOaid is read again here outside the lock, so a refresh that finishes in between
        // makes this return the newer value.
        return cachedOaid != null ? cachedOaid : "";
    }

    public static void refreshOaidAsync(Context context) {
        if (context != null) {
            try {
                // The application context is captured, so the new thread never holds the caller's
                // own context.
                final Context appContext = context.getApplicationContext();
                (new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            synchronized (OaidCache.lock) {
                                LoganLogger.debug(decrypt(0, 9, -17702),
                                        decrypt(9, 26, -18827));
                                // Can block for up to 10 seconds inside OaidClient while holding
                                // lock, so a second refresh waits until this one ends.
                                String oaid = OaidClient.queryOaidFromService(appContext);
                                // An empty result, including the "" OaidClient returns when
                                // binding is refused or times out, leaves both the cache and the
                                // store unchanged.
                                if (!TextUtils.isEmpty(oaid)) {
                                    synchronized (OaidCache.cacheLock) {
                                        OaidCache.cachedOaid = oaid;
                                        IdPrefsStore.setExtraId(appContext, OaidCache.cachedOaid);
                                    }
                                }
                                LoganLogger.debug(decrypt(26, 35, -26547),
                                        decrypt(35, 50, -21916));
                            }
                        } catch (Exception e) {
                            // Any failure of the query, such as NameNotFoundException from the
                            // package check, is logged and the cached value is kept.
                            LoganLogger.warn(decrypt(50, 59, -18983), "", e);
                        }
                    }

                    // 与主类一致的简单异或解密工具
                    private static String decrypt(int start, int end, int xor) {
                        // The keys and table entries here are negative; the char cast keeps only
                        // the low 16 bits of each XOR.
                        char[] out = new char[end - start];
                        for (int i = 0; i < out.length; i++) {
                            out[i] = (char) (stringTable[start + i] ^ xor);
                        }
                        return new String(out);
                    }

                    private static short[] stringTable = {
                            -17763, -17765, -17773, -17762, -17777, -17746, -17741, -17738, -17751,
                            -18944, -18939, -18927, -18924, -18943, -18928, -18894, -18892, -18884, -18895, -18859, -18921, -18928, -18926, -18916, -18917, -18860,
                            -26614, -26612, -26620, -26615, -26600, -26567, -26588, -26591, -26562,
                            -21999, -21996, -22016, -22011, -22000, -22015, -21981, -21979, -21971, -21984, -21948, -22015, -22006, -22016, -21947,
                            -19042, -19048, -19056, -19043, -19060, -19027, -19024, -19019, -19030
                    };
                })).start();
            } catch (Exception e) {
                LoganLogger.warn(decrypt(26, 35, 8645), "", e);
            }
        }
    }

    // Decodes an XOR-obfuscated string from stringTable
    private static String decrypt(int start, int end, int xor) {
        char[] out = new char[end - start];
        for (int i = 0; i < out.length; i++) {
            out[i] = (char) (stringTable[start + i] ^ xor);
        }
        return new String(out);
    }

    private static short[] stringTable = {233, 239, 231, 234, 251, 218, 199, 194, 221, 7910, 7908, 7925, 7878, 7872,
            7880, 7877, 7841, 5226, 5228, 5220, 5225, 5240, 5209, 5188, 5185, 5214, 8578, 8580, 8588, 8577, 8592, 8625,
            8620, 8617, 8630};
}

/*
 * Singleton that caches device identifiers (oaid, vaid, guid, a provider-reported oaid) and a
 * client id/key pair, and fills them in lazily. init keeps the application context and builds two
 * ThrottledTask loaders. Each loader's scheduler hands a Runnable to SharedPools.executeSync; the
 * Runnable reads OpenIdProvider data, copies only non-empty values into this manager's fields, and
 * then reports onSuccess or onFailure to the ThrottledTask callback. Every getter first calls its
 * ensure method, which starts the matching loader only while the cached value is empty and a
 * context is set, so nothing loads before init. Getters return whatever is cached at that moment,
 * which can still be the empty default.
 */
package com.ixtavio.mobad.service.device;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.packageinfo.PackageHelper;
import com.ixtavio.cmn.an.prioritypool.SharedPools;
import com.ixtavio.cmn.device.ThrottledTask;
import com.ixtavio.cmn.third.id.IdFacade;
import com.ixtavio.mobad.provider.openId.ClientIdData;
import com.ixtavio.mobad.provider.openId.OpenIdData;
import com.ixtavio.mobad.provider.openId.OpenIdProvider;

public class OpenIdManager {

    /**
     * Volatile so that a thread taking the unlocked fast path in getInstance sees a fully
     * constructed object.
     */
    private static volatile OpenIdManager instance = null;
       /**
        * Read only by the static decodeString at the bottom; each literal used in this class is a
        * start/end slice of this table combined with a per-call key.
        */
       private static short[] cipherChars = {8955, 8951, 8950,
 8940, 8957, 8950, 8940, 8866, 8887, 8887, 8949, 8947, 8903, 8957, 8928, 7961, 7965, 7949,
 7962, 7953, 7991, 7966, 7945, 7937, 7948, 5511, 5520, 5528, 5525, 5550, 5507, 5524, 5506,
 5508, 5533, 5509, 5406, 5427, 5426, 5433, 5411, 5438, 5411, 5422, 5406, 5427, 5402, 5430,
 5433, 5430, 5424, 5426, 5413, 4126, 4113, 4123, 4109, 4112, 4118, 4123, 4177, 4111, 4122,
 4109, 4114, 4118, 4108, 4108, 4118, 4112, 4113, 4177, 4141, 4154, 4158, 4155, 4128, 4143,
 4151, 4144, 4145, 4154, 4128, 4140, 4139, 4158, 4139, 4154, 3164, 3155, 3161, 3151, 3154,
 3156, 3161, 3091, 3149, 3160, 3151, 3152, 3156, 3150, 3150, 3156, 3154, 3155, 3091, 3183,
 3192, 3196, 3193, 3170, 3192, 3173, 3177, 3192, 3183, 3187, 3196, 3185, 3170, 3182, 3177,
 3186, 3183, 3196, 3194, 3192, 7075, 7054, 7055, 7044, 7070, 7043, 7070, 7059, 7075, 7054,
 7079, 7051, 7044, 7051, 7053, 7055, 7064, 2412, 2429, 2429, 2349, 2430, 2425, 2412, 2425,
 2424, 2430, 2359};

    private OpenIdManager() {
    }

    /**
     * Double-checked locking: the unlocked check serves the common case, and the recheck under the
     * class lock stops two racing threads from each creating an instance.
     */
    public static OpenIdManager getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (OpenIdManager.class) {
            if (instance == null) {
                instance = new OpenIdManager();
            }
        }
        return instance;
    }

    private volatile OpenIdProvider openIdProvider = null;

    /**
     * Creates a single provider the first time it is needed, under the same class lock as
     * getInstance, and binds it to the application context so that no caller's Activity is kept
     * alive.
     */
    final OpenIdProvider getOpenIdProvider(Context context) {
        if (openIdProvider == null) {
            synchronized (OpenIdManager.class) {
                if (openIdProvider == null) {
                    openIdProvider = new OpenIdProvider(context.getApplicationContext());
                }
            }
        }
        return openIdProvider;
    }

    /**
     * Assigned only in init. Until then checkSupported returns the stored flag unchanged, and both
     * ensure methods return without starting a loader.
     */
    Context context;

    /**
     * Starts as true; SupportCheckTask is the only code that writes the provider's real answer
     * into it.
     */
    boolean supported = true;

    /**
     * When IdFacade reports support, SupportCheckTask refreshes the flag from the provider;
     * otherwise the flag is forced back to true. Without a context the method just returns the
     * last stored value.
     */
    public final boolean checkSupported() {
        if (context != null) {
            if (IdFacade.isSupported(context)) {
                SharedPools.executeSync(new SupportCheckTask(this));
            } else {
                supported = true;
            }
        }
        return supported;
    }

    /**
     * Cached values start as empty strings, and the loaders overwrite them only with non-empty
     * results, so a failed or partial load keeps the earlier value.
     */
    private String oaid = "";

    private String vaid = "";

    private String guid = "";

    private String providerOaid = "";

    /**
     * Each getter requests a load and returns immediately with whatever is cached now, so the
     * first call after init can still return "".
     */
    public final String getOaid() {
        ensureOpenIdLoaded();
        return oaid;
    }

    public final String getGuid() {
        ensureOpenIdLoaded();
        return guid;
    }

    public final String getProviderOaid() {
        ensureOpenIdLoaded();
        return providerOaid;
    }

    public final String getVaid() {
        ensureOpenIdLoaded();
        return vaid;
    }

    /**
     * Asks a content provider for an oaid through ContentProviderClient.call. Returns "" on API 26
     * and below, when no client is available, or when any step throws.
     */
    private static String queryProviderOaid(Context context) {
        String oaid = "";
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse(decodeString(0, 15, 8856));
        // The check is strictly greater than 26, so only API 27 and later make the query.
        if (Build.VERSION.SDK_INT > 26) {
            ContentProviderClient client = null;
            try {
                // An unstable client is used so that, if the provider's process dies, the calling
                // process is not killed along with it.
                client = resolver.acquireUnstableContentProviderClient(uri);
                if (null != client) {
                    try {
                        // A null Bundle makes getString throw; the inner catch logs this and
                        // leaves oaid as "".
                        Bundle bd = client.call(decodeString(15, 25, 8040), null, null);
                        oaid = bd.getString(decodeString(25, 36, 5617));
                    } catch (Exception e) {
                        LoganLogger.debug(decodeString(36, 53, 5463), "", e);
                    }
                }
            } catch (Exception e) {
                // 获取失败时返回空串
            } finally {
                // Closed in finally so the client is released on every path, including when call
                // throws; errors from close are swallowed.
                if (client != null) {
                    try {
                        client.close();
                    } catch (Throwable ignored) {
                    }
                }

            }
        }

        return oaid;
    }

    /**
     * Built in init and null before it. ensureOpenIdLoaded never reaches start() in that state,
     * because context is also still null.
     */
    private ThrottledTask openIdLoader;

    /**
     * Order matters: the context must be stored before the loaders are built and before the two
     * ensure calls at the end, because those calls return early while context is null.
     */
    public final void init(Context c) {
        this.context = c.getApplicationContext();
        openIdLoader = new ThrottledTask(new ThrottledTask.Scheduler() {
            // This scheduler's own table, read only by its own decodeString for log text.
            private final short[] cipherChars = {7816, 7845, 7844, 7855, 7861, 7848, 7861, 7864, 7816,
                    7845, 7820, 7840, 7855, 7840, 7846, 7844, 7859, 986, 989, 986, 967};

            @Override
            public final void schedule(final ThrottledTask.TaskCallback callback) {
                LoganLogger.debug(decodeString(0, 17, 7873), decodeString(17, 21, 947));
                // The provider's oaid and guid are read only when IdFacade reports support; the
                // separate providerOaid query runs in both branches.
                SharedPools.executeSync(new Runnable() {
                    private final short[] cipherChars = {-22457, -22422, -22421, -22432, -22406, -22425,
                            -22406, -22409, -22457, -22422, -22461, -22417, -22432, -22417, -22423, -22421,
                            -22404, -20101, -20124, -20111, -20102, -20131, -20112, -20144, -20107, -20128,
                            -20107, -20172, -20183, -20183, -20172, -20102, -20127, -20104, -20104, -23538,
                            -23517, -23518, -23511, -23501, -23506, -23501, -23490, -23538, -23517, -23542,
                            -23514, -23511, -23514, -23520, -23518, -23499, -18935, -18930, -18935, -18924,
                            -18880, -18925, -18923, -18941, -18941, -22647, -22620, -22619, -22610, -22604,
                            -22615, -22604, -22599, -22647, -22620, -22643, -22623, -22610, -22623, -22617,
                            -22619, -22606, -19095, -19086, -19089, -19095, -19092, -19092, -19085, -19090,
                            -19096, -19140, -19083, -19080, -19331, -19376, -19375, -19366, -19392, -19363,
                            -19392, -19379, -19331, -19376, -19335, -19371, -19366, -19371, -19373, -19375,
                            -19386, -22737, -22744, -22737, -22734, -22682, -22749, -22732, -22732, -22743,
                            -22732};

                    @Override
                    public final void run() {
                        try {
                            if (IdFacade.isSupported(context)) {
                                OpenIdData content = getOpenIdProvider(context).getOpenIdData();
                                // A null result ends the run with onFailure and also skips the
                                // providerOaid query below.
                                if (content == null) {
                                    LoganLogger.debug(decodeString(0, 17, -22514), decodeString(17, 35, -20204));
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                    return;
                                }
                                String openId = content.oaid;
                                if (!TextUtils.isEmpty(openId)) {
                                    oaid = openId;
                                }
                                String guid = content.guid;
                                if (!TextUtils.isEmpty(guid)) {
                                    OpenIdManager.this.guid = guid;
                                }
                                LoganLogger.debug(decodeString(35, 52, -23481), decodeString(52, 61, -18848));
                            } else {
                                LoganLogger.info(decodeString(61, 78, -22592), decodeString(78, 90, -19172));
                            }
                            // An empty answer leaves any providerOaid cached earlier in place.
                            String providerOaid = OpenIdManager.queryProviderOaid(context);
                            if (!TextUtils.isEmpty(providerOaid)) {
                                OpenIdManager.this.providerOaid = providerOaid;
                            }
                            callback.onSuccess();
                        } catch (Exception e) {
                            LoganLogger.info(decodeString(90, 107, -19404), decodeString(107, 117, -22714) + e);
                            callback.onFailure();
                        }
                    }

                    /** 解密 **/
                    private String decodeString(int start, int end, int key) {
                        char chars[] = new char[end - start];
                        for (int i = 0; i < end - start; i++) {
                            chars[i] = (char)(cipherChars[start + i] ^ key);
                        }
                        return new String(chars);
                    }
                });
            }

            /** 解密 **/
            private String decodeString(int start, int end, int key) {
                char chars[] = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char)(cipherChars[start + i] ^ key);
                }
                return new String(chars);
            }
        }, Integer.MAX_VALUE, 0);

        // Same loader pattern as above, but for clientId and clientKey. The Runnable below calls
        // the provider without any IdFacade check.
        this.clientIdLoader = new ThrottledTask(new ThrottledTask.Scheduler() {
            private final short[] cipherChars = {8116, 8089, 8088, 8083, 8073, 8084, 8073, 8068, 8116,
                    8089, 8112, 8092, 8083, 8092, 8090, 8088, 8079, 2510, 2505, 2510, 2515, 2532, 2507,
                    2510, 2498, 2505, 2515, 2542, 2499};

            @Override
            public final void schedule(final ThrottledTask.TaskCallback callback) {
                LoganLogger.debug(decodeString(0, 17, 8189), decodeString(17, 29, 2471));
                SharedPools.executeSync(new Runnable() {
                    private final short[] cipherChars = {-26117, -26154, -26153, -26148, -26170, -26149,
                            -26170, -26165, -26117, -26154, -26113, -26157, -26148, -26157, -26155, -26153,
                            -26176, -26024, -26025, -26030, -26018, -26027, -26033, -25998, -26017, -25985,
                            -26022, -26033, -26022, -26085, -26106, -26106, -26085, -26027, -26034, -26025,
                            -26025, -19988, -20031, -20032, -20021, -20015, -20020, -20015, -20004, -19988,
                            -20031, -19992, -20028, -20021, -20028, -20030, -20032, -20009, -25362, -25367,
                            -25362, -25357, -25433, -25372, -25365, -25362, -25374, -25367, -25362, -25357,
                            -25362, -25373, -25433, -25356, -25358, -25372, -25372, -20992, -20947, -20948,
                            -20953, -20931, -20960, -20931, -20944, -20992, -20947, -20988, -20952, -20953,
                            -20952, -20946, -20948, -20933, -19120, -19113, -19120, -19123, -19175, -19108,
                            -19125, -19125, -19114, -19125};

                    @Override
                    public final void run() {
                        try {
                            // A null result fails the run without changing either cached value.
                            ClientIdData content = OpenIdManager.this.getOpenIdProvider(context).getClientIdData();
                            if (content == null) {
                                LoganLogger.debug(decodeString(0, 17, -26190), decodeString(17, 37, -26053));
                                if (callback != null) {
                                    callback.onFailure();
                                }
                                return;
                            }
                            // Each value is copied only if it is non-empty, so the pair can mix a
                            // new id with an older key.
                            if (!TextUtils.isEmpty(content.clientId)) {
                                OpenIdManager.this.clientId = content.clientId;
                            }
                            if (!TextUtils.isEmpty(content.clientKey)) {
                                OpenIdManager.this.clientKey = content.clientKey;
                            }
                            LoganLogger.debug(decodeString(37, 54, -20059), decodeString(54, 73, -25465));
                            callback.onSuccess();
                        } catch (Exception e) {
                            LoganLogger.info(decodeString(73, 90, -20919), decodeString(90, 100, -19143) + e);
                            callback.onFailure();
                        }
                    }

                    /** 解密 **/
                    private String decodeString(int start, int end, int key) {
                        char chars[] = new char[end - start];
                        for (int i = 0; i < end - start; i++) {
                            chars[i] = (char)(cipherChars[start + i] ^ key);
                        }
                        return new String(chars);
                    }
                });
            }

            /** 解密 **/
            private String decodeString(int start, int end, int key) {
                char chars[] = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char)(cipherChars[start + i] ^ key);
                }
                return new String(chars);
            }
        }, Integer.MAX_VALUE, 0);

        // Requests both loads right away, so the values may already be cached by the time a getter
        // is first called.
        ensureOpenIdLoaded();
        ensureClientIdLoaded();
    }

    /**
     * Starts the loader only while both oaid and vaid are empty; a non-empty value in either one
     * stops further loads. Each such call invokes start() again, and any throttling of repeated
     * calls is left to ThrottledTask.
     */
    private void ensureOpenIdLoaded() {
        if (TextUtils.isEmpty(this.oaid) && TextUtils.isEmpty(this.vaid)) {
            if (this.context == null) {
                return;
            }
            this.openIdLoader.start();
        }
    }

    /**
     * True if either permission is held; the second check runs only when the first one fails.
     */
    private boolean hasRequiredPermissions() {
        if (PackageHelper.hasPermission(this.context, decodeString(53, 88, 4223))) {
            return true;
        }
        return PackageHelper.hasPermission(this.context, decodeString(88, 128, 3133));
    }

    /**
     * SDK_INT below 29 means API 28 or lower.
     */
    private static boolean isBeforeAndroid10() {
        return Build.VERSION.SDK_INT < 29;
    }

    private String clientId = "";
    private String clientKey = "";
    private ThrottledTask clientIdLoader;

    public final String getClientId() {
        ensureClientIdLoaded();
        return this.clientId;
    }

    public final String getClientKey() {
        ensureClientIdLoaded();
        return this.clientKey;
    }

    /**
     * The load starts only while clientId is empty, context is set, the device runs API 28 or
     * lower, and one of the two permissions is held. On API 29 and later the loader is never
     * started, so clientId and clientKey stay "".
     */
    private void ensureClientIdLoaded() {
        if (TextUtils.isEmpty(this.clientId)) {
            if (this.context == null) {
                return;
            }
            if (isBeforeAndroid10()) {
                if (!this.hasRequiredPermissions()) {
                    return;
                }
                this.clientIdLoader.start();
            }
        }
    }

    /**
     * A plain flag; setting it neither starts nor stops the loaders.
     */
    private boolean enabled = true;

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Logs the current value on every read.
     */
    public final boolean isEnabled() {
        LoganLogger.debug(decodeString(128, 145, 7146), decodeString(145, 156, 2317) + enabled);
        return this.enabled;
    }
        /** 解密 **/ 
private static String decodeString(int start, int end, int key) { 
// Builds a string of end - start chars, each being cipherChars[start + i] XORed with key and cast
// to char. For example, the slice (53, 88) yields 35 chars. An end value beyond the table throws
// ArrayIndexOutOfBoundsException.
char chars[] = new char[end - start]; 
for (int i = 0; i < end - start; i++) { 
chars[i] = (char)(cipherChars[start + i] ^ key); 
}
 return new String(chars); 
}

}

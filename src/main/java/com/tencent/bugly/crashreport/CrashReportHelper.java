/*
 * Routes crashes reported by the caller to CrashPoster once the SDK has been set up. init stores
 * the context, registers the crash module and starts BuglyInit. postCrash uses the current thread
 * and hands off to postCrashOnThread. That method posts only when BuglyInit.initialized is true
 * and the crash module reports it has started; otherwise it logs a warning or an error under
 * Logger.tag. appContext is shared static state written by both init and setContext, and init must
 * run before any post can reach CrashPoster.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.database.Logger;
import com.tencent.bugly.CrashModule;
import com.tencent.bugly.crashreport.crash.CrashPoster;
import com.tencent.bugly.BuglyInit;

import java.util.Map;

public class CrashReportHelper {
    private static Context appContext;
    /**
     * Each decrypt call reads a half-open slice [u, i) of this array; the calls here use 0..51 and
     * 51..130, so those ranges must stay inside it.
     */
    private static short[] scope = new short[]{(short) 4576, (short) 4546, (short) 4557, (short) 4483, (short) 4557, (short) 4556, (short) 4567, (short) 4483, (short) 4563, (short) 4556, (short) 4560, (short) 4567, (short) 4483, (short) 4544, (short) 4561, (short) 4546, (short) 4560, (short) 4555, (short) 4483, (short) 4544, (short) 4546, (short) 4566, (short) 4548, (short) 4555, (short) 4567, (short) 4483, (short) 4545, (short) 4550, (short) 4544, (short) 4546, (short) 4566, (short) 4560, (short) 4550, (short) 4483, (short) 4545, (short) 4566, (short) 4548, (short) 4559, (short) 4570, (short) 4483, (short) 4554, (short) 4560, (short) 4483, (short) 4551, (short) 4554, (short) 4560, (short) 4546, (short) 4545, (short) 4559, (short) 4550, (short) 4493, (short) 1544, (short) 1593, (short) 1578, (short) 1592, (short) 1571, (short) 1561, (short) 1582, (short) 1595, (short) 1572, (short) 1593, (short) 1599, (short) 1643, (short) 1571, (short) 1578, (short) 1592, (short) 1643, (short) 1573, (short) 1572, (short) 1599, (short) 1643, (short) 1577, (short) 1582, (short) 1582, (short) 1573, (short) 1643, (short) 1570, (short) 1573, (short) 1570, (short) 1599, (short) 1570, (short) 1578, (short) 1575, (short) 1582, (short) 1583, (short) 1642, (short) 1643, (short) 1595, (short) 1575, (short) 1592, (short) 1643, (short) 1599, (short) 1572, (short) 1643, (short) 1576, (short) 1578, (short) 1575, (short) 1575, (short) 1643, (short) 1574, (short) 1582, (short) 1599, (short) 1571, (short) 1572, (short) 1583, (short) 1643, (short) 1644, (short) 1570, (short) 1573, (short) 1570, (short) 1599, (short) 1544, (short) 1593, (short) 1578, (short) 1592, (short) 1571, (short) 1561, (short) 1582, (short) 1595, (short) 1572, (short) 1593, (short) 1599, (short) 1644, (short) 1643, (short) 1581, (short) 1570, (short) 1593, (short) 1592, (short) 1599, (short) 1642};

    // Decodes an XOR-masked slice of the string table.
    private static String decrypt(int u, int i, int k) {
        // The result length is i - u, so decrypt(0, 51, k) yields 51 chars; an i smaller than u
        // would throw NegativeArraySizeException.
        char[] chars = new char[(i - u)];
        for (int n = 0; n < i - u; n++) {
            chars[n] = (char) (scope[u + n] ^ k);
        }
        return new String(chars);
    }

    public static void postCrash(int crashType, String errorName, String errorMessage, String errorStack, Map<String, String> map) {
        postCrashOnThread(Thread.currentThread(), crashType, errorName, errorMessage, errorStack, map);
    }

    /**
     * Only replaces appContext; nothing is registered or initialized, so posts still need init
     * first.
     */
    public static void setContext(Context ctx) {
        appContext = ctx;
    }

    public static void init(Context ctx, String appId, boolean debug) {
        // A null context makes init a no-op: nothing is registered, BuglyInit stays as it was, and
        // appContext keeps its previous value.
        if (ctx != null) {
            appContext = ctx;
            // The crash module is registered before BuglyInit.init is called within the same call.
            BuglyInit.register(CrashModule.getInstance());
            BuglyInit.init(ctx, appId, debug, null);
        }
    }

    /**
     * Three outcomes: if BuglyInit is not initialized, it logs a warning and posts nothing; if the
     * module has not started, it logs an error; otherwise every argument, including the given
     * thread, goes unchanged to CrashPoster.
     */
    public static void postCrashOnThread(Thread thread, int crashType, String errorName, String errorMessage, String errorStack, Map<String, String> map) {
        if (!BuglyInit.initialized) {
            Log.w(Logger.tag, decrypt(0, 51, 4515));
        } else if (CrashModule.getInstance().isStarted()) {
            CrashPoster.postCrash(thread, crashType, errorName, errorMessage, errorStack, map);
        } else {
            Log.e(Logger.tag, decrypt(51, 130, 1611));
        }
    }
}

/*
 * Public entry point that starts crash capture. init goes through initSync to doInit, and every
 * step is synchronized on the class, so only the first call that succeeds does any work. doInit
 * checks its arguments, picks the application context and returns early in the upload process.
 * Otherwise it fills CrashGlobals, installs the crash handler, dispatches an app-state callback,
 * sets the feature flags and posts CrashInitTask for deferred work. registerParamsProvider and
 * addHeaders only write into the shared registry and do not depend on init having run.
 */
package com.bytedance.tea.crash;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.bytedance.tea.crash.common.MainHandler;
import com.bytedance.tea.crash.common.install.CrashInstaller;
import com.bytedance.tea.crash.device2.ProcessInfoUtil;
import com.bytedance.tea.crash.dispatch.AppStateCallback;
import com.bytedance.tea.crash.dispatch.TaskDispatcher;

import java.util.Map;

public final class CrashInit {

    public static void registerParamsProvider(ParamsProvider provider) {
        CrashGlobals.getRegistry().setParamsProvider(provider);
    }

    /**
     * A null or empty map is ignored. Otherwise the entries are merged into the registry, and a
     * key already present takes the new value.
     */
    public static void addHeaders(final Map<? extends String, ? extends String> customHeaders) {
        if (customHeaders == null || customHeaders.isEmpty()) {
            return;
        }
        CrashGlobals.getRegistry().addCustomHeaders(customHeaders);
    }

    /**
     * initialized is set only after every step has passed. A call that throws on a null argument,
     * or that returns early in the upload process, leaves it false, so the next call runs all the
     * checks again.
     */
    private static synchronized void doInit(@NonNull final Context context, @NonNull final CrashConfig crashConfig) {
        if (initialized) {
            return;
        }
        if (context == null) {
            // The message text comes from a slice of encodedStrings; decodeString(24, 49, ...)
            // produces a 25-character string.
            throw new IllegalArgumentException(decodeString(24, 49, 7484));
        }
        if (crashConfig == null) {
            throw new IllegalArgumentException(decodeString(0, 24, 6726));
        }
        // An Application is used as is; any other context is swapped for its application context,
        // so the static field never keeps the caller's own context.
        Context realContext = (context instanceof Application) ? context : context.getApplicationContext();
        if (ProcessInfoUtil.isUploadProcess(realContext)) {
            return;
        }
        CrashGlobals.initCore(realContext, crashConfig);
        // 安装异常处理器
        CrashInstaller.install(realContext);
        // app状态回调
        TaskDispatcher.getInstance().dispatch(new AppStateCallback(realContext));
        javaCrashEnabled = true;
        anrEnabled = false;
        initialized = true;
        nativeCrashEnabled = false;
        // Posting hands the database and upload startup to the handler's queue, so that work runs
        // after init returns instead of inside the synchronized call.
        MainHandler.getHandler().post(new CrashInitTask(realContext));
    }

    private static synchronized void initSync(@NonNull final Context context, @NonNull final CrashConfig crashConfig) {
        doInit(context, crashConfig);
    }

    public static synchronized void init(@NonNull final Context context, @NonNull final CrashConfig crashConfig) {
        initSync(context, crashConfig);
    }

    private static boolean initialized = false;
    private static boolean javaCrashEnabled = false;
    private static boolean nativeCrashEnabled = false;
    private static boolean anrEnabled = false;
    private static short[] encodedStrings = {6710, 6695, 6708, 6695, 6699, 6709, 6758, 6699, 6707, 6709, 6706, 6758, 6692, 6691, 6758, 6696, 6697, 6706, 6758, 6696, 6707, 6698, 6698, 6760, 7519, 7507, 7506, 7496, 7513, 7492, 7496, 7452, 7505, 7497, 7503, 7496, 7452, 7518, 7513, 7452, 7506, 7507, 7496, 7452, 7506, 7497, 7504, 7504, 7442};

    /**
     * Each short in the range start up to end is XORed with key and narrowed to a char. The result
     * length is end minus start, so (0, 24, key) yields 24 characters.
     */
    private static String decodeString(int start, int end, int key) {
        char[] buffer = new char[end - start];
        for (int i = 0; i < (end - start); i++) {
            buffer[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(buffer);
    }
}

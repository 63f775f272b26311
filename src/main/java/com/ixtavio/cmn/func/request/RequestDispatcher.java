/*
 * Gives a single static entry point that lazily creates one shared DispatcherImpl. It passes each
 * request to that dispatcher along with the application context and returns the CachePolicy
 * produced. A null context or request, or an exception from the dispatcher, yields null. Every
 * call then logs the request and the result at debug level.
 */
package com.ixtavio.cmn.func.request;

import android.content.Context;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.func.cache.DispatcherImpl;

/**
 * 请求分发入口，懒加载创建分发实现
 */
public final class RequestDispatcher {

    /**
     * volatile together with the double check under lock ensures only one instance is created, and
     * that other threads see it fully constructed.
     */
    private static volatile Dispatcher dispatcher;
    private static final byte[] lock = new byte[0];

    /**
     * 执行获取数据请求
     * @param context
     * @param request {@link NetRequest}
     * @return {@link CachePolicy}
     */
    public static CachePolicy execute(Context context, NetRequest request) {
        CachePolicy cachePolicy = null;
        if (context != null && request != null) {
            if(dispatcher == null) {
                synchronized (lock) {
                    if(dispatcher == null) {
                        dispatcher = new DispatcherImpl();
                    }
                }
            }
            try {
                // The application context is passed instead of the caller's context, so the
                // dispatcher never receives the caller's own instance.
                cachePolicy = dispatcher.execute(context.getApplicationContext(), request);
            } catch (Exception e) {
                LoganLogger.warn(decode(0, 12, 8638), decode(12, 20, 6486), e);
            }
        }
        // A null request or policy is logged as a 4-character decoded placeholder instead of
        // calling toString.
        LoganLogger.debug(decode(20, 32, 9739), decode(32, 49, 2423) + (request != null ? request.toString() : decode(49, 53, 2172)) + decode(53, 63, 1378) + (cachePolicy != null ? cachePolicy.toString() : decode(63, 67, 247)));
        return cachePolicy;
    }
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[(i + start)] ^ key);
        }
        return new String(chars);
    }
    private static short[] encodedStrings = {8698, 8657, 8649, 8656, 8658, 8657, 8671, 8666, 8682, 8657, 8657, 8658, 6450, 6457, 6433, 6456, 6458, 6457, 6455, 6450, 9807, 9828, 9852, 9829, 9831, 9828, 9834, 9839, 9823, 9828, 9828, 9831, 2323, 2328, 2304, 2329, 2331, 2328, 2326, 2323, 2391, 2309, 2322, 2310, 2306, 2322, 2308, 2307, 2378, 2066, 2057, 2064, 2064, 1358, 1296, 1287, 1297, 1298, 1293, 1292, 1297, 1287, 1375, 153, 130, 155, 155};

}

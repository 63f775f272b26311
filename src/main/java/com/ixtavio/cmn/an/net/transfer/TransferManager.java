/*
 * Executes NetRequests for the AlternateEngine role through HttpConnection, with the same id-keyed
 * bookkeeping as the primary engine. execute stores the connection under its id before opening it.
 * cancel closes that connection and removes it. Because the map is concurrent, a cancel issued
 * from another thread can reach a connection whose openConnection call has not yet returned.
 */
package com.ixtavio.cmn.an.net.transfer;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.net.AlternateEngine;
import com.ixtavio.cmn.an.net.NetRequest;
import com.ixtavio.cmn.an.net.NetResponse;
import com.ixtavio.cmn.an.net.connection.HttpConnection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按请求id管理网络请求
 */
public final class TransferManager implements AlternateEngine {
    private final static short[] encodedStrings = {389, 441, 441, 445, 446, 392, 437, 424, 430, 440, 441, 418, 447, 388, 416, 445, 417, 3018, 3031, 3018, 3020, 3034, 3035, 3018, 2959, 3035, 3022, 3036, 3012, 3052, 3008, 3019, 3018, 2962, 2902, 2836, 2847, 2830, 2856, 2847, 2827, 2831, 2847, 2825, 2830, 2887, 836, 863, 838, 838, 7147, 7081, 7074, 7091, 7061, 7074, 7092, 7095, 7080, 7081, 7092, 7074, 7162, 2822, 2845, 2820, 2820, 4572, 4576, 4576, 4580, 4583, 4561, 4588, 4593, 4599, 4577, 4576, 4603, 4582, 4573, 4601, 4580, 4600, 139, 144, 141, 140, 188, 151, 143, 150, 216, 140, 153, 139, 147, 187, 151, 156, 157, 197};
    /**
     * Maps a request id to the connection started for it. An entry stays in the map until cancel
     * is called with that id.
     */
    private Map<Long, HttpConnection> requests;

    public TransferManager() {
        requests = new ConcurrentHashMap<Long, HttpConnection>();
    }

    /**
     * 取消请求任务
     *
     * @param id 请求id
     */
    @Override
    public void cancel(long id) throws Exception {
        LoganLogger.debug(decodeString(67, 84, 4500), decodeString(84, 102, 248) + id);
        // The entry is read twice without a lock, so a concurrent cancel may already have removed
        // it. That is why methodBase is checked for null.
        if (requests != null && requests.containsKey(id)) {
            HttpConnection methodBase = requests.get(id);
            if (methodBase != null) {
                methodBase.close();
            }
            // The entry is removed even when the stored connection was null, so a repeated cancel
            // for the same id finds nothing.
            requests.remove(id);
        }
    }

    /**
     * 执行任务
     *
     * @param context 上下文
     * @param id      请求id
     * @param request 请求参数
     * @return 执行任务返回结果，context或request为null时返回null
     */
    @Override
    public NetResponse execute(Context context, long id, NetRequest request) throws Exception {
        HttpConnection httpRequester = null;
        NetResponse response = null;
        if (context != null && request != null) {
            httpRequester = new HttpConnection(context, request);
            // Registering before opening lets cancel close a connection that is still in
            // openConnection. A duplicate id overwrites the mapping, and the older connection is
            // not closed.
            requests.put(id, httpRequester);
            response = httpRequester.openConnection();
        }
        // When context or request is null, nothing runs, null is returned, and decoded fallback
        // text is logged instead.
        LoganLogger.debug(decodeString(0, 17, 461), decodeString(17, 34, 2991) + id + decodeString(34, 46, 2938) + (request != null ? request.toString() : decodeString(46, 50, 810)) + decodeString(50, 63, 7111) + (response != null ? response.toString() : decodeString(63, 67, 2920)));
        return response;
    }

    /**
     * Copies the shorts at indices start to end - 1, XORs each with mask, and narrows each result
     * to a char.
     */
    private static String decodeString(int start, int end, int mask) {
        char[] cArr = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            cArr[i] = (char) (encodedStrings[start + i] ^ mask);
        }
        return new String(cArr);
    }
}

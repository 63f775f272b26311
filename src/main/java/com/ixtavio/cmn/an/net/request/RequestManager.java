/*
 * Runs NetRequests through HttpConnection and keeps each live connection in a map keyed by the
 * caller's request id, so that a later cancel with the same id can close it. execute registers the
 * connection before opening it. cancel looks the connection up, closes it and drops the entry. The
 * ConcurrentHashMap is the only state the two methods share, and it allows cancel to run on one
 * thread while another thread is still inside execute.
 */
package com.ixtavio.cmn.an.net.request;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.net.NetRequest;
import com.ixtavio.cmn.an.net.NetResponse;
import com.ixtavio.cmn.an.net.PrimaryEngine;
import com.ixtavio.cmn.an.net.connection.HttpConnection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按请求id管理网络请求
 */
public final class RequestManager implements PrimaryEngine {
    private final static short[] encodedStrings = {2855, 2843, 2843, 2847, 2858, 2839, 2826, 2828, 2842, 2843, 2816, 2845, 2854, 2818, 2847, 2819, 525, 528, 525, 523, 541, 540, 525, 584, 540, 521, 539, 515, 555, 519, 524, 525, 597, 9203, 9137, 9146, 9131, 9101, 9146, 9134, 9130, 9146, 9132, 9131, 9186, 437, 430, 439, 439, 4649, 4715, 4704, 4721, 4695, 4704, 4726, 4725, 4714, 4715, 4726, 4704, 4664, 2081, 2106, 2083, 2083, 7223, 7179, 7179, 7183, 7226, 7175, 7194, 7196, 7178, 7179, 7184, 7181, 7222, 7186, 7183, 7187, 7912, 7923, 7918, 7919, 7903, 7924, 7916, 7925, 7867, 7919, 7930, 7912, 7920, 7896, 7924, 7935, 7934, 7846};
    /**
     * Maps a request id to its connection. Only execute adds entries and only cancel removes them.
     */
    private Map<Long, HttpConnection> requests;

    public RequestManager() {
        requests = new ConcurrentHashMap<Long, HttpConnection>();
    }

    /**
     * 取消请求任务
     *
     * @param id 请求id
     */
    @Override
    public void cancel(long id) throws Exception {
        LoganLogger.debug(decodeString(66, 82, 7295), decodeString(82, 100, 7835) + id);
        // containsKey and get are separate steps, so the entry can be removed in between. The null
        // check below covers that case.
        if (requests != null && requests.containsKey(id)) {
            HttpConnection methodBase = requests.get(id);
            if (methodBase != null) {
                methodBase.close();
            }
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
            // The entry is stored before openConnection so that cancel can close the connection
            // while it is still opening. Reusing an id replaces the earlier entry without closing
            // that earlier connection.
            requests.put(id, httpRequester);
            response = httpRequester.openConnection();
        }
        // The line is logged even when nothing ran. Decoded fallback text is printed in place of a
        // null request or response.
        LoganLogger.debug(decodeString(0, 16, 2927), decodeString(16, 33, 616) + id + decodeString(33, 45, 9183) + (request != null ? request.toString() : decodeString(45, 49, 475)) + decodeString(49, 62, 4613) + (response != null ? response.toString() : decodeString(62, 66, 2127)));
        return response;
    }

    /**
     * Builds end - start chars, where each char is encodedStrings[start + i] XORed with mask and
     * cut to 16 bits. For example, (0, 16, mask) reads indices 0 to 15.
     */
    private static String decodeString(int start, int end, int mask) {
        char[] cArr = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            cArr[i] = (char) (encodedStrings[start + i] ^ mask);
        }
        return new String(cArr);
    }
}

/*
 * Sends a monitor request through the Mixnet client on a shared background executor and reports
 * the outcome on the main thread. The app token is added to the request's own header map, or to a
 * new map when it has none. A MixnetRequest is then built from the url, method, body and headers
 * and executed. Any returned response is wrapped in a MonitorResponse whose body comes from
 * readBody. The callback gets onSuccess whenever a response object came back and onFailure when
 * execute returned null or something threw. The Mixnet response is closed in every path that
 * obtained one.
 */
package com.ixtavio.cmn.biz.monitor.request;

import android.content.Context;
import android.os.Handler;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.prioritypool.SharedPools;
import com.ixtavio.cmn.biz.ext.AppTokenBuilder;
import com.ixtavio.cmn.func.mixnet.api.MixnetClient;
import com.ixtavio.cmn.func.mixnet.api.MixnetRequest;
import com.ixtavio.cmn.func.mixnet.api.MixnetResponse;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Mixnet通道实现的监控上报接口类(默认)
 */
public final class DefaultMonitorClient implements MonitorClient {
    /**
     * Table read only by the static decode; the anonymous Runnable declares its own table with the
     * same name, which shadows this one inside run.
     */
    private static short[] encoded = {8021, 8052, 8055, 8048, 8036, 8061, 8037, 8003, 8052, 8032, 8036, 8052, 8034,
            8037, 8003, 8052, 8034, 8062, 8061, 8039, 8052, 8035};

    /**
     * 发送请求
     *
     * @param context  Context
     * @param request  请求对象
     * @param callback 接口回调数据
     */
    @Override
    public final void send(final Context context, final MonitorRequest request, final Callback2 callback) {
        // Bound to the context's main looper so both callbacks run on the main thread whatever
        // thread called send; context must be non-null.
        final Handler mainHandler = new Handler(context.getMainLooper());
        // The network work runs on the shared executor, so send returns at once and the callback
        // fires later.
        SharedPools.getSyncExecutor().execute(new Runnable() {
            // Read by the Runnable's own decode; because it shadows the outer field, ranges such
            // as (0, 10) index this array, not the outer 22-entry one.
            private final short[] encoded = {-20425, -20470, -20464, -20463, -20480, -20408, -20447, -20476, -20463,
                    -20476, -18487, -18456, -18453, -18452, -18440, -18463, -18439, -18465, -18456, -18436, -18440,
                    -18456, -18434, -18439, -18465, -18456, -18434, -18462, -18463, -18437, -18456, -18433, -18732,
                    -18721, -18738, -18712, -18721, -18741, -18737, -18721, -18743, -18738, -18790, -18733, -18743,
                    -18790, -18809, -18790, -22814, -22804, -22855, -22850, -22880, -22804, -22799, -22804, -24615,
                    -24584, -24581, -24580, -24600, -24591, -24599, -24625, -24584, -24596, -24600, -24584, -24594,
                    -24599, -24625, -24584, -24594, -24590, -24591, -24597, -24584, -24593, -25458, -25447, -25457,
                    -25460, -25453, -25454, -25457, -25447, -25380, -25451, -25457, -25380, -25407, -25380, -22983,
                    -23016, -23013, -23012, -23032, -23023, -23031, -22993, -23016, -23028, -23032, -23016, -23026,
                    -23031, -22993, -23016, -23026, -23022, -23023, -23029, -23016, -23025, -18408, -18417, -18407,
                    -18427, -18426, -18404, -18417, -18358, -18420, -18421, -18429, -18426, -18362};

            @Override
            public final void run() {
                // Stays null when execute returns null, which later makes the posted task choose
                // onFailure.
                MonitorResponse res = null;
                // Declared outside the try so the finally block can close it.
                MixnetResponse response = null;
                try {
                    // This is the MonitorRequest's stored map itself, so the put below changes the
                    // request, and a reused request already holds the token entry.
                    Map<String, String> headers = request.getHeaders();
                    if (headers == null) {
                        headers = new HashMap<String, String>();
                    }
                    // Overwrites any value already under the decoded header name with a freshly
                    // built token.
                    headers.put(decode(0, 10, -20379), AppTokenBuilder.buildAppToken(context));
                    MixnetRequest mixnetRequest = new MixnetRequest.Builder().setBody(request.getBody())
                        .setHeaders(headers).setMethod(request.getMethod()).setUrl(request.getUrl()).build();
                    LoganLogger.debug(decode(10, 32, -18547),
                        decode(32, 48, -18758) + mixnetRequest + decode(48, 56, -22836) + mixnetRequest.url);
                    // A null return is not an exception; it leaves res null and ends in onFailure.
                    response = MixnetClient.getInstance().execute(context, mixnetRequest);
                    if (null != response) {
                        // Built for any status code, so a 302 or 500 still reaches onSuccess; only
                        // readBody checks for 200 and leaves the body null otherwise.
                        res = new MonitorResponse.ResponseBuilder(response.code).setHeaders(
                            response.headers).setBody(readBody(response)).build();
                    }
                    LoganLogger.debug(decode(56, 78, -24675), decode(78, 92, -25348) + res);
                    // res is reassigned above and so is not effectively final; this final copy
                    // lets the anonymous Runnable capture it.
                    final MonitorResponse result = res;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null) {
                                callback.onSuccess(result);
                            } else {
                                callback.onFailure();
                            }
                        }
                    });
                } catch (Exception ex) {
                    // Covers failures from the token builder, request building and execute;
                    // readBody catches its own errors, so a failed read never lands here.
                    LoganLogger.error(decode(92, 114, -22915), decode(114, 127, -18326) + ex.toString());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure();
                        }
                    });
                } finally {
                    // Runs after the callback is posted, not after it has run; the posted
                    // MonitorResponse holds bytes already copied out, not the stream.
                    if (response != null) {
                        response.close();
                    }
                }
            }

            /**
             * 解码字符串常量(按位异或)
             */
            private String decode(int start, int end, int key) {
                // Each char is one table entry XORed with key, so the result has end - start
                // chars, e.g. decode(0, 10, k) uses entries 0 through 9.
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * 读取接口响应包体数据
     *
     * @param response Mixnet响应
     * @return 响应包体
     */
    private static byte[] readBody(MixnetResponse response) {
        // Reads only a 200 with a positive content length and a stream; a body sent with unknown
        // length (contentLength <= 0) yields null.
        if (response == null || 200 != response.code || response.contentLength <= 0
            || response.inputStream == null) {
            return null;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Copies in 1024-byte chunks until read returns -1, e.g. 2500 bytes arrive as 1024 +
            // 1024 + 452.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = response.inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            return baos.toByteArray();
        } catch (Exception e) {
            // Returns null rather than rethrowing, so the caller still builds a response with a
            // null body and the callback gets onSuccess.
            LoganLogger.warn(decode(0, 22, 7953), "", e);
            return null;
        }
    }

    /**
     * 解码字符串常量(按位异或)
     */
    private static String decode(int start, int end, int key) {
        // Works on the outer 22-entry table; readBody's call decode(0, 22, 7953) uses all of it.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}

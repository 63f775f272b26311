/*
 * Sends network requests through engines held in one shared NetConfig, which is built lazily on
 * the first request call. request picks the default or alternate engine from the request's
 * netType, catches and logs any engine failure, and always logs a debug line with the sequence id,
 * the request and the response. clearCaches asks both engines to cancel work for a sequence id.
 * nextRequestId hands out ids from a shared counter.
 */
package com.ixtavio.cmn.an.net;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.net.impl.connector.DefaultConnector;
import com.ixtavio.cmn.an.net.impl.reader.DefaultReaderEngine;
import com.ixtavio.cmn.an.net.request.RequestManager;
import com.ixtavio.cmn.an.net.transfer.TransferManager;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Describe: 网络请求框架
 */

public final class NetClient {

    // 构建框架
    private static volatile NetConfig engine;
    /**
     * Encoded text table read by decode; each call reads a start-to-end range of it, so the ranges
     * in the calls must stay in step with the table.
     */
    private static short[] encodedChars = {5541, 5518, 5535, 5567, 5508, 5508, 5511, 400, 397, 400, 406, 384, 385,
            400, 3487, 3508, 3493, 3461, 3518, 3518, 3517, 4112, 4109, 4112, 4118, 4096, 4097, 4112, 4181, 4097, 4116,
            4102, 4126, 4150, 4122, 4113, 4112, 4168, 3023, 2957, 2950, 2967, 2993, 2950, 2962, 2966, 2950, 2960, 2967,
            3038, 7485, 7462, 7487, 7487, 7687, 7749, 7758, 7775, 7801, 7758, 7768, 7771, 7748, 7749, 7768, 7758, 7702,
            5556, 5551, 5558, 5558, 3720, 3747, 3762, 3730, 3753, 3753, 3754, 7584, 7611, 7590, 7591, 7575, 7612, 7588,
            7613, 7667, 7591, 7602, 7584, 7608, 7568, 7612, 7607, 7606, 7662, 2763, 2784, 2801, 2769, 2794, 2794, 2793,
            9295, 9300, 9289, 9288, 9336, 9299, 9291, 9298};
    private static final byte[] lock = new byte[0];
    // 分配的请求Id
    private static AtomicLong requestCounter = new AtomicLong(0);

    /**
     * 开始请求的方法
     *
     * @param context 上下文
     * @param seqId   序列号
     * @param request 请求数据
     * @return 返回的网络数据
     */
    public static NetResponse request(Context context, long seqId, NetRequest request) {
        // Double-checked locking: the outer check skips the lock once the config is built, and the
        // inner check stops two threads that both saw null from building it twice; volatile makes
        // the finished config visible to other threads.
        if (null == engine) {
            synchronized (lock) {
                if (null == engine) {
                    engine = new NetConfig.NetConfigBuilder()
                            .setConnector(new DefaultConnector())
                            .setDefaultEngine(new RequestManager())
                            .setAlternateEngine(new TransferManager())
                            .setReader(new DefaultReaderEngine())
                            .build();
                }
            }
        }
        NetResponse response = null;
        // A null context or request skips dispatch, so the method returns null but still logs.
        if (null != context && null != request) {
            try {
                // netType 1 goes to the alternate engine; 0 and any value other than 1, 2 or 3 go
                // to the default engine; 2 and 3 leave response null.
                switch (request.netType) {
                    case 0:
                    default:
                        response = engine.defaultEngine.execute(context.getApplicationContext(), seqId, request);
                        break;
                    case 1:
                        response = engine.alternateEngine.execute(context.getApplicationContext(), seqId, request);
                        break;
                    case 2:
                    case 3:
                        // 暂无对应的请求引擎，不返回结果
                        context.getApplicationContext();
                        break;
                }
            } catch (Exception throwable) {
                // Any exception from an engine is logged as a warning and swallowed, so the caller
                // gets a null response instead of an error.
                LoganLogger.warn(decode(0, 7, 5611), decode(7, 14, 501), throwable);
            }
        }
        LoganLogger.debug(decode(14, 21, 3537), decode(21, 38, 4213) + seqId + decode(38, 50, 3043) + (null != request ? request.toString() : decode(50, 54, 7507)) + decode(54, 67, 7723) + (null != response ? response : decode(67, 71, 5594)));
        return response;
    }

    /**
     * 拦截请求的方法
     *
     * @param seqId 请求的序列号
     */
    public static void clearCaches(long seqId) {
        LoganLogger.debug(decode(71, 78, 3782), decode(78, 96, 7635).concat(String.valueOf(seqId)));
        try {
            // If request has never run, engine is still null, and the resulting
            // NullPointerException is caught below and logged.
            engine.defaultEngine.cancel(seqId);
            engine.alternateEngine.cancel(seqId);
        } catch (Exception throwable) {
            LoganLogger.warn(decode(96, 103, 2693), decode(103, 111, 9276), throwable);
        }
    }

    /**
     * 生成请求序列号的方法
     *
     * @return 请求序列号
     */
    public static long nextRequestId() {
        // Returns the value before incrementing, so ids run 0, 1, 2 and so on, atomically across
        // threads.
        return requestCounter.getAndIncrement();
    }

    // 按异或密钥还原字符串
    private static String decode(int start, int end, int key) {
        // Each char is the table entry at start + index XORed with key, so decode(0, 7, k) yields
        // seven characters from entries 0 to 6; an end below start throws
        // NegativeArraySizeException.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }
}

/*
 * Drives one monitor report: start sends a request with one fixed header to the configured url
 * through the given MonitorClient, and the client's callback feeds onResponse. A 200 hands the
 * body to ResponseCallback.onSuccess. A 302 re-sends to an address read from one of two response
 * header names, at most maxRetries times as counted by retryCount, which nothing resets. Any other
 * status, a missing redirect address, exhausted retries or a client failure ends in
 * ResponseCallback.onFailure. isSuccess is a separate check that parses a response body as JSON
 * and requires one integer field to be 0.
 */
package com.ixtavio.cmn.biz.monitor.request;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.cmn.an.logan.LoganLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 监测上报处理器
 */
public final class MonitorRequester {
    /**
     * Shared by the static decode used in start, onResponse and isSuccess; the anonymous client
     * callback shadows it with its own table.
     */
    private static short[] encoded = {1999, 2029, 2029, 2027, 2046, 2042, 7599, 7614, 7614, 7586, 7591, 7597, 7599,
            7610, 7591, 7585, 7584, 7649, 7588, 7613, 7585, 7584, 6623, 6611, 6616, 6617, 2157, 2118, 2135, 2161, 2118,
            2130, 2134, 2118, 2128, 2135, 2150, 2139, 2118, 2112, 2134, 2135, 2124, 2129, 3183, 3192, 3180, 3176, 3192,
            3182, 3177, 3133, 3182, 3176, 3198, 3198, 3192, 3182, 3182, 3133, 3199, 3176, 3177, 3133, 3183, 3192, 3177,
            3111, 5841, 5882, 5867, 5837, 5882, 5870, 5866, 5882, 5868, 5867, 5850, 5863, 5882, 5884, 5866, 5867, 5872,
            5869, 392, 415, 395, 399, 415, 393, 398, 474, 408, 399, 398, 474, 394, 411, 392, 393, 415, 474, 412, 411,
            403, 406, 4694, 4733, 4716, 4682, 4733, 4713, 4717, 4733, 4715, 4716, 4701, 4704, 4733, 4731, 4717, 4716,
            4727, 4714, 4650, 4669, 4649, 4653, 4669, 4651, 4652, 4728, 4651, 4653, 4667, 4667, 4669, 4651, 4651, 4728,
            4666, 4653, 4652, 4728, 4668, 4665, 4652, 4665, 4728, 4669, 4661, 4648, 4652, 4641, 7167, 7124, 7109, 7139,
            7124, 7104, 7108, 7124, 7106, 7109, 7156, 7113, 7124, 7122, 7108, 7109, 7134, 7107, 6834, 6820, 6831, 6821,
            6881, 6835, 6820, 6832, 6836, 6820, 6834, 6837, 6907, 6307, 6304, 6316, 6318, 6331, 6310, 6304, 6305, 8649,
            8682, 8678, 8676, 8689, 8684, 8682, 8683, 6194, 6169, 6152, 6190, 6169, 6157, 6153, 6169, 6159, 6152, 6201,
            6148, 6169, 6175, 6153, 6152, 6163, 6158, 8489, 8510, 8495, 8489, 8482, 8571, 8492, 8498, 8495, 8499, 8571,
            8494, 8489, 8503, 8545};
    /**
     * Limits redirects only: with 3, one object makes at most four sends, the first plus three
     * redirects.
     */
    private int maxRetries = 3; //重试的最大次数
    /**
     * Counts redirects followed over the life of this object; calling start again keeps the
     * earlier count.
     */
    private int retryCount; //已重试的次数
    private String url;
    private Context context; //Context
    private MonitorClient client;
    private ResponseCallback callback;

    /**
     * 上报处理器构造方法
     *
     * @param context  Context
     * @param url      请求基础URL
     * @param client   MonitorClient
     * @param callback 接口回调数据
     */
    public MonitorRequester(Context context, String url,
        MonitorClient client, ResponseCallback callback) {
        this.context = context;
        this.url = url;
        this.retryCount = 0;
        this.client = client;
        this.callback = callback;
    }

    /**
     * 开始执行监控上报请求
     */
    public final void start() {
        LoganLogger.debug(decode(156, 174, 7089), decode(174, 187, 6849) + this.url);
        sendRequest(this.url);
    }

    /**
     * 发送请求
     *
     * @param url 请求URL
     */
    private void sendRequest(String url) {
        Map<String, String> headers = new HashMap<String, String>();
        // A new map is built on every send, so redirected requests carry the same fixed header and
        // nothing from the previous response.
        headers.put(decode(0, 6, 1934), decode(6, 22, 7630));
        MonitorRequest req = new MonitorRequest.RequestBuilder(url).setHeaders(
            headers).build();
        // The callback arrives on whatever thread the client uses; with DefaultMonitorClient that
        // is the main thread, so redirect sends are issued from there.
        this.client.send(this.context, req, new MonitorClient.Callback2() {
            private final short[] encoded = {747, 704, 721, 759, 704, 724, 720, 704, 726, 721, 736, 733, 704, 710,
                    720, 721, 714, 727, 6465, 6486, 6466, 6470, 6486, 6464, 6471, 6419, 6485, 6482, 6490, 6495, 6419,
                    6468, 6490, 6471, 6491, 6419, 6470, 6465, 6495, 6409, 6786, 6825, 6840, 6814, 6825, 6845, 6841,
                    6825, 6847, 6840, 6793, 6836, 6825, 6831, 6841, 6840, 6819, 6846, 8177, 8166, 8176, 8182, 8175,
                    8183, 8099, 8160, 8172, 8167, 8166, 8121};

            @Override
            public void onSuccess(MonitorResponse response) {
                LoganLogger.debug(decode(40, 58, 6860), decode(58, 70, 8067) + response.getStatusCode());
                onResponse(response.getStatusCode(), response.getBody(),
                        response.getHeaders());
            }

            @Override
            public void onFailure() {
                // The url here is the sendRequest parameter, not the field, so after a redirect it
                // logs the redirect address that failed.
                LoganLogger.debug(decode(0, 18, 677), decode(18, 40, 6451) + url);
                if (callback != null) {
                    callback.onFailure();
                }
            }

            /**
             * 解码字符串常量(按位异或)
             */
            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * 处理响应结果，302时按响应头中的地址重新请求
     */
    protected final void onResponse(int statusCode, byte[] body, Map<String, String> headers) {
        // A 200 with no callback skips this return and falls to the end, where the null check
        // again does nothing.
        if (200 == statusCode) {
            if (callback != null) {
                callback.onSuccess(body);
                return;
            }
        } else if (302 == statusCode) {
            // Headers are non-null when built through ResponseBuilder, which keeps an empty map in
            // place of null; the second header name is tried only when the first gives an empty or
            // absent value.
            String redirectUrl = headers.get(decode(187, 195, 6351));
            if (TextUtils.isEmpty(redirectUrl)) {
                redirectUrl = headers.get(decode(195, 203, 8581));
            }
            // Once retryCount equals maxRetries, e.g. 3 and 3, a further 302 ends in onFailure
            // instead of being followed.
            if (retryCount < maxRetries && !TextUtils.isEmpty(redirectUrl)) {
                LoganLogger.debug(decode(203, 221, 6268), decode(221, 236, 8539) + redirectUrl);
                retryCount++;
                // The redirect is asynchronous; its response comes back through a new callback
                // into onResponse, which checks the shared counter again.
                sendRequest(redirectUrl); //处理重定向
                return;
            } else {
                if (callback != null) {
                    callback.onFailure();
                }
                return;
            }
        }
        // Reached for every status other than 200 and 302.
        if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * 检查响应是否表示请求成功。
     *
     * @param responseData 服务器响应的数据。
     * @return 如果响应数据表示请求成功，则为 true，否则为 false。
     */
    public static boolean isSuccess(byte[] responseData) {
        // Null or zero-length data counts as failure before any parsing.
        if (responseData == null || responseData.length <= 0) {
            LoganLogger.debug(decode(108, 126, 4632), decode(126, 156, 4696));
            return false;
        }
        int status;
        try {
            // Decoded with the platform default charset.
            String strResult = new String(responseData);
            JSONObject jsonObject = new JSONObject(strResult);
            // Throws when the body is not a JSON object or the field is missing or not convertible
            // to int; the catch below turns that into false.
            status = jsonObject.getInt(decode(22, 26, 6588));
        } catch (Exception e) {
            LoganLogger.debug(decode(68, 86, 5791), decode(86, 108, 506), e);
            return false;
        }
        // Only 0 means success; e.g. a field value of 1 logs the status and returns false.
        if (status == 0) {
            return true;
        } else {
            LoganLogger.debug(decode(26, 44, 2083), decode(44, 68, 3101) + status);
            return false;
        }
    }

    /**
     * 解码字符串常量(按位异或)
     */
    private static String decode(int start, int end, int key) {
        // Each char is the table entry XORed with key, so end - start chars come out and end must
        // not exceed the table length.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * 内部定义的接口回调
     */
    public interface ResponseCallback {
        /**
         * 回调成功返回响应数据
         *
         * @param body 响应包体
         */
        void onSuccess(byte[] body);

        /**
         * 回调失败
         */
        void onFailure();
    }
}

/*
 * Runs on a worker thread to probe one download. It checks the active network, sends the request
 * held in DownloadRequest, follows up to two redirects, and then reports the content length and
 * whether a chosen response header is non-empty to DownloadCallback. Each failure travels as a
 * DownloadException carrying a numeric code. run catches it and clears the client caches for the
 * request id, and only codes other than 103 and 104 reach onError. cancel and pause set the
 * volatile state from another thread, and checkInterrupted, called between steps, turns that state
 * into exception 103 or 104.
 */
package com.ixtavio.cmn.func.download.worker;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.an.log.LogManager;
import com.ixtavio.cmn.an.net.NetClient;
import com.ixtavio.cmn.an.net.NetRequest;
import com.ixtavio.cmn.an.net.NetResponse;
import com.ixtavio.cmn.func.download.DownloadRequest;
import com.ixtavio.cmn.func.download.network.NetworkMonitor;
import com.ixtavio.cmn.func.download.task2.DownloadException;

import java.util.Map;

public final class DownloadTask implements Runnable {
    /**
     * Character table read only by decode. Every log tag, message and error reason here is a slice
     * of it XORed with a per-call key, so ranges and keys must match the entries.
     */
    private static short[] encoded = {2002, 2000, 1985, 7407, 7363, 7362, 7362, 7369, 7375, 7384, 7422, 7385, 7362, 7362,
            7373, 7374, 7360, 7369, 6108, 6110, 6095, 6133, 6110, 6095, 6121, 6110, 6090, 6094, 6110, 6088, 6095, 6043,
            6109, 6106, 6098, 6103, 4717, 4673, 4672, 4672, 4683, 4685, 4698, 4732, 4699, 4672, 4672, 4687, 4684, 4674,
            4683, 1195, 1170, 1191, 1205, 1197, 1157, 1193, 1186, 1187, 1275, 9328, 9263, 9277, 9258, 9273, 9228, 9277,
            9256, 9268, 9313, 6403, 6447, 6446, 6446, 6437, 6435, 6452, 6418, 6453, 6446, 6446, 6433, 6434, 6444, 6437,
            5025, 5037, 5036, 5036, 5031, 5025, 5046, 5090, 5031, 5050, 5025, 5047, 5046, 5031, 5090, 5041, 5046, 5027,
            5040, 5046, 5090, 2234, 2198, 2199, 2199, 2204, 2202, 2189, 2219, 2188, 2199, 2199, 2200, 2203, 2197, 2204,
            6561, 6573, 6572, 6572, 6567, 6561, 6582, 6626, 6567, 6586, 6561, 6583, 6582, 6567, 6626, 6567, 6572, 6566,
            6626, 8144, 8188, 8189, 8189, 8182, 8176, 8167, 8129, 8166, 8189, 8189, 8178, 8177, 8191, 8182, 3806, 3797,
            3780, 3810, 3797, 3779, 3776, 3807, 3806, 3779, 3797, 3742, 3795, 3807, 3796, 3797, 3725, 7309, 7322, 7308,
            7311, 7312, 7313, 7308, 7322, 7391, 7324, 7312, 7323, 7322, 8096, 8067, 8079, 8077, 8088, 8069, 8067, 8066,
            2184, 2212, 2213, 2213, 2222, 2216, 2239, 2201, 2238, 2213, 2213, 2218, 2217, 2215, 2222, 1222, 1253, 1257,
            1259, 1278, 1251, 1253, 1252, 1207, 2567, 2584, 2560, 2589, 2637, 2584, 2591, 2561, 2637, 2564, 2590, 2637,
            2568, 2560, 2589, 2585, 2580, 2926, 2882, 2883, 2883, 2888, 2894, 2905, 2943, 2904, 2883, 2883, 2892, 2895,
            2881, 2888, 7547, 7536, 7521, 7495, 7536, 7526, 7525, 7546, 7547, 7526, 7536, 7477, 7547, 7520, 7545, 7545,
            4703, 4702, 4625, 4675, 4692, 4674, 4673, 4702, 4703, 4674, 4692, 5171, 5176, 5161, 5162, 5170, 5167, 5174,
            5245, 5176, 5167, 5167, 5170, 5167, 6550, 6549, 6551, 6533, 6607, 6608, 6600, 6613, 6533, 6595, 6602, 6615,
            6550, 6533, 6609, 6604, 6600, 6592, 6614, 3168, 3148, 3149, 3149, 3142, 3136, 3159, 3185, 3158, 3149, 3149,
            3138, 3137, 3151, 3142, 6653, 6643, 6639, 6582, 6651, 6647, 6626, 6645, 6654, 4969, 4933, 4932, 4932, 4943,
            4937, 4958, 4984, 4959, 4932, 4932, 4939, 4936, 4934, 4943, 7044, 7055, 7058, 7070, 7127, 8443, 8407, 8406,
            8406, 8413, 8411, 8396, 8401, 8407, 8406, 8344, 8424, 8409, 8397, 8395, 8413, 8412, 8345, 2633, 2661, 2660,
            2660, 2671, 2665, 2686, 2659, 2661, 2660, 2602, 2633, 2667, 2660, 2665, 2671, 2662, 2671, 2670, 2603, 2302,
            2258, 2259, 2259, 2264, 2270, 2249, 2287, 2248, 2259, 2259, 2268, 2271, 2257, 2264, 591, 606, 586, 588, 602,
            4631, 4667, 4666, 4666, 4657, 4663, 4640, 4614, 4641, 4666, 4666, 4661, 4662, 4664, 4657, 1963, 1961, 1958,
            1963, 1965, 1956, -23656, -23628, -23627, -23627, -23618, -23624, -23633, -23671, -23634, -23627, -23627,
            -23622, -23623, -23625, -23618, -26603, -26599, -26600, -26600, -26605, -26603, -26622, -26538, -26622,
            -26594, -26620, -26605, -26601, -26606, -26538, -26619, -26622, -26601, -26620, -26622, -22804, -22848,
            -22847, -22847, -22838, -22836, -22821, -22787, -22822, -22847, -22847, -22834, -22835, -22845, -22838,
            -20603, -20594, -20605, -20603, -20595, -20573, -20600, -20592, -20593, -20588, -20599, -20600, -20597,
            -20605, -20600, -20590, -20530, -20529, -21224, -21196, -21195, -21195, -21186, -21192, -21201, -21239,
            -21202, -21195, -21195, -21190, -21191, -21193, -21186, -6455, -5161, -2144, -16287, -5326, -14645, -14522,
            -2340, -2207, -5317, -2153, -9035, -9573, -16287, -5326, -14645, -14522, -2159, 14055, -25609, -25610,
            -25619, -25671, -25622, -25620, -25623, -25623, -25610, -25621, -25619, -25671, -25612, -25610, -25605,
            -25616, -25611, -25604, -25671, -25609, -25604, -25619, -25618, -25610, -25621, -25614, -23704, -23740,
            -23739, -23739, -23730, -23736, -23713, -23687, -23714, -23739, -23739, -23734, -23735, -23737, -23730,
            -21120, -21109, -21101, -21110, -21112, -21109, -21115, -21120, -21052, -21113, -21109, -21110, -21104,
            -21119, -21110, -21104, -21080, -21119, -21110, -21117, -21104, -21108, -21031, -25054, -25088, -25088,
            -25082, -25069, -25065, -25010, -25039, -25086, -25075, -25084, -25082, -25072, -19340, -19368, -19367,
            -19367, -19374, -19372, -19389, -19355, -19390, -19367, -19367, -19370, -19371, -19365, -19374, -21607,
            -21614, -21622, -21613, -21615, -21614, -21604, -21607, -21539, -21604, -21602, -21602, -21608, -21619,
            -21623, -21585, -21604, -21613, -21606, -21608, -21568, -26254, -26243, -26248, -26255, -26316, -26248,
            -26255, -26246, -26253, -26272, -26244, -26316, -26255, -26266, -26266, -26245, -26266, -17570, -17550,
            -17549, -17549, -17544, -17538, -17559, -17585, -17560, -17549, -17549, -17540, -17537, -17551, -17544,
            -1984, -2722, -15629, -10174, -9777, -20558, -20551, -20568, -20565, -20557, -20562, -20553, -20484, -20551,
            -20562, -20562, -20557, -20562, -26217, -26181, -26182, -26182, -26191, -26185, -26208, -26234, -26207,
            -26182, -26182, -26187, -26186, -26184, -26191, -22837, -22832, -22835, -22836, -22820, -22825, -22833,
            -22826, -22888, -22827, -22804, -22823, -22837, -22829, -22789, -22825, -22820, -22819, -22907, -21395,
            -21454, -21472, -21449, -21468, -21487, -21472, -21451, -21463, -21380};
    /**
     * Set in run to the thread executing it, before any request is sent.
     */
    Thread thread;
    /**
     * fetchResponse gives each attempt a new id. The caches cleared in run and the id passed to
     * onResult therefore belong to the last attempt.
     */
    private long taskId;
    /**
     * Volatile so that writes from pause and cancel on other threads are seen by checkInterrupted.
     * 103 means cancelled, 104 paused, and 106 is set after any other failure.
     */
    private volatile int state;
    private Context context;
    private final DownloadRequest request;
    private final DownloadCallback callback;

    public DownloadTask(Context context, DownloadRequest request, DownloadCallback callback) {
        this.context = context;
        this.request = request;
        this.callback = callback;
    }

    /**
     * 发起请求并跟随重定向, 最多 3 次
     */
    private NetResponse fetchResponse(NetRequest netRequest, int redirects) throws DownloadException {
        // redirects is the starting depth, and run passes 0, so at most three requests go out. For
        // example, 301 then 302 then 200 returns the third response, while three redirects in a
        // row leave the loop and end with 20007.
        NetRequest currentRequest = netRequest;

        for (int depth = redirects; depth < 3; depth++) {
            NetResponse response;
            // A new id for each hop, so each redirect response has its own caches to clear.
            taskId = NetClient.nextRequestId();
            String tag = decode(36, 51, 4654);
            String reqId = decode(51, 61, 1222);
            LogManager.debug(tag, new StringBuilder(reqId).append(taskId).append(decode(61, 71, 9308)).append(request.filePath).toString());

            try {
                String requestTag = decode(71, 86, 6464);
                String requestMessage = decode(86, 107, 5058);
                LogManager.debug(requestTag, new StringBuilder(requestMessage).append(request.filePath).toString());
                NetResponse res = NetClient.request(context, taskId, currentRequest);
                LogManager.debug(decode(107, 122, 2297), decode(122, 141, 6594));
                response = res;
            } catch (Exception e) {
                // A pause or cancel during the request takes precedence: checkInterrupted throws
                // 104 or 103 instead of 20001.
                checkInterrupted();
                String reason = decode(277, 290, 5213);
                throw new DownloadException(20001, reason, e);
            }
            // A null response without an exception fails with 20003, unless a pause or cancel is
            // pending.
            if (response == null) {
                LogManager.debug(decode(235, 250, 2861), decode(250, 266, 7445));
                checkInterrupted();
                String reason = decode(266, 277, 4657);
                throw new DownloadException(20003, reason);
            }
            int code = response.code;
            LogManager.debug(decode(141, 156, 8083), decode(156, 173, 3760).concat(String.valueOf(code)));
            // The URL that produced this response. It is stored as redirectUrl when it answers
            // successfully after a redirect.
            String host = currentRequest.url;
            // 301, 302, 303 and 307 are followed. 308 and every other code go to the status check
            // below.
            if (code == 302 || code == 301 || code == 303 || code == 307) {
                // The redirect response is not used further, so the caches for its id are cleared
                // before the next hop.
                NetClient.clearCaches(taskId);
                String redirectUrl = getHeaderIgnoreCase(response.headers, decode(186, 194, 8172));
                // A redirect without a usable header value fails with 106, which run reports
                // through onError like any other code.
                if (TextUtils.isEmpty(redirectUrl)) {
                    String reason = decode(218, 235, 2669);
                    throw new DownloadException(106, reason);
                }

                LogManager.debug(decode(194, 209, 2251), decode(209, 218, 1162).concat(String.valueOf(redirectUrl)));
                // The next request is built from the header value and the fixed host only, so
                // other settings of the original NetRequest do not carry over.
                currentRequest = createNetRequest(redirectUrl);
            } else {
                // Only 200 and 206 are accepted. For example, 404 clears the caches and throws
                // 20006 with the code appended to the reason.
                if (code != 200 && code != 206) {
                    NetClient.clearCaches(taskId);
                    String codeText = String.valueOf(code);
                    String reason = decode(173, 186, 7423).concat(codeText);
                    throw new DownloadException(20006, reason);
                }

                // depth above 0 means at least one redirect was followed, so the URL that finally
                // answered is kept on the request.
                if (depth != 0 && !TextUtils.isEmpty(host)) {
                    request.redirectUrl = host;
                }

                return response;
            }
        }

        // Reached only when every pass of the loop ended in a redirect.
        String reason = decode(290, 309, 6565);
        throw new DownloadException(20007, reason);
    }

    /**
     * Builds a request from a fixed host value out of the table and the given url. A build failure
     * is logged and yields null.
     */
    private static NetRequest createNetRequest(String url) {
        NetRequest.NetRequestBuilder builder = (new NetRequest.NetRequestBuilder()).setHost(decode(0, 3, 1941)).setUrl(url);

        try {
            return builder.build();
        } catch (Exception e) {
            String tag = decode(3, 18, 7340);
            String message = decode(18, 36, 6075);
            LogManager.debug(tag, message, e);
            return null;
        }
    }

    /**
     * Tries an exact key lookup first, then scans every key for a case-insensitive match, logging
     * each key it checks; for example, key "ABC" finds a value stored under "abc". Returns null
     * for an empty key, a null or empty map, or no match.
     */
    private static String getHeaderIgnoreCase(Map<String, String> headers, String key) {
        if (!TextUtils.isEmpty(key) && headers != null && !headers.isEmpty()) {
            String value = headers.get(key);
            if (!TextUtils.isEmpty(value)) {
                LogManager.debug(decode(309, 324, 3107), decode(324, 333, 6550));
                return value;
            } else {
                for (String keyInner : headers.keySet()) {
                    String tag = decode(333, 348, 4906);
                    String message = decode(348, 353, 7146);
                    LogManager.debug(tag, message.concat(String.valueOf(keyInner)));
                    if (key.equalsIgnoreCase(keyInner)) {
                        return headers.get(keyInner);
                    }
                }

                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void run() {
        // Steps run in order: network check, request with redirects, length check, header read,
        // then one callback. Any DownloadException skips the remaining steps and lands in the
        // catch below.
        String tag = decode(432, 447, -23589);
        LogManager.debug(tag, decode(447, 467, -26506));

        try {
            String checkTag = decode(467, 482, -22865);
            LogManager.debug(checkTag, decode(482, 500, -20506));
            int networkType = NetworkMonitor.getInstance().getActiveNetworkType();
            // -1 means no active network. It fails with 20001, the same code used when the request
            // itself throws.
            if (networkType == -1) {
                tag = decode(664, 679, -17635);
                LogManager.debug(tag, decode(679, 684, -22765));
                String reason = decode(684, 697, -20516);
                throw new DownloadException(20001, reason);
            } else if (networkType != 0 || request.forceRestart) {
                long contentLength = 0L;
                thread = Thread.currentThread();
                this.checkInterrupted();
                String headerValue = "";
                // Cleared so that a value left by an earlier run does not survive a run without
                // redirects.
                request.redirectUrl = null;
                NetResponse response = fetchResponse(request.netRequest, 0);
                if (response != null) {
                    contentLength = response.length;
                }

                // A length of 0 or below fails with 20005, so onResult never receives a
                // non-positive length.
                if (contentLength <= 0L) {
                    String reason = decode(647, 664, -26348);
                    throw new DownloadException(20005, reason);
                } else {
                    String lengthTag = decode(560, 575, -23765);
                    String lengthMessage = decode(575, 598, -21020);
                    LogManager.debug(lengthTag, lengthMessage.concat(String.valueOf(contentLength)));
                    Map<String, String> headers = response.headers;
                    // The header is read only from a non-empty map. Otherwise headerValue stays
                    // empty and false is reported.
                    if (headers != null && headers.size() > 0) {
                        String headerKey = decode(598, 611, -24989);
                        headerValue = headers.get(headerKey);
                    }
                    String headerTag = decode(611, 626, -19401);
                    String headerMessage = decode(626, 647, -21507);
                    LogManager.debug(headerTag, new StringBuilder(headerMessage).append(headerValue != null ? headerValue : "").toString());

                    // Last point at which a pause or cancel stops the task before the result is
                    // handed over.
                    this.checkInterrupted();
                    // A non-empty header value is passed as isSupportRange true; an empty or
                    // missing one is passed as false.
                    boolean empty = StringUtils.isEmpty(headerValue);
                    if (!empty) {
                        this.callback.onResult(this.taskId, contentLength, true, response);
                    } else {
                        this.callback.onResult(this.taskId, contentLength, false, response);
                    }
                }
            } else {
                String mobileTag = decode(500, 515, -21157);
                LogManager.debug(mobileTag, decode(515, 534, -18022));
                String reason = decode(534, 560, -25703);
                throw new DownloadException(20002, reason);
            }
        } catch (DownloadException e) {
            // Runs on every failure, pause and cancel included, so the caches for the last request
            // id are released.
            NetClient.clearCaches(taskId);
            tag = decode(697, 712, -26156);
            String idLabel = decode(712, 731, -22856);
            String pathLabel = decode(731, 741, -21439);
            LogManager.debug(tag, new StringBuilder(idLabel).append(taskId).append(pathLabel).append(request.filePath).toString());
            // 103 and 104 match a state already set by cancel or pause, so they only record it and
            // return quietly. Every other code sets 106 and reports through onError.
            switch (e.getCode()) {
                case 103:
                    synchronized (callback) {
                        state = 103;
                        return;
                    }
                case 104:
                    synchronized (callback) {
                        state = 104;
                        return;
                    }
                default:
                    synchronized (callback) {
                        this.state = 106;
                        if (this.callback != null) {
                            this.callback.onError(e);
                        }
                        return;
                    }
            }
        }
    }

    /**
     * Only changes state. The running thread stops at its next checkInterrupted call, and a
     * request already in flight is not aborted here.
     */
    public final void cancel() {
        String tag = decode(391, 406, 2237);
        LogManager.debug(tag, decode(406, 411, 575));
        state = 103;
    }

    private boolean isCancelled() {
        return state == 103;
    }

    private void checkInterrupted() throws DownloadException {
        // Pause is checked before cancel. Since one field holds both, whichever of pause and
        // cancel was called last decides the code.
        if (isPaused()) {
            String reason = decode(371, 391, 2570);
            throw new DownloadException(104, reason);
        } else if (isCancelled()) {
            String reason = decode(353, 371, 8376);
            throw new DownloadException(103, reason);
        }
    }

    /**
     * Sets 104. A later cancel overwrites it with 103, and a later pause overwrites a cancel in
     * the same way.
     */
    public final void pause() {
        String tag = decode(411, 426, 4692);
        LogManager.debug(tag, decode(426, 432, 1992));
        state = 104;
    }

    private boolean isPaused() {
        return state == 104;
    }

    /**
     * 解码 XOR 编码的字符串表
     */
    private static String decode(int start, int end, int key) {
        // end is exclusive. Each char is the table entry XORed with key, and a negative key such
        // as -23589 works as well after narrowing to 16 bits.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * onResult receives the id of the request that answered, the content length and the header
     * check result. onError receives every failure other than pause and cancel.
     */
    public interface DownloadCallback {
        void onResult(long taskId, long reqLen, boolean isSupportRange, NetResponse response);

        void onError(DownloadException e);
    }
}

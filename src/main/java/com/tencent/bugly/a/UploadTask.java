/*
 * Sends one report payload over HTTP and turns the outcome into a single success or failure
 * result. run checks its preconditions, builds the request headers and, when needEncrypt is set,
 * compresses and encrypts the payload. It then posts through httpSender, retrying on failure, and
 * when encryption is on it checks the response headers, decrypts and decompresses the body. The
 * decoded packet goes to handleResponse. Most endings go through onUploadFinished, which adds the
 * sentBytes and receivedBytes tallies to uploadManager's counter and calls the callbacks.
 * addSentBytes and addExtraTime feed those tallies, and run resets them to zero when it starts.
 */
package com.tencent.bugly.a;

import com.tencent.bugly.database.Logger;
import com.tencent.bugly.database.HttpSender;
import com.tencent.bugly.database.CrashRecordStore;
import com.tencent.bugly.database.ReportPacker;

import android.content.Context;
import android.os.Process;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 上传任务：负责实际的网络发送、响应处理和重试逻辑。
 */
public final class UploadTask implements Runnable {

    /**
     * Number of posts run may make, counting the first one, because the loop stops once retryCount
     * reaches it. The constructor keeps the default of 2 unless a positive value is passed, so it
     * is never below 1.
     */
    private int maxRetries;
    /**
     * Pause in milliseconds taken before every attempt after the first. A value of zero or less
     * passed to the constructor leaves the default of 30000.
     */
    private int retryIntervalMs;
    /**
     * Primary address for every attempt except the final one, when maxRetries is above 1. The
     * status-2 path in run passes this value on, not backupUrl.
     */
    private String url;
    /**
     * Incremented once for each addSentBytes call, and reset to zero at the start of run.
     */
    private int sendCount;
    /**
     * Bytes recorded through addSentBytes. Together with receivedBytes, this is added to
     * uploadManager's counter by onUploadFinished or by the status-2 path in run, and run resets
     * it to zero when it starts.
     */
    private long sentBytes;
    /**
     * Bytes recorded through addExtraTime. They are added to uploadManager's counter together with
     * sentBytes.
     */
    private long receivedBytes;
    /**
     * When true, run adds the extra request headers, compresses and encrypts the request, appends
     * a UUID to the URL and validates the response headers. It also decrypts and decompresses the
     * response, reports the status to uploadManager.updateSession and reads the body as an
     * encrypted packet in ReportPacker.decodeResponse.
     */
    private boolean needEncrypt;
    /**
     * Passed as the flag to uploadManager.getUploadedBytes and setUploadedBytes. It selects which
     * stored byte counter is read for the size limit and updated afterwards.
     */
    private boolean isUserTriggered;
    private final Context context;
    private final com.tencent.bugly.crashreport.b.a.AppInfo appConfig;
    /**
     * The payload as the caller gave it. run works on a local reference that encryption replaces,
     * so this field keeps the original bytes, and those are what the status-2 path passes on.
     */
    private final byte[] payload;
    private final com.tencent.bugly.crashreport.b.b.StrategyManager configManager;
    private final HttpSender httpSender;
    private final UploadManager uploadManager;
    /**
     * Key under which run records the time of the upload with uploadManager.setLastUploadTime.
     */
    private final int reportId;
    /**
     * Address used only on the final attempt, and only when maxRetries is greater than 1.
     */
    private final String backupUrl;
    private final UploadCallback callback;
    private final UploadCallback secondaryCallback;
    /**
     * Sent as a request header in encrypted mode and turned into a display name in
     * onUploadFinished. Any value other than 630, 640, 830 or 840 is logged as its number.
     */
    private final int reportType;
    /**
     * Merged after the three base headers, so its entries replace those with the same key. In
     * encrypted mode the headers put afterwards replace its entries in turn.
     */
    private final Map<String, String> extraHeaders;

    /**
     * Delegates with maxRetries 2, retryIntervalMs 30000 and no extra headers. These match the
     * defaults the full constructor falls back to.
     */
    public UploadTask(Context context,
              int reportId,
              int reportType,
              byte[] payload,
              String url,
              String backupUrl,
              UploadCallback callback,
              boolean needEncrypt,
              boolean isUserTriggered) {
        this(context, reportId, reportType, payload, url, backupUrl, callback, needEncrypt, 2, 30000, isUserTriggered, null);
    }

    /**
     * Captures the shared singletons once, at construction, and run checks them for null before it
     * uses them. maxRetries and retryIntervalMs only replace the defaults when they are positive,
     * so maxRetries 0 gives 2 posts and retryIntervalMs -5 gives 30000 ms.
     */
    public UploadTask(Context context,
              int reportId,
              int reportType,
              byte[] payload,
              String url,
              String backupUrl,
              UploadCallback callback,
              boolean needEncrypt,
              int maxRetries,
              int retryIntervalMs,
              boolean isUserTriggered,
              Map<String, String> extraHeaders) {
        // The defaults are written first so that the positive checks below can leave them in
        // place; url and needEncrypt are then overwritten with the arguments further down.
        this.maxRetries = 2;
        this.retryIntervalMs = 30000;
        this.url = null;
        sendCount = 0;
        sentBytes = 0L;
        receivedBytes = 0L;
        this.needEncrypt = true;
        this.isUserTriggered = false;
        this.context = context;
        appConfig = com.tencent.bugly.crashreport.b.a.AppInfo.getInstance(context);
        this.payload = payload;
        configManager = com.tencent.bugly.crashreport.b.b.StrategyManager.getInstance();
        httpSender = HttpSender.getInstance(context);
        uploadManager = UploadManager.getInstance();
        this.reportId = reportId;
        this.url = url;
        this.backupUrl = backupUrl;
        this.callback = callback;
        secondaryCallback = null;
        this.needEncrypt = needEncrypt;
        this.reportType = reportType;
        if (maxRetries > 0) {
            this.maxRetries = maxRetries;
        }
        if (retryIntervalMs > 0) {
            this.retryIntervalMs = retryIntervalMs;
        }
        this.isUserTriggered = isUserTriggered;
        this.extraHeaders = extraHeaders;
    }

    /**
     * Adds the count to receivedBytes only; sendCount stays as it is. The total reaches
     * uploadManager through onUploadFinished or the status-2 path.
     */
    public final void addExtraTime(long bytes) {
        receivedBytes += bytes;
    }

    /**
     * Each call counts one send and adds its bytes. For example, calls with 100 and then 50 leave
     * sendCount at 2 and sentBytes at 150.
     */
    public final void addSentBytes(long bytes) {
        sendCount++;
        sentBytes += bytes;
    }

    /**
     * Returns url unchanged when BuglyUtils.isEmpty(url) is true or when formatting throws. Otherwise each call
     * uses a fresh random UUID, so every attempt gets a different URL.
     */
    private static String appendUuid(String url) {
        if (BuglyUtils.isEmpty(url)) {
            return url;
        }
        try {
            return String.format(decode(0, 9, 2626), url, UUID.randomUUID().toString());
        } catch (Throwable throwable) {
            Logger.warnWithStack(throwable);
            return url;
        }
    }

    /**
     * Returns false for a null response or a non-zero a. Otherwise success depends only on b. For
     * 510, c must be present and parse into StrategyPacket. Any other b counts as success.
     */
    private static boolean handleResponse(ResponsePacket remoteResponse, com.tencent.bugly.crashreport.b.a.AppInfo config,
            com.tencent.bugly.crashreport.b.b.StrategyManager dataCenter) {
        // Field a is checked first, so a packet with a non-zero a stores nothing and leaves
        // config.i unchanged.
        int code;
        if (remoteResponse == null) {
            Logger.warn(decode(78, 91, 971));
            return false;
        }
        code = remoteResponse.a;
        if (code != 0) {
            Logger.error(decode(91, 111, 8719), code);
            return false;
        }
        try {
            // Values are compared with those from c.b(), not with config, but are written through
            // config. Each is stored only when BuglyUtils.isEmpty returns false for it and it differs.
            if (!BuglyUtils.isEmpty(remoteResponse.d) && !com.tencent.bugly.crashreport.b.a.AppInfo.getInstance().getServerDeviceId().equals(remoteResponse.d)) {
                // The value is saved first and only then set on config. If getBytes or the save
                // throws, the catch below also skips the setter, so config keeps its previous
                // value.
                CrashRecordStore.getInstance().saveBlobOrQueue(com.tencent.bugly.crashreport.b.b.StrategyManager.a, decode(111, 118, 2956),
                        remoteResponse.d.getBytes(decode(118, 123, 3800)), null, true);
                config.setServerDeviceId(remoteResponse.d);
            }
            if (!BuglyUtils.isEmpty(remoteResponse.f) && !com.tencent.bugly.crashreport.b.a.AppInfo.getInstance().getServerUserId().equals(remoteResponse.f)) {
                CrashRecordStore.getInstance().saveBlobOrQueue(com.tencent.bugly.crashreport.b.b.StrategyManager.a, decode(123, 129, 9466),
                        remoteResponse.f.getBytes(decode(129, 134, 8440)), null, true);
                config.setServerUserId(remoteResponse.f);
            }
        } catch (Throwable throwable) {
            Logger.warnWithStack(throwable);
        }
        // Runs outside the try, so config.i takes e on every packet that passed the check on a,
        // even when the saves above failed.
        config.i = remoteResponse.e;
        code = remoteResponse.b;
        boolean success = true;
        // Only code 510 can fail here. For example, b = 510 with c present but not decodable gives
        // false, while b = 200 with c absent gives true and applies no strategy.
        if (code == 510) {
            if (remoteResponse.c == null) {
                Logger.error(decode(134, 182, 4405), remoteResponse.b);
                success = false;
            } else {
                // applyStrategy runs only when decoding succeeds, so a packet that cannot be
                // decoded leaves the current strategy unchanged.
                StrategyPacket strategyBean = ReportPacker.decodeStruct(remoteResponse.c, StrategyPacket.class);
                if (strategyBean == null) {
                    Logger.error(decode(182, 246, 2783), remoteResponse.b);
                    success = false;
                } else {
                    dataCenter.applyStrategy(strategyBean);
                }
            }
        }
        return success;
    }

    /**
     * The error type and message reach only the log. errorCode matters only on failure in
     * encrypted mode, where it goes to updateSession, and the callbacks receive just the success
     * flag.
     */
    private void onUploadFinished(ResponsePacket remoteResponse, boolean success, int errorType, String errorMessage, int errorCode) {
        String reportTypeName;
        // 630 and 830 decode the same slice, and 640 and 840 share another one. Any other type,
        // such as 999, is logged as the text "999".
        switch (reportType) {
            case 630:
                reportTypeName = decode(17, 22, 7187);
                break;
            case 640:
                reportTypeName = decode(9, 17, 616);
                break;
            case 830:
                reportTypeName = decode(17, 22, 7187);
                break;
            case 840:
                reportTypeName = decode(9, 17, 616);
                break;
            default:
                reportTypeName = String.valueOf(reportType);
                break;
        }

        if (success) {
            Logger.info(decode(22, 42, 2525), reportTypeName);
        } else {
            Logger.error(decode(42, 78, 1774), errorType, reportTypeName, errorMessage);
            // On success the session update is not made here; run already called updateSession
            // with the status and the packet before handleResponse.
            if (needEncrypt) {
                uploadManager.updateSession(errorCode, null);
            }
        }

        // Example: a stored counter of 1000 with 300 bytes sent and 200 received becomes 1500.
        // When both tallies are zero, nothing is written.
        if (sentBytes + receivedBytes > 0L) {
            long totalSize = uploadManager.getUploadedBytes(isUserTriggered) + sentBytes + receivedBytes;
            uploadManager.setUploadedBytes(totalSize, isUserTriggered);
        }

        // Called after the byte counter is updated, so a callback that reads uploadManager's
        // counter sees this upload's bytes included.
        UploadCallback primary = callback;
        if (primary != null) {
            int type = reportType;
            long sent = sentBytes;
            long received = receivedBytes;
            primary.onUploadEnd(success);
        }

        UploadCallback secondary = secondaryCallback;
        if (secondary != null) {
            int type = reportType;
            long sent = sentBytes;
            long received = receivedBytes;
            secondary.onUploadEnd(success);
        }
    }

    /**
     * Every check before the loop fails straight through onUploadFinished, with no retry. Inside
     * the loop, a missing response, invalid headers or a status that cannot be parsed costs one
     * attempt. Any other outcome after a response arrives ends the task at once.
     */
    @Override
    public final void run() {
        try {
            // Used as the logged data length when the response packet has no c.
            int noDataLength = 0;
            // The tallies restart at zero, so bytes added through addSentBytes or addExtraTime
            // before run starts are discarded.
            sendCount = 0;
            sentBytes = 0L;
            receivedBytes = 0L;

            // This local hides the field. Encryption below replaces only the local, which keeps
            // this.payload as the original bytes.
            byte[] payload = this.payload;

            // Checked first. When DeviceInfo.c(context) returns null, the task ends before the
            // payload is even examined.
            if (com.tencent.bugly.crashreport.b.a.DeviceInfo.c(context) == null) {
                onUploadFinished(null, false, 0, decode(246, 270, -17890), 0);
                return;
            }
            if (payload == null || payload.length == 0) {
                onUploadFinished(null, false, 0, decode(1907, 1932, -25834), 0);
                return;
            }

            // The limit is 2048 × 1024 = 2097152 and is compared with the uncompressed length.
            // Example: a stored counter of 2,000,000 plus a payload of 100,000 gives 2,100,000,
            // which is at least 2,097,152, so the request fails without any network call.
            long cachedSize = uploadManager.getUploadedBytes(isUserTriggered);
            // 待上传数据达到 2048KB 时丢弃本次请求
            if (payload.length + cachedSize >= 2097152L) {
                Logger.error(decode(270, 321, -26612), cachedSize, 2097152L);
                onUploadFinished(null, false, 0,
                        new StringBuilder(decode(321, 339, -26223)).append(2048L).append(decode(339, 340, -23193)).toString(),
                        0);
                return;
            }
            Logger.debug(decode(340, 377, -19166), reportType);

            // uploadManager is not part of this check; it has already been used for the size check
            // above.
            if (context == null || appConfig == null || configManager == null || httpSender == null) {
                onUploadFinished(null, false, 0, decode(1887, 1907, -18478), 0);
                return;
            }

            // The strategy is required in both modes, although its p value is read only for the
            // encrypted-mode header.
            com.tencent.bugly.crashreport.b.b.StrategyBean strategy = configManager.getStrategy();
            if (strategy == null) {
                onUploadFinished(null, false, 0, decode(377, 399, -19053), 0);
                return;
            }

            // Headers are layered: the three base values, then extraHeaders, then the
            // encrypted-mode values. A later put with the same key wins.
            Map<String, String> requestHeaders = new HashMap<>();
            requestHeaders.put(decode(399, 405, -19849), appConfig.getSessionId());
            requestHeaders.put(decode(405, 413, -18505), appConfig.c);
            requestHeaders.put(decode(413, 419, -21860), appConfig.j);
            if (extraHeaders != null) {
                requestHeaders.putAll(extraHeaders);
            }
            if (needEncrypt) {
                requestHeaders.put(decode(419, 422, -21717), Integer.toString(reportType));
                requestHeaders.put(decode(422, 432, -20132), Byte.toString((byte) 1));
                requestHeaders.put(decode(432, 438, -23512), decode(438, 443, -17603));
                requestHeaders.put(decode(443, 465, -17339), Long.toString(strategy.p));
                // When uploadManager cannot add its session headers, the task fails before
                // compressing or sending anything.
                if (!uploadManager.addSessionHeaders(requestHeaders)) {
                    onUploadFinished(null, false, 0, decode(465, 508, -23789), 0);
                    return;
                }
                // The request goes through BuglyUtils.compress(payload, 2) and then uploadManager.encrypt. The response
                // is handled in reverse order further down, with uploadManager.decrypt and then
                // BuglyUtils.decompress(..., 2).
                byte[] compressData = BuglyUtils.compress(payload, 2);
                if (compressData == null) {
                    onUploadFinished(null, false, 0, decode(508, 534, -26184), 0);
                    return;
                }
                // The encrypted bytes replace the local payload for every attempt, so encryption
                // happens once per run, not once per attempt.
                payload = uploadManager.encrypt(compressData);
                if (payload == null) {
                    onUploadFinished(null, false, 0, decode(534, 564, -20680), 0);
                    return;
                }
            }
            // Recorded before the first attempt, whatever the outcome.
            uploadManager.setLastUploadTime(reportId, System.currentTimeMillis());
            if (callback != null) {
                UploadCallback primary = callback;
                int type = reportType;
            }
            if (secondaryCallback != null) {
                UploadCallback secondary = secondaryCallback;
                int type = reportType;
            }

            // errorType starts at 0 and is set to 1 after each failed attempt. statusCode stays at
            // -1 until a status header is parsed.
            String postUrl = url;
            int retryCount = 0;
            int errorType = 0;
            int statusCode = -1;
            // Each pass is one attempt. A failed attempt sets retryCount to that attempt's number
            // and loops again, while every final outcome returns from inside the loop.
            while (true) {
                int attempt = retryCount + 1;
                // With maxRetries 2: retryCount 0 gives attempt 1; a failure sets retryCount to 1,
                // which gives attempt 2; a second failure sets it to 2, and the loop ends here.
                if (retryCount >= maxRetries) {
                    break;
                }
                if (attempt > 1) {
                    Logger.warn(decode(564, 624, -17053), attempt);
                    BuglyUtils.sleep(retryIntervalMs);
                    // Only the final attempt switches to backupUrl. With maxRetries 2, attempt 1
                    // posts to url, and attempt 2 calls BuglyUtils.sleep(retryIntervalMs) and then posts to
                    // backupUrl. With 3, attempts 1 and 2 use url and attempt 3 uses backupUrl.
                    // With 1, there is no wait and no backup.
                    if (attempt == maxRetries) {
                        Logger.warn(decode(624, 673, -17998), backupUrl);
                        postUrl = backupUrl;
                    }
                }

                Logger.debug(decode(673, 695, -17653), payload.length);

                if (needEncrypt) {
                    postUrl = appendUuid(postUrl);
                }

                Logger.debug(decode(695, 747, -23502), postUrl, reportType, Process.myPid(), Process.myTid());

                // The task passes itself to the sender along with the headers. A null result skips
                // the block below and counts as a failed attempt.
                byte[] responseData = httpSender.upload(postUrl, payload, this, requestHeaders);

                // A break out of this labeled block abandons the current attempt and continues at
                // the errorType assignment, which leads to the next attempt.
                attemptBlock: {
                    if (responseData != null) {
                        // The response headers are read from the sender's field straight after the
                        // call that produced them.
                        Map<String, String> headers = httpSender.responseHeaders;

                        if (needEncrypt) {
                            boolean headersValid;
                            // headersValid is true only when the map is non-empty, both required
                            // keys are present and the value read for the check contains the
                            // decoded marker. Every other case fails this attempt.
                            if (headers != null && headers.size() != 0) {
                                if (!headers.containsKey(decode(813, 819, -26141))) {
                                    Logger.warn(decode(819, 855, -21745), decode(855, 861, -16682));
                                    headersValid = false;
                                } else if (headers.containsKey(decode(861, 874, -18822))) {
                                    String hmac = headers.get(decode(923, 936, -19749));
                                    if (!hmac.contains(decode(936, 941, -26228))) {
                                        Logger.warn(decode(941, 980, -17214), hmac);
                                        headersValid = false;
                                    } else {
                                        Logger.debug(decode(980, 1022, -24845), hmac);
                                        headersValid = true;
                                    }
                                } else {
                                    Logger.warn(decode(874, 910, -17185), decode(910, 923, -26521));
                                    headersValid = false;
                                }
                            } else {
                                Logger.warn(decode(1022, 1048, -20435));
                                headersValid = false;
                            }

                            // The received headers are logged one by one to help diagnosis, and
                            // then the attempt counts as failed.
                            if (!headersValid) {
                                Logger.debug(decode(1048, 1124, -18275), Process.myPid(), Process.myTid());
                                String detail = decode(1124, 1171, -25366);
                                Logger.error(decode(1171, 1204, -22663), 1, detail);

                                if (headers != null) {
                                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                                        Logger.debug(String.format(decode(1204, 1226, -19641), entry.getKey(), entry.getValue()));
                                    }
                                }

                                Logger.debug(decode(1226, 1273, -22396));
                                retryCount = attempt;
                                break attemptBlock;
                            }

                            try {
                                // A missing or non-numeric status header makes parseInt throw, and
                                // the attempt counts as failed. The logged detail shows the
                                // previous statusCode, which is -1 on the first attempt.
                                statusCode = Integer.parseInt(headers.get(decode(1273, 1279, -23161)));
                                Logger.debug(decode(1279, 1331, -20782), statusCode, Process.myPid(), Process.myTid());
                            } catch (Throwable e1) {
                                String detail = new StringBuilder(decode(1428, 1494, -21845))
                                        .append(Integer.toString(statusCode)).toString();
                                Logger.error(decode(1494, 1527, -22185), 1, detail);
                                retryCount = attempt;
                                break attemptBlock;
                            }

                            // A non-zero status ends the task without another attempt; only status
                            // 2 follows the separate path below.
                            if (statusCode != 0) {
                                // 状态码 2：记录流量后重新提交上传任务
                                if (statusCode == 2) {
                                    // onUploadFinished is not called on this path, so the byte
                                    // tallies are added to the counter here instead.
                                    if (sentBytes + receivedBytes > 0L) {
                                        long totalSize = uploadManager.getUploadedBytes(isUserTriggered) + sentBytes + receivedBytes;
                                        uploadManager.setUploadedBytes(totalSize, isUserTriggered);
                                    }

                                    uploadManager.updateSession(statusCode, null);

                                    Logger.info(decode(1331, 1408, -21776), Integer.valueOf(Process.myPid()),
                                            Integer.valueOf(Process.myTid()));

                                    // Passes the original unencrypted payload, the primary url
                                    // rather than backupUrl, the same callback and retry settings
                                    // and true as the ninth argument. No callback of this task is
                                    // called before it returns.
                                    uploadManager.a(reportId, reportType, this.payload, url, backupUrl, callback,
                                            maxRetries, retryIntervalMs, true, extraHeaders);
                                    return;
                                }

                                // needEncrypt is true on this path, so onUploadFinished passes
                                // this status to updateSession.
                                onUploadFinished(null, false, 1,
                                        new StringBuilder(decode(1408, 1428, -21814)).append(statusCode).toString(),
                                        statusCode);
                                return;
                            }
                        }

                        // Reached either without encryption or with status 0.
                        Logger.debug(decode(1527, 1553, -19267), responseData.length);

                        if (needEncrypt) {
                            // An empty body fails with no retry. headers is non-null here because
                            // the validation above required a non-empty map.
                            if (responseData.length == 0) {
                                for (Map.Entry<String, String> entry : headers.entrySet()) {
                                    Logger.debug(decode(1553, 1608, -22057), entry.getKey(), entry.getValue());
                                }

                                onUploadFinished(null, false, 1, decode(1608, 1642, -23001), 0);
                                return;
                            }

                            // Decryption comes before decompression, which undoes the request's
                            // compress-then-encrypt order.
                            byte[] decryptedData = uploadManager.decrypt(responseData);
                            if (decryptedData == null) {
                                onUploadFinished(null, false, 1, decode(1642, 1680, -20185), 0);
                                return;
                            }

                            responseData = BuglyUtils.decompress(decryptedData, 2);
                            if (responseData == null) {
                                onUploadFinished(null, false, 1, decode(1680, 1719, -26219), 0);
                                return;
                            }
                        }

                        // needEncrypt tells the decoder which packet form the bytes are in.
                        ResponsePacket responsePayload = ReportPacker.decodeResponse(responseData, needEncrypt);
                        if (responsePayload == null) {
                            onUploadFinished(null, false, 1, decode(1719, 1752, -21973), 0);
                            return;
                        }

                        // The session is updated with status 0 and the packet before
                        // handleResponse, so the update happens even when handleResponse then
                        // returns false.
                        if (needEncrypt) {
                            uploadManager.updateSession(statusCode, responsePayload);
                        }

                        Logger.debug(decode(1752, 1806, -22109), responsePayload.b,
                                responsePayload.c != null ? responsePayload.c.length : noDataLength);

                        // A false result from handleResponse is reported with errorType 2 and no
                        // retry; once a packet has been decoded, no outcome leads to another
                        // attempt.
                        if (!handleResponse(responsePayload, appConfig, configManager)) {
                            onUploadFinished(responsePayload, false, 2, decode(1806, 1840, -16660), 0);
                            return;
                        }

                        onUploadFinished(responsePayload, true, 2, decode(1840, 1861, -16462), 0);
                        return;
                    }

                    // A null response from the sender counts as a failed attempt.
                    String detail = decode(747, 780, -26065);
                    Logger.error(decode(780, 813, -20053), 1, detail);
                    retryCount = attempt;
                }
                // Reached only after a failed attempt. maxRetries is at least 1, so the loop runs
                // at least once and errorType is always 1 at the final failure.
                errorType = 1;
            }

            // The failure after all attempts are used carries errorCode 0, so updateSession
            // receives 0 in encrypted mode.
            onUploadFinished(null, false, errorType, decode(1861, 1887, -25854), 0);
        } catch (Throwable throwable) {
            // Any throwable ends the task without calling onUploadFinished, so callbacks get no
            // result in that case. printStackTrace runs only when Logger.tag returns false.
            if (!Logger.warnWithStack(throwable)) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Read only through decode, which takes each message as a start and end slice of this table.
     * Inserting or removing an entry would shift every later slice used by the calls above.
     */
    private static short[] encodedChars = {2663, 2609, 2685, 2595, 2603, 2598, 2687, 2663, 2609, 541, 539, 525, 538, 513, 518, 526,
            519, 7280, 7265, 7282, 7264, 7291, 2438, 2440, 2477, 2481, 2482, 2492, 2489, 2432, 2557, 2446, 2472, 2494,
            2494, 2488, 2478, 2478, 2535, 2557, 2552, 2478, 1717, 1723, 1694, 1666, 1665, 1679, 1674, 1715, 1742, 1704,
            1679, 1671, 1666, 1675, 1674, 1742, 1690, 1665, 1742, 1691, 1694, 1666, 1665, 1679, 1674, 1734, 1739, 1674,
            1735, 1742, 1739, 1693, 1748, 1742, 1739, 1693, 953, 942, 952, 955, 1003, 1014, 1014, 1003, 933, 958, 935,
            935, 1002, 8829, 8810, 8828, 8831, 8751, 8829, 8810, 8828, 8826, 8803, 8827, 8751, 8810, 8829, 8829, 8800,
            8829, 8751, 8746, 8811, 3051, 3053, 3064, 3049, 3067, 3053, 3061, 3725, 3724, 3742, 3829, 3808, 9374, 9375,
            9356, 9363, 9369, 9375, 8365, 8364, 8382, 8405, 8384, 4462, 4448, 4421, 4441, 4442, 4436, 4433, 4456, 4373,
            4454, 4417, 4423, 4436, 4417, 4432, 4434, 4428, 4373, 4433, 4436, 4417, 4436, 4373, 4444, 4422, 4373, 4443,
            4416, 4441, 4441, 4379, 4373, 4455, 4432, 4422, 4421, 4442, 4443, 4422, 4432, 4373, 4438, 4440, 4433, 4367,
            4373, 4368, 4433, 2692, 2698, 2735, 2739, 2736, 2750, 2747, 2690, 2815, 2713, 2750, 2742, 2739, 2746, 2747,
            2815, 2731, 2736, 2815, 2747, 2746, 2748, 2736, 2747, 2746, 2815, 2732, 2731, 2733, 2750, 2731, 2746, 2744,
            2726, 2815, 2745, 2733, 2736, 2738, 2815, 2732, 2746, 2733, 2729, 2746, 2733, 2801, 2815, 2701, 2746, 2732,
            2735, 2736, 2737, 2732, 2746, 2815, 2748, 2738, 2747, 2789, 2815, 2810, 2747, -17808, -17797, -17814,
            -17815, -17807, -17812, -17803, -17858, -17801, -17811, -17858, -17808, -17807, -17814, -17858, -17793,
            -17816, -17793, -17801, -17806, -17793, -17796, -17806, -17797, -26537, -26535, -26500, -26528, -26525,
            -26515, -26520, -26543, -26580, -26535, -26500, -26528, -26525, -26515, -26520, -26580, -26504, -26525,
            -26525, -26580, -26527, -26503, -26513, -26524, -26580, -26520, -26515, -26504, -26515, -26592, -26580,
            -26504, -26498, -26507, -26580, -26526, -26519, -26508, -26504, -26580, -26504, -26523, -26527, -26519,
            -26570, -26580, -26583, -26520, -26589, -26583, -26520, -26114, -26137, -26124, -26141, -26191, -26113,
            -26124, -26139, -26191, -26126, -26114, -26113, -26142, -26140, -26116, -26124, -26197, -26191, -23252,
            -19079, -19081, -19118, -19122, -19123, -19133, -19130, -19073, -19198, -19088, -19113, -19124, -19198,
            -19113, -19118, -19122, -19123, -19133, -19130, -19198, -19114, -19133, -19119, -19127, -19198, -19115,
            -19125, -19114, -19126, -19198, -19135, -19121, -19130, -19176, -19198, -19193, -19130, -18950, -18945,
            -18945, -18954, -18956, -18958, -18945, -19021, -18945, -18948, -18960, -18958, -18945, -19021, -18976,
            -18969, -18975, -18958, -18969, -18954, -18956, -18966, -19961, -19963, -19944, -19949, -19906, -19949,
            -18475, -18494, -18471, -18477, -18469, -18478, -18434, -18477, -21763, -21780, -21780, -21814, -21767,
            -21778, -21688, -21690, -21681, -20180, -20176, -20163, -20184, -20166, -20173, -20178, -20175, -20203,
            -20168, -23461, -23476, -23485, -23426, -23475, -23462, -17650, -17645, -17651, -17645, -17651, -17354,
            -17359, -17353, -17372, -17359, -17376, -17374, -17348, -17367, -17372, -17354, -17359, -17392, -17355,
            -17375, -17372, -17359, -17376, -17391, -17364, -17368, -17376, -23691, -23694, -23686, -23681, -23690,
            -23689, -23757, -23705, -23684, -23757, -23694, -23689, -23689, -23757, -23712, -23690, -23696, -23706,
            -23711, -23686, -23705, -23702, -23757, -23686, -23683, -23691, -23684, -23757, -23705, -23684, -23757,
            -23717, -23737, -23737, -23741, -23757, -23685, -23690, -23694, -23689, -23690, -23711, -23712, -26146,
            -26151, -26159, -26156, -26147, -26148, -26216, -26164, -26153, -26216, -26174, -26159, -26168, -26216,
            -26166, -26147, -26167, -26163, -26147, -26165, -26164, -26216, -26150, -26153, -26148, -26175, -20642,
            -20647, -20655, -20652, -20643, -20644, -20712, -20660, -20649, -20712, -20643, -20650, -20645, -20662,
            -20671, -20664, -20660, -20712, -20662, -20643, -20663, -20659, -20643, -20661, -20660, -20712, -20646,
            -20649, -20644, -20671, -17096, -17098, -17133, -17137, -17140, -17150, -17145, -17090, -17085, -17115,
            -17150, -17142, -17137, -17146, -17145, -17085, -17129, -17140, -17085, -17130, -17133, -17137, -17140,
            -17150, -17145, -17085, -17137, -17150, -17136, -17129, -17085, -17129, -17142, -17138, -17146, -17073,
            -17085, -17132, -17150, -17142, -17129, -17085, -17150, -17139, -17145, -17085, -17129, -17135, -17126,
            -17077, -17082, -17145, -17078, -17085, -17150, -17148, -17150, -17142, -17139, -17075, -17943, -17945,
            -17982, -17954, -17955, -17965, -17962, -17937, -18030, -17945, -17983, -17961, -18030, -17978, -17958,
            -17961, -18030, -17968, -17965, -17967, -17959, -18017, -17977, -17982, -18030, -17977, -17984, -17954,
            -18030, -17965, -17978, -18030, -17978, -17958, -17961, -18030, -17954, -17965, -17983, -17978, -18030,
            -17978, -17957, -17953, -17961, -18040, -18030, -18025, -17983, -17584, -17570, -17541, -17561, -17564,
            -17558, -17553, -17578, -17621, -17576, -17554, -17563, -17553, -17621, -17618, -17553, -17621, -17559,
            -17550, -17537, -17554, -17544, -23447, -23449, -23486, -23458, -23459, -23469, -23466, -23441, -23534,
            -23449, -23486, -23458, -23459, -23469, -23466, -23534, -23482, -23459, -23534, -23529, -23487, -23534,
            -23483, -23461, -23482, -23462, -23534, -23471, -23457, -23466, -23534, -23529, -23466, -23534, -23526,
            -23486, -23461, -23466, -23537, -23529, -23466, -23534, -23474, -23534, -23482, -23461, -23466, -23537,
            -23529, -23466, -23525, -23524, -26007, -26034, -26042, -26045, -26038, -26037, -26097, -26021, -26048,
            -26097, -26022, -26017, -26045, -26048, -26034, -26037, -26097, -26039, -26048, -26019, -26097, -26047,
            -26048, -26097, -26019, -26038, -26020, -26017, -26048, -26047, -26020, -26038, -26098, -19984, -19970,
            -20005, -20025, -20028, -20022, -20017, -19978, -20085, -19987, -20022, -20030, -20025, -20018, -20017,
            -20085, -20001, -20028, -20085, -20002, -20005, -20025, -20028, -20022, -20017, -20093, -20082, -20017,
            -20094, -20079, -20085, -20082, -20008, -26224, -26217, -26238, -26217, -26218, -26224, -21676, -21670,
            -21633, -21661, -21664, -21650, -21653, -21678, -21713, -21689, -21654, -21650, -21653, -21654, -21635,
            -21636, -21713, -21653, -21664, -21654, -21636, -21713, -21663, -21664, -21637, -21713, -21652, -21664,
            -21663, -21637, -21650, -21658, -21663, -21713, -21718, -21636, -16731, -16734, -16713, -16734, -16733,
            -16731, -18888, -18929, -18915, -18922, -18941, -18857, -18900, -18913, -18936, -18935, -18925, -18923,
            -18924, -17276, -17270, -17233, -17229, -17232, -17218, -17221, -17278, -17153, -17257, -17222, -17218,
            -17221, -17222, -17235, -17236, -17153, -17221, -17232, -17222, -17236, -17153, -17231, -17232, -17237,
            -17153, -17220, -17232, -17231, -17237, -17218, -17226, -17231, -17153, -17158, -17236, -26587, -26606,
            -26624, -26613, -26594, -26550, -26575, -26622, -26603, -26604, -26610, -26616, -26615, -19815, -19794,
            -19780, -19785, -19806, -19722, -19827, -19778, -19799, -19800, -19790, -19788, -19787, -26130, -26119,
            -26133, -26144, -26123, -17255, -17257, -17230, -17234, -17235, -17245, -17242, -17249, -17182, -17280,
            -17225, -17243, -17234, -17221, -17182, -17228, -17241, -17232, -17231, -17237, -17235, -17236, -17182,
            -17237, -17231, -17182, -17236, -17235, -17226, -17182, -17228, -17245, -17234, -17237, -17242, -17160,
            -17182, -17177, -17231, -24920, -24922, -24957, -24929, -24932, -24942, -24937, -24914, -24877, -24911,
            -24954, -24940, -24929, -24950, -24877, -24955, -24938, -24959, -24960, -24934, -24932, -24931, -24877,
            -24939, -24959, -24932, -24930, -24877, -24933, -24938, -24942, -24937, -24938, -24959, -24960, -24877,
            -24934, -24960, -24887, -24877, -24874, -24960, -20362, -20360, -20387, -20415, -20414, -20404, -20407,
            -20368, -20467, -20379, -20408, -20404, -20407, -20408, -20385, -20386, -20467, -20412, -20386, -20467,
            -20408, -20416, -20387, -20391, -20396, -20477, -18234, -18232, -18195, -18191, -18190, -18180, -18183,
            -18240, -18243, -18219, -18184, -18180, -18183, -18184, -18193, -18194, -18243, -18181, -18193, -18190,
            -18192, -18243, -18194, -18184, -18193, -18197, -18184, -18193, -18243, -18188, -18194, -18243, -18189,
            -18190, -18199, -18243, -18197, -18180, -18191, -18188, -18183, -18255, -18243, -18185, -18200, -18194,
            -18199, -18243, -18199, -18193, -18204, -18243, -18180, -18182, -18180, -18188, -18189, -18243, -18251,
            -18195, -18188, -18183, -18272, -18248, -18183, -18243, -18207, -18243, -18199, -18188, -18183, -18272,
            -18248, -18183, -18252, -18253, -25423, -25409, -25446, -25466, -25467, -25461, -25458, -25417, -25398,
            -25428, -25461, -25469, -25466, -25457, -25458, -25398, -25442, -25467, -25398, -25441, -25446, -25466,
            -25467, -25461, -25458, -25398, -25460, -25467, -25448, -25398, -25468, -25467, -25398, -25447, -25442,
            -25461, -25442, -25441, -25447, -25398, -25470, -25457, -25461, -25458, -25457, -25448, -25404, -22750,
            -22740, -22775, -22763, -22762, -22760, -22755, -22748, -22695, -22721, -22760, -22768, -22763, -22756,
            -22755, -22695, -22771, -22762, -22695, -22772, -22775, -22763, -22762, -22760, -22755, -22703, -22692,
            -22755, -22704, -22717, -22695, -22692, -22774, -19684, -19668, -19678, -19650, -19686, -19587, -19609,
            -19614, -19660, -19605, -19609, -19684, -19663, -19674, -19669, -19662, -19678, -19686, -19587, -19609,
            -19614, -19660, -22305, -22319, -22284, -22296, -22293, -22299, -22304, -22311, -22364, -22334, -22299,
            -22291, -22296, -22303, -22304, -22364, -22288, -22293, -22364, -22287, -22284, -22296, -22293, -22299,
            -22304, -22364, -22302, -22293, -22282, -22364, -22294, -22293, -22364, -22281, -22288, -22299, -22288,
            -22287, -22281, -22364, -22292, -22303, -22299, -22304, -22303, -22282, -22358, -23052, -23053, -23066,
            -23053, -23054, -23052, -20855, -20857, -20830, -20802, -20803, -20813, -20810, -20849, -20750, -20863,
            -20826, -20813, -20826, -20825, -20831, -20750, -20812, -20832, -20803, -20801, -20750, -20831, -20809,
            -20832, -20828, -20809, -20832, -20750, -20805, -20831, -20750, -20745, -20810, -20750, -20742, -20830,
            -20805, -20810, -20753, -20745, -20810, -20750, -20818, -20750, -20826, -20805, -20810, -20753, -20745,
            -20810, -20741, -20740, -21845, -21851, -21888, -21860, -21857, -21871, -21868, -21843, -21808, -21853,
            -21867, -21885, -21885, -21863, -21857, -21858, -21808, -21831, -21836, -21808, -21863, -21885, -21808,
            -21863, -21858, -21882, -21871, -21860, -21863, -21868, -21796, -21808, -21881, -21863, -21860, -21860,
            -21808, -21884, -21886, -21879, -21808, -21871, -21865, -21871, -21863, -21858, -21808, -21863, -21859,
            -21859, -21867, -21868, -21863, -21871, -21884, -21867, -21860, -21879, -21808, -21800, -21888, -21863,
            -21868, -21811, -21803, -21868, -21808, -21876, -21808, -21884, -21863, -21868, -21811, -21803, -21868,
            -21799, -21794, -21831, -21826, -21845, -21826, -21825, -21831, -21782, -21851, -21844, -21782, -21831,
            -21841, -21832, -21828, -21841, -21832, -21782, -21853, -21831, -21782, -21776, -21762, -21797, -21817,
            -21820, -21814, -21809, -21770, -21877, -21779, -21814, -21822, -21817, -21810, -21809, -21877, -21793,
            -21820, -21877, -21794, -21797, -21817, -21820, -21814, -21809, -21877, -21811, -21820, -21799, -21877,
            -21811, -21820, -21799, -21818, -21814, -21793, -21877, -21820, -21811, -21877, -21800, -21793, -21814,
            -21793, -21794, -21800, -21877, -21821, -21810, -21814, -21809, -21810, -21799, -21877, -21822, -21800,
            -21877, -21822, -21819, -21795, -21814, -21817, -21822, -21809, -21871, -21877, -22260, -22270, -22233,
            -22213, -22216, -22218, -22221, -22262, -22153, -22255, -22218, -22210, -22213, -22222, -22221, -22153,
            -22237, -22216, -22153, -22238, -22233, -22213, -22216, -22218, -22221, -22145, -22158, -22221, -22146,
            -22163, -22153, -22158, -22236, -19226, -19224, -19251, -19247, -19246, -19236, -19239, -19232, -19299,
            -19217, -19240, -19234, -19240, -19244, -19253, -19240, -19239, -19299, -19304, -19239, -19299, -19233,
            -19260, -19255, -19240, -19250, -22132, -22142, -22105, -22085, -22088, -22090, -22093, -22134, -22025,
            -22113, -22141, -22141, -22137, -22025, -22081, -22094, -22090, -22093, -22094, -22107, -22108, -22025,
            -22095, -22107, -22088, -22086, -22025, -22108, -22094, -22107, -22111, -22094, -22107, -22035, -22025,
            -22084, -22094, -22098, -22025, -22038, -22025, -22030, -22108, -22021, -22025, -22111, -22090, -22085,
            -22110, -22094, -22025, -22038, -22025, -22030, -22108, -22955, -22974, -22956, -22953, -22968, -22967,
            -22956, -22974, -23033, -22973, -22970, -22957, -22970, -23033, -22975, -22955, -22968, -22966, -23033,
            -22956, -22974, -22955, -22959, -22974, -22955, -23033, -22962, -22956, -23033, -22974, -22966, -22953,
            -22957, -22946, -20159, -20154, -20146, -20149, -20158, -20157, -20217, -20141, -20152, -20217, -20157,
            -20158, -20156, -20139, -20130, -20137, -20141, -20217, -20139, -20158, -20140, -20137, -20152, -20151,
            -20140, -20158, -20217, -20159, -20139, -20152, -20150, -20217, -20140, -20158, -20139, -20143, -20158,
            -20139, -26125, -26124, -26116, -26119, -26128, -26127, -26187, -26144, -26117, -26129, -26116, -26139,
            -26179, -26158, -26129, -26116, -26139, -26180, -26187, -26137, -26128, -26138, -26139, -26118, -26117,
            -26138, -26128, -26187, -26125, -26137, -26118, -26120, -26187, -26138, -26128, -26137, -26141, -26128,
            -26137, -21939, -21942, -21950, -21945, -21938, -21937, -22005, -21921, -21948, -22005, -21937, -21938,
            -21944, -21948, -21937, -21938, -22005, -21927, -21938, -21928, -21925, -21948, -21947, -21928, -21938,
            -22005, -21925, -21942, -21944, -21952, -21942, -21940, -21938, -22024, -22026, -22061, -22065, -22068,
            -22078, -22073, -22018, -22141, -22031, -22074, -22064, -22061, -22068, -22067, -22064, -22074, -22141,
            -22080, -22066, -22073, -22141, -22070, -22064, -22119, -22141, -22138, -22073, -22129, -22141, -22065,
            -22074, -22067, -22076, -22057, -22069, -22141, -22068, -22075, -22141, -22064, -22047, -22058, -22075,
            -22075, -22074, -22063, -22141, -22070, -22064, -22119, -22141, -22138, -22073, -16758, -16755, -16763,
            -16768, -16759, -16760, -16692, -16744, -16765, -16692, -16740, -16738, -16765, -16753, -16759, -16737,
            -16737, -16692, -16738, -16759, -16737, -16740, -16765, -16766, -16737, -16759, -16692, -16740, -16755,
            -16753, -16761, -16755, -16757, -16759, -16447, -16441, -16431, -16431, -16425, -16447, -16447, -16428,
            -16441, -16418, -16418, -16437, -16494, -16441, -16446, -16418, -16419, -16429, -16426, -16425, -16426,
            -25756, -25757, -25749, -25746, -25753, -25754, -25822, -25757, -25756, -25738, -25753, -25744, -25822,
            -25745, -25757, -25748, -25733, -25822, -25757, -25738, -25738, -25753, -25745, -25742, -25738, -25743,
            -18501, -18498, -18498, -18505, -18507, -18509, -18498, -18446, -18509, -18511, -18511, -18505, -18527,
            -18527, -18446, -18505, -18528, -18528, -18499, -18528, -25756, -25741, -25753, -25757, -25741, -25755,
            -25758, -25802, -25754, -25737, -25739, -25731, -25737, -25743, -25741, -25802, -25729, -25755, -25802,
            -25741, -25733, -25754, -25758, -25745, -25801};

    /** 按区间与密钥对字符表做 XOR 解码 */
    private static String decode(int start, int end, int key) {
        // Each entry is sign-extended to an int, XORed with the key, and cast to char, which keeps
        // the low 16 bits, so negative keys and entries give ordinary characters. The result has
        // end - start characters, so decode(17, 22, ...) returns 5. An end below start, or an end
        // past the table, throws.
        char[] out = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            out[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(out);
    }
}

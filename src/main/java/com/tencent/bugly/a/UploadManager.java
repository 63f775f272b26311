package com.tencent.bugly.a;

import android.content.Context;

import com.tencent.bugly.database.ReportPacker;
import com.tencent.bugly.database.TaskExecutor;
import com.tencent.bugly.database.q;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts upload tasks (UploadTask) and keeps what they share: today's upload traffic, each report id's
 * last upload time, and the session that encrypted uploads (field a) run in.
 */
public final class UploadManager {
    private static UploadManager instance;
    /** Encrypted uploads with a session; off, the body is encrypted with the strategy key instead. */
    public boolean a = false;
    private final Context context;
    private final Map<Integer, Long> lastUploadTimes = new HashMap<>();
    private final String sessionKey;
    private String sessionId;
    private long day;
    private long userBytes;
    private long autoBytes;

    private UploadManager(Context context) {
        this.context = context;
        this.sessionKey = randomKey();
    }

    public static synchronized UploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadManager(context);
        }
        return instance;
    }

    public static synchronized UploadManager getInstance() {
        return instance;
    }

    static String randomKey() {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyz";
        SecureRandom random = new SecureRandom();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            key.append(chars.charAt(random.nextInt(chars.length())));
        }
        return key.toString();
    }

    private void rollDay() {
        long today = BuglyUtils.getDayStart();
        if (today != this.day) {
            this.day = today;
            this.userBytes = 0;
            this.autoBytes = 0;
        }
    }

    /** Bytes uploaded today, by user-triggered or automatic tasks. */
    public final synchronized long getUploadedBytes(boolean userTriggered) {
        rollDay();
        return userTriggered ? this.userBytes : this.autoBytes;
    }

    public final synchronized void setUploadedBytes(long total, boolean userTriggered) {
        rollDay();
        if (userTriggered) {
            this.userBytes = total;
        } else {
            this.autoBytes = total;
        }
    }

    /** Keeps the session a reply names; a failed or expired session (any other code) is dropped. */
    public final synchronized void updateSession(int statusCode, ResponsePacket response) {
        if (statusCode == 0 && response != null && !BuglyUtils.isEmpty(response.e)) {
            this.sessionId = response.e;
        } else if (statusCode != 0) {
            this.sessionId = null;
        }
    }

    public final synchronized boolean addSessionHeaders(Map<String, String> headers) {
        headers.put("secureSessionId", this.sessionId == null ? "" : this.sessionId);
        headers.put("secureKey", this.sessionKey);
        return true;
    }

    public final byte[] encrypt(byte[] data) {
        try {
            SymmetricCipher cipher = ReportPacker.createProtocol(1);
            cipher.setKey(this.sessionKey);
            return cipher.encrypt(data);
        } catch (Throwable e) {
            return null;
        }
    }

    public final byte[] decrypt(byte[] data) {
        try {
            SymmetricCipher cipher = ReportPacker.createProtocol(1);
            cipher.setKey(this.sessionKey);
            return cipher.decrypt(data);
        } catch (Throwable e) {
            return null;
        }
    }

    public final synchronized void setLastUploadTime(int reportId, long time) {
        this.lastUploadTimes.put(reportId, time);
    }

    /** True when the id has not uploaded within the last minute. */
    public final synchronized boolean isIntervalElapsed(int reportId) {
        Long last = this.lastUploadTimes.get(reportId);
        return last == null || System.currentTimeMillis() - last >= 60000L;
    }

    public final void a(int reportId, int reportType, byte[] payload, String url, String backupUrl, UploadCallback callback,
                        int maxRetries, int retryIntervalMs, boolean userTriggered, Map<String, String> headers) {
        TaskExecutor.getInstance().execute(new UploadTask(this.context, reportId, reportType, payload, url, backupUrl,
                callback, this.a, maxRetries, retryIntervalMs, userTriggered, headers));
    }

    /** Packs the request and runs it as an upload task: two tries, the second to the backup URL. */
    public final void post(int reportId, q request, String url, String backupUrl, UploadCallback callback, boolean userTriggered) {
        byte[] payload = ReportPacker.encodeObject(request);
        a(reportId, request.g, payload, url, backupUrl, callback, 2, 30000, userTriggered, null);
    }
}

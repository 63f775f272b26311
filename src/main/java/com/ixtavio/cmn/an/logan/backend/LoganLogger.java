/*
 * Adapts the logging interface to the b library. init builds a b instance from the config, and the
 * log methods format each message and hand it to that instance at a numeric level. upload asks the
 * library for a trace config on a background thread, and starts an upload only when that config
 * matches this app and device. Results reach the caller only through LogRequest callbacks, never
 * as return values or exceptions. init must run first, because until it succeeds logger is null,
 * so log calls do nothing and upload fails at once.
 */
package com.ixtavio.cmn.an.logan.backend;

import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.nearme.log.b;
import com.nearme.log.c;
import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.an.logan.config.LogConfig;
import com.ixtavio.cmn.an.logan.config.LogOptions;
import com.ixtavio.cmn.an.logan.config.LogRequest;
import com.ixtavio.cmn.an.logan.util.LogUtils;
import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto;

import java.io.File;

public final class LoganLogger implements LogBackend {

    /**
     * Slices of this table used by the static decrypt: 0-32 holds the Base64 source of logTag,
     * 32-44 and 44-67 the log and upload folder names, 67-75 the header separators, 75-79 the
     * compare value in init, 79-109 a debug log tag and text, 109-111 a builder argument, and
     * 111-166 the upload failure messages.
     */
    private static short[] encodedChars = {732, 705, 720, 751, 738, 721, 741, 755, 735, 692, 703, 754, 714, 747, 703,
            753, 740, 693, 715, 755, 735, 721, 724, 764, 714, 747, 766, 752, 732, 753, 699, 699, 7327, 7390, 7361,
            7390, 7362, 7406, 7376, 7381, 7406, 7389, 7390, 7382, 2994, 3059, 3052, 3059, 3055, 3011, 3069, 3064,
            3011, 3057, 3057, 3069, 3052, 3011, 3071, 3069, 3071, 3060, 3065, 3011, 3056, 3059, 3067, 856, 485, 483,
            3833, 3839, 3480, 6052, 6083, 4017, 4023, 4016, 4000, 7433, 7466, 7458, 7436, 7464, 7477, 7465, 97, 123,
            64, 97, 108, 109, 76, 109, 106, 125, 111, 71, 120, 109, 102, 40, 97, 123, 40, 103, 120, 109, 102, 5742,
            5739, 7574, 7571, 7567, 7564, 7554, 7559, 7603, 7554, 7569, 7554, 7566, 7568, 7619, 7562, 7568, 7619,
            7565, 7574, 7567, 7567, 1427, 1412, 1410, 1432, 1439, 1428, 1410, 1410, 1445, 1416, 1409, 1428, 1489,
            1432, 1410, 1489, 1439, 1412, 1437, 1437, 7619, 7650, 7617, 7625, 7625, 7627, 7644, 7566, 7623, 7645,
            7566, 7616, 7643, 7618, 7618};

    /**
     * Set by init and read later by the anonymous suppliers, so each supplier value is fetched
     * from the config when the library calls it, not captured at init.
     */
    private LogConfig loganConfig;

    /**
     * Null until init's builder chain completes; every log and upload path checks it, and an
     * exception in init leaves it null.
     */
    private b logger;

    /**
     * Passed with every write, and when true it also makes dispatchLevelWithTrace split long
     * messages; nothing in this class ever clears it.
     */
    private boolean forceFlush = false;

    private static final String logTag;

    static {
        String value = "";
        // The 32 chars are Base64 text, decoded with flag 2 (NO_WRAP) into the key init passes to
        // invokeEncrypted. If the result is empty, logTag stays "" and invokeEncrypted returns "",
        // so init takes the normal path.
        String logTag2 = decrypt(0, 32, 646);
        if (!StringUtils.isEmpty(logTag2)) {
            byte[] bLogTag = logTag2.getBytes();
            if (bLogTag != null) {
                value = new String(Base64.decode(bLogTag, 2));
            }
        }
        logTag = value;
    }

    @Override
    public void init(LogConfig config) throws NullPointerException {
        boolean disablePowerOn;
        this.loganConfig = config;
        try {
            String disablePowerOnPre = LogUtils.invokeEncrypted(logTag);
            // Forced mode holds only when the looked-up value is non-empty and equals the decoded
            // constant exactly; an empty or missing value gives normal mode.
            if (TextUtils.isEmpty(disablePowerOnPre) || !disablePowerOnPre.contentEquals(decrypt(75, 79, 4037))) {
                disablePowerOn = false;
            } else {
                disablePowerOn = true;
            }
            if (disablePowerOn) {
                Log.d(decrypt(79, 86, 7493), decrypt(86, 109, 8));
            }
            // Forced mode sets the flush level to 1 and turns on forceFlush; otherwise the flush
            // level equals the configured logLevel.
            int flushLevel = 1;
            if (disablePowerOn) {
                this.forceFlush = true;
            } else {
                flushLevel = this.loganConfig.logLevel;
            }
            // Passes an upload client, the log and upload folders (either may be "" when external
            // storage is missing), cache type, log and flush levels, package name and identity
            // suppliers, then ends with a call taking the app context whose result is stored in
            // logger.
            this.logger = b.d().a(new UploadClient()).d(decrypt(109, 111, 5647)).c(getLogDir()).b(getUploadDir()).c(this.loganConfig.cacheType).a(this.loganConfig.logLevel).b(flushLevel).a(this.loganConfig.packageName).a(new c.a() {
                @Override
                public String a() {
                    return LoganLogger.this.loganConfig.deviceSource.getOsVersion();
                }
            }).a(new c.b() {
                @Override
                public String c() {
                    return LoganLogger.this.loganConfig.deviceSource.getDeviceId();
                }

                @Override
                public String a() {
                    return LoganLogger.this.loganConfig.idSource.getProcessName();
                }

                @Override
                public String b() {
                    return LoganLogger.this.loganConfig.deviceSource.getAppVersion();
                }
            }).a(this.loganConfig.context);
            // Any exception anywhere in init is swallowed, which can leave forceFlush set while
            // logger is still null.
            b.b();
        } catch (Exception e) {
        }
    }

    @Override
    public void upload(final LogOptions options, final LogRequest request) {
        // Checks run in order: missing options, empty name, then an uninitialised logger. Each
        // ends the call with one failure callback, and with a null request they become silent
        // no-ops.
        if (options == null) {
            if (request != null) {
                request.onUploaderFailed(decrypt(111, 131, 7651));
            }
        } else if (StringUtils.isEmpty(options.name)) {
            if (request != null) {
                request.onUploaderFailed(decrypt(131, 151, 1521));
            }
        } else if (this.logger == null) {
            if (request != null) {
                request.onUploaderFailed(decrypt(151, 166, 7598));
            }
        } else {
            // Each call starts a new thread, so upload returns at once and every request callback
            // fires off the caller's thread.
            new Thread(new Runnable() {
                // Slice 0-13 is the first argument to the fetch call, and 13-25 is the failure
                // message used when that call throws.
                private short[] encodedChars = {-22849, -22854, -22872, -22853, -22868, -22870, -22857, -22867,
                        -22853, -22911, -22867, -22854, -22859, -18028, -18033, -18038, -18034, -18026, -18033,
                        -17983, -18044, -18029, -18029, -18034, -18029};

                @Override
                public void run() {
                    try {
                        // Asks the library for a trace config under options.name; a(dto) handles a
                        // reply and a(String) forwards a no-upload message.
                        LoganLogger.this.logger.a(decrypt(0, 13, -22818), options.name, new com.nearme.log.f.c.c() {
                            // Slices: 0-26 is the null-config message, 26-47 the package mismatch
                            // message, 47-75 the device mismatch message, and 75-88 the first
                            // argument of the upload call.
                            private short[] encodedChars = {10009, 10015, 9993, 10014, 10040, 10014, 9997, 9999,
                                    9993, 10031, 9987, 9986, 9994, 9989, 9995, 10024, 10008, 9987, 10060, 9989,
                                    10015, 10060, 9986, 10009, 9984, 9984, 4118, 4109, 4097, 4136, 4103, 4107,
                                    4099, 4166, 4098, 4105, 4166, 4104, 4105, 4114, 4166, 4107, 4103, 4114, 4101,
                                    4110, 4167, 8444, 8440, 8432, 8444, 8373, 8442, 8423, 8373, 8442, 8421, 8432,
                                    8443, 8444, 8433, 8373, 8433, 8442, 8373, 8443, 8442, 8417, 8373, 8440, 8436,
                                    8417, 8438, 8445, 8372, 5046, 5043, 5025, 5042, 5029, 5027, 5054, 5028, 5042,
                                    5000, 5028, 5043, 5052};

                            @Override
                            public void a(UserTraceConfigDto dto) {
                                try {
                                    // A null config means there is nothing to upload, so it is
                                    // reported through onDontNeedUpload rather than as a failure.
                                    if (dto == null) {
                                        if (request != null) {
                                            request.onDontNeedUpload(decrypt(0, 26, 10092));
                                        }
                                    } else if (!StringUtils.isEmpty(dto.getTracePkg()) && !LoganLogger.this.loganConfig.packageName.contains(dto.getTracePkg())) {
                                        // The package test uses contains, so a tracePkg that is a
                                        // substring passes, for example tracePkg "b.c" with
                                        // packageName "a.b.c"; an empty tracePkg skips the test.
                                        if (request != null) {
                                            request.onUploaderFailed(decrypt(26, 47, 4198));
                                        }
                                    } else {
                                        // The trace must target this device, by IMEI or else by one of its open IDs
                                        boolean isValid = false;
                                        // IMEI takes precedence, so when it is set the open ID is
                                        // never examined. When both are empty, isValid stays false
                                        // and the upload is refused.
                                        if (!StringUtils.isEmpty(dto.getImei())) {
                                            isValid = dto.getImei().contentEquals(LoganLogger.this.loganConfig.deviceSource.getOsVersion());
                                        } else if (!StringUtils.isEmpty(dto.getOpenId())) {
                                            isValid = dto.getOpenId().contentEquals(LoganLogger.this.loganConfig.idSource.getProcessName()) || dto.getOpenId().contentEquals(LoganLogger.this.loganConfig.deviceSource.getAppVersion()) || dto.getOpenId().contentEquals(LoganLogger.this.loganConfig.deviceSource.getDeviceId());
                                        }
                                        if (isValid) {
                                            // The result listener is set before the upload call
                                            // below, and it maps the library's success and error
                                            // outcomes onto the request.
                                            LoganLogger.this.logger.a(new com.nearme.log.f.c.e() {
                                                @Override
                                                public void a() {
                                                    if (request != null) {
                                                        request.onUploaderSuccess();
                                                    }
                                                }

                                                @Override
                                                public void a(String errMsg) {
                                                    if (request != null) {
                                                        request.onUploaderFailed(errMsg);
                                                    }
                                                }
                                            });
                                            // Passes the trace ID as text, with the trace's begin
                                            // and end times and the option's enabled flag and
                                            // name.
                                            LoganLogger.this.logger.a(decrypt(75, 88, 5079), String.valueOf(dto.getTraceId()), dto.getBeginTime(), dto.getEndTime(), options.enabled, options.name);
                                        } else if (request != null) {
                                            request.onUploaderFailed(decrypt(47, 75, 8341));
                                        }
                                    }
                                } catch (Exception exp) {
                                    // Any exception while checking or starting the upload, such as
                                    // a null packageName, becomes a failure carrying the
                                    // exception's text.
                                    if (request != null) {
                                        request.onUploaderFailed(String.valueOf(exp));
                                    }
                                }
                            }

                            @Override
                            public void a(String msg) {
                                if (request != null) {
                                    request.onDontNeedUpload(msg);
                                }
                            }

                            // Decodes an XOR-obfuscated string from this callback's encodedChars
                            private String decrypt(int start, int end, int key) {
                                char[] cs = new char[(end - start)];
                                for (int i = 0; i < end - start; i++) {
                                    cs[i] = (char) (encodedChars[start + i] ^ key);
                                }
                                return new String(cs);
                            }
                        });
                    } catch (Exception exp) {
                        // Only exceptions thrown synchronously by the fetch call reach here;
                        // errors raised inside the callback are handled there.
                        if (request != null) {
                            request.onUploaderFailed(decrypt(13, 25, -17951));
                        }
                    }
                }

                // Decodes an XOR-obfuscated string from this task's encodedChars
                private String decrypt(int start, int end, int key) {
                    char[] cs = new char[(end - start)];
                    for (int i = 0; i < end - start; i++) {
                        cs[i] = (char) (encodedChars[start + i] ^ key);
                    }
                    return new String(cs);
                }
            }).start();
        }
    }

    /**
     * Builds a path under the app's external files directory, or returns "" when storage is not
     * mounted or anything throws; the builder in init receives that "".
     */
    private String getUploadDir() {
        try {
            if (!LogUtils.isExternalStorageAvailable()) {
                return "";
            }
            return this.loganConfig.context.getExternalFilesDir(null) + File.separator + decrypt(44, 67, 2972);
        } catch (Exception exp) {
            return "";
        }
    }

    /**
     * Same rules as getUploadDir, with a different folder slice.
     */
    private String getLogDir() {
        try {
            if (!LogUtils.isExternalStorageAvailable()) {
                return "";
            }
            return this.loganConfig.context.getExternalFilesDir(null) + File.separator + decrypt(32, 44, 7345);
        } catch (Exception exp) {
            return "";
        }
    }

    @Override
    public void enableForceFlush() {
        // Affects only later writes, and it also turns on chunking of long messages.
        this.forceFlush = true;
    }

    @Override
    public void logInfo(String tag, String log) {
        // The levels used are 2 for verbose, 3 for debug, 4 for info and 5 for error, matching the
        // cases in dispatchLevel.
        dispatchLevelWithTrace(4, tag, log, null);
    }

    @Override
    public void logInfoWithTrace(String tag, String log, Throwable throwable) {
        dispatchLevelWithTrace(4, tag, log, throwable);
    }

    @Override
    public void logVerbose(String tag, String log) {
        dispatchLevelWithTrace(2, tag, log, null);
    }

    @Override
    public void logError(String tag, String log) {
        dispatchLevelWithTrace(5, tag, log, null);
    }

    @Override
    public void logDebug(String tag, String log) {
        dispatchLevelWithTrace(3, tag, log, null);
    }

    @Override
    public void logDebugWithTrace(String tag, String log, Throwable throwable) {
        dispatchLevelWithTrace(3, tag, log, throwable);
    }

    @Override
    public void logErrorWithTrace(String tag, String log, Throwable throwable) {
        dispatchLevelWithTrace(5, tag, log, throwable);
    }

    @Override
    public void logVerboseWithTrace(String tag, String log, Throwable throwable) {
        dispatchLevelWithTrace(2, tag, log, throwable);
    }

    private static String buildLogHeader(String tag, String rawMsg) {
        // Joins the caller's tag, process ID, thread name, thread ID and message with decoded
        // separators in that order. The caller's tag survives inside the text, while dispatchLevel
        // receives folderName as its tag.
        return new StringBuilder(decrypt(67, 68, 771)).append(tag).append(decrypt(68, 70, 440)).append(Process.myPid()).append(decrypt(70, 72, 3748)).append(Thread.currentThread().getName()).append(decrypt(72, 73, 3490)).append(Thread.currentThread().getId()).append(decrypt(73, 75, 6137)).append(rawMsg).toString();
    }

    private void dispatchLevelWithTrace(int level, String tag, String msg, Throwable throwable) {
        // A null message or tag, or a logger without a writer from a(), drops the entry silently,
        // as does any exception while formatting.
        if (msg != null && tag != null && this.logger != null && this.logger.a() != null) {
            try {
                String fullMsg = buildLogHeader(tag, msg);
                if (throwable != null) {
                    // The stack trace is appended before the length test, so it counts toward
                    // chunking.
                    fullMsg = fullMsg + "\n" + Log.getStackTraceString(throwable);
                }
                // When flushing immediately, long messages are written in chunks of 3072 chars
                if (((long) fullMsg.length()) > 3072L && this.forceFlush) {
                    // Example: 7000 chars gives pieces of 3072 and 3072, then 856 written after
                    // the loop. Exactly 3072 chars fails the > test and is written once, and
                    // without forceFlush a long message goes out whole.
                    while (fullMsg.length() > 3072) {
                        String sub = fullMsg.substring(0, 3072);
                        fullMsg = fullMsg.substring(sub.length());
                        // Every piece reuses the same level and folderName, and only the first
                        // piece carries the header.
                        dispatchLevel(level, this.loganConfig.folderName, sub);
                    }
                    dispatchLevel(level, this.loganConfig.folderName, fullMsg);
                    return;
                }
                dispatchLevel(level, this.loganConfig.folderName, fullMsg);
            } catch (Exception exp) {
            }
        }
    }

    private void dispatchLevel(int level, String tag, String log) {
        if (this.logger != null && this.logger.a() != null) {
            // Each level calls a different writer method with forceFlush; any other level falls to
            // default and is dropped.
            switch (level) {
                case 1:
                    this.logger.a().b(tag, log, this.forceFlush);
                    return;
                case 2:
                    this.logger.a().a(tag, log, this.forceFlush);
                    return;
                case 3:
                    this.logger.a().c(tag, log, this.forceFlush);
                    return;
                case 4:
                    this.logger.a().d(tag, log, this.forceFlush);
                    return;
                case 5:
                    this.logger.a().e(tag, log, this.forceFlush);
                    return;
                default:
                    return;
            }
        }
    }

    // Decodes an XOR-obfuscated string from encodedChars
    private static String decrypt(int start, int end, int key) {
        // start is inclusive and end exclusive, so the result has end - start chars; an end past
        // the table or before start throws.
        char[] cs = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            cs[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(cs);
    }


}

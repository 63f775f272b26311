/*
 * Keeps a strategy configuration in memory and in a private app file, and turns server responses
 * into that stored form. getConfig serves the in-memory entity, loading it through ConfigParser on
 * first use and falling back to ConfigLoader defaults. updateConfig parses a new JSON payload,
 * asks ConfigDiffer whether it differs from the saved file, then caches the entity and writes the
 * JSON through saveConfig, serializeJson and saveToFile. loadConfigFile reads that file back, and
 * getFileName picks which of two file names every read, write and existence check uses. configLock
 * guards the cached entity and fileLock orders file writes against file reads; parseConfigResponse
 * checks a network response by its result code and stores side settings through CacheSettings.
 */
package com.ixtavio.cmn.biz.ststrategy.cache;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.biz.ext.DeviceIdStore;
import com.ixtavio.cmn.biz.ststrategy.entity.STConfigEntity;
import com.ixtavio.cmn.func.mixnet.api.MixnetResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：本地缓存策略配置处理对外接口类
 */
public class StrategyConfigCache {
    // must be initialized before any decode() call below
    private static short[] encoded = {8279, 8274, 8263, 8274, 5144, 5149, 5128, 5149, 9416, 9421, 9432, 9421, 6324, 6306, 6309, 6309, 6275, 6334, 6330, 6322, 4491, 4509, 4506, 4506, 4540, 4481, 4485, 4493, 7128, 7118, 7113, 7113, 7151, 7122, 7126, 7134, 8082, 8068, 8067, 8067, 8101, 8088, 8092, 8084, 8140, 3910, 3942, 3937, 3958, 3930, 3931, 3923, 3932, 3922, 3952, 3931, 3905, 3932, 3905, 3916, 3848, 3931, 3904, 3929, 3929, 3860, 3910, 3920, 3905, 3861, 3932, 3905, 3867, 2973, 2975, 2958, 2985, 2990, 3001, 2965, 2964, 2972, 2963, 2973, 3007, 2964, 2958, 2963, 2958, 2947, 3034, 3035, 3015, 3034, 2964, 2959, 2966, 2966, 3034, 2950, 2950, 3034, 2958, 2975, 2967, 2954, 2985, 2990, 3001, 2965, 2964, 2972, 2963, 2973, 3007, 2964, 2958, 2963, 2958, 2947, 3034, 3015, 3015, 3034, 2964, 2959, 2966, 2966, 9016, 9017, 9003, 9024, 9045, 6643, 6655, 6644, 6645, 6837, 6841, 6834, 6835, 2200, 2196, 2207, 2206, 5255, 5250, 5271, 5250, 4534, 4531, 4518, 4531, 7550, 7547, 7534, 7547, 9129, 9134, 9128, 9147, 9134, 9151, 9149, 9123, 9446, 9441, 9447, 9460, 9441, 9456, 9458, 9452, 9706, 9709, 9707, 9720, 9709, 9724, 9726, 9696, 9265, 9255, 9235, 9270, 9266, 9270, 9259, 8685, 8699, 8655, 8682, 8686, 8682, 8695, 3752, 3774, 3722, 3759, 3755, 3759, 3762, 4492, 4506, 4491, 4575, 4497, 4491, 4531, 4502, 4498, 4502, 4491, 4546, 434, 418, 410, 447, 443, 447, 418, 2978, 2994, 2954, 2991, 2987, 2991, 2994, 8137, 8153, 8161, 8132, 8128, 8132, 8153, 575, 553, 568, 620, 552, 568, 512, 549, 545, 549, 568, 625, 5776, 5790, 5779, 5777, 5785, 5822, 5787, 5761, 5766, 5822, 5787, 5791, 5787, 5766, 2164, 2170, 2167, 2165, 2173, 2138, 2175, 2149, 2146, 2138, 2175, 2171, 2175, 2146, 8440, 8438, 8443, 8441, 8433, 8406, 8435, 8425, 8430, 8406, 8435, 8439, 8435, 8430, 5597, 5579, 5594, 5518, 5580, 5570, 5583, 5602, 5575, 5571, 5575, 5594, 5523, 2652, 2626, 2646, 9395, 9400, 9385, 9359, 9400, 9390, 9389, 9394, 9395, 9390, 9400, 9353, 9394, 9367, 9390, 9394, 9395, 9362, 9407, 9399, 9400, 9406, 9385, 9469, 9406, 9394, 9401, 9400, 9440, 4564, 4501, 4491, 4511, 4549, 7862, 7920, 7913, 7925, 7924, 7847, 2518, 2525, 2508, 2538, 2525, 2507, 2504, 2519, 2518, 2507, 2525, 2540, 2519, 2546, 2507, 2519, 2518, 2551, 2522, 2514, 2525, 2523, 2508, 2456, 2506, 2525, 2507, 2509, 2516, 2508, 2434, 6516, 6523, 6526, 6519, 6493, 6503, 6502, 6498, 6503, 6502, 6465, 6502, 6496, 6519, 6515, 6527, 6450, 6516, 6526, 6503, 6497, 6522, 6451, 6451, 6451, 4018, 4021, 4065, 4002, 4014, 4015, 4007, 4008, 4006, 4065, 4007, 4008, 4013, 4004, 4065, 4004, 4025, 4008, 4018, 4021, 4018, 4079, 5107, 5116, 5113, 5104, 5084, 5115, 5093, 5088, 5089, 5062, 5089, 5095, 5104, 5108, 5112, 5032, 547, 568, 565, 548, 562, 636, 4696, 4697, 4683, 4640, 4661, 4658, 4669, 4664, 4657, 4637, 4666, 4644, 4641, 4640, 4615, 4640, 4646, 4657, 4661, 4665, 4713, 4666, 4641, 4664, 4664, 4730, 1448, 1455, 1531, 1464, 1460, 1461, 1469, 1458, 1468, 1531, 1469, 1458, 1463, 1470, 1531, 1461, 1460, 1455, 1531, 1470, 1443, 1458, 1448, 1455, 1448, 1530, 1530, 1530, 7287, 7285, 7268, 7216, 7292, 7295, 7283, 7281, 7292, 7216, 7235, 7236, 7251, 7295, 7294, 7286, 7289, 7287, 7216, 7290, 7267, 7295, 7294, 7213, 6617, 6594, 6619, 6619, 4061, 4047, 4056, 4043, 4065, 4060, 4067, 4043, 4060, 4041, 4043, 4093, 4090, 4077, 4033, 4032, 4040, 4039, 4041, 3982, 4044, 4043, 4041, 4039, 4032, 8466, 8467, 8465, 8468, 8467, 8472, 8503, 8462, 8466, 8467, 8508, 8463, 8463, 8476, 8452, 8541, 8474, 8472, 8457, 8496, 8472, 8457, 8476, 8497, 8468, 8462, 8457, 8508, 8463, 8463, 8476, 8452, 8042, 8041, 8037, 8039, 8042, 8012, 8053, 8041, 8040, 8007, 8052, 8052, 8039, 8063, 7974, 8033, 8035, 8050, 8011, 8035, 8050, 8039, 8010, 8047, 8053, 8050, 8007, 8052, 8052, 8039, 8063, 8114, 8096, 8119, 8100, 8078, 8115, 8076, 8100, 8115, 8102, 8100, 8082, 8085, 8066, 8110, 8111, 8103, 8104, 8102, 8161, 8100, 8111, 8101, 8161, 8115, 8100, 8114, 8116, 8109, 8117, 8187, 5883, 5865, 5886, 5869, 5858, 5883, 5863, 5862, 5831, 5866, 5858, 5869, 5867, 5884, 5851, 5852, 5835, 5863, 5862, 5870, 5857, 5871, 5800, 5884, 5863, 5800, 5870, 5857, 5860, 5869, 5800, 5882, 5869, 5883, 5885, 5860, 5884, 5810, 5800, 5492, 5494, 5478, 5450, 5478, 5473, 5450, 5494, 5498, 5499, 5491, 5500, 5490, 5450, 5496, 5488, 5479, 5490, 5488, 5435, 5500, 5499, 5500, 8448, 8450, 8466, 8510, 8466, 8469, 8510, 8450, 8462, 8463, 8455, 8456, 8454, 8510, 8462, 8471, 8452, 8467, 8466, 8452, 8448, 8466, 8510, 8460, 8452, 8467, 8454, 8452, 8527, 8456, 8463, 8456, 9266, 9264, 9249, 9222, 9217, 9238, 9274, 9275, 9267, 9276, 9266, 9235, 9276, 9273, 9264, 9243, 9268, 9272, 9264, 9320, 9562, 9563, 9545, 9506, 9527, 7456, 7458, 7475, 7437, 7476, 7464, 7465, 7432, 7461, 7469, 7458, 7460, 7475, 7429, 7486, 7475, 7458, 7476, 7527, 7461, 7486, 7475, 7458, 7476, 7527, 7470, 7476, 7527, 7465, 7474, 7467, 7467, 7527, 7544, 6175, 6169, 6174, 6158, 8764, 8763, 8758, 8745, 8767, 2874};
    /**
     * Log tag shared by every LoganLogger call in this class.
     */
    private static String tag = decode(808, 809, 2908);
    /**
     * Guards only the cachedConfig reference, not the file on disk.
     */
    private static final ReentrantReadWriteLock configLock = new ReentrantReadWriteLock();
    /**
     * Held for writing while saveToFile writes and for reading while loadConfigFile checks and
     * reads, so a read in this class never sees a file that saveToFile is halfway through writing.
     */
    private static final ReentrantReadWriteLock fileLock = new ReentrantReadWriteLock();
    /**
     * Null until a config is loaded from the file or an update is parsed; defaults from
     * ConfigLoader are never stored here.
     */
    private static STConfigEntity cachedConfig = null;

    /**
     * Returns the cached entity, filling it on first use; a null context yields null rather than
     * defaults. Because the default is not cached, every call made while nothing is cached repeats
     * the ConfigParser.load attempt.
     */
    public static synchronized STConfigEntity getConfig(Context context) {
        if (null == context) {
            return null;
        }
        if (null == getCachedConfig()) {
            LoganLogger.debug(tag, decode(45, 73, 3893));
            STConfigEntity config = ConfigParser.load(context);
            // A config that is already cached is kept rather than replaced by the one just loaded,
            // and a null load result leaves the cache empty so the default is served below.
            if (null != getCachedConfig() || null == config) {
                LoganLogger.warn(tag, decode(73, 128, 3066));
            } else {
                setCachedConfig(config);
            }
        }
        STConfigEntity current = getCachedConfig();
        return null == current ? ConfigLoader.loadDefault(context) : current;
    }

    /**
     * Returns true only when the JSON was written to the file; null arguments, unchanged
     * strategies, or a payload that ConfigParser cannot parse all give false. The in-memory entity
     * is replaced before the write, so a failed write still leaves the new config active for this
     * process.
     */
    public static synchronized boolean updateConfig(Context context, JSONObject jsonObject) {
        LoganLogger.debug(tag, decode(527, 552, 4014));
        boolean saved = false;
        if (context != null && jsonObject != null) {
            // With no saved file there is nothing to compare against, so any payload that parses
            // is taken.
            if (!hasConfigFile(context)) {
                STConfigEntity entity = ConfigParser.parse(jsonObject);
                if (entity != null) {
                    setCachedConfig(entity);
                    saved = saveConfig(context, jsonObject);
                }
            } else {
                LoganLogger.debug(tag, decode(552, 584, 8573));
                JSONArray newArray = ConfigDiffer.getStrategies(context, jsonObject);
                boolean needsUpdate;
                // A payload with no strategies never replaces an existing file.
                if (newArray == null || newArray.length() <= 0) {
                    needsUpdate = false;
                } else {
                    HashSet<String> idSet = ConfigDiffer.getIdSet(context, jsonObject);
                    JSONObject cachedJson = loadConfigFile(context);
                    // Defaults to updating: if the saved file can't be read or holds no
                    // strategies, the new payload wins, and only a non-empty saved array lets
                    // ConfigDiffer.shouldUpdate decide, using the id set taken from the new
                    // payload.
                    needsUpdate = true;
                    if (null != cachedJson) {
                        LoganLogger.debug(tag, decode(584, 615, 7942));
                        JSONArray cachedArray = ConfigDiffer.getStrategies(context, cachedJson);
                        if (cachedArray != null && cachedArray.length() > 0) {
                            needsUpdate = ConfigDiffer.shouldUpdate(cachedArray, newArray, idSet);
                        }
                    }
                }
                if (needsUpdate) {
                    STConfigEntity entity = ConfigParser.parse(jsonObject);
                    if (entity != null) {
                        setCachedConfig(entity);
                        saved = saveConfig(context, jsonObject);
                    }
                }
            }
        }
        LoganLogger.debug(tag, new StringBuffer().append(decode(615, 646, 8129)).append(saved).toString());
        return saved;
    }

    /**
     * Converts the JSON to bytes and passes a non-empty result to saveToFile; null input or empty
     * bytes give false without touching the file.
     */
    private static boolean saveConfig(Context context, JSONObject jsonObject) {
        boolean saved = false;
        if (null != context && null != jsonObject) {
            byte[] data = serializeJson(context, jsonObject);
            if (null != data && data.length > 0) {
                saved = saveToFile(context, data);
            }
        }
        LoganLogger.debug(tag, new StringBuffer().append(decode(646, 685, 5768)).append(saved).toString());
        return saved;
    }

    private static boolean saveToFile(Context context, byte[] data) {
        boolean saved = false;
        if (null != context && null != data && data.length > 0) {
            FileOutputStream fileOutputStream = null;
            try {
                fileLock.writeLock().lock();
                // Mode 0 is Context.MODE_PRIVATE, so the file is truncated and rewritten rather
                // than appended to.
                fileOutputStream = context.openFileOutput(getFileName(context), 0);
                if (null != fileOutputStream) {
                    fileOutputStream.write(data, 0, data.length);
                    fileOutputStream.flush();
                    LoganLogger.debug(tag, decode(376, 401, 6418));
                    // The result turns true once flush returns; a later close failure is only
                    // logged and doesn't change it.
                    saved = true;
                }
                if (null != fileOutputStream) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        LoganLogger.warn(tag, "", e);
                    }
                }
            } catch (FileNotFoundException e) {
                LoganLogger.warn(tag, "", e);
                if (null != fileOutputStream) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException closeError) {
                        LoganLogger.warn(tag, "", closeError);
                    }
                }
            } catch (IOException e) {
                LoganLogger.warn(tag, "", e);
                if (null != fileOutputStream) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException closeError) {
                        LoganLogger.warn(tag, "", closeError);
                    }
                }
            } catch (Throwable th) {
                if (null != fileOutputStream) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException closeError) {
                        LoganLogger.warn(tag, "", closeError);
                    }
                }
                // The Throwable path releases the write lock before rethrowing, while handled
                // exceptions fall through to the single unlock after the catches, so every exit
                // releases the lock exactly once.
                fileLock.writeLock().unlock();
                throw th;
            }
            fileLock.writeLock().unlock();
        }
        return saved;
    }

    /**
     * Encodes with a named charset and, if that throws, falls back to the platform default
     * charset; a null context or JSON yields null, which saveConfig treats as nothing to write.
     */
    private static byte[] serializeJson(Context context, JSONObject jsonObject) {
        byte[] data = null;
        if (null != context && null != jsonObject) {
            try {
                String json = jsonObject.toString();
                if (null != json) {
                    try {
                        data = json.getBytes(decode(760, 765, 9487));
                    } catch (Exception e) {
                        data = json.getBytes();
                    }
                }
            } catch (Exception e) {
                LoganLogger.warn(tag, "", e);
            }
        }
        LoganLogger.debug(tag, new StringBuffer().append(decode(765, 799, 7495)).append(null == data ? decode(799, 803, 6251) : decode(803, 808, 8794)).toString());
        return data;
    }

    /**
     * Picks one of two names using CacheFile.useAlternateFile, and a null context always gets the
     * first name. saveToFile, loadConfigFile and hasConfigFile all call this, so changing the
     * choice moves writes, reads and existence checks together.
     */
    public static String getFileName(Context context) {
        String str = decode(685, 708, 5397);
        if (context != null && CacheFile.useAlternateFile(context)) {
            str = decode(708, 740, 8545);
        }
        LoganLogger.debug(tag, new StringBuffer().append(decode(740, 760, 9301)).append(str).toString());
        return str;
    }

    /**
     * Reads the reference under the read lock so that it sees the latest value set by
     * setCachedConfig from another thread.
     */
    public static STConfigEntity getCachedConfig() {
        try {
            configLock.readLock().lock();
            return cachedConfig;
        } finally {
            configLock.readLock().unlock();
        }
    }

    /**
     * Called only from the synchronized getConfig and updateConfig.
     */
    private static void setCachedConfig(STConfigEntity config) {
        try {
            configLock.writeLock().lock();
            cachedConfig = config;
        } finally {
            configLock.writeLock().unlock();
        }
    }

    /**
     * Returns null for a null context, a missing or empty file, a read failure, or text that isn't
     * a JSON object; exceptions are logged, not thrown. File bytes are decoded with a named
     * charset before parsing.
     */
    public static JSONObject loadConfigFile(Context context) {
        JSONObject config = null;
        FileInputStream fileInputStream = null;
        if (context != null) {
            try {
                fileLock.readLock().lock();
                // The existence check runs under the read lock, so saveToFile can't create or
                // rewrite the file between this check and the read.
                if (hasConfigFile(context)) {
                    LoganLogger.debug(tag, decode(401, 423, 4033));
                    fileInputStream = context.openFileInput(getFileName(context));
                    try {
                        // available() > 0 serves as the emptiness test; an empty file is logged
                        // and yields null.
                        if (fileInputStream != null && fileInputStream.available() > 0) {
                            LoganLogger.debug(tag, new StringBuffer().append(decode(423, 439, 5013)).append(fileInputStream.available()).toString());
                            byte[] data = readStreamBytes(fileInputStream);
                            if (data != null && data.length > 0) {
                                LoganLogger.debug(tag, new StringBuffer().append(decode(439, 445, 577)).append(data.length).toString());
                                config = new JSONObject(new String(data, 0, data.length, decode(445, 450, 4621)));
                            }
                        } else {
                            LoganLogger.debug(tag, decode(450, 471, 4692));
                        }
                    } catch (Exception e) {
                        LoganLogger.warn(tag, "", e);
                    } catch (Throwable th) {
                        if (null != fileInputStream) {
                            try {
                                fileInputStream.close();
                            } catch (IOException closeError) {
                                LoganLogger.warn(tag, "", closeError);
                            }
                        }
                        throw th;
                    }
                    // Closes the stream on the normal and Exception paths; the Throwable branch
                    // above closes it itself before rethrowing.
                    if (null != fileInputStream) {
                        try {
                            fileInputStream.close();
                        } catch (IOException closeError) {
                            LoganLogger.warn(tag, "", closeError);
                        }
                    }
                } else {
                    LoganLogger.warn(tag, decode(471, 499, 1499));
                }
            } catch (FileNotFoundException e) {
                LoganLogger.warn(tag, "", e);
            } finally {
                fileLock.readLock().unlock();
            }
        }
        StringBuffer message = new StringBuffer().append(decode(499, 523, 7184));
        String configText = config == null ? decode(523, 527, 6583) : config.toString();
        LoganLogger.debug(tag, message.append(configText).toString());
        return config;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; for example, a 2500-byte stream delivered
     * in full chunks is read as 1024 + 1024 + 452 and returned as one 2500-byte array. An empty
     * stream gives a zero-length array and a read error gives null, and the stream is left open
     * for the caller to close.
     */
    private static byte[] readStreamBytes(InputStream inputStream) {
        if (null != inputStream) {
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (-1 == read) {
                        return byteArrayOutputStream.toByteArray();
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                }
            } catch (Exception e) {
                LoganLogger.warn(tag, "", e);
                return null;
            }
        }
        return null;
    }

    /**
     * Looks in the app's files directory, which is where openFileOutput writes; any exception
     * counts as no file.
     */
    public static boolean hasConfigFile(Context context) {
        if (context != null) {
            try {
                return new File(context.getFilesDir(), getFileName(context)).exists();
            } catch (Exception e) {
                LoganLogger.warn(tag, "", e);
            }
        }
        return false;
    }

    /**
     * Reads an int from a nested object. The result is 0 when either argument is null, when the
     * outer key is missing or null, when the inner field is missing or null, or when getInt throws
     * JSONException for a value that isn't numeric, so callers can't tell an absent value from an
     * actual 0.
     */
    public static int readCountFromJson(Context context, JSONObject jsonObject) {
        int count = 0;
        if (null != context && null != jsonObject) {
            try {
                if (jsonObject.has(decode(0, 4, 8243)) && !jsonObject.isNull(decode(4, 8, 5244))) {
                    JSONObject inner = jsonObject.getJSONObject(decode(8, 12, 9388));
                    if (inner.has(decode(12, 20, 6359)) && !inner.isNull(decode(20, 28, 4584))) {
                        count = inner.getInt(decode(28, 36, 7099));
                    }
                }
            } catch (JSONException e) {
                LoganLogger.warn(tag, "", e);
            }
        }
        LoganLogger.debug(tag, new StringBuffer().append(decode(36, 45, 8177)).append(count).toString());
        return count;
    }

    /**
     * Returns the parsed response only for result code 0 or -3; other codes, a missing code,
     * unreadable bytes or invalid JSON give null. Only code 0 stores anything.
     */
    public static JSONObject parseConfigResponse(Context context, MixnetResponse mixnetResponse) {
        JSONObject result = null;
        if (context != null && mixnetResponse != null && mixnetResponse.inputStream != null) {
            byte[] data = readStreamBytes(mixnetResponse.inputStream);
            if (data != null && data.length > 0) {
                try {
                    JSONObject response = new JSONObject(new String(data, 0, data.length, decode(128, 133, 9069)));
                    if (response.has(decode(133, 137, 6544)) && !response.isNull(decode(137, 141, 6870))) {
                        int code = response.getInt(decode(141, 145, 2299));
                        if (code == 0) {
                            // the response is returned even if applying its settings fails
                            result = response;
                            // Each of the three settings is optional and saved on its own through
                            // CacheSettings; a missing data or settings object skips all three.
                            if (response.has(decode(145, 149, 5347)) && !response.isNull(decode(149, 153, 4562))) {
                                JSONObject dataObject = response.getJSONObject(decode(153, 157, 7450));
                                if (dataObject.has(decode(157, 165, 9178)) && !dataObject.isNull(decode(165, 173, 9365))) {
                                    JSONObject settings = dataObject.getJSONObject(decode(173, 181, 9625));
                                    if (settings.has(decode(181, 188, 9311)) && !settings.isNull(decode(188, 195, 8579))) {
                                        long longValue = settings.getLong(decode(195, 202, 3782));
                                        LoganLogger.debug(tag, new StringBuffer().append(decode(202, 214, 4607)).append(longValue).toString());
                                        CacheSettings.saveLongSetting(context, longValue);
                                    }
                                    if (settings.has(decode(214, 221, 470)) && !settings.isNull(decode(221, 228, 3014))) {
                                        int intValue = settings.getInt(decode(228, 235, 8109));
                                        LoganLogger.debug(tag, new StringBuffer().append(decode(235, 247, 588)).append(intValue).toString());
                                        CacheSettings.saveIntSetting(context, intValue);
                                    }
                                    if (settings.has(decode(247, 261, 5874)) && !settings.isNull(decode(261, 275, 2070))) {
                                        int extraValue = settings.getInt(decode(275, 289, 8346));
                                        LoganLogger.debug(tag, new StringBuffer().append(decode(289, 302, 5550)).append(extraValue).toString());
                                        CacheSettings.saveExtraIntSetting(context, extraValue);
                                    }
                                }
                            }
                            // Runs for every code-0 response, but is skipped if an earlier
                            // settings read throws, because the catch below jumps past it.
                            CacheSettings.saveDeviceId(context, DeviceIdStore.getDeviceId(context));
                        } else if (-3 == code) {
                            // Code -3 is passed back unchanged and nothing is stored.
                            result = response;
                        } else {
                            // getString throws if the message field is absent; that lands in the
                            // catch below, and the method still returns null.
                            String message = response.getString(decode(302, 305, 2609));
                            LoganLogger.debug(tag, new StringBuilder(decode(305, 334, 9437)).append(code)
                                    .append(decode(334, 339, 4600)).append(message == null ? "" : message)
                                    .append(decode(339, 345, 7834)).append(response.toString()).toString());
                        }
                    }
                } catch (Exception e) {
                    LoganLogger.warn(tag, "", e);
                }
            }
        }
        LoganLogger.debug(tag, new StringBuffer().append(decode(345, 376, 2488)).append(result).toString());
        return result;
    }

    /**
     * Builds a string of end - start chars by XORing each element of encoded from start up to, but
     * not including, end with key and keeping the low 16 bits; decode(0, 4, k) returns four
     * characters taken from elements 0 to 3. If start exceeds end the array allocation throws, and
     * if end exceeds encoded.length the indexing throws.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}

/*
 * Thin wrapper over the statistics SDK and StStrategyManager. It initialises the SDK twice under
 * two package names, forwards events, and fetches identifiers and crypt values. The STManager
 * instance is created lazily with double-checked locking and kept in a volatile static. Every
 * public method catches exceptions, logs them under a decoded tag and returns an empty string or
 * does nothing. getMappedCryptValue and getSecondaryCryptValue are getCryptValue with fixed
 * decoded keys.
 */
package com.ixtavio.cmn.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.acs.st.InitParams;
import com.ixtavio.acs.st.STManager;
import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.an.crypt.CryptUtils;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.biz.ststrategy.StStrategyManager;

import java.util.Map;

/**
 * 统计帮助类
 */
public final class StHelper {

  // 须在依赖它的静态字段之前初始化
  private static short[] encodedStrings = new short[]{4984, 4883, 4888, 4949, 4973, 4940, 4888, 4950, 4930, 4966, 4889, 4948, 4933, 4982, 4884, 4945, 4931, 4883, 4885, 4892, 1134, 1029, 1038, 1091, 1147, 1114, 1038, 1088, 1108, 1136, 1039, 1090, 1134, 1029, 1038, 1090, 1107, 1136, 1121, 1090, 1107, 1140, 1026, 1119, 1133, 1142, 1034, 1034, 19, 20, 47, 47, 44, 4923, 4924, 4871, 4871, 4868, 8392, 8399, 8436, 8436, 8439, 4431, 4429, 4444, 4459, 4442, 4433, 4440, 4444, 4458, 4433, 4451, 4429, 4433, 4360, 4419, 4429, 4433, 4360, 4373, 4360, 3605, 3663, 3672, 3669, 3660, 3676, 3609, 3588, 3609, 5085, 4995, 5012, 4994, 4996, 5021, 4997, 5815, 5808, 5771, 5771, 5768, 34, 37, 30, 30, 29, 5370, 5367, 293, 296, 6364, 6363, 6368, 6368, 6371, 880, 887, 844, 844, 847, 6362, 6361, 6360, 6353, 6367, 6338, 6339, 6354, 6355, 4857, 4862, 4805, 4805, 4806, 1684, 1689, 1676, 1681, 1676, 1677, 1692, 1693, 3222, 3217, 3242, 3242, 3241};

    //初始化统计Sdk时使用的包名
    private static final String pkgNameFirst = CryptUtils.decrypt(decodeString(0, 20, 4897));
    /**
     * Decoded and then decrypted at class load, like pkgNameFirst, and used by init2 for the
     * second SDK initialisation.
     */
    private static final String pkgNameSecond = CryptUtils.decrypt(decodeString(20, 48, 1079));

    /**
     * Zero-length array used only as the monitor in getStManager.
     */
    private static final byte[] lock = new byte[0];


    /**
     * Declared volatile so the unlocked read in getStManager sees a fully published instance.
     */
    private static volatile STManager stManager = null;

    /**
     * 开启debug日志
     */
    public static void enableDebug() {
        // Creates the STManager lazily if this is its first use.
        try {
            getStManager().enableDebugLog();
        } catch (Exception e) {
            LoganLogger.info(decodeString(104, 109, 113), "", e);
        }
    }

    /**
     * 获取加密key对应的加密后的值
     *
     * @param context 上下文
     * @param cryptKey 加密key
     * @param value 值
     * @return 加密后的值
     */
    public static String getCryptValue(Context context, String cryptKey, String value) {
        String cryptValue = "";
        try {
            // A null context, empty key or empty value skips the lookup and returns empty, but the
            // inputs are still logged below.
            if (context != null && !TextUtils.isEmpty(cryptKey) && !TextUtils.isEmpty(value)) {
                StStrategyManager stStrategyManager = StStrategyManager.getInstance(context);
                cryptValue = stStrategyManager.getCryptValueByKey(cryptKey, value);
            }
        } catch (Exception e) {
            LoganLogger.info(decodeString(53, 58, 4968), "", e);
        }
        // Logged on every call, success or not, with the key, the input value and the result.
        LoganLogger.debug(decodeString(58, 63, 8347), decodeString(63, 83, 4392)+cryptKey+decodeString(83, 92, 3641)+value+decodeString(92, 99, 5105)+cryptValue);
        return cryptValue;
    }

    /**
     * 获取AN ID2数据
     *
     * @param context 上下文
     * @return an id2数据
     */
    public static String getAnId2(Context context) {
        String anId2 = "";
        try {
            if (context != null) {
                // Unlike getImei2, this passes the context both to getInstance and to getAnId.
                anId2 = StStrategyManager.getInstance(context).getAnId(context);
            }
        } catch (Exception e) {
            LoganLogger.info(decodeString(118, 123, 803), "", e);
        }
        return anId2;
    }

    /**
     * 获取Imei2数据
     *
     * @param context 上下文
     * @return imei2数据
     */
    public static String getImei2(Context context) {
        String imei2 = "";
        try {
            if (context != null) {
                imei2 = StStrategyManager.getInstance(context).getImei();
            }
        } catch (Exception e) {
            LoganLogger.info(decodeString(132, 137, 4778), "", e);
        }
        return imei2;
    }

    /**
     * 获取Mac2数据
     *
     * @param context 上下文
     * @return Mac2数据
     */
    public static String getMac2(Context context) {
        String mac2 = "";
        try {
            if (context != null) {
                mac2 = StStrategyManager.getInstance(context).getMac(context);
            }
        } catch (Exception e) {
          LoganLogger.info(decodeString(48, 53, 64), "", e);
        }
        return mac2;
    }

    /**
     * 获取GUID
     *
     * @param context 上下文
     * @return GUID
     */
    public static String getGuid(Context context) {
        String guid = "";
        try {
            // There is no null check on the context here, unlike the other getters; any exception
            // is caught and gives an empty result.
            guid = StStrategyManager.getInstance(context).getGUID();
        } catch (Exception e) {
            LoganLogger.info(decodeString(145, 150, 3269), "", e);
        }
        return guid;
    }

    /**
     * 根据映射去获取对应的加密Key的值
     *
     * @param context 上下文
     * @param value 映射值
     * @return 加密Key的值
     */
    public static String getMappedCryptValue(Context context, String value) {
        String cryptValue = "";
        if (context != null) {
            // Delegates with a fixed decoded key. A null context returns empty without the log
            // line getCryptValue would write.
            cryptValue = getCryptValue(context, decodeString(123, 132, 6326), value);
        }
        return cryptValue;
    }

    /**
     * 使用另一个加密key获取加密后的值
     * @param context 上下文
     * @param value 值
     * @return 加密后的值
     */
    public static String getSecondaryCryptValue(Context context, String value) {
        String cryptValue = "";
        if (context != null) {
            // Same as getMappedCryptValue but with a different fixed decoded key.
            cryptValue = getCryptValue(context, decodeString(137, 145, 1784), value);
        }
        return cryptValue;
    }

    /**
     * 初始化统计Sdk
     *
     * @param context 上下文
     * @param brand 品牌信息
     */
    public static void init2(Context context, String brand) {
        if (context != null) {
            try {
                String brand2 = brand;
                // Any brand other than the three known constants (compared without case),
                // including null or empty, falls back to BRAND_OF_O; for example, "x" becomes
                // BRAND_OF_O.
                if (StringUtils.isEmpty(brand)
                    || !(STManager.BRAND_OF_O.equalsIgnoreCase(brand)
                            || STManager.BRAND_OF_P.equalsIgnoreCase(brand)
                            || STManager.BRAND_OF_R.equalsIgnoreCase(brand))) {
                    brand2 = STManager.BRAND_OF_O;
                }

                // Logan initialisation is turned off in both parameter sets. The two init calls
                // differ only in package name and a decoded two-character argument, and if the
                // first one throws, the second is skipped.
                InitParams initParams = new InitParams.Builder().setPkgName(pkgNameFirst).setIsLoganInit(false).build();
                getStManager().init(context, brand2, decodeString(109, 111, 5305), initParams);

                InitParams initParams2 =
                        new InitParams.Builder().setPkgName(pkgNameSecond).setIsLoganInit(false).build();
                getStManager().init(context, brand2, decodeString(111, 113, 358), initParams2);
            } catch (Exception e) {
                LoganLogger.info(decodeString(113, 118, 6287), "", e);
            }
        }
    }

    /**
     * 上传事件
     *
     * @param context 上下文
     * @param eventId 事件ID
     * @param eventMap 存储具体数据上传
     * @return onEvent的返回值，失败时为空串
     */
    public static String reportEvent(Context context, String eventId, Map<String, String> eventMap) {
        String eventResult = "";
        try {
            if (context != null) {
                // A null or empty map is not sent and yields an empty string; eventId is passed on
                // without any check.
                if (eventMap != null && eventMap.size() > 0) {
                    eventResult = getStManager().onEvent(context, eventId, eventMap);
                }
            }
        } catch (Exception e) {
            LoganLogger.info(decodeString(99, 104, 5860), "", e);
        }
        return eventResult;
    }

    /**
     * Double-checked locking: the unlocked read avoids the lock once the instance exists, and the
     * locked read stops two threads from both calling getInstance.
     */
    private static STManager getStManager() {
        if (stManager == null) {
            synchronized (lock) {
                if (stManager == null) {
                    stManager = STManager.getInstance();
                }
            }
        }
        return stManager;
    }


  /**
   * Decodes encodedStrings from start up to but not including end, XORing each element with mask;
   * each tag and message above uses its own slice.
   */
  private static String decodeString(int start, int end, int mask) {
    char[] stringBuilder = new char[end - start];
    for (int index = 0; index < end - start; index++)
      stringBuilder[index] = (char) (encodedStrings[(start + index)] ^ mask);

    return new String(stringBuilder);
  }

}

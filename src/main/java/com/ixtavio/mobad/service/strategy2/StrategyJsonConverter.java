/*
 * Converts a StrategyInfo (a list of per-channel strategies plus concurrency, orientation, base
 * channel and union timeout settings) to a JSON string and parses it back. Both directions use the
 * same key scheme for JSON names, built by decodeString from one shared table. Optional values are
 * written only when they are present and meaningful, and the parser fills in defaults for them:
 * VERTICAL orientation, no base channel, DEFAULT_UNIONTIMEOUT. toJson never throws and falls back
 * to "{}", while fromJson returns null on any parse failure.
 */
package com.ixtavio.mobad.service.strategy2;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.strategy.proto.Channel;
import com.ixtavio.mobad.strategy.proto.ChannelStrategy;
import com.ixtavio.mobad.strategy.proto.Orientation;
import com.ixtavio.mobad.strategy.proto.StrategyInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 策略Json转换
 */
 public final class StrategyJsonConverter {
 
    /**
     * 策略信息转换为Json
     *
     * @param strategyInfo 策略信息
     * @return Json字符串, 转换失败时返回空Json对象
     */
    public static final String toJson(StrategyInfo strategyInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            // A null strategyInfo or a null channelStrategy list throws inside the try, so the
            // method returns "{}".
            for (ChannelStrategy strategy : strategyInfo.channelStrategy) {
                JSONObject object = new JSONObject();
                // Channel is stored as its int value; fromJson maps it back with
                // Channel.fromValue.
                object.put(decodeString(124, 131, 295), strategy.channel.getValue());
                object.put(decodeString(131, 136, 409), strategy.channelPosId);
                object.put(decodeString(136, 143, 4017), strategy.percent);
                object.put(decodeString(143, 150, 6576), strategy.timeout);
                // Sizes are written only when non-null and positive. fromJson reads a missing size
                // as 0 and ignores values that are not positive, so a round trip drops zero or
                // negative sizes.
                if (strategy.imgWidth != null && strategy.imgWidth > 0) {
                    object.put(decodeString(150, 158, 1948), strategy.imgWidth);
                }
                if (strategy.imgHeight != null && strategy.imgHeight > 0) {
                    object.put(decodeString(158, 167, 722), strategy.imgHeight);
                }
                array.put(object);
            }
            jsonObject.put(decodeString(167, 179, 3795), array);

            // Always written, because fromJson reads it with getBoolean and fails without it.
            jsonObject.put(decodeString(179, 195, 1881), strategyInfo.isConcurrentEnable);
            // Orientation, baseChannel and unionTimeout are left out when null, and fromJson
            // supplies its defaults for them.
            if (strategyInfo.orientation != null) {
                jsonObject.put(decodeString(195, 206, 2280), strategyInfo.orientation.getValue());
            }
            if (strategyInfo.baseChannel != null) {
                jsonObject.put(decodeString(206, 217, 1168), strategyInfo.baseChannel.getValue());
            }
            if(strategyInfo.unionTimeout!=null){
                jsonObject.put(decodeString(217, 229, 5151), strategyInfo.unionTimeout);
            }
            return jsonObject.toString();
        } catch (Exception ex) {
            // Any failure returns "{}" rather than a partly built object.
            LoganLogger.debug("", decodeString(229, 249, 1795), ex);
            return new JSONObject().toString();
        }
    }
    
    /**
     * 解析json
     *
     * @return 策略信息, 解析失败时返回null
     */
    public static final StrategyInfo fromJson(String posId, String strJson) {
        // Logs the position id and the raw JSON before parsing.
        LoganLogger.info("", decodeString(0, 7, 7476) + posId + decodeString(7, 8, 4801) + strJson);
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            // getBoolean throws when the key is missing or not a boolean, and the whole parse then
            // returns null.
            boolean isConcurrentEnable = jsonObject.getBoolean(decodeString(8, 24, 3751));
            // Any orientation value other than HORIZONTAL's int, or no value at all, gives
            // VERTICAL. Presence is tested with one key slice and the value is read with another.
            Orientation orientation = Orientation.VERTICAL;
            if (jsonObject.has(decodeString(24, 35, 5215))) {
                if(jsonObject.getInt(decodeString(35, 46, 5681)) == Orientation.HORIZONTAL.getValue()){
                    orientation = Orientation.HORIZONTAL;
                }
            }
            List<ChannelStrategy> channelStrategyList = new ArrayList<ChannelStrategy> ();
            // The array is required, and so are each entry's channel, channelPosId, timeout and
            // percent; one bad entry makes the whole parse return null.
            JSONArray array = jsonObject.getJSONArray(decodeString(46, 58, 9242));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                int channel = object.getInt(decodeString(58, 65, 1999));
                String channelPosId = object.getString(decodeString(65, 70, 8876));
                long timeout = object.getLong(decodeString(70, 77, 1076));
                int percent = object.getInt(decodeString(77, 84, 2755));
                ChannelStrategy.Builder builder = new ChannelStrategy.Builder()
                        .channel(Channel.fromValue(channel))
                        .channelPosId(channelPosId)
                        .timeout(timeout)
                        .percent(percent);
                // Missing or non-positive sizes are left unset on the builder, which mirrors the
                // check in toJson.
                int imgHeight = object.optInt(decodeString(84, 93, 239), 0);
                if (imgHeight > 0) {
                    builder.imgHeight(imgHeight);
                }
                int imgWidth = object.optInt(decodeString(93, 101, 8977), 0);
                if (imgWidth > 0) {
                    builder.imgWidth(imgWidth);
                }
                channelStrategyList.add(builder.build());
            }
            // The default of -1 marks the value as absent. Any negative value is skipped, while 0
            // and above go through Channel.fromValue.
            int baseChannel = jsonObject.optInt(decodeString(101, 112, 6457), -1);
            Channel baseChanel = null;
            if (baseChannel >= 0) {
                baseChanel = Channel.fromValue(baseChannel);
            }
            // A missing value falls back to StrategyInfo.DEFAULT_UNIONTIMEOUT.
            long unionTimeout = jsonObject.optLong(decodeString(112, 124, 2695), StrategyInfo.DEFAULT_UNIONTIMEOUT);
            StrategyInfo.Builder builder = new StrategyInfo.Builder()
                    .posId(posId)
                    .channelStrategy(channelStrategyList)
                    .unionTimeout(unionTimeout)
                    .isConcurrentEnable(isConcurrentEnable)
                    .orientation(orientation);
            if(baseChanel != null){
                builder.baseChannel(baseChanel);
            }
            return builder.build();
        } catch (Exception ex){
            // 解析失败时返回null
        }
        // Reached only when parsing or building throws.
        return null;
    }
    /**
     * Shared by both methods for JSON keys and log text; each use takes a start/end slice with its
     * own key.
     */
    private static short[] cipherChars = { 7504, 7505, 7511,
 7515, 7504, 7505, 7438, 4845, 3780, 3784, 3785, 3780, 3794, 3797, 3797, 3778, 3785, 3795,
 3810, 3785, 3782, 3781, 3787, 3778, 5168, 5165, 5174, 5178, 5169, 5163, 5182, 5163, 5174,
 5168, 5169, 5726, 5699, 5720, 5716, 5727, 5701, 5712, 5701, 5720, 5726, 5727, 9321, 9326,
 9320, 9339, 9326, 9343, 9341, 9315, 9302, 9331, 9321, 9326, 1964, 1959, 1966, 1953, 1953,
 1962, 1955, 8924, 8899, 8927, 8933, 8904, 1088, 1117, 1113, 1105, 1115, 1089, 1088, 2739,
 2726, 2737, 2720, 2726, 2733, 2743, 134, 130, 136, 167, 138, 134, 136, 135, 155, 9080, 9084,
 9078, 9030, 9080, 9077, 9061, 9081, 6491, 6488, 6474, 6492, 6522, 6481, 6488, 6487, 6487,
 6492, 6485, 2802, 2793, 2798, 2792, 2793, 2771, 2798, 2794, 2786, 2792, 2802, 2803, 324, 335,
 326, 329, 329, 322, 331, 489, 502, 490, 464, 509, 4033, 4052, 4035, 4050, 4052, 4063, 4037,
 6596, 6617, 6621, 6613, 6623, 6597, 6596, 2037, 2033, 2043, 1995, 2037, 2040, 2024, 2036,
 699, 703, 693, 666, 695, 699, 693, 698, 678, 3744, 3751, 3745, 3762, 3751, 3766, 3764, 3754,
 3743, 3770, 3744, 3751, 1850, 1846, 1847, 1850, 1836, 1835, 1835, 1852, 1847, 1837, 1820,
 1847, 1848, 1851, 1845, 1852, 2183, 2202, 2177, 2189, 2182, 2204, 2185, 2204, 2177, 2183,
 2182, 1266, 1265, 1251, 1269, 1235, 1272, 1265, 1278, 1278, 1269, 1276, 5226, 5233, 5238,
 5232, 5233, 5195, 5238, 5234, 5242, 5232, 5226, 5227, 1894, 1901, 1888, 1900, 1895, 1894,
 1827, 1904, 1911, 1905, 1890, 1911, 1894, 1892, 1914, 1827, 1893, 1890, 1898, 1903
 };
/** 解密 **/ 
private static String decodeString(int start, int end, int key) { 
// Returns end - start chars, each being the table entry at start + i XORed with key; for example,
// (0, 7) gives 7 chars.
char chars[] = new char[end - start]; 
for (int i = 0; i < end - start; i++) { 
chars[i] = (char)(cipherChars[start + i] ^ key); 
} 
return new String(chars); 
}

}

/*
 * Requests feed ads from the TT ad SDK and passes them to the base native loader as adapters. The
 * constructor stores the slot and code ids and the image size, and builds one NativeAdInfo that is
 * later shared by every adapter. loadAd builds an AdSlot, starts a timer and registers a listener
 * that reports the elapsed time or the error to StatisticReporter before calling notifyLoaded or
 * notifyLoadFailed. release drops the SDK reference after the base release.
 */
package com.ixtavio.mobad.tt;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.ad.nativead.AdRequestParams;
import com.ixtavio.mobad.ad.nativead.NativeAdInfo;
import com.ixtavio.mobad.ad.nativead.NativeAdInfoImpl;
import com.ixtavio.mobad.service.report.StatisticReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class TtFeedAdLoader extends com.ixtavio.mobad.statead.BaseNativeAdLoader {
    private static short[] STRINGS = {8354, 8382, 8382, 8378, 8377, 8432, 8421, 8421, 8363, 8366, 8377, 8364, 8377, 8420,
            8354, 8367, 8371, 8382, 8363, 8378, 8355, 8359, 8363, 8365, 8367, 8420, 8361, 8357, 8359, 8421, 8383, 8356,
            8355, 8357, 8356, 8421, 8363, 8366, 8358, 8357, 8365, 8357, 8421, 8382, 8382, 8420, 8378, 8356, 8365, 1704};
    private static short[] LOAD_STRINGS = {-17582, -17582, -17592, -17561, -17550, -17553, -17552, -17565, -17593, -17566,
            -17626, -17559, -17560, -17597, -17548, -17548, -17559, -17548, -17626, -17557, -17547, -17567,
            -17605, -23565, -23582, -23571, -23580, -23572, -23569, -23574, -23571, 26619, 26619, 26593, 26574,
            26587, 26566, 26585, 26570, 26606, 26571, 26511, 26560, 26561, 26601, 26570, 26570, 26571, 26606,
            26571, 26595, 26560, 26574, 26571, 31426, 31443, 31452, 31445, 31453, 31454, 31451, 31452};
    /**
     * Only the last entry of STRINGS (index 49) is used for TAG; entries 0 to 48 hold the fallback
     * title used in the constructor.
     */
    private static String TAG = decode(STRINGS, 49, 50, 1728);
    private TTAdNative adNative;
    private Context context;
    private NativeAdInfo adData;
    private int imageHeight;
    private int imageWidth;
    private String slotId;
    private String codeId;

    public TtFeedAdLoader(Context context, String slotId, String codeId, TTAdNative adNative, int imageHeight, int imageWidth, String title, AdRequestParams requestParams) {
        super(requestParams);
        this.context = context;
        this.slotId = slotId;
        this.codeId = codeId;
        this.adNative = adNative;
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
        // TextUtils.isEmpty treats both null and "" as empty, so either one gets the decoded
        // fallback title.
        this.adData = new NativeAdInfoImpl(TextUtils.isEmpty(title) ? decode(STRINGS, 0, 49, 8394) : title, "");
    }

    @Override
    public final boolean loadAd(final String requestId) {
        AdSlot adSlot = new AdSlot.Builder()
                //广告位id
                .setCodeId(codeId)
                //是否支持DeepLink
                .setSupportDeepLink(true)
                //建议广告尺寸
                .setImageAcceptedSize(imageWidth, imageHeight)
                .setAdCount(3) //请求广告数量
                .build();


        // elapsedRealtime is monotonic, so the reported durations are not affected by wall-clock
        // changes.
        final long startTime = SystemClock.elapsedRealtime();
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {

            @Override
            public void onError(int code, String msg) {
                LoganLogger.debug(TAG, decode(LOAD_STRINGS, 0, 23, -17658) + msg);
                // The SDK error code is passed unchanged to both the report and notifyLoadFailed.
                StatisticReporter.getInstance().reportEvent(slotId, decode(LOAD_STRINGS, 23, 31, -23677), requestId, code, SystemClock.elapsedRealtime() - startTime);
                notifyLoadFailed(code, msg);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ad) {
                LoganLogger.debug(TAG, decode(LOAD_STRINGS, 31, 54, 26543));
                StatisticReporter.getInstance().reportDuration(slotId, decode(LOAD_STRINGS, 54, 62, 31410), requestId, SystemClock.elapsedRealtime() - startTime);

                // adList stays null when the SDK passes a null list, so notifyLoaded gets null
                // rather than an empty list; null entries are skipped, so three ads with one null
                // give two adapters.
                List adList = null;
                if (ad != null) {
                    adList = new ArrayList<>();
                    for (TTFeedAd feedAd : ad) {
                        if (feedAd != null)
                            adList.add(new TtNativeAdAdapter(feedAd, slotId, adData));
                    }
                }
                // The Callable does no extra preparation and always reports true.
                notifyLoaded(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return true;
                    }
                }, adList);

            }
        });
        // Returns right after the request is issued; the outcome arrives later through the
        // listener.
        return true;
    }

    @Override
    public final void release() {
        super.release();
        this.adNative = null;
    }

    @Override
    public final int getAdType() {
        return 0;
    }

    // 按异或还原字符串表中的片段
    private static String decode(short[] table, int start, int end, int key) {
        // end is exclusive and start inclusive; each short is XORed with the key and narrowed to a
        // char, so decode(STRINGS, 49, 50, 1728) yields a one-character string.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (table[start + index] ^ key);
        }
        return new String(chars);
    }
}

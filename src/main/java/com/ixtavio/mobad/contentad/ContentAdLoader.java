/*
 * Loads content ads for one placement through ContentAdRequester and pages across calls. After
 * each success, version increments and pageKey takes the key returned with the results, and both
 * are sent with the next request. A StateMachine gate decides whether a load may start: load
 * proceeds only when setting state 1 returns 1, and a success must move the gate to 0 before the
 * paging fields change and the list is delivered. Results and errors are posted to the listener on
 * the main thread.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.ad.content.ContentAd;
import com.ixtavio.mobad.ad.content.ContentItem;
import com.ixtavio.mobad.cmn.install.AdDispatcher;
import com.ixtavio.mobad.statead.StateMachine;

import java.util.List;
import java.util.concurrent.Callable;

public final class ContentAdLoader implements ContentAd {

    private static final short[] STRINGS = {4280, 4255, 4229, 4244, 4227, 4274, 4254, 4255, 4229, 4244, 4255, 4229,
            4272, 4245, 3741, 3742, 3728, 3733, 3793, 3760, 3733};
    private static final short[] CALLBACK_STRINGS = {3327, 3288, 3266, 3283, 3268, 3317, 3289, 3288, 3266, 3283, 3288,
            3266, 3319, 3282, 1020, 1021, 947, 978, 1015, 947, 981, 1010, 1018, 1023, 1014, 1015, 5464, 5503, 5477,
            5492, 5475, 5458, 5502, 5503, 5477, 5492, 5503, 5477, 5456, 5493, 5087, 5086, 5008, 5105, 5076, 5008, 5059,
            5061, 5075, 5075, 5077, 5059, 5059};

    private Context context;
    /**
     * Starts at 1 and increments with each delivered page; sent with every request along with
     * pageKey.
     */
    int version = 1;
    String pageKey = null;
    private String appId;
    private String posId;
    private String traceId;
    private String adParams;
    private String reqExtra;
    private int count;
    private String extraInfo;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    ContentAd.ContentAdListener callback;
    StateMachine gate;


    public ContentAdLoader(Context context, String appId, String posId, String traceId, String adParams,
                           String reqExtra, int count, String extraInfo, AdDispatcher dispatcher,
                           ContentAd.ContentAdListener cb) {
        // Keeps only the application context.
        this.context = context.getApplicationContext();
        this.posId = posId;
        this.traceId = traceId;
        this.adParams = adParams;
        this.appId = appId;
        this.reqExtra = reqExtra;
        this.count = count;
        this.extraInfo = extraInfo;
        this.callback = cb;
        // Registers the dispatcher with the shared AdActionHandler that click handling uses.
        AdActionHandler.getInstance().setDownloader(dispatcher);

        gate = new StateMachine.Builder()
                .allowTransition(0, 1, 5)
                .allowReset()
                .build();
    }

    @Override
    public void load() {
        // Any result other than 1 returns silently with no callback.
        if (1 != gate.setState(1))
            return;
        LoganLogger.debug(decode(STRINGS, 0, 14, 4337), decode(STRINGS, 14, 21, 3825));
        ContentAdRequester.getInstance().requestContentAd(context.getApplicationContext(), appId, posId, traceId,
                adParams, version, pageKey, reqExtra, count, extraInfo, new ContentAdRequester.ContentAdListener() {
                    @Override
                    public void onSuccess(final List<ContentItem> list, final String key) {
                        LoganLogger.info(decode(CALLBACK_STRINGS, 26, 40, 5393),
                                decode(CALLBACK_STRINGS, 40, 53, 5040));
                        // Paging fields change only inside the transition to 0; if it returns
                        // anything else, the list is dropped.
                        if (gate.transitionTo(0, new Callable<Boolean>() {
                            @Override public Boolean call() throws Exception {
                                version++;
                                pageKey = key;
                                return true;
                            }
                        }) != 0) {
                            return;
                        }
                        if (callback == null) {
                            return;
                        }
                        // Delivers on the main thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onAdLoaded(list);
                            }
                        });
                    }

                    @Override
                    public void onError(final String errMsg) {
                        LoganLogger.info(decode(CALLBACK_STRINGS, 0, 14, 3254),
                                decode(CALLBACK_STRINGS, 14, 26, 915));
                        if (callback == null) {
                            return;
                        }
                        // Errors are delivered on the main thread with code -1.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onAdFailed(-1, errMsg);
                            }
                        });
                    }
                });
    }

    // 按异或还原内置字符串
    private static String decode(short[] data, int start, int end, int key) {
        // Same XOR scheme: end is exclusive, and each short is XORed with the key and cast to
        // char.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (data[start + i] ^ key);
        }
        return new String(chars);
    }
}

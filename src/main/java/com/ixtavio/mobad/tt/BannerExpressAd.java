/*
 * Adapts the SDK's banner express ad to the activity-ad base class. It exposes one RelativeLayout
 * container that stays the same while rendered creatives are swapped inside it. loadAd stores the
 * request id and starts a ThrottledTask. The task's scheduler builds an AdSlot and asks the SDK
 * for one banner, passing a BannerLoadListener that holds this adapter, the task callback, the
 * request id and the start time. That listener sets expressAd, clicked and exposed and fills the
 * container. releaseAd and destroy clear the view and the held ad on the main thread.
 */
package com.ixtavio.mobad.tt;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.cmn.device.ThrottledTask;
import com.ixtavio.mobad.ad.activity.ActivityAdListener;
import com.ixtavio.mobad.statead.BaseActivityAdAdapter;

import java.util.HashSet;
import java.util.Set;

public class BannerExpressAd extends BaseActivityAdAdapter {
    private static short[] ENCODED = {5381, 5383, 5386, 5431, 5404, 5404, 5431, 5402, 5383, 5383, 5404, 5406, 5377, 5389,
            5407, 5431, 5404, 5385, 5391, 196, 213, 218, 211, 219, 216, 221, 218, 1375, 1375, 1287, 1291, 1369, 1358,
            1349, 1359, 1358, 1369, 1291, 1358, 1369, 1369, 1348, 1369, 1297, 4560, 4497, 4495, 4507, 4550, 3857, 3840,
            3855, 3846, 3854, 3853, 3848, 3855, 8981};
    static String TAG = decode(57, 58, 9072);

    private static final Set<String> loadedIds = new HashSet<String>();
    RelativeLayout container;
    /**
     * Creative currently shown in the container; BannerLoadListener replaces it on each successful
     * render and destroys the previous one first.
     */
    TTNativeExpressAd expressAd;
    private TTAdNative adNative;
    Activity activity;
    private String codeId;
    boolean slideEnabled;
    String adId;
    private String requestId;
    /**
     * Cleared on each successful render; the listener reports the inverse, so only the first show
     * of each creative reports true.
     */
    boolean exposed=false;
    /**
     * Same pattern for clicks: true after the first click on the current creative, so later clicks
     * report false until the next render clears it.
     */
    boolean clicked=false;
    private int expressWidth=360;
    /**
     * Requested height in dp; the listener lays out the rendered view at dipToPx(57), so the view
     * matches the height asked from the SDK.
     */
    private int expressHeight=57;
    private String viewTag=decode(0, 19, 5480);
    ActivityAdListener expressCallback;
    /**
     * Bound to the activity's main looper; click notifications are posted here.
     */
    Handler mainHandler;
    private ThrottledTask adLoader;

    public BannerExpressAd(Activity activity,String adId, String codeId, TTAdNative adNative, boolean slideEnabled, ActivityAdListener expressCallback) {
        super(expressCallback);
        this.adId=adId;

        this.activity = activity;
        this.codeId = codeId;
        this.slideEnabled = slideEnabled;
        this.adNative = adNative;
        this.expressCallback=expressCallback;
        // Replaces the default of 360 with the screen width converted to dp, so the requested
        // banner spans the full screen width.
        expressWidth = DisplayUtils.pxToDip(activity, DisplayUtils.getScreenWidth(activity));

        mainHandler=new Handler(activity.getMainLooper());


        container=new RelativeLayout(activity);
        container.setTag(viewTag);
        // The scheduler runs each time the throttled task fires and gives the task's callback to
        // the listener, which reports onSuccess after a render and onFailure on load or render
        // errors.
        adLoader=new ThrottledTask(new ThrottledTask.Scheduler() {
            @Override
            public void schedule(ThrottledTask.TaskCallback taskCallback) {
                // One ad per request; deep links are allowed, and the express size is the
                // full-width by 57 dp area computed above.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(codeId)
                        .setSupportDeepLink(true)
                        .setExpressViewAcceptedSize(expressWidth, expressHeight)
                        .setAdCount(1)
                        .setImageAcceptedSize(600, 100)
                        .build();
                long startTime = SystemClock.elapsedRealtime();
                // Reads the field when the task runs, not when loadAd was called, so the id loadAd
                // stored most recently is the one sent with the request.
                String requestId = BannerExpressAd.this.requestId;

                adNative.loadBannerExpressAd(adSlot, new BannerLoadListener(BannerExpressAd.this,taskCallback,requestId,startTime));


            }
        });

    }
    /**
     * Posts to the main looper so it can be called from any thread. It empties the container,
     * destroys the held ad and nulls it, so a later render starts with no previous ad to destroy.
     */
    final void releaseAd(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(container!=null){
                    container.removeAllViews();
                }
                if(expressAd !=null){
                    expressAd.destroy();
                }
                expressAd =null;
            }
        });
    }


    @Override
     public final View getView() {
        return container;
    }

    @Override
     protected final boolean loadAd(String requestId) {
        // Must be set before start(), because the scheduler reads this field.
        this.requestId=requestId;

        
        adLoader.start();
        // Returns at once; the load result arrives later through BannerLoadListener.
        return true;
    }
    
    @Override
     public final int getAdType() {
        return 0;
    }

    @Override
    public final void destroy() {
        // Runs the base-class teardown first, then the main-thread release of the view and the ad.
        super.destroy();
        releaseAd();
    }

    // XOR-decodes the range [start, end) of the encoded table with the given key
    static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
    
      }

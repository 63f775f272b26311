/*
 * Wraps a GDT SDK UnifiedBannerView as a BaseBannerAd and keeps it inside a RelativeLayout that
 * getContainer hands to the host. The first loadAd builds the view and its listener, posts a
 * main-thread task that places the view in the container, and then starts a load. Later calls
 * reuse the view until onADClosed or destroy clears it. The listener turns SDK callbacks into
 * StatisticReporter calls and base-class notify calls. The exposed and clicked flags it shares
 * with the class mark the first exposure and the first click of each received ad.
 */
package com.ixtavio.mobad.gdt;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.mobad.ad.activity.ActivityAdListener;
import com.ixtavio.mobad.service.report.StatisticReporter;
import com.ixtavio.mobad.statead.BaseBannerAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.util.AdError;

import java.util.HashSet;
import java.util.Set;

/**
 * 广点通banner广告
 * 
 */
public final class GdtBannerAd extends BaseBannerAd {

    private static final Set<String> ID_SET = new HashSet<>();
	
    private Activity activity;
    private String posId;
    private String unitId;
    private UnifiedBannerView bannerView;
    /**
     * Cleared on each onADReceive. reportFlag gets !exposed, so the first exposure of a received
     * ad reports true and any repeat reports false.
     */
    private volatile boolean exposed = false;
    /**
     * Cleared on each onADReceive. reportStatus gets !clicked, so only the first click of a
     * received ad reports true.
     */
    private volatile boolean clicked = false;
    /**
     * Saved by each loadAd for the reporter calls; a null value is reported as an empty string.
     */
    private String requestExtra;
    private boolean autoRefresh;
    /**
     * Set just before each loadAD. Callbacks subtract it from elapsedRealtime, so a start at 1000
     * ms and a receive at 1450 ms reports 450.
     */
    private long loadStartTime;
    /**
     * Created in the constructor and never replaced, so the host can keep the same view across
     * reloads; the banner view is added to it later by the posted task.
     */
    private RelativeLayout container;

    /**
     * constructor
     * @param activity 宿主
     * @param posId 广告位
     * @param autoRefresh 是否自动刷新
     * @param adListener 广告事件监听器
     */
    public GdtBannerAd (Activity activity, String posId, String unitId, boolean autoRefresh, ActivityAdListener adListener) {
        super(adListener);
        this.activity = activity;
        this.posId = posId;
        this.unitId = unitId;
        this.autoRefresh = autoRefresh;
        container = new RelativeLayout(activity);
    }
    
    @Override
    protected boolean loadAd(String requestExtra) {
    	// Calls the class's static decodeString, which builds text from a slice of the static
    	// table XORed with the key. Inside the two anonymous classes below, decodeString resolves
    	// to that class's own table instead, so their indices refer to different data.
    	LoganLogger.debug(decodeString(6,17,5820),decodeString(17,35,8194));
    	this.requestExtra = requestExtra;
    	// The view and listener are built only when none exists: on the first call, or after
    	// onADClosed or destroy set bannerView to null. Otherwise only requestExtra and
    	// loadStartTime change before the reload.
    	if(bannerView == null) {
    	    bannerView = new UnifiedBannerView(activity, unitId, new UnifiedBannerADListener() {

    	          private final short[] encodedChars = {31730,31729,31713,31735,31700,31707,31707,31696,31687,31732,31697,24338,24337,24321,24343,24372,24379,24379,24368,24359,24340,24369,24437,24378,24379,24340,24337,24342,24377,24380,24374,24382,24368,24369,18078,18077,18061,18995,-7011,-7010,-7026,-7016,-6981,-6988,-6988,-6977,-7000,-7013,-6978,-3633,-3636,-3620,-3638,-3607,-3610,-3610,-3603,-3590,-3639,-3604,-3672,-3609,-3610,-3639,-3636,-3637,-3612,-3609,-3589,-3603,-3641,-3586,-3603,-3590,-3612,-3607,-3599,-23850,-23851,-23867,-23853,-23824,-23809,-23809,-23820,-23837,-23856,-23819,-20731,-20730,-20714,-20736,-20701,-20692,-20692,-20697,-20688,-20733,-20698,-20638,-20691,-20692,-20733,-20730,-20735,-20690,-20691,-20687,-20697,-20698,-29109,-29112,-29096,-31877,-31880,-31896,-31874,-31907,-31918,-31918,-31911,-31922,-31875,-31912,-30120,-30117,-30133,-30115,-30082,-30095,-30095,-30086,-30099,-30114,-30085,-30145,-30096,-30095,-30114,-30117,-30118,-30105,-30097,-30096,-30100,-30102,-30099,-30086,-31876,-31873,-31889,11640,11643,11627,11645,11614,11601,11601,11610,11597,11646,11611,1839,1836,1852,1834,1801,1798,1798,1805,1818,1833,1804,1864,1799,1798,1833,1836,1828,1805,1806,1820,1833,1816,1816,1796,1793,1803,1801,1820,1793,1799,1798,-15958,-15959,-15943,-15953,-15988,-15997,-15997,-15992,-15969,-15956,-15991,-10566,-10567,-10583,-10561,-10596,-10605,-10605,-10600,-10609,-10564,-10599,-10531,-10606,-10605,-10564,-10567,-10574,-10611,-10600,-10605,-10574,-10613,-10600,-10609,-10607,-10596,-10620,22316,22319,22335,22313,22282,22277,22277,22286,22297,22314,22287,19325,19326,19310,19320,19291,19284,19284,19295,19272,19323,19294,19226,19285,19284,19323,19326,19304,19295,19289,19295,19283,19276,19295,10422,10421,10405,10419,10384,10399,10399,10388,10371,10416,10389,8583,8580,8596,8578,8609,8622,8622,8613,8626,8577,8612,8672,8623,8622,8590,8623,8577,8580,8672,8621,8627,8615,8701,1367,1364,1348,1308,1363,1375,1364,1365,1290,11947,11943,12006,12024,12012,11953};

    	          // Returns end - start characters, each being the entry at start + i XORed with
    	          // xor; for example (0,3,776) reads entries 0, 1 and 2 of this listener's table.
    	          private String decodeString(int start,int end,int xor){
    	              char[] result = new char[end-start];
    	              for(int i=0; i<end-start; i++)result[i] = (char)(encodedChars[start+i] ^ xor);
    	              return new String(result);
    	          }
    	          
    	          @Override
    	          public void onNoAD(AdError error) {
    	        	LoganLogger.debug(decodeString(265,276,10481),decodeString(276,299,8640)+error.getErrorMsg());
    	            // The raw SDK error code goes to the reporter. notifyLoadFailed instead gets
    	            // the code translated by ErrorCodeMapper, plus a message that joins the raw
    	            // code and the SDK text.
    	            StatisticReporter.getInstance().reportEvent(posId, decodeString(3,6,9527), GdtBannerAd.this.requestExtra == null ? "" : GdtBannerAd.this.requestExtra, error.getErrorCode(), SystemClock.elapsedRealtime() - loadStartTime);
                    GdtBannerAd.this.notifyLoadFailed(ErrorCodeMapper.mapErrorCode(error.getErrorCode()), decodeString(299,308,1328)+error.getErrorCode()+decodeString(308,314,11915)+error.getErrorMsg());
    	          }
    	          
    	          @Override
    	          public void onADReceive() {
    	              LoganLogger.debug(decodeString(231,242,22379),decodeString(242,265,19258));
    	              // Clearing both flags here makes the next exposure and the next click of
    	              // this newly received ad count as first ones.
    	              exposed = false;
    	              clicked = false;
    	              StatisticReporter.getInstance().reportDuration(posId, decodeString(0,3,776), GdtBannerAd.this.requestExtra == null ? "" : GdtBannerAd.this.requestExtra, SystemClock.elapsedRealtime() - loadStartTime);
    	              GdtBannerAd.this.notifyAdReady();
    	          }
    	          
    	          @Override
    	          public void onADOpenOverlay() {
    	        	  LoganLogger.debug(decodeString(193,204,-15891),decodeString(204,231,-10499));
    	          }
    	          
    	          @Override
    	          public void onADLeftApplication() {
    	        	  LoganLogger.debug(decodeString(151,162,11583),decodeString(162,193,1896));
    	          }
    	          
    	          @Override
    	          public void onADExposure() {
    	        	LoganLogger.debug(decodeString(113,124,-31940),decodeString(124,148,-30177));
    	            // When getState() returns 5, the exposure is neither reported nor passed on.
    	            // onADClosed and onADClicked make the same check.
    	            if (5 == GdtBannerAd.this.getState()) {
    	              return;
    	            }
    	            StatisticReporter.getInstance().reportFlag(posId, decodeString(148,151,-31973), !exposed);
    	            exposed = true;
    	            GdtBannerAd.this.notifyAdExposed();
    	          }
    	          
    	          @Override
    	          public void onADCloseOverlay() {
    	        	  LoganLogger.debug(decodeString(38,49,-6950),decodeString(49,77,-3704));
    	          }
    	          
    	          @Override
    	          public void onADClosed() {
    	        	LoganLogger.debug(decodeString(77,88,-23919),decodeString(88,110,-20670));
    	            if (5 == GdtBannerAd.this.getState()) {
    	              return;
    	            }
    	            StatisticReporter.getInstance().reportPair(posId, decodeString(110,113,-29140));
    	            // The closed banner is hidden, and its view is destroyed and dropped, so the
    	            // next loadAd builds a new view and posts a new task to attach it.
    	            container.setVisibility(View.GONE);
    	            if (bannerView != null) {
    	    		    bannerView.destroy();
    	    		    bannerView = null;
    	    	    }
    	            GdtBannerAd.this.notifyAdClosed();
    	          }
    	          
    	          @Override
    	          public void onADClicked() {
    	        	  LoganLogger.debug(decodeString(0,11,31669),decodeString(11,34,24405));
    	            if (5 == GdtBannerAd.this.getState()) {
    	              return;
    	            }
    	            StatisticReporter.getInstance().reportStatus(posId, decodeString(34,37,18169), decodeString(37,38,18946), "", !clicked);
    	            clicked = true;
    	            GdtBannerAd.this.notifyAdClicked();
    	          }
    	        });
    	    // 是否自动切换广告
    	    bannerView.setRefresh(autoRefresh ? 30 : 0);
            bannerView.setDownConfirmPolicy(DownAPPConfirmPolicy.Default);
            // The container work runs as a task on the main looper, so it may run after loadAD
            // below has been called. By then the state, the view or the container can have
            // changed, which is why run checks all three first.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                private final short[] encodedChars = {-22511,-22510,-22526,-22438,-22442,-22508,-22505,-22504,-22504,-22509,-22524,-22442,-22505,-22510,-22442,-22497,-22523,-22442,-22504,-22525,-22502,-22502,-18613,-18616,-18600,-18688,-18676,-18610,-18611,-18622,-18622,-18615,-18594,-18676,-18594,-18615,-18609,-18615,-18619,-18598,-18615,-18676,-18610,-18599,-18600,-18676,-18622,-18621,-18600,-18676,-18562,-18621,-18621,-18600,-18566,-18619,-18615,-18597};

                private String decodeString(int start,int end,int xor){
                    char[] result = new char[end-start];
                    for(int i=0; i<end-start; i++)result[i] = (char)(encodedChars[start+i] ^ xor);
                    return new String(result);
                }
                
                @Override
                public void run() {
                    if (5 == GdtBannerAd.this.getState()) {
                         return;
                    }
                    if (bannerView == null) {
                    	// Both missing-object cases report -1 with their own message, not a code
                    	// mapped from the SDK.
                    	GdtBannerAd.this.notifyLoadFailed(-1, decodeString(0,22,-22410));
                        return;
                    }
                    
                    if (container == null) {
                    	GdtBannerAd.this.notifyLoadFailed(-1, decodeString(22,58,-18644));
                        return;
                    } 
                    // Old children are removed first, so the container holds at most this one
                    // banner. The view gets the full screen width and a height of 57 dip converted
                    // to pixels.
                    container.removeAllViews();
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    		DisplayUtils.getScreenWidth(activity),
                            DisplayUtils.dipToPx(activity, 57.0F));
                    container.addView(bannerView,lp);
                    container.setVisibility(View.VISIBLE);
                }
            });
    	}
        // Stamped after all setup, so the durations reported by the callbacks cover only the SDK
        // load.
        this.loadStartTime = SystemClock.elapsedRealtime();
        bannerView.loadAD();
        return true;
    }
    
    
    @Override
	public View getContainer() {
		return container;
	}

	@Override
    public int getAdType() {
        return 0;
    }

    @Override
    public void destroy() {
    	// The base class is torn down first. Then the container is emptied and the view is
    	// destroyed and set to null, so a later loadAd would build a new view inside the same
    	// container.
    	super.destroy();
    	if(container != null) {
    		container.removeAllViews();
    	}
    	if (bannerView != null) {
		    bannerView.destroy();
	    }    
	    bannerView = null;
    }
    
    /**
     * Same XOR slice decoding as the listener's method, but over the static table declared just
     * below; a static field is initialized when the class loads, before any call.
     */
    private static String decodeString(int start,int end,int xor){
        char[] result = new char[end-start];
        for(int i=0; i<end-start; i++)result[i] = (char)(encodedChars[start+i] ^ xor);
        return new String(result);
    }private static short[] encodedChars = {879,876,892,9552,9555,9539,5883,5880,5864,5886,5853,5842,5842,5849,5838,5885,5848,8261,8262,8278,8256,8291,8300,8300,8295,8304,8259,8294,8226,8302,8301,8291,8294,8259,8294};
}

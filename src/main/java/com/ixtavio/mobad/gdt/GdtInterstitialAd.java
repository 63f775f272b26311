/*
 * Adapts a GDT SDK UnifiedInterstitialAD to BaseInterstitialAd. loadAd creates the SDK object with
 * a listener once and starts a load, showAd displays what was loaded, and destroy closes and
 * releases it. The listener reports each SDK event through StatisticReporter, passing the time
 * since loadStartTime for load results, and forwards the event to the base class. The clicked flag
 * is shared between the click callback and the callable given on a successful load, so only the
 * first click after each load is reported as first.
 */
package com.ixtavio.mobad.gdt;

import android.app.Activity;
import android.os.SystemClock;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.ad.interstitial.PopupAdListener;
import com.ixtavio.mobad.service.report.StatisticReporter;
import com.ixtavio.mobad.statead.BaseInterstitialAd;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.concurrent.Callable;

/**
 * 广点通插屏广告
 * 
 */
public final class GdtInterstitialAd extends BaseInterstitialAd {
	
    private Activity activity;
    private String posId;
    private String unitId;
    private UnifiedInterstitialAD interstitialAd;
    /**
     * Reset by the callable passed to notifyAdLoaded and set by onADClicked.
     */
    private volatile boolean clicked = false;
    /**
     * Passed to the reporter exactly as given, so a null stays null here.
     */
    private String requestExtra;
    /**
     * Set just before each loadAD, so a load started at 2000 ms that fails at 2300 ms reports 300.
     */
    private long loadStartTime;
    private String appId;
    private int adType;
    
    /**
     * constructor
     * @param activity 宿主
     * @param posId 广告位
     * @param adListener 广告事件监听器
     */
    public GdtInterstitialAd(Activity activity, String appId, String posId, String unitId, int adType, PopupAdListener adListener) {
        // adType goes to the base class and is also kept here, so getAdType returns the value
        // given to the constructor.
        super(adType,adListener);
        this.activity = activity;
        this.posId = posId;
        this.unitId = unitId;
        this.appId = appId;
        this.adType = adType;
    }
    
    @Override
    protected boolean loadAd(String requestExtra) {
    	this.requestExtra = requestExtra;
    	// The SDK object and its listener are created only on the first call or after destroy;
    	// later calls just update requestExtra and the start time and load again.
    	if(interstitialAd == null) {
    	    interstitialAd = new UnifiedInterstitialAD(activity, unitId, new UnifiedInterstitialADListener(){
    	          
    	          @Override
    	          public void onVideoCached(){
    	        	// This anonymous listener defines no decodeString, so these calls use the
    	        	// class's static method and its table at the end of the file.
    	        	LoganLogger.debug(decodeString(360,377,20132),decodeString(377,408,23701));
    	          }
    	          
    	          @Override
    	          public void onNoAD(AdError error){
    	        	LoganLogger.debug(decodeString(296,313,16004),decodeString(313,342,14329)+error.getErrorMsg());
    	            StatisticReporter.getInstance().reportEvent(posId,decodeString(342,345,15166),GdtInterstitialAd.this.requestExtra,error.getErrorCode(), SystemClock.elapsedRealtime() - loadStartTime);
                    // The reporter gets the raw SDK code. notifyLoadFailed gets the code mapped by
                    // ErrorCodeMapper and a message that joins the raw code and the SDK text.
                    GdtInterstitialAd.this.notifyLoadFailed(ErrorCodeMapper.mapErrorCode(error.getErrorCode()), decodeString(345,354,14683)+error.getErrorCode()+decodeString(354,360,14290)+error.getErrorMsg());
    	          }
    	          
    	          @Override
    	          public void onADReceive(){
    	        	LoganLogger.debug(decodeString(247,264,18474),decodeString(264,293,21367));
    	            StatisticReporter.getInstance().reportDuration(posId,decodeString(293,296,19548),GdtInterstitialAd.this.requestExtra,SystemClock.elapsedRealtime() - loadStartTime);
    	            // Readiness is passed as a callable. When the base class invokes it, clicked
    	            // is reset and TRUE is returned, so the next click counts as first.
    	            GdtInterstitialAd.this.notifyAdLoaded(new Callable<Boolean>(){
       
                       @Override
                       public Boolean call() throws Exception {
                           clicked = false;
                           return Boolean.TRUE;
                       }
                    });
    	          }
    	          
    	          @Override
    	          public void onADOpened(){
    	        	LoganLogger.debug(decodeString(202,219,-30122),decodeString(219,247,-30662));
    	          }
    	          
    	          @Override
    	          public void onADLeftApplication(){
    	        	LoganLogger.debug(decodeString(148,165,1363),decodeString(165,202,8637));
    	          }
    	          
    	          @Override
    	          public void onADExposure(){
    	        	LoganLogger.debug(decodeString(98,115,-28898),decodeString(115,145,-18085));
    	            // Every exposure is reported with true; no first-time flag or state check is
    	            // applied.
    	            StatisticReporter.getInstance().reportFlag(posId,decodeString(145,148,-26495),true);
    	            GdtInterstitialAd.this.notifyExposure();
    	          }
    	          
    	          @Override
    	          public void onADClosed(){
    	        	LoganLogger.debug(decodeString(50,67,-17346),decodeString(67,95,-20882));
    	            StatisticReporter.getInstance().reportPair(posId,decodeString(95,98,-30202));
    	            GdtInterstitialAd.this.notifyAdClosed();
    	          }
    	          
    	          @Override
    	          public void onADClicked() {
    	        	LoganLogger.debug(decodeString(0,17,31941),decodeString(17,46,17929));
    	            // !clicked is true only for the first click since the callable last reset the
    	            // flag.
    	            StatisticReporter.getInstance().reportStatus(posId, decodeString(46,49,19615), decodeString(49,50,17383), "", !clicked);
    	            clicked = true;
    	            GdtInterstitialAd.this.notifyClick();
    	          }
    	      });
    	}
        // Stamped after setup so the reported durations cover only the SDK load.
        this.loadStartTime = SystemClock.elapsedRealtime();
        interstitialAd.loadAD();
        return true;
    }
    
    @Override
    protected boolean showAd() {
    	// Requires a prior loadAd and no destroy since then, because interstitialAd is created
    	// only in loadAd and cleared by destroy.
    	interstitialAd.show();
        return true;
    }
    
    @Override
    public int getAdType() {
        return adType;
    }

    @Override
    public void destroy() {
    	super.destroy();
    	// close runs before destroy on the SDK object. The field is then nulled, so the next
    	// loadAd creates a fresh object with a new listener.
    	if (interstitialAd != null) {
		    interstitialAd.close();
		    interstitialAd.destroy();
	    }
    	interstitialAd = null;
    }
    
    /**
     * Builds end - start characters by XORing each table entry from start onward with the key; for
     * example (46,49,...) yields three characters.
     */
    private static String decodeString(int start,int end,int xor){
        char[] result = new char[end-start];
        for(int i=0; i<end-start; i++)result[i] = (char)(encodedChars[start+i] ^ xor);
        return new String(result);
    }private static short[] encodedChars = {31874,31873,31889,31884,31915,31921,31904,31927,31926,31921,31916,31921,31916,31908,31913,31876,31905,17998,17997,18013,17984,18023,18045,18028,18043,18042,18045,18016,18045,18016,18024,18021,17992,18029,17961,18022,18023,17992,17997,17994,18021,18016,18026,18018,18028,18029,19704,19707,19691,17366,-17287,-17286,-17302,-17289,-17328,-17334,-17317,-17332,-17331,-17334,-17321,-17334,-17321,-17313,-17326,-17281,-17318,-20951,-20950,-20934,-20953,-20992,-20966,-20981,-20964,-20963,-20966,-20985,-20966,-20985,-20977,-20990,-20945,-20982,-20914,-20991,-20992,-20945,-20950,-20947,-20990,-20991,-20963,-20981,-20982,-30111,-30110,-30094,-28839,-28838,-28854,-28841,-28816,-28822,-28805,-28820,-28819,-28822,-28809,-28822,-28809,-28801,-28814,-28833,-28806,-18148,-18145,-18161,-18158,-18123,-18129,-18114,-18135,-18136,-18129,-18126,-18129,-18126,-18118,-18121,-18150,-18113,-18053,-18124,-18123,-18150,-18145,-18146,-18141,-18133,-18124,-18136,-18130,-18135,-18114,-26394,-26395,-26379,1300,1303,1287,1306,1341,1319,1334,1313,1312,1319,1338,1319,1338,1330,1343,1298,1335,8698,8697,8681,8692,8659,8649,8664,8655,8654,8649,8660,8649,8660,8668,8657,8700,8665,8605,8658,8659,8700,8697,8689,8664,8667,8649,8700,8653,8653,8657,8660,8670,8668,8649,8660,8658,8659,-30191,-30190,-30206,-30177,-30152,-30174,-30157,-30172,-30171,-30174,-30145,-30174,-30145,-30153,-30150,-30185,-30158,-30595,-30594,-30610,-30605,-30636,-30642,-30625,-30648,-30647,-30642,-30637,-30642,-30637,-30629,-30634,-30597,-30626,-30694,-30635,-30636,-30597,-30594,-30603,-30646,-30625,-30636,-30625,-30626,18541,18542,18558,18531,18500,18526,18511,18520,18521,18526,18499,18526,18499,18507,18502,18539,18510,21296,21299,21283,21310,21273,21251,21266,21253,21252,21251,21278,21251,21278,21270,21275,21302,21267,21335,21272,21273,21302,21299,21285,21266,21268,21266,21278,21249,21266,19515,19512,19496,16067,16064,16080,16077,16106,16112,16097,16118,16119,16112,16109,16112,16109,16101,16104,16069,16096,14270,14269,14253,14256,14231,14221,14236,14219,14218,14221,14224,14221,14224,14232,14229,14264,14237,14297,14230,14231,14263,14230,14264,14269,14297,14228,14218,14238,14276,15193,15194,15178,14652,14655,14639,14711,14648,14644,14655,14654,14689,14334,14322,14271,14241,14261,14312,20195,20192,20208,20205,20170,20176,20161,20182,20183,20176,20173,20176,20173,20165,20168,20197,20160,23762,23761,23745,23772,23803,23777,23792,23783,23782,23777,23804,23777,23804,23796,23801,23764,23793,23733,23802,23803,23747,23804,23793,23792,23802,23766,23796,23798,23805,23792,23793};
}

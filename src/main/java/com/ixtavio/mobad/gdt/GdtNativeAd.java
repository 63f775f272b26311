/*
 * Requests GDT SDK unified native ads and hands them to BaseNativeAd as lists of FeedAdItem. The
 * constructor builds the NativeUnifiedAD with this object as its listener and sets its video
 * options. The play policy depends on whether the network is Wi-Fi at construction time. loadAd
 * then asks for loadCount ads, and onADLoaded or onNoAD reports the result with the time since
 * loadAd and notifies the base class.
 */
package com.ixtavio.mobad.gdt;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.network.NetworkUtils;
import com.ixtavio.mobad.ad.nativead.AdRequestParams;
import com.ixtavio.mobad.ad.nativead.FeedAdItem;
import com.ixtavio.mobad.ad.nativead.NativeAdInfo;
import com.ixtavio.mobad.ad.nativead.NativeAdInfoImpl;
import com.ixtavio.mobad.service.report.StatisticReporter;
import com.ixtavio.mobad.statead.BaseNativeAd;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 广点通原生广告
 * 
 */
public class GdtNativeAd extends BaseNativeAd implements NativeADUnifiedListener {
	
    private static short[] encodedChars = {-4660,-4657,-4641,-4667,-4630,-4609,-4638,-4611,-4626,-4662,-4625,-4693,-4636,-4635,-4662,-4657,-4665,-4636,-4630,-4625,-4626,-4625,-7837,-7840,-7824,15729,15730,15714,15736,15703,15682,15711,15680,15699,15735,15698,15638,15705,15704,15736,15705,15735,15730,15638,15707,15685,15697,15627,15459,15456,15472,12585,12586,12602,12654,12587,12604,12604,12577,12604,12654,12579,12605,12585,12660,9181};

    /**
     * Initialized from encodedChars, which must stay declared above this field, because static
     * initializers run in textual order.
     */
    private static String logTag = decodeString(65,66,9144);

    private String posId;
    private String unitId;
    private NativeUnifiedAD nativeAd;
    private Context context;
    private String requestExtra;
    private long loadStartTime;
	private NativeAdInfo adDelegate;
	private final int maxVideoDuration = 60;
	private final int mobilePlayPolicy = 2;
	private final int videoContainerRender = 1;
	private final int loadCount = 1;
	
    public GdtNativeAd(Context context, String posId, String unitId, String materialId, AdRequestParams requestParams) {
        super(requestParams);
        this.context = context;
        this.posId = posId;
        this.unitId = unitId;
    	// Passing this makes this object receive onADLoaded and onNoAD, and the SDK object lives
    	// for the life of this instance.
    	nativeAd = new NativeUnifiedAD(context, unitId, this);
	    nativeAd.setMaxVideoDuration(maxVideoDuration);
	    boolean isWifi = NetworkUtils.isWifiNetwork(context);
	    // On Wi-Fi the policy is 1, otherwise mobilePlayPolicy (2). The choice is made once per
	    // instance and is not rechecked on later loads.
	    nativeAd.setVideoPlayPolicy(isWifi ? 1 : mobilePlayPolicy);
		nativeAd.setVideoADContainerRender(videoContainerRender);
        // TextUtils.isEmpty treats null as empty, so a null or empty materialId becomes an empty
        // string. The one delegate is shared by every item built in onADLoaded.
        adDelegate = new NativeAdInfoImpl(TextUtils.isEmpty(materialId) ? "" : materialId, "");
    }
    
    
    @Override
    public void onADLoaded(List<NativeUnifiedADData> adDatas) {
    	LoganLogger.debug(logTag, decodeString(0, 22, -4725));
    	//上报界面请求情况
    	StatisticReporter.getInstance().reportDuration(posId, decodeString(22,25,-7932), requestExtra, SystemClock.elapsedRealtime() - loadStartTime);
    	// A null list from the SDK is passed on as a null result, not an empty list; otherwise
    	// each SDK item becomes one GdtNativeAdItem.
    	List<FeedAdItem> result = null;
        if (adDatas != null) {
            result = new ArrayList<FeedAdItem>();
            for (NativeUnifiedADData ad : adDatas) {
                result.add(new GdtNativeAdItem(context, ad, posId,adDelegate));
            }
        }
        // 设置结果
        this.notifyAdsLoaded(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Boolean.TRUE;
            }
        }, result);
    }

    @Override
    public void onNoAD(AdError adError) {
    	LoganLogger.debug(logTag, decodeString(25,48, 15670)+ adError.getErrorMsg());
    	StatisticReporter.getInstance().reportEvent(posId, decodeString(48,51, 15364), requestExtra,adError.getErrorCode(), SystemClock.elapsedRealtime()-loadStartTime);
        // The reporter gets the raw SDK code, and notifyLoadError gets the code mapped by
        // ErrorCodeMapper.
        this.notifyLoadError(ErrorCodeMapper.mapErrorCode(adError.getErrorCode()), decodeString(51,65, 12622)+adError.getErrorMsg());
    }

    @Override
    public void destroy() {
    	super.destroy();
    	// nativeAd is not rebuilt anywhere, so loadAd must not be called after destroy.
    	nativeAd = null;
    }
    
    @Override
    public boolean loadAd(String requestExtra) {
    	this.requestExtra = requestExtra;
    	this.loadStartTime = SystemClock.elapsedRealtime();
	    // Stamping the start time before this call lets the callbacks report load duration;
	    // loadCount asks the SDK for one ad.
	    nativeAd.loadData(loadCount);
    	return true;
    }

    @Override
    public int getAdType() {
    	return 0;
    }
    
    private static String decodeString(int start,int end,int xor){
        char[] result = new char[end-start];
        for(int i=0; i<end-start; i++)result[i] = (char)(encodedChars[start+i] ^ xor);
        return new String(result);
    }
}

/*
 * Wraps a SplashAD splash ad for the BaseSplashAd base class. The constructor builds the views and
 * the SplashAD object, and renderAd lays out a container and starts a fetch-only request; the
 * SplashAD listener drives everything after that. When a load is reported, a visibility listener
 * is attached to a zero-size probe view, and once that probe's window is visible the ad is shown
 * into splashFrame. The callbacks update the countdown, report through StatisticReporter and
 * forward to the base class's handle methods. The volatile destroyed flag, set by destroy, makes
 * most later callbacks return early.
 */
package com.ixtavio.mobad.gdt;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.cmn.an.io.image.AssetImageLoader;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.mobad.cmn.ad.report.ViewUtils;
import com.ixtavio.mobad.ad.splash.AdListener;
import com.ixtavio.mobad.ad.splash.AdMaterial;
import com.ixtavio.mobad.service.report.StatisticReporter;
import com.ixtavio.mobad.statead.BaseSplashAd;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public final class SplashAdController
  extends BaseSplashAd
{
  private static short[] encodedStrings = {2686, 2657, 2686, 2658, 2638, 2684, 2686, 2677, 2660, 2685, 2676, 2638, 2675, 2680,
          2667, 2638, 2660, 2680, 2638, 2658, 2657, 2685, 2672, 2658, 2681, 2638, 2658, 2682, 2680, 2657, 2638, 2675,
          2687, 2638, 2680, 2684, 2678, 2623, 2657, 2687, 2678, 6675, 6672, 6656, 6663, 6692, 6712, 6709, 6695, 6716,
          6677, 6704, 9477, 9476, 9490, 9493, 9491, 9486, 9496, 9504, 9477, 7820, 7881, 7881, 7881, 7881, 7881, 7881,
          4926, 4897, 4926, 4898, 4878, 4924, 4926, 4917, 4900, 4925, 4916, 4878, 4915, 4920, 4907, 4878, 4900, 4920,
          4878, 4898, 4897, 4925, 4912, 4898, 4921, 4878, 4898, 4922, 4920, 4897, 4878, 4915, 4927, 4878, 4920, 4924,
          4918, 4991, 4897, 4927, 4918};
  private final String label = decodeString(0, 41, 2577);
  private Activity activity;
  /**
   * Set once by destroy and never cleared; the callbacks that change views or report check it
   * first, while onADLoaded, onADExposure and onVisible do not.
   */
  private volatile boolean destroyed = false;
  private volatile boolean unusedFlag = false;
  /**
   * True from a click until the next onADPresent, so onADClicked can report whether this is the
   * first click of the current presentation.
   */
  private volatile boolean clicked = false;
  private ViewGroup contentView;
  private String posId;
  private RelativeLayout adContainer;
  private AdMaterial adParams;
  private AdListener adListener;
  private SplashAD splashAd;
  private SplashContainerView splashContainer;
  private TextView countdownView;
  private ViewGroup splashFrame;
  private String adUnitId;
  /**
   * elapsedRealtime at the moment of the fetch; callbacks subtract it to report latency in
   * milliseconds.
   */
  private long requestTime;
  /**
   * Extra string given to renderAd and forwarded to the reports; an empty string is sent while it
   * is null.
   */
  private String reportExtra;
  
  /**
   * Attached to splashContainer only in onADLoaded, so showAd runs only after a load and once the
   * probe's window is visible; setListener fires it at once if the window is already visible.
   */
  private SplashContainerView.VisibleListener showListener = new SplashContainerView.VisibleListener()
  {
    private static short[] encodedStrings = {3209, 3210, 3226, 3229, 3262, 3234, 3247, 3261, 3238, 3215, 3242, 9911, 9908, 9896,
            9893, 9911, 9900, 9956, 9899, 9898, 9875, 9901, 9898, 9888, 9899, 9907, 9874, 9901, 9911, 9901, 9894,
            9896, 9889};

    @Override
    public final void onVisible()
    {
      LoganLogger.debug(decodeString(0, 11, 3278), 
        decodeString(11, 33, 9924));
      // destroy nulls splashAd, so this guards a visibility change that arrives afterwards.
      if ((splashAd != null) && (splashFrame != null)) {
        splashAd.showAd(splashFrame);
      }
    }

    private static String decodeString(int paramInt1, int paramInt2, int paramInt3)
    {
      char[] cArray = new char[paramInt2 - paramInt1];
      for (int i = 0; i < paramInt2 - paramInt1; i++) {
        cArray[i] = ((char)(encodedStrings[(paramInt1 + i)] ^ paramInt3));
      }
      return new String(cArray);
    }
  };
  
  /**
   * Detaching the listener stops further showAd calls when the probe's window becomes visible
   * again; used after dismissal and in destroy.
   */
  private void clearShowListener()
  {
    if (splashContainer != null) {
      splashContainer.setListener(null);
    }
  }
  

  /**
   * Receives the lifecycle callbacks for the fetch started in renderAd and turns them into reports
   * and base-class handle calls.
   */
  private SplashADListener iListener = new SplashADListener()
  {
    private static short[] encodedStrings = {22968, 22971, 22955, 22956, 22927, 22931, 22942, 22924, 22935, 22974, 22939,
            22963, 22960, 22944, 22951, 22916, 22936, 22933, 22919, 22940, 22965, 22928, 22996, 22939, 22938,
            22965, 22960, 22967, 22936, 22941, 22935, 22943, 22929, 22928, 17204, 17207, 17191, 17119, -22387,
            -22386, -22370, -22375, -22342, -22362, -22357, -22343, -22366, -22389, -22354, -28240, -28237,
            -28253, -28252, -28281, -28261, -28266, -28284, -28257, -28234, -28269, -28201, -28264, -28263,
            -28234, -28237, -28237, -28258, -28284, -28262, -28258, -28284, -28284, -28270, -28269, -21799,
            -21798, -21814, -26837, -26840, -26824, -26817, -26852, -26880, -26867, -26849, -26876, -26835,
            -26872, -25950, -25951, -25935, -25930, -25963, -25975, -25980, -25962, -25971, -25948, -25983,
            -25915, -25974, -25973, -25948, -25951, -25952, -25955, -25963, -25974, -25962, -25968, -25961,
            -25984, -25889, -3908, -3905, -3921, -3928, -3957, -3945, -3942, -3960, -3949, -3910, -3937, -1442,
            -1443, -1459, -1462, -1431, -1419, -1416, -1430, -1423, -1448, -1411, -1479, -1418, -1417, -1448,
            -1443, -1451, -1418, -1416, -1411, -1412, -1411, -1501, -5094, -5095, -5111, 21824, 21827, 21843,
            21844, 21879, 21867, 21862, 21876, 21871, 21830, 21859, 27234, 27233, 27249, 27254, 27221, 27209,
            27204, 27222, 27213, 27236, 27201, 27141, 27210, 27211, 27236, 27233, 27253, 27223, 27200, 27222,
            27200, 27211, 27217, 26950, 26949, 26965, -7811, -7810, -7826, -7831, -7862, -7850, -7845, -7863,
            -7854, -7813, -7842, -4028, -4025, -4009, -4016, -3981, -3985, -3998, -3984, -3989, -4030, -3993,
            -4061, -3988, -3987, -4030, -4025, -4009, -3990, -4000, -3992, -4039, 29654, 29154, -507, -512,
            -447, 12888, 12891, 12875, 12876, 12911, 12915, 12926, 12908, 12919, 12894, 12923, 1404, 1407, 1391,
            1384, 1355, 1367, 1370, 1352, 1363, 1402, 1375, 1307, 1364, 1365, 1397, 1364, 1402, 1407, 1307,
            1366, 1352, 1372, 1286, 10420, 10423, 10407, 16228, 16231, 16247, 16175, 16224, 16236, 16231, 16230,
            16185, 12974, 12962, 13027, 13053, 13033, 12980};

    @Override
    public final void onNoAD(AdError paramAdError)
    {
      LoganLogger.debug(decodeString(224, 235, 12831), 
        new StringBuilder(decodeString(235, 258, 1339)).append(paramAdError.getErrorMsg()).toString());
      if (destroyed) {
        return;
      }
      // Reports the raw error code and the request latency, e.g. a fetch at 10000 ms elapsed and a
      // failure at 10750 ms gives 750.
      StatisticReporter.getInstance().reportEvent(adUnitId, decodeString(258, 261, 10451), reportExtra != null ? reportExtra : "", paramAdError.getErrorCode(), SystemClock.elapsedRealtime() - requestTime);
      // The base class gets the code translated by ErrorCodeMapper, while the message keeps the
      // raw code and the error text.
      handleError(ErrorCodeMapper.mapErrorCode(paramAdError.getErrorCode()), 
        new StringBuilder(decodeString(261, 270, 16131)).append(paramAdError.getErrorCode()).append(decodeString(270, 276, 12942)).append(paramAdError.getErrorMsg()).toString());
    }
    
    @Override
    public final void onADLoaded(long paramLong)
    {
      LoganLogger.debug(decodeString(113, 124, -3845), 
        decodeString(124, 147, -1511).concat(String.valueOf(paramLong)));
      StatisticReporter.getInstance().reportDuration(adUnitId, decodeString(147, 150, -4995), reportExtra != null ? reportExtra : "", 
        SystemClock.elapsedRealtime() - requestTime);
      // Locals are checked because destroy nulls showListener and this callback does not test
      // destroyed.
      SplashContainerView container = splashContainer;if (container != null) {
        SplashContainerView.VisibleListener listener = showListener;if (listener != null) {
          container.setListener(listener);
        }
      }
      handleLoaded();
    }
    
    @Override
    public final void onADExposure()
    {
      LoganLogger.debug(decodeString(77, 88, -26772), 
        decodeString(88, 113, -25883));
    }
    
    @Override
    public final void onADPresent()
    {
      LoganLogger.debug(decodeString(150, 161, 21767), 
        decodeString(161, 184, 27173));
      if (destroyed) {
        return;
      }
      // renderAd left the countdown invisible; it appears only once the ad is actually presented.
      if (countdownView != null) {
        countdownView.setVisibility(View.VISIBLE);
      }
      // Resetting here makes the next click count as the first one for this presentation.
      clicked = false;
      StatisticReporter.getInstance().reportFlag(adUnitId, decodeString(184, 187, 26913), true);
      reportExposure("");
    }
    
    @Override
    public final void onADDismissed()
    {
      LoganLogger.debug(decodeString(38, 49, -22326), 
        decodeString(49, 74, -28169));
      if (destroyed) {
        return;
      }
      // Dismissal is reported and forwarded before the listener is removed, so a later window
      // re-show cannot call showAd again.
      StatisticReporter.getInstance().reportPair(adUnitId, decodeString(74, 77, -21826));
      handleDismiss();
      clearShowListener();
    }
    
    @Override
    public final void onADTick(long paramLong)
    {
      LoganLogger.debug(decodeString(187, 198, -7878), 
        decodeString(198, 219, -4093).concat(String.valueOf(paramLong)));
      if (destroyed) {
        return;
      }
      if (countdownView != null) {
        // Converts remaining milliseconds to whole seconds with rounding, e.g. 4500 ms gives 4.5
        // and rounds to 5, while 4400 gives 4.
        countdownView.setText(String.format(decodeString(219, 224, -475), new Object[] { Integer.valueOf(Math.round((float)paramLong / 1000.0F)) }));
      }
    }
    
    @Override
    public final void onADClicked()
    {
      LoganLogger.debug(decodeString(0, 11, 23039), 
        decodeString(11, 34, 23028));
      if (destroyed) {
        return;
      }
      // The last argument is true only for the first click since onADPresent; repeat clicks report
      // false.
      StatisticReporter.getInstance().reportStatus(adUnitId, decodeString(34, 37, 17235), decodeString(37, 38, 17134), "", !clicked);
      clicked = true;
      handleClick();
    }

    private static String decodeString(int paramInt1, int paramInt2, int paramInt3)
    {
      char[] cArray = new char[paramInt2 - paramInt1];
      for (int i = 0; i < paramInt2 - paramInt1; i++) {
        cArray[i] = ((char)(encodedStrings[(paramInt1 + i)] ^ paramInt3));
      }
      return new String(cArray);
    }
  };

  /**
   * Empties both containers and detaches adContainer only when contentView is its current parent,
   * so it can run before every render and again in destroy.
   */
  private void resetContainer()
  {
    if (adContainer != null) {
      adContainer.removeAllViews();
    }
    if (splashFrame != null) {
      splashFrame.removeAllViews();
    }
    if ((contentView != null) && (adContainer != null) && (adContainer.getParent() == contentView)) {
      contentView.removeView(adContainer);
    }
  }
  
  /**
   * All views are built up front, and the countdown TextView is handed to SplashAD, which drives
   * it through onADTick. adParams must be non-null because its fetchDelay is read here.
   */
  public SplashAdController(Activity paramActivity, String unitId, String posId, AdMaterial adParams, AdListener adListener)
  {
    super(adListener);
    activity = paramActivity;
    // Looks up a view in the window's decor by a fixed id; resetContainer later detaches
    // adContainer from it when it is the parent.
    contentView = ((ViewGroup)paramActivity.getWindow().getDecorView().findViewById(16908290));
    adUnitId = unitId;
    this.posId = posId;
    adContainer = new RelativeLayout(paramActivity);
    splashContainer = new SplashContainerView(paramActivity);
    splashFrame = new FrameLayout(paramActivity);
    countdownView = new TextView(paramActivity);
    this.adParams = adParams;
    this.adListener = adListener;
    splashAd = new SplashAD(paramActivity, countdownView, posId, iListener, adParams.fetchDelay);
  }
  
  /**
   * Lays out the container, unless destroyed or a view is missing, and then fetches without
   * showing; showing happens later from showListener. Returns true on every path, including when
   * splashFrame or splashAd is null and nothing is fetched.
   */
  @Override
  protected final boolean renderAd(String paramString)
  {
    if ((splashFrame == null) || (splashAd == null)) {
      return true;
    }
    // Stored before the destroyed check so the reports for this request carry it.
    reportExtra = paramString;
    if (!destroyed) {
      if ((adContainer != null) && (splashFrame != null) && (contentView != null)) {
        // Clears an earlier render so splashFrame and countdownView are not added twice.
        resetContainer();
        RelativeLayout.LayoutParams paramStringView = new RelativeLayout.LayoutParams(-1, -1);
        paramStringView.addRule(RelativeLayout.ABOVE, 1);
        adContainer.addView(splashFrame, paramStringView);
        if ((countdownView != null) && (adContainer != null)) {
          // Hidden until onADPresent so no countdown shows before the ad.
          countdownView.setVisibility(View.INVISIBLE);
          countdownView.setGravity(Gravity.CENTER);
          countdownView.setTextColor(Color.parseColor(decodeString(61, 68, 7855)));
          countdownView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
          ViewUtils.setBackground(countdownView, AssetImageLoader.loadDrawable(adContainer.getContext(), decodeString(68, 109, 4945)));
          // The countdown is 64 by 27 dp, pinned to the top-right corner with a 16 dp right
          // margin.
          paramStringView = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(adContainer.getContext(), 64.0F), DisplayUtils.dipToPx(adContainer.getContext(), 27.0F));
          paramStringView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
          // The top margin set next is 27 dp when the ratio equals 2.1111112 exactly or is at
          // least 2.1666667; e.g. 2.1666667 gives 27, while 2.0 or 2.15 gives 22, as does a null
          // activity.
          paramStringView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          // taller aspect ratios get a larger top margin
          paramStringView.topMargin = DisplayUtils.dipToPx(adContainer.getContext(), (activity != null) && ((2.1111112F == DisplayUtils.getAspectRatio(activity)) || (2.1666667F <= DisplayUtils.getAspectRatio(activity))) ? 27 : 22);
          paramStringView.rightMargin = DisplayUtils.dipToPx(adContainer.getContext(), 16.0F);
          adContainer.addView(countdownView, paramStringView);
        }
        // A view can have only one parent, so the probe is detached from any earlier container
        // before it is re-added.
        if (splashContainer.getParent() != null) {
          ((ViewGroup)splashContainer.getParent()).removeView(splashContainer);
        }
        // Added at index 0 with zero width and height: it draws nothing and serves only to report
        // window visibility to showListener.
        adContainer.addView(splashContainer, 0, 0);
      }
    }
    // Taken just before the fetch so the durations in onADLoaded and onNoAD cover the request.
    requestTime = SystemClock.elapsedRealtime();
    // Only loads; showAd is called later from showListener once the ad is loaded and the probe is
    // visible.
    splashAd.fetchAdOnly();
    return true;
  }
  
  /**
   * destroyed is set before views are cleared so late callbacks return early. resetContainer runs
   * before adContainer and contentView are nulled because it needs them, and splashContainer stays
   * set so clearShowListener can still detach the listener.
   */
  @Override
  public final void destroy()
  {
    LoganLogger.debug(decodeString(41, 52, 6740), 
      decodeString(52, 61, 9569));
    super.destroy();
    destroyed = true;
    resetContainer();
    splashAd = null;
    adContainer = null;
    contentView = null;
    adListener = null;
    clearShowListener();
    showListener = null;
  }
  
  @Override
  public final int getType()
  {
    return 0;
  }
  
  /**
   * Null after destroy, since destroy clears adContainer.
   */
  @Override
  public final View getAdView()
  {
    return adContainer;
  }
  
  /**
   * Builds a string from encodedStrings over the range start to end, end exclusive, by XORing each
   * entry with the key and casting it to char; e.g. 0 and 41 yield 41 characters. Each anonymous
   * class keeps its own table and copy of this method.
   */
  private static String decodeString(int paramInt1, int paramInt2, int paramInt3)
  {
    char[] cArray = new char[paramInt2 - paramInt1];
    for (int i = 0; i < paramInt2 - paramInt1; i++) {
      cArray[i] = ((char)(encodedStrings[(paramInt1 + i)] ^ paramInt3));
    }
    return new String(cArray);
  }
}

/*
 * Turns player callbacks for videoId into UI states of an ad layer. Each callback logs, then hands
 * a Runnable to ServiceExecutor; the Runnable calls one showXxxState method and forwards the event
 * to listener when it is set. The state methods only combine show and hide helpers from
 * BaseAdLayer in a fixed order. onProgress filters events by videoId and feeds updateProgress,
 * which turns a position into the time text and a forward-only percent on progressBar. Auto-hide
 * is handler message 1, posted 3000 ms ahead and removed by cancelAutoHide. playingFlag,
 * pausedFlag, autoHideFlag and lastProgress are shared between these paths.
 */
package com.ixtavio.mobad.banner.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.cmn.ui.format.TimeFormatter;
import com.ixtavio.mobad.service.ServiceExecutor;

public abstract class VideoPlaybackView
  extends BaseAdLayer
{
  @Override
  protected final void scheduleAutoHide()
  {
    // Pending message 1 is removed first, so repeated calls restart the 3000 ms timer instead of
    // stacking. A new message is posted only while playing or auto-hide is set and pause is not.
    // For example, playingFlag true with pausedFlag false posts one message, while pausedFlag true
    // leaves none pending.
    LoganLogger.debug(decodeString(0, 13, 9318), decodeString(13, 31, 4420));
    this.handler.removeMessages(1);
    if (((this.playingFlag) || (this.autoHideFlag)) && (!this.pausedFlag)) {
      this.handler.sendMessageDelayed(this.handler.obtainMessage(1), 3000L);
    }
  }
  
  @Override
  protected final void toggleControls()
  {
    LoganLogger.debug(decodeString(31, 44, 6989), decodeString(44, 59, 3556));
    // Only the state codes 2 and 3 lead to any action here; every other code falls to default and
    // changes nothing.
    switch (PlayerManager.getInstance().getPlayState(this.videoId))
    {
    case 2:
      // In state 2, playingFlag decides whether the progress is shown or hidden.
      LoganLogger.debug(decodeString(107, 120, 6117), decodeString(120, 152, 7699) + this.playingFlag);
      if (this.playingFlag) {
        showProgress();
        return;
      }
      hideProgress();
      break;
    case 3:
      // In state 3, pausedFlag decides between showCover and hidePlayer.
      LoganLogger.debug(decodeString(59, 72, 7806), decodeString(72, 107, 2150) + this.pausedFlag);
      if (this.pausedFlag) {
        showCover();
        return;
      }
      hidePlayer();
      return;
    default:
      break;
    }
  }
  
  public final void play()
  {
    LoganLogger.debug(decodeString(152, 165, 2728), decodeString(165, 175, 1056));
    // Only asks the PlayerManager singleton to play videoId; the resulting state changes come back
    // through onStart and the other callbacks.
    PlayerManager.getInstance().play(this.videoId);
  }
  
  protected final long getVideoDuration()
  {
    // Returns -1 when there is no manager. updateProgress treats a duration of zero or less as
    // unknown and resets the bar to 0.
    if (PlayerManager.getInstance() != null) {
      return PlayerManager.getInstance().getDuration(this.videoId);
    }
    return -1L;
  }
  
  protected final void cancelAutoHide()
  {
    // Only drops a pending auto-hide message; it does not touch the flags.
    this.handler.removeMessages(1);
  }
  
  protected final void notifyVideoClick()
  {
    if (this.listener != null) {
      this.listener.onVideoClick();
    }
  }
  
  protected final void showTitleState()
  {
    // stopTicker runs first; refreshControls runs twice, once after the title and replay views are
    // hidden and again after the cover is hidden.
    LoganLogger.debug(decodeString(175, 188, 2555), decodeString(188, 207, 5693));
    stopTicker();
    hideTitle();
    hideReplay();
    refreshControls();
    showTitle();
    clearState();
    hideCover();
    refreshControls();
  }
  
  protected final void showCoverState()
  {
    LoganLogger.debug(decodeString(207, 220, 3013), decodeString(220, 245, 5134));
    stopTicker();
    hideControls();
    showCover();
    showProgress();
    showTitle();
  }
  
  protected final void showReplayState()
  {
    LoganLogger.debug(decodeString(245, 258, 9531), decodeString(258, 281, 2833));
    stopTicker();
    showReplay();
    showCover();
    showProgress();
    showTitle();
    refreshControls();
  }
  
  protected final void showLoadingState()
  {
    // Unlike the other state methods here, this one does not call stopTicker.
    LoganLogger.debug(decodeString(281, 294, 3072), decodeString(294, 319, 1741));
    hideControls();
    hideCover();
    refreshControls();
    showProgress();
    showCover();
  }
  
  protected final void showStoppedState()
  {
    hideControls();
    hideCover();
    showCover();
    showProgress();
    refreshControls();
  }
  
  protected final void showReleasedState()
  {
    resetState();
  }
  
  protected final void showPreparedState()
  {
    // clearPlayer and resetState run before any view is shown, so the prepared layout is built
    // from a reset state.
    clearPlayer();
    resetState();
    hideLoading();
    resetViews();
    hideCover();
    showTitle();
    refreshControls();
    showProgress();
  }
  
  protected final void showPausedState()
  {
    // clearState runs before resetState, and hidePlayer runs last.
    clearState();
    resetState();
    showTitle();
    refreshControls();
    hidePlayer();
  }
  
  protected final void showPlayingState()
  {
    clearPlayer();
    resetState();
    hideLoading();
    showTitle();
    resetViews();
    hideCover();
    refreshControls();
    hideProgress();
    // scheduleAutoHide runs after the playing layout is built; whether it posts anything depends
    // on the flags at this moment.
    scheduleAutoHide();
  }
  
  protected final void showCompletedState()
  {
    // resetProgress runs after stopTicker, at the end of the sequence.
    resetState();
    hideLoading();
    showProgress();
    showCover();
    stopTicker();
    resetProgress();
  }
  
  protected final void showErrorState()
  {
    resetState();
    showProgress();
    showCover();
    hideCover();
    showError();
  }
  
  protected final void updateProgress(long position, long duration)
  {
    // The bar is only updated while controls exist and the player reports state 2.
    if ((this.controlLayout != null) && (PlayerManager.getInstance().getPlayState(this.videoId) == 2))
    {
      LoganLogger.debug(decodeString(344, 357, 3264), decodeString(357, 373, 2243) + position + decodeString(373, 388, 6394) + duration);
      if ((position >= 0L) && (duration > 0L))
      {
        // 500 ms is added to the position before it is formatted; for example, 1700 ms is
        // formatted as 2200 ms.
        this.currentTimeView.setText(TimeFormatter.format(500L + position));
        // The position is multiplied by 100 before the integer division, in long arithmetic. For
        // example, position 4500 and duration 30000 give 450000 / 30000 = 15.
        int percent = (int) (100L * position / duration);
        LoganLogger.debug(decodeString(388, 401, 480), decodeString(401, 417, 9137) + percent + decodeString(417, 432, 6776) + this.lastProgress);
        // The bar only moves forward, but lastProgress always takes the new value. After a jump
        // from 40 to 10 the bar stays at 40; a later 11 is above 10, so the bar then shows 11.
        if (percent - this.lastProgress > 0) {
          this.progressBar.setProgress(percent);
        }
        this.lastProgress = percent;
      }
      else
      {
        // A negative position or a duration of zero or less, such as -1 from getVideoDuration,
        // resets the bar to 0 and leaves lastProgress as it is.
        this.progressBar.setProgress(0);
      }
    }
  }
  
  @Override
  public final void onError(final int paramInt, final String paramString)
  {
    LoganLogger.debug(decodeString(319, 332, 8746), decodeString(332, 344, 9418) + this.videoId);
    // The error state is shown before listener.onVideoError receives the code and message
    // unchanged.
    ServiceExecutor.execute(new Runnable()
    {
      @Override
      public final void run()
      {
        VideoPlaybackView.this.showErrorState();
        if (VideoPlaybackView.this.listener != null) {
          VideoPlaybackView.this.listener.onVideoError(paramInt, paramString);
        }
      }
    });
  }
  
  @Override
  public final void onProgress(final String paramString, final long paramLong)
  {
    ServiceExecutor.execute(new Runnable()
    {
      private static short[] encodedStrings = { -21349, -21325, -21326, -21313, -21321, -21355, -21340, -21325, -21321, -21342, -21313, -21344, -21325, -19647, -19601, -19645, -19623, -19646, -19624, -19608, -19645, -19621,
              -19646, -19690 };

      @Override
      public final void run()
      {
        // Events for another or empty id skip both the progress update and the listener;
        // hideLoading still runs in every case.
        if ((!TextUtils.isEmpty(VideoPlaybackView.this.videoId)) && (VideoPlaybackView.this.videoId.equals(paramString)))
        {
          LoganLogger.debug(decodeString(0, 13, -21290), decodeString(13, 24, -19668) + PlayerManager.getInstance().getPlayPosition(VideoPlaybackView.this.videoId));
          if ((VideoPlaybackView.this.progressUpdateEnabled) && (VideoPlaybackView.this.controlLayout != null))
          {
            // The duration is read again on every progress event rather than cached.
            long l = VideoPlaybackView.this.getVideoDuration();
            VideoPlaybackView.this.updateProgress(paramLong, l);
          }
          if (VideoPlaybackView.this.listener != null) {
            VideoPlaybackView.this.listener.onVideoProgress(paramLong);
          }
        }
        VideoPlaybackView.this.hideLoading();
      }

      private static String decodeString(int paramInt1, int paramInt2, int paramInt3)
      {
        char[] arrayOfChar = new char[paramInt2 - paramInt1];
        int i = 0;
        while (i < paramInt2 - paramInt1)
        {
          arrayOfChar[i] = ((char)(encodedStrings[(paramInt1 + i)] ^ paramInt3));
          i += 1;
        }
        return new String(arrayOfChar);
      }
    });
  }
  
  @Override
  public final void onPrepared()
  {
    LoganLogger.debug(decodeString(432, 445, 4788), decodeString(445, 457, 783) + this.videoId);
    // The duration text is set before showPreparedState, and the listener is told only after the
    // prepared layout is built.
    ServiceExecutor.execute(new Runnable()
    {
      @Override
      public final void run()
      {
        if ((VideoPlaybackView.this.controlLayout != null) && (VideoPlaybackView.this.durationView != null)) {
          VideoPlaybackView.this.durationView.setText(TimeFormatter.format(PlayerManager.getInstance().getDuration(VideoPlaybackView.this.videoId)));
        }
        VideoPlaybackView.this.showPreparedState();
        if (VideoPlaybackView.this.listener != null) {
          VideoPlaybackView.this.listener.onVideoPrepared();
        }
      }
    });
  }
  
  @Override
  public final void onPause()
  {
    LoganLogger.debug(decodeString(457, 470, 1305), decodeString(470, 482, 2066) + this.videoId);
    ServiceExecutor.execute(new Runnable()
    {
      @Override
      public final void run()
      {
        VideoPlaybackView.this.showPausedState();
        if (VideoPlaybackView.this.listener != null) {
          // The position passed to the listener is read when the Runnable runs, not when onPause
          // was called.
          VideoPlaybackView.this.listener.onVideoPause(PlayerManager.getInstance().getPlayPosition(VideoPlaybackView.this.videoId));
        }
      }
    });
  }
  
  @Override
  public final void onStop()
  {
    LoganLogger.debug(decodeString(482, 495, 8065), decodeString(495, 511, 6740));
    ServiceExecutor.execute(new Runnable()
    {
      @Override
      public final void run()
      {
        VideoPlaybackView.this.showStoppedState();
      }
    });
  }
  
  @Override
  public final void onReset()
  {
    LoganLogger.debug(decodeString(511, 524, 7272), decodeString(524, 538, 1083) + this.videoId);
    ServiceExecutor.execute(new Runnable()
    {
      @Override
      public final void run()
      {
        if (VideoPlaybackView.this.controlLayout != null)
        {
          // lastProgress is reset together with the bar, so the forward-only check in
          // updateProgress starts again from 0.
          VideoPlaybackView.this.lastProgress = 0;
          VideoPlaybackView.this.progressBar.setProgress(0);
        }
      }
    });
  }
  
  @Override
  public final void onComplete()
  {
    LoganLogger.debug(decodeString(538, 551, 3382), decodeString(551, 566, 2504) + this.videoId);
    ServiceExecutor.execute(new Runnable()
    {
      @Override
      public final void run()
      {
        if (VideoPlaybackView.this.controlLayout != null) {
          // The bar is forced to 100, since the last progress event may have left it short of the
          // end.
          VideoPlaybackView.this.progressBar.setProgress(100);
        }
        VideoPlaybackView.this.showCompletedState();
        if (VideoPlaybackView.this.listener != null) {
          VideoPlaybackView.this.listener.onVideoComplete();
        }
      }
    });
  }
  
  @Override
  public final void onStart()
  {
    LoganLogger.debug(decodeString(566, 579, 6729), decodeString(579, 592, 6779) + this.videoId);
    ServiceExecutor.execute(new Runnable()
    {
      private static short[] encodedStrings = { -23198, -23222, -23221, -23226, -23218, -23188, -23203, -23222, -23218, -23205, -23226, -23207, -23222, -16530, -16529, -16557, -16540, -16526, -16524, -16532, -16540, -16581 };

      @Override
      public final void run()
      {
        // All three views must exist, because the duration, the current time and the bar are set
        // together.
        if ((VideoPlaybackView.this.controlLayout != null) && (VideoPlaybackView.this.durationView != null) && (VideoPlaybackView.this.currentTimeView != null))
        {
          LoganLogger.debug(decodeString(0, 13, -23249), decodeString(13, 22, -16639) + TimeFormatter.format(PlayerManager.getInstance().getDuration(VideoPlaybackView.this.videoId)));
          long l = PlayerManager.getInstance().getDuration(VideoPlaybackView.this.videoId);
          VideoPlaybackView.this.durationView.setText(TimeFormatter.format(l));
          long position = PlayerManager.getInstance().getPlayPosition(VideoPlaybackView.this.videoId);
          VideoPlaybackView.this.currentTimeView.setText(TimeFormatter.format(position));
          // A duration of zero or less gives 0 instead of a division by zero; position 10000 with
          // duration 40000 gives 25. lastProgress is set to the same value, so updateProgress
          // carries on from here.
          int i = l > 0L ? (int) (100L * position / l) : 0;
          VideoPlaybackView.this.progressBar.setProgress(i);
          VideoPlaybackView.this.lastProgress = i;
        }
        // showPlayingState runs after the bar is synced and ends by scheduling auto-hide.
        VideoPlaybackView.this.showPlayingState();
        if (VideoPlaybackView.this.listener != null) {
          VideoPlaybackView.this.listener.onVideoStart(PlayerManager.getInstance().getPlayPosition(VideoPlaybackView.this.videoId));
        }
      }

      private static String decodeString(int paramInt1, int paramInt2, int paramInt3)
      {
        char[] arrayOfChar = new char[paramInt2 - paramInt1];
        int i = 0;
        while (i < paramInt2 - paramInt1)
        {
          arrayOfChar[i] = ((char)(encodedStrings[(paramInt1 + i)] ^ paramInt3));
          i += 1;
        }
        return new String(arrayOfChar);
      }
    });
  }
  
  @Override
  public final void onRelease()
  {
    LoganLogger.debug(decodeString(592, 605, 1669), decodeString(605, 619, 4711));
    ServiceExecutor.execute(new Runnable()
    {
      @Override
      public final void run()
      {
        VideoPlaybackView.this.showReleasedState();
      }
    });
  }
  
  public VideoPlaybackView(Context paramContext, AdViewModel model, FrameLayout paramFrameLayout, boolean paramBoolean)
  {
    // All four arguments are passed unchanged to BaseAdLayer.
    super(paramContext, model, paramFrameLayout, paramBoolean);
  }
  /**
   * The outer decodeString calls read consecutive slices of this table, from 0..13 up to 605..619.
   */
  private static short[] encodedStrings = { 9259, 9219, 9218, 9231, 9223, 9253, 9236, 9219, 9223, 9234, 9231, 9232, 9219, 4406, 4385, 4407, 4385, 4400, 4352, 4397, 4407, 4389, 4404, 4404, 4385, 4389, 4406, 4368, 4397, 4393, 4385, 6912, 6952, 6953, 6948, 6956, 6926, 6975, 6952, 6956, 6969, 6948, 6971, 6952, 3495, 3468, 3461, 3466, 3459, 3457, 3505, 3501, 3499, 3466, 3504, 3467, 3473, 3463, 3468, 7731, 7707, 7706, 7703, 7711, 7741, 7692, 7707, 7711,
          7690, 7703, 7688, 7707, 2085, 2062, 2055, 2056, 2049, 2051, 2099, 2095, 2089, 2056, 2098, 2057, 2067, 2053, 2062, 2118, 2063, 2069, 2101, 2062, 2057, 2065, 2085, 2057, 2056, 2066, 2063, 2056, 2067, 2051, 2085, 2057, 2064, 2051, 2068, 6056, 6016, 6017, 6028, 6020, 6054, 6039, 6016, 6020, 6033, 6028, 6035, 6016, 7760, 7803, 7794, 7805, 7796, 7798, 7750, 7770, 7772, 7805, 7751, 7804, 7782, 7792, 7803, 7731, 7802, 7776, 7744, 7803, 7804, 7780, 7747, 7794, 7782,
          7776, 7798, 7760, 7804, 7781, 7798, 7777, 2789, 2765, 2764, 2753, 2761, 2795, 2778, 2765, 2761, 2780, 2753, 2782, 2765, 1104, 1089, 1109, 1107, 1093, 1142, 1097, 1092, 1093, 1103, 2486, 2462, 2463, 2450, 2458, 2488, 2441, 2462, 2458, 2447, 2450, 2445, 2462, 5742, 5717, 5714, 5706, 5748, 5715, 5716, 5705, 5758, 5714, 5707, 5720, 5711, 5742, 5705, 5724, 5705, 5704, 5710, 2952, 2976, 2977, 2988, 2980, 2950, 2999, 2976, 2980, 2993, 2988, 2995, 2976, 5213, 5222, 5217, 5241,
          5191, 5216, 5223, 5242, 5196, 5243, 5224, 5224, 5227, 5244, 5197, 5217, 5240, 5227, 5244, 5213, 5242, 5231, 5242, 5243, 5245, 9590, 9566, 9567, 9554, 9562, 9592, 9545, 9566, 9562, 9551, 9554, 9549, 9566, 2882, 2937, 2942, 2918, 2904, 2943, 2936, 2917, 2886, 2936, 2935, 2936, 2898, 2942, 2919, 2932, 2915, 2882, 2917, 2928, 2917, 2916, 2914, 3149, 3173, 3172, 3177, 3169, 3139, 3186, 3173, 3169, 3188, 3177, 3190, 3173, 1694, 1701, 1698, 1722, 1668, 1699, 1700, 1721, 1678, 1697, 1700,
          1710, 1702, 1679, 1720, 1707, 1707, 1704, 1727, 1694, 1721, 1708, 1721, 1720, 1726, 8807, 8783, 8782, 8771, 8779, 8809, 8792, 8783, 8779, 8798, 8771, 8796, 8783, 9381, 9380, 9359, 9400, 9400, 9381, 9400, 9446, 9407, 9400, 9382, 9456, 3213, 3237, 3236, 3241, 3233, 3203, 3250, 3237, 3233, 3252, 3241, 3254, 3237, 2208, 2230, 2225, 2225, 2214, 2221, 2231, 2195, 2220, 2224, 2218, 2231, 2218, 2220, 2221, 2302, 6358, 6286, 6293, 6286, 6299, 6294, 6314, 6293, 6281, 6291, 6286, 6291, 6293,
          6292, 6343, 429, 389, 388, 393, 385, 419, 402, 389, 385, 404, 393, 406, 389, 9170, 9156, 9155, 9155, 9172, 9183, 9157, 9185, 9155, 9182, 9174, 9155, 9172, 9154, 9154, 9100, 6740, 6677, 6708, 6681, 6667, 6668, 6696, 6666, 6679, 6687, 6666, 6685, 6667, 6667, 6725, 4857, 4817, 4816, 4829, 4821, 4855, 4806, 4817, 4821, 4800, 4829, 4802, 4817, 864, 865, 860, 891, 878, 893, 891, 803, 890, 893, 867, 821, 1364, 1404, 1405, 1392, 1400, 1370, 1387, 1404, 1400, 1389, 1392, 1391, 1404, 2173,
          2172, 2114, 2163, 2151, 2145, 2167, 2110, 2151, 2144, 2174, 2088, 8140, 8164, 8165, 8168, 8160, 8130, 8179, 8164, 8160, 8181, 8168, 8183, 8164, 6715, 6714, 6678, 6689, 6706, 6706, 6705, 6694, 6717, 6714, 6707, 6663, 6688, 6709, 6694, 6688, 7205, 7181, 7180, 7169, 7177, 7211, 7194, 7181, 7177, 7196, 7169, 7198, 7181, 1108, 1109, 1131, 1097, 1118, 1099, 1114, 1097, 1118, 1047, 1102, 1097, 1111, 1025, 3451, 3411, 3410, 3423, 3415, 3445, 3396, 3411, 3415, 3394, 3423, 3392, 3411, 2471, 2470, 2443, 2471, 2469,
          2488, 2468, 2477, 2492, 2477, 2532, 2493, 2490, 2468, 2546, 6660, 6700, 6701, 6688, 6696, 6666, 6715, 6700, 6696, 6717, 6688, 6719, 6700, 6676, 6677, 6697, 6686, 6664, 6670, 6678, 6686, 6743, 6670, 6665, 6679, 6721, 1736, 1760, 1761, 1772, 1764, 1734, 1783, 1760, 1764, 1777, 1772, 1779, 1760, 4616, 4617, 4645, 4626, 4609, 4609, 4610, 4629, 4622, 4617, 4608, 4642, 4617, 4611 };
  
  // XOR-decodes the slice [paramInt1, paramInt2) of encodedStrings with the key paramInt3
  private static String decodeString(int paramInt1, int paramInt2, int paramInt3)
  {
    // Each output char is the stored short XORed with the key and cast to char, and the result is
    // end minus start chars long.
    char[] arrayOfChar = new char[paramInt2 - paramInt1];
    int i = 0;
    while (i < paramInt2 - paramInt1)
    {
      arrayOfChar[i] = ((char)(encodedStrings[(paramInt1 + i)] ^ paramInt3));
      i += 1;
    }
    return new String(arrayOfChar);
  }
}

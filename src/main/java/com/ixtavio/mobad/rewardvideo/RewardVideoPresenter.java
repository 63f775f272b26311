/*
 * Shows a rewarded video ad and turns the player's callbacks into statistics reports, monitor
 * pings and listener calls. showAd checks a picked material selection, registers the nested
 * RewardVideoListener under a fresh id and starts the video activity through VideoPlayer. Display,
 * touch, click, progress and error events then arrive at that listener. It reports them and passes
 * outcomes to the AdLoadListener and the presenter's Listener through ServiceExecutor.post.
 * ActivityCallback and PkgInstallHandler go to AdClickHandler on clicks and relay play completion,
 * play errors and package install events. The nested classes share the outer fields adData,
 * destroyed, adCallback and adActionListener. adData is assigned only by a successful showAd, so
 * the event handlers depend on that call having succeeded first.
 */
package com.ixtavio.mobad.rewardvideo;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.network.NetworkUtils;
import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.file.FileCache;
import com.ixtavio.mobad.activity.video.callback.VideoActivityCallback;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.listener.AdLoadListener;
import com.ixtavio.mobad.cmn.install.AdClickHandler;
import com.ixtavio.mobad.cmn.install.AdDispatcher;
import com.ixtavio.mobad.cmn.install.AdEventListener;
import com.ixtavio.mobad.cmn.install.presenter.VideoAdPresenter;
import com.ixtavio.mobad.cmn.report.AdStatReporter;
import com.ixtavio.mobad.cmn.report.AdUtils;
import com.ixtavio.mobad.cmn.install.report.ReportCallback;
import com.ixtavio.mobad.cmn.service.pkginstall.PkgInstallTracker;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.model.track.TrackReporter;
import com.ixtavio.mobad.model.data.AdReportModel;
import com.ixtavio.mobad.model.util.MaterialPicker;
import com.ixtavio.mobad.service.ServiceExecutor;
import com.ixtavio.mobad.service.monitor.MonitorSender;
import com.ixtavio.mobad.video.player.VideoPlayer;
import com.ixtavio.mobad.video.player.registry.ListenerRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardVideoPresenter implements VideoAdPresenter {
   /**
    * Character table that decode slices; each nested class declares its own table of the same
    * size, so equal index ranges in different classes read different entries.
    */
   private static short[] encodedChars = new short[1095];
   /**
    * Log tag shared by the outer class and PkgInstallHandler; the other nested classes build their
    * tags with their own decode.
    */
   private static String TAG = decode(189, 190, 9354);
   /**
    * Read by the event handlers and by several posted runnables; when true they skip reporting and
    * callbacks.
    */
   private boolean destroyed = false;
   private String adId;
   /**
    * Progress from the previous onAdClickAt call, used as the lower bound when testing whether a
    * quartile was crossed; starting at 0 lets the first call compare from the start of the video.
    */
   private long lastProgress = 0L;
   /**
    * Set on every showAd call, even a failing one; gets onError from validation and onFinish from
    * the close, completion and error-code paths; only notifyError checks it for null.
    */
   VideoAdPresenter.Listener adActionListener;
   private Context context;
   /**
    * Built once in the constructor; requests the download on show and handles clicks and
    * touch-clicks, receiving activityCallback and pkgListener.
    */
   private AdClickHandler adRequest;
   /**
    * Receives show, click, close, reward, failure and video events, almost all through runnables
    * posted to ServiceExecutor.
    */
   AdLoadListener adCallback;
   /**
    * Null until a showAd call passes validation; the handlers and helpers dereference it without a
    * check.
    */
   MaterialPicker.Selection adData;
   private VideoPlayer videoPlayer;
   private RewardVideoPresenter.PkgInstallHandler pkgListener;
   private RewardVideoPresenter.RewardVideoListener interactionListener;
   private RewardVideoPresenter.ActivityCallback activityCallback;

   /**
    * Turns the code into its message through AdErrorMessages; does nothing when no listener has
    * been set.
    */
   private void notifyError(int code) {
      VideoAdPresenter.Listener listener = this.adActionListener;
      if (listener != null) {
         listener.onError(code, AdErrorMessages.getMessage(code));
      }

   }

   /**
    * Builds extras with a fixed type value and duration 0, then reports through
    * reportAdWithSource; adData must be set or the report line throws.
    */
   public final void reportAdShow() {
      Map extras = this.buildExtras(decode(104, 105, 9597), 0L);
      AdStatReporter.reportAdWithSource(this.context, this.adId, this.adData.itemData, this.adData.materialData, true, extras);
   }

   /**
    * Returns true only when the selection passes every check and the video activity has been
    * started; any exception is logged and yields false without notifying the listener.
    */
   public final boolean showAd(MaterialPicker.Selection selection, VideoAdPresenter.Listener listener, boolean mute) {
      try {
         // Stored first so that the notifyError calls below can reach the new listener.
         this.adActionListener = listener;
         if (null == selection) {
            // A null selection gets error 10402 and is still reported, with null item and material
            // and params that carry no duration.
            this.notifyError(10402);
            AdStatReporter.reportAdSimple(this.context, this.adId, (AdItemData)null, (MaterialData)null, this.buildMaterialParams((MaterialData)null));
            return false;
         }

         // The checks run in order and the first one to fail picks the error: creative type 10 or
         // 12 (10409), play mode 1 or 2 (10407), a cached file for url and md5 when play mode is 1
         // (10408), network connected (10403), not expired (10404). Example: creative type 12,
         // play mode 1, file not cached and device offline gives 10408, because the network check
         // is never reached.
         int creativeType = selection.materialData.getCreativeType();
         boolean isValid;
         if (10 != creativeType && 12 != creativeType) {
            LoganLogger.debug(TAG, decode(105, 117, 1995));
            this.notifyError(10409);
            isValid = false;
         } else if (1 != selection.itemData.getPlayMode() && 2 != selection.itemData.getPlayMode()) {
            LoganLogger.debug(TAG, decode(117, 129, 1490));
            this.notifyError(10407);
            isValid = false;
         } else if (1 == selection.itemData.getPlayMode() && TextUtils.isEmpty(FileCache.getCachedPath(this.context, selection.fileData.getUrl(), selection.fileData.getMd5()))) {
            LoganLogger.debug(TAG, decode(129, 146, 1934));
            this.notifyError(10408);
            isValid = false;
         } else if (!NetworkUtils.isNetworkConnected(this.context)) {
            LoganLogger.debug(TAG, decode(146, 152, 26));
            this.notifyError(10403);
            isValid = false;
         } else if (System.currentTimeMillis() > selection.itemData.getExpireTime()) {
            LoganLogger.debug(TAG, decode(152, 160, 7160));
            this.notifyError(10404);
            isValid = false;
         } else {
            isValid = true;
         }

         // A rejected selection is reported with its own item and material and returns false,
         // leaving the previous adData in place.
         if (!isValid) {
            LoganLogger.debug(TAG, decode(160, 188, 2333));
            AdStatReporter.reportAdSimple(this.context, this.adId, selection.itemData, selection.materialData, this.buildMaterialParams(selection.materialData));
            return false;
         }

         // The download request goes out before adData is replaced and before the activity starts.
         this.adRequest.requestDownload(selection.itemData);
         this.adData = selection;
         // Key is adId, a one-character separator and the current milliseconds, so repeated shows
         // of one ad register under distinct keys; the same key is passed to startVideoActivity.
         String id = this.adId + decode(188, 189, 6018) + System.currentTimeMillis();
         ListenerRegistry.register(id, this.interactionListener);
         this.videoPlayer.startVideoActivity(this.context, this.adData.itemData, this.adData.fileData, this.adData.itemData.getPlayMode(), mute, id);
         // The success path reports through the same reportAdSimple call the rejection paths use,
         // now with the accepted selection.
         AdStatReporter.reportAdSimple(this.context, this.adId, this.adData.itemData, this.adData.materialData, this.buildMaterialParams(this.adData.materialData));
         return true;
      } catch (Exception var8) {
         LoganLogger.info(TAG, "", var8);
         return false;
      }
   }

   /**
    * Returns an empty map when valueType is null or empty; otherwise it puts the type, the total
    * video duration from adData and the given duration. If adData is null the exception is logged
    * and the map keeps only the entries put before the failure, here the type alone.
    */
   private Map<String, String> buildExtras(String valueType, long duration) {
      HashMap extras = new HashMap();

      try {
         if (!StringUtils.isNullOrEmpty(valueType)) {
            extras.put(decode(82, 86, 7057), valueType);
            extras.put(decode(86, 90, 9143), "" + this.adData.materialData.getVideoDuration());
            extras.put(decode(90, 97, 6979), String.valueOf(duration));
         }
      } catch (Exception var3) {
         LoganLogger.info(TAG, "", var3);
      }

      return extras;
   }

   /**
    * One entry holding the error code as a decimal string.
    */
   private static Map<String, String> buildErrorParams(int errorCode) {
      HashMap params = new HashMap();

      try {
         params.put(decode(97, 104, 7743), String.valueOf(errorCode));
      } catch (Exception var3) {
         LoganLogger.info(TAG, "", var3);
      }

      return params;
   }

   /**
    * Always puts two fixed entries; the video-duration entry is added only for a non-null
    * material, so the null-selection path in showAd reports without it.
    */
   private static Map<String, String> buildMaterialParams(MaterialData material) {
      HashMap params = new HashMap();

      try {
         params.put(decode(52, 56, 3778), decode(56, 58, 9459));
         params.put(decode(58, 65, 5032), decode(65, 67, 8190));
         if (null != material) {
            params.put(decode(67, 71, 4299), "" + material.getVideoDuration());
         }
      } catch (Exception var3) {
         LoganLogger.info(TAG, "", var3);
      }

      return params;
   }

   /**
    * Formats only arrays of exactly four ints, with a label before each value; null or any other
    * length yields an empty string, which is logged too.
    */
   private static String formatSlots(int[] slots) {
      String result = "";
      if (null != slots && 4 == slots.length) {
         result = decode(15, 21, 4535) + slots[0] + decode(21, 28, 8254) + slots[1] + decode(28, 33, 4892) + slots[2] + decode(33, 38, 7994) + slots[3];
      }

      LoganLogger.debug(TAG, decode(38, 52, 1635) + result);
      return result;
   }

   /**
    * Total video duration plus the given progress; with no try block, a null adData throws into
    * the caller's catch.
    */
   private Map buildProgressParams(long progress) {
      HashMap params = new HashMap();
      params.put(decode(71, 75, 1), "" + this.adData.materialData.getVideoDuration());
      params.put(decode(75, 82, 5998), String.valueOf(progress));
      return params;
   }

   /**
    * A null item yields 0, which matches none of the types 1, 2 and 3 that the reward paths test
    * for.
    */
   private static int readAdType(AdItemData curItemData) {
      int adType = curItemData != null ? curItemData.getAdType() : 0;
      LoganLogger.debug(TAG, decode(0, 15, 9570) + adType);
      return adType;
   }

   /**
    * Creates the click handler with a TrackReporter over adReportModel and one instance of each
    * nested handler, reused for every show.
    */
   public RewardVideoPresenter(Context context, String adId, AdLoadListener adCallback, AdDispatcher adDispatcher, AdReportModel adReportModel, VideoPlayer player) {
      this.context = context;
      this.adId = adId;
      this.adCallback = adCallback;
      this.adRequest = new AdClickHandler(this.context, this.adId, adDispatcher, new TrackReporter(this.context, adReportModel));
      this.pkgListener = new RewardVideoPresenter.PkgInstallHandler();
      this.interactionListener = new RewardVideoPresenter.RewardVideoListener();
      this.activityCallback = new RewardVideoPresenter.ActivityCallback();
      this.videoPlayer = player;
   }

   // XOR-decodes a slice of the encoded character table.
   private static String decode(int start, int end, int key) {
      // The result has end - start chars, each a table entry XORed with the key and cut to 16
      // bits; start must not exceed end and end must lie within the table, or an exception is
      // thrown.
      char[] chars = new char[end - start];
      for (int index = 0; index < end - start; index++) {
         chars[index] = (char) (encodedChars[start + index] ^ key);
      }
      return new String(chars);
   }

   /**
    * Passed to AdClickHandler.handleClick; only play completion and play error do any work, and
    * the other callbacks are empty.
    */
   private final class ActivityCallback implements VideoActivityCallback {
      private static short[] encodedChars = new short[1095];

      @Override
      public final void onPlayPosition(long progress) {
      }

      @Override
      public final void onPlayComplete() {
         try {
            // The listener reference is captured so the runnable can read its isShown flag when it
            // runs.
            final RewardVideoPresenter.RewardVideoListener localRewardVideoListener = interactionListener;
            LoganLogger.debug(decode(0, 20, 2781), decode(20, 38, 3703));

            try {
               // destroyed is checked only at post time here, not again inside the runnable.
               if (!destroyed) {
                  ServiceExecutor.post(new Runnable() {
                     @Override
                     public final void run() {
                        // Completion finishes the ad only in click mode 0 and only after onAdClick
                        // has set isShown; onAdShow clears it again.
                        if (adData.materialData.getClickMode() == 0 && localRewardVideoListener.isShown) {
                           adCallback.onVideoPlayComplete();
                           adActionListener.onFinish();
                        }
                     }
                  });
               }
            } catch (Exception var3) {
               LoganLogger.info(decode(38, 58, 4380), "", var3);
            }
         } catch (Exception var4) {
            LoganLogger.info(TAG, "", var4);
         }

      }

      @Override
      public final void onPlayProgress(long progress) {
      }

      @Override
      public final void onPlayError() {
         try {
            // A play error reaches adCallback as onVideoPlayError only; the presenter's listener
            // gets no onFinish on this path.
            LoganLogger.debug(decode(58, 78, 4027), decode(78, 95, 1225));

            try {
               if (!destroyed) {
                  ServiceExecutor.post(new Runnable() {
                     @Override
                     public final void run() {
                        adCallback.onVideoPlayError();
                     }
                  });
               }
            } catch (Exception var3) {
               LoganLogger.info(decode(95, 115, 5701), "", var3);
            }
         } catch (Exception var4) {
            LoganLogger.info(TAG, "", var4);
         }

      }

      @Override
      public final void onPlayPause() {
      }

      @Override
      public final void onPlayFinish() {
      }

      @Override
      public final void onPlayStateChanged(int progress) {
      }

      @Override
      public final void onPlayFailed(int errCode, String errDesc) {
      }

      private ActivityCallback() {
      }

      private static String decode(int start, int end, int key) {
         char[] chars = new char[end - start];
         for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
         }
         return new String(chars);
      }
   }

   /**
    * Given to handleClick and handleTouchClick; an install grants the reward for ad type 2, while
    * replace and remove events go through handleInstall, which grants it for ad type 3.
    */
   private final class PkgInstallHandler extends PkgInstallTracker.InstallRequest {
      private static short[] encodedChars = new short[1095];

      /**
       * Ignores a null item, an empty package name or a destroyed presenter; destroyed is checked
       * again when the runnable runs.
       */
      private void handleInstall(final AdItemData item, final String pkgName) {
         if (item != null && !TextUtils.isEmpty(pkgName) && !destroyed) {
            ServiceExecutor.post(new Runnable() {
               @Override
               public final void run() {
                  if (destroyed) {
                     return;
                  }

                  final AdItemData downloadItem = item;

                  // The isInstallNotified check followed by markInstallNotified limits the reward
                  // to one per item. The flag is then copied onto the shown item when the unique
                  // ids match, or else when the ad ids match; both ids of a pair must be non-empty
                  // to count. Example: an empty unique id on either side falls through to the
                  // ad-id comparison.
                  if (3 == readAdType(downloadItem)) {
                     if (!downloadItem.isInstallNotified()) {
                        adCallback.onReward(new Object[]{pkgName});
                        downloadItem.markInstallNotified();
                        if (null != adData.itemData) {
                           if (!StringUtils.isNullOrEmpty(adData.itemData.getUniqueId()) && !StringUtils.isNullOrEmpty(downloadItem.getUniqueId()) && adData.itemData.getUniqueId().equals(downloadItem.getUniqueId())) {
                              adData.itemData.markInstallNotified();
                           } else if (!StringUtils.isNullOrEmpty(adData.itemData.getAdId()) && !StringUtils.isNullOrEmpty(downloadItem.getAdId()) && adData.itemData.getAdId().equals(downloadItem.getAdId())) {
                              adData.itemData.markInstallNotified();
                           }
                        }
                     }
                  }

               }
            });
         }

      }

      @Override
      public final void onPkgInstalled(final AdItemData item, final String pkgName) {
         try {
            LoganLogger.debug(TAG, decode(0, 36, 146) + pkgName);
            if (!destroyed) {
               ServiceExecutor.post(new Runnable() {
                  // The runnable holds its own table for its log text.
                  private static short[] encodedChars = new short[1095];

                  @Override
                  public final void run() {
                     LoganLogger.debug(TAG, decode(0, 31, -16875) + pkgName);
                     if (destroyed) {
                        return;
                     }

                     AdItemData downloadItem = item;
                     if (2 == readAdType(downloadItem) && !downloadItem.isInstallNotified()) {
                        adCallback.onReward(new Object[]{pkgName});
                        downloadItem.markInstallNotified();
                        if (null != adData.itemData) {
                           if (!StringUtils.isNullOrEmpty(adData.itemData.getUniqueId()) && !StringUtils.isNullOrEmpty(downloadItem.getUniqueId()) && adData.itemData.getUniqueId().equals(downloadItem.getUniqueId())) {
                              adData.itemData.markInstallNotified();
                           } else if (!StringUtils.isNullOrEmpty(adData.itemData.getAdId()) && !StringUtils.isNullOrEmpty(downloadItem.getAdId()) && adData.itemData.getAdId().equals(downloadItem.getAdId())) {
                              adData.itemData.markInstallNotified();
                           }
                        }
                     }

                  }

                  private static String decode(int start, int end, int key) {
                     char[] chars = new char[end - start];
                     for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) (encodedChars[start + index] ^ key);
                     }
                     return new String(chars);
                  }
               });
            }
         } catch (Exception var4) {
            LoganLogger.info(TAG, "", var4);
         }

      }

      @Override
      public final void onPkgReplaced(AdItemData item, String pkgName) {
         this.handleInstall(item, pkgName);
      }

      @Override
      public final void onPkgRemoved(AdItemData item, String pkgName) {
         this.handleInstall(item, pkgName);
      }

      private PkgInstallHandler() {
      }

      private static String decode(int start, int end, int key) {
         char[] chars = new char[end - start];
         for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
         }
         return new String(chars);
      }
   }

   /**
    * Registered in ListenerRegistry for each show; it gets display events and turns them into
    * reports, monitor pings and callbacks.
    */
   final class RewardVideoListener implements AdEventListener {
      private static short[] encodedChars = new short[1095];
      /**
       * Cleared by onAdShow and set by onAdClick; in click mode 0 it decides whether completion
       * finishes the ad and whether a touch-close is suppressed.
       */
      boolean isShown = false;

      @Override
      public final void onAdLoaded(AdItemData itemData) {
         LoganLogger.debug(decode(750, 770, 5824), decode(770, 803, 5753) + itemData);
         if (!destroyed) {
            if (itemData != null) {
               AdStatReporter.reportAdEventExtra(context, itemData.getRequestId(), itemData.getPosId(), decode(803, 804, 2323), itemData.getAdId(), "", (Map)null);
            }

         }
      }

      @Override
      public final void onAdShow(View view, AdItemData adItemData, MaterialFileData materialFileData) {
         LoganLogger.debug(decode(109, 129, 9263), decode(129, 157, 9819) + (view != null ? view.getId() : decode(157, 161, 2006)) + decode(161, 173, 3835) + (adItemData != null ? adItemData.toString() : decode(173, 177, 5537)) + decode(177, 195, 163) + (materialFileData != null ? materialFileData.toString() : decode(195, 199, 8631)));

         try {
            if (!destroyed) {
               isShown = false;
               RewardVideoPresenter.this.reportAdShow();
               Map extras = buildExtras(decode(199, 200, 3345), 0);
               AdStatReporter.reportMaterialBasic(context, adId, adData.itemData, adData.materialData, true, extras);
               List monitorUrls = adData.materialData.getExposeUrls();
               if (null != monitorUrls && monitorUrls.size() > 0) {
                  MonitorSender.newRequest().setUrls(monitorUrls).setVideoTime(0L).send(context);
               }

               ServiceExecutor.post(new Runnable() {
                  @Override
                  public final void run() {
                     adCallback.onAdShow();
                  }
               });
            }
         } catch (Exception var6) {
            LoganLogger.info(decode(200, 220, 3507), "", var6);
         }

      }

      @Override
      public final void onAdShowAt(View view, AdItemData adItemData, MaterialFileData materialFileData, long time) {
         LoganLogger.debug(decode(220, 240, 2388), decode(240, 262, 7036) + (view != null ? view.getId() : decode(262, 266, 9653)) + decode(266, 278, 937) + (adItemData != null ? adItemData.toString() : decode(278, 282, 6966)) + decode(282, 300, 3568) + (materialFileData != null ? materialFileData.toString() : decode(300, 304, 6510)) + decode(304, 321, 5421) + time);
      }

      @Override
      public final void onAdTouch(View view, int[] coord, AdItemData adItemData, MaterialFileData materialFileData, long time) {
         final long duration = time;
         LoganLogger.debug(decode(321, 341, 7726), decode(341, 359, 278) + (view != null ? view.getId() : decode(359, 363, 6316)) + decode(363, 375, 5510) + formatSlots(coord) + decode(375, 387, 9293) + (adItemData != null ? adItemData.toString() : decode(387, 391, 8204)) + decode(391, 409, 8846) + (materialFileData != null ? materialFileData.toString() : decode(409, 413, 9402)) + decode(413, 430, 5083) + duration);

         try {
            if (!destroyed) {
               AdStatReporter.reportMaterialState(context, adId, false, adData.itemData, adData.materialData, buildProgressParams(duration));
               List monitorUrls = adData.materialData.getCloseUrls();
               if (null != monitorUrls && monitorUrls.size() > 0) {
                  MonitorSender.newRequest().setUrls(monitorUrls).setCoordinates(coord).setVideoTime(duration).send(context);
               }

               ServiceExecutor.post(new Runnable() {
                  @Override
                  public final void run() {
                     if (adData.materialData.getClickMode() == 0) {
                        if (isShown) {
                           return;
                        }
                     }

                     adCallback.onAdClose(duration);
                     adActionListener.onFinish();
                  }
               });
            }
         } catch (Exception var9) {
            LoganLogger.info(decode(430, 450, 354), "", var9);
         }

      }

      @Override
      public final void onAdClick(View view, final AdItemData adItemData, MaterialFileData materialFileData) {
         LoganLogger.debug(decode(804, 824, 6878), decode(824, 849, 2832) + (view != null ? view.getId() : decode(849, 853, 8777)) + decode(853, 865, 2110) + (adItemData != null ? adItemData.toString() : decode(865, 869, 7220)) + decode(869, 887, 7440) + (materialFileData != null ? materialFileData.toString() : decode(887, 891, 3934)));

         try {
            if (!destroyed) {
               isShown = true;
               if (adData.materialData.getClickMode() == 0) {
                  adRequest.handleClick(adData.itemData, activityCallback, pkgListener);
               }

               // The click report carries the full video duration as its duration value, and the
               // click URLs get the same value as their video time.
               Map extras = buildExtras(decode(891, 894, 269), (int) adData.materialData.getVideoDuration());
               AdStatReporter.reportMaterialBasic(context, adId, adData.itemData, adData.materialData, true, extras);
               List monitorUrls = adData.materialData.getClickUrls();
               if (null != monitorUrls && monitorUrls.size() > 0) {
                  MonitorSender.newRequest().setUrls(monitorUrls).setVideoTime(adData.materialData.getVideoDuration()).send(context);
               }

               ServiceExecutor.post(new Runnable() {
                  @Override
                  public final void run() {
                     adCallback.onAdClick();
                     if (1 == readAdType(adItemData)) {
                        adCallback.onReward(new Object[0]);
                     }

                  }
               });
            }
         } catch (Exception var6) {
            LoganLogger.info(decode(894, 914, 4859), "", var6);
         }

      }

      /**
       * True only when the previous progress was below the ratio and the current progress is at or
       * above it, so each threshold fires once as progress rises. A total of 0 always gives false.
       * Example: total 20000, lastProgress 4000 (0.2), progress 6000 (0.3) crosses 0.25.
       */
      private boolean isProgressReached(long totalTime, long progress, float ratio) {
         boolean idReach = false;

         if (0L != totalTime) {
            try {
               if (progressRatio(totalTime, lastProgress) < ratio && progressRatio(totalTime, progress) >= ratio) {
                  idReach = true;
               }
            } catch (Exception var7) {
               LoganLogger.info(decode(36, 56, 9304), "", var7);
            }
         }

         LoganLogger.debug(decode(56, 76, 5356), decode(76, 101, 3735) + ratio + decode(101, 109, 6193) + idReach);
         return idReach;
      }

      /**
       * Float share of progress in the total, 0 when the total is 0; example 6000 of 20000 gives
       * 0.3.
       */
      private static float progressRatio(long totalTime, long curProgress) {
         float ratio = 0.0F;
         if (0L != totalTime) {
            ratio = (float) curProgress / ((float) totalTime * 1.0F);
         }

         LoganLogger.debug(decode(0, 20, 7858), decode(20, 36, 2634) + ratio);
         return ratio;
      }

      @Override
      public final void onErrorCode(final int errorCode) {
         LoganLogger.debug(decode(1043, 1063, 5169), decode(1063, 1068, 3956) + errorCode);

         try {
            if (!destroyed) {
               AdStatReporter.reportAdDisplay(context, adId, adData.itemData, adData.materialData, true, buildErrorParams(errorCode));
               final String errorMsg = AdUtils.getErrorDesc(errorCode);
               Map extras = new HashMap();
               extras.put(decode(1068, 1074, 3931), String.valueOf(errorCode));
               AdStatReporter.reportAdEventExtra(context, "", adId, decode(1074, 1075, 2433), "", "", extras);
               ServiceExecutor.post(new Runnable() {
                  private static short[] encodedChars = new short[1095];

                  @Override
                  public final void run() {
                     // destroyed is checked again when the runnable runs, unlike the show and
                     // click runnables.
                     if (!destroyed) {
                        StringBuilder errorCache = new StringBuilder();
                        errorCache.append(decode(0, 5, -21617));
                        errorCache.append(errorCode);
                        errorCache.append(decode(5, 10, -17555));
                        // A null description adds nothing, so the message still holds the code
                        // between the two fixed pieces.
                        errorCache.append(errorMsg == null ? "" : errorMsg);
                        adCallback.onAdFailed(errorCache.toString());
                        // The -1 close duration sets this path apart from onAdTouch, which passes
                        // the play time.
                        adCallback.onAdClose(-1L);
                        adActionListener.onFinish();
                     }

                  }

                  private static String decode(int start, int end, int key) {
                     char[] chars = new char[end - start];
                     for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) (encodedChars[start + index] ^ key);
                     }
                     return new String(chars);
                  }
               });
            }
         } catch (Exception var6) {
            LoganLogger.info(decode(1075, 1095, 1738), "", var6);
         }

      }

      @Override
      public final void onAdClickAt(View v, AdItemData adItemData, MaterialFileData materialFileData, long progress) {
         LoganLogger.debug(decode(914, 934, 1992), decode(934, 958, 875) + (v != null ? v.getId() : decode(958, 962, 8372)) + decode(962, 974, 2191) + (adItemData != null ? adItemData.toString() : decode(974, 978, 3537)) + decode(978, 996, 1022) + (materialFileData != null ? materialFileData.toString() : decode(996, 1000, 3633)) + decode(1000, 1017, 8880) + progress);

         try {
            if (!destroyed) {
               long totalTime = adData.materialData.getVideoDuration();
               List monitorUrl;
               if (isProgressReached(totalTime, progress, 0.25F)) {
                  Map startExtras = buildExtras(decode(1017, 1019, 3045), (int) progress);
                  AdStatReporter.reportMaterialBasic(context, adId, adData.itemData, adData.materialData, true, startExtras);
                  monitorUrl = adData.materialData.getQuarterPlayUrls();
                  if (null != monitorUrl && monitorUrl.size() > 0) {
                     MonitorSender.newRequest().setUrls(monitorUrl).setVideoTime(progress).send(context);
                  }
               } else if (isProgressReached(totalTime, progress, 0.5F)) {
                  Map htCnExtras = buildExtras(decode(1019, 1021, 5301), (int) progress);
                  AdStatReporter.reportMaterialBasic(context, adId, adData.itemData, adData.materialData, true, htCnExtras);
                  monitorUrl = adData.materialData.getHalfPlayUrls();
                  if (null != monitorUrl && monitorUrl.size() > 0) {
                     MonitorSender.newRequest().setUrls(monitorUrl).setVideoTime(progress).send(context);
                  }
               } else if (isProgressReached(totalTime, progress, 0.75F)) {
                  Map playEndExtras = buildExtras(decode(1021, 1023, 550), (int) progress);
                  AdStatReporter.reportMaterialBasic(context, adId, adData.itemData, adData.materialData, true, playEndExtras);
                  monitorUrl = adData.materialData.getThreeQuarterPlayUrls();
                  if (null != monitorUrl && monitorUrl.size() > 0) {
                     MonitorSender.newRequest().setUrls(monitorUrl).setVideoTime(progress).send(context);
                  }
               }

               // Updated after the tests, so they compare against the previous call; it is updated
               // whether or not a quartile fired.
               RewardVideoPresenter.this.lastProgress = progress;
            }
         } catch (Exception var7) {
            LoganLogger.info(decode(1023, 1043, 5533), "", var7);
         }

      }

      @Override
      public final void onAdTouchWithCallback(View v, int[] coords, AdItemData adItemData, MaterialFileData materialFileData, long time, ReportCallback callback) {
         final long duration = time;
         LoganLogger.debug(decode(450, 470, 7010), decode(470, 488, 3485) + (v != null ? v.getId() : decode(488, 492, 8096)) + decode(492, 504, 1784) + formatSlots(coords) + decode(504, 522, 9505) + (materialFileData != null ? materialFileData.toString() : decode(522, 526, 378)) + decode(526, 543, 7048) + duration + decode(543, 556, 5310) + callback);
         LoganLogger.debug(decode(556, 576, 6688), decode(576, 600, 5676) + (adItemData != null ? adItemData.toString() : decode(600, 604, 6253)));

         try {
            if (!destroyed) {
               adRequest.handleTouchClick(adData.itemData, coords, buildProgressParams(duration), callback, duration, pkgListener);
               ServiceExecutor.post(new Runnable() {
                  @Override
                  public final void run() {
                     adCallback.onVideoTouch(duration);
                  }
               });
            }
         } catch (Exception var11) {
            LoganLogger.info(decode(604, 624, 152), "", var11);
         }

      }

      @Override
      public final void onAdTouchWithResult(View v, int[] coords, AdItemData adItemData, MaterialFileData materialFileData, long time, boolean usePopView) {
         LoganLogger.debug(decode(624, 644, 3046), decode(644, 669, 9645) + (v != null ? v.getId() : decode(669, 673, 3153)) + decode(673, 685, 8701) + formatSlots(coords) + decode(685, 697, 3121) + (adItemData != null ? adItemData.toString() : decode(697, 701, 5517)) + decode(701, 719, 8794) + (materialFileData != null ? materialFileData.toString() : decode(719, 723, 8553)) + decode(723, 740, 8587) + time + decode(740, 750, 7008) + usePopView);
      }

      private RewardVideoListener() {
      }

      /**
       * Same XOR slice as the outer decode but reads this class's own table.
       */
      private static String decode(int start, int end, int key) {
         char[] chars = new char[end - start];
         for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
         }
         return new String(chars);
      }
   }
}

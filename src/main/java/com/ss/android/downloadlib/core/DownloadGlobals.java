/*
 * Holds process-wide download configuration in static fields. Setters store implementations
 * supplied by the host. Getters return the stored value, which may be null, or build a default on
 * the first call and reuse it. Settings come from the SettingsProvider on every read and supply
 * the cache path and the timeout. A context must be stored through initContext or setContext
 * before getContext is called, or getContext throws.
 */
package com.ss.android.downloadlib.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ss.android.download.client.config.AdEventHandler;
import com.ss.android.download.client.config.AppDownloadConfig;
import com.ss.android.downloadsdk.api.config.PermissionChecker;
import com.ss.android.download.client.config.DefaultController;
import com.ss.android.download.client.config.DialogListener;
import com.ss.android.downloadsdk.api.config.UiFactory;
import com.ss.android.download.client.config.EventListener;
import com.ss.android.download.client.config.NetworkRequester;
import com.ss.android.download.client.config.LandingListener;
import com.ss.android.download.client.config.LifecycleListener;
import com.ss.android.download.client.config.MonitorListener;
import com.ss.android.download.client.config.PermissionListener;
import com.ss.android.download.client.config.SettingsProvider;
import com.ss.android.download.client.dialog.GuideDialogHandler;
import com.ss.android.download.client.options.Downloader;
import com.ss.android.downloadlib.guide.install.InstallHijackDialog;
import com.ss.android.downloadlib.launch.AppUtils;
import com.ss.android.downloadlib.ui.DialogToastProvider;
import com.ss.android.downloadlib.ui.PermissionHelper;
import com.ss.android.socialbase.appdownloader.DownloadLauncher;
import com.ss.android.socialbase.appdownloader.callback.Notifier;
import com.ss.android.socialbase.appdownloader.callback.TaskCallback;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONObject;

import java.io.File;

public final class DownloadGlobals {
   /**
    * monitorListener, lifecycleListener, dialogListener, permissionListener, appDownloadConfig and
    * landingListener have no setter in this class. Their getters therefore return whatever the
    * fields hold, which is null at start.
    */
   private static AdEventHandler pendingDialogHandler = null;
   private static NetworkRequester networkRequester = null;
   private static MonitorListener monitorListener = null;
   private static LifecycleListener lifecycleListener = null;
   private static DialogListener dialogListener = null;
   private static PermissionListener permissionListener = null;
   private static AppDownloadConfig appDownloadConfig = null;
   private static EventListener eventListener = null;
   private static LandingListener landingListener = null;
   private static DefaultController downloadController = null;
   private static PermissionChecker downloadListener = null;
   private static Context appContext = null;
   private static UiFactory eventHelper = null;
   private static Downloader downloader = null;
   private static SettingsProvider settingsProvider = null;
   private static TaskCallback statusListener = null;
   private static GuideDialogHandler guideDialogHandler = null;

   @NonNull
   public static PermissionChecker getDownloadListener() {
      // Creates a PermissionHelper only if setDownloadController has not stored a checker. Later
      // calls return that same instance until a setter replaces it.
      if(downloadListener == null) {
         downloadListener = new PermissionHelper();
      }

      return downloadListener;
   }

   /**
    * Joins the external storage root, a separator and a settings string, which falls back to a
    * default when the key is absent. Any Throwable, from Environment or from getSettings, makes it
    * return null, and that null is what setSettingsProvider hands to setCacheDir.
    */
   private static String getDownloadPath() {
      String path;
      try {
         String storageRoot = Environment.getExternalStorageDirectory().getPath();
         path = storageRoot + File.separator + getSettings().optString(decrypt(55, 76, 6194), decrypt(76, 88, 8685));
      } catch (Throwable e) {
         return null;
      }

      return path;
   }

   public static TaskCallback getAppStatusListener() {
      if(statusListener == null) {
         // The default listener ignores every status change. It is created once and then reused.
         statusListener = new TaskCallback() {
            @Override
            public final void onStatusChanged(DownloadInfo info, DownloadException exception, int status) {
            }
         };
      }

      return statusListener;
   }

   public static void setSettingsProvider(@NonNull SettingsProvider provider) {
      // The provider is stored before the path is built, so getDownloadPath reads the new
      // provider's settings. An exception from setCacheDir is only printed, and the provider stays
      // set.
      settingsProvider = provider;
      try {
         DownloadLauncher.getInstance().setCacheDir(getDownloadPath());
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @NonNull
   public static DefaultController getDefaultController() {
      if(downloadController == null) {
         downloadController = new DefaultController() {
         };
      }

      return downloadController;
   }

   @NonNull
   public static JSONObject getSettings() {
      if(settingsProvider == null) {
         // With no provider set, one returning an empty object is installed and kept. Later
         // getSettings calls reuse it until setSettingsProvider replaces it.
         settingsProvider = new SettingsProvider() {
            @Override
            public final JSONObject provideSettings() {
               return new JSONObject();
            }
         };
      }

      // Each call asks the provider again, so changed provider output shows up on the next read.
      // It passes the result to AppUtils.mergeJsonObjects along with a new empty object.
      return AppUtils.mergeJsonObjects(new JSONObject[]{settingsProvider.provideSettings(), new JSONObject()});
   }

   public static void initContext(Context context) {
      // Keeps only the first usable application context. A later call, a null context or a null
      // application context leaves the stored value as it is, unlike setContext, which overwrites
      // or throws.
      if(appContext == null && context != null && context.getApplicationContext() != null) {
         appContext = context.getApplicationContext();
      }

   }

   public static void setContext(Context context) {
      // Stores the application context rather than the given context, so an Activity passed in is
      // not the stored object.
      if(context != null && context.getApplicationContext() != null) {
         appContext = context.getApplicationContext();
      } else {
         throw new IllegalArgumentException(decrypt(15, 30, 7367));
      }
   }

   public static void setEventListener(@NonNull EventListener listener) {
      eventListener = listener;
   }

   public static void setDownloadController(@NonNull PermissionChecker provider) {
      downloadListener = provider;
   }

   @Nullable
   public static EventListener getAdListener() {
      return eventListener;
   }

   @Nullable
   public static LandingListener getLandingListener() {
      return landingListener;
   }

   public static Context getContext() {
      // Throws IllegalArgumentException when neither initContext nor setContext has stored a
      // context.
      Context context = appContext;
      if(context != null) {
         return context;
      } else {
         throw new IllegalArgumentException(decrypt(0, 15, 803));
      }
   }

   public static void setAdEventHandler(@NonNull AdEventHandler handler) {
      pendingDialogHandler = handler;
   }

   public static void setNetworkRequester(@NonNull NetworkRequester requester) {
      networkRequester = requester;
   }

   public static MonitorListener getMonitorListener() {
      return monitorListener;
   }

   public static long getDownloadTimeout() {
      // optLong gives 0 for a missing or non-numeric key, and 0 falls back to 10000. For example,
      // a setting of 5000 returns 5000 and an absent one returns 10000. A negative value is
      // returned unchanged.
      long timeout = getSettings().optLong(decrypt(30, 55, 4417));
      return timeout == 0L?10000L:timeout;
   }

   public static PermissionListener getPermissionListener() {
      return permissionListener;
   }

   @NonNull
   public static Downloader getDownloader() {
      if(downloader == null) {
         // Built from a default Builder with no options unless setDownloader ran first. A later
         // setDownloader replaces this instance.
         downloader = (new Downloader.Builder()).build();
      }

      return downloader;
   }

   @NonNull
   public static UiFactory getEventHelper() {
      if(eventHelper == null) {
         // DialogToastProvider is the default until setEventHelper stores another UiFactory.
         eventHelper = new DialogToastProvider();
      }

      return eventHelper;
   }

   public static void setEventHelper(@NonNull UiFactory helper) {
      eventHelper = helper;
   }

   public static AppDownloadConfig getAppDownloadConfig() {
      return appDownloadConfig;
   }

   @NonNull
   public static GuideDialogHandler getGuideDialogHandler() {
      if(guideDialogHandler == null) {
         // The handler stores only the most recent dialog. A second showGuideDialog replaces the
         // reference without dismissing the first, so dismissGuideDialog reaches only the latest
         // one.
         guideDialogHandler = new GuideDialogHandler() {
            InstallHijackDialog dialog = null;

            @Override
            public final void showGuideDialog(Activity activity, int mode, String appName, Drawable appIcon, String packageName, long downloadId, Notifier listener) {
               this.dialog = new InstallHijackDialog(activity, mode, appName, appIcon, packageName, downloadId, listener);
               this.dialog.show();
            }

            @Override
            public final void dismissGuideDialog() {
               // Reads the field into a local for the null and isShowing checks. A dialog that is
               // no longer showing is left alone.
               InstallHijackDialog current = this.dialog;
               if(current != null && current.isShowing()) {
                  this.dialog.dismiss();
               }

            }
         };
      }

      return guideDialogHandler;
   }

   public static LifecycleListener getLifecycleListener() {
      return lifecycleListener;
   }

   public static NetworkRequester getNetworkRequester() {
      return networkRequester;
   }

   public static AdEventHandler getAdEventHandler() {
      return pendingDialogHandler;
   }

   public static void setDownloader(@NonNull Downloader value) {
      downloader = value;
   }

   public static DialogListener getDialogListener() {
      return dialogListener;
   }

   // Decodes an XOR-masked string from encodedChars
   private static String decrypt(int start, int end, int key) {
      char[] chars = new char[end - start];

      for(int index = 0; index < end - start; ++index) {
         chars[index] = (char)(encodedChars[start + index] ^ key);
      }

      return new String(chars);
   }

   private static short[] encodedChars = new short[]{(short)864, (short)844, (short)845, (short)855, (short)838, (short)859, (short)855, (short)771, (short)842, (short)848, (short)771, (short)845, (short)854, (short)847, (short)847, (short)7300, (short)7336, (short)7337, (short)7347, (short)7330, (short)7359, (short)7347, (short)7399, (short)7342, (short)7348, (short)7399, (short)7337, (short)7346, (short)7339, (short)7339, (short)4399, (short)4388, (short)4409, (short)4405, (short)4382, (short)4392, (short)4399, (short)4402, (short)4405, (short)4384, (short)4397, (short)4397, (short)4382, (short)4396, (short)4392, (short)4399, (short)4382, (short)4392, (short)4399, (short)4405, (short)4388, (short)4403, (short)4407, (short)4384, (short)4397, (short)6230, (short)6231, (short)6228, (short)6227, (short)6215, (short)6238, (short)6214, (short)6253, (short)6209, (short)6227, (short)6212, (short)6231, (short)6253, (short)6230, (short)6235, (short)6208, (short)6253, (short)6236, (short)6227, (short)6239, (short)6231, (short)8623, (short)8596, (short)8601, (short)8584, (short)8617, (short)8578, (short)8602, (short)8579, (short)8577, (short)8578, (short)8588, (short)8585};
}

/*
 * Asks a server which resource packages need updating for each configured access key, then passes
 * the packages still to be fetched to the next pipeline stage. checkUpdate first turns the local
 * (channel, version) pairs into a JSON body and posts it. It parses the reply into UpdatePackage
 * lists keyed by access key and drops packages whose version already exists on disk, deleting
 * local version directories newer than the server's. It then locks each channel directory before
 * calling outer.proceed; afterwards it releases the locks and hands each remaining channel
 * directory to FileCleaner. init must run before intercept because every config field is set from
 * its params, and the single statistics object is filled step by step across the request and
 * reported when the request finishes or fails.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.task;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.clean.CleanManager;
import com.bytedance.sdk.openadsdk.preload.geckox.update.FileCleaner;
import com.bytedance.sdk.openadsdk.preload.geckox.json.LogFormatter;
import com.bytedance.sdk.openadsdk.preload.geckox.lock.TryFileLock;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.CheckRequestBodyModel;
import com.bytedance.sdk.openadsdk.preload.geckox.model.Common;
import com.bytedance.sdk.openadsdk.preload.geckox.model.ComponentModel;
import com.bytedance.sdk.openadsdk.preload.geckox.model.Response;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.network.HttpResponse;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.StatisticReporter;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.StatisticsModel;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.AppUtils;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.DeviceInfo;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.ExecutorHolder;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;
import com.bytedance.sdk.openadsdk.preload.a.PipelineChain;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CheckUpdateTask extends com.bytedance.sdk.openadsdk.preload.a.Task {
   /**
    * Supplies the root directory, the configured access keys (getChannels), the downloader, the
    * Android context and the request's common fields; it is set from params[0] in init.
    */
   private com.bytedance.sdk.openadsdk.preload.geckox.GeckoConfig geckoContext;
   /**
    * Optional extra request data; it is serialized into both the request's custom block and the
    * statistics, but only when non-null.
    */
   private Map<String, Map<String, Object>> customParams;
   /**
    * Maps an access key to the target channels sent for it; a key is used only when both this map
    * and its list are non-empty.
    */
   private Map<String, List<CheckRequestBodyModel.TargetChannel>> targetChannels;
   /**
    * Gets per-channel success or failure callbacks from loadPackages and is also passed to
    * CleanManager when server cleanup strategies are applied.
    */
   private com.bytedance.sdk.openadsdk.preload.geckox.listener.UpdateListener listener;
   /**
    * One instance per task, filled in by buildCheckRequest and requestPackages; later steps
    * overwrite fields such as errorMsg before it is reported.
    */
   private com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.StatisticsModel statistics =
           new com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.StatisticsModel();
   /**
    * Copied into the Group of every deployment entry in the request.
    */
   private String groupName;

   /**
    * Wraps any failure of the POST itself, including a non-200 status, together with the request
    * URL.
    */
   public static class FetchException extends RuntimeException {
      FetchException(String message, Throwable cause) {
         super(message, cause);
      }
   }

   /**
    * Thrown when the response body cannot be deserialized into Response<ComponentModel>; the
    * message includes the raw body.
    */
   public static class ParseException extends RuntimeException {
      ParseException(String message, Throwable cause) {
         super(message, cause);
      }
   }

   /**
    * Thrown for a server status other than 0 or 2000, or for status 0 with no data.
    */
   public static class StatusException extends RuntimeException {
      StatusException(String message) {
         super(message);
      }
   }

   /**
    * localPackageList maps each access key to (channel name, installed version) pairs. Exceptions
    * from requestPackages propagate before any lock is taken. Once locking starts, any Throwable
    * from loadPackages or outer.proceed is logged, and the method returns null instead of
    * rethrowing, because obj is assigned only when proceed returns normally. In every path past
    * locking, locks are released before channel directories are cleaned.
    */
   public Object checkUpdate(
           com.bytedance.sdk.openadsdk.preload.a.PipelineChain<List<UpdatePackage>> outer,
           Map<String, List<Pair<String, Long>>> localPackageList) throws Throwable {
      GeckoLogger.debug(decode(493, 508, 4731), decode(508, 570, 2867),
              localPackageList);
      // 获取资源更新信息
      Map<String, List<UpdatePackage>> packageList = this.requestPackages(localPackageList);
      // 上报统计数据
      StatisticReporter.reportEvent(this.geckoContext, this.statistics);
      // 删除高于服务端版本的本地版本目录
      this.removeOutdatedVersions(packageList);
      // Flattens the per-key lists into one list; the loop body is empty because addAll runs in
      // the update clause. Packages keep their access key as a field, so the map is not needed
      // after this.
      List<UpdatePackage> listener = new ArrayList<>();
      for(Iterator<Entry<String, List<UpdatePackage>>> iter = packageList.entrySet().iterator(); iter.hasNext(); listener.addAll(iter.next().getValue())) {
      }
      // Both start as null so that the cleanup code in the catch block can run even when
      // loadPackages throws before files is assigned; executeTasks accepts null.
      List<Pair<String, TryFileLock>> files = null;
      Object obj = null;

      try {
         // 针对每一个UpdatePackage加锁并创建对应的文件目录，放入files，UpdatePackage储存到listener
         files = this.loadPackages(listener);
         // By this point loadPackages has reduced the list in place to the packages whose lock it
         // holds, so the next stage only sees directories this task owns.
         obj = outer.proceed(listener);
      } catch (Throwable e) {
         // 如果前面的执行失败，则会走到这里
         try {
            // If logging the failure itself throws, the inner catch still releases the locks and
            // rethrows that logging error, skipping the directory cleanup.
            GeckoLogger.error(decode(612, 627, 3753),
                    decode(627, 641, 3979), e);
         } catch (Throwable t) {
            this.executeTasks(files);
            GeckoLogger.debug(decode(710, 725, 1124),
                    decode(683, 710, 3644));
            throw t;
         }
         // Locks are released first so that FileCleaner works on unlocked channel directories.
         this.executeTasks(files);
         GeckoLogger.debug(decode(641, 656, 4934),
                 decode(656, 683, 890));
         // The cleanup runs on the same trimmed list that was passed to proceed, so packages that
         // were skipped for a held lock are not touched.
         this.deleteStalePackages(listener);
         return obj;
      }

      // 解锁之前加的锁
      this.executeTasks(files);
      GeckoLogger.debug(decode(570, 585, 6181),
              decode(585, 612, 2281));
      // 清理各个包的渠道目录
      this.deleteStalePackages(listener);
      return obj;
   }

   /**
    * Pipeline entry point; the cast means the previous stage must pass a Map from access key to
    * (channel, version) pairs, or a ClassCastException is thrown.
    */
   @Override
   public Object intercept(PipelineChain outer, Object localPackageList) throws Throwable {
      return this.checkUpdate(outer, (Map<String, List<Pair<String, Long>>>) localPackageList);
   }

   /**
    * Expects exactly this order: config, custom params, target channels, listener, group name. A
    * shorter array throws ArrayIndexOutOfBoundsException, and a wrong type at config, listener or
    * group name throws ClassCastException.
    */
   @Override
   protected void init(Object... params) {
      super.init(params);
      this.geckoContext = (com.bytedance.sdk.openadsdk.preload.geckox.GeckoConfig) params[0];
      this.customParams = (Map) params[1];
      this.targetChannels = (Map) params[2];
      this.listener = (com.bytedance.sdk.openadsdk.preload.geckox.listener.UpdateListener) params[3];
      this.groupName = (String) params[4];
   }

   /**
    * Releases every lock taken by loadPackages; a failing release is logged and the loop
    * continues, so one bad lock does not leave the others held.
    */
   private void executeTasks(List<Pair<String, TryFileLock>> files) {
      if (files != null) {
         Iterator<Pair<String, TryFileLock>> iter = files.iterator();

         while(iter.hasNext()) {
            Pair<String, TryFileLock> item = iter.next();

            try {
               item.second.release();
            } catch (Exception e) {
               GeckoLogger.error(decode(357, 372, 1334),
                       decode(372, 384, 1057), e);
            }
         }

      }
   }

   /**
    * Callback errors are caught and logged so a faulty listener cannot abort the per-package loop
    * in loadPackages.
    */
   private void notifyFailure(String channelName,
                              com.bytedance.sdk.openadsdk.preload.geckox.listener.UpdateListener listener, Exception e) {
      if (listener != null) {
         try {
            listener.onChannelFailed(channelName, e);
         } catch (Throwable t) {
            GeckoLogger.debug(decode(26, 41, 4015),
                    decode(41, 56, 2794), t);
         }

      }
   }

   /**
    * Also guarded against callback errors; loadPackages uses it when another holder already has a
    * channel's lock.
    */
   private void notifySuccess(com.bytedance.sdk.openadsdk.preload.geckox.listener.UpdateListener listener, String channelName) {
      if (listener != null) {
         try {
            listener.onSuccess(channelName);
         } catch (Throwable t) {
            GeckoLogger.debug(decode(0, 15, 1210),
                    decode(15, 26, 6020), t);
         }

      }
   }

   /**
    * Builds the JSON request body from three parts: the common block taken from config and device
    * state, the local versions and the deployments. Example: {"k": [("c1", 3), ("c2", 7)]} becomes
    * local {"k": {"c1": {localVersion 3}, "c2": {localVersion 7}}}. If a channel name appears
    * twice under one key, the later pair wins because of HashMap.put.
    */
   private String buildCheckRequest(Map<String, List<Pair<String, Long>>> params) {
      CheckRequestBodyModel model = new CheckRequestBodyModel();
      Context context = this.geckoContext.getContext();
      model.setCommon(new Common(geckoContext.getTimeout(),
              geckoContext.getDeviceId(),
              geckoContext.getAppKey(),
              AppUtils.getAppName(context),
              DeviceInfo.getNetworkType(context),
              geckoContext.getAccessCode(),
              geckoContext.getHost()));
      // accessKey -> (渠道名 -> 本地版本)
      Map local = new HashMap<>();
      Iterator<Entry<String, List<Pair<String, Long>>>> iter = params.entrySet().iterator();

      while(iter.hasNext()) {
         Entry<String, List<Pair<String, Long>>> channel = iter.next();
         // A fresh inner map per access key keeps channels of different keys apart even when
         // channel names repeat across keys.
         Map<String, CheckRequestBodyModel.LocalChannel> localChannels = new HashMap<>();
         Iterator<Pair<String, Long>> pairIter = channel.getValue().iterator();

         while(pairIter.hasNext()) {
            Pair<String, Long> pair = pairIter.next();
            CheckRequestBodyModel.LocalChannel localChannel = new CheckRequestBodyModel.LocalChannel();
            localChannel.localVersion = pair.second;
            localChannels.put(pair.first, localChannel);
         }

         local.put(channel.getKey(), localChannels);
      }

      // The same local map is serialized separately into the statistics so the report shows
      // exactly what was sent.
      this.statistics.local = LogFormatter.getInstance().getSerializer().toJson(local);
      model.setLocal(local);
      Map<String, Object> deployments = new HashMap<>();
      // Deployments come from the configured access keys, not from params, so a configured key
      // with no local packages is still asked about.
      Iterator<String> chanIter = this.geckoContext.getChannels().iterator();

      while(chanIter.hasNext()) {
         String channel = chanIter.next();
         CheckRequestBodyModel.Group group = new CheckRequestBodyModel.Group();
         group.groupName = this.groupName;
         // A key whose target list is missing or empty gets a Group with only the group name;
         // non-empty lists are copied into a new ArrayList.
         if (this.targetChannels != null && !this.targetChannels.isEmpty()) {
            List<CheckRequestBodyModel.TargetChannel> targetChannels = this.targetChannels.get(channel);
            if (targetChannels != null && !targetChannels.isEmpty()) {
               group.targetChannels = new ArrayList<>();
               group.targetChannels.addAll(targetChannels);
            }
         }

         deployments.put(channel, group);
      }

      this.statistics.deployments = LogFormatter.getInstance().getSerializer().toJson(deployments);
      model.setDeployments(deployments);
      if (this.customParams != null) {
         this.statistics.custom = LogFormatter.getInstance().getSerializer().toJson(this.customParams);
         model.setCustom(this.customParams);
      }

      // Serializes the whole model with the same serializer used for the statistics snippets.
      return LogFormatter.getInstance().getSerializer().toJson(model);
   }

   /**
    * Posts the body and turns the response into access key to package lists. Every failure path
    * reports the statistics before throwing, because the report in checkUpdate is skipped when
    * this method throws. Status 2000, or status 0 with no packages, counts as no update and
    * returns an empty mutable map.
    */
   private Map<String, List<UpdatePackage>> requestPackages(Map<String, List<Pair<String, Long>>> params) throws Exception {
      String localString = this.buildCheckRequest(params);
      // The URL is the concatenation of two table strings with the app version between them.
      String url = decode(98, 106, 4449) + this.geckoContext.getAppVersion() + decode(106, 130, 71);

      String response;
      try {
         // The network type is recorded before the POST so it is present in the statistics even if
         // the call throws.
         this.statistics.networkType = DeviceInfo.getNetworkType(this.geckoContext.getContext());
         HttpResponse response1 = this.geckoContext.getDownloader().doPost(url, localString);
         // Code, message and headers are stored before the status check so a non-200 reply is
         // still described in the report.
         this.statistics.httpCode = response1.code;
         this.statistics.errorMsg = response1.message;
         this.statistics.responseHeaders = StatisticsModel.formatHeaders(response1.headers);
         if (response1.code != HttpURLConnection.HTTP_OK) {
            // This exception is caught by the block below straight away and wrapped into
            // FetchException, so callers see one exception type for both transport errors and bad
            // HTTP codes.
            throw new NetworkErrorException(decode(293, 320,
                    6727) + response1.code + decode(320, 326,
                    7958) + url);
         }

         response = response1.body;
         GeckoLogger.debug(decode(130, 145, 6994),
                 decode(145, 154, 5255), response);
      } catch (Exception e) {
         StatisticReporter.reportEvent(this.geckoContext, this.statistics);
         throw new FetchException(decode(326, 345,
                 7633) + url + decode(345, 357, 2162) + e.getMessage(), e);
      }

      Response<ComponentModel> parsed;
      try {
         // The anonymous TypeToken subclass keeps the full generic type Response<ComponentModel>
         // for the deserializer, which a plain class literal would lose.
         Type type = new TypeToken<Response<ComponentModel>>() {
         }.getType();
         parsed = (Response<ComponentModel>) LogFormatter.getInstance().getSerializer().fromJson(response, type);
      } catch (Exception e) {
         // Replaces the HTTP message stored earlier with the parse failure text before reporting.
         this.statistics.errorMsg = decode(246, 264,
                 497) + e.getMessage();
         StatisticReporter.reportEvent(this.geckoContext, this.statistics);
         throw new ParseException(decode(264, 282,
                 6243) + response + decode(282, 293,
                 224) + e.getMessage(), e);
      }

      if (parsed.status == 0) {
         if (parsed.data != null) {
            // Cleanup strategies from the server are applied before packages are examined, even if
            // the package map turns out to be empty.
            CleanManager.applyStrategies(this.geckoContext.getContext(), parsed.data.getUniversalStrategies(), this.geckoContext.getRootDir(), this.listener);
            Map<String, List<UpdatePackage>> updatePackages = parsed.data.getPackages();
            if (updatePackages != null && !updatePackages.isEmpty()) {
               // Only lists under configured access keys get their access key and local version
               // set; lists under other keys stay in the returned map with those fields unset.
               Iterator<String> chanIter = this.geckoContext.getChannels().iterator();

               while(chanIter.hasNext()) {
                  String channel = chanIter.next();
                  List<UpdatePackage> list = updatePackages.get(channel);
                  if (list != null && !list.isEmpty()) {
                     Iterator localIter = list.iterator();

                     while(localIter.hasNext()) {
                        UpdatePackage localPackage = (UpdatePackage)localIter.next();
                        localPackage.setAccessKey(channel);
                        // The local version is looked up by channel name among that key's pairs; a
                        // channel not installed locally gets 0.
                        localPackage.setLocalVersion(this.getLocalVersion(params.get(channel), localPackage.getChannel()));
                     }
                  }
               }

               return updatePackages;
            } else {
               // A missing or empty package map is handled as no update, and the empty result
               // makes the later steps in checkUpdate do nothing.
               CleanManager.handleNoUpdate(this.geckoContext);
               return new HashMap<>();
            }
         } else {
            // Status 0 without data is treated as an error rather than as no update.
            response = decode(154, 192, 9598);
            this.statistics.errorMsg = response;
            StatisticReporter.reportEvent(this.geckoContext, this.statistics);
            throw new StatusException(response);
         }
      } else if (parsed.status == 2000) {
         CleanManager.handleNoUpdate(this.geckoContext);
         return new HashMap<>();
      } else {
         // The message ends with the unexpected status code so the report shows which status was
         // received.
         response = decode(192, 246, 4351) + parsed.status;
         this.statistics.errorMsg = response;
         StatisticReporter.reportEvent(this.geckoContext, this.statistics);
         throw new StatusException(response);
      }
   }

   /**
    * Acts only on packages whose server version is lower than the installed version; packages with
    * version greater than or equal to the local version pass through unchanged. Example: local 5
    * and server 3 sends the package to removeOldPackages with localVersion 5 and version 3.
    */
   private void removeOutdatedVersions(Map<String, List<UpdatePackage>> packages) {
      Iterator<Entry<String, List<UpdatePackage>>> packagesIter = packages.entrySet().iterator();

      while(packagesIter.hasNext()) {
         Entry<String, List<UpdatePackage>> entry = packagesIter.next();
         Iterator<UpdatePackage> packageIter = ((List<UpdatePackage>) entry.getValue()).iterator();

         while(packageIter.hasNext()) {
            UpdatePackage updatePackage = packageIter.next();
            long localVersion = updatePackage.getLocalVersion();
            long version = updatePackage.getVersion();
            if (version < localVersion) {
               this.removeOldPackages(packageIter, updatePackage, localVersion, version);
            }
         }
      }

   }

   /**
    * Scans the numeric version directories under rootDir/accessKey/channel. Directories newer than
    * the server version are removed, and if a directory equal to the server version exists the
    * package is dropped from the list, since nothing needs to be downloaded. Example: dirs 3, 4
    * and 5 with server version 3 schedule 4 and 5 for deletion and remove the package.
    */
   private void removeOldPackages(Iterator<UpdatePackage> iter, UpdatePackage updatePackage, long localVersion, long version) {
      GeckoLogger.debug(decode(56, 71, 6033),
              updatePackage.getChannel(), decode(71, 80, 6855), localVersion, decode(80, 82, 7654), version);
      // {rootDir}/{accessKey}/{channel}
      File accessDir = new File(this.geckoContext.getRootDir(), updatePackage.getAccessKey() + File.separator + updatePackage.getChannel());
      // A channel name that resolves outside its access key directory, for example one containing
      // "..", is skipped without touching the disk.
      if (!isChildOf(new File(this.geckoContext.getRootDir(), updatePackage.getAccessKey()), accessDir)) {
         return;
      }
      // Only subdirectories are considered; lock files and other plain files in the channel
      // directory are ignored.
      File[] oldVersionDirArr = accessDir.listFiles(new FileFilter() {
         @Override
         public boolean accept(File file) {
            return file.isDirectory();
         }
      });
      if (oldVersionDirArr != null && oldVersionDirArr.length != 0) {
         File[] renamedFile = oldVersionDirArr;
         int oldVersionDirArrLen = oldVersionDirArr.length;
         for(int i = 0; i < oldVersionDirArrLen; ++i) {
            final File oldVersionDir = renamedFile[i];
            long oldVersion;
            try {
               // Names that are not valid longs are skipped, so non-version directories survive.
               oldVersion = Long.parseLong(oldVersionDir.getName());
            } catch (Exception e) {
                continue;
            }

            if (oldVersion > version) {
               // The directory is renamed with a table suffix before being deleted on the shared
               // executor. This frees the version name at once and moves the recursive delete off
               // the calling thread.
               final File renamedDir = new File(oldVersionDir.getParent(), oldVersionDir.getName() + decode(82, 98, 3382));
               oldVersionDir.renameTo(renamedDir);
               ExecutorHolder.getExecutor().execute(new Runnable() {
                  @Override
                  public void run() {
                     FileUtils.delete(renamedDir);
                  }
               });
            } else if (oldVersion == version) {
                // Removal goes through the iterator that removeOutdatedVersions is using, which
                // avoids ConcurrentModificationException on the package list.
                iter.remove();
            }
         }
      }

   }

   /**
    * Linear scan where the first pair with a matching channel name wins; 0 is returned when there
    * is no match, and the server side reads that as not installed.
    */
   private long getLocalVersion(List<Pair<String, Long>> list, String channel) {
      Iterator<Pair<String, Long>> localVerIter = list.iterator();

      while(localVerIter.hasNext()) {
         Pair<String, Long> localVer = localVerIter.next();
         if (localVer.first.equals(channel)) {
            return (long)localVer.second;
         }
      }

      return 0L;
   }

   /**
    * For each package it makes sure rootDir/accessKey/channel exists as a directory and try-locks
    * a lock file inside it. A package whose lock is taken is kept and paired with its lock. A
    * package whose lock is unavailable is reported as success and dropped, and a package that
    * throws is reported as failure and dropped. The input list is then refilled in place with the
    * kept packages, and the caller must release the returned locks.
    */
   private List<Pair<String, TryFileLock>> loadPackages(List<UpdatePackage> listener) {
      if (listener != null && !listener.isEmpty()) {
         List<Pair<String, TryFileLock>> files = new ArrayList<>();
         List<UpdatePackage> packages = new ArrayList<>();
         Iterator<UpdatePackage> packageIter = listener.iterator();

         while(packageIter.hasNext()) {
            UpdatePackage updatePackage = packageIter.next();

            try {
                // {rootDir}/{accessKey}
                File accessDir = new File(this.geckoContext.getRootDir(), updatePackage.getAccessKey());
                // {rootDir}/{accessKey}/{channel}
                File channelDir = new File(accessDir, updatePackage.getChannel());
                // The exception is caught by this method's own catch, so an escaping channel name
                // becomes a failure callback instead of aborting the loop.
                if (!isChildOf(accessDir, channelDir)) {
                   throw new IllegalArgumentException("invalid channel: " + updatePackage.getChannel());
                }
                // A plain file at the channel path would block directory creation, so it is
                // deleted first.
                if (channelDir.isFile()) {
                   FileUtils.delete(channelDir);
                }

                // mkdirs returns false when the directory already exists, so isDirectory tells an
                // existing directory apart from a real failure.
                if (!channelDir.mkdirs() && !channelDir.isDirectory()) {
                   GeckoLogger.debug(decode(384, 399, 5871), decode(399, 426, 961), channelDir.getAbsolutePath());
                   throw new RuntimeException(decode(426, 453, 7069) + channelDir.getAbsolutePath());
                } else {
                   // The code treats a null return as the lock being held by someone else; that
                   // channel is left alone and reported as succeeded.
                   TryFileLock tryFileLock = TryFileLock.acquire(channelDir.getAbsolutePath() + File.separator + decode(453, 464, 9190));
                   if (tryFileLock != null) {
                      files.add(new Pair(updatePackage.getChannel(), tryFileLock));
                      packages.add(updatePackage);
                   } else {
                      this.notifySuccess(this.listener, updatePackage.getChannel());
                   }
                }
            } catch (Exception e) {
               GeckoLogger.error(decode(464, 479, 7349), decode(479, 493, 6298), e);
               this.notifyFailure(updatePackage.getChannel(), this.listener, e);
            }
         }

         // Clearing and refilling the caller's list, rather than returning a new one, is how
         // checkUpdate learns which packages were locked.
         listener.clear();
         listener.addAll(packages);
         return files;
      } else {
         // For a null or empty input the list is left as is and an immutable empty list is
         // returned; executeTasks then has nothing to release.
         return Collections.emptyList();
      }
   }

    /**
     * 清理每个包对应的渠道目录
     */
   private void deleteStalePackages(List<UpdatePackage> listener) {
      // Runs only on the packages that were locked, after their locks have been released. The same
      // containment check as loadPackages skips channel names that resolve outside the access key
      // directory, and FileCleaner gets the absolute channel path.
      if (listener != null && !listener.isEmpty()) {
         Iterator<UpdatePackage> packageIter = listener.iterator();

         while(packageIter.hasNext()) {
            UpdatePackage updatePackage = packageIter.next();
            File accessKeyDir = new File(this.geckoContext.getRootDir(), updatePackage.getAccessKey());
            File channelDir = new File(accessKeyDir, updatePackage.getChannel());
            if (!isChildOf(accessKeyDir, channelDir)) {
               continue;
            }
            FileCleaner.clean(channelDir.getAbsolutePath());
         }
      }

   }

   /**
    * Compares canonical paths, which resolve "." and ".." and symbolic links. The appended
    * separator stops "/r/ab" from counting as inside "/r/a", and the base itself is not its own
    * child, so an empty channel name fails the check. An IOException returns false, which makes
    * every caller skip that path.
    */
   private static boolean isChildOf(File base, File child) {
      try {
         String basePath = base.getCanonicalPath() + File.separator;
         return child.getCanonicalPath().startsWith(basePath);
      } catch (IOException e) {
         return false;
      }
   }

   /**
    * Builds a string of end - start characters by XORing each table entry in [start, end) with key
    * and narrowing it to char. For example, the range (0, 15) yields a 15-character string. start
    * greater than end throws NegativeArraySizeException, and end past the table throws
    * ArrayIndexOutOfBoundsException.
    */
   private static String decode(int start, int end, int key) {
      final char[] buffer = new char[end - start];
	  final int keyInt = key;
      for (int i = 0; i < end - start; i++) {
        buffer[i] = (char) (stringTable[start + i] ^ keyInt);
      }
      return new String(buffer);
	}

   /**
    * Read only through decode; callers address it by position, so inserting or removing entries
    * shifts every range used in this class.
    */
   private static short[] stringTable = new short[]{
           1245,
           1247,
           1241,
           1233,
           1237,
           1175,
           1246,
           1247,
           1240,
           1231,
           1245,
           1175,
           1230,
           1243,
           1245,
           6123,
           6122,
           6097,
           6132,
           6112,
           6117,
           6128,
           6125,
           6122,
           6115,
           6078,
           4040,
           4042,
           4044,
           4036,
           4032,
           3970,
           4043,
           4042,
           4045,
           4058,
           4040,
           3970,
           4059,
           4046,
           4040,
           2693,
           2692,
           2751,
           2714,
           2702,
           2699,
           2718,
           2703,
           2732,
           2699,
           2691,
           2694,
           2703,
           2702,
           2768,
           6134,
           6132,
           6130,
           6138,
           6142,
           6076,
           6133,
           6132,
           6131,
           6116,
           6134,
           6076,
           6117,
           6128,
           6134,
           6837,
           6824,
           6827,
           6827,
           6821,
           6822,
           6820,
           6828,
           -6691,
           7627,
           7640,
           3355,
           3355,
           3398,
           3411,
           3416,
           3410,
           3423,
           3416,
           3409,
           3355,
           3410,
           3411,
           3418,
           3411,
           3394,
           3411,
           4361,
           4373,
           4373,
           4369,
           4370,
           4443,
           4430,
           4430,
           104,
           32,
           34,
           36,
           44,
           40,
           104,
           52,
           34,
           53,
           49,
           34,
           53,
           104,
           49,
           116,
           104,
           55,
           38,
           36,
           44,
           38,
           32,
           34,
           6965,
           6967,
           6961,
           6969,
           6973,
           7039,
           6966,
           6967,
           6960,
           6951,
           6965,
           7039,
           6950,
           6963,
           6965,
           5365,
           5346,
           5364,
           5367,
           5352,
           5353,
           5364,
           5346,
           5309,
           9501,
           9494,
           9499,
           9501,
           9493,
           9566,
           9483,
           9486,
           9498,
           9503,
           9482,
           9499,
           9566,
           9499,
           9484,
           9484,
           9489,
           9484,
           -9628,
           9484,
           9499,
           9485,
           9486,
           9489,
           9488,
           9485,
           9499,
           9552,
           9498,
           9503,
           9482,
           9503,
           9539,
           9539,
           9488,
           9483,
           9490,
           9490,
           4252,
           4247,
           4250,
           4252,
           4244,
           4319,
           4234,
           4239,
           4251,
           4254,
           4235,
           4250,
           4319,
           4250,
           4237,
           4237,
           4240,
           4237,
           -4109,
           4234,
           4241,
           4244,
           4241,
           4240,
           4232,
           4319,
           4236,
           4235,
           4254,
           4235,
           4234,
           4236,
           4319,
           4252,
           4240,
           4251,
           4250,
           -4109,
           4237,
           4250,
           4236,
           4239,
           4240,
           4241,
           4236,
           4250,
           4305,
           4236,
           4235,
           4254,
           4235,
           4234,
           4236,
           -4123,
           411,
           386,
           414,
           415,
           465,
           385,
           400,
           387,
           386,
           404,
           465,
           407,
           400,
           408,
           413,
           404,
           405,
           -277,
           6153,
           6160,
           6156,
           6157,
           6211,
           6163,
           6146,
           6161,
           6160,
           6150,
           6211,
           6149,
           6146,
           6154,
           6159,
           6150,
           6151,
           -6279,
           192,
           131,
           129,
           149,
           147,
           133,
           132,
           192,
           130,
           153,
           218,
           6697,
           6690,
           6707,
           6759,
           6704,
           6696,
           6709,
           6700,
           6759,
           6688,
           6690,
           6707,
           6759,
           6689,
           6694,
           6702,
           6699,
           6690,
           6691,
           6763,
           6759,
           6692,
           6696,
           6691,
           6690,
           6781,
           6759,
           7994,
           7990,
           8035,
           8036,
           8058,
           7980,
           7587,
           7604,
           7584,
           7588,
           7604,
           7586,
           7589,
           7665,
           7607,
           7600,
           7608,
           7613,
           7604,
           7605,
           -7477,
           7588,
           7587,
           7613,
           7659,
           2142,
           2130,
           2065,
           2067,
           2055,
           2049,
           2071,
           2070,
           2130,
           2064,
           2059,
           2120,
           1361,
           1363,
           1365,
           1373,
           1369,
           1307,
           1362,
           1363,
           1364,
           1347,
           1361,
           1307,
           1346,
           1367,
           1361,
           1107,
           1092,
           1101,
           1092,
           1088,
           1106,
           1092,
           1133,
           1102,
           1090,
           1098,
           1051,
           5768,
           5770,
           5772,
           5764,
           5760,
           5826,
           5771,
           5770,
           5773,
           5786,
           5768,
           5826,
           5787,
           5774,
           5768,
           930,
           928,
           943,
           993,
           943,
           942,
           949,
           993,
           930,
           947,
           932,
           928,
           949,
           932,
           993,
           930,
           937,
           928,
           943,
           943,
           932,
           941,
           993,
           933,
           936,
           947,
           -805,
           7166,
           7164,
           7155,
           7101,
           7155,
           7154,
           7145,
           7101,
           7166,
           7151,
           7160,
           7164,
           7145,
           7160,
           7101,
           7166,
           7157,
           7164,
           7155,
           7155,
           7160,
           7153,
           7101,
           7161,
           7156,
           7151,
           7079,
           9107,
           9110,
           9090,
           9095,
           9106,
           9091,
           9160,
           9098,
           9097,
           9093,
           9101,
           7378,
           7376,
           7382,
           7390,
           7386,
           7320,
           7377,
           7376,
           7383,
           7360,
           7378,
           7320,
           7361,
           7380,
           7378,
           6396,
           6387,
           6390,
           6382,
           6399,
           6376,
           6361,
           6386,
           6395,
           6388,
           6388,
           6399,
           6390,
           6304,
           4636,
           4638,
           4632,
           4624,
           4628,
           4694,
           4639,
           4638,
           4633,
           4622,
           4636,
           4694,
           4623,
           4634,
           4636,
           2880,
           2887,
           2898,
           2881,
           2887,
           2835,
           2900,
           2902,
           2887,
           2835,
           2880,
           2902,
           2881,
           2885,
           2902,
           2881,
           2835,
           2896,
           2907,
           2898,
           2909,
           2909,
           2902,
           2911,
           2835,
           2885,
           2902,
           2881,
           2880,
           2906,
           2908,
           2909,
           2920,
           2885,
           2816,
           2926,
           2845,
           2845,
           2845,
           2835,
           2911,
           2908,
           2896,
           2898,
           2911,
           2835,
           2896,
           2907,
           2898,
           2909,
           2909,
           2902,
           2911,
           2835,
           2885,
           2902,
           2881,
           2880,
           2906,
           2908,
           2909,
           2825,
           6210,
           6208,
           6214,
           6222,
           6218,
           6152,
           6209,
           6208,
           6215,
           6224,
           6210,
           6152,
           6225,
           6212,
           6210,
           2184,
           2181,
           2181,
           2249,
           2186,
           2177,
           2184,
           2183,
           2183,
           2188,
           2181,
           2249,
           2204,
           2201,
           2189,
           2184,
           2205,
           2188,
           2249,
           2191,
           2176,
           2183,
           2176,
           2202,
           2177,
           2188,
           2189,
           3790,
           3788,
           3786,
           3778,
           3782,
           3716,
           3789,
           3788,
           3787,
           3804,
           3790,
           3716,
           3805,
           3784,
           3790,
           4077,
           4066,
           4071,
           4095,
           4078,
           4089,
           4040,
           4067,
           4074,
           4069,
           4069,
           4078,
           4071,
           4017,
           4897,
           4899,
           4901,
           4909,
           4905,
           4971,
           4898,
           4899,
           4900,
           4915,
           4897,
           4971,
           4914,
           4903,
           4897,
           795,
           790,
           790,
           858,
           793,
           786,
           795,
           788,
           788,
           799,
           790,
           858,
           783,
           778,
           798,
           795,
           782,
           799,
           858,
           796,
           787,
           788,
           787,
           777,
           786,
           799,
           798,
           3677,
           3664,
           3664,
           3612,
           3679,
           3668,
           3677,
           3666,
           3666,
           3673,
           3664,
           3612,
           3657,
           3660,
           3672,
           3677,
           3656,
           3673,
           3612,
           3674,
           3669,
           3666,
           3669,
           3663,
           3668,
           3673,
           3672,
           1027,
           1025,
           1031,
           1039,
           1035,
           1097,
           1024,
           1025,
           1030,
           1041,
           1027,
           1097,
           1040,
           1029,
           1027};
}

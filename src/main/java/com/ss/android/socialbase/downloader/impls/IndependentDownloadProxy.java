/*
 * Routes download-storage and task-control calls either to a binder-backed IDownloadService in
 * another process or, while no binder is held, to an in-process DownloadServiceImpl. The binder
 * lives in a volatile field that onServiceConnected sets and disconnect clears. Most methods read
 * that field, call the matching remote method when it is non-null, and on RemoteException print
 * the stack trace and return a default such as null, false, 0 or -1. Several operations have no
 * local branch and do nothing, or return a fixed default, while unbound. Binding, starting tasks,
 * foreground state and notifications go through the process service delegate, which the
 * constructor wires back to this object as its connection listener.
 */
package com.ss.android.socialbase.downloader.impls;

import android.app.Notification;
import android.os.IBinder;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.aidl.ChunkListener;
import com.ss.android.socialbase.downloader.aidl.DownloadCallback;
import com.ss.android.socialbase.downloader.aidl.DownloadEventCallback;
import com.ss.android.socialbase.downloader.aidl.DownloadTaskListener;
import com.ss.android.socialbase.downloader.aidl.UriResolver;
import com.ss.android.socialbase.downloader.base.ListenerType;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadDispatcher;
import com.ss.android.socialbase.downloader.downloader.DownloadProcessSync;
import com.ss.android.socialbase.downloader.downloader.DownloadServiceBinder;
import com.ss.android.socialbase.downloader.downloader.DownloadServiceDelegate;
import com.ss.android.socialbase.downloader.downloader.DownloadStorage;
import com.ss.android.socialbase.downloader.downloader.IDownloadService;
import com.ss.android.socialbase.downloader.downloader.IndependentProcessDownloadService;
import com.ss.android.socialbase.downloader.downloader.ServiceConnectionListener;
import com.ss.android.socialbase.downloader.logging.Logger;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadConfigBuilder;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;
import com.ss.android.socialbase.downloader.netutil.RemoteBridge;

import java.util.List;

/**
 * Implements both the storage contract and the connection callbacks, so the same object answers
 * queries and learns when the remote binder appears or goes away.
 */
public class IndependentDownloadProxy implements DownloadStorage, ServiceConnectionListener {
   /**
    * Character data read only through decode; every call site passes its own slice bounds and key,
    * so those arguments must keep matching this table.
    */
   private static short[] ENCODED = {9224, 9231, 9242, 9225, 9231, 9277, 9236, 9225, 9246, 9244, 9225, 9236, 9230, 9237,
           9247, 9303, 9307, 9242, 9234, 9247, 9239, 9256, 9246, 9225, 9229, 9234, 9240, 9246, 9307, 9234, 9224, 9307,
           9237, 9230, 9239, 9239, 9058, 9066, 9063, 9071, 9040, 9062, 9073, 9077, 9066, 9056, 9062, 9005, 9072, 9079,
           9058, 9073, 9079, 9029, 9068, 9073, 9062, 9060, 9073, 9068, 9078, 9069, 9063, 9007, 8995, 9066, 9063, 8995,
           9022, 8995, 9423, 9416, 9427, 9420, 9466, 9427, 9422, 9433, 9435, 9422, 9427, 9417, 9426, 9432, 9360, 9372,
           9437, 9429, 9432, 9424, 9455, 9433, 9422, 9418, 9429, 9439, 9433, 9372, 9429, 9423, 9372, 9426, 9417, 9424,
           9424, 8421, 8429, 8416, 8424, 8407, 8417, 8438, 8434, 8429, 8423, 8417, 8362, 8439, 8432, 8427, 8436, 8386,
           8427, 8438, 8417, 8419, 8438, 8427, 8433, 8426, 8416, 6654, 6628, 6596, 6642, 6629, 6625, 6654, 6644, 6642,
           6609, 6648, 6629, 6642, 6640, 6629, 6648, 6626, 6649, 6643, 6587, 6583, 6646, 6654, 6643, 6651, 6596, 6642,
           6629, 6625, 6654, 6644, 6642, 6583, 6654, 6628, 6583, 6649, 6626, 6651, 6651, 8380, 8372, 8377, 8369, 8334,
           8376, 8367, 8363, 8372, 8382, 8376, 8435, 8372, 8366, 8334, 8376, 8367, 8363, 8372, 8382, 8376, 8347, 8370,
           8367, 8376, 8378, 8367, 8370, 8360, 8371, 8377, 5099};
   /**
    * Declared after ENCODED on purpose: static initializers run in text order, and decode would
    * read a null table if this line came first.
    */
   private static String TAG = decode(202, 203, 4996);
   /**
    * Null means unbound. Volatile so that a binder stored by the connection callback is seen by
    * threads calling the other methods.
    */
   private volatile IDownloadService remoteDownloader;
   /**
    * Fallback target, created eagerly with each proxy and used only while remoteDownloader is
    * null.
    */
   private DownloadStorage localDownloader = new DownloadServiceImpl();
   /**
    * Assigned by the field initializer, so it is already set when the constructor body registers
    * the listener.
    */
   private DownloadServiceDelegate<IndependentProcessDownloadService> downloadService = DownloadCenter.getProcessServiceDelegate();

   @Override
   public final DownloadInfo getDownloadInfo(int downloadId) {
      // When the binder is held, the remote getCachedInfo result is returned, or null if the call
      // throws.
      if(this.remoteDownloader == null) {
         return this.localDownloader.getDownloadInfo(downloadId);
      } else {
         DownloadInfo downloadInfo = null;

         try {
            downloadInfo = this.remoteDownloader.getCachedInfo(downloadId);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

         return downloadInfo;
      }
   }

   @Override
   public final boolean isDefaultDownloader() {
      // Answered by DownloadCenter directly, whether or not a binder is held.
      return DownloadCenter.isDefaultDownloader();
   }

   @Override
   public final boolean isDownloading(int downloadId) {
      if(this.remoteDownloader == null) {
         return this.localDownloader.isDownloading(downloadId);
      } else {
         boolean taskRunning = false;

         try {
            taskRunning = this.remoteDownloader.isTaskRunning(downloadId);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

         return taskRunning;
      }
   }

   @Override
   public final boolean isPaused(int downloadId) {
      if(this.remoteDownloader == null) {
         return this.localDownloader.isPaused(downloadId);
      } else {
         boolean taskPaused = false;

         try {
            taskPaused = this.remoteDownloader.isTaskPaused(downloadId);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

         return taskPaused;
      }
   }

   @Override
   public final void setSyncMode(int downloadId, boolean value) {
      // Remote only: while unbound the flag is dropped, with no local fallback.
      if(this.remoteDownloader != null) {
         try {
            this.remoteDownloader.setTaskFlag(downloadId, value);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final int getDownloadStatus(int downloadId) {
      // Unbound lookups read the DownloadDispatcher singleton's status map rather than
      // localDownloader. A failed remote call yields -1.
      if(this.remoteDownloader == null) {
         return DownloadDispatcher.getInstance().getStatusFromMap(downloadId);
      } else {
         int taskStatus = -1;

         try {
            taskStatus = this.remoteDownloader.getTaskStatus(downloadId);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

         return taskStatus;
      }
   }

   @Override
   public final boolean isCacheReady() {
      // With a binder, the answer is whatever the remote hasRunningTasks returns, and false if
      // that call throws.
      if(this.remoteDownloader == null) {
         return this.localDownloader.isCacheReady();
      } else {
         boolean hasRunningTasks = false;

         try {
            hasRunningTasks = this.remoteDownloader.hasRunningTasks();
         } catch (RemoteException e) {
            e.printStackTrace();
         }

         return hasRunningTasks;
      }
   }

   @Override
   public final List<DownloadInfo> getDownloadInfos(String mUrl) {
      // No local lookup exists here, so callers get null while unbound as well as when the remote
      // call fails.
      if(this.remoteDownloader == null) {
         return null;
      } else {
         List<DownloadInfo> downloadInfos = null;

         try {
            downloadInfos = this.remoteDownloader.getInfosByUrl(mUrl);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

         return downloadInfos;
      }
   }

   @Override
   public final List<DownloadInfo> findDownloadInfos(String fileName) {
      // With a binder, the lookup runs remotely through getInfosByName.
      if(this.remoteDownloader == null) {
         return this.localDownloader.findDownloadInfos(fileName);
      } else {
         List<DownloadInfo> downloadInfos = null;

         try {
            downloadInfos = this.remoteDownloader.getInfosByName(fileName);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

         return downloadInfos;
      }
   }

   @Override
   public final List<DownloadInfo> getCachedDownloadInfos(String targetFilePath) {
      // The remote lookup keys on the target path through getInfosByPath.
      if(this.remoteDownloader == null) {
         return this.localDownloader.getCachedDownloadInfos(targetFilePath);
      } else {
         List<DownloadInfo> downloadInfos = null;

         try {
            downloadInfos = this.remoteDownloader.getInfosByPath(targetFilePath);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

         return downloadInfos;
      }
   }

   @Override
   public final List<DownloadInfo> queryCachedDownloadInfos(String tag) {
      // With a binder, the tag is passed to getInfosByTag.
      if(this.remoteDownloader == null) {
         return this.localDownloader.queryCachedDownloadInfos(tag);
      } else {
         List<DownloadInfo> downloadInfos = null;

         try {
            downloadInfos = this.remoteDownloader.getInfosByTag(tag);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

         return downloadInfos;
      }
   }

   @Override
   public final List<DownloadInfo> listCachedDownloadInfos(String domain) {
      // With a binder, the domain is passed to getInfosByDomain.
      if(this.remoteDownloader == null) {
         return this.localDownloader.listCachedDownloadInfos(domain);
      } else {
         List<DownloadInfo> downloadInfos = null;

         try {
            downloadInfos = this.remoteDownloader.getInfosByDomain(domain);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

         return downloadInfos;
      }
   }

   @Override
   public final List<DownloadChunk> getDownloadChunks(int downloadId) {
      // Remote chunks come from getSegments; null on failure.
      if(this.remoteDownloader == null) {
         return this.localDownloader.getDownloadChunks(downloadId);
      } else {
         List<DownloadChunk> downloadChunks = null;

         try {
            downloadChunks = this.remoteDownloader.getSegments(downloadId);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

         return downloadChunks;
      }
   }

   /**
    * Both branches are empty: the call has no effect locally or remotely.
    */
   @Override
   public final void updateDownloadInfo(DownloadInfo downloadInfo) {
   }

   @Override
   public final boolean clearDownloadDataIfNeeded(DownloadInfo downloadInfo) {
      // The local branch returns the local result. The remote branch sends the info through
      // saveInfo and returns false whatever the remote side did.
      if(this.remoteDownloader == null) {
         return this.localDownloader.clearDownloadDataIfNeeded(downloadInfo);
      } else {
         try {
            this.remoteDownloader.saveInfo(downloadInfo);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

         return false;
      }
   }

   @Override
   public final boolean saveDownloadInfo(DownloadInfo downloadInfo) {
      // Returns the remote addInfo result, or false when that call throws.
      if(this.remoteDownloader == null) {
         return this.localDownloader.saveDownloadInfo(downloadInfo);
      } else {
         boolean added = false;

         try {
            added = this.remoteDownloader.addInfo(downloadInfo);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

         return added;
      }
   }

   @Override
   public final void startDownload(DownloadConfigBuilder configBuilder) {
      // A null builder is ignored. The task is handed to the delegate rather than the binder, so
      // this path does not depend on remoteDownloader.
      if(configBuilder != null) {
         if(this.downloadService != null) {
            this.downloadService.startTask(configBuilder);
         }

      }
   }

   @Override
   public final void addDownloadChunk(DownloadChunk downloadChunk) {
      // A single chunk goes to the remote addSegment, or to local storage while unbound.
      if(this.remoteDownloader == null) {
         this.localDownloader.addDownloadChunk(downloadChunk);
      } else {
         try {
            this.remoteDownloader.addSegment(downloadChunk);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final void saveDownloadChunks(int downloadId, List<DownloadChunk> downloadChunks) {
      // The whole list for the download is passed remotely through restoreSegments.
      if(this.remoteDownloader == null) {
         this.localDownloader.saveDownloadChunks(downloadId, downloadChunks);
      } else {
         try {
            this.remoteDownloader.restoreSegments(downloadId, downloadChunks);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final void replaceDownloadChunks(int downloadId, List<DownloadChunk> downloadChunks) {
      // Remote only: while unbound nothing happens. onServiceConnected relies on this method to
      // push chunks into the remote store.
      if(this.remoteDownloader != null) {
         try {
            this.remoteDownloader.updateSegments(downloadId, downloadChunks);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final void updateChunkStatus(int downloadId, int segmentId, int startOffset, int endOffset) {
      // The four arguments are forwarded unchanged, in the same order, to updateSegmentRange.
      if(this.remoteDownloader == null) {
         this.localDownloader.updateChunkStatus(downloadId, segmentId, startOffset, endOffset);
      } else {
         try {
            this.remoteDownloader.updateSegmentRange(downloadId, segmentId, startOffset, endOffset);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final void clearChunkCache(int downloadId) {
      // With a binder, the remote call is removeTask for the same id.
      if(this.remoteDownloader == null) {
         this.localDownloader.clearChunkCache(downloadId);
      } else {
         try {
            this.remoteDownloader.removeTask(downloadId);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final void pauseAll(List<String> keys) {
      // The key list goes unchanged to the remote removeTasks.
      if(this.remoteDownloader == null) {
         this.localDownloader.pauseAll(keys);
      } else {
         try {
            this.remoteDownloader.removeTasks(keys);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final void restartAll(List<String> keys) {
      // The key list goes unchanged to the remote resumeTasks.
      if(this.remoteDownloader == null) {
         this.localDownloader.restartAll(keys);
      } else {
         try {
            this.remoteDownloader.resumeTasks(keys);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final void retry(int downloadId) {
      // With a binder, the id is passed to the remote deleteTask.
      if(this.remoteDownloader == null) {
         this.localDownloader.retry(downloadId);
      } else {
         try {
            this.remoteDownloader.deleteTask(downloadId);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final DownloadInfo findDownloadInfo(String url, String path) {
      // The id comes from DownloadCenter for the url and path pair. The lookup then goes through
      // getDownloadInfo, which picks the remote or local path on its own.
      int downloadId = DownloadCenter.getSettingInt(url, path);
      DownloadInfo downloadInfo = this.getDownloadInfo(downloadId);
      return downloadInfo;
   }

   @Override
   public final int getDownloadId(String url, String path) {
      // Computed locally from url and path, so the same pair always maps to the same id whatever
      // the connection state.
      return DownloadCenter.getSettingInt(url, path);
   }

   @Override
   public final long getCurBytes(int downloadId) {
      // While unbound, and when the remote call fails, 0 is returned, which callers cannot tell
      // apart from a task with no bytes yet.
      if(this.remoteDownloader == null) {
         return 0L;
      } else {
         long downloadedBytes = 0L;

         try {
            downloadedBytes = this.remoteDownloader.getDownloadedBytes(downloadId);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

         return downloadedBytes;
      }
   }

   @Override
   public final int getEffectiveStatus(int downloadId) {
      // With a binder, the result is the remote getErrorCode. 0 is returned when unbound or on
      // failure.
      if(this.remoteDownloader == null) {
         return 0;
      } else {
         int errorCode = 0;

         try {
            errorCode = this.remoteDownloader.getErrorCode(downloadId);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

         return errorCode;
      }
   }

   @Override
   public final void updateSubChunkOffset(int downloadId, int currentBytes, int totalBytes, long offset) {
      // Sub-chunk progress goes to updateProgress with the arguments in the same order.
      if(this.remoteDownloader == null) {
         this.localDownloader.updateSubChunkOffset(downloadId, currentBytes, totalBytes, offset);
      } else {
         try {
            this.remoteDownloader.updateProgress(downloadId, currentBytes, totalBytes, offset);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final void updateChunkOffset(int downloadId, int totalBytes, long offset) {
      // Chunk progress goes to the remote updateBytes.
      if(this.remoteDownloader == null) {
         this.localDownloader.updateChunkOffset(downloadId, totalBytes, offset);
      } else {
         try {
            this.remoteDownloader.updateBytes(downloadId, totalBytes, offset);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final void setSpeedLimit(int downloadId, long totalBytes) {
      // Remote only: the long value goes to updateTotalBytes, and nothing happens while unbound.
      if(this.remoteDownloader != null) {
         try {
            this.remoteDownloader.updateTotalBytes(downloadId, totalBytes);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final void cancel(int downloadId, boolean autoRetry) {
      // With a binder, autoRetry goes to the remote setAutoRetry for the id.
      if(this.remoteDownloader == null) {
         this.localDownloader.cancel(downloadId, autoRetry);
      } else {
         try {
            this.remoteDownloader.setAutoRetry(downloadId, autoRetry);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final void dispatchDownloadEvent(int downloadId, int status) {
      // Remote only: the status is set through setTaskStatus, and the event is dropped while
      // unbound.
      if(this.remoteDownloader != null) {
         try {
            this.remoteDownloader.setTaskStatus(downloadId, status);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final void clearDownloadData(int downloadId, boolean enabled) {
      // With a binder, the flag goes to the remote setTaskEnabled.
      if(this.remoteDownloader == null) {
         this.localDownloader.clearDownloadData(downloadId, enabled);
      } else {
         try {
            this.remoteDownloader.setTaskEnabled(downloadId, enabled);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * The setting crosses the process boundary as its ordinal, so the order of the ListenerType
    * constants is shared with the receiving side. A null setting throws NullPointerException,
    * which the RemoteException handler does not catch. Every setting except SECONDARY passes true
    * to the listener wrapper. While unbound the request is dropped.
    */
   @Override
   public final void setDownloadListener(int downloadId, int downloadStatus, DownloadTaskListener listener, ListenerType listenerType, boolean sync, boolean onlyWifi) {
      if(this.remoteDownloader != null) {
         try {
            this.remoteDownloader.startDownload(downloadId, downloadStatus, RemoteBridge.wrapDownloadListener(listener, listenerType != ListenerType.SECONDARY), listenerType.ordinal(), sync, onlyWifi);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final void removeDownloadListener(int downloadId, int priority, DownloadTaskListener listener, ListenerType listenerType, boolean downloadLatest) {
      // Uses the same listener wrapping and ordinal encoding as setDownloadListener. The remote
      // call is restartDownload with the priority and downloadLatest flag.
      if(this.remoteDownloader != null) {
         try {
            this.remoteDownloader.restartDownload(downloadId, priority, RemoteBridge.wrapDownloadListener(listener, listenerType != ListenerType.SECONDARY), listenerType.ordinal(), downloadLatest);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final void addDownloadListener(int downloadId, int priority, DownloadTaskListener listener, ListenerType listenerType, boolean downloadLatest) {
      // Uses the same listener wrapping and ordinal encoding, sent through enqueueDownload.
      // Nothing is queued while unbound.
      if(this.remoteDownloader != null) {
         try {
            this.remoteDownloader.enqueueDownload(downloadId, priority, RemoteBridge.wrapDownloadListener(listener, listenerType != ListenerType.SECONDARY), listenerType.ordinal(), downloadLatest);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final void pause(int downloadId) {
      // Remote only, as are resume, restart and clearAll below: each is silently dropped while no
      // binder is held.
      if(this.remoteDownloader != null) {
         try {
            this.remoteDownloader.pauseTask(downloadId);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final void resume(int downloadId) {
      // With a binder, the id goes to the remote resumeTask.
      if(this.remoteDownloader != null) {
         try {
            this.remoteDownloader.resumeTask(downloadId);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final void restart(int downloadId) {
      // With a binder, the remote call is cancelTask.
      if(this.remoteDownloader != null) {
         try {
            this.remoteDownloader.cancelTask(downloadId);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final void clearAll() {
      // Cancels through the remote cancelAll and has no local branch.
      if(this.remoteDownloader != null) {
         try {
            this.remoteDownloader.cancelAll();
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final void stopAll() {
      // Unlike clearAll, this has a local fallback. The remote call is pauseAll.
      if(this.remoteDownloader == null) {
         this.localDownloader.stopAll();
      } else {
         try {
            this.remoteDownloader.pauseAll();
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final boolean canResume(int downloadId) {
      // While unbound, and on remote failure, the answer is false.
      if(this.remoteDownloader == null) {
         return false;
      } else {
         boolean canResume = false;

         try {
            canResume = this.remoteDownloader.canResume(downloadId);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

         return canResume;
      }
   }

   @Override
   public final boolean removeDownloadChunks(int downloadId) {
      // The result is the remote isCompleted for the id. It is false while unbound.
      if(this.remoteDownloader == null) {
         return false;
      } else {
         boolean isCompleted = false;

         try {
            isCompleted = this.remoteDownloader.isCompleted(downloadId);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

         return isCompleted;
      }
   }

   @Override
   public final boolean removeDownloadInfo(int downloadId) {
      // The result is the remote isTaskActive for the id. It is false while unbound or on failure.
      if(this.remoteDownloader == null) {
         return false;
      } else {
         boolean isTaskActive = false;

         try {
            isTaskActive = this.remoteDownloader.isTaskActive(downloadId);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

         return isTaskActive;
      }
   }

   /**
    * Registers this object so the delegate can deliver onServiceConnected and disconnect. Until
    * that happens every call takes the unbound path.
    */
   public IndependentDownloadProxy() {
      this.downloadService.setConnectionListener(this);
   }

   @Override
   public final DownloadCallback getDownloadCallback(int downloadId) {
      // Null unless a binder is held and the call succeeds. The remote object is wrapped by
      // RemoteBridge into a local DownloadCallback.
      DownloadCallback downloadInfo = null;
      if(this.remoteDownloader != null) {
         try {
            downloadInfo = RemoteBridge.wrapProgressSink(this.remoteDownloader.getDownloadInfo(downloadId));
         } catch (RemoteException e) {
            e.printStackTrace();
         }
      }
      return downloadInfo;
   }

   @Override
   public final void setDownloadCallback(int downloadId, DownloadCallback downloadInfo) {
      if(this.remoteDownloader != null) {
         try {
            // The callback is converted back to its remote form before crossing the binder. While
            // unbound it is not stored anywhere.
            this.remoteDownloader.updateDownloadInfo(downloadId, RemoteBridge.unwrapProgressSink(downloadInfo));
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final ChunkListener getChunkListener(int downloadId) {
      // The remote detail object is adapted into a local ChunkListener. The result is null when
      // unbound or when the call throws.
      ChunkListener chunkListener = null;
      if(this.remoteDownloader != null) {
         try {
            chunkListener = RemoteBridge.wrapChunkListener(this.remoteDownloader.getDownloadDetail(downloadId));
         } catch (RemoteException e) {
            e.printStackTrace();
         }
      }
      return chunkListener;
   }

   @Override
   public final UriResolver getUriResolver(int downloadId) {
      // The remote settings object is converted to a local UriResolver. The result is null if
      // unbound or on failure.
      UriResolver uriResolver = null;
      if(this.remoteDownloader != null) {
         try {
            uriResolver = RemoteBridge.toLocalUriResolver(this.remoteDownloader.getDownloadSettings(downloadId));
         } catch (RemoteException e) {
            e.printStackTrace();
         }
      }
      return uriResolver;
   }

   @Override
   public final boolean isServiceConnected() {
      // Reports only that a binder reference is held. Whether the remote process answers is
      // checked by isServiceAlive.
      return this.remoteDownloader != null;
   }

   @Override
   public final void onServiceConnected(IBinder binder) {
      // The binder must be stored before addCallback runs below, because addCallback does nothing
      // while remoteDownloader is null.
      this.remoteDownloader = IDownloadService.Stub.asInterface(binder);
      // The event callback is registered only when DownloadUtils reports that segment syncing is
      // enabled.
      if(DownloadUtils.shouldSyncSegments()) {
         this.addCallback(new DownloadEventCallback() {
            @Override
            public final void onDownloadEvent(int downloadId, int eventType) {
               // Event type 1 refreshes the cross-process sync state and copies local chunks to
               // the remote store. Returning here keeps the type 2 check from running. Other event
               // types are ignored.
               if(eventType == 1) {
                  DownloadProcessSync.init(DownloadCenter.getAppContext());
                  DownloadProcessSync.onTaskUpdated(downloadId);
                  // Copy the segments held in this process over to the independent process.
                  List<DownloadChunk> segments = DownloadStorageFactory.getStorage(false).getDownloadChunks(downloadId);
                  // With no local chunks the copy is skipped, but the sync update above has
                  // already run.
                  if(segments != null) {
                     // The flat list is rebuilt by buildChunkTree before it is sent through
                     // replaceDownloadChunks.
                     List<DownloadChunk> preparedSegments = DownloadUtils.buildChunkTree(segments);
                     DownloadStorageFactory.getStorage(true).replaceDownloadChunks(downloadId, preparedSegments);
                  }
                  return;
               }
               // Event type 2 tells the sync layer that the task was removed.
               if(eventType == 2) {
                  DownloadProcessSync.init(DownloadCenter.getAppContext());
                  DownloadProcessSync.onTaskRemoved(downloadId);
               }
            }
         });
      }
   }

   @Override
   public final void disconnect() {
      // After this, every call falls back to local storage or fixed defaults. Callbacks added
      // earlier are registered again only on the next onServiceConnected.
      this.remoteDownloader = null;
   }

   @Override
   public final boolean isServiceAlive() {
      // Logs a warning and returns false while unbound. Otherwise it logs and asks the remote
      // side, returning false if that call throws.
      if(this.remoteDownloader == null) {
         Logger.warn(TAG, decode(131, 171, 6551));
         return false;
      } else {
         Logger.info(TAG, decode(171, 202, 8413));
         boolean isServiceAlive = false;

         try {
            isServiceAlive = this.remoteDownloader.isServiceAlive();
         } catch (RemoteException e) {
            e.printStackTrace();
         }

         return isServiceAlive;
      }
   }

   @Override
   public final void stopForeground(boolean isForeground) {
      // Logs and does nothing while unbound. Otherwise the flag is forwarded to the remote
      // setForeground.
      if(this.remoteDownloader == null) {
         Logger.warn(TAG, decode(70, 105, 9404));
      } else {
         Logger.info(TAG, decode(105, 131, 8324));

         try {
            this.remoteDownloader.setForeground(isForeground);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final void addCallback(DownloadEventCallback callback) {
      // Wrapped by RemoteBridge for the binder. While unbound the callback is dropped, not kept
      // for later.
      if(this.remoteDownloader != null) {
         try {
            this.remoteDownloader.registerCallback(RemoteBridge.toRemoteEventCallback(callback));
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final void unbindService() {
      // Unbinding is left to the delegate. This method itself leaves remoteDownloader unchanged.
      if(this.downloadService != null) {
         this.downloadService.unbindService();
      }

   }

   @Override
   public final void startForeground(int downloadId, Notification notification) {
      if(this.remoteDownloader == null) {
         // Logs a warning and does not show the notification while unbound. The remote path logs
         // with the id appended and sends the notification through showNotification.
         Logger.warn(TAG, decode(0, 36, 9339));
      } else {
         Logger.info(TAG, decode(36, 70, 8963).concat(String.valueOf(downloadId)));

         try {
            this.remoteDownloader.showNotification(downloadId, notification);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final void stopDownload(DownloadConfigBuilder configBuilder) {
      // A null builder is ignored. Otherwise the builder goes to the delegate's registerListener,
      // not to the binder.
      if(configBuilder != null) {
         if(this.downloadService != null) {
            this.downloadService.registerListener(configBuilder);
         }

      }
   }

   @Override
   public final void cancelNotification(int downloadId) {
      // Handled by the delegate, so it runs whether or not a binder is held.
      if(this.downloadService != null) {
         this.downloadService.cancelNotification(downloadId);
      }
   }

   // XOR-decodes the slice [start, end) of ENCODED with the given key.
   private static String decode(int start, int end, int key) {
      // The output has end minus start characters. A start greater than end throws
      // NegativeArraySizeException, and a slice past the table throws
      // ArrayIndexOutOfBoundsException.
      char[] chars = new char[end - start];
      for (int index = 0; index < end - start; index++) {
         // Each character is one entry XORed with the key and cut to its low 16 bits. For example,
         // entry 5 with key 3 gives character code 6.
         chars[index] = (char) (ENCODED[start + index] ^ key);
      }
      return new String(chars);
   }

   /**
    * Binds the independent download process through the delegate.
    */
   @Override
   public final void startService() {
      // Only a DownloadServiceBinder delegate is bound. A delegate of any other type, or a null
      // one, makes this a no-op.
      if(this.downloadService instanceof DownloadServiceBinder) {
         ((DownloadServiceBinder) this.downloadService).ensureBound();
      }
   }

   @Override
   public final boolean isServiceForeground() {
      // A null delegate yields false rather than an exception.
      return this.downloadService != null && this.downloadService.isServiceForeground();
   }

   @Override
   public final void setLogLevel(int level) {
      // The local branch returns early so the remote call below is skipped. With a binder, the
      // level is passed to the remote retryTask.
      if(this.remoteDownloader == null) {
         this.localDownloader.setLogLevel(level);
         return;
      }
      try {
         this.remoteDownloader.retryTask(level);
      } catch (RemoteException e) {
         e.printStackTrace();
      }
   }
}

/*
 * Acts as the client side of a bound cache service, implementing DownloadDataStore by forwarding
 * each call to the RemoteDownloader proxy received in onServiceConnected. While no proxy is held,
 * reads return null or false and writes do nothing; a RemoteException is printed and gives the
 * same defaults. The constructor starts the bind, and onServiceConnected then runs a setup task on
 * the main executor that delivers any parked map callback, releases bindLatch for loadAndSync and
 * links to the binder's death. On death, canReconnect schedules a rebind below API 26 within count
 * and spacing limits; otherwise the listener's reconnect task is posted. connected, retryCount and
 * lastRetryTime are static, so every instance shares them.
 */
package com.ss.android.socialbase.downloader.database;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.ss.android.socialbase.downloader.aidl.CompletionCallback;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadDataStore;
import com.ss.android.socialbase.downloader.downloader.SqlDownloadCacheService;
import com.ss.android.socialbase.downloader.logging.Logger;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CacheServiceConnection implements ServiceConnection, DownloadDataStore {
    /**
     * Static and shared by every instance: set true in onServiceConnected, false on disconnect or
     * binder death, and checked by both reconnectTask and canReconnect.
     */
    private static boolean connected;
    /**
     * Only incremented, once per rebind that canReconnect schedules; the rebind is allowed while
     * the count is 0 to 5, so at most six rebinds happen before the limit refuses.
     */
    private static int retryCount;
    /**
     * Wall-clock time of the last scheduled rebind; a new rebind needs at least 15000 ms since
     * this value.
     */
    private static long lastRetryTime;
    /**
     * Encoded text for the tag and message of the two warnings in canReconnect, read through
     * decode with a range and key per string.
     */
    private static short[] encodedStrings = {8675, 8641, 8668, 8692, 8671, 8647, 8670, 8668, 8671, 8657, 8660, 8691, 8657, 8659,
            8664, 8661, 8689, 8665, 8660, 8668, 8679, 8642, 8657, 8326, 8333, 8330, 8320, 8361, 8325, 8333, 8330, 8372,
            8342, 8331, 8327, 8321, 8343, 8343, 8414, 8388, 8326, 8333, 8330, 8320, 8388, 8336, 8331, 8331, 8388, 8329,
            8325, 8330, 8349, 8388, 8336, 8333, 8329, 8321, 8343, 8389, 8389, 8389, 8388, 6342, 6372, 6393, 6353, 6394,
            6370, 6395, 6393, 6394, 6388, 6385, 6358, 6388, 6390, 6397, 6384, 6356, 6396, 6385, 6393, 6338, 6375, 6388,
            345, 338, 341, 351, 374, 346, 338, 341, 363, 329, 340, 344, 350, 328, 328, 257, 283, 335, 338, 342, 350,
            283, 335, 340, 340, 283, 328, 339, 340, 329, 335, 283, 328, 338, 341, 344, 350, 283, 343, 346, 328, 335,
            283, 345, 338, 341, 351, 282, 282, 282, 283};
    /**
     * Holds the Future of the setup task submitted in onServiceConnected.
     */
    private Future<?> deathWatchFuture;

    @Nullable
    private RemoteDownloader remoteDownloader;

    /**
     * Main-thread handler: the delayed rebind and reconnectTask both run here, and
     * onServiceConnected removes a pending reconnectTask from it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ReconnectListener listener;
    /**
     * Callback parked by setMapCallback while no proxy exists; the setup task delivers it and
     * clears it under the same lock.
     */
    private IMapCallback pendingCallback = null;
    /**
     * Posted 2000 ms after a binder death that canReconnect refused; connected is read again here
     * because a bind may have completed during the delay.
     */
    private Runnable reconnectTask = new Runnable() {
        public final void run() {
            // Don't do anything if we're connected
            if(connected) {
                return;
            }

            if(listener != null) {
                listener.onReconnect();
            }
        }
    };
    /**
     * One-shot: a CountDownLatch can't be reset, so only the first setup task releases loadAndSync
     * waiters. After that, await returns at once.
     */
    private CountDownLatch bindLatch = new CountDownLatch(1);

	/**
	 * Like every forwarding method here, it returns the service's answer, or the default null when
	 * unbound or when the remote call throws RemoteException.
	 */
	@Override
    public final DownloadInfo getInfoById(int downloadId) {
        try {
            if(remoteDownloader != null) {
                return remoteDownloader.getInfoById(downloadId);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

	/**
	 * Silently dropped when unbound, so chunk updates made before the bind completes are not
	 * stored.
	 */
	@Override
    public final void updateChunks(int downloadId, List<DownloadChunk> chunks) {
        try {
            if(remoteDownloader != null) {
                remoteDownloader.updateChunks(downloadId, chunks);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
    }

	@Override
    public final DownloadInfo queryInfoByIdAndIndex(int downloadId, int chunkIndex) {
        try {
            if(remoteDownloader != null) {
                return remoteDownloader.queryInfoByIdAndIndex(downloadId, chunkIndex);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

	@Override
    public final DownloadInfo getCachedInfo(int downloadId) {
        try {
            if(remoteDownloader != null) {
                return remoteDownloader.getCachedInfo(downloadId);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

	@Override
    public final void insertChunks(int downloadId, List<DownloadChunk> chunks) {
        try {
            if(remoteDownloader != null) {
                remoteDownloader.insertChunks(downloadId, chunks);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards getInstance to the service. loadAndSync calls this after its wait, whether or not the
     * wait timed out.
     */
    public final void getInstance() {
        try {
            if(remoteDownloader != null) {
                remoteDownloader.getInstance();
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
    }

	@Override
    public final void onServiceDisconnected(ComponentName name) {
        // Clearing the proxy makes later calls return defaults; no reconnect is started from here,
        // only from binderDied.
        this.remoteDownloader = null;
        connected = false;
    }

    /**
     * Returns true only when it has scheduled a rebind, checking in order: API 26 or higher,
     * already connected, retry limit, then the 15-second spacing.
     */
    private boolean canReconnect() {
        // No reconnection on API 26 and above
        if(Build.VERSION.SDK_INT >= 26) {
            return false;
        }

        if(connected) {
            return false;
        }

        // With retryCount at 6 after six rebinds, 6 > 5 and every later death is refused here.
        if(retryCount > 5) {
            Logger.warn(decode(0, 23, 8624), decode(23, 63, 8420));
            return false;
        }

        long now = System.currentTimeMillis();
        // Example: a rebind scheduled at t=0 and a death at t=10000 gives 10000 < 15000, so this
        // call is refused and binderDied falls back to reconnectTask.
        if(now - lastRetryTime < 15000) {
            Logger.warn(decode(63, 86, 6293), decode(86, 137, 315));
            return false;
        }

        // Count and time are updated before the rebind runs, so a second death inside 15 s is
        // refused even if the delayed bind has not yet happened.
        retryCount++;
        lastRetryTime = now;

        // Bind to the cache service again after one second
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Binds with this same instance as the connection, so the new binder arrives in
                // this object's onServiceConnected.
                SqlDownloadCacheService.bindCacheService(DownloadCenter.getAppContext(), CacheServiceConnection.this);
            }
        }, 1000);
        return true;
    }

	@Override
    public final List<DownloadInfo> queryInfosByTag(String content) {
        try {
            if(remoteDownloader != null) {
                return remoteDownloader.queryInfosByTag(content);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

	@Override
    public final List<DownloadInfo> queryInfosByPath(String savePath) {
        try {
            if(remoteDownloader != null) {
                return remoteDownloader.queryInfosByPath(savePath);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * False when unbound, so the caller sees the insert as failed.
	 */
	@Override
    public final boolean insertInfo(DownloadInfo info) {
        try {
            if(remoteDownloader != null) {
                return remoteDownloader.insertInfo(info);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

	@Override
    public final void updateSegmentSize(int downloadId, int chunkIndex, long currentOffset) {
        try {
            if(remoteDownloader != null) {
                remoteDownloader.updateSegmentSize(downloadId, chunkIndex, currentOffset);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on this, the lock the setup task also holds, so a callback is either sent
     * straight to the service or parked and later delivered, never missed between the check and
     * delivery. A second call before connecting overwrites the parked callback, and null clears
     * it.
     */
    public final void setMapCallback(IMapCallback cb) {
        synchronized(this) {
            if(remoteDownloader != null) {
                try {
                    // On RemoteException the callback is neither delivered nor parked.
                    remoteDownloader.setMapCallback(cb);
                } catch(RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                // Our service hasn't been initiated yet
                this.pendingCallback = cb;
            }
        }
    }

	/**
	 * False when unbound, the same answer as when the service reports that not all downloads are
	 * paused.
	 */
	@Override
    public final boolean isAllPaused() {
        try {
            if(remoteDownloader != null) {
                return remoteDownloader.isAllPaused();
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

	@Override
    public final List<DownloadInfo> queryInfosByUrl(String url) {
        try {
            if(remoteDownloader != null) {
                return remoteDownloader.queryInfosByUrl(url);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Binding starts here, and onServiceConnected arrives later, so calls made right after
     * construction return defaults.
     */
    public CacheServiceConnection() {
        SqlDownloadCacheService.bindCacheService(DownloadCenter.getAppContext(), this);
    }

	/**
	 * False when unbound, the same answer as a busy service.
	 */
	@Override
    public final boolean isIdle() {
        try {
            if(remoteDownloader != null) {
                return remoteDownloader.isIdle();
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

	@Override
    public final DownloadInfo queryInfoByMime(int downloadId) {
        try {
            if(remoteDownloader != null) {
                return remoteDownloader.queryInfoByMime(downloadId);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

	@Override
    public final void updateChunk(DownloadChunk chunk) {
        try {
            if(remoteDownloader != null) {
                remoteDownloader.updateChunk(chunk);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
    }

	@Override
    public final DownloadInfo queryInfoByIdAndSize(int downloadId, long offset) {
        try {
            if(remoteDownloader != null) {
                return remoteDownloader.queryInfoByIdAndSize(downloadId, offset);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

	@Override
    public final DownloadInfo queryInfoByIdAndLength(int downloadId, long offset) {
        try {
            if(remoteDownloader != null) {
                return remoteDownloader.queryInfoByIdAndLength(downloadId, offset);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

	@Override
    public final boolean isDownloaded(int downloadId) {
        try {
            if(remoteDownloader != null) {
                return remoteDownloader.isDownloaded(downloadId);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

	@Override
    public final DownloadInfo queryInfoByIdAndOffset(int downloadId, long offset) {
        try {
            if(remoteDownloader != null) {
                return remoteDownloader.queryInfoByIdAndOffset(downloadId, offset);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

	@Override
    public final DownloadInfo queryInfoByParams(int downloadId, long offset, String url, String path) {
        try {
            if(remoteDownloader != null) {
                return remoteDownloader.queryInfoByParams(downloadId, offset, url, path);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

	@Override
    public final List<DownloadChunk> queryChunks(int downloadId) {
        try {
            if(remoteDownloader != null) {
                return remoteDownloader.queryChunks(downloadId);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * Runs on each bind, including rebinds after a binder death.
	 */
	@Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        connected = true;

        // Cancel reconnection if that's running
        mainHandler.removeCallbacks(reconnectTask);

        try {
            // If asInterface throws, remoteDownloader keeps its old value, and the setup task
            // below still runs.
            remoteDownloader = RemoteDownloader.RemoteDownloaderStub.asInterface(service);
        } catch(Throwable e) {
            e.printStackTrace();
        }

        // Setup runs on the main executor rather than the binder thread, and holds this object's
        // monitor so it is serialized with setMapCallback.
        deathWatchFuture = DownloadCenter.getMainExecutor().submit(new Runnable() {
            // Encoded text for the tag and message of the error log below.
            private static short[] encodedStrings = {-23030, -23000, -22987, -23011, -22986, -22994, -22985, -22987, -22986, -22984, -22979, -23014, -22984, -22982, -22991, -22980, -23016, -22992, -22979, -22987, -23026, -22997, -22984, -23173, -23174, -23225, -23183, -23194, -23198, -23171, -23177, -23183, -23209, -23173, -23174, -23174, -23183, -23177, -23200, -23183, -23184, -23244, -23182, -23179, -23171, -23176};
            // Builds a string of end - start chars, each made by XOR-ing one short from the range
            // with the key.
            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; i ++) {
                    chars[i] = ((char)(encodedStrings[start + i] ^ key));
                }
                return new String(chars);
            }
            
            public final void run() {
                synchronized (CacheServiceConnection.this) {
                    try {
                        // A callback is delivered only when both it and the proxy exist; it is
                        // cleared after a successful send so it is not sent again on a later bind.
                        if (pendingCallback != null && remoteDownloader != null) {
                            remoteDownloader.setMapCallback(pendingCallback);
                            pendingCallback = null;
                        }
                    } catch (Throwable e) {
                        // A failure here is logged and handed to the listener, which is called on
                        // this executor thread rather than on the main thread.
                        Logger.error(decode(0, 23, -22951), decode(23, 46, -23276), e);
                        if (listener != null) {
                            listener.onReconnect();
                        }
                    } finally {
                        // Kept in the finally so loadAndSync never waits out the full timeout just
                        // because delivery threw.
                        bindLatch.countDown();

                        try {
                            // Registers a death recipient with flags 0 on every connect.
                            service.linkToDeath(new IBinder.DeathRecipient() {
                                public final void binderDied() {
                                    // Cleared before canReconnect, which refuses while connected
                                    // is true.
                                    connected = false;
                                    // The remote process died; try to bind again or ask the listener to reconnect
                                    if (!canReconnect() && CacheServiceConnection.this.listener != null) {
                                        // Reached only when canReconnect refused; when it returned
                                        // true a rebind is already scheduled, and with no listener
                                        // a refusal does nothing further.
                                        mainHandler.postDelayed(reconnectTask, 2000);
                                    }
                                }
                            }, 0);
                        } catch (Throwable e) {
                            // The binder is already dead
                        }
                    }
                }
            }
        });
    }

	@Override
    public final DownloadInfo queryInfoByIdAndTime(int downloadId, long expires) {
        try {
            if(remoteDownloader != null) {
                return remoteDownloader.queryInfoByIdAndTime(downloadId, expires);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

	@Override
    public final List<DownloadInfo> queryInfosByName(String name) {
        try {
            if(remoteDownloader != null) {
                return remoteDownloader.queryInfosByName(name);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

	@Override
    public final void pauseAll() {
        try {
            if(remoteDownloader != null) {
                remoteDownloader.pauseAll();
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
    }

	@Override
    public final boolean isCanceled(int downloadId) {
        try {
            if(remoteDownloader != null) {
                return remoteDownloader.isCanceled(downloadId);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

	@Override
    public final void updateInfo(DownloadInfo info) {
        try {
            if(remoteDownloader != null) {
                remoteDownloader.updateInfo(info);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Null when unbound or on RemoteException, like the other queries.
	 */
	@Override
    public final DownloadInfo queryInfoByFileName(int downloadId) {
        try {
            if(remoteDownloader != null) {
                return remoteDownloader.queryInfoByFileName(downloadId);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

	@Override
    public final void insertChunk(DownloadChunk chunk) {
        try {
            if(remoteDownloader != null) {
                remoteDownloader.insertChunk(chunk);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
    }

	/**
	 * The segment-index overload, forwarded the same way as the three-argument one.
	 */
	@Override
    public final void updateSegmentSize(int downloadId, int chunkIndex, int segmentIndex, long currentOffset) {
        try {
            if(remoteDownloader != null) {
                remoteDownloader.updateSegmentSize(downloadId, chunkIndex, segmentIndex, currentOffset);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is read at death time and in reconnectTask, so one set after connecting still
     * takes effect.
     */
    public final void setListener(ReconnectListener listener) {
        this.listener = listener;
    }

	@Override
    public final void updateSegmentStatus(int downloadId, int chunkIndex, int segmentIndex, int status) {
        try {
            if(remoteDownloader != null) {
                remoteDownloader.updateSegmentStatus(downloadId, chunkIndex, segmentIndex, status);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Runs on the executor. It registers a one-shot callback that fills both arrays, then waits up
	 * to 5000 ms for setup. On timeout it unregisters the callback and completes it itself; the
	 * completion runs at most once.
	 */
	@Override
    public final void loadAndSync(SparseArray<DownloadInfo> infos, SparseArray<List<DownloadChunk>> chunks,
                        CompletionCallback completionCallback) {
        DownloadCenter.getMainExecutor().submit(new Runnable() {
            public final void run() {
                // compareAndSet picks one winner between the binder thread delivering maps and
                // this executor thread after a timeout.
                final AtomicBoolean completed = new AtomicBoolean(false);
                // Goes through setMapCallback, so before the connect it is parked and the setup
                // task delivers it.
                setMapCallback(new IMapCallback.MapCallbackStub() {
                    public final void onMapsReceived(Map infoMap, Map chunkMap) {
                        if (completed.compareAndSet(false, true)) {
                            DownloadUtils.putAllSparse(infos, infoMap);
                            DownloadUtils.putAllSparse(chunks, chunkMap);
                            completionCallback.onComplete();
                        }
                        // Unregisters after every delivery, including a late one that lost the
                        // race, so the service stops calling it.
                        CacheServiceConnection.this.setMapCallback(null);
                    }
                });
                boolean isTimeout = false;
                try {
                    // await returns false only on timeout; if the wait throws, isTimeout stays
                    // false, so nothing is unregistered or completed here and completion rests on
                    // the callback.
                    isTimeout = !bindLatch.await(5000, TimeUnit.MILLISECONDS);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // On timeout the callback is unregistered so a later delivery can't reach it.
                if (isTimeout) {
                    setMapCallback(null);
                }
                getInstance();
                // Example: latch released at 1200 ms gives isTimeout false, and the callback
                // completes. No release in 5000 ms gives true, and if the callback has not won,
                // onComplete runs here with the arrays left unfilled.
                if (isTimeout && completed.compareAndSet(false, true) && completionCallback != null) {
                    completionCallback.onComplete();
                }
            }
        });
    }

	@Override
    public final DownloadInfo queryInfoByStatus(int downloadId) {
        try {
            if(remoteDownloader != null) {
                return remoteDownloader.queryInfoByStatus(downloadId);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * No-op when unbound.
	 */
	@Override
    public final void clearChunks(int downloadId) {
        try {
            if(remoteDownloader != null) {
                remoteDownloader.clearChunks(downloadId);
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same XOR decode as the setup task's copy, reading this class's encodedStrings.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        int i;
        for(i = 0; i < end - start; ++i) {
            chars[i] = ((char)(CacheServiceConnection.encodedStrings[start + i] ^ key));
        }
        return new String(chars);
    }
    /**
     * Called on the main thread through reconnectTask, or on the executor when delivering the
     * parked callback fails.
     */
    public interface ReconnectListener {
        void onReconnect();
    }


    /**
     * False when unbound, the same answer as a download that is not running.
     */
    @Override
    public final boolean isDownloading(int downloadId) {
        try {
            if (remoteDownloader != null) {
                return remoteDownloader.isDownloading(downloadId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public final DownloadInfo queryInfoByIdAndEtag(int downloadId, long currentBytes) {
        try {
            if (remoteDownloader != null) {
                return remoteDownloader.queryInfoByIdAndEtag(downloadId, currentBytes);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
}

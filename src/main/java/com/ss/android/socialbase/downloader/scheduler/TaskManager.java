/*
 * Keeps a registry of download tasks keyed by task id and dispatches them to one of
 * DownloadCenter's executors. enqueue starts a task, records it, then picks an executor from the
 * manager's executor group (3 for the download executor, 4 for the serial one, anything else for
 * the cache executor) and either submits it, keeping its Future, or executes it, depending on a
 * per-task setting. cancelTask and pollTask cancel or pause a task, pull it from its executor and
 * drop it from the registry, while removeTask only drops it from the registry. Every public method
 * except enqueue's dispatch step locks on TaskManager.class, so all instances share one lock.
 * Tasks that are no longer running are pruned in cancelTask, pollTask and getTaskIds, and in
 * enqueue once every 500 additions.
 */
package com.ss.android.socialbase.downloader.scheduler;

import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.exception.DownloadException;
import com.ss.android.socialbase.downloader.model.DownloadConfigBuilder;
import com.ss.android.socialbase.downloader.report.DownloadReporter;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class TaskManager {

    /**
     * SparseArray is not thread-safe, so every read and write of it happens under the
     * TaskManager.class lock.
     */
    private volatile SparseArray<DownloadTask> tasks = new SparseArray<>();
    /**
     * Counts enqueues since the last prune: it climbs from 0 to 500 over 500 calls, and the 501st
     * call prunes and resets it to 0.
     */
    private int addCount = 0;

    /**
     * Keys are collected first and removed in a second pass, because removing while walking by
     * index would shift later entries down and skip some. A null value or a failing isRunning
     * throws out of the first loop into the outer catch, so that pass removes nothing.
     */
    private void removeInactive() {
        try {
            List<Integer> inactiveTasks = new ArrayList<>();
            for (int i = 0; i < tasks.size(); i++) {
                int key = tasks.keyAt(i);
                DownloadTask task = tasks.get(key);
                if (!task.isRunning()) {
                    inactiveTasks.add(key);
                }
            }

            for (int i = 0; i < inactiveTasks.size(); i++) {
                try {
                    Integer key = inactiveTasks.get(i);
                    if (key != null) {
                        tasks.remove(key);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消任务
     */
    private static void shutdownTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        try {
            // Uses the same group-to-executor mapping as enqueue, so the task is looked up in the
            // pool it was queued on, including a group that enqueue forced to 3.
            ExecutorService executorService = DownloadCenter.getCacheExecutor();
            DownloadConfigBuilder configBuilder = task.getTaskHolder();
            if (configBuilder != null && configBuilder.getManager() != null) {
                switch (configBuilder.getManager().getExecutorGroup()) {
                    case 3:
                        executorService = DownloadCenter.getDownloadExecutor();
                        break;
                    case 4:
                        executorService = DownloadCenter.getSerialExecutor();
                        break;
                    default:
                        break;
                }
            }
            // ThreadPoolExecutor.remove only takes the task out of the pool's waiting queue and
            // does not stop a worker already running it, so interrupting a running task depends on
            // the Future cancel below.
            if (executorService != null && executorService instanceof ThreadPoolExecutor) {
                ((ThreadPoolExecutor) executorService).remove(task);
                if (DownloadSettings.forTask(task.getTaskId()).getBoolean(decode(0, 20, 3024), false)) {
                    // A Future is stored only when enqueue took its submit path, so with that
                    // setting off this is usually null and nothing is interrupted.
                    Future future = task.getFuture();
                    if (future != null) {
                        future.cancel(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void enqueue(DownloadTask task) {
        // The task is started before it is registered or queued, so it is already in its started
        // state when a worker picks it up.
        task.start();
        // Only the registry bookkeeping is locked; choosing an executor and handing the task over
        // happen outside the lock.
        synchronized (TaskManager.class) {
            if (addCount >= 500) {
                removeInactive();
                addCount = 0;
            } else {
                addCount++;
            }
            // A task whose id is already registered replaces the earlier entry.
            tasks.put(task.getTaskId(), task);
        }

        DownloadConfigBuilder configBuilder = task.getTaskHolder();

        try {
            ExecutorService executorService = DownloadCenter.getCacheExecutor();
            if (configBuilder != null && configBuilder.getManager() != null) {
                // When the manager's MIME type equals a fixed value and a global setting is 1
                // (also the default when unset), the group is rewritten to 3 on the manager
                // itself, which later changes which executor shutdownTask searches.
                if (decode(20, 36, 4585).equals(configBuilder.getManager().getMimeType())
                        && DownloadSettings.global().getInt(decode(36, 49, 5609), 1) == 1) {
                    configBuilder.getManager().setExecutorGroup(3);
                }
                switch (configBuilder.getManager().getExecutorGroup()) {
                    case 3:
                        executorService = DownloadCenter.getDownloadExecutor();
                        break;
                    case 4:
                        executorService = DownloadCenter.getSerialExecutor();
                        break;
                    default:
                        break;
                }
            }
            if (executorService != null) {
                // submit wraps the task and returns a Future that is kept for shutdownTask to
                // cancel; execute hands over the task directly and keeps no handle.
                if (DownloadSettings.forTask(task.getTaskId()).getBoolean(decode(49, 69, 2290), false)) {
                    Future future = executorService.submit(task);
                    task.setFuture(future);
                } else {
                    executorService.execute(task);
                }
            } else {
                // A missing executor is reported with error code 1003 instead of being thrown, and
                // the task stays in the registry.
                DownloadReporter.reportInfo(configBuilder.getMonitor(), configBuilder.getManager(), new DownloadException(1003, decode(69, 119, 5927)), configBuilder.getManager() != null ? configBuilder.getManager().getStatus() : 0);
            }
        } catch (Exception e) {
            // Failures while choosing or handing over the executor, such as a
            // RejectedExecutionException from execute or submit, are reported with code 1003 and
            // then swallowed.
            if (configBuilder != null) {
                DownloadReporter.reportInfo(configBuilder.getMonitor(), configBuilder.getManager(), new DownloadException(1003, DownloadUtils.buildErrorMessage(e, decode(130, 155, 1446))), configBuilder.getManager() != null ? configBuilder.getManager().getStatus() : 0);
            }
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            if (configBuilder != null) {
                DownloadReporter.reportInfo(configBuilder.getMonitor(), configBuilder.getManager(), new DownloadException(1003, decode(119, 130, 7746)), configBuilder.getManager() != null ? configBuilder.getManager().getStatus() : 0);
            }
            e.printStackTrace();
        }
    }

    /**
     * An unknown id is a no-op; otherwise the task is cancelled, taken off its executor and then
     * dropped from the registry.
     */
    public final void cancelTask(int taskId) {
        synchronized (TaskManager.class) {
            removeInactive();
            DownloadTask task = tasks.get(taskId);
            if (task != null) {
                task.cancel();
                shutdownTask(task);
                tasks.remove(taskId);
            }
        }

    }

    public final void removeTask(DownloadTask task) {
        if (task == null) {
            return;
        }

        synchronized (TaskManager.class) {
            try {
                // With flag 524288 set, removal is by identity, because SparseArray.indexOfValue
                // compares with ==, so a newer task registered under the same id is left alone;
                // otherwise whatever is stored under the id is removed.
                if (com.ss.android.socialbase.downloader.netutil.DownloadFlagUtils.hasFlag(524288)) {
                    int taskIndex = tasks.indexOfValue(task);
                    if (taskIndex >= 0) {
                        tasks.removeAt(taskIndex);
                    }
                } else {
                    tasks.remove(task.getTaskId());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same sequence as cancelTask, but the task is paused rather than cancelled and is returned to
     * the caller, or null when the id is unknown.
     */
    public final DownloadTask pollTask(int taskId) {
        synchronized (TaskManager.class) {
            removeInactive();
            DownloadTask task = tasks.get(taskId);
            if (task != null) {
                task.pause();
                shutdownTask(task);
                tasks.remove(taskId);
                return task;
            }
            return null;
        }
    }

    /**
     * Runs after a prune, so the snapshot holds ids of tasks that were running at that moment;
     * later changes to the registry do not affect the returned list.
     */
    public final List<Integer> getTaskIds() {
        synchronized (TaskManager.class) {
            removeInactive();
            List<Integer> taskIds = new ArrayList<>();
            for (int i = 0; i < tasks.size(); i++) {
                DownloadTask task = tasks.get(tasks.keyAt(i));
                if (task != null) {
                    taskIds.add(task.getTaskId());
                }
            }
            return taskIds;
        }
    }

    /**
     * Unlike the other lookups this does not prune, so it can return a task that has already
     * stopped running.
     */
    public final DownloadTask touch(int taskId) {
        synchronized (TaskManager.class) {
            return tasks.get(taskId);
        }
    }

    public final boolean isRunning(int id) {
        synchronized (TaskManager.class) {
            // An empty registry or an unknown id both give false.
            if (tasks != null && tasks.size() > 0) {
                DownloadTask task = tasks.get(id);
                return task != null && task.isRunning();
            }
            return false;
        }
    }

    /**
     * Each decode call site reads a fixed slice of this table with its own key, so changing any
     * value changes the string at every call site whose slice covers it.
     */
    private static short[] encodedChars = {2976, 2993, 2981, 2979, 2997, 2959, 2983, 3001, 2980, 3000, 2959, 3001, 3006, 2980, 2997, 2978, 2978, 2981, 2976, 2980, 4484, 4480, 4484, 4492, 4534, 4509, 4496, 4505, 4492, 4534, 4505, 4485, 4508, 4494, 4480, 4487, 5517, 5504, 5535, 5504, 5517, 5516, 5558, 5529, 5509, 5532, 5518, 5504, 5511, 2178, 2195, 2183, 2177, 2199, 2221, 2181, 2203, 2182, 2202, 2221, 2203, 2204, 2182, 2199, 2176, 2176, 2183, 2178, 2182, 5954, 5983, 5954, 5956, 5970, 5971, 5954, 5895, 5953, 5958, 5966, 5963, 5954, 5955, 5895, 5956, 5975, 5970, 5895, 5971, 5967, 5973, 5954, 5958, 5955, 5895, 5954, 5983, 5954, 5956, 5970, 5971, 5960, 5973, 5895, 5972, 5954, 5973, 5969, 5966, 5956, 5954, 5895, 5966, 5972, 5895, 5961, 5970, 5963, 5963, 7719, 7738, 7719, 7713, 7735, 7734, 7719, 7778, 7693, 7693, 7695, 1506, 1481, 1489, 1480, 1482, 1481, 1479, 1474, 1522, 1486, 1492, 1475, 1479, 1474, 1526, 1481, 1481, 1482, 1507, 1502, 1475, 1477, 1491, 1490, 1475};

    /**
     * Decodes the XOR-encoded slice [start, end) of encodedChars with the given key.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }
}

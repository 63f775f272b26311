/*
 * Tracks download tasks in a TaskManager held in a static field, so each new instance replaces the
 * manager that every other instance sees. It also offers static helpers over the scheduled
 * executor that DownloadCenter supplies. submitTask wraps a config builder into a DownloadTask and
 * enqueues it. isTaskRunning checks the manager against the stored status and drops entries whose
 * status is no longer active. submitAll, invokeAllTasks and pollQueuedTask submit work, wait on
 * it, and take back one submitted task that has not started yet.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.base.DownloadStatusUtils;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.logging.Logger;
import com.ss.android.socialbase.downloader.model.DownloadConfigBuilder;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.scheduler.DownloadTask;
import com.ss.android.socialbase.downloader.scheduler.TaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public final class DefaultThreadPolicy extends ThreadPolicy {
    /**
     * Shared by every instance and null until the first constructor runs, which the null checks in
     * the instance methods guard against.
     */
    private static TaskManager taskManager;
    // XOR-encoded string data, read through decode()
    private static short[] STRING_TABLE = {196, 229, 230, 225, 245, 236, 244, 196, 239, 247, 238, 236, 239, 225, 228,
            197, 238, 231, 233, 238, 229, 754, 752, 737, 704, 763, 742, 737, 756, 743, 737, 752, 753, 705, 756, 742,
            766, 701, 700, 693, 752, 743, 743, 762, 743, 687, 693, 8373, 8350, 8326, 8351, 8349, 8350, 8336, 8341,
            8357, 8336, 8322, 8346, 8966, 8961, 8980, 8967, 8961, 9045, 8977, 8986, 9009, 8986, 8962, 8987, 8985,
            8986, 8980, 8977, 9045, 8979, 8986, 8967, 9045, 8961, 8980, 8966, 8990, 9045, 9039, 9045};

    public DefaultThreadPolicy() {
        taskManager = new TaskManager();
    }

    @Override
    public final void removeTask(DownloadTask rawTask) {
        if (taskManager != null) {
            taskManager.removeTask(rawTask);
        }
    }

    @Override
    public final boolean isTaskRunning(int id) {
        if (taskManager != null && taskManager.isRunning(id)) {
            DownloadInfo info = getDownloadInfo(id);
            if (info == null) {
                return false;
            }
            if (DownloadStatusUtils.isActiveStatus(info.getRealStatus())) {
                return true;
            }
            removeTaskById(id);
        }
        return false;
    }

    @Override
    public final void removeTaskById(int id) {
        if (taskManager != null) {
            taskManager.pollTask(id);
        }
    }

    @Override
    public final void cancelTask(int id) {
        if (taskManager != null) {
            taskManager.cancelTask(id);
        }
    }

    @Override
    protected final DownloadTask getTask(int id) {
        return taskManager == null ? null : taskManager.touch(id);
    }

    @Override
    public final List<Integer> getTaskIds() {
        return taskManager.getTaskIds();
    }

    @Override
    public final void submitTask(int id, DownloadConfigBuilder parser) {
        if (parser != null) {
            Logger.debug(decode(47, 59, 8433), decode(59, 87, 9077).concat(String.valueOf(id)));
            taskManager.enqueue(new DownloadTask(parser, downloadCache));
        }
    }

    /**
     * Blocks until every callable has finished, as invokeAll does, and does nothing when no
     * scheduled executor is set.
     */
    public static void invokeAllTasks(List<Callable<Object>> tasks) throws InterruptedException {
        ExecutorService executor = DownloadCenter.getScheduledExecutor();
        if (executor != null) {
            executor.invokeAll(tasks);
        }
    }

    /**
     * Returns the futures in the same order as the runnables, so the list can later be passed to
     * pollQueuedTask.
     */
    public static List<Future> submitAll(List<Runnable> tasks) {
        ExecutorService executor = DownloadCenter.getScheduledExecutor();
        List<Future> futures = new ArrayList<>(tasks.size());
        for (Runnable task : tasks) {
            futures.add(executor.submit(task));
        }
        return futures;
    }

    /**
     * Takes back one task that is still waiting in the executor's queue. The first listed future
     * that the queue gives up is dropped from the list and returned. Returns null for a null or
     * empty list, for an executor that is not a ThreadPoolExecutor, for an empty queue, or when
     * every listed task has already been taken by a worker. A Throwable is logged, not rethrown.
     */
    public static Runnable pollQueuedTask(List<Future> tasks) {
        Runnable task = null;
        if (tasks != null) {
            if (!tasks.isEmpty()) {
                try {
                    ExecutorService executor = DownloadCenter.getScheduledExecutor();
                    if (executor instanceof ThreadPoolExecutor) {
                        Queue<? extends Runnable> queue = ((ThreadPoolExecutor) executor).getQueue();
                        if (queue != null) {
                            if (!queue.isEmpty()) {
                                for (Future future : tasks) {
                                    // Futures from ThreadPoolExecutor.submit are FutureTask
                                    // objects, which are Runnable. queue.remove succeeds only
                                    // while no worker has taken the task.
                                    if ((future instanceof Runnable) && queue.remove(future)) {
                                        task = (Runnable) future;
                                        break;
                                    }
                                }
                                if (task != null) {
                                    tasks.remove(task);
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                    Logger.warn(decode(0, 21, 128), decode(21, 47, 661) + t.toString());
                }
            }
        }
        return task;
    }

    /**
     * Start is inclusive and end exclusive. Each output char is the table entry at that position
     * XOR key.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (STRING_TABLE[start + i] ^ key);
        }
        return new String(chars);
    }
}

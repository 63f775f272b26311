/*
 * Runs one batch retry pass for RetryScheduler on its executor. When retries are pending and a
 * network is up, it collects every scheduled entry that RetryInfo.canRetry accepts for this
 * trigger, then hands each one to RetryScheduler.performRetry. The scheduler's handler builds this
 * task from a what-0 message and supplies the trigger code and force flag. The task reads the
 * scheduler's retryInfos and pendingCount directly.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class RetryCheckTask implements Runnable {

    final RetryScheduler scheduler;
    /**
     * Trigger code passed to scheduleRetry, for example 4 on app resume; canRetry rejects it when
     * it exceeds an entry's maxNetworkType.
     */
    final int networkType;
    /**
     * True for forced triggers: canRetry skips the interval wait, and each chosen entry's delay is
     * reset.
     */
    final boolean force;

    @Override
    public final void run() {
        // Any exception ends the pass silently, and entries keep their state for the next trigger.
        try {
            // A cheap exit before scanning; the locked scan below still checks each entry's
            // scheduled flag.
            if (scheduler.pendingCount <= 0) {
                return;
            }

            int availableNetworkType = scheduler.getNetworkType();
            // 0 means getNetworkType found no connected network, so entries stay scheduled for a
            // later trigger.
            if (availableNetworkType == 0) {
                return;
            }

            Logger.info(
                    decodeString(0, 14, -21134),
                    new StringBuilder(decodeString(14, 64, -21862))
                            .append(scheduler.pendingCount)
                            .toString()
            );

            long currentTimeMs = System.currentTimeMillis();
            List<RetryScheduler.RetryInfo> retryableTasks = new ArrayList<RetryScheduler.RetryInfo>();
            // Candidates are only collected under the lock. performRetry can remove entries from
            // retryInfos, which would shift the indices this loop walks, so it runs after the lock
            // is released.
            synchronized (scheduler.retryInfos) {
                for (int i = 0; i < scheduler.retryInfos.size(); i++) {
                    RetryScheduler.RetryInfo retryInfo = scheduler.retryInfos.valueAt(i);
                    if (retryInfo == null) continue;

                    boolean canRetry = retryInfo.canRetry(
                            currentTimeMs,
                            networkType,
                            availableNetworkType,
                            force
                    );
                    if (canRetry) {
                        if (force) {
                            // A forced pick starts again from the base interval instead of the
                            // grown delay.
                            retryInfo.resetDelay();
                        }
                        retryableTasks.add(retryInfo);
                    }
                }
            }

            if (retryableTasks.size() > 0) {
                Iterator<RetryScheduler.RetryInfo> iterator = retryableTasks.iterator();
                while (iterator.hasNext()) {
                    RetryScheduler.RetryInfo retryInfo = iterator.next();
                    // removeOnFail is false here, so a batch pass never grows an entry's delay
                    // through performRetry.
                    RetryScheduler.performRetry(scheduler, retryInfo.taskId, availableNetworkType, false);
                }
            }
        } catch (Exception ignored) {
        }
    }

    RetryCheckTask(RetryScheduler scheduler, int networkType, boolean force) {
        this.scheduler = scheduler;
        this.networkType = networkType;
        this.force = force;
    }

    private static short[] encodedStrings = {-21216, -21225, -21242, -21248, -21237, -21215, -21231, -21222, -21225, -21226, -21241, -21218, -21225, -21248, -21762, -21771, -21815, -21767, -21774, -21761, -21762, -21777, -21770, -21761, -21797, -21770, -21770, -21810, -21765, -21783, -21775, -21816, -21761, -21778, -21784, -21789, -21856, -21830, -21769, -21811, -21765, -21773, -21778, -21773, -21772, -21763, -21816, -21761, -21778, -21784, -21789, -21810, -21765, -21783, -21775, -21783, -21799, -21771, -21777, -21772, -21778, -21830, -21849, -21830};

    /**
     * Builds a string by XOR-ing each short in encodedStrings from start up to end with key; end
     * minus start is the length.
     */
    static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }
}

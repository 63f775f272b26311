/*
 * Sends tracking URLs over the network and keeps each pending one in an EventStore so it can be
 * retried later. report wraps each URL in a new EventRecord with five attempts and starts a
 * SendTask on the shared executor. reportStored loads stored records off the main thread, then
 * starts a task for each from the main looper. SendTask saves a fresh record, fills placeholders
 * in the URL, blocks on the request, and after each attempt updates or removes the stored row.
 */
package com.bytedance.sdk.openadsdk.tracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.cache.RequestFuture;
import com.bytedance.sdk.cache.StringRequest;
import com.bytedance.sdk.core.net.NetResponse;
import com.bytedance.sdk.openadsdk.core.applist.FallbackController;
import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.network.RequestManager;
import com.bytedance.sdk.openadsdk.executor.TaskExecutor;
import com.bytedance.sdk.openadsdk.utils.CollectionUtils;
import com.bytedance.sdk.openadsdk.utils.Logger;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;
import com.bytedance.sdk.openadsdk.utils.AppUtils;

import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * 事件上报
 *
 */
public class EventUploader implements EventUploadApi {

    private final Context context;
    private final EventStore store;

    /**
     * A null or empty list sends nothing. Each id joins a random UUID, a one-character separator
     * and the current time in milliseconds, so duplicate URLs still get distinct ids. The starting
     * count of 5 is what makes SendTask save the record on its first pass.
     */
    @Override
    public void report(String tag, List<String> list, boolean z) {
        if (!FallbackController.isEnabled()) {
            return;
        }
        if (CollectionUtils.isNotEmpty(list)) {
            for (String s : list) {
                String uuid = UUID.randomUUID().toString();
                EventRecord eventRecord = new EventRecord(uuid +
                        decode(0, 1, 9009) + System.currentTimeMillis(),
                        s,
                        z,
                        5);
                new SendTask(eventRecord, tag).executeOnExecutor(TaskExecutor.getInstance().getExecutor(), new Void[0]);
            }
        }
    }

    /**
     * Falls back to the SDK-wide context when the constructor was given none.
     */
    public Context getContext() {
        Context context2 = this.context;
        if (context2 == null) {
            return AdSdkManager.getContext();
        }
        return context2;
    }

    /**
     * 上报
     *
     * @param records 事件记录
     * @param tag     tag
     */
    private void sendRecords(List<EventRecord> records, final String tag) {
        // Each stored record gets its own task; a null or empty list starts none.
        if (CollectionUtils.isNotEmpty(records)) {
            for (EventRecord eventRecord : records) {
                new SendTask(eventRecord, tag).executeOnExecutor(
                        TaskExecutor.getInstance().getExecutor(),
                        new Void[0]);
            }
        }
    }

    /**
     * 上报处理
     */
    @Override
    public void reportStored(final String tag) {
        if (!FallbackController.isEnabled()) {
            return;
        }
        // The store query runs on the executor, off the caller's thread. The loaded list is then
        // posted to the main looper, so every task is created and started there, as AsyncTask
        // expects.
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                final List<EventRecord> list = store.loadAll();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        sendRecords(list, tag);
                    }
                });
            }
        }, 1);
    }

    public EventUploader(Context context2, EventStore eventStore) {
        this.context = context2;
        this.store = eventStore;
    }

    /**
     * Returns whichever EventUploadApi the holder supplies, which need not be this class.
     */
    public static EventUploadApi getInstance() {
        return EventUploadHolder.getUploader();
    }

    @Override
    public void release() {
    }

    @SuppressLint("StaticFieldLeak")
    private class SendTask extends AsyncTask {

        private final short[] encoded = new short[189];
        private final EventRecord record;
        private final String tag;

        private SendTask(EventRecord eventRecord, String str) {
            this.record = eventRecord;
            this.tag = str;
        }

        /**
         * Null or empty URLs, and URLs that start with neither decoded prefix, are rejected; send
         * then returns without touching the store.
         */
        boolean isValidUrl(String str) {
            return !TextUtils.isEmpty(str) && (str.startsWith(decode(149, 156, 3235)) ||
                    str.startsWith(decode(156, 164, 5444)));
        }

        /**
         * Replaces one decoded token with a random long and another with the current time. An
         * empty input, or any exception, returns the input unchanged.
         */
        String addRandomParams(String str) {
            if (!TextUtils.isEmpty(str)) {
                try {
                    Random random = new Random();
                    return str.replace(decode(164, 175, 9216),
                            String.valueOf(random.nextLong())).replace(
                            decode(175, 189, 1652),
                            String.valueOf(System.currentTimeMillis()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return str;
        }

        /**
         * Each of the three steps first checks for either of two decoded markers and only then
         * substitutes. The timestamp step reuses one currentTimeMillis reading so both
         * substitutions match. The tag and AppUtils.getInfo steps are skipped when that value is
         * empty.
         */
        private String replaceMacros(String str) {
            if (!TextUtils.isEmpty(str)) {
                if (str.contains(decode(0, 4, 5465)) || str.contains(decode(4, 10, 6035))) {
                    long currentTimeMillis = System.currentTimeMillis();
                    str = str.replace(decode(10, 14, 4832),
                            String.valueOf(currentTimeMillis)).replace(
                            decode(14, 20, 4688),
                            String.valueOf(currentTimeMillis));
                }
                if ((str.contains(decode(20, 25, 7929)) || str.contains(decode(25, 32, 8277))) &&
                        !TextUtils.isEmpty(tag)) {
                    str = str.replace(decode(32, 37, 1899), tag)
                            .replace(decode(37, 44, 1375), tag);
                }
                String value = AppUtils.getInfo();
                if ((str.contains(decode(44, 50, 7340)) || str.contains(decode(50, 58, 8646))) && !TextUtils.isEmpty(value)) {
                    str = str.replace(decode(58, 64, 2436), value)
                            .replace(decode(64, 72, 5046), value);
                }
            }
            return str;
        }

        /**
         * 提交流程
         */
        protected Void send(Void... voids) {
            if (!FallbackController.isEnabled()) {
                return null;
            }
            String url = record.getUrl();
            if (!isValidUrl(url)) {
                return null;
            }
            // A count of zero skips the loop and falls through to deleting the stored row.
            if (record.getRetryCount() != 0) {
                // At most retryCount attempts run. For example, starting at 5 with every request
                // failing, the count goes 4, 3, 2 and 1 with an update each time, then 0 removes
                // the row. Cancelling ends the loop between attempts, and a Throwable inside an
                // attempt is swallowed before the condition is checked again.
                while (record.getRetryCount() > 0 && !isCancelled()) {
                    try {
                        // Only a count of exactly 5 inserts the row, which holds for a new record
                        // on its first pass.
                        if (record.getRetryCount() == 5) {
                            store.save(record);
                        }
                        //检测网络 成功,计算次数然后重试
                        if (NetworkUtils.isAvailable(getContext())) {
                            // Placeholders are refilled from the stored URL on every attempt, so
                            // each retry gets a fresh timestamp.
                            url = replaceMacros(record.getUrl());
                            if (record.getRandomize()) {
                                url = addRandomParams(url);
                            }
                            // 非阻塞请求
                            RequestFuture<String> newFuture = RequestFuture.create();
                            StringRequest request = new StringRequest(0, url, newFuture);
                            request.setRetryPolicy(RequestManager.getPolicyFactory().create(10000)).build(
                                    RequestManager.getInstance(getContext()).getRequestQueue());
                            // 只是为了阻塞
                            NetResponse<String> result = null;
                            try {
                                // get blocks this background thread until the request finishes;
                                // any error leaves result null, which counts as a failed attempt.
                                result = newFuture.get();
                            } catch (Throwable thr) {
                                //ignore
                            }
                            // Deleting on success keeps reportStored from sending the event again.
                            if (result != null && result.isSuccess()) {
                                store.remove(record);
                                if (Logger.isDebug()) {
                                    Logger.debug(
                                            decode(72, 80, 4567),
                                            decode(80, 96, 3884) + record.getUrl());
                                }
                                break;
                            } else {
                                if (Logger.isDebug()) {
                                    Logger.debug(
                                            decode(96, 104, 4994),
                                            decode(104, 117, 4029) + record.getUrl());
                                }
                                record.setRetryCount(record.getRetryCount() - 1);
                                // While attempts remain, the row is rewritten with the lower
                                // count; once none remain, it is deleted.
                                if (record.getRetryCount() != 0) {
                                    store.update(record);
                                } else {
                                    store.remove(record);
                                    if (Logger.isDebug()) {
                                        Logger.debug(
                                                decode(117, 125, 7898),
                                                decode(125, 149, 8579) + record.getUrl());
                                    }
                                    break;
                                }
                            }
                        } else {
                            // Without network the loop ends and the record stays stored, for a
                            // later reportStored to resend.
                            break;
                        }
                    } catch (Throwable e2) {
                    }
                }
                return null;
            }
            store.remove(record);
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs send with no arguments; the task's result is always null.
            return send();
        }

        private String decode(int start, int end, int key) {
            char[] dst = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                dst[i] = (char) (encoded[start + i] ^ key);
            }
            return new String(dst);
        }

    }
    
    private static short[] encoded = {9070};
    /**
     * Uses the same XOR scheme as the task's decode, but over the one-element static array, so
     * only decode(0, 1, key) stays in range.
     */
    private static String decode(int start, int end, int key) {
        char[] dst = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            dst[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(dst);
    }

}

/*
 * Uploads trace records to one of several configured HTTP endpoints from a single background
 * daemon thread. upload checks that the configuration lists at least one address and queues a
 * task, which goes through dispatch into sendWithFallback. sendWithFallback picks a random address
 * that has not failed yet, sends a signed request whose body is a compact binary encoding of the
 * record, and on certain failures adds that address to a per-upload exclusion list and calls
 * itself again. The pool holds one thread and up to ten waiting tasks, and uploads beyond that are
 * dropped. Every string constant is rebuilt at run time from a table of shorts.
 */
package com.heytap.trace;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import android.util.Log;

import com.heytap.cache.util.Protocol;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class UploadDispatcher {
    /**
     * decrypt(start, end, key) takes the slice [start, end) of this table and XORs each entry with
     * key, so the three numbers at every call site must stay in step with this array's layout.
     */
    private static short[] encryptedStrings = {10379, 10382, 10386, 10385, 10399, 10394, 10410, 10390, 10380, 10395, 10399, 10394, 10414, 10385, 10385, 10386, 5157, 5159, 5174, 5143, 5170, 5166, 5165, 5155, 5158, 5142, 5162, 5168, 5159, 5155, 5158, 5138, 5165, 5165, 5166, 5226, 5227, 5134, 5160, 5155, 5172, 5155, 5229, 5175, 5174, 5163, 5166, 5229, 5153, 5165, 5164, 5153, 5175, 5168, 5168, 5159, 5164, 5174, 5229, 5142, 5162, 5168, 5159, 5155, 5158, 5138, 5165, 5165, 5166, 5127, 5178, 5159, 5153, 5175, 5174, 5165, 5168, 5241, 1735, 1745, 1728, 1728, 1757, 1754, 1747, 1735, 1767, 1728, 1755, 1734, 1745, 791, 806, 806, 770, 804, 823, 821, 819, 3729, 8907, 8908, 8906, 8922, 8909, 8926, 8854, 8908, 8919, 8939, 8908, 8906, 8913, 8918, 8927, 8848, 8849, 3844, 3873, 3885, 3887, 3871, 3844, 3853, 3965, 5542, 5626, 5606, 5607, 5629, 5550, 5615, 5629, 5550, 5604, 5615, 5624, 5615, 5536, 5602, 5615, 5600, 5609, 5536, 5597, 5626, 5628, 5607, 5600, 5609, 5543, 5536, 5609, 5611, 5626, 5580, 5623, 5626, 5611, 5629, 5542, 5613, 5606, 5615, 5628, 5629, 5611, 5626, 5543, 8918, 8922, 8920, 6014, 6002, 6000, 5949, 6007, 6012, 5973, 6010, 6013, 6002, 6015, 5947, 6007, 6002, 5991, 6002, 5946, 9184, 9180, 9158, 9173, 9175, 9169, 9185, 9156, 9176, 9179, 9173, 9168, 8766, 8764, 8749, 8721, 8756, 8760, 8762, 8714, 8753, 8760, 8808, 4138, 4156, 4141, 4141, 4144, 4151, 4158, 4138, 4106, 4141, 4150, 4139, 4156, 4215, 4140, 4137, 4149, 4150, 4152, 4157, 4120, 4157, 4157, 4139, 4156, 4138, 4138, 3914, 3915, 3844, 3909, 3912, 3917, 3922, 3917, 3909, 3910, 3912, 3905, 3844, 3920, 3926, 3909, 3911, 3905, 3844, 3927, 3905, 3926, 3922, 3905, 3926, 3850, 2583, 2561, 2570, 2560, 2612, 2571, 2583, 2576, 2628, 2561, 2582, 2582, 2571, 2582, 2632, 2628, 2577, 2582, 2568, 2628, 2573, 2583, 2628, 2561, 2569, 2580, 2576, 2589, 2632, 2628, 2609, 2570, 2561, 2588, 2580, 2561, 2567, 2576, 2561, 2560, 2628, 2604, 2608, 2608, 2612, 2628, 2614, 2561, 2581, 2577, 2561, 2583, 2576, 2654, 2628, 8456, 8471, 8459, 8460, 8646, 8682, 8683, 8689, 8672, 8683, 8689, 8616, 8657, 8700, 8693, 8672, 2227, 2210, 2210, 2238, 2235, 2225, 2227, 2214, 2235, 2237, 2236, 2301, 2237, 2225, 2214, 2231, 2214, 2303, 2209, 2214, 2208, 2231, 2227, 2239, 4635, 4663, 4662, 4662, 4669, 4667, 4652, 4657, 4663, 4662, 406, 409, 410, 390, 400, 7510, 7837, 3121, 3181, 3185, 3184, 3178, 3129, 3192, 3178, 3129, 3187, 3192, 3183, 3192, 3127, 3189, 3192, 3191, 3198, 3127, 3146, 3181, 3179, 3184, 3191, 3198, 3120, 3127, 3198, 3196, 3181, 3163, 3168, 3181, 3196, 3178, 3121, 3194, 3185, 3192, 3179, 3178, 3196, 3181, 3120, 3283, 3278, 3265, 3275, 3269, 3327, 3283, 3268, 3275, 3068, 3053, 3053, 3019, 3064, 3055, 3054, 3060, 3058, 3059, 2976, 2937, 2866, 2864, 2875, 2874, 2867, 2914, 8008, 7948, 7964, 7951, 7936, 7946, 8019, 3076, 3090, 3097, 3091, 3159, 3075, 3077, 3094, 3092, 3090, 3159, 3079, 3096, 3076, 3075, 3159, 3109, 3090, 3078, 3074, 3090, 3076, 3075, 3159, 3075, 3096, 3159, 3116, 8270, 8255, 8243, 8288, 8308, 8318, 8310, 8317, 8295, 8243, 8238, 8243, 1913, 1909, 1831, 1840, 1830, 1829, 1850, 1851, 1830, 1840, 1909, 1852, 1830, 1909, 4439, 4420, 8321, 8343, 8348, 8342, 8354, 8349, 8321, 8326, 8402, 8343, 8320, 8320, 8349, 8320, 8414, 8327, 8320, 8350, 8399, 8893, 8900, 8959, 8948, 8937, 8929, 8948, 8946, 8933, 8948, 8949, 8881, 8921, 8901, 8901, 8897, 8881, 8931, 8948, 8930, 8929, 8958, 8959, 8930, 8948, 8875, 8881, 6481, 6474, 6483, 6483, 6431, 6492, 6494, 6481, 6481, 6480, 6475, 6431, 6493, 6490, 6431, 6492, 6494, 6476, 6475, 6431, 6475, 6480, 6431, 6481, 6480, 6481, 6418, 6481, 6474, 6483, 6483, 6431, 6475, 6470, 6479, 6490, 6431, 6485, 6494, 6473, 6494, 6417, 6483, 6494, 6481, 6488, 6417, 6508, 6475, 6477, 6486, 6481, 6488, 9924, 9951, 9926, 9926, 9866, 9929, 9931, 9924, 9924, 9925, 9950, 9866, 9928, 9935, 9866, 9929, 9931, 9945, 9950, 9866, 9950, 9925, 9866, 9924, 9925, 9924, 9863, 9924, 9951, 9926, 9926, 9866, 9950, 9939, 9946, 9935, 9866, 9920, 9931, 9948, 9931, 9860, 9924, 9935, 9950, 9860, 9954, 9950, 9950, 9946, 9983, 9976, 9958, 9961, 9925, 9924, 9924, 9935, 9929, 9950, 9923, 9925, 9924, 245, 240, 236, 239, 225, 228, 160, 244, 242, 225, 227, 229, 160, 236, 239, 231, 160, 229, 242, 242, 239, 242, 172, 245, 242, 236, 189, 8152, 8148, 8149, 8149, 8158, 8152, 8143, 1190, 1184, 1203, 1201, 1207, 1153, 1207, 1205, 1215, 1207, 1212, 1190};
    /**
     * Kotlin property metadata for this class, built from two slices of the table.
     */
    static final KProperty[] reflectionTypes = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UploadDispatcher.class), decrypt(0, 16, 10494), decrypt(16, 78, 5186)))};

    /**
     * The pool is built on the first getExecutor call, and the constructor makes that call, so the
     * pool exists as soon as an instance does.
     */
    private final Lazy executorLazy;
    private final String tag;
    /**
     * Read again on every upload and every retry, so changes to the address list apply from the
     * next attempt.
     */
    private final TraceConfig uploadConfig;

    public UploadDispatcher(TraceConfig traceConfig) {
        this.uploadConfig = traceConfig;
        this.tag = decrypt(91, 99, 854);
        this.executorLazy = LazyKt.lazy(ExecutorHolder.INSTANCE);
        // DiscardPolicy replaces the default abort policy, so when the one thread is busy and ten
        // tasks are queued, execute silently drops the new task instead of throwing
        // RejectedExecutionException.
        getExecutor().setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * Sends the record to a random upload address not yet in {@code list}; on a timeout or
     * connection failure the address is added to {@code list} and another one is tried.
     */
    private final void sendWithFallback(TraceRecord traceRecord, List<String> list) {
        List<String> uploadAddress = this.uploadConfig.getUploadAddress();
        // Works on a copy so excluding addresses never changes the configured list; removeAll
        // drops every equal entry, so duplicate addresses are excluded together.
        List<String> candidates = CollectionsKt.toMutableList(uploadAddress);
        candidates.removeAll(list);
        int size = candidates.size();
        // Reached once every address has failed during this upload, which ends the retry chain;
        // recursion depth is at most the number of distinct addresses plus one.
        if (size == 0) {
            Log.e(this.tag, decrypt(239, 265, 3876));
            return;
        }
        // The random pick spreads load, e.g. with three candidates nextInt(3) yields an index from
        // 0 to 2.
        String address = candidates.get(new Random().nextInt(size));
        // A null or empty entry is logged with the record and ends the upload without trying the
        // other addresses.
        if (address == null || address.length() == 0) {
            Log.e(this.tag, decrypt(265, 320, 2660) + traceRecord);
            return;
        }
        HttpURLConnection connection = null;
        DataOutputStream stream = null;
        try {
            URLConnection openConnection = new URL(address).openConnection();
            connection = (HttpURLConnection) openConnection;
            connection.setRequestMethod(decrypt(320, 324, 8536));
            // Timeouts are in milliseconds: 20 seconds to connect and 60 seconds to read.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(60000);
            connection.setUseCaches(false);
            // Output must be enabled before getOutputStream is called, or the body can't be sent.
            connection.setDoOutput(true);
            connection.setRequestProperty(decrypt(324, 336, 8581), decrypt(336, 360, 2258));
            connection.setRequestProperty(decrypt(360, 370, 4696), decrypt(370, 375, 501));
            String valueOf = String.valueOf(Protocol.headerValue());
            connection.setRequestProperty(decrypt(375, 376, 7458), valueOf);
            // the header value above is also sent signed
            String signHeader = decrypt(376, 377, 7918);
            Charset charset = Charsets.UTF_8;
            byte[] bytes = valueOf.getBytes(charset);
            // The signature is the hex HMAC of the header value's UTF-8 bytes under a fixed key;
            // if hmac fails it returns an empty string and the header is still set.
            connection.setRequestProperty(signHeader, hmac(bytes, decrypt(421, 430, 3232)));
            stream = new DataOutputStream(connection.getOutputStream());
            // The body is written only when these four fields are non-null; otherwise the request
            // goes out with an empty body. After a marker byte of 33, each string goes through
            // writeUTF with a two-byte length prefix, so a string over 65535 encoded bytes throws
            // UTFDataFormatException, an IOException that the catch below ends without a retry.
            if (traceRecord.getTraceId() != null && traceRecord.getParentSpanId() != null && traceRecord.getMethod() != null && traceRecord.getStatusCode() != null) {
                stream.writeByte(33);
                stream.writeUTF(traceRecord.getTraceId());
                stream.writeUTF(traceRecord.getParentSpanId());
                stream.writeUTF(traceRecord.getMethod());
                stream.writeUTF(traceRecord.getSpanId());
                stream.writeLong(traceRecord.getStartTime());
                // Duration is the difference of the two long timestamps, cast to int, e.g. start
                // 1000 and end 1250 give 250.
                stream.writeInt((int) (traceRecord.getEndTime() - traceRecord.getStartTime()));
                // Host, path and protocol are joined with fixed separators into one field.
                String target = decrypt(430, 441, 2973) + traceRecord.getHost() + decrypt(441, 448, 2911) + traceRecord.getPath() + decrypt(448, 455, 8046) + traceRecord.getProtocol();
                stream.writeUTF(target);
                String contentType = traceRecord.getContentType();
                // writeUTF can't take null, so a missing content type is sent as an empty string;
                // the error message gets the same treatment below.
                if (contentType == null) {
                    contentType = "";
                }
                stream.writeUTF(contentType);
                stream.writeUTF(traceRecord.getStatusCode());
                String errorMessage = traceRecord.getErrorMessage();
                if (errorMessage == null) {
                    errorMessage = "";
                }
                stream.writeUTF(errorMessage);
            }
            // Closing the body stream here finishes the request body before the response code is
            // read; the close in finally covers exits before this point.
            closeQuietly(stream);
            int responseCode = connection.getResponseCode();
            Log.d(this.tag, decrypt(455, 483, 3191) + address + decrypt(483, 495, 8211) + traceRecord + decrypt(495, 509, 1877) + responseCode + decrypt(509, 511, 4474) + connection.getResponseMessage());
            // 200 is a silent success, 408 moves on to another address, and any other status is
            // logged only.
            if (200 != responseCode) {
                if (408 != responseCode) {
                    String str3 = this.tag;
                    StringBuilder append = new StringBuilder(decrypt(511, 530, 8434)).append(address).append(decrypt(530, 557, 8849)).append(responseCode).append(' ');
                    append.append(connection.getResponseMessage());
                    Log.e(str3, append.toString());
                } else {
                    list.add(address);
                    sendWithFallback(traceRecord, list);
                }
            }
        } catch (IOException e) {
            // A ConnectException always moves on to another address; other IOExceptions end the
            // upload with no log.
            if (!(e instanceof ConnectException)) {
                if (e instanceof SocketTimeoutException) {
                    String message = e.getMessage();
                    if (message == null) {
                        Intrinsics.throwNpe();
                    }
                    // Only timeouts whose message contains a fixed substring are retried
                    // elsewhere; other timeouts are dropped.
                    if (StringsKt.contains(message, decrypt(700, 707, 8123), false)) {
                        list.add(address);
                        sendWithFallback(traceRecord, list);
                    }
                }
            } else {
                list.add(address);
                sendWithFallback(traceRecord, list);
            }
        } catch (Exception e) {
            // Covers non-IO failures, e.g. a ClassCastException when the address doesn't open an
            // HTTP connection.
            Log.e(this.tag, decrypt(673, 700, 128) + address);
        } finally {
            // Retries run inside this frame, so this connection stays open until the nested
            // attempts return, then both the stream and the connection are released.
            closeQuietly(stream);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private final ThreadPoolExecutor getExecutor() {
        return (ThreadPoolExecutor) this.executorLazy.getValue();
    }

    /**
     * Close failures are ignored so cleanup never hides the outcome of the request.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Builds a MAC with an algorithm named in the table, keyed by the UTF-8 bytes of key, and
     * returns its hex digest; any failure is logged and gives an empty string.
     */
    private static String hmac(byte[] data, String key) {
        try {
            Mac mac = Mac.getInstance(decrypt(117, 125, 3916));
            Charset charset = Charsets.UTF_8;
            byte[] bytes = key.getBytes(charset);
            String algorithm = mac.getAlgorithm();
            mac.init(new SecretKeySpec(bytes, algorithm));
            byte[] doFinal = mac.doFinal(data);
            return toHex(doFinal);
        } catch (Exception e) {
            Log.e(decrypt(189, 201, 9140), decrypt(201, 212, 8793));
            return "";
        }
    }

    /**
     * Lower-case hex with two characters per byte: masking with 255 gives the unsigned value, e.g.
     * byte -1 becomes 255 and then "ff", while byte 10 is below 16 and gets a one-character pad
     * before "a".
     */
    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            if ((bytes[i] & 255) < 16) {
                builder.append(decrypt(99, 100, 3745));
            }
            builder.append(Long.toString(bytes[i] & 255, 16));
        }
        return builder.toString();
    }

    /**
     * Returns without queuing anything when the address list is null or empty; otherwise the
     * record is handed to the pool and may be dropped if the queue is full.
     */
    public final void upload(TraceRecord traceRecord) throws Exception {
        Collection<String> uploadAddress = this.uploadConfig.getUploadAddress();
        if (uploadAddress == null || uploadAddress.isEmpty()) {
            return;
        }
        getExecutor().execute(new Runnable() {
            @Override
            public final void run() {
                // Each upload starts with a new empty exclusion list, so an address that failed
                // for one record is still tried for the next.
                UploadDispatcher.dispatch(UploadDispatcher.this, traceRecord, new ArrayList());
            }
        });
    }

    /**
     * Static entry point the queued task uses to reach the private send method.
     */
    public static final void dispatch(UploadDispatcher dispatcher, TraceRecord traceRecord, List list) {
        dispatcher.sendWithFallback(traceRecord, list);
    }

    /**
     * Rebuilds a string by XOR-ing each entry of encryptedStrings in [start, end) with key; the
     * result has end minus start characters.
     */
    private static String decrypt(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encryptedStrings[start + index] ^ key);
        }
        return new String(chars);
    }

    static final class ExecutorHolder extends Lambda<ThreadPoolExecutor> implements Function0<ThreadPoolExecutor> {
        public static final ExecutorHolder INSTANCE = new ExecutorHolder();

        @Override
        public final ThreadPoolExecutor invoke() {
            // One core and one maximum thread, so uploads run one at a time in submission order;
            // the queue holds at most ten waiting tasks.
            return new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(10), new DaemonThreadFactory());
        }

        public static final class DaemonThreadFactory implements ThreadFactory {
            private static short[] encryptedStrings = {-13965, -1920, -1882, -1867, -1865, -1871, -1919, -1884, -1864, -1861, -1867, -1872, -1920, -1860, -1882, -1871, -1867, -1872, -1916, -1861, -1861, -1864, -1909};
            private final AtomicInteger threadCount = new AtomicInteger();

            @Override
            public final Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable);
                // Names each thread with a fixed prefix and a counter, so the first thread gets
                // the suffix 0.
                thread.setName(new StringBuilder(decrypt(1, 23, -1836)).append(this.threadCount.get()).toString());
                this.threadCount.incrementAndGet();
                // Daemon threads don't keep the process alive for pending uploads.
                thread.setDaemon(true);
                return thread;
            }

            DaemonThreadFactory() {
            }

            private static String decrypt(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encryptedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        }

        ExecutorHolder() {
            // Arity 0 matches the Function0 interface this lambda implements.
            super(0);
        }
    }
}

/*
 * Runs a local proxy on a ServerSocket and hands each accepted connection to a SocketProxyTask.
 * start launches serverLoop on its own thread. The loop binds a system-chosen port, registers it
 * with HostProxySelector, and proves the socket works by having a PingTask on the TaskExecutor
 * talk to handlePing on the loop thread. It then moves state from 0 to 1 and accepts connections
 * until state leaves 1. Running tasks report through requestListener into per-type sets, which
 * isRequestActive queries and stop cancels, and getProxyUrl builds proxy addresses only while
 * state is 1.
 */
package com.bytedance.sdk.openadsdk.proxy;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.bytedance.sdk.openadsdk.executor.FutureJob;
import com.bytedance.sdk.openadsdk.executor.Task;
import com.bytedance.sdk.openadsdk.executor.TaskExecutor;
import com.bytedance.sdk.openadsdk.proxy.cache.LruCacheDirectory;
import com.bytedance.sdk.openadsdk.proxy.cache.CacheDirectory;
import com.bytedance.sdk.openadsdk.proxy.cache.CacheEntryDb;
import com.bytedance.sdk.openadsdk.proxy.util.IoUtils;
import com.bytedance.sdk.openadsdk.proxy.util.UrlUtils;
import com.bytedance.sdk.openadsdk.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton ProxyServer
 */
public class ProxyServer {
    private volatile ServerSocket serverSocket;
    /**
     * Local port of serverSocket, valid once serverLoop has bound it; it is embedded in every
     * proxy URL.
     */
    private volatile int port;
    /**
     * Lifecycle: 0 before the ping succeeds, 1 while accepting, 2 once stop has run; 2 is final
     * because no code moves out of it.
     */
    private final AtomicInteger state = new AtomicInteger(0);
    /**
     * Running tasks grouped by getSourceType. Only keys 0 and 1 exist, created in the constructor,
     * so tasks of any other type are never tracked. Access is guarded by synchronizing on the
     * array itself.
     */
    private final SparseArray<Set<SocketProxyTask>> listeners = new SparseArray<>(2);
    private volatile HostEncoder primaryStore;
    private volatile HostEncoder secondaryStore;
    private volatile CacheDirectory memoryCache;
    private volatile LruCacheDirectory fileCache;
    private volatile CacheEntryDb storage;
    /**
     * Set by the first start call and never cleared, so the server thread is launched at most once
     * per process.
     */
    private final AtomicBoolean started = new AtomicBoolean();

    /**
     * Callbacks each SocketProxyTask makes at its start and end; they keep listeners in step with
     * the tasks currently serving requests.
     */
    private final SocketProxyTask.Listener requestListener =
            new SocketProxyTask.Listener() {

                @Override
                public void onStart(SocketProxyTask task) {
                    synchronized (listeners) {
                        Set<SocketProxyTask> set = listeners.get(task.getSourceType());
                        // A null set means the task's type is neither 0 nor 1, and the task is
                        // simply not recorded.
                        if (set != null) {
                            set.add(task);
                        }
                    }
                }

                @Override
                public void onEnd(SocketProxyTask task) {
                    if (ProxyManager.debugEnabled) {
                        Log.d(decode(0, 21, 4782), decode(21, 46, 3009).concat(String.valueOf(task)));
                    }
                    int id = task.getSourceType();
                    synchronized (listeners) {
                        Set<SocketProxyTask> set = listeners.get(id);
                        if (set != null) {
                            set.remove(task);
                        }
                    }
                }

                // Returns the characters of encodedChars from i1 up to but not including i2, each
                // XORed with i3.
                private String decode(int i1, int i2, int i3) {
                    char[] cs = new char[i2 - i1];
                    for (int i4 = 0; i4 < i2 - i1; i4++) {
                        cs[i4] = (char) (encodedChars[i1 + i4] ^ i3);
                    }
                    return new String(cs);
                }

                private short[] encodedChars = {
                        4858, 4847, 4841, 4849, 4862, 4860, 4833, 4854, 4855, 4849, 4862, 4828, 4801, 4822, 4823, 4861,
                        4811, 4828, 4824, 4811, 4828, 2976, 2983, 2997, 2980, 2995, 2948, 3001, 2980, 2978, 2996, 2997,
                        2980, 3053, 3041, 2961, 2995, 2990, 3001, 3000, 2965, 2976, 2994, 2986, 3067, 3041
                };
            };

    private final Runnable serverLoop =
            new Runnable() {

                @Override
                public void run() {
                    // 1. Start server Socket to receive connections
                    try {
                        // Port 0 lets the system pick a free port, with a backlog of 50 pending
                        // connections; the bind address comes from decode.
                        serverSocket = new ServerSocket(0, 50, InetAddress.getByName(decode(0, 9, -19787)));
                    } catch (IOException e) {
                        if (ProxyManager.debugEnabled) {
                            Log.e(decode(176, 197, -24748),
                                    new StringBuilder(decode(197, 225, -26511)).append(Log.getStackTraceString(e)).toString());
                        }
                        reportError(decode(225, 250, -22695), Log.getStackTraceString(e));
                        // stop moves state from 0 to 2 and closes whatever socket exists, so
                        // getProxyUrl falls back from then on.
                        stop();
                        return;
                    }
                    port = serverSocket.getLocalPort();
                    // getLocalPort returns -1 only for an unbound socket; the loop is then skipped
                    // and the stop call at the end runs.
                    if (port == -1) {
                        reportError(decode(9, 25, -18650), "");
                    } else {
                        HostProxySelector.install(decode(25, 34, -21529), port);

                        // 2. Ping the server to confirm successful startup; stop if it fails
                        if (!pingServer()) return;
                        // Proceeds only if state is still 0, so the server is marked running
                        // exactly once.
                        if (!state.compareAndSet(0, 1)) return;

                        if (ProxyManager.debugEnabled) {
                            Log.i(decode(34, 55, -23802), decode(55, 74, -21854));
                        }

                        // 3. Accept client connections
                        try {
                            // Counts accept failures over the loop's whole life and is never
                            // reset: failures 1, 2 and 3 continue, and the fourth (4 > 3) ends the
                            // loop.
                            int errCount = 0;
                            while (state.get() == 1) {
                                Socket socket;
                                try {
                                    socket = serverSocket.accept();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    reportError(decode(74, 86, -22614), Log.getStackTraceString(e));
                                    if (++errCount > 3) {
                                        break;
                                    }
                                    continue;
                                }
                                // Reads the volatile field once so the null check and the builder
                                // see the same value. Without a database no task is built and the
                                // client connection is closed immediately.
                                CacheEntryDb listener = storage;
                                if (listener != null) {
                                    SocketProxyTask task = new SocketProxyTask.Builder()
                                            .setCache(listener)
                                            .setSocket(socket)
                                            .setListener(requestListener)
                                            .build();
                                    // Each connection is served on the executor, leaving this
                                    // thread free to accept the next one.
                                    TaskExecutor.getInstance().schedule(task, 10);
                                } else {
                                    IoUtils.closeQuietly(socket);
                                }
                            }
                        } catch (Throwable e) {
                            String errMsg = Log.getStackTraceString(e);
                            Log.e(decode(86, 107, -19353), decode(107, 130, -19906).concat(String.valueOf(errMsg)));
                            reportError(decode(130, 135, -19221), errMsg);
                        }
                        if (ProxyManager.debugEnabled) {
                            Log.i(decode(135, 156, -20413), decode(156, 176, -23436));
                        }
                    }
                    // Reached after the loop ends or the port check fails; it closes the server
                    // socket and cancels tracked tasks unless the server has already stopped.
                    stop();
                }

                // Slices encodedChars between i1 and i2 and XORs each value with i3; decode(0, 9,
                // -19787) yields nine characters.
                private String decode(int i1, int i2, int i3) {
                    char[] cs = new char[i2 - i1];
                    for (int i4 = 0; i4 < i2 - i1; i4++) {
                        cs[i4] = (char) (encodedChars[i1 + i4] ^ i3);
                    }
                    return new String(cs);
                }

                private short[] encodedChars = {
                        -19836, -19833, -19838, -19813, -19835, -19813, -19835, -19813, -19836, -18603,
                        -18615, -18619, -18611, -18621, -18606, -18682, -18616, -18615, -18606, -18682, -18620, -18615,
                        -18605, -18616, -18622, -21546, -21547, -21552, -21559, -21545, -21559, -21545, -21559, -21546,
                        -23726, -23737, -23743, -23719, -23722, -23724, -23735, -23714, -23713, -23719, -23722, -23692,
                        -23703, -23682, -23681, -23723, -23709, -23692, -23696, -23709, -23692, -21806, -21808, -21811,
                        -21798, -21797, -21886, -21807, -21817, -21808, -21804, -21817, -21808, -21886, -21807, -21802,
                        -21821, -21808, -21802, -21885, -22581, -22583, -22583, -22577, -22566, -22562, -22646, -22577,
                        -22568, -22568, -22587, -22568, -19405, -19418, -19424, -19400, -19401, -19403, -19416, -19393,
                        -19394, -19400, -19401, -19435, -19448, -19425, -19426, -19404, -19454, -19435, -19439, -19454,
                        -19435, -19890, -19892, -19887, -19898, -19897, -19938, -19891, -19877, -19892, -19896, -19877,
                        -19892, -19938, -19875, -19892, -19873, -19891, -19882, -19877, -19878, -19937, -19938, -19938,
                        -19314, -19303, -19303, -19324, -19303, -20457, -20478, -20476, -20452, -20461, -20463, -20468,
                        -20453, -20454, -20452, -20461, -20431, -20436, -20421, -20422, -20464, -20442, -20431, -20427,
                        -20442, -20431, -23548, -23546, -23525, -23540, -23539, -23468, -23545, -23535, -23546, -23550,
                        -23535, -23546, -23468, -23529, -23528, -23525, -23545, -23535, -23536, -23467, -24832, -24811,
                        -24813, -24821, -24828, -24826, -24805, -24820, -24819, -24821, -24828, -24794, -24773, -24788,
                        -24787, -24825, -24783, -24794, -24798, -24783, -24794, -26606, -26621, -26604, -26608, -26619,
                        -26604, -26543, -26590, -26604, -26621, -26617, -26604, -26621, -26590, -26594, -26606, -26598,
                        -26604, -26619, -26543, -26604, -26621, -26621, -26594, -26621, -26544, -26543, -26543, -22726,
                        -22741, -22724, -22728, -22739, -22724, -22663, -22774, -22724, -22741, -22737, -22724, -22741,
                        -22774, -22730, -22726, -22734, -22724, -22739, -22663, -22724, -22741, -22741, -22730, -22741
                };
            };

    /**
     * Creates the two tracked task groups up front; onStart never adds keys, so these are the only
     * types isRequestActive can report.
     */
    private ProxyServer() {
        listeners.put(0, new HashSet<SocketProxyTask>());
        listeners.put(1, new HashSet<SocketProxyTask>());
    }

    /**
     * Scans the tasks of the given type under the listeners lock and reports whether any is
     * serving a filePath equal to requestUrl. A null URL, an unknown type or an empty set all give
     * false.
     */
    boolean isRequestActive(int type, String requestUrl) {
        if (requestUrl == null) return false;
        synchronized (listeners) {
            Set<SocketProxyTask> set = listeners.get(type);
            if (set == null) return false;
            for (SocketProxyTask task : set) {
                if (task == null || !requestUrl.equals(task.filePath)) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * 获取proxyUrl
     */
    public String getProxyUrl(boolean isPreload, boolean encoded, String url, String... extraUrls) {
        // extraUrls is the fallback list: with none there is nothing to return, so the result is
        // null. Every later failure returns extraUrls[0], the first fallback, instead of a proxy
        // address.
        if (extraUrls == null || extraUrls.length == 0) {
            reportError(decode(292, 295, 8871), decode(295, 307, 6226));
            return null;
        }
        if (TextUtils.isEmpty(url)) {
            reportError(decode(106, 109, 3896), decode(109, 121, 1262));
            return extraUrls[0];
        }
        if (storage == null) {
            reportError(decode(121, 123, 1), decode(123, 143, 2707));
            return extraUrls[0];
        }
        // A preload request needs memoryCache and a normal one needs fileCache; whichever is
        // chosen must be set.
        if ((isPreload ? memoryCache : fileCache) == null) {
            reportError(decode(143, 148, 5298), decode(148, 161, 6155));
            return extraUrls[0];
        }
        int actualState = state.get();
        // Addresses are built only while the accept loop runs (state 1); before startup or after
        // stop the caller gets its first fallback URL.
        if (actualState != 1) {
            reportError(decode(161, 166, 8449), decode(166, 194, 4285).concat(String.valueOf(actualState)));
            return extraUrls[0];
        }
        List<String> fallbackUrls = IoUtils.toList(extraUrls);
        if (fallbackUrls == null) {
            reportError(decode(194, 197, 2309), decode(197, 226, 2017));
            return extraUrls[0];
        }
        // When encoded is true the url is used as its own key; otherwise UrlUtils.toKey derives
        // the key. A null result from buildWithinLimit means no request could be formed, and the
        // first fallback is returned.
        String entityUrl = ProxyRequest.buildWithinLimit(url, encoded ? url : UrlUtils.toKey(url), fallbackUrls);
        if (entityUrl == null) {
            reportError(decode(226, 229, 2801), decode(229, 252, 6802));
            return extraUrls[0];
        }
        // Both forms are prefix, port, separator and entity URL, and preload and normal requests
        // differ only in the decoded prefix and separator. For example, port 38211 gives prefix +
        // "38211" + separator + entityUrl.
        if (isPreload) {
            return new StringBuilder(decode(252, 269, 2408))
                    .append(port)
                    .append(decode(269, 274, 5654))
                    .append(entityUrl)
                    .toString();
        }
        return new StringBuilder(decode(274, 291, 8772))
                .append(port)
                .append(decode(291, 292, 8889))
                .append(entityUrl)
                .toString();
    }

    /**
     * 获取ProxyServer实例
     */
    public static ProxyServer getInstance() {
        // Double-checked locking: the volatile instance field makes the unlocked first read see a
        // fully constructed object, and the second check inside the lock stops two threads from
        // each creating one.
        if (instance == null) {
            synchronized (ProxyServer.class) {
                if (instance == null) {
                    instance = new ProxyServer();
                }
            }
        }
        return instance;
    }

    private static volatile ProxyServer instance;

    private boolean pingServer() {
        // Client side of the startup check: PingTask connects to the server's own port from the
        // executor while this thread answers it in handlePing.
        PingTask pingTask = new PingTask(decode(0, 9, 1040), port);
        final FutureJob<Boolean> future = new FutureJob<>(pingTask, 5, 1);
        TaskExecutor.getInstance()
                .submit(new Task() {
                    @Override
                    public void run() {
                        // Runs the FutureJob on the executor thread so that future.get below can
                        // return its result.
                        Logger.warn(decode(0, 10, -23349), decode(10, 26, -21710));
                        future.run();
                    }

                    private String decode(int i1, int i2, int i3) {
                        char[] cs = new char[i2 - i1];
                        for (int i4 = 0; i4 < i2 - i1; i4++) {
                            cs[i4] = (char) (encodedChars[i1 + i4] ^ i3);
                        }
                        return new String(cs);
                    }

                    private short[] encodedChars = {
                            -23393, -23393, -23410, -23373, -23378, -23384, -23362, -23361, -23388, -23367,
                            -21694, -21669, -21668, -21675, -21658, -21673, -21695, -21690, -21732, -21732, -21732,
                            -21732, -21732, -21696, -21689, -21668
                    };
                });
        // Blocks in accept on the server thread until the ping connects. It must come after the
        // submit, because otherwise accept would wait for a client that has not been scheduled.
        handlePing();

        try {
            // Waits for PingTask's answer; false or any exception, including one from the wait
            // itself, stops the server and reports failure to serverLoop.
            Boolean result = future.get();
            if (!result) {
                Log.e(decode(9, 30, 5993), decode(30, 40, 9418));
                reportError(decode(40, 50, 7667), "");
                stop();
                return false;
            }
            if (ProxyManager.debugEnabled) {
                Log.i(decode(50, 71, 994), decode(71, 79, 1191));
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            reportError(decode(79, 89, 704), Log.getStackTraceString(e));
            stop();
            return false;
        }
    }

    /**
     * 启动ProxyServer
     */
    public void start() {
        if (started.compareAndSet(false, true)) {
            new Thread(serverLoop).start();
        }
    }

    /**
     * Takes every tracked task out of both sets under the lock, then calls cancel on each after
     * releasing it, so the lock is not held while tasks cancel.
     */
    private void cancelAll() {
        ArrayList<SocketProxyTask> tasks = new ArrayList<>();
        synchronized (listeners) {
            int size = listeners.size();
            for (int i = 0; i < size; ++i) {
                Set<SocketProxyTask> set = listeners.get(listeners.keyAt(i));
                if (set == null) continue;
                tasks.addAll(set);
                set.clear();
            }
        }
        for (SocketProxyTask task : tasks) {
            task.cancel();
        }
    }

    private void stop() {
        // Only the first call that finds state 0 or 1 does the work; later calls see 2 and return,
        // so the socket is closed and tasks cancelled at most once.
        if (state.compareAndSet(1, 2) || state.compareAndSet(0, 2)) {
            IoUtils.closeQuietly(serverSocket);
            cancelAll();
        }
    }

    /**
     * Serves exactly one connection: it reads one line with a 2000 ms timeout and writes the
     * expected reply only if that line matches the ping request. Anything else gets no reply, so
     * PingTask reports false.
     */
    private void handlePing() {
        Socket socket = null;
        try {
            socket = serverSocket.accept();
            socket.setSoTimeout(2000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            if (decode(89, 93, 60).equals(reader.readLine())) {
                OutputStream outputStream = socket.getOutputStream();
                outputStream.write(decode(93, 96, 8633).getBytes(IoUtils.CHARSET));
                outputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            reportError(decode(96, 106, 8836), Log.getStackTraceString(e));
        } finally {
            // Closing here ends the exchange, so PingTask's readLine returns after the reply, or
            // null if none was written.
            IoUtils.closeQuietly(socket);
        }
    }

    private static final class PingTask implements Callable<Boolean> {

        private final String host;
        private final int port;

        /**
         * Connects to host:port, sends the ping request, and returns true only if the first reply
         * line matches the expected answer; connection errors, a 2000 ms read timeout or a wrong
         * reply all give false.
         */
        public final Boolean ping() {
            Socket socket = null;
            try {
                socket = new Socket(host, port);
                socket.setSoTimeout(2000);
                OutputStream outputStream = socket.getOutputStream();
                outputStream.write(decode(0, 5, 7966).getBytes(IoUtils.CHARSET));
                outputStream.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                String pingResponse = reader.readLine();
                if (decode(5, 7, 1654).equals(pingResponse)) return true;
            } catch (Throwable e) {
                e.printStackTrace();
                reportError(decode(7, 17, 7864), Log.getStackTraceString(e));
            } finally {
                IoUtils.closeQuietly(socket);
            }
            return false;
        }

        @Override
        public Boolean call() throws Exception {
            return ping();
        }

        PingTask(String host, int port) {
            this.host = host;
            this.port = port;
        }

        /**
         * Same XOR slice scheme over PingTask's own table; decode(0, 5, 7966) gives the five
         * characters written as the request.
         */
        private String decode(int i1, int i2, int i3) {
            char[] cs = new char[i2 - i1];
            for (int i4 = 0; i4 < i2 - i1; i4++) {
                cs[i4] = (char) (encodedChars[i1 + i4] ^ i3);
            }
            return new String(cs);
        }

        private static short[] encodedChars = {8014, 8055, 8048, 8057, 7956, 1593, 1597, 7880, 7889, 7894, 7903, 7832, 7901, 7882, 7882, 7895, 7882};
    }

    /**
     * Set by ProxyManager.init; while it is null, serverLoop closes every accepted connection and
     * getProxyUrl falls back.
     */
    void setStorage(CacheEntryDb storage) {
        this.storage = storage;
    }

    void setFileCache(LruCacheDirectory fileCache) {
        this.fileCache = fileCache;
    }

    HostEncoder getSecondaryStore() {
        return secondaryStore;
    }

    HostEncoder getPrimaryStore() {
        return primaryStore;
    }

    private static void reportError(String path, String stacktrace) {}

    /**
     * Turns encodedChars from i1 up to but not including i2 into text by XORing each value with
     * i3; decode(252, 269, 2408) gives the 17-character preload prefix.
     */
    private String decode(int i1, int i2, int i3) {
        char[] cs = new char[i2 - i1];
        for (int i4 = 0; i4 < i2 - i1; i4++) {
            cs[i4] = (char) (encodedChars[i1 + i4] ^ i3);
        }
        return new String(cs);
    }

    private short[] encodedChars = {
            1057, 1058, 1063, 1086, 1056, 1086, 1056, 1086, 1057, 5949, 5928, 5934, 5942, 5945,
            5947, 5926, 5937, 5936, 5942, 5945, 5915, 5894, 5905, 5904, 5946, 5900, 5915, 5919, 5900, 5915, 9370, 9379,
            9380, 9389, 9450, 9391, 9400, 9400, 9381, 9400, 7555, 7578, 7581, 7572, 7635, 7574, 7553, 7553, 7580, 7553,
            950, 931, 933, 957, 946, 944, 941, 954, 955, 957, 946, 912, 909, 922, 923, 945, 903, 912, 916, 903, 912,
            1271, 1230, 1225, 1216, 1159, 1256, 1260, 1158, 688, 681, 686, 679, 736, 677, 690, 690, 687, 690, 108, 85,
            82, 91, 8694, 8690, 8627, 8948, 8941, 8938, 8931, 8868, 8929, 8950, 8950, 8939, 8950, 3923, 3933, 3905,
            1157, 1163, 1175, 1230, 1159, 1181, 1230, 1163, 1155, 1182, 1178, 1175, 101, 99, 2757, 2810, 2807, 2806,
            2812, 2755, 2785, 2812, 2795, 2794, 2775, 2769, 2739, 2810, 2784, 2739, 2813, 2790, 2815, 2815, 5329, 5331,
            5329, 5338, 5335, 6216, 6250, 6248, 6243, 6254, 6187, 6242, 6264, 6187, 6245, 6270, 6247, 6247, 8562, 8565,
            8544, 8565, 8548, 4333, 4303, 4306, 4293, 4292, 4334, 4312, 4303, 4299, 4312, 4303, 4253, 4308, 4302, 4253,
            4307, 4306, 4297, 4253, 4303, 4296, 4307, 4307, 4308, 4307, 4314, 4241, 4253, 2416, 2423, 2409, 1940, 1939,
            1933, 1985, 1935, 1934, 1941, 1985, 1938, 1941, 1920, 1939, 1941, 1985, 1942, 1928, 1941, 1929, 1985, 1929,
            1941, 1941, 1937, 1998, 1929, 1941, 1941, 1937, 1938, 2692, 2691, 2717, 6897, 6909, 6911, 6896, 6907, 6908,
            6903, 6834, 6882, 6880, 6909, 6890, 6891, 6834, 6887, 6880, 6910, 6834, 6903, 6880, 6880, 6909, 6880, 2304,
            2332, 2332, 2328, 2386, 2375, 2375, 2393, 2394, 2399, 2374, 2392, 2374, 2392, 2374, 2393, 2386, 5673, 5744,
            5675, 5671, 5680, 8748, 8752, 8752, 8756, 8830, 8811, 8811, 8821, 8822, 8819, 8810, 8820, 8810, 8820, 8810,
            8821, 8830, 8838, 8914, 8917, 8907, 6183, 6176, 6206, 6258, 6203, 6177, 6258, 6199, 6207, 6178, 6182, 6187
    };
}

// Stand-in for the ad server: a loopback HTTP server answering the SDK's strategy, ad and content requests.
package com.ixtavio.mobad.server;

import com.ixtavio.mobad.biz.proto.AdRequest;
import com.ixtavio.mobad.service.ServerAddress;
import com.ixtavio.mobad.strategy.proto.Channel;
import com.ixtavio.mobad.strategy.proto.ChannelInfo;
import com.ixtavio.mobad.strategy.proto.ChannelStrategy;
import com.ixtavio.mobad.strategy.proto.Orientation;
import com.ixtavio.mobad.strategy.proto.StrategyInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers each request from what it asked: the strategy request gets a channel list per position
 * (the positions this server was started with, all on the SDK's own channel 1), the ad request
 * gets an ad for the asked position and app (no ad, code 10003, for a position it was not started
 * with), the content request gets content for the asked position. Monitor urls in the ads point
 * back here and are recorded. Binds 127.0.0.1 only.
 */
public final class AdServer {

    private final HttpServer server;
    private final ExecutorService executor;
    final List<String> positions;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** The ad requests received so far, in order. */
    public final List<AdRequest> adRequests = Collections.synchronizedList(new ArrayList<>());
    private boolean stopped;
    /** When set, the ad request is answered with this error code and no ad. */
    public volatile int adErrorCode;
    /** How late the ad request is answered. */
    public volatile long answerDelayMillis;
    /** The pause before the next ad request of a position that the ad answer asks for. */
    public volatile int adDelaySeconds;
    /** When set, the strategy request is answered with HTTP 500. */
    public volatile boolean failStrategy;
    /** How long an answered strategy stays valid. */
    public volatile long strategyValidMillis = 3600_000L;
    /** Positions whose channel list names other networks or the content channel (MIX), the first as base; their channels get the app id asked for. */
    public final Map<String, List<ChannelStrategy>> channels = new ConcurrentHashMap<>();

    private AdServer(List<String> positions) throws IOException {
        this.positions = positions;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r, "ad-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server for these positions and points the SDK at it (system property mobad.server). */
    public static AdServer start(String... positions) throws IOException {
        AdServer adServer = new AdServer(Arrays.asList(positions));
        System.setProperty(ServerAddress.PROPERTY, adServer.url());
        return adServer;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The paths (with query) of the requests received so far, in order. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        System.clearProperty(ServerAddress.PROPERTY);
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        received.add(query != null ? path + "?" + query : path);
        byte[] body = read(exchange.getRequestBody());
        byte[] answer;
        int status = 200;
        try {
            if (path.endsWith("/strategy")) {
                if (failStrategy) {
                    status = 500;
                    answer = new byte[0];
                } else {
                    answer = strategy(com.ixtavio.mobad.strategy.proto.Request.ADAPTER.decode(body));
                }
            } else {
                answer = AdAnswers.answer(this, path, body);
            }
        } catch (Exception e) {
            status = 400;
            answer = String.valueOf(e).getBytes("UTF-8");
        }
        if (answer == null) {
            status = 404;
            answer = new byte[0];
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private byte[] strategy(com.ixtavio.mobad.strategy.proto.Request request) {
        List<StrategyInfo> strategies = new ArrayList<>();
        for (String posId : positions) {
            ChannelStrategy own = new ChannelStrategy.Builder().channel(Channel.UNION).channelPosId(posId)
                    .percent(100).timeout(5000L).build();
            strategies.add(new StrategyInfo.Builder().posId(posId).channelStrategy(channels.getOrDefault(posId, Collections.singletonList(own)))
                    .isConcurrentEnable(false).orientation(Orientation.VERTICAL)
                    .baseChannel(channels.containsKey(posId) ? channels.get(posId).get(0).channel : Channel.UNION)
                    .unionTimeout(5000L).build());
        }
        List<ChannelInfo> channelList = new ArrayList<>();
        channelList.add(new ChannelInfo.Builder().channel(Channel.UNION).appId(request.appId).build());
        for (List<ChannelStrategy> list : channels.values()) {
            for (ChannelStrategy strategy : list) {
                if (strategy.channel != Channel.UNION) {
                    channelList.add(new ChannelInfo.Builder().channel(strategy.channel).appId(request.appId).build());
                }
            }
        }
        com.ixtavio.mobad.strategy.proto.ResponseInfo info = new com.ixtavio.mobad.strategy.proto.ResponseInfo.Builder()
                .adEnableTime(0L).channelList(channelList).strategyList(strategies).build();
        return com.ixtavio.mobad.strategy.proto.Response.ADAPTER.encode(new com.ixtavio.mobad.strategy.proto.Response.Builder()
                .code(0).msg("ok").deadLineTime(System.currentTimeMillis() + strategyValidMillis).responseInfo(info).build());
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

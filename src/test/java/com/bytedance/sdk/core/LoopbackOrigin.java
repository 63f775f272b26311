/*
 * Runs an in-process HTTP or HTTPS server for tests on a port chosen by the system. serve and post
 * register handlers per path; each handler appends a line with method and URI to requests, which
 * count then scans. answer serves a byte range for 200 answers that carry a Range header and
 * writes the body in 1024-byte pieces, pausing between pieces when a delay is set. close stops the
 * server and its threads.
 */
package com.bytedance.sdk.core;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.SSLContext;

/**
 * A test origin on 127.0.0.1 with a free port. Each path answers with a fixed status and body,
 * honouring "Range: bytes=a-b"; a delay makes it stream in 1 KB pieces. Requests are recorded.
 */
public final class LoopbackOrigin implements Closeable {
    /**
     * synchronizedList guards single calls; count still locks it by hand because iteration is not
     * covered.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;
    /**
     * Handler threads are daemons, so a handler still sleeping cannot keep the JVM running after
     * the tests.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "loopback-origin");
        t.setDaemon(true);
        return t;
    });

    public LoopbackOrigin() throws IOException {
        this(null);
    }

    /**
     * With a TLS context the origin speaks https.
     */
    public LoopbackOrigin(SSLContext tls) throws IOException {
        // Port 0 lets the system choose a free port; url and hostPort read the real port back from
        // the server.
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", 0);
        if (tls == null) {
            server = HttpServer.create(address, 0);
        } else {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            server = https;
        }
        server.setExecutor(pool);
        server.start();
    }

    public String url(String path) {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public String hostPort() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public int count(String path) {
        int n = 0;
        synchronized (requests) {
            for (String r : requests) {
                // A request counts when its line contains a space followed by the path, so "GET
                // /f.bin" counts for "/f.bin"; a shorter path such as "/f" would count it too.
                if (r.contains(" " + path)) {
                    n++;
                }
            }
        }
        return n;
    }

    public void serve(String path, int code, byte[] body, String type, int pieceDelayMs) {
        // HttpServer hands each request to the context with the longest matching prefix, so a path
        // also catches requests below it unless a longer one is registered.
        server.createContext(path, exchange -> answer(exchange, code, body, type, pieceDelayMs));
    }

    /**
     * Answers POSTs to the path with the JSON the function makes of the request body.
     */
    public void post(String path, Function<String, String> answer) {
        server.createContext(path, exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // POST lines carry the request body after the URI.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            byte[] out = answer.apply(body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
    }

    private void answer(HttpExchange ex, int code, byte[] body, String type, int delay) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (range == null ? "" : " " + range));
        int from = 0;
        int to = body.length - 1;
        // A range is honoured only for 200 answers: with a 5000-byte body, "bytes=1000-" gives
        // from 1000, to 4999, status 206 and Content-Range bytes 1000-4999/5000. An empty start
        // means 0, so "bytes=-500" serves bytes 0 to 500, and the end is capped at the last byte.
        if (range != null && code == 200 && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            from = parts[0].isEmpty() ? 0 : Integer.parseInt(parts[0]);
            to = parts[1].isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(parts[1]));
            code = 206;
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        if (type != null) {
            ex.getResponseHeaders().add("Content-Type", type);
        }
        // The length is to - from + 1, 4000 in the example; for an empty body it is 0, which
        // HttpServer treats as a chunked body of unknown length.
        ex.sendResponseHeaders(code, to - from + 1);
        try (OutputStream out = ex.getResponseBody()) {
            // 5000 bytes go out as four 1024-byte pieces and one of 904.
            for (int pos = from; pos <= to; pos += 1024) {
                out.write(body, pos, Math.min(1024, to + 1 - pos));
                if (delay > 0) {
                    // Flushing before the sleep pushes each piece to the client, so with a delay
                    // the body arrives piece by piece rather than all at once.
                    out.flush();
                    Thread.sleep(delay);
                }
            }
        } catch (InterruptedException | IOException ignored) {
        }
    }

    @Override
    public void close() {
        // stop(0) returns without waiting for open exchanges; shutdownNow then interrupts the
        // handler threads, and the catch in answer absorbs that.
        server.stop(0);
        pool.shutdownNow();
    }
}

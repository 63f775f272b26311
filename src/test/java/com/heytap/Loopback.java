/*
 * Provides a throwaway HTTP server for the DNS and IP tests: one handler function decides every
 * reply, and the recorded exchanges let tests count requests by URI prefix.
 */
package com.heytap;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * A test server on 127.0.0.1: each request is recorded and answered 200 with what the handler
 * returns for it (text or bytes), or 404 when the handler returns null.
 */
public final class Loopback implements Closeable {
    /**
     * A snapshot of one request, holding the header map as the server received it and the body
     * read in full.
     */
    public static final class Exchange {
        public final String method;
        public final String uri;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Exchange(String method, String uri, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }
    }

    /**
     * Appended on the server's handler threads and read by tests on another thread, so a
     * copy-on-write list is used.
     */
    public final List<Exchange> exchanges = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public Loopback(Function<Exchange, Object> handler) throws IOException {
        // Port 0 picks a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", http -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = http.getRequestBody()) {
                in.transferTo(body);
            }
            Exchange exchange = new Exchange(http.getRequestMethod(), http.getRequestURI().toString(),
                    http.getRequestHeaders(), body.toByteArray());
            // Recorded before the handler runs, so a request still counts when the handler answers
            // null.
            exchanges.add(exchange);
            Object answer = handler.apply(exchange);
            // A byte[] answer is sent as is, any other object as the UTF-8 bytes of its toString,
            // and null as an empty body.
            byte[] bytes = answer == null ? new byte[0]
                    : answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes("UTF-8");
            http.getResponseHeaders().add("Content-Type", "text/plain");
            // -1 declares no body and is used both for 404 and for an empty 200, because a length
            // of 0 would mean chunked encoding.
            http.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = http.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Matches on the raw URI including the query, so the prefix "/d?" counts every DNS query
     * whatever the host.
     */
    public long count(String pathPrefix) {
        return exchanges.stream().filter(e -> e.uri.startsWith(pathPrefix)).count();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

/*
 * A daemon thread accepts connections and hands each one to its own thread. Each handler reads the
 * request line and headers up to the blank line, records the Range value, writes a single response
 * and closes the connection. The ranges list and pieceDelayMs are shared between the test thread
 * and the serving threads.
 */
package com.ixtavio.cmn.func;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A test server on 127.0.0.1 serving one body at /file, 404 elsewhere. It honours
 * "Range: bytes=a-b" with 206 and always names "Accept-Ranges" in its exact case; pieceDelayMs
 * slows the body to 16 KB pieces. The Range header of each request is recorded ("" without one).
 */
public final class RangeServer implements Closeable {
    /**
     * A copy-on-write list lets serving threads append while the test thread reads or streams over
     * it.
     */
    public final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Volatile so that a change made by the test takes effect in a body that is already being
     * sent.
     */
    public volatile int pieceDelayMs;
    private final byte[] body;
    private final ServerSocket socket;

    public RangeServer(byte[] body) throws IOException {
        this.body = body;
        // Port 0 lets the system pick a free port, which url() reads back. The backlog is 50 and
        // the socket is bound to loopback only.
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            // Once close() has run, accept throws and the loop returns, which ends the thread.
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    // Each client is served on its own thread, so a slowed body does not hold back
                    // the other connections of a ranged download.
                    new Thread(() -> serve(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + socket.getLocalPort() + path;
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            s.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            // The path is the second space-separated token of the request line, such as "/file" in
            // "GET /file HTTP/1.1".
            String path = in.readLine().split(" ")[1];
            String range = "";
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                // Header names are matched without regard to case, and the first six characters
                // "Range:" are dropped before trimming.
                if (line.regionMatches(true, 0, "Range:", 0, 6)) {
                    range = line.substring(6).trim();
                }
            }
            ranges.add(range);
            OutputStream out = s.getOutputStream();
            if (!path.equals("/file")) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            int from = 0;
            int to = body.length - 1;
            String status = "200 OK";
            String extra = "";
            if (range.startsWith("bytes=")) {
                // For "bytes=0-1048986" on a 3146962-byte body, from is 0 and to is min(3146961,
                // 1048986) = 1048986.
                String[] parts = range.substring(6).split("-");
                from = Integer.parseInt(parts[0]);
                to = Math.min(to, Integer.parseInt(parts[1]));
                status = "206 Partial Content";
                extra = "Content-Range: bytes " + from + "-" + to + "/" + body.length + "\r\n";
            }
            // Content-Length is the inclusive span, to - from + 1, for example 1048987 bytes for
            // the range above.
            out.write(("HTTP/1.1 " + status + "\r\nAccept-Ranges: bytes\r\n" + extra + "Content-Length: " + (to - from + 1)
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            // The body is written in 16384-byte pieces, with a shorter last one. A 20000-byte span
            // goes out as 16384 bytes and then 3616 bytes.
            for (int at = from; at <= to; at += 16384) {
                out.write(body, at, Math.min(16384, to + 1 - at));
                // Each piece is flushed before the pause, so the client receives it in time to
                // show progress.
                if (pieceDelayMs > 0) {
                    out.flush();
                    Thread.sleep(pieceDelayMs);
                }
            }
            out.flush();
        } catch (Exception ignored) {
            // the client went away
        }
    }

    @Override
    public void close() throws IOException {
        // Only the listening socket is closed. Connections that are already open are left to
        // finish or to time out after ten seconds.
        socket.close();
    }
}

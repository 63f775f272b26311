// Stand-in for the GDT ad network SDK's network client: posts each request on a background thread.
package com.qq.e.comm.net;

import com.qq.e.comm.net.rr.Request;
import com.qq.e.comm.net.rr.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkClientImpl implements NetworkClient {
    private static final NetworkClientImpl INSTANCE = new NetworkClientImpl();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static NetworkClientImpl getInstance() {
        return INSTANCE;
    }

    public void submit(Request request) {
        submit(request, Priority.Mid, null);
    }

    public void submit(Request request, Priority priority, NetworkCallBack callBack) {
        executor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body);
                }
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    in.transferTo(content);
                }
                if (callBack != null) {
                    callBack.onResponse(request, new Response(connection.getResponseCode(), content.toByteArray()));
                }
            } catch (Exception e) {
                if (callBack != null) {
                    callBack.onException(e);
                }
            }
        });
    }
}

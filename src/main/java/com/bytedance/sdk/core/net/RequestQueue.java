/*
 * Runs requests on four daemon threads and posts each outcome to the main thread. add hands a
 * request to the pool, and perform calls fetch. A non-2xx status becomes a ResponseError, a 2xx
 * body is parsed, and thrown ResponseErrors and IOExceptions become failure responses. fetch sends
 * through the client set on SdkFacade when one is present, otherwise through an OkHttp-based
 * default, and retries only on socket timeouts, with a growing timeout each time. Cancellation is
 * checked before sending and again on the main thread just before delivery.
 */
package com.bytedance.sdk.core.net;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.core.SdkFacade;
import com.bytedance.sdk.core.error.ResponseError;
import com.bytedance.sdk.core.error.TimeoutError;
import com.bytedance.sdk.net.error.NetworkError;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * Sends requests on a small pool and delivers each outcome on the main thread. A cancelled
 * request gets no callback.
 */
public class RequestQueue {
    /**
     * One shared OkHttpClient; the per-call clients derived from it with newBuilder share its
     * connection pool and dispatcher.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    /**
     * Daemon threads, so queued work does not keep the process alive; at most four requests run at
     * once.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "sdk-net");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final NetworkClient defaultClient = new NetworkClient() {
        @Override
        public HttpResponse execute(Request<?> request, Map<String, String> headers, int timeoutMs)
                throws IOException {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            // Only POST gets a body; any other method value is sent as a GET.
            if (request.getMethod() == Request.POST) {
                byte[] body;
                try {
                    // A HeaderException from getBody is wrapped as an IOException, so perform
                    // reports it as a NetworkError.
                    body = request.getBody();
                } catch (ResponseError e) {
                    throw new IOException(e);
                }
                // A null body still posts zero bytes with the request's content type.
                builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()),
                        body == null ? new byte[0] : body));
            }
            // Applies this attempt's timeout to both connect and read; a timeout surfaces as
            // SocketTimeoutException, which fetch retries.
            okhttp3.Response response = HTTP.newBuilder()
                    .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .build().newCall(builder.build()).execute();
            List<Header> list = new ArrayList<>();
            // Keeps one value per header name, so repeated headers collapse to a single entry.
            for (String name : response.headers().names()) {
                list.add(new Header(name, response.header(name)));
            }
            // The body stream is left open here; readAll closes it after reading.
            return new HttpResponse(response.code(), list, response.body().contentLength(),
                    response.body().byteStream());
        }
    };

    /**
     * Returns at once; the request runs later on a pool thread.
     */
    public <T> Request<T> add(final Request<T> request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
        return request;
    }

    private <T> void perform(final Request<T> request) {
        // If the request was cancelled before a thread picked it up, nothing is sent or delivered.
        if (request.isCanceled()) {
            return;
        }
        NetResponse<T> result;
        try {
            NetworkResponse response = fetch(request);
            // Example: a 404 never reaches parseNetworkResponse; it fails with a ResponseError
            // whose errorCode becomes 404.
            if (response.statusCode < 200 || response.statusCode >= 300) {
                result = NetResponse.failure(new ResponseError(response));
            } else {
                result = request.parseNetworkResponse(response);
            }
        } catch (ResponseError e) {
            // Covers a TimeoutError from fetch, a HeaderException from getHeaders and a
            // RequestException from downloadToFile.
            result = NetResponse.failure(e);
        } catch (IOException e) {
            // Any other transport failure becomes a NetworkError with errorCode 0.
            result = NetResponse.failure(new NetworkError(e));
        }
        final NetResponse<T> outcome = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // This second check catches a cancel made while the request was in flight.
                if (request.isCanceled()) {
                    return;
                }
                if (outcome.isSuccess()) {
                    request.deliverResponse(outcome);
                } else {
                    request.deliverError(outcome);
                }
            }
        });
    }

    private NetworkResponse fetch(Request<?> request) throws IOException, ResponseError {
        // A client installed on SdkFacade, if any, replaces the default for every attempt of this
        // request.
        NetworkClient client = SdkFacade.requestQueue != null ? SdkFacade.requestQueue : defaultClient;
        RetryPolicy policy = request.getRetryPolicy();
        int timeout = policy.timeoutMs;
        // Example with the default policy (2500 ms, 1 retry, backoff 1.0): the first attempt times
        // out, and because attempt 0 is less than 1, the timeout becomes 2500+2500=5000. If the
        // second attempt also times out, a TimeoutError reports 2 attempts. Other IOExceptions end
        // the loop with no retry.
        for (int attempt = 0; ; attempt++) {
            try {
                HttpResponse response = client.execute(request, request.getHeaders(), timeout);
                // Case-insensitive, so later lookups such as Cache-Control match any header
                // casing.
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (Header header : response.getHeaders()) {
                    headers.put(header.getName(), header.getValue());
                }
                int code = response.getStatusCode();
                // Only 2xx bodies go to the request's own reader; error bodies are always read
                // into memory.
                byte[] data = code >= 200 && code < 300
                        ? request.downloadToFile(response)
                        : Request.readAll(response);
                return new NetworkResponse(code, data, headers);
            } catch (SocketTimeoutException e) {
                if (attempt >= policy.maxRetries) {
                    throw new TimeoutError("timeout after " + (attempt + 1) + " attempts");
                }
                timeout += (int) (timeout * policy.backoff);
            }
        }
    }
}

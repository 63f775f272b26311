/*
 * Sends HTTP HEAD requests through the OkHttpClient that DownloadCenter supplies and wraps the
 * response as a DownloadResult. The request runs synchronously on the calling thread. The returned
 * object reads the status code and headers from that response and can cancel the underlying call.
 */
package com.ss.android.socialbase.downloader.impls;

import java.io.IOException;
import java.util.List;

import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.model.NameValuePair;
import com.ss.android.socialbase.downloader.netutil.DownloadFlagUtils;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;
import com.ss.android.socialbase.downloader.network.DownloadResult;
import com.ss.android.socialbase.downloader.network.HttpRequester;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpRequester implements HttpRequester {
    // XOR-encoded string data, read through decode()
    private static short[] STRING_TABLE = {2522, 2520, 2519, 2462, 2509, 2457, 2526, 2524, 2509, 2457, 2507, 2524,
            2506, 2505, 2518, 2519, 2506, 2524, 9239, 9237, 9242, 9299, 9216, 9300, 9235, 9233, 9216, 9300, 9244,
            9216, 9216, 9220, 9271, 9240, 9245, 9233, 9242, 9216};

    @Override
    public final DownloadResult doHeadRequest(String url, List<NameValuePair> headers) throws IOException {
        OkHttpClient client = DownloadCenter.getOkHttpClient();
        if (client == null) {
            throw new IOException(decode(18, 38, 9332));
        }
        Request.Builder newBuilder = new Request.Builder().url(url).head();
        if (headers != null && headers.size() > 0) {
            for (NameValuePair nameValue : headers) {
                // Header values pass through escapeNonPrintable first, since OkHttp rejects header
                // values that contain unexpected characters.
                newBuilder.addHeader(nameValue.getName(), DownloadUtils.escapeNonPrintable(nameValue.getValue()));
            }
        }
        final Call call = client.newCall(newBuilder.build());
        final Response response = call.execute();
        if (response == null) {
            throw new IOException(decode(0, 18, 2489));
        }
        // When this flag is set, the response is closed at once, which releases its body. The
        // status code and headers stay readable because the Response object holds them.
        if (DownloadFlagUtils.hasFlag(2097152)) {
            response.close();
        }
        return new DownloadResult() {
            @Override
            public final String getHeader(String name) {
                return response.header(name);
            }

            @Override
            public final int getStatusCode() throws IOException {
                return response.code();
            }

            @Override
            public final void cancel() {
                // The isCanceled check means a call that is already canceled is not canceled
                // again.
                if (call != null && !call.isCanceled()) {
                    call.cancel();
                }
            }
        };
    }

    /**
     * Start is inclusive and end exclusive. Each output char is the table entry at that position
     * XOR key.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (STRING_TABLE[start + i] ^ key);
        }
        return new String(chars);
    }
}

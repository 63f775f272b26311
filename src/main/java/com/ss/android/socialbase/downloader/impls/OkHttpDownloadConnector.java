/*
 * Opens a download connection through the OkHttpClient held by DownloadCenter. createConnection
 * builds a request for the URL, adds the caller's headers, and runs the call synchronously on the
 * calling thread. It then wraps the response in a DownloadConnectionResponse whose stream,
 * headers, status code, cancel and close all go back to the same Call, Response and ResponseBody.
 * The body is wrapped in a GZIPInputStream only when one response header equals a fixed value,
 * ignoring case.
 */
package com.ss.android.socialbase.downloader.impls;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.network.DownloadConnection;
import com.ss.android.socialbase.downloader.network.DownloadConnectionFactory;
import com.ss.android.socialbase.downloader.network.DownloadConnectionResponse;
import com.ss.android.socialbase.downloader.model.NameValuePair;
import com.ss.android.socialbase.downloader.netutil.DownloadUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class OkHttpDownloadConnector
        implements DownloadConnectionFactory {

    @Override
    public final DownloadConnection createConnection(
            int i, String str, List<NameValuePair> list)
            throws IOException {

        OkHttpClient client = DownloadCenter.getOkHttpClient();
        if (client == null) {
            throw new IOException(decode(38, 58, 9107));
        }

        Request.Builder builder = new Request.Builder().url(str);
        // Header values pass through escapeNonPrintable, while names are added unchanged.
        if (list != null && list.size() > 0) {
            for (NameValuePair nameValuePair : list) {
                builder.addHeader(nameValuePair.getName(),
                        DownloadUtils.escapeNonPrintable(nameValuePair.getValue()));
            }
        }

        final Call call = client.newCall(builder.build());
        // execute() blocks until headers arrive and throws IOException on network failure.
        Response execute = call.execute();

        if (execute == null) {
            throw new IOException(decode(20, 38, 9758));
        }

        final ResponseBody body = execute.body();
        if (body == null) {
            return null;
        }

        InputStream inputStream = body.byteStream();
        String header = execute.header(decode(0, 16, 8038));
        // Wrap the body stream when the response declares a compressed encoding
        if (header != null
                && decode(16, 20, 9661).equalsIgnoreCase(header)
                && !(inputStream instanceof GZIPInputStream)) {
            try {
                // The GZIPInputStream constructor reads the gzip header at once, so bad data fails
                // here; the body is closed and the call canceled before the exception is rethrown.
                inputStream = new GZIPInputStream(inputStream);
            } catch (IOException e) {
                body.close();
                call.cancel();
                throw e;
            }
        }

        // Final copies let the anonymous response capture the possibly replaced stream.
        final Response response = execute;
        final InputStream inputStream2 = inputStream;
        return new DownloadConnectionResponse() {
            @Override
            public final InputStream getInputStream() throws IOException {
                // Returns the same stream on every call, so callers share one read position.
                return inputStream2;
            }

            @Override
            public final String getHeader(String name) {
                return response.header(name);
            }

            @Override
            public final void cancel() {
                // Skipping an already canceled call makes repeated cancels harmless.
                if (call == null || call.isCanceled()) {
                    return;
                }
                call.cancel();
            }

            @Override
            public final void close() {
                // Closes the body and then cancels the call; any throwable is swallowed, so close
                // never throws.
                try {
                    if (body != null) {
                        body.close();
                    }
                    if (call != null && !call.isCanceled()) {
                        call.cancel();
                    }
                } catch (Throwable th) {
                }
            }

            @Override
            public final int getStatusCode() throws IOException {
                return response.code();
            }
        };
    }

    /**
     * Read only by decode for the header name, the encoding value and both error messages.
     */
    private static short[] stringTable = {
            7973, 7945, 7944, 7954, 7939, 7944, 7954, 8011, 7971, 7944,
            7941, 7945, 7938, 7951, 7944, 7937, 9690, 9671, 9684, 9677,
            9853, 9855, 9840, 9785, 9834, 9790, 9849, 9851, 9834, 9790,
            9836, 9851, 9837, 9838, 9841, 9840, 9837, 9851, 9200, 9202,
            9213, 9140, 9191, 9139, 9204, 9206, 9191, 9139, 9211, 9191,
            9191, 9187, 9168, 9215, 9210, 9206, 9213, 9191
    };

    // XOR-decodes the table entries in [start, end) with the given key
    private static String decode(int start, int end, int key) {
        // Same slicing as the other decode: end - start characters taken from stringTable starting
        // at start.
        char[] chars = new char[end - start];
        int index = 0;
        int i = start;
        while (i < end) {
            chars[index] = (char) (stringTable[i] ^ key);
            ++i;
            ++index;
        }
        return new String(chars);
    }
}

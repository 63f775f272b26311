/*
 * Downloads the rest of one segment with an HTTP Range request built from the download's own
 * request, then writes the body at the segment's offset in the data file through SegmentTask.copy.
 * It resumes from start plus downloaded, so a segment read back from a record carries on where it
 * stopped. A missing, non-206 or short answer throws DownloadException 20006, which
 * SegmentTask.run hands to the listener.
 */
package com.ixtavio.cmn.func.download.segment;

import android.content.Context;

import com.ixtavio.cmn.an.net.NetClient;
import com.ixtavio.cmn.an.net.NetRequest;
import com.ixtavio.cmn.an.net.NetResponse;
import com.ixtavio.cmn.func.download.DownloadRequest;
import com.ixtavio.cmn.func.download.task2.DownloadException;
import com.ixtavio.cmn.func.download.task2.DownloadSegment;
import com.ixtavio.cmn.func.download.util.RequestKeys;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches one byte range of a ranged download and writes it at its place in the data file.
 * response is the probe answer of the download; its length is the size of the whole file.
 */
public final class RangeWorker extends SegmentTask {

    public RangeWorker(NetResponse response, Context context, DownloadRequest request, DownloadSegment segment,
            Listener listener) {
        super(response, context, request, segment, listener);
    }

    @Override
    protected void download() throws Exception {
        // Keeps the range within the file: for length 1000 and segment end 1023, last is 999.
        long last = Math.min(segment.getEnd(), response.length - 1);
        long from = segment.getStart() + segment.getDownloaded();
        // A finished segment makes no request; for example, start 0 with 1000 downloaded and last
        // 999 gives from 1000.
        if (from > last) {
            return;
        }
        NetRequest source = request.netRequest;
        // Copies the headers so that adding Range leaves the shared request unchanged.
        Map<String, String> headers = new HashMap<>();
        if (source.headers != null) {
            headers.putAll(source.headers);
        }
        // Both ends are inclusive: "bytes=500-999" asks for 500 bytes.
        headers.put("Range", "bytes=" + from + "-" + last);
        // A redirect URL, when set, replaces the original, so each range skips the redirect; every
        // other setting is copied.
        NetRequest ranged = new NetRequest.NetRequestBuilder().setNetType(source.netType).setHost(source.host)
                .setUrl(request.redirectUrl != null ? request.redirectUrl : source.url).setHeaders(headers)
                .setBody(source.body).setConnectTimeout(source.connectTimeout).setReadTimeout(source.readTimeout)
                .setSslSocketFactory(source.sslSocketFactory).setHostnameVerifier(source.hostnameVerifier).build();
        long id = NetClient.nextRequestId();
        try {
            NetResponse part = NetClient.request(context, id, ranged);
            // Only 206 is accepted; a 200 would carry the file from byte 0 and land at the wrong
            // offset.
            if (part == null || part.stream == null || part.code != 206) {
                throw new DownloadException(20006, "range " + from + "-" + last + ": " + (part == null ? -1 : part.code));
            }
            // The limit of last - from + 1 stops the copy at the range end even if the server
            // sends more.
            copy(part.stream, RequestKeys.getCacheDir(context, request), from, last - from + 1);
            // copy adds each write to downloaded, so a full copy leaves start + downloaded at last
            // + 1; anything less means the stream ended early or the task was stopped.
            if (segment.getStart() + segment.getDownloaded() <= last) {
                throw new DownloadException(20006, "range " + from + "-" + last + ": incomplete body");
            }
        } finally {
            // Clears this request's caches on success and on failure.
            NetClient.clearCaches(id);
        }
    }
}

/*
 * Writes the whole body of an already opened response into the download's target file in one pass.
 * It fails when there is no body, replaces any existing target with a new file, and copies the
 * stream from offset 0 for response.length bytes. It then fails when the segment's downloaded
 * count differs from that length. The connection's caches are cleared on every exit, whether the
 * copy succeeded or threw.
 */
package com.ixtavio.cmn.func.download.segment;

import android.content.Context;

import com.ixtavio.cmn.an.io.file.FileUtils;
import com.ixtavio.cmn.an.net.NetClient;
import com.ixtavio.cmn.an.net.NetResponse;
import com.ixtavio.cmn.func.download.DownloadRequest;
import com.ixtavio.cmn.func.download.task2.DownloadException;
import com.ixtavio.cmn.func.download.task2.DownloadSegment;
import com.ixtavio.cmn.func.download.util.RequestKeys;

import java.io.File;

/**
 * Reads the probe response of a download that can't be split straight into the target file.
 * requestId names that response's connection, which is closed at the end.
 */
public final class SingleWorker extends SegmentTask {

    private final long requestId;

    public SingleWorker(NetResponse response, Context context, DownloadRequest request, DownloadSegment segment,
            Listener listener, long requestId) {
        super(response, context, request, segment, listener);
        this.requestId = requestId;
    }

    @Override
    protected void download() throws Exception {
        try {
            if (response == null || response.stream == null) {
                throw new DownloadException(20003, "no body");
            }
            File target = RequestKeys.getCacheFile(context, request);
            // Deleting first means createFile starts a fresh file rather than reusing one left by
            // an earlier attempt.
            FileUtils.deleteFile(target);
            RequestKeys.createFile(target);
            copy(response.stream, target, 0, response.length);
            if (segment.getDownloaded() != response.length) {
                throw new DownloadException(20004, "short body " + segment.getDownloaded());
            }
        } finally {
            NetClient.clearCaches(requestId);
        }
    }
}

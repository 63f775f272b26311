/*
 * Downloads the patch into a fresh staging folder for the new version, laid out like the installed
 * version. It passes a buffer over the downloaded bytes to the rest of the chain.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.task.base.pkg;

import android.net.Uri;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.a.PipelineChain;
import com.bytedance.sdk.openadsdk.preload.a.Task;
import com.bytedance.sdk.openadsdk.preload.geckox.GeckoConfig;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.impl.FileBufferFactory;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.OutputBuffer;
import com.bytedance.sdk.openadsdk.preload.geckox.exception.UnknownPackageException;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.task.stage.DownloadTask;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;

import java.io.File;

/**
 * Downloads a patch next to where the patched version will be built: in the new version's
 * staging folder, inside a folder named like the one the installed version keeps its files in.
 */
public class PatchDownloadTask extends Task<Pair<Uri, UpdatePackage>, Pair<Buffer, UpdatePackage>> {
    private GeckoConfig config;
    private File rootDir;

    @Override
    protected void setArgs(Object... args) {
        config = (GeckoConfig) args[0];
        rootDir = (File) args[1];
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object run(PipelineChain callback, Object input) throws Throwable {
        Pair<Uri, UpdatePackage> pair = (Pair<Uri, UpdatePackage>) input;
        UpdatePackage updatePackage = pair.second;
        String url = pair.first.toString();
        File channelDir = new File(rootDir, updatePackage.getAccessKey() + File.separator + updatePackage.getChannel());
        File[] installed = new File(channelDir, String.valueOf(updatePackage.getLocalVersion())).listFiles(File::isDirectory);
        if (installed == null || installed.length != 1) {
            throw new IllegalStateException("no installed version to patch: " + updatePackage);
        }
        File staging = new File(channelDir, updatePackage.getVersion() + ".patching");
        // Clears whatever an earlier attempt left, since later tasks expect staging to hold only
        // this run's files.
        FileUtils.delete(staging);
        File patchFile = new File(new File(staging, installed[0].getName()), DownloadTask.fileNameFromUrl(updatePackage, url));
        // The patch's declared length sizes both the buffer and the download.
        Buffer buffer = FileBufferFactory.create(config.getContext(), patchFile, updatePackage.getPatch().getLength());
        try {
            config.getDownloader().download(url, updatePackage.getPatch().getLength(), new OutputBuffer(buffer));
        } catch (Throwable t) {
            // A failed download discards the buffer and is reported as an UnknownPackageException
            // naming the url.
            buffer.discard();
            throw new UnknownPackageException("patch download failed, url: " + url + ", " + t.getMessage(), t);
        }
        try {
            return callback.onResult(new Pair<>(buffer, updatePackage));
        } finally {
            // Runs only after the rest of the chain returns or throws.
            buffer.discard();
        }
    }
}

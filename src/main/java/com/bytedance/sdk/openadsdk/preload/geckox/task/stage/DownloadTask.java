/*
 * Downloads one full package into a temporary file under cacheDir and hands the filled buffer,
 * with its package, to the next pipeline step. The buffer is discarded once that step returns or
 * throws. The target path is built from access key, channel and version, and is checked to stay
 * under cacheDir before anything is created. A download failure becomes UnknownPackageException,
 * which the retry tasks treat as a reason to try the next URL. setArgs must supply the config and
 * cache folder before run.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.task.stage;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.GeckoConfig;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.impl.FileBufferFactory;
import com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream.OutputBuffer;
import com.bytedance.sdk.openadsdk.preload.geckox.exception.UnknownPackageException;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.a.PipelineChain;
import com.bytedance.sdk.openadsdk.preload.a.Task;

import java.io.File;
import java.io.IOException;

public class DownloadTask extends Task {
    private static short[] encoded = {7403, 6496, 6503, 6521, 6453, 6501, 6516, 6497, 6525, 6453, 6524, 6521, 6521,
            6512, 6514, 6516, 6521, 6457, 6453, 6496, 6503, 6521, 6447, 3520, 3527, 3545, 3477, 3525, 3540, 3521, 3549,
            3477, 3548, 3545, 3545, 3536, 3538, 3540, 3545, 3481, 3477, 3520, 3527, 3545, 3471, 6714, 6717, 6691, 6767,
            6698, 6690, 6719, 6715, 6710, 6755, 6767, 6700, 6695, 6702, 6689, 6689, 6698, 6691, 6773, 5667, 5665, 5671,
            5679, 5675, 5737, 5664, 5665, 5670, 5681, 5667, 5737, 5680, 5669, 5667, 1153, 1158, 1171, 1152, 1158, 1234,
            1174, 1181, 1157, 1180, 1182, 1181, 1171, 1174, 1234, 1172, 1159, 1182, 1182, 1234, 1153, 1179, 1180, 1173,
            1182, 1175, 1234, 1172, 1179, 1182, 1175, 1234, 1169, 1178, 1171, 1180, 1180, 1175, 1182, 1224, 1456, 1456,
            1512, 1517, 1529, 1532, 1513, 1524, 1523, 1530, 1440, 1463, 1441, 4808, 4810, 4812, 4804, 4800, 4738, 4811,
            4810, 4813, 4826, 4808, 4738, 4827, 4814, 4808, 704, 747, 755, 746, 744, 747, 741, 736, 706, 753, 744, 744,
            727, 749, 746, 739, 744, 737, 706, 749, 744, 737, 681, 758, 737, 744, 737, 741, 759, 737, 702, 6455, 6453,
            6451, 6459, 6463, 6525, 6452, 6453, 6450, 6437, 6455, 6525, 6436, 6449, 6455, 9664, 9707, 9715, 9706, 9704,
            9707, 9701, 9696, 9666, 9713, 9704, 9704, 9687, 9709, 9706, 9699, 9704, 9697, 9666, 9709, 9704, 9697, 9641,
            9718, 9697, 9704, 9697, 9701, 9719, 9697, 9662, 9015, 9020, 8996, 9021, 9023, 9020, 9010, 9015, 9075, 9013,
            8998, 9023, 9023, 9075, 8992, 9018, 9021, 9012, 9023, 9014, 9075, 9013, 9018, 9023, 9014, 9075, 9013, 9010,
            9018, 9023, 9014, 9015, 9074, 9075, 8998, 8993, 9023, 9065, 1839, 1827, 1888, 1899, 1890, 1901, 1901, 1894,
            1903, 1849, 6761, 6757, 6709, 6702, 6690, 6757, 6700, 6689, 6783, 1521, 1533, 1470, 1468, 1448, 1454, 1464,
            1465, 1533, 1471, 1444, 1511};

    private GeckoConfig config;
    private File cacheDir;

    public Object downloadPackage(PipelineChain<Pair<Buffer, UpdatePackage>> callback, Pair<Uri, UpdatePackage> args)
            throws Throwable {
        GeckoLogger.debug(decode(64, 79, 5700), decode(79, 119, 1266), args.second.getChannel());

        UpdatePackage updatePackage = args.second;
        String url = args.first.toString();
        // The full-package length is passed as the expected size to both the buffer factory and
        // the downloader.
        long size = updatePackage.getFullPackage().getLength();

        // Access key, channel and version come from package data, so the built path is checked
        // below before use.
        File packageDir = new File(cacheDir, updatePackage.getAccessKey() + File.separator + updatePackage.getChannel()
                + File.separator + updatePackage.getVersion() + decode(119, 129, 1437));
        ensureInside(cacheDir, packageDir);
        // The file name comes from the last URL segment, so the resulting path is checked again,
        // this time against packageDir.
        File tempFile = new File(packageDir, decode(129, 132, 1490) + File.separator + fileNameFromUrl(
                updatePackage, url));
        ensureInside(packageDir, tempFile);
        // Folders are created only after both containment checks pass.
        packageDir.mkdirs();
        Buffer buffer = FileBufferFactory.create(config.getContext(), tempFile, size);
        try {
            config.getDownloader().download(url, size, new OutputBuffer(buffer));
        } catch (Throwable throwable) {
            // The partial buffer is discarded before the failure is rethrown, and the original
            // throwable is kept as the cause.
            buffer.discard();
            throw new UnknownPackageException(decode(224, 262, 9043) + url + decode(262, 272, 1795)
                    + updatePackage.getChannel() + decode(272, 281, 6725) + updatePackage.getFullPackage().getId()
                    + decode(281, 293, 1501) + throwable.getMessage(), throwable);
        }
        Object result;
        // The next step runs while the buffer is still open. If it throws, the buffer is discarded
        // and the original error is rethrown; a discard failure is only logged, so it cannot
        // replace that error.
        try {
            result = callback.onResult(new Pair<>(buffer, updatePackage));
        } catch (Throwable t) {
            try {
                buffer.discard();
            } catch (Exception e) {
                GeckoLogger.debug(decode(178, 193, 6480), decode(193, 224, 9604), e);
            }
            throw t;
        }
        // On success the buffer is also discarded after the next step returns. A failure here is
        // only logged, and the result is still returned.
        try {
            buffer.discard();
        } catch (Exception e) {
            GeckoLogger.debug(decode(132, 147, 4783), decode(147, 178, 644), e);
        }
        return result;
    }

    @Override
    protected void setArgs(Object... args) {
        super.setArgs(args);
        config = (GeckoConfig) args[0];
        cacheDir = (File) args[1];
    }

    /**
     * Returns the URL text after the last occurrence of the decoded delimiter. An empty URL, a URL
     * without the delimiter, or a URL ending in it each raise RuntimeException.
     */
    public static String fileNameFromUrl(UpdatePackage updatePackage, String url) {
        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException(decode(45, 64, 6735) + updatePackage.getChannel());
        }
        int index = url.lastIndexOf(decode(0, 1, 7364));
        if (index == -1) {
            throw new RuntimeException(decode(23, 45, 3509) + url);
        }
        String fileName = url.substring(index + 1);
        if (TextUtils.isEmpty(fileName)) {
            throw new RuntimeException(decode(1, 23, 6421) + url);
        }
        return fileName;
    }

    @Override
    public Object run(PipelineChain callback, Object args) throws Throwable {
        return downloadPackage(callback, (Pair<Uri, UpdatePackage>) args);
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the test.
     */
    private static void ensureInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        // A separator is added to the base before the prefix test, so a sibling such as
        // /data/cache2 is not accepted under /data/cache. The base itself also fails, because its
        // canonical path lacks the trailing separator.
        if (!path.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
            throw new IOException("path outside of " + basePath + ": " + file.getPath());
        }
    }

    // Decodes an XOR-masked string from the encoded table.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}

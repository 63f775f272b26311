/*
 * Downloads a response body into a file on disk, appending to a partial temp file left from an
 * earlier attempt when certain response headers match decoded values, and otherwise starting the
 * temp file over. The constructor fixes the final path and a sibling temp path, and getHeaders
 * sends a header built around the temp file's current length. downloadToFile streams the body into
 * the temp file and reports progress, and parseNetworkResponse then renames the temp file onto the
 * final path or deletes both files on failure. The listener is shared across threads and read
 * under a lock; cancel clears it, so later progress and delivery calls reach no one.
 */
package com.bytedance.sdk.cache;

import android.text.TextUtils;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

import com.bytedance.sdk.core.error.HeaderException;
import com.bytedance.sdk.core.error.RequestException;
import com.bytedance.sdk.core.error.ResponseError;
import com.bytedance.sdk.core.net.ErrorReporter;
import com.bytedance.sdk.core.net.Header;
import com.bytedance.sdk.core.net.HttpResponse;
import com.bytedance.sdk.core.net.NetResponse;
import com.bytedance.sdk.core.net.NetworkResponse;
import com.bytedance.sdk.core.net.Request;
import com.bytedance.sdk.core.net.RetryPolicy;
import com.bytedance.sdk.core.parse.ResponseParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class FileCacheRequest extends Request<File> {
    /**
     * Packed character table read only through decrypt; each string is a start..end slice XORed
     * with a per-call key, so slice bounds at call sites must stay in step with this array.
     */
    private static short[] encoded = {3740, 3782, 3807, 3778, 1411, 1441, 1454, 1511, 1460, 1504, 1458, 1445, 1454, 1441,
            1453, 1445, 1504, 1460, 1448, 1445, 1504, 1444, 1455, 1463, 1454, 1452, 1455, 1441, 1444, 1504, 1460, 1445,
            1453, 1456, 1455, 1458, 1441, 1458, 1465, 1504, 1446, 1449, 1452, 1445, 1505, 1359, 1380, 1404, 1381, 1383,
            1380, 1386, 1391, 1323, 1407, 1390, 1382, 1403, 1380, 1401, 1386, 1401, 1394, 1323, 1389, 1378, 1383, 1390,
            1323, 1404, 1386, 1400, 1323, 1378, 1381, 1405, 1386, 1383, 1378, 1391, 1322, 836, 883, 871, 867, 883, 869,
            866, 822, 865, 887, 869, 822, 853, 887, 888, 885, 883, 890, 883, 882, 823, 414, 425, 447, 444, 419, 418,
            447, 425, 492, 424, 419, 425, 447, 418, 491, 440, 492, 444, 446, 425, 447, 425, 418, 440, 492, 399, 419,
            418, 440, 425, 418, 440, 481, 384, 425, 418, 427, 440, 420, 493, 8725, 8759, 8759, 8753, 8740, 8736, 8825,
            8710, 8757, 8762, 8755, 8753, 8743, 2133, 2126, 2115, 2130, 2116, 6268, 6224, 6225, 6219, 6234, 6225, 6219,
            6162, 6253, 6238, 6225, 6232, 6234, 8082, 8073, 8068, 8085, 8067, 3282, 3326, 3327, 3301, 3316, 3327, 3301,
            3260, 3267, 3312, 3327, 3318, 3316, 7905, 7930, 7927, 7910, 7920, 7843, 6320, 8741, 8729, 8724, 8785, 8754,
            8734, 8735, 8709, 8724, 8735, 8709, 8796, 8739, 8720, 8735, 8726, 8724, 8785, 8761, 8724, 8720, 8725, 8724,
            8707, 8785, 8728, 8706, 8785, 8728, 8735, 8711, 8720, 8733, 8728, 8725, 8785, 8752, 8706, 8706, 8708, 8732,
            8724, 8746, 1743, 1714, 1764, 1761, 1714, 1728, 1783, 1779, 1790, 1737, 568, 585, 581, 533, 521, 512, 516,
            534, 512, 581, 535, 512, 520, 522, 531, 512, 581, 529, 525, 512, 581, 529, 512, 520, 533, 522, 535, 516,
            535, 540, 581, 515, 524, 521, 512, 581, 574, 850, 801, 2567, 2562, 6109, 6129, 6128, 6122, 6139, 6128, 6122,
            6067, 6107, 6128, 6141, 6129, 6138, 6135, 6128, 6137, 4960, 4989, 4974, 4983, 1443, 1428, 1428, 1417, 1428,
            1478, 1417, 1413, 1413, 1427, 1428, 1411, 1410, 1478, 1425, 1422, 1411, 1416, 1478, 1413, 1415, 1418, 1418,
            1423, 1416, 1409, 1478, 1455, 1416, 1430, 1427, 1426, 1461, 1426, 1428, 1411, 1415, 1419, 1480, 1413, 1418,
            1417, 1429, 1411, 9199, 9176, 9176, 9157, 9176, 9098, 9157, 9161, 9161, 9183, 9176, 9167, 9166, 9098, 9181,
            9154, 9167, 9156, 9098, 9161, 9163, 9158, 9158, 9155, 9156, 9165, 9098, 9161, 9157, 9156, 9177, 9183, 9159,
            9155, 9156, 9165, 9193, 9157, 9156, 9182, 9167, 9156, 9182, 422, 401, 401, 396, 401, 451, 396, 384, 384,
            406, 401, 390, 391, 451, 404, 395, 390, 397, 451, 421, 394, 399, 390, 433, 390, 402, 406, 390, 400, 407,
            461, 403, 386, 401, 400, 390, 427, 407, 407, 403, 433, 390, 400, 403, 396, 397, 400, 390, 1538, 1589, 1589,
            1576, 1589, 1639, 1576, 1572, 1572, 1586, 1589, 1570, 1571, 1639, 1584, 1583, 1570, 1577, 1639, 1572, 1574,
            1579, 1579, 1582, 1577, 1568, 1639, 1550, 1577, 1591, 1586, 1587, 1556, 1587, 1589, 1570, 1574, 1578, 1641,
            1572, 1579, 1576, 1588, 1570, 9880, 9903, 9903, 9906, 9903, 9981, 9906, 9918, 9918, 9896, 9903, 9912, 9913,
            9981, 9898, 9909, 9912, 9907, 9981, 9918, 9916, 9905, 9905, 9908, 9907, 9914, 9981, 9918, 9906, 9907, 9902,
            9896, 9904, 9908, 9907, 9914, 9886, 9906, 9907, 9897, 9912, 9907, 9897, 7516, 7531, 7531, 7542, 7531, 7481,
            7542, 7546, 7546, 7532, 7531, 7548, 7549, 7481, 7534, 7537, 7548, 7543, 7481, 7546, 7544, 7541, 7541, 7536,
            7543, 7550, 7481, 7533, 7540, 7529, 7519, 7536, 7541, 7548, 7479, 7546, 7541, 7542, 7530, 7548, 1246, 1257,
            1257, 1268, 1257, 1211, 1268, 1272, 1272, 1262, 1257, 1278, 1279, 1211, 1260, 1267, 1278, 1269, 1211, 1272,
            1274, 1271, 1271, 1266, 1269, 1276, 1211, 1234, 1269, 1259, 1262, 1263, 1224, 1263, 1257, 1278, 1274, 1270,
            1205, 1272, 1271, 1268, 1256, 1278, 6617, 6638, 6638, 6643, 6638, 6588, 6643, 6655, 6655, 6633, 6638, 6649,
            6648, 6588, 6635, 6644, 6649, 6642, 6588, 6655, 6653, 6640, 6640, 6645, 6642, 6651, 6588, 6655, 6643, 6642,
            6639, 6633, 6641, 6645, 6642, 6651, 6623, 6643, 6642, 6632, 6649, 6642, 6632, 1987, 2036, 2036, 2025, 2036,
            1958, 2025, 2021, 2021, 2035, 2036, 2019, 2018, 1958, 2033, 2030, 2019, 2024, 1958, 2021, 2023, 2026, 2026,
            2031, 2024, 2017, 1958, 2034, 2027, 2038, 1984, 2031, 2026, 2019, 1960, 2021, 2026, 2025, 2037, 2019,
            -16953, -16908, -16901, -16910, -16912, -19529, -19540, -19551, -19536, -19546, -19480, -30392, -23815,
            -23845, -23845, -23843, -23864, -23860, -23915, -23811, -23850, -23845, -23849, -23844, -23855, -23850,
            -23841, -21036, -21031, -21032, -21037, -21047, -21036, -21047, -21052};
    /**
     * Destination path given by the caller; a successful download is renamed to it, and it is the
     * file handed to the listener.
     */
    private File finalFile;
    /**
     * Guards reads and writes of listener between the network thread, delivery and cancel.
     */
    private final Object lock = new Object();
    /**
     * Set to null by cancel; onProgress and deliverResponse copy it under the lock and call it
     * outside, so a listener callback never runs while the lock is held.
     */
    @GuardedBy("mLock")
    @Nullable
    private NetResponse.ResponseListener<File> listener;
    /**
     * Bytes land here while downloading, and its length is the offset used both in getHeaders and
     * for the seek in downloadToFile.
     */
    private File tempFile;

    /**
     * Listener subtype that also receives the bytes written so far and the expected total each
     * time onProgress runs; plain listeners only get the final result.
     */
    public interface ProgressListener extends NetResponse.ResponseListener<File> {
        void onProgress(long j, long j2);
    }

    /**
     * The first argument is the final file path and the second goes to the superclass; missing
     * parent directories are created, and any failure doing so is ignored.
     */
    public FileCacheRequest(String str, String str2, NetResponse.ResponseListener<File> responseListener) {
        super(str2, responseListener);
        this.listener = responseListener;
        this.finalFile = new File(str);
        // The temp path is the final path plus a decoded suffix, so both files sit in the same
        // directory and the later renames stay within it.
        this.tempFile = new File(str + decrypt(0, 4, 3762));
        try {
            if (!(this.finalFile == null || this.finalFile.getParentFile() == null || this.finalFile.getParentFile().exists())) {
                this.finalFile.getParentFile().mkdirs();
            }
        } catch (Throwable th) {
        }
        // Sets a fixed retry policy and passes false to setShouldCache for every download.
        setRetryPolicy(new RetryPolicy(25000, 1, 1.0f));
        setShouldCache(false);
    }

    /**
     * Each delete has its own try, so a failure on the temp file still lets the final file be
     * removed. Called on every failure path of parseNetworkResponse, so nothing is left for a
     * later attempt to append to.
     */
    private void deleteCacheFile() {
        try {
            this.tempFile.delete();
        } catch (Throwable th) {
        }
        try {
            this.finalFile.delete();
        } catch (Throwable th2) {
        }
    }

    @Override
    public final Map<String, String> getHeaders() throws HeaderException {
        HashMap<String, String> hashMap = new HashMap<>();
        // The value is a decoded prefix, the temp file's current length and a decoded suffix; with
        // 4096 bytes already on disk, 4096 sits between the two pieces, and a missing temp file
        // gives 0.
        hashMap.put(decrypt(701, 706, -17003), decrypt(706, 712, -19499) + this.tempFile.length() + decrypt(712, 713, -30363));
        hashMap.put(decrypt(713, 728, -23880), decrypt(728, 736, -21059));
        return hashMap;
    }

    @Override
    public final Request.Priority getPriority() {
        return Request.Priority.NORMAL;
    }

    @Override
    public final void cancel() {
        super.cancel();
        synchronized (this.lock) {
            this.listener = null;
        }
    }

    /**
     * Returns null on every path; the downloaded data is delivered through the file. Failures
     * while opening or writing surface as IOException.
     */
    public final byte[] downloadToFile(HttpResponse httpResponse) throws IOException, RequestException {
        long total = httpResponse.getContentLength();
        // A length of zero or less only logs a warning; the download still proceeds.
        if (total <= 0) {
            ErrorReporter.logWarning(decrypt(102, 142, 460));
        }
        // Bytes already on disk, used as the write offset when appending.
        long length = this.tempFile.length();
        // The first header is compared exactly; if it does not match, a second header is checked
        // by prefix. The result decides between appending and rewriting the temp file.
        boolean equals = TextUtils.equals(findHeader(httpResponse, decrypt(142, 155, 8788)), decrypt(155, 160, 2103));
        if (!equals) {
            String headerValue = findHeader(httpResponse, decrypt(160, 173, 6207));
            equals = headerValue != null && headerValue.startsWith(decrypt(173, 178, 8176));
        }
        if (equals) {
            // The total becomes the full file size: 1000 bytes on disk plus a 3000-byte body gives
            // 4000.
            total += length;
            String checkHeader = findHeader(httpResponse, decrypt(178, 191, 3217));
            if (!TextUtils.isEmpty(checkHeader)) {
                // Built as prefix, current length, separator, last byte index; with the numbers
                // above it holds 1000 and 3999. A non-empty header that lacks this text raises
                // IllegalStateException before any file is opened.
                String expected = decrypt(191, 197, 7811) + length + decrypt(197, 198, 6301) + (total - 1);
                if (TextUtils.indexOf(checkHeader, expected) == -1) {
                    throw new IllegalStateException(decrypt(198, 241, 8817) + expected + decrypt(241, 251, 1682) + checkHeader + decrypt(251, 288, 613) + this.tempFile + decrypt(288, 290, 783));
                }
            }
        }
        // When the final file already has the expected size, it is renamed onto the temp path so
        // that parseNetworkResponse renames it back, progress is reported as complete and the body
        // is not read.
        if (total > 0 && this.finalFile.length() == total) {
            this.finalFile.renameTo(this.tempFile);
            onProgress(total, total);
            return null;
        }
        // Otherwise an existing final file is removed before writing starts.
        if (!(this.finalFile == null || !this.finalFile.exists())) {
            this.finalFile.delete();
        }
        RandomAccessFile randomAccessFile = null;
        try {
            // Opened with a decoded mode string; any failure while opening or positioning closes
            // the file and is rethrown as IOException.
            randomAccessFile = new RandomAccessFile(this.tempFile, decrypt(290, 292, 2677));
            try {
                // Appending seeks past the existing bytes; otherwise the file is truncated and
                // length reset, so progress counts from zero.
                if (equals) {
                    randomAccessFile.seek(length);
                } else {
                    randomAccessFile.setLength(0);
                    length = 0;
                }
            } catch (Throwable th) {
                throw new IOException(th);
            }
        } catch (Throwable th) {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (Throwable th2) {
                }
            }
            throw new IOException(th);
        }
        InputStream inputStream = null;
        try {
            inputStream = httpResponse.getContent();
            // Decompresses only when a header equals a decoded value and the stream is not already
            // a GZIPInputStream, so an already unpacked stream is not unpacked twice.
            if (TextUtils.equals(findHeader(httpResponse, decrypt(292, 308, 6046)), decrypt(308, 312, 4871)) && !(inputStream instanceof GZIPInputStream)) {
                inputStream = new GZIPInputStream(inputStream);
            }
            // A 1 KB buffer; progress is reported once before the first read and again after each
            // chunk is written.
            byte[] bArr = new byte[1024];
            onProgress(length, total);
            // Stops at end of stream or after a chunk once the request is cancelled; bytes already
            // written stay in the temp file until parseNetworkResponse sees the cancel and deletes
            // them.
            do {
                int read = inputStream.read(bArr);
                if (read == -1) {
                    break;
                }
                randomAccessFile.write(bArr, 0, read);
                length += read;
                onProgress(length, total);
            } while (!isCanceled());
        } catch (Throwable th) {
            // Read and write failures are logged and wrapped in IOException; the finally block
            // still closes both handles.
            ErrorReporter.logError(decrypt(399, 447, 483));
            throw new IOException(th);
        } finally {
            // Close failures here are only logged, so they never replace the exception already
            // being thrown.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable th2) {
                    ErrorReporter.logError(decrypt(312, 356, 1510));
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable th3) {
                    ErrorReporter.logError(decrypt(356, 399, 9130));
                }
            }
            try {
                randomAccessFile.close();
            } catch (Throwable th4) {
                ErrorReporter.logError(decrypt(534, 574, 7449));
            }
        }
        return null;
    }

    @Override
    protected final void onProgress(long j, long j2) {
        NetResponse.ResponseListener<File> responseListener;
        synchronized (this.lock) {
            responseListener = this.listener;
        }
        if (responseListener instanceof ProgressListener) {
            ((ProgressListener) responseListener).onProgress(j, j2);
        }
    }

    @Override
    protected final void deliverResponse(NetResponse<File> netResponse) {
        NetResponse.ResponseListener<File> responseListener;
        synchronized (this.lock) {
            responseListener = this.listener;
        }
        if (responseListener != null) {
            responseListener.onSuccess(NetResponse.success(this.finalFile, netResponse.cacheEntry));
        }
    }

    @Override
    protected final NetResponse<File> parseNetworkResponse(NetworkResponse networkResponse) {
        if (isCanceled()) {
            deleteCacheFile();
            return NetResponse.failure(new ResponseError(decrypt(81, 102, 790)));
        } else if (!this.tempFile.canRead() || this.tempFile.length() <= 0) {
            deleteCacheFile();
            return NetResponse.failure(new ResponseError(decrypt(45, 81, 1291)));
        } else if (this.tempFile.renameTo(this.finalFile)) {
            return NetResponse.success(null, ResponseParser.parseCacheHeaders(networkResponse));
        } else {
            deleteCacheFile();
            return NetResponse.failure(new ResponseError(decrypt(4, 45, 1472)));
        }
    }

    /**
     * Returns the value of the first header whose name matches exactly, case-sensitively; a null
     * response, null or empty header list, or no match gives null.
     */
    private static String findHeader(HttpResponse httpResponse, String str) {
        if (!(httpResponse == null || httpResponse.getHeaders() == null || httpResponse.getHeaders().isEmpty())) {
            for (Header header : httpResponse.getHeaders()) {
                if (header != null && TextUtils.equals(header.getName(), str)) {
                    return header.getValue();
                }
            }
        }
        return null;
    }

    // Decodes a string from the XOR-encoded table.
    private static String decrypt(int start, int end, int key) {
        // Each output char is the table entry XORed with the key, cut to 16 bits by the cast; for
        // example an entry of 5 with key 3 gives char code 6. A call with end equal to start
        // returns an empty string.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}

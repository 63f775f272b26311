/*
 * Downloads one byte range of a remote resource into a shared cache file and reports completion
 * through a CountDownLatch. run asks only for the bytes from offset through endOffset, both
 * inclusive. It copies the response body into the file at offset through RandomFileWriter and
 * advances offset by each chunk written. The latch is counted down exactly once per run, whatever
 * happens, so a thread waiting on it can afterwards read isFinished, getOffset and getEndOffset to
 * see whether this segment completed and where it stopped. Each segment seeks to its own position,
 * so segments can fill the file in any order.
 */
package com.ixtavio.cmn.func.cache;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.net.NetClient;
import com.ixtavio.cmn.an.net.NetRequest;
import com.ixtavio.cmn.an.net.NetResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public final class SegmentDownloader implements Runnable {

    private Context context;
    private com.ixtavio.cmn.func.request.NetRequest config;
    /**
     * First byte of the segment as given at construction; unlike offset, run never changes it.
     */
    private long startOffset;
    /**
     * Next byte still to fetch. It starts at the resume point and grows by each chunk written, so
     * offset == endOffset + 1 means the segment is complete.
     */
    private long offset;
    /**
     * Last byte of the segment, inclusive.
     */
    private long endOffset;
    /**
     * Supplied by the creator; run counts it down once when it ends.
     */
    private CountDownLatch latch;
    /**
     * Identity hash used only to tell segments apart in log lines.
     */
    private int taskId;
    /**
     * Set to true only by run, and only when offset lands exactly on endOffset + 1.
     */
    private boolean finished;

    /**
     * Keeps the application context instead of the one passed in, so a short-lived context is not
     * held while the download runs; context must not be null. The initial taskId of -1 is replaced
     * by the hash code before the constructor returns.
     */
    public SegmentDownloader(Context context, com.ixtavio.cmn.func.request.NetRequest config, long startOffset, long offset, long endOffset, CountDownLatch latch) {
        this.finished = false;
        this.taskId = -1;
        this.context = context.getApplicationContext();
        this.config = config;
        this.startOffset = startOffset;
        this.offset = offset;
        this.endOffset = endOffset;
        this.latch = latch;
        this.taskId = this.hashCode();
    }

    @Override
    public final void run() {
        LoganLogger.debug(decode(0,14,-23579),decode(14,23,-18829) + taskId + decode(23,30,-21338));
        LoganLogger.debug(decode(30,44,-19936),decode(44,53,-18919) + taskId + decode(53,64,-23655) + offset + decode(64,72,-24767) + endOffset);
        try {
            File cacheFile;
            // Only request data while part of this segment is still missing
            if (endOffset + 1L > offset) {
                // The id ties this request to the clearCaches call at the end of this block.
                long requestId = NetClient.nextRequestId();
                // The headers are copied into a new map, so adding the bounds header below leaves
                // the configuration's own header map unchanged.
                Map<String, String> headers = new HashMap<String, String>();
                if (config.client.headers != null) {
                    headers.putAll(config.client.headers);
                }
                // The value carries offset and endOffset as inclusive bounds, so a resumed segment
                // asks only for the part it still lacks.
                String valueRange = new StringBuilder(decode(72,78,-23809)).append(offset).append(decode(78,79,-17508)).append(endOffset).toString();
                LoganLogger.debug(decode(79,93,-22774),decode(93,107,-22780) + valueRange);
                // Put after the copy, so it replaces any configured header with the same name.
                headers.put(decode(107,112,-17701), valueRange);
                // Every setting except the headers comes unchanged from config.client.
                NetRequest request = new NetRequest.NetRequestBuilder()
                        .setNetType(config.client.netType)
                        .setHost(config.client.host)
                        .setHeaders(headers)
                        .setUrl(config.client.url)
                        .setBody(config.client.body)
                        .setHostnameVerifier(config.client.hostnameVerifier)
                        .setSslSocketFactory(config.client.sslSocketFactory)
                        .setConnectTimeout(config.client.connectTimeout)
                        .setReadTimeout(config.client.readTimeout).build();
                // A null response is only logged below, and offset stays where it was.
                NetResponse response = NetClient.request(context, requestId, request);
                if (response != null) {
                    LoganLogger.debug(decode(112,126,-25696),decode(126,163,-24188) + response.code);
                    // 206 is accepted, and 200 only when offset is 0 because its body starts at
                    // byte zero. Either way the body is written starting at offset.
                    if (206 == response.code ||
                            (200 == response.code && 0L == offset)) {
                        // A response with no body stream is logged, and the segment stays
                        // unfinished.
                        InputStream is = response.stream;
                        if (is != null) {
                            // If resolveCacheFile returns null, the writer opens nothing and its
                            // first write returns -1, which ends the loop after one read.
                            cacheFile = FileResolver.resolveCacheFile(context, config);
                            // The writer seeks to offset, so the body lands at the positions the
                            // requested bounds name.
                            RandomFileWriter rfr = new RandomFileWriter(cacheFile, offset);
                            // A 4096-byte buffer. A single read may fill less of it, and only the
                            // count actually read is passed on.
                            byte[] data = new byte[4096];
                            try {
                                int length;
                                // offset is compared before the stream is read, so the loop ends
                                // either on end of stream or once offset passes endOffset. A
                                // chunk is written whole and is not cut at
                                // endOffset.
                                while (offset <= endOffset && -1 != (length = is.read(data))) {
                                    // write returns the number of bytes it wrote, or -1 when the
                                    // writer has no file or the write threw.
                                    length = rfr.write(data, length);
                                    LoganLogger.debug(decode(214,228,-26573),
                                            decode(228,237,-19342) + taskId + decode(237,243,-20930)
                                                    + length);
                                    // On -1, offset is not advanced, so getOffset still points at
                                    // the first byte not yet stored.
                                    if (-1 == length) {
                                        break;
                                    }
                                    // With offset 0, endOffset 9999 and a 10000-byte body read as
                                    // 4096, 4096 and 1808 bytes, offset goes to 4096, then 8192,
                                    // then 10000. The loop condition then fails because 10000 >
                                    // 9999.
                                    offset += length;
                                    LoganLogger.debug(decode(243,257,-22348),
                                            decode(257,266,-24775) + taskId + decode(266,277,-23813)
                                                    + offset);
                                }
                            } catch (Exception e) {
                                // A failure mid-stream keeps the bytes already written and the
                                // offset reached so far.
                                LoganLogger.warn(decode(277,291,-20938), "", e);
                            } finally {
                                // The file is closed on every path out of the loop, including
                                // exceptions.
                                rfr.close();
                            }
                        } else {
                            LoganLogger.debug(decode(291,305,-19525),decode(305,325,-23251));
                        }
                    } else {
                        // Any other status, including 200 when offset is not 0, writes nothing.
                        LoganLogger.debug(decode(163,177,-21389),decode(177,214,-22117) + response.code);
                    }
                } else {
                    LoganLogger.debug(decode(325,339,-24447),decode(339,366,-23252));
                }
                // Closes the response's stream and connection and drops it from the engine.
                NetClient.clearCaches(requestId);
            }
            LoganLogger.debug(decode(366,380,-17837),decode(380,389,-20157) + taskId +
                    decode(389,400,-21062) + offset +
                    decode(400,408,-19106) + endOffset);
            // The segment is complete only when offset is exactly one past endOffset; a segment
            // from 0 to 9999 needs offset 10000. This also covers a segment that was already
            // complete on entry, which skips the request and comes straight here.
            if (endOffset + 1L == offset) {
                LoganLogger.debug(decode(408,422,-26537),decode(422,454,-21036));
                finished = true;
            } else if (startOffset == endOffset && endOffset + 1L == offset) {
                LoganLogger.debug(decode(454,468,-22474),decode(468,512,-22083));
                finished = true;
            } else {
                // finished stays false, and getOffset tells how far this run got.
                LoganLogger.debug(decode(512,526,-19726),decode(526,554,-22658));
            }
        } catch (Exception e) {
            // Unexpected errors, for instance from a null config or client, are logged, and
            // finished stays false.
            LoganLogger.warn(decode(554,568,-23071),decode(568,586,-20895), e);
        } finally {
            // Counted down in finally, so a thread blocked in await() is released even when the
            // request or the write fails.
            latch.countDown();
        }
        LoganLogger.debug(decode(586,600,-23109),decode(600,609,-20065) + taskId + decode(609,614,-21489));
    }

    /**
     * Written by the worker thread and not volatile. A reader that has returned from await on the
     * same latch still sees the final value, because countDown happens-before that return.
     */
    public final boolean isFinished() {
        return finished;
    }

    public final long getEndOffset() {
        return this.endOffset;
    }

    /**
     * After run, this is the first byte not yet stored, which marks where an unfinished segment
     * stopped.
     */
    public final long getOffset() {
        return this.offset;
    }

    /**
     * Read only through this class's decode, in slices with per-call keys.
     */
    private static short encoded[] = {
            (short)-23647, (short)-23670, (short)-23662, (short)-23669,
            (short)-23671, (short)-23670, (short)-23676, (short)-23679,
            (short)-23631, (short)-23667, (short)-23657, (short)-23680,
            (short)-23676, (short)-23679, (short)-18937, (short)-18917,
            (short)-18943, (short)-18922, (short)-18926, (short)-18921,
            (short)-18886, (short)-18921, (short)-18866, (short)-21370,
            (short)-21291, (short)-21294, (short)-21305, (short)-21292,
            (short)-21294, (short)-21368, (short)-19868, (short)-19889,
            (short)-19881, (short)-19890, (short)-19892, (short)-19889,
            (short)-19903, (short)-19900, (short)-19852, (short)-19896,
            (short)-19886, (short)-19899, (short)-19903, (short)-19900,
            (short)-18835, (short)-18831, (short)-18837, (short)-18820,
            (short)-18824, (short)-18819, (short)-18864, (short)-18819,
            (short)-18908, (short)-23623, (short)-23627, (short)-23574,
            (short)-23571, (short)-23560, (short)-23573, (short)-23571,
            (short)-23607, (short)-23562, (short)-23574, (short)-23644,
            (short)-24723, (short)-24796, (short)-24785, (short)-24795,
            (short)-24815, (short)-24786, (short)-24782, (short)-24708,
            (short)-23907, (short)-23930, (short)-23925, (short)-23910,
            (short)-23924, (short)-23870, (short)-17487, (short)-22706,
            (short)-22683, (short)-22659, (short)-22684, (short)-22682,
            (short)-22683, (short)-22677, (short)-22674, (short)-22690,
            (short)-22686, (short)-22664, (short)-22673, (short)-22677,
            (short)-22674, (short)-22666, (short)-22683, (short)-22678,
            (short)-22685, (short)-22687, (short)-22700, (short)-22666,
            (short)-22677, (short)-22668, (short)-22687, (short)-22666,
            (short)-22672, (short)-22659, (short)-22727, (short)-17783,
            (short)-17734, (short)-17739, (short)-17732, (short)-17730,
            (short)-25628, (short)-25649, (short)-25641, (short)-25650,
            (short)-25652, (short)-25649, (short)-25663, (short)-25660,
            (short)-25612, (short)-25656, (short)-25646, (short)-25659,
            (short)-25663, (short)-25660, (short)-24084, (short)-24080,
            (short)-24080, (short)-24076, (short)-24106, (short)-24095,
            (short)-24073, (short)-24076, (short)-24085, (short)-24086,
            (short)-24073, (short)-24095, (short)-24127, (short)-24086,
            (short)-24080, (short)-24083, (short)-24080, (short)-24067,
            (short)-24150, (short)-24093, (short)-24095, (short)-24080,
            (short)-24106, (short)-24095, (short)-24073, (short)-24076,
            (short)-24085, (short)-24086, (short)-24073, (short)-24095,
            (short)-24121, (short)-24085, (short)-24096, (short)-24095,
            (short)-24148, (short)-24147, (short)-24135, (short)-21449,
            (short)-21476, (short)-21500, (short)-21475, (short)-21473,
            (short)-21476, (short)-21486, (short)-21481, (short)-21465,
            (short)-21477, (short)-21503, (short)-21482, (short)-21486,
            (short)-21481, (short)-22029, (short)-22033, (short)-22033,
            (short)-22037, (short)-22071, (short)-22018, (short)-22040,
            (short)-22037, (short)-22028, (short)-22027, (short)-22040,
            (short)-22018, (short)-22050, (short)-22027, (short)-22033,
            (short)-22030, (short)-22033, (short)-22046, (short)-22091,
            (short)-22020, (short)-22018, (short)-22033, (short)-22071,
            (short)-22018, (short)-22040, (short)-22037, (short)-22028,
            (short)-22027, (short)-22040, (short)-22018, (short)-22056,
            (short)-22028, (short)-22017, (short)-22018, (short)-22093,
            (short)-22094, (short)-22106, (short)-26505, (short)-26532,
            (short)-26556, (short)-26531, (short)-26529, (short)-26532,
            (short)-26542, (short)-26537, (short)-26521, (short)-26533,
            (short)-26559, (short)-26538, (short)-26542, (short)-26537,
            (short)-19450, (short)-19430, (short)-19456, (short)-19433,
            (short)-19437, (short)-19434, (short)-19397, (short)-19434,
            (short)-19377, (short)-20974, (short)-20962, (short)-20914,
            (short)-20916, (short)-20911, (short)-20989, (short)-22288,
            (short)-22309, (short)-22333, (short)-22310, (short)-22312,
            (short)-22309, (short)-22315, (short)-22320, (short)-22304,
            (short)-22308, (short)-22330, (short)-22319, (short)-22315,
            (short)-22320, (short)-24755, (short)-24751, (short)-24757,
            (short)-24740, (short)-24744, (short)-24739, (short)-24720,
            (short)-24739, (short)-24828, (short)-23845, (short)-23849,
            (short)-23928, (short)-23921, (short)-23910, (short)-23927,
            (short)-23921, (short)-23893, (short)-23916, (short)-23928,
            (short)-23866, (short)-20878, (short)-20903, (short)-20927,
            (short)-20904, (short)-20902, (short)-20903, (short)-20905,
            (short)-20910, (short)-20894, (short)-20898, (short)-20924,
            (short)-20909, (short)-20905, (short)-20910, (short)-19457,
            (short)-19500, (short)-19508, (short)-19499, (short)-19497,
            (short)-19500, (short)-19494, (short)-19489, (short)-19473,
            (short)-19501, (short)-19511, (short)-19490, (short)-19494,
            (short)-19489, (short)-23196, (short)-23229, (short)-23203,
            (short)-23208, (short)-23207, (short)-23170, (short)-23207,
            (short)-23201, (short)-23224, (short)-23220, (short)-23232,
            (short)-23283, (short)-23228, (short)-23202, (short)-23283,
            (short)-23229, (short)-23208, (short)-23231, (short)-23231,
            (short)-23293, (short)-24379, (short)-24338, (short)-24330,
            (short)-24337, (short)-24339, (short)-24338, (short)-24352,
            (short)-24347, (short)-24363, (short)-24343, (short)-24333,
            (short)-24348, (short)-24352, (short)-24347, (short)-23228,
            (short)-23208, (short)-23208, (short)-23204, (short)-23170,
            (short)-23223, (short)-23201, (short)-23204, (short)-23229,
            (short)-23230, (short)-23201, (short)-23223, (short)-23191,
            (short)-23230, (short)-23208, (short)-23227, (short)-23208,
            (short)-23211, (short)-23284, (short)-23227, (short)-23201,
            (short)-23284, (short)-23230, (short)-23207, (short)-23232,
            (short)-23232, (short)-23294, (short)-17897, (short)-17860,
            (short)-17884, (short)-17859, (short)-17857, (short)-17860,
            (short)-17870, (short)-17865, (short)-17913, (short)-17861,
            (short)-17887, (short)-17866, (short)-17870, (short)-17865,
            (short)-20169, (short)-20181, (short)-20175, (short)-20186,
            (short)-20190, (short)-20185, (short)-20214, (short)-20185,
            (short)-20098, (short)-21094, (short)-21098, (short)-21047,
            (short)-21042, (short)-21029, (short)-21048, (short)-21042,
            (short)-21014, (short)-21035, (short)-21047, (short)-21113,
            (short)-19086, (short)-19141, (short)-19152, (short)-19142,
            (short)-19186, (short)-19151, (short)-19155, (short)-19101,
            (short)-26605, (short)-26568, (short)-26592, (short)-26567,
            (short)-26565, (short)-26568, (short)-26570, (short)-26573,
            (short)-26621, (short)-26561, (short)-26587, (short)-26574,
            (short)-26570, (short)-26573, (short)-21081, (short)-21088,
            (short)-21067, (short)-21082, (short)-21088, (short)-21015,
            (short)-21071, (short)-21062, (short)-21072, (short)-21116,
            (short)-21061, (short)-21081, (short)-20993, (short)-21019,
            (short)-21000, (short)-21072, (short)-21061, (short)-21085,
            (short)-21062, (short)-21064, (short)-21061, (short)-21067,
            (short)-21072, (short)-21004, (short)-21081, (short)-21087,
            (short)-21065, (short)-21065, (short)-21071, (short)-21081,
            (short)-21081, (short)-20998, (short)-22414, (short)-22439,
            (short)-22463, (short)-22440, (short)-22438, (short)-22439,
            (short)-22441, (short)-22446, (short)-22430, (short)-22434,
            (short)-22460, (short)-22445, (short)-22441, (short)-22446,
            (short)-22066, (short)-22071, (short)-22052, (short)-22065,
            (short)-22071, (short)-22144, (short)-22056, (short)-22061,
            (short)-22055, (short)-22035, (short)-22062, (short)-22066,
            (short)-22144, (short)-22050, (short)-22062, (short)-22061,
            (short)-22071, (short)-22056, (short)-22061, (short)-22071,
            (short)-22031, (short)-22056, (short)-22061, (short)-22054,
            (short)-22071, (short)-22059, (short)-22127, (short)-22055,
            (short)-22062, (short)-22070, (short)-22061, (short)-22063,
            (short)-22062, (short)-22052, (short)-22055, (short)-22115,
            (short)-22066, (short)-22072, (short)-22050, (short)-22050,
            (short)-22056, (short)-22066, (short)-22066, (short)-22125,
            (short)-19786, (short)-19811, (short)-19835, (short)-19812,
            (short)-19810, (short)-19811, (short)-19821, (short)-19818,
            (short)-19802, (short)-19814, (short)-19840, (short)-19817,
            (short)-19821, (short)-19818, (short)-22771, (short)-22774,
            (short)-22753, (short)-22772, (short)-22774, (short)-22689,
            (short)-22717, (short)-22757, (short)-22768, (short)-22758,
            (short)-22738, (short)-22767, (short)-22771, (short)-22702,
            (short)-22758, (short)-22767, (short)-22775, (short)-22768,
            (short)-22766, (short)-22767, (short)-22753, (short)-22758,
            (short)-22690, (short)-22760, (short)-22753, (short)-22761,
            (short)-22766, (short)-22704, (short)-23131, (short)-23154,
            (short)-23146, (short)-23153, (short)-23155, (short)-23154,
            (short)-23168, (short)-23163, (short)-23115, (short)-23159,
            (short)-23149, (short)-23164, (short)-23168, (short)-23163,
            (short)-20955, (short)-20978, (short)-20970, (short)-20977,
            (short)-20979, (short)-20978, (short)-20992, (short)-20987,
            (short)-20939, (short)-20983, (short)-20973, (short)-20988,
            (short)-20992, (short)-20987, (short)-20927, (short)-20973,
            (short)-20972, (short)-20977, (short)-23041, (short)-23084,
            (short)-23092, (short)-23083, (short)-23081, (short)-23084,
            (short)-23078, (short)-23073, (short)-23057, (short)-23085,
            (short)-23095, (short)-23074, (short)-23078, (short)-23073,
            (short)-19989, (short)-19977, (short)-19987, (short)-19974,
            (short)-19970, (short)-19973, (short)-20010, (short)-19973,
            (short)-20062, (short)-21457, (short)-21398, (short)-21407,
            (short)-21397, (short)-21471
    };

    // Rebuilds a string from a slice of the table, each char XOR-ed with the given key
    private static String decode(int start,int end,int size){
        // Works on this class's table, not on the writer's own table further down.
        char[] cyphertextArray = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            cyphertextArray[i] = (char) (encoded[start+i] ^ size);
        }
        return new String(cyphertextArray);
    }

    /**
     * Writes a run of chunks into one file starting at a fixed position. Each write continues
     * where the previous one ended, because RandomAccessFile advances its file pointer. Both
     * methods lock on the writer itself, so a write and a close from different threads do not
     * interleave.
     */
    protected final class RandomFileWriter {

        /**
         * Null when the constructor got no file, got an offset of -1, or failed to open the file;
         * write then returns -1 and close does nothing.
         */
        private RandomAccessFile file;

        /**
         * The parameter named offset is a byte count. The first offset bytes of data are written
         * and the same number is returned, or -1 if there is no file or the write throws.
         */
        public final int write(byte[] data, int offset) {
            int result = -1;
            synchronized (this) {
                if (file != null) {
                    try {
                        file.write(data, 0, offset);
                        result = offset;
                    } catch (IOException e) {
                        LoganLogger.warn(decode(38,52,5647), "", e);
                    }
                }
            }
            return result;
        }

        /**
         * The field keeps its value after closing, so a later write fails inside RandomAccessFile
         * and returns -1.
         */
        public final void close() {
            synchronized (this) {
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException e) {
                        LoganLogger.warn(decode(52,66,650), "", e);
                    }
                }
            }
        }

        /**
         * An offset of -1 is treated as no position and leaves the writer without a file.
         */
        public RandomFileWriter(File file,long offset) {
            if (file != null && -1 != offset) {
                LoganLogger.debug(decode(0,14,3581),decode(14,22,4007) + offset);
                try {
                    // Missing parent directories and the file itself are created first. The
                    // results of mkdirs and createNewFile are not checked, so a failure appears
                    // when the RandomAccessFile is opened, and it is only logged.
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    this.file = new RandomAccessFile(file, decode(22,24,2356));
                    // Seeking past the current end is allowed, and the next write extends the file
                    // up to that point, so a later segment can be written before earlier ones
                    // exist.
                    this.file.seek(offset);
                } catch (Exception e) {
                    LoganLogger.warn(decode(24,38,2510), "", e);
                }
            }
        }

        // Rebuilds a string from a slice of the table, each char XOR-ed with the given key
        private static String decode(int start,int end,int size){
            // Bounds are half-open, as in the outer class's decode.
            char[] cyphertextArray = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                cyphertextArray[i] = (char) (encoded[start+i] ^ size);
            }
            return new String(cyphertextArray);
        }

        /**
         * Holds the strings for this writer's log messages and for its file-open mode, read only
         * through its own decode.
         */
        private static short encoded[] = {
                (short)3513, (short)3474, (short)3466, (short)3475,
                (short)3473, (short)3474, (short)3484, (short)3481,
                (short)3497, (short)3477, (short)3471, (short)3480,
                (short)3484, (short)3481, (short)4052, (short)4034,
                (short)4034, (short)4044, (short)4087, (short)4040,
                (short)4052, (short)3994, (short)2374, (short)2371,
                (short)2442, (short)2465, (short)2489, (short)2464,
                (short)2466, (short)2465, (short)2479, (short)2474,
                (short)2458, (short)2470, (short)2492, (short)2475,
                (short)2479, (short)2474, (short)5707, (short)5728,
                (short)5752, (short)5729, (short)5731, (short)5728,
                (short)5742, (short)5739, (short)5723, (short)5735,
                (short)5757, (short)5738, (short)5742, (short)5739,
                (short)718, (short)741, (short)765, (short)740,
                (short)742, (short)741, (short)747, (short)750,
                (short)734, (short)738, (short)760, (short)751,
                (short)747, (short)750
        };

    }

}

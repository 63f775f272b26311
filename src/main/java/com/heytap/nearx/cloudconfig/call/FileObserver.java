/*
 * Routes file updates reported through config events to per-key observers, dropping reports that
 * repeat the file already recorded for a key. observe() takes an event and, when it is a FileStore
 * or a ManifestLoader, installs a two-argument callback on it. Each callback compares the reported
 * file with fileCache, records the new file, emits it to the Observable stored under the same key
 * in fileListeners and logs the change. Both callbacks share the instance's two concurrent maps
 * through the static accessors.
 */
package com.heytap.nearx.cloudconfig.call;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import com.heytap.cache.Logger;
import com.heytap.nearx.cloudconfig.CloudConfig;
import com.heytap.nearx.cloudconfig.api.ConfigEvent;
import com.heytap.nearx.cloudconfig.api.ConfigSourceObserver;
import com.heytap.nearx.cloudconfig.dispatch.Observable;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dispatches file changes reported by [FileStore] and [ManifestLoader]
 * to the listeners kept in fileListeners under the changed key.
 */
public final class FileObserver implements ConfigSourceObserver {

    /**
     * Kept from construction; none of the shown methods read it.
     */
    private final CloudConfig config;

    /**
     * Receives a debug line for each accepted file change.
     */
    private final Logger logger;

    /**
     * Last file accepted per key; a repeated report of an equal File for a key is ignored.
     */
    private final ConcurrentHashMap<String, File> fileCache;

    /**
     * Observable per key that receives each newly accepted file for that key.
     */
    private final ConcurrentHashMap<String, Observable<File>> fileListeners;

    /**
     * Callbacks are only installed here, so an event must pass through observe() before it can
     * deliver changes to listeners.
     */
    public final void observe(ConfigEvent<?> event) {

        // Fails fast on a null event; the message comes from the outer decode table.
        Intrinsics.checkParameterIsNotNull(event, decode(28, 36, 471));

        if (event instanceof FileStore) {
            // Kotlin-style lambda of arity two taking (key, file) and returning Unit.
            final class FileStoreCallback extends Lambda implements Function2 {
                private static short[] encodedChars = {8451, 8463, 8462, 8454, 8457, 8455, 8489, 8452, 74, 69, 64, 73, 1609, 1608, 1542, 1632, 1615, 1610, 1603, 1542, 1605, 1609, 1608, 1600, 1615, 1601, 1637, 1614, 1607, 1608, 1601, 1603, 1602, 1564, 1542, 7337, 7332, 7351, 7337, 7739, 7733, 7733};

                FileStoreCallback() {
                    super(2);
                }

                /**
                 * Arguments arrive untyped, so a non-String key or non-File value fails at the
                 * casts with ClassCastException.
                 */
                @Override
                public final Object invoke(Object rawKey, Object rawFile) {
                    String key = (String) rawKey;
                    File file = (File) rawFile;
                    Intrinsics.checkParameterIsNotNull(key, decode(0, 8, 8544));
                    Intrinsics.checkParameterIsNotNull(file, decode(8, 12, 44));
                    // Intrinsics.areEqual accepts a null cached entry, so the first report for a
                    // key always counts as a change and the later equality check goes through
                    // File.equals.
                    if (!Intrinsics.areEqual((File) getFileCache(FileObserver.this).get(key), file)) {
                        // The cache is updated before listeners run, so a listener that reads the
                        // cache sees the new file.
                        getFileCache(FileObserver.this).put(key, file);
                        ConcurrentHashMap listeners = getFileListeners(FileObserver.this);
                        // LinkedHashMap keeps the scan order of the matches.
                        Map matched = new LinkedHashMap();
                        Iterator iterator = listeners.entrySet().iterator();

                        // collect the listeners registered for the changed key, then notify them
                        Map.Entry entry;
                        // Scans every entry instead of doing a direct lookup; because
                        // ConcurrentHashMap keys are unique, at most one Observable matches.
                        while (iterator.hasNext()) {
                            entry = (Map.Entry) iterator.next();
                            if (Intrinsics.areEqual(entry.getKey(), key)) {
                                matched.put(entry.getKey(), entry.getValue());
                            }
                        }

                        iterator = matched.entrySet().iterator();

                        while (iterator.hasNext()) {
                            entry = (Map.Entry) iterator.next();
                            Observable listener = (Observable) entry.getValue();
                            // Emits the new File to the key's Observable; keys with no entry get
                            // only the log line.
                            listener.emit(file);
                        }

                        // The text is assembled from decoded pieces around the key and file; the
                        // outer decode supplies the tag.
                        Logger.debug(logger, FileObserver.decode(17, 28, 2243), new StringBuilder().append(decode(12, 35, 1574)).append(key).append(decode(35, 39, 7305)).append(file).append(decode(39, 42, 7707)).toString(), null, null, 12);
                    }

                    // Function2 must return a value, so the Kotlin Unit singleton is returned.
                    return Unit.INSTANCE;
                }

                /**
                 * Builds end - start chars by XOR-ing each table entry in [start, end) with key,
                 * e.g. decode(0, 8, …) yields 8 chars from entries 0–7 of this class's own table.
                 */
                private static String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int index = start; index < end; index++) {
                        chars[index - start] = (char) (encodedChars[index] ^ key);
                    }
                    return new String(chars);
                }
            }
            ((FileStore) event).setListener(new FileStoreCallback());
        }

        // Not an else branch: an event that is both types gets both callbacks, each set through
        // its own cast.
        if (event instanceof ManifestLoader) {
            // Same change-and-emit logic as the FileStore callback; only its decode table and keys
            // differ.
            final class ManifestLoaderCallback extends Lambda implements Function2 {
                private static short[] encodedChars = {7183, 7171, 7170, 7178, 7173, 7179, 7205, 7176, 9326, 9313, 9316, 9325, 9168, 9169, 9119, 9209, 9174, 9171, 9178, 9119, 9180, 9168, 9169, 9177, 9174, 9176, 9212, 9175, 9182, 9169, 9176, 9178, 9179, 9093, 9119, 891, 886, 869, 891, 5993, 5991, 5991};

                ManifestLoaderCallback() {
                    super(2);
                }

                @Override
                public final Object invoke(Object rawKey, Object rawFile) {
                    String key = (String) rawKey;
                    File file = (File) rawFile;
                    Intrinsics.checkParameterIsNotNull(key, decode(0, 8, 7276));
                    Intrinsics.checkParameterIsNotNull(file, decode(8, 12, 9224));
                    // The same dedup rule applies, sharing fileCache with the FileStore path, so a
                    // file already seen through one source is not re-emitted through the other.
                    if (!Intrinsics.areEqual((File) getFileCache(FileObserver.this).get(key), file)) {
                        getFileCache(FileObserver.this).put(key, file);
                        ConcurrentHashMap listeners = getFileListeners(FileObserver.this);
                        Map matched = new LinkedHashMap();
                        Iterator iterator = listeners.entrySet().iterator();

                        // collect the listeners registered for the changed key, then notify them
                        Map.Entry entry;
                        while (iterator.hasNext()) {
                            entry = (Map.Entry) iterator.next();
                            if (Intrinsics.areEqual(entry.getKey(), key)) {
                                matched.put(entry.getKey(), entry.getValue());
                            }
                        }

                        iterator = matched.entrySet().iterator();

                        while (iterator.hasNext()) {
                            entry = (Map.Entry) iterator.next();
                            Observable listener = (Observable) entry.getValue();
                            listener.emit(file);
                        }

                        Logger.debug(logger, FileObserver.decode(17, 28, 2243), new StringBuilder().append(decode(12, 35, 9151)).append(key).append(decode(35, 39, 859)).append(file).append(decode(39, 42, 5961)).toString(), null, null, 12);
                    }

                    return Unit.INSTANCE;
                }

                /**
                 * Reads this class's table, so its indices must not be mixed with other tables.
                 */
                private static String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int index = start; index < end; index++) {
                        chars[index - start] = (char) (encodedChars[index] ^ key);
                    }
                    return new String(chars);
                }
            }
            ((ManifestLoader) event).setListener(new ManifestLoaderCallback());
        }

    }

    /**
     * Both maps start empty.
     */
    public FileObserver(CloudConfig config, Logger logger) {
        super();
        // Rejects null arguments before any field is set.
        Intrinsics.checkParameterIsNotNull(config, decode(0, 11, 5969));
        Intrinsics.checkParameterIsNotNull(logger, decode(11, 17, 1876));
        this.config = config;
        this.logger = logger;
        this.fileCache = new ConcurrentHashMap();
        this.fileListeners = new ConcurrentHashMap();
    }

    /**
     * Static accessors let the local callback classes reach this instance's private maps; they
     * return the live maps, not copies.
     */
    public static final ConcurrentHashMap getFileListeners(FileObserver observer) {
        return observer.fileListeners;
    }

    public static final ConcurrentHashMap getFileCache(FileObserver observer) {
        return observer.fileCache;

    }

    /**
     * XOR decoder over the outer table, also called by the callbacks for the log tag at indices
     * 17–28.
     */
    private static final String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = start; index < end; index++) {
            chars[index - start] = (char) (encodedChars[index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Shared by the constructor checks, the null check in observe() and the callbacks' log tag.
     */
    private static short[] encodedChars = {5938, 5949, 5950, 5924, 5941, 5938, 5950, 5951, 5943, 5944, 5942, 1848, 1851, 1843, 1843, 1841, 1830, 2181, 2218, 2223, 2214, 2192, 2214, 2225, 2229, 2218, 2208, 2214, 423, 421, 440, 417, 446, 435, 434, 421};
}

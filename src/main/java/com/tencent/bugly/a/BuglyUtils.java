/*
 * Static helpers used across the library: log-time formatting, day boundaries, system properties,
 * stack traces, parcel round trips for maps and Parcelables, file reading and zipping, and a byte
 * pipeline that pairs compression with a cipher made by ReportPacker. Most helpers catch every
 * Throwable, log it through Logger.warnWithStack, print the stack only when that call returns
 * false, and return null. Callers must therefore treat null as failure.
 */
package com.tencent.bugly.a;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.tencent.bugly.database.Logger;
import com.tencent.bugly.database.ReportPacker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The library's shared helpers: time, text, parcel, compression and cipher steps.
 */
public final class BuglyUtils {
    /** The current time as a log line prefix. */
    public static String formatNow() {
        // Creates a new formatter on each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    public static boolean isEmpty(String text) {
        // Whitespace-only text counts as empty, for example "  ".
        return text == null || text.trim().length() == 0;
    }

    /** The start of today, local time. */
    public static long getDayStart() {
        // Clears the time fields of the current local time in the default time zone. For example,
        // 15:42:07.310 becomes 00:00:00.000 on the same day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static void sleep(long millis) {
        SystemClock.sleep(millis);
    }

    /** A system property, or the default when it is unset. */
    public static String getSystemProperty(String key, String dflt) {
        String value = System.getProperty(key);
        // Blank values also fall back to the default, under the isEmpty rule.
        return isEmpty(value) ? dflt : value;
    }

    private static Compressor compressor(int zipType) {
        // Type 2 picks gzip; any other value picks zip. The -1 pass-through is handled by the
        // callers before this is reached.
        return zipType == 2 ? new GzipCompressor() : new ZipCompressor();
    }

    public static byte[] compress(byte[] data, int zipType) {
        // -1 means no compression, so the input is returned unchanged; null input is also returned
        // unchanged.
        if (data == null || zipType == -1) {
            return data;
        }
        try {
            return compressor(zipType).compress(data);
        } catch (Throwable e) {
            if (!Logger.warnWithStack(e)) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static byte[] decompress(byte[] data, int zipType) {
        if (data == null || zipType == -1) {
            return data;
        }
        try {
            return compressor(zipType).decompress(data);
        } catch (Throwable e) {
            if (!Logger.warnWithStack(e)) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /** Compresses, then encrypts with the key. */
    public static byte[] compressAndEncrypt(byte[] data, int zipType, int encryptType, String key) {
        try {
            SymmetricCipher cipher = ReportPacker.createProtocol(encryptType);
            cipher.setKey(key);
            // Data is compressed before encryption, and decryptAndDecompress undoes the steps in
            // reverse order. Both sides must pass the same zipType, encryptType and key.
            return cipher.encrypt(compress(data, zipType));
        } catch (Throwable e) {
            if (!Logger.warnWithStack(e)) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /** Decrypts with the key, then decompresses. */
    public static byte[] decryptAndDecompress(byte[] data, int zipType, int encryptType, String key) {
        try {
            SymmetricCipher cipher = ReportPacker.createProtocol(encryptType);
            cipher.setKey(key);
            return decompress(cipher.decrypt(data), zipType);
        } catch (Throwable e) {
            if (!Logger.warnWithStack(e)) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /** Up to maxLength chars of a text file, its end when fromEnd is set. */
    public static String readText(File file, int maxLength, boolean fromEnd) {
        if (file == null || !file.exists()) {
            return null;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long length = in.length();
            // maxLength counts bytes, not chars. For a 1000-byte file and maxLength 300, fromEnd
            // reads bytes 700 to 999; otherwise bytes 0 to 299 are read. A file shorter than
            // maxLength is read whole.
            long start = fromEnd && length > maxLength ? length - maxLength : 0;
            byte[] bytes = new byte[(int) Math.min(length - start, maxLength)];
            in.seek(start);
            in.readFully(bytes);
            return new String(bytes, "UTF-8");
        } catch (Throwable e) {
            if (!Logger.warnWithStack(e)) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /** Zips text as one entry; also written to target when one is given. */
    public static byte[] zipText(File target, String text, String entryName) {
        if (text == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry(entryName));
            zip.write(text.getBytes("UTF-8"));
            zip.closeEntry();
            // Closing the zip stream writes the archive's closing directory, so the bytes are
            // complete only after this line.
            zip.close();
            byte[] zipped = bytes.toByteArray();
            if (target != null) {
                // A failure writing the target sends the whole call to the catch block and returns
                // null, even though the zipped bytes were already built.
                try (FileOutputStream out = new FileOutputStream(target)) {
                    out.write(zipped);
                }
            }
            return zipped;
        } catch (Throwable e) {
            if (!Logger.warnWithStack(e)) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static void writeMap(Parcel parcel, Map<String, String> map) {
        if (map == null) {
            // A null map is written as a null bundle, and readMap returns null for it. Null and
            // empty maps therefore stay distinct across the round trip.
            parcel.writeBundle(null);
            return;
        }
        android.os.Bundle bundle = new android.os.Bundle();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        parcel.writeBundle(bundle);
    }

    public static Map<String, String> readMap(Parcel parcel) {
        android.os.Bundle bundle = parcel.readBundle(BuglyUtils.class.getClassLoader());
        if (bundle == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (String key : bundle.keySet()) {
            map.put(key, bundle.getString(key));
        }
        return map;
    }

    public static byte[] parcelableToBytes(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            // recycle in finally returns the parcel to the pool even if writeToParcel throws. That
            // exception is not caught here.
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static <T> T parseParcelable(byte[] data, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the position at the end, so it must be rewound before the creator
            // reads.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } catch (Throwable e) {
            if (!Logger.warnWithStack(e)) {
                e.printStackTrace();
            }
            // Null data also lands here, because data.length throws inside the try.
            return null;
        } finally {
            parcel.recycle();
        }
    }

    public static String getStackTraceString(Throwable throwable) {
        StringWriter text = new StringWriter();
        // Captures the full trace text, causes included, as printStackTrace prints it.
        throwable.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}

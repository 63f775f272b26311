/*
 * Reads and writes the crash module's files. buildReport stores a report as one JSON object with
 * four keys, and loadReport reads it back into a CrashRecord. appendEventLog appends timestamped
 * lines to the storage location from AppDirs, and the delete helpers remove single files and whole
 * trees. Key names and separators come from decode, and every write goes through writeFile.
 */
package com.bytedance.tea.crash.device2;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import com.bytedance.tea.crash.device.CrashRecord;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileUtils {
    /**
     * Any failure gives a null result instead of an exception, including a missing file or a null
     * path (readFileText returns null and the JSONObject constructor rejects it); absent keys fall
     * back to the opt defaults, with the crashed flag defaulting to false.
     */
    public static CrashRecord loadReport(String reportPath) {
        try {
            String rawReport = readFileText(reportPath);
            JSONObject reportJson = new JSONObject(rawReport);
            CrashRecord report = new CrashRecord();
            report.setProcessName(reportJson.optString(decode(11, 14, 435)));
            report.setExtraJson(reportJson.optJSONObject(decode(14, 18, 4875)));
            report.setVersionName(reportJson.optString(decode(18, 27, 5562)));
            report.setCrashed(reportJson.optBoolean(decode(27, 34, 3148), false));
            return report;
        } catch (Throwable e) {
            return null;
        }
    }

    public static String createReport(@NonNull File reportDir, @NonNull String reportFile,
                                             @NonNull String content, JSONObject extraInfo, boolean isCrashed) {
        return buildReport(reportDir, reportFile, content, extraInfo, isCrashed);
    }

    private static String buildReport(@NonNull File reportDir, @NonNull String reportFile, @NonNull String content,
                                      JSONObject extraInfo, boolean isCrashed) {
        if (!reportDir.exists()) {
            reportDir.mkdirs();
        }
        File report = new File(reportDir, reportFile);
        JSONObject reportJson = new JSONObject();
        try {
            reportJson.put(decode(34, 37, 6875), content);
            reportJson.put(decode(37, 41, 6510), extraInfo);
            reportJson.put(decode(41, 50, 526), "");
            reportJson.put(decode(50, 57, 6218), isCrashed);

            // The file is overwritten, not appended, so writing the same reportFile name twice
            // keeps only the later report; the absolute path is returned even when the put or the
            // write failed.
            writeFile(report, reportJson.toString(), false);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return report.getAbsolutePath();
    }

    public static void appendEventLog(@NonNull Context context, String event, String label) {
        try {
            StringBuilder builder = new StringBuilder();
            // Each entry is the current time in milliseconds, then the event and label, with
            // decoded separators and a decoded terminator; a null event or label is replaced by a
            // fixed decoded placeholder, so every entry has the same number of fields.
            builder.append(System.currentTimeMillis())
                    .append(decode(0, 1, 2997))
                    .append(event == null ? decode(1, 5, 9803) : event)
                    .append(decode(5, 6, 4789))
                    .append(label == null ? decode(6, 10, 1048) : label)
                    .append(decode(10, 11, 3370));
            // Opened in append mode, so entries accumulate across calls in the same storage file.
            writeFile(AppDirs.getStorageDir(context), builder.toString(), true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Nullable
    public static String[] readHeaderFields(String file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)), 1000);
            // Only the first line is read; for an empty file readLine returns null, indexOf then
            // throws, and the method logs and returns null.
            String content = reader.readLine();
            int pos = content.indexOf(decode(57, 58, 4244));
            // Leading text is dropped only when the marker is found after position 0, and the cut
            // skips two characters past the marker's start.
            if (pos > 0) {
                content = content.substring(pos + 2);
            }
            return content.split(decode(58, 59, 4900));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(reader);
        }
        return null;
    }

    public static boolean deleteFile(File file) {
        return file.exists() && file.delete();
    }

    public static boolean deleteFile(String file) {
        if (TextUtils.isEmpty(file)) {
            return false;
        }
        File f = new File(file);
        return f.exists() && f.delete();
    }

    /**
     * Children are removed before the directory itself, because File.delete fails on a non-empty
     * directory; the result is false if any single deletion fails, and true for a path that is
     * neither a file nor a directory.
     */
    public static boolean deleteRecursively(@NonNull File file) {
        boolean success = true;
        if (file.isFile()) {
            success &= deleteFile(file);
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (null != files) {
                for (int i = 0; i < files.length; i++) {
                    success &= files[i].isFile() ? deleteFile(files[i]) : deleteRecursively(files[i]);
                }
            }
            success &= deleteFile(file);
        }
        return success;
    }

    private static void writeFile(File file, String content, boolean append) throws IOException {
        // Null or empty content writes nothing and creates no file, not even an empty one.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        file.getParentFile().mkdirs();
        OutputStream os = null;
        try {
            os = new FileOutputStream(file, append);
            os.write(content.getBytes());
            os.flush();
        } finally {
            IoUtil.closeQuietly(os);
        }
    }

    private static String readFileText(String textPath) throws IOException {
        if (TextUtils.isEmpty(textPath)) {
            return null;
        }
        File textFile = new File(textPath);
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader(new FileReader(textFile));
            String line;
            // readLine strips line terminators and they are not added back, so a multi-line file
            // comes back as one joined string.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } finally {
            IoUtil.closeQuietly(reader);
        }

        return builder.toString();
    }

    private static short[] strings = {
            2965, 9765, 9790, 9767, 9767, 4757, 1142, 1133, 1140, 1140, 3360, 454, 449, 479,
            4969, 4964, 4975, 4978, 5598, 5583, 5591, 5578, 5605, 5596, 5587, 5590, 5599, 3113, 3106, 3119, 3134, 3125, 3132, 3128, 6830, 6825, 6839,
            6412, 6401, 6410, 6423, 618, 635, 611, 638,
            593, 616, 615, 610, 619, 6191, 6180, 6185, 6200, 6195, 6202, 6206, 4285, 4868
    };

    /**
     * Entries start to end-1 of this file's strings table, each XORed with key.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (strings[start + i] ^ key);
        }
        return new String(chars);
    }
}

// Stand-in for the log-upload SDK (com.nearme.log.b): file logger plus trace-config check and zip upload to a
// server named by the system property "nearme.log.server" (none set: uploads fail).
package com.nearme.log;

import android.content.Context;
import android.util.Log;


import com.nearme.log.f.c.e;
import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class b {
    private static b instance;
    private final Builder cfg;
    private final Writer writer = new Writer();
    private e uploadListener;

    private b(Builder cfg) {
        this.cfg = cfg;
    }

    public static Builder d() {
        return new Builder();
    }

    /** Returns the logger built last, or null. */
    public static b b() {
        return instance;
    }

    public Writer a() {
        return writer;
    }

    public void a(e listener) {
        this.uploadListener = listener;
    }

    private static String server() {
        return System.getProperty("nearme.log.server", "");
    }

    /** Asks the server for the trace configuration of this app and hands it to the callback. */
    public void a(String business, String name, com.nearme.log.f.c.c callback) {
        if (server().isEmpty()) {
            callback.a("no log server");
            return;
        }
        try {
            UserTraceConfigDto dto = cfg.uploader.b(server() + "/trace/config?business=" + business + "&name=" + name
                    + "&pkg=" + cfg.pkgName);
            if (dto == null) {
                callback.a("no trace config");
            } else {
                callback.a(dto);
            }
        } catch (Exception ex) {
            callback.a(String.valueOf(ex.getMessage()));
        }
    }

    /** Zips the log files written between begin and end and uploads them. */
    public void a(String type, String traceId, long begin, long end, boolean enabled, String name) {
        e listener = uploadListener;
        try {
            File dir = new File(cfg.logDir);
            File zip = new File(cfg.uploadDir.isEmpty() ? cfg.logDir : cfg.uploadDir, traceId + ".zip");
            zip.getParentFile().mkdirs();
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                File[] files = dir.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    long modified = files[i].lastModified();
                    if (!files[i].isFile() || files[i].equals(zip) || (end > 0 && (modified < begin || modified > end))) {
                        continue;
                    }
                    out.putNextEntry(new ZipEntry(files[i].getName()));
                    try (InputStream in = new FileInputStream(files[i])) {
                        copy(in, out);
                    }
                    out.closeEntry();
                }
            }
            com.nearme.log.f.b result = cfg.uploader.a(server() + "/trace/upload?type=" + type + "&traceId=" + traceId
                    + "&name=" + name, zip);
            zip.delete();
            if (listener == null) {
                return;
            }
            if (result != null && result.a == 200) {
                listener.a();
            } else {
                listener.a("upload failed: " + (result == null ? "no response" : String.valueOf(result.a)));
            }
        } catch (Exception ex) {
            if (listener != null) {
                listener.a(String.valueOf(ex.getMessage()));
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    /** Writes log lines to logcat and, when a log folder is set, to a daily file. */
    public final class Writer {
        public void a(String tag, String msg, boolean flush) {
            write(Log.VERBOSE, tag, msg);
        }

        public void b(String tag, String msg, boolean flush) {
            write(Log.VERBOSE, tag, msg);
        }

        public void c(String tag, String msg, boolean flush) {
            write(Log.DEBUG, tag, msg);
        }

        public void d(String tag, String msg, boolean flush) {
            write(Log.INFO, tag, msg);
        }

        public void e(String tag, String msg, boolean flush) {
            write(Log.ERROR, tag, msg);
        }

        private synchronized void write(int level, String tag, String msg) {
            Log.println(level, tag, msg);
            if (cfg.logDir == null || cfg.logDir.isEmpty()) {
                return;
            }
            File dir = new File(cfg.logDir);
            dir.mkdirs();
            File file = new File(dir, cfg.prefix + (System.currentTimeMillis() / 86400000L) + ".log");
            try (FileWriter out = new FileWriter(file, true)) {
                out.write(level + " " + tag + " " + msg + "\n");
            } catch (Exception ignored) {
            }
        }
    }

    public static final class Builder {
        com.nearme.log.f.a uploader;
        String prefix = "";
        String logDir = "";
        String uploadDir = "";
        int expireDays;
        int fileLevel;
        int flushLevel;
        String pkgName = "";
        c.a imei;
        c.b openIds;

        public Builder a(com.nearme.log.f.a uploader) { this.uploader = uploader; return this; }
        public Builder d(String prefix) { this.prefix = prefix; return this; }
        public Builder c(String logDir) { this.logDir = logDir; return this; }
        public Builder b(String uploadDir) { this.uploadDir = uploadDir; return this; }
        public Builder c(int expireDays) { this.expireDays = expireDays; return this; }
        public Builder a(int fileLevel) { this.fileLevel = fileLevel; return this; }
        public Builder b(int flushLevel) { this.flushLevel = flushLevel; return this; }
        public Builder a(String pkgName) { this.pkgName = pkgName; return this; }
        public Builder a(c.a imei) { this.imei = imei; return this; }
        public Builder a(c.b openIds) { this.openIds = openIds; return this; }

        public b a(Context context) {
            instance = new b(this);
            return instance;
        }
    }
}

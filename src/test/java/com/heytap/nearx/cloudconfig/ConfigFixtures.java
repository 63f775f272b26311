/*
 * Builds config inputs for the cloud-config tests. database writes rows into a new SQLite file
 * holding a CoreEntity table with twenty text columns, and returns the file's bytes. asset puts a
 * one-line header in front of such bytes: config id, type, version and the MD5 of key plus data.
 * withAssets zips named contents under assets/ and returns a context whose getAssets reads that
 * zip. Tests chain the three: database output goes into asset, and asset output goes into
 * withAssets.
 */
package com.heytap.nearx.cloudconfig;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds config data for tests: database configs, signed built-in assets, and a context serving
 * them as the app's assets.
 */
public final class ConfigFixtures {
    /**
     * The key that tests both sign assets with and set as the cloudconfig.signature.key property,
     * so that the two match.
     */
    public static final String KEY = "test-signing-key";

    private ConfigFixtures() {
    }

    /** A database config whose rows hold the given data1.. columns. */
    public static byte[] database(File dir, String[]... rows) throws Exception {
        File file = File.createTempFile("config", ".db", dir);
        // Only the unique name is kept. The empty placeholder file is removed so that SQLite
        // creates the database file itself.
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        StringBuilder columns = new StringBuilder("_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 1; i <= 20; i++) {
            columns.append(", data").append(i).append(" TEXT");
        }
        db.execSQL("CREATE TABLE CoreEntity (" + columns + ")");
        for (String[] row : rows) {
            android.content.ContentValues values = new android.content.ContentValues();
            for (int i = 1; i <= 20; i++) {
                // Short rows are padded with empty strings. For example, {"50", "60000", "100"}
                // fills data1 to data3, and data4 to data20 get "". Values past the twentieth are
                // ignored.
                values.put("data" + i, i <= row.length ? row[i - 1] : "");
            }
            db.insert("CoreEntity", null, values);
        }
        db.close();
        // The bytes are read after close, so the file on disk is complete.
        return Files.readAllBytes(file.toPath());
    }

    public static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // Masking to 0..255 gives exactly two lowercase hex digits per byte, which is 32
            // characters for the 16-byte digest.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** A built-in config asset signed with the given key. */
    public static byte[] asset(String configId, int type, int version, byte[] data, String key) throws Exception {
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        // The signature covers the key bytes followed by the data. The data itself is stored
        // unchanged after the header.
        signed.write(key.getBytes(StandardCharsets.UTF_8));
        signed.write(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For example, id DetectorConfigService, type 1 and version 3 give a header of
        // "DetectorConfigService,1,3," then 32 hex digits and a newline.
        out.write((configId + "," + type + "," + version + "," + md5(signed.toByteArray()) + "\n")
                .getBytes(StandardCharsets.UTF_8));
        out.write(data);
        return out.toByteArray();
    }

    /** The context with the given files as its assets. */
    public static Context withAssets(Context base, File dir, String[] names, byte[][] contents) throws Exception {
        File zip = File.createTempFile("assets", ".zip", dir);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < names.length; i++) {
                out.putNextEntry(new ZipEntry("assets/" + names[i]));
                out.write(contents[i]);
                out.closeEntry();
            }
        }
        // The no-argument constructor and addAssetPath are reached by reflection. Pointing the
        // manager at the zip makes its assets/ entries readable by name.
        AssetManager assets = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getPath());
        // Only getAssets is replaced. Every other call goes to the base context.
        return new ContextWrapper(base) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }
}

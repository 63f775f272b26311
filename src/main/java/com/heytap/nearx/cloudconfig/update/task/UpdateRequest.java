/*
 * Fetches one config version over HTTP and turns it into a LoadTask. It marks the config code in
 * the shared VersionChecker and sends a request to the item's url with a productId header. It then
 * requires status 200, compares the body's md5 when the item carries one, and writes the body to a
 * download path from the cache. Any exception is added to the record and gives an unsuccessful
 * task with an empty result.
 */
package com.heytap.nearx.cloudconfig.update.task;

import com.heytap.nearx.cloudconfig.bean.ConfigEntry;
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem;
import com.heytap.nearx.cloudconfig.cache.ConfigRecord;
import com.heytap.nearx.cloudconfig.update.CloudConfigCache;
import com.heytap.nearx.http.HttpExecutor;
import com.heytap.nearx.http.HttpRequest;
import com.heytap.nearx.http.HttpResponse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * Downloads the new version of one config that an update check named, and checks its md5.
 */
public final class UpdateRequest {
    private final CloudConfigCache store;
    private final HttpExecutor http;
    private final ConfigRecord record;
    private final UpdateConfigItem item;
    private final String productId;

    public UpdateRequest(CloudConfigCache store, HttpExecutor http, ConfigRecord record, UpdateConfigItem item,
            String productId) {
        this.store = store;
        this.http = http;
        this.record = record;
        this.item = item;
        this.productId = productId;
    }

    public LoadTask execute() {
        String code = item.getConfig_code();
        // A null type or version falls back to 0, so the entry and the file path still get a
        // number.
        int type = item.getType() == null ? 0 : item.getType();
        int version = item.getVersion() == null ? 0 : item.getVersion();
        ConfigEntry entry = new ConfigEntry(code, type, version);
        VersionChecker checker = VersionChecker.VersionCheckerInstance.getInstance();
        // The result of start is not checked, so the download proceeds even if the code is already
        // marked.
        checker.start(code);
        try {
            HttpResponse response = http.execute(new HttpRequest.Builder().setUrl(item.getUrl())
                    .addHeader("productId", productId).setTimeouts(10000, 10000, -1).build());
            if (!response.isSuccessful()) {
                throw new IOException("download of " + code + " answered " + response.getCode());
            }
            byte[] data = response.getBody();
            // A null or empty md5 skips the check, and the comparison ignores case.
            if (item.getMd5() != null && !item.getMd5().isEmpty() && !item.getMd5().equalsIgnoreCase(md5(data))) {
                throw new IOException("download of " + code + " does not match its md5");
            }
            File file = new File(store.resolvePath(code, version, 0, "download"));
            Files.write(file.toPath(), data);
            return new LoadTask(true, entry, file.getAbsolutePath());
        } catch (Exception e) {
            record.addError(e);
            return new LoadTask(false, entry, "");
        } finally {
            // Runs on both success and failure, so the code does not stay marked after this call.
            checker.finish(code);
        }
    }

    /**
     * Each digest byte is masked to 0..255 and printed as two lowercase hex digits, so byte -1
     * gives "ff" and the 16-byte digest becomes 32 characters.
     */
    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}

/*
 * Turns one asset stream into a LoadTask. It reads the whole stream, closing it, and splits off
 * the header line. It then checks the signature over key plus data. On success it sets the config
 * type on the bean found by id and writes the data to a path from the cache's resolver.
 */
package com.heytap.nearx.cloudconfig.update.task;

import com.heytap.nearx.cloudconfig.bean.ConfigBean;
import com.heytap.nearx.cloudconfig.bean.ConfigEntry;
import com.heytap.nearx.cloudconfig.update.CloudConfigCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import kotlin.jvm.functions.Function1;

/**
 * Reads a config the app ships in its assets. An asset is one header line,
 * "configId,type,version,signature", then the config's data; the signature is the hex md5 of the
 * signing key followed by the data, so only assets signed with the key are taken.
 */
public final class AssetLoader {
    private final CloudConfigCache store;
    private final InputStream stream;
    private final String key;
    private final Function1<String, ConfigBean> beanLookup;

    public AssetLoader(CloudConfigCache store, InputStream stream, String key, Function1<String, ConfigBean> beanLookup) {
        this.store = store;
        this.stream = stream;
        this.key = key;
        this.beanLookup = beanLookup;
    }

    public LoadTask process() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = stream) {
            in.transferTo(bytes);
        }
        byte[] all = bytes.toByteArray();
        int end = 0;
        // Stops at the first newline. With none, end equals the length, so the whole asset is the
        // header and the data is empty.
        while (end < all.length && all[end] != '\n') {
            end++;
        }
        String[] header = new String(all, 0, end, StandardCharsets.UTF_8).trim().split(",");
        // Math.min keeps the copy start in bounds when there is no newline.
        byte[] data = Arrays.copyOfRange(all, Math.min(end + 1, all.length), all.length);
        // Fewer than three header fields or a non-numeric type or version throws here, before any
        // signature check.
        ConfigEntry entry = new ConfigEntry(header[0], Integer.parseInt(header[1]), Integer.parseInt(header[2]));
        // Key bytes come first and data last; the key's length is the total minus the data length.
        byte[] signed = new byte[key.getBytes(StandardCharsets.UTF_8).length + data.length];
        System.arraycopy(key.getBytes(StandardCharsets.UTF_8), 0, signed, 0, signed.length - data.length);
        System.arraycopy(data, 0, signed, signed.length - data.length, data.length);
        // A missing fourth field or a hash that differs, ignoring case, gives an unsuccessful task
        // with an empty result, and nothing is written.
        if (header.length < 4 || !header[3].equalsIgnoreCase(UpdateRequest.md5(signed))) {
            return new LoadTask(false, entry, "");
        }
        beanLookup.invoke(entry.getConfigId()).setConfigType(entry.getConfigType());
        File file = new File(store.resolvePath(entry.getConfigId(), entry.getVersion(), 0, "asset"));
        Files.write(file.toPath(), data);
        return new LoadTask(true, entry, file.getAbsolutePath());
    }
}

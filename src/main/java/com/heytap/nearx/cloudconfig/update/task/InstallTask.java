/*
 * Template for installing a loaded version. process checks the LoadTask, resolves a target from
 * the store by id, version and type, creates its parent directory, and lets the subclass's install
 * place the data. On success it deletes the loaded file and sets result code 4 with the target
 * path on the record. An IOException or RuntimeException from any step is added to the record, and
 * the call returns false.
 */
package com.heytap.nearx.cloudconfig.update.task;

import com.heytap.nearx.cloudconfig.api.ConfigFileStore;
import com.heytap.nearx.cloudconfig.bean.ConfigEntry;
import com.heytap.nearx.cloudconfig.cache.ConfigRecord;

import java.io.File;
import java.io.IOException;

/**
 * Puts a loaded config version where configs of its type are kept, and tells the record.
 */
abstract class InstallTask {
    private final ConfigFileStore store;
    private final LoadTask loadTask;
    private final ConfigRecord record;

    InstallTask(ConfigFileStore store, LoadTask loadTask, ConfigRecord record) {
        this.store = store;
        this.loadTask = loadTask;
        this.record = record;
    }

    abstract void install(File loaded, File target) throws IOException;

    public final boolean process() {
        ConfigEntry entry = loadTask.getConfigEntry();
        // Failed or entry-less loads return false without touching the record.
        if (!loadTask.isSuccess() || entry == null) {
            return false;
        }
        File loaded = new File(loadTask.getResult());
        File target = new File(ConfigFileStore.DefaultImpls.resolvePath(store, entry.getConfigId(), entry.getVersion(),
                entry.getConfigType(), null, 8));
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            install(loaded, target);
            // The loaded file is removed only after install succeeds, so a failure leaves it in
            // place.
            loaded.delete();
            if (record != null) {
                record.setResultCode(4, target.getAbsolutePath());
            }
            return true;
        } catch (IOException | RuntimeException e) {
            if (record != null) {
                record.addError(e);
            }
            return false;
        }
    }

    /**
     * Replaces the destination if it already exists.
     */
    static void copy(File from, File to) throws IOException {
        java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}

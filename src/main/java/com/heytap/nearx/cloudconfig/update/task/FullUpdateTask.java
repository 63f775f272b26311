/*
 * Creates the target directory and unpacks the loaded zip into it, passing the record to the unzip
 * helper. A false result becomes an IOException, so InstallTask.process records the error and
 * reports failure.
 */
package com.heytap.nearx.cloudconfig.update.task;

import com.heytap.nearx.cloudconfig.api.ConfigFileStore;
import com.heytap.nearx.cloudconfig.cache.ConfigRecord;
import com.heytap.nearx.cloudconfig.system.CloudUtils;

import java.io.File;
import java.io.IOException;

/**
 * Installs a plugin config (type 3): a zip unpacked into its own directory.
 */
public final class FullUpdateTask extends InstallTask {
    /**
     * Kept here as well because the base class's record field is private.
     */
    private final ConfigRecord record;

    public FullUpdateTask(ConfigFileStore store, LoadTask loadTask, ConfigRecord record) {
        super(store, loadTask, record);
        this.record = record;
    }

    @Override
    void install(File loaded, File target) throws IOException {
        target.mkdirs();
        if (!CloudUtils.unzip(loaded, target, record)) {
            throw new IOException("cannot unzip " + loaded);
        }
    }
}

package com.heytap.nearx.cloudconfig.update.task;

import com.heytap.nearx.cloudconfig.api.ConfigFileStore;
import com.heytap.nearx.cloudconfig.cache.ConfigRecord;

import java.io.File;
import java.io.IOException;

/**
 * Installs a file config (type 2), replacing the file of the same version.
 */
public final class DeleteHandler extends InstallTask {
    public DeleteHandler(ConfigFileStore store, LoadTask loadTask, ConfigRecord record) {
        super(store, loadTask, record);
    }

    @Override
    void install(File loaded, File target) throws IOException {
        target.delete();
        copy(loaded, target);
    }
}

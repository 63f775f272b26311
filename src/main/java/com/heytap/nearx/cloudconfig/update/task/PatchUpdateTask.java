/*
 * Copies the loaded file onto the resolved target, replacing any file there. Directory creation,
 * cleanup and record updates come from InstallTask.process.
 */
package com.heytap.nearx.cloudconfig.update.task;

import com.heytap.nearx.cloudconfig.api.ConfigFileStore;
import com.heytap.nearx.cloudconfig.cache.ConfigRecord;

import java.io.File;
import java.io.IOException;

/**
 * Installs a database config (type 1) among the app's databases.
 */
public final class PatchUpdateTask extends InstallTask {
    public PatchUpdateTask(ConfigFileStore store, LoadTask loadTask, ConfigRecord record) {
        super(store, loadTask, record);
    }

    @Override
    void install(File loaded, File target) throws IOException {
        copy(loaded, target);
    }
}

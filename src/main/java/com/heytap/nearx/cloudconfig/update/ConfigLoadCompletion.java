/*
 * Collects the id of every loaded config, in list order, and passes that list with the task's
 * context to the task's manager as a single update request. It extends Kotlin's Lambda with arity
 * 0 so it can be handed over as a no-argument function.
 */
package com.heytap.nearx.cloudconfig.update;

import com.heytap.nearx.cloudconfig.bean.ConfigEntry;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Called back once the app has taken the loaded configs: asks the server for newer versions.
 */
final class ConfigLoadCompletion extends Lambda<Unit> implements Function0<Unit> {
    private final List<ConfigEntry> configs;
    private final ConfigLoadTask task;

    ConfigLoadCompletion(List<ConfigEntry> configs, ConfigLoadTask task) {
        super(0);
        this.configs = configs;
        this.task = task;
    }

    @Override
    public Unit invoke() {
        // An empty configs list still calls requestUpdate, just with an empty id list.
        List<String> ids = new ArrayList<>();
        for (ConfigEntry entry : configs) {
            ids.add(entry.getConfigId());
        }
        task.manager.requestUpdate(task.context, ids);
        return Unit.INSTANCE;
    }
}

/*
 * Runnable that ConfigManager.syncConfigs posts, which syncs on the dispatcher thread in a fixed
 * order. It registers the names with the scheduler, loads the asset configs and gives them to the
 * scheduler as local configs. It then lists the stored configs and passes them to the callback
 * along with a ConfigLoadCompletion.
 */
package com.heytap.nearx.cloudconfig.update;

import kotlin.jvm.functions.Function2;

import android.content.Context;

import java.util.List;

final class ConfigLoadTask
implements Runnable {
    final ConfigManager manager;
    final List names;
    final Context context;
    final List assets;
    final Function2 callback;

    @Override
    public final void run() {
        ConfigManager.getUpdateScheduler(this.manager).addKeys(this.names);
        List list = ConfigManager.loadConfigs(this.manager, this.context, this.assets);
        ConfigManager.getUpdateScheduler(this.manager).addLocalConfigs(list);
        List list2 = ConfigManager.fetchConfigList(this.manager);
        this.callback.invoke(list2, new ConfigLoadCompletion(list2, this));
    }

    ConfigLoadTask(ConfigManager configManager, List list, Context context, List list2, Function2 callback) {
        this.manager = configManager;
        this.names = list;
        this.context = context;
        this.assets = list2;
        this.callback = callback;
    }
}

package com.heytap.nearx.cloudconfig.update;

import android.content.Context;

import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem;
import com.heytap.nearx.cloudconfig.cache.ConfigRecord;

import java.util.Map;

/**
 * What the update worker asks of its owner: a record per update, and where errors and events go.
 */
public interface ConfigLookup {
    ConfigRecord buildUpdateTask(UpdateConfigItem item);

    void handleError(String message, Throwable throwable);

    void recordCustomEvent(Context context, String categoryId, String eventId, Map<String, String> map);
}

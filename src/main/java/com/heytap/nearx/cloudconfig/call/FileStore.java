/*
 * Tracks the single file behind one config and hands it to a listener that takes the config name
 * and the file. setListener installs a new callback and fires it at once when the config is ready
 * or updated. onConfigChanged refreshes the file from the ConfigBean's path and notifies. getFiles
 * resyncs the cached file with the config's current path before returning it as a one-element
 * list.
 */
package com.heytap.nearx.cloudconfig.call;

import com.heytap.nearx.cloudconfig.api.ConfigEvent;
import com.heytap.nearx.cloudconfig.bean.ConfigBean;
import com.heytap.nearx.cloudconfig.bean.ConfigStatus;
import com.heytap.nearx.cloudconfig.bean.ManifestRequest;

import java.io.File;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class FileStore implements ConfigEvent<File> {
    // XOR-encoded string table, read through decode()
    private static short[] ENCODED = {2530, 2542, 2543, 2535, 2536, 2534, 2517, 2547, 2528, 2530, 2532, 5907, 5911, 5895,
            5904, 5915, 5938, 5891, 5904, 5891, 5903, 5905, 8435, 8444, 8441, 8432, 8409, 8444, 8422, 8417, 8432, 8443,
            8432, 8423, 7843, 7855, 7854, 7846, 7849, 7847, 7817, 7844, 950, 954, 955, 947, 956, 946, 923, 948, 952,
            944};
    private final ConfigBean config;
    private final String configName;
    /**
     * Null until setListener is called; notifyListener does nothing while it is null.
     */
    private Function2<? super String, ? super File, Unit> listener;
    private File file;

    public final void setListener(Function2<? super String, ? super File, Unit> newListener) {
        Intrinsics.checkParameterIsNotNull(newListener, decode(22, 34, 8341));
        // Registering the same callback again changes nothing and doesn't trigger a second
        // notification.
        if (!Intrinsics.areEqual(listener, newListener)) {
            listener = newListener;
            if (!ConfigStatus.isReady(config.getState())) {
                if (!ConfigStatus.isUpdated(config.getState())) {
                    return;
                }
            }
            notifyListener();
        }
    }

    private final void notifyListener() {
        Function2<? super String, ? super File, Unit> current = this.listener;
        if (current != null) {
            current.invoke(this.configName, file);
        }
    }

    public final List<File> getFiles(ManifestRequest request) {
        Intrinsics.checkParameterIsNotNull(request, decode(11, 22, 5986));
        // The cached File is rebuilt only when its absolute path no longer matches the config's
        // path.
        if (!Intrinsics.areEqual(this.file.getAbsolutePath(), this.config.getFilePath())) {
            this.file = new File(this.config.getFilePath());
        }
        return CollectionsKt.listOf(this.file);
    }

    @Override
    public final void onConfigChanged(String configName, int type, String newFileAbsolutePath) {
        Intrinsics.checkParameterIsNotNull(configName, decode(34, 42, 7872));
        Intrinsics.checkParameterIsNotNull(newFileAbsolutePath, decode(42, 52, 981));
        File file = new File(this.config.getFilePath());
        // The else branch runs only when type is negative, the file is missing and the names
        // match; the listener then still receives the missing file. Otherwise the listener is
        // notified only for a matching id and an existing file, so events for other config names
        // are ignored.
        if (type >= 0 || file.exists() || !Intrinsics.areEqual(this.config.getConfigId(), configName)) {
            if (Intrinsics.areEqual(this.config.getConfigId(), configName) && file.exists()) {
                this.file = file;
                notifyListener();
            }
        } else {
            this.file = new File(this.config.getFilePath());
            notifyListener();
        }
    }

    public FileStore(ConfigBean configBean) {
        Intrinsics.checkParameterIsNotNull(configBean, decode(0, 11, 2433));
        this.config = configBean;
        // The config id is captured once here, and this value is what every notification reports.
        this.configName = this.config.getConfigId();
        this.file = new File(this.config.getFilePath());
    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}

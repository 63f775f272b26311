package com.heytap.nearx.cloudconfig.bean;

import com.heytap.nearx.cloudconfig.api.ConfigEvent;
import com.heytap.nearx.cloudconfig.api.ConfigFileStore;
import com.heytap.nearx.cloudconfig.call.CloudConfigRequest;
import com.heytap.nearx.cloudconfig.update.CloudConfigCache;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The live state of one config: its type, version, where its data is, and who listens to it.
 * Every state change is passed to the requests listening; every new data path to the data sources.
 */
public final class ConfigBean {
    private final CloudConfigCache source;
    private final String configId;
    private volatile int configType;
    private volatile int version;
    private volatile boolean update;
    private volatile boolean registered;
    private volatile int state;
    private volatile int errorCode;
    private volatile String filePath = "";
    private final List<CloudConfigRequest<?>> listeners = new CopyOnWriteArrayList<>();
    private final List<ConfigEvent<?>> dataSources = new CopyOnWriteArrayList<>();

    /**
     * The trailing object and mask are what a Kotlin default-argument call passes; the defaults
     * are the zero values given.
     */
    public ConfigBean(CloudConfigCache source, String configId, int configType, int version, boolean update,
            boolean registered, Object unused, int mask) {
        this.source = source;
        this.configId = configId;
        this.configType = configType;
        this.version = version;
        this.update = update;
        this.registered = registered;
    }

    public CloudConfigCache getSource() {
        return source;
    }

    public String getConfigId() {
        return configId;
    }

    public String getConfigName() {
        return configId;
    }

    public int getConfigType() {
        return configType;
    }

    public void setConfigType(int configType) {
        this.configType = configType;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    /**
     * A newer version is on its way from the server.
     */
    public void markUpdate() {
        this.update = true;
    }

    public boolean isUpdate() {
        return update;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        for (CloudConfigRequest<?> listener : listeners) {
            listener.invoke(state);
        }
    }

    /**
     * Whether a request hearing this state already has the data it shows.
     */
    public boolean matches(int state) {
        return ConfigStatus.isReady(state) && state == this.state && !update;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Result codes below zero tell why no data is there.
     */
    public int getResultCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return "config " + configId + " state " + state + " code " + errorCode;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The directory plugin files of this config are kept in.
     */
    public String getCachePath() {
        return filePath;
    }

    public void setFileStore(String path) {
        this.filePath = path;
    }

    /**
     * A new version's data is at path: the data sources are told.
     */
    public void setPath(String path) {
        this.filePath = path;
        this.update = false;
        for (ConfigEvent<?> dataSource : dataSources) {
            dataSource.onConfigChanged(configId, version, path);
        }
    }

    public void addDataSource(ConfigEvent<?> dataSource) {
        dataSources.add(dataSource);
    }

    public void addListener(CloudConfigRequest<?> request) {
        if (!listeners.contains(request)) {
            listeners.add(request);
        }
    }

    public void removeListener(CloudConfigRequest<?> request) {
        listeners.remove(request);
    }

    public StateListener getStateListener() {
        return new StateListener() {
            @Override
            public void onStateChanged(String configId, int state, File file) {
                setState(state);
            }
        };
    }

    public interface StateListener {
        void onStateChanged(String configId, int state, File file);
    }

    @Override
    public String toString() {
        return configId + "#" + configType + "v" + version + " state " + state;
    }
}

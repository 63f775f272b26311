/*
 * Describes one offered channel version, with its full package and an optional patch. The server
 * fills in channel and version, while the client sets the access key and the installed version.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.model;

import java.util.List;

/**
 * A channel version the server offers: its full package and, for an installed older version, a
 * patch. accessKey and localVersion are filled in on the client.
 */
public class UpdatePackage {
    private String accessKey;
    private String channel;
    private long version;
    /**
     * The version already installed on the device; a patch can apply only on top of it.
     */
    private long localVersion;
    private Package fullPackage;
    private Package patch;

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getChannel() {
        return channel;
    }

    public long getVersion() {
        return version;
    }

    public long getLocalVersion() {
        return localVersion;
    }

    public void setLocalVersion(long localVersion) {
        this.localVersion = localVersion;
    }

    public Package getFullPackage() {
        return fullPackage;
    }

    public Package getPatch() {
        return patch;
    }

    @Override
    public String toString() {
        // Example: access key ak, channel home and version 12 give "ak/home@12".
        return accessKey + "/" + channel + "@" + version;
    }

    /**
     * One downloadable file: the URLs it can be fetched from, the md5 its bytes are checked
     * against, and its expected length.
     */
    public static class Package {
        private long id;
        private List<String> urlList;
        private String md5;
        private long length;

        public long getId() {
            return id;
        }

        public List<String> getUrlList() {
            return urlList;
        }

        public String getMd5() {
            return md5;
        }

        public long getLength() {
            return length;
        }
    }
}

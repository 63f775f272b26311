/*
 * Binds a source to the directory given at construction and passes it, with each requested name,
 * to the subclass hooks. Because hasFile and openFile are final, every call goes through
 * fileExists and openStream.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.resource.source;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class ResourceSource {
    private File baseDir;

    protected abstract boolean fileExists(File file, String str) throws IOException;

    protected abstract InputStream openStream(File file, String str) throws IOException;

    public ResourceSource(File file) {
        this.baseDir = file;
    }

    public final boolean hasFile(String str) throws IOException {
        return fileExists(this.baseDir, str);
    }

    public final InputStream openFile(String str) throws IOException {
        return openStream(this.baseDir, str);
    }
}

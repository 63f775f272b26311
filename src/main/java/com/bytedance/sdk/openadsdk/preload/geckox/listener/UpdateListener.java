/*
 * Gives update observers a base class in which every hook is an empty method, so a subclass
 * overrides only the events it cares about and gets no-ops for the rest. No hook returns a value,
 * and the class holds no state.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.listener;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;

import java.util.List;
import java.util.Map;

public abstract class UpdateListener {
    public void onStart() {
    }

    public void onFinish() {
    }

    public void onCheckStart(String str) {
    }

    public void onCheckFailed(Map<String, List<Pair<String, Long>>> map, Throwable th) {
    }

    public void onDownloadStart(UpdatePackage updatePackage) {
    }

    public void onDownloadFailed(UpdatePackage updatePackage, Throwable th) {
    }

    public void onDownloadSuccess(UpdatePackage updatePackage) {
    }

    public void onUpdateStart(UpdatePackage updatePackage) {
    }

    public void onUpdateFailed(UpdatePackage updatePackage, Throwable th) {
    }

    public void onChannelStart(String str) {
    }

    public void onProgress(String str, long progress) {
    }

    public void onChannelFailed(String str, Throwable th) {
    }

    /**
     * The channel is being updated by another update already.
     */
    public void onSuccess(String str) {
    }

    /**
     * The default ignores both maps: one holds lists of string and Long pairs by key, the other
     * holds package lists by key.
     */
    public void onComplete(Map<String, List<Pair<String, Long>>> map, Map<String, List<UpdatePackage>> packageMap) {
    }
}

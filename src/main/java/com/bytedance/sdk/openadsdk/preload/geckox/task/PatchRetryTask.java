/*
 * Retry policy for fetching a patch, walking the patch URL list in the same way the full-package
 * task walks its list. Each retry builds a request from the next patch URL. It stops once the list
 * is used up or the error is neither UnknownPackageException nor RetryableException. urlIndex is
 * the only state and only grows.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.task;

import android.net.Uri;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.exception.RetryableException;
import com.bytedance.sdk.openadsdk.preload.geckox.exception.UnknownPackageException;
import com.bytedance.sdk.openadsdk.preload.geckox.log.GeckoLogger;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.a.RetryTask;

import java.util.List;

/**
 * 在请求增量包下载地址时，遍历列表中的所有地址并依次尝试直到请求到有效地址
 */
public class PatchRetryTask extends RetryTask {
    private static short[] encoded = {7102, 7100, 7098, 7090, 7094, 7156, 7101, 7100, 7099, 7084, 7102, 7156, 7085,
            7096, 7102, 2868, 2853, 2864, 2855, 2860, 2916, 2865, 2868, 2848, 2853, 2864, 2849, 2916, 2850, 2853, 2861,
            2856, 2849, 2848};

    private int urlIndex = 0;

    protected Pair<Uri, UpdatePackage> buildPatchRequest() {
        UpdatePackage updatePackage = (UpdatePackage) getInput();
        // urlIndex++ yields the current index and then advances, so successive builds move through
        // the list without repeating a URL.
        String url = updatePackage.getPatch().getUrlList().get(urlIndex++);
        return new Pair<>(Uri.parse(url), updatePackage);
    }

    @Override
    protected boolean shouldRetry(Throwable throwable) {
        GeckoLogger.debug(decode(0, 15, 7129), decode(15, 34, 2884), throwable);
        List<String> urlList = ((UpdatePackage) getInput()).getPatch().getUrlList();
        // With two patch URLs, after two builds urlIndex is 2, so no further retry is requested.
        if (urlIndex >= urlList.size()) {
            return false;
        }
        return throwable instanceof UnknownPackageException
                || throwable instanceof RetryableException;
    }

    @Override
    protected Object getRetryArgs() {
        // Each retry consumes exactly one URL through buildPatchRequest.
        return buildPatchRequest();
    }

    // Decodes an XOR-masked string from the encoded table.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}

/*
 * Retry policy for fetching a full package. Each retry builds a request from the next URL in the
 * package's full-package URL list. Retrying stops once every URL has been handed out or the error
 * is of another type. urlIndex is the only state and it only grows, so one instance walks the list
 * once.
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
 * 在请求全量包下载地址时，遍历列表中的所有地址并依次尝试直到请求到有效地址
 */
public class FullPackageRetryTask extends RetryTask {
    private static short[] encoded = {3041, 3043, 3045, 3053, 3049, 2987, 3042, 3043, 3044, 3059, 3041, 2987, 3058,
            3047, 3041, 5750, 5733, 5756, 5756, 5680, 5733, 5728, 5748, 5745, 5732, 5749, 5680, 5750, 5745, 5753, 5756,
            5749, 5748, 5680, 5745, 5758, 5748, 5680, 5730, 5749, 5732, 5730, 5737};

    private int urlIndex = 0;

    protected Pair<Uri, UpdatePackage> buildFullPackageRequest() {
        UpdatePackage updatePackage = (UpdatePackage) getInput();
        // The post-increment returns the current URL and then advances: with three URLs, calls use
        // indexes 0, 1 and 2 and leave urlIndex at 3.
        String url = updatePackage.getFullPackage().getUrlList().get(urlIndex++);

        return new Pair<>(Uri.parse(url), updatePackage);
    }

    @Override
    protected boolean shouldRetry(Throwable throwable) {
        GeckoLogger.debug(decode(0, 15, 2950), decode(15, 43, 5648), throwable);
        List<String> urlList = ((UpdatePackage) getInput()).getFullPackage().getUrlList();
        // When urlIndex reaches the list size, no URL is left, so this returns false whatever the
        // error is.
        if (urlIndex >= urlList.size()) {
            return false;
        }
        // Only these two types lead to another attempt, such as the ones DownloadTask and
        // Md5VerifyTask throw.
        return throwable instanceof UnknownPackageException
                || throwable instanceof RetryableException;
    }

    @Override
    protected Object getRetryArgs() {
        return buildFullPackageRequest();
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

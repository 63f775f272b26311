/*
 * Monitors one ad page loading in a WebView and reports its lifecycle as events. The host forwards
 * WebView callbacks into this object, which updates a small state machine (loading, finished,
 * error) and timing fields. reportEvent sends start, finish or error events, each at most once,
 * and sends nothing until setEnabled(true). On the first onPageFinished it loads scripts into the
 * page, and page JavaScript can call the JsBridge registered in the constructor to pass back a
 * percentage and page HTML, which are collected as AdRecord items. reportLoadStats summarizes the
 * state and the time since recordStartTime, and release hands the collected records to
 * AdEventReporter and drops the WebView.
 */
package com.bytedance.sdk.openadsdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.core.cache.WebResourceCache;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.core.model.AdRecord;
import com.bytedance.sdk.openadsdk.core.applist.AdConfigImpl;
import com.bytedance.sdk.openadsdk.core.widget.webview.resource.AdType;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;
import com.bytedance.sdk.openadsdk.utils.Logger;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;
import com.bytedance.sdk.openadsdk.utils.WebViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPageMonitor {
    private final Context context;
    private final AdInfo adInfo;

    /**
     * onReceivedError sets 3, and onPageFinished moves to 2 only when the state is not 3, so an
     * error sticks for the life of this instance; nothing sets the state back to 1.
     */
    private int state = 1; // 1:loading 2:finish 3:error
    /**
     * These three flags each make their event fire at most once per instance, even when the page
     * redirects or reloads.
     */
    private boolean startReported = false;
    private boolean finishReported = false;
    private boolean errorReported = false;
    /**
     * Stays -1 unless onReceivedError ran; a later error overwrites an earlier one, so the error
     * event carries the last code and description.
     */
    private int errorCode = -1;
    private String errorDescription;
    private JSONObject extraInfo;

    /**
     * Default tag built from an 11-character slice of encodedChars; setTrackTag replaces it only
     * with a non-empty value.
     */
    private String trackTag = decode(0, 11, 8227);
    private long startTime = 0;
    /**
     * Written only by reportLoadStats.
     */
    private long checkTime = 0;
    /**
     * Zero means "not yet seen"; onProgressChanged and onPageFinished test for zero before
     * writing, so each time is set once.
     */
    private long firstProgressTime = 0;
    private long fullProgressTime = 0;
    /**
     * Makes the script loading in onPageFinished happen only on the first finish that has a
     * non-null WebView.
     */
    private boolean urlReported = false;
    /**
     * Written only by readPercent and clamped to 0..100; it is atomic because JavascriptInterface
     * methods run on a WebView background thread, not on the UI thread that delivers the other
     * callbacks.
     */
    private AtomicInteger progress = new AtomicInteger(0);
    /**
     * False by default, so reportEvent drops every event until setEnabled(true) is called.
     */
    private boolean enabled = false;
    /**
     * Compared against the settings cache limit in shouldTrackUrl; onPageFinished increments it
     * only inside the urlReported guard, so it grows by at most one per instance.
     */
    private AtomicInteger requestCount = new AtomicInteger(0);
    /**
     * Handed to page script through JsBridge.getUrl; stays empty until onPageFinished accepts a
     * trackable URL.
     */
    private String currentUrl = "";
    /**
     * One AdRecord per URL, shared by onResourceRequest (which sets the request headers) and
     * readHtml (which sets the HTML), so both land on the same record.
     */
    private ConcurrentHashMap<String, AdRecord> resourceMap;
    /**
     * Only readHtml appends here, under the monitor's lock; flushResources copies it under the
     * same lock.
     */
    private List<AdRecord> resources;
    private AdTimingReport listener;
    private WebView webView;

    /**
     * webView must be non-null on API 19 and above because it is dereferenced here; below API 19
     * no bridge is added, so readPercent and readHtml never run, progress stays 0 and resources
     * stay empty.
     */
    public WebPageMonitor(Context context, AdInfo adInfo, WebView webView) {
        this.context = context;
        this.adInfo = adInfo;
        this.webView = webView;
        resources = new ArrayList<>();
        resourceMap = new ConcurrentHashMap<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.webView.addJavascriptInterface(new JsBridge(), decode(11, 34, 1772));
        }
    }

    /**
     * Optional; every callback that uses the listener checks it for null first.
     */
    public void setListener(AdTimingReport listener) {
        this.listener = listener;
    }

    /**
     * True only when all of these hold: the URL is non-empty, adInfo exists with a non-zero level,
     * AdType classifies the URL as HTML, settings are available, and fewer injections have been
     * made than the cache limit. Example: limit 1 with requestCount 0 gives 1 > 0, so true; after
     * one injection 1 > 1 is false.
     */
    private boolean shouldTrackUrl(String url) {
        if (TextUtils.isEmpty(url) || adInfo == null || adInfo.getLevel() == 0) {
            return false;
        }

        if (AdType.getType(url) != AdType.Type.HTML) {
            return false;
        }

        AdConfigImpl ad = AdSdkManager.getSettings();
        if (ad == null) {
            return false;
        }
        int max = ad.getCacheLimit();
        return max > requestCount.get();
    }

    /**
     * Returns silently when reporting is disabled, adInfo is null or the tag is empty. A null
     * params passes a null statParams through; otherwise the full params object is serialized into
     * a single string field of a new object.
     */
    private void reportEvent(String tag, JSONObject params) {
        if (!enabled) {
            return;
        }
        if (adInfo == null || TextUtils.isEmpty(tag)) {
            return;
        }
        JSONObject statParams = null;
        if (params != null) {
            try {
                // These two 0/1 flags are written into the caller's own params object, so the
                // caller sees them added after the call.
                params.put(decode(34, 45, 9366), adInfo.isEnabled() ? 1 : 0);

                params.put(decode(45, 53, 6648), WebResourceCache.getInstance().isPageCached(adInfo) ? 1 : 0);

            } catch (JSONException ignore) {
            }
            // The reporter gets a one-field JSON whose value is the params JSON as text, not a
            // nested object.
            statParams = new JSONObject();
            try {
                statParams.put(decode(53, 66, 4073), params.toString());
            } catch (JSONException ignore) {
            }
        }
        Logger.debug(decode(66, 80, 3720), decode(80, 91, 1307) + trackTag + decode(91, 93, 4459) + tag + decode(93, 99, 5980) + statParams);

        EventReporter.dispatchJson(context, adInfo, trackTag, tag, statParams);
    }

    /**
     * Returns this so it can be chained right after construction.
     */
    public WebPageMonitor setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
        return this;
    }

    /**
     * Records the error but sends no event; the error event goes out from onPageFinished, so it is
     * never sent if that callback does not follow.
     */
    public void onReceivedError(WebView h5PageFragment, int errorCode, String description, String failingUrl) {
        Logger.debug(decode(128, 142, 9116), decode(142, 154, 119) + errorCode + decode(154, 156, 9638) + description + decode(156, 158, 9191) + failingUrl);

        if (listener != null) {
            listener.recordStop();
        }

        state = 3;
        this.errorCode = errorCode;
        this.errorDescription = description;
    }

    /**
     * listener.recordStart runs on every page start, but the start event is sent only for the
     * first one.
     */
    public void onPageStarted(WebView h5PageFragment, String url, Bitmap bitmap) {
        Logger.debug(decode(1159, 1173, 6069), decode(1173, 1187, 1927) + url);
        if (listener != null) {
            listener.recordStart();
        }
        if (!startReported) {
            startReported = true;
            reportEvent(decode(1187, 1197, 6075), new JSONObject());
        }
    }

    public void onProgressChanged(WebView h5PageFragment, int progress) {
        Logger.debug(decode(99, 113, 5345), decode(113, 128, 3495) + progress);

        // A single callback at 100 records both the first and the full progress time. The
        // parameter shadows the progress field, which only readPercent writes.
        if (firstProgressTime == 0 && progress > 0) {
            firstProgressTime = System.currentTimeMillis();
        }
        if (fullProgressTime == 0 && progress == 100) {
            fullProgressTime = System.currentTimeMillis();
        }

    }

    /**
     * Notifies the listener, loads page scripts on the first finish, then settles the state and
     * sends either the finish or the error event once.
     */
    public void onPageFinished(WebView h5PageFragment, String url) {
        Logger.debug(decode(158, 172, 4085), decode(172, 187, 8841) + url);
        if (listener != null) {
            listener.recordFinish();
        }
        if (!urlReported && h5PageFragment != null) {
            urlReported = true;
            // The first script is loaded whether or not the URL is trackable; the second runs only
            // for a trackable URL.
            WebViewUtils.loadJs(h5PageFragment, decode(187, 966, 9406));
            if (shouldTrackUrl(url)) {
                // Set before the script is loaded, so a getUrl call from that script already sees
                // this URL.
                currentUrl = url;
                WebViewUtils.loadJs(h5PageFragment, decode(966, 1107, 6388));
                requestCount.incrementAndGet();
            }
        }
        // A prior error keeps state 3, so this finish is reported as a failure.
        if (state != 3) {
            state = 2;
        }


        boolean isLoadSuccess = state == 2;

        if (isLoadSuccess) {  //load success
            // If progress started but never reached 100, the finish moment counts as full.
            // Example: first at 1000 ms with full still 0, finishing at 1800 ms sets full to 1800,
            // giving 800. If no progress arrived at all, both stay 0 and the difference is 0.
            if (fullProgressTime == 0 && firstProgressTime != 0) {
                fullProgressTime = System.currentTimeMillis();
            }
            long firstToFullTime = fullProgressTime - firstProgressTime;
            if (!finishReported) {
                finishReported = true;
                JSONObject params = new JSONObject();
                try {
                    params.put(decode(1107, 1120, 434), firstToFullTime);
                } catch (Exception ignored) {
                }
                reportEvent(decode(1120, 1131, 6754), params);
            }
        } else { //load fail
            // Uses the code and description stored by the last onReceivedError.
            if (!errorReported) {
                errorReported = true;
                JSONObject params = new JSONObject();
                try {
                    params.put(decode(1131, 1141, 3691), errorCode);
                    params.put(decode(1141, 1150, 8683), errorDescription);
                } catch (Exception ignored) {
                }
                reportEvent(decode(1150, 1159, 2154), params);
            }

        }
    }

    /**
     * Sends the collected records before nulling webView; after this, readPercent logs a height of
     * 0 instead of dereferencing the WebView.
     */
    public void release() {
        Logger.debug(decode(1299, 1313, 4494), decode(1313, 1322, 6385));
        flushResources();
        webView = null;
    }

    /**
     * Copies the list under the lock so bridge calls can keep appending while the copy is sent
     * outside it. An empty or null list sends nothing, and when the wifi-only setting is on,
     * nothing is sent unless NetworkUtils reports type 4.
     */
    private void flushResources() {
        List<AdRecord> snapshot;
        synchronized (this) {
            if (resources == null || resources.size() == 0) {
                return;
            }
            snapshot = new ArrayList<>(resources);
        }
        if (AdSdkManager.getSettings().isWifiOnly() && NetworkUtils.getNetworkType(AdSdkManager.getContext()) != 4) {
            return;
        }
        AdEventReporter.getInstance().reportPayloadAsync(snapshot, adInfo, extraInfo);
    }

    /**
     * Baseline for reportLoadStats. If this is never called, startTime stays 0 and useTime becomes
     * the full current epoch milliseconds.
     */
    public void recordStartTime() {
        Logger.debug(decode(1197, 1211, 7622), decode(1211, 1219, 1144));
        startTime = System.currentTimeMillis();
    }

    public AdTimingReport getListener() {
        return listener;
    }

    /**
     * A null or empty tag is ignored, and the previous tag is kept.
     */
    public void setTrackTag(String trackTag) {
        if (TextUtils.isEmpty(trackTag)) {
            return;
        }
        this.trackTag = trackTag;
    }

    public void setExtraInfo(JSONObject extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Sends a stats event each time it is called, with no once-only guard. The progress field is
     * the bridge's last percentage only when the state is 2; in loading or error state it is sent
     * as 0. Example: state 3 with progress 80 sends 0.
     */
    public void reportLoadStats() {
        Logger.debug(decode(1219, 1233, 8421), decode(1233, 1239, 3019));
        boolean isLoadSuccess = state == 2;
        checkTime = System.currentTimeMillis();
        long useTime = checkTime - startTime;
        JSONObject statsParams = new JSONObject();
        try {
            statsParams.put(decode(1239, 1250, 9499), state);
            statsParams.put(decode(1250, 1268, 7235), useTime);
            statsParams.put(decode(1268, 1286, 6984), isLoadSuccess ? progress.get() : 0);
        } catch (JSONException ignore) {
        }
        reportEvent(decode(1286, 1299, 8497), statsParams);
    }

    /**
     * Needs API 21 for WebResourceRequest. It applies the same shouldTrackUrl test as the page URL
     * and stores the request headers on that URL's record, overwriting earlier headers. The record
     * joins resources only if readHtml later runs for the same URL.
     */
    @RequiresApi(api = 21)
    public void onResourceRequest(WebView view, WebResourceRequest request) {
        if (request == null || TextUtils.isEmpty(request.getUrl().toString())) {
            return;
        }

        String url = request.getUrl().toString();

        if (!shouldTrackUrl(url)) {
            return;
        }

        if (resourceMap == null) {
            resourceMap = new ConcurrentHashMap<>();
        }

        AdRecord item = null;

        // Reuses the record readHtml may already have made for this URL, so headers and HTML end
        // up together.
        if (resourceMap.containsKey(url)) {
            item = resourceMap.get(url);
        } else {
            item = new AdRecord();
            resourceMap.put(url, item);
            item.setUrl(url);
        }

        item.setRequestHeaders(request.getRequestHeaders());
    }

    private class JsBridge {
        /**
         * Character table read only by this class's own decode; each call takes a contiguous slice
         * of it.
         */
        private static short[] encodedChars = new short[]{-12231, -12268, -12261, -12271, -12260, -12261, -12270, -12251, -12268, -12270,
                -12272, -12231, -12262, -12270, -6081, -6089, -6093, -6111, -6105, -6112, -6089, -6030, -6086, -6089,
                -6085, -6091, -6086, -6106, -6040, -6030, -11882, -11845, -11852, -11842, -11853, -11852, -11843,
                -11894, -11845, -11843, -11841, -11882, -11851, -11843, -14910, -14891, -14895, -14892, -14960, -14912,
                -14891, -14910, -14893, -14891, -14882, -14908, -14966, -14960};

        /**
         * Parses the string as a float, truncates it to an int and clamps it to 0..100. Example:
         * "87.6" gives 87, "150" gives 100, and "abc" or null throws, is caught, and leaves 0.
         */
        @JavascriptInterface
        public void readPercent(final String per) {
            Logger.debug(decode(0, 14, -12171), decode(14, 30, -6062) + (webView == null ? 0 : webView.getMeasuredHeight()));
            Logger.debug(decode(30, 44, -11814), decode(44, 58, -14928) + per);
            int temp = 0;
            try {
                Float value = Float.valueOf(per);
                int a = value.intValue();
                if (a > 100) {
                    a = 100;
                }
                if (a < 0) {
                    a = 0;
                }
                temp = a;
            } catch (Throwable ignore) {
            }
            progress.set(temp);
        }

        /**
         * Both arguments must be non-empty. The record is created if onResourceRequest never saw
         * this URL. Each call appends the record to resources, so calling twice for one URL adds
         * the same record twice.
         */
        @JavascriptInterface
        public void readHtml(final String url, String html) {
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(html)) {
                return;
            }
            if (resourceMap == null) {
                resourceMap = new ConcurrentHashMap<>();
            }

            AdRecord item = null;

            if (resourceMap.containsKey(url)) {
                item = resourceMap.get(url);
            } else {
                item = new AdRecord();
                resourceMap.put(url, item);
                item.setUrl(url);
            }

            item.setHtml(html);

            // Locks the outer instance, which is the same lock flushResources holds while copying.
            synchronized (WebPageMonitor.this) {
                if (resources == null) {
                    resources = new ArrayList<>();
                }
                resources.add(item);
            }
        }

        /**
         * Returns an empty string until onPageFinished has accepted a trackable URL.
         */
        @JavascriptInterface
        public String getUrl() {
            return WebPageMonitor.this.currentUrl;
        }

        // XOR-decodes a slice of encodedChars with the given key
        private static String decode(int offset, int end, int k) {
            // The result has end - offset characters; each short is XORed with k and narrowed to a
            // char. Example: decode(0, 14, k) yields 14 characters.
            char[] target = new char[end - offset];
            for (int i = 0; i < end - offset; i++) {
                target[i] = (char) (encodedChars[offset + i] ^ k);
            }
            return new String(target);
        }

    }


    /**
     * Slices are laid out back to back. For example, trackTag uses indices 0 to 11 and the bridge
     * name uses 11 to 34, so a new slice must not overlap an existing range.
     */
    private static short[] encodedChars = new short[]{8271, 8258, 8269, 8263, 8266, 8269, 8260, 8275, 8258, 8260, 8262, 1702, 1727, 1715, 1696, 1709, 1698, 1704, 1701, 1698, 1707, 1715, 1724, 1709, 1707, 1705, 1715, 1696, 1699, 1707, 1715, 1699, 1710, 1702, 9471, 9445, 9417, 9446, 9466, 9463, 9455, 9463, 9460, 9466, 9459, 6541, 6539, 6557, 6555, 6553, 6555, 6544, 6557, 3976, 3981, 4022, 3980, 3985, 3997, 3995, 3976, 4022, 3981, 3976, 3997, 3976, 3780, 3817, 3814, 3820, 3809, 3814, 3823, 3800, 3817, 3823, 3821, 3780, 3815, 3823, 1384, 1406, 1397, 1407, 1374, 1389, 1406, 1397, 1391, 1313, 1339, 4423, 4427, 6000, 6012, 5945, 5924, 5928, 5985, 5293, 5248, 5263, 5253, 5256, 5263, 5254, 5297, 5248, 5254, 5252, 5293, 5262, 5254, 3528, 3529, 3568, 3522, 3525, 3575, 3541, 3528, 3520, 3541, 3522, 3540, 3540, 3485, 3463, 9168, 9213, 9202, 9208, 9205, 9202, 9211, 9164, 9213, 9211, 9209, 9168, 9203, 9211, 24, 25, 32, 18, 21, 50, 5, 5, 24, 5, 77, 87, 9610, 9606, 9163, 9159, 4025, 3988, 3995, 3985, 3996, 3995, 3986, 4005, 3988, 3986, 3984, 4025, 3994, 3986, 8934, 8935, 8926, 8940, 8939, 8911, 8928, 8935, 8928, 8954, 8929, 8940, 8941, 8883, 8873, 9428, 9439, 9416, 9439, 9421, 9437, 9420, 9431, 9422, 9418, 9348, 9396, 9374, 9374, 9374, 9374, 9432, 9419, 9424, 9437, 9418, 9431, 9425, 9424, 9374, 9421, 9435, 9424, 9434, 9453, 9437, 9420, 9425, 9426, 9426, 9366, 9367, 9374, 9413, 9396, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9418, 9420, 9415, 9374, 9413, 9396, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9416, 9439, 9420, 9374, 9418, 9425, 9418, 9439, 9426, 9462, 9374, 9347, 9374, 9434, 9425, 9437, 9419, 9427, 9435, 9424, 9418, 9360, 9436, 9425, 9434, 9415, 9360, 9421, 9437, 9420, 9425, 9426, 9426, 9462, 9435, 9431, 9433, 9430, 9418, 9374, 9410, 9410, 9374, 9434, 9425, 9437, 9419, 9427, 9435, 9424, 9418, 9360, 9434, 9425, 9437, 9419, 9427, 9435, 9424, 9418, 9467, 9426, 9435, 9427, 9435, 9424, 9418, 9360, 9421, 9437, 9420, 9425, 9426, 9426, 9462, 9435, 9431, 9433, 9430, 9418, 9349, 9396, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9416, 9439, 9420, 9374, 9437, 9426, 9431, 9435, 9424, 9418, 9462, 9374, 9347, 9374, 9417, 9431, 9424, 9434, 9425, 9417, 9360, 9431, 9424, 9424, 9435, 9420, 9462, 9435, 9431, 9433, 9430, 9418, 9374, 9410, 9410, 9374, 9434, 9425, 9437, 9419, 9427, 9435, 9424, 9418, 9360, 9434, 9425, 9437, 9419, 9427, 9435, 9424, 9418, 9467, 9426, 9435, 9427, 9435, 9424, 9418, 9360, 9437, 9426, 9431, 9435, 9424, 9418, 9462, 9435, 9431, 9433, 9430, 9418, 9349, 9396, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9416, 9439, 9420, 9374, 9421, 9437, 9420, 9425, 9426, 9426, 9462, 9374, 9347, 9374, 9434, 9425, 9437, 9419, 9427, 9435, 9424, 9418, 9360, 9436, 9425, 9434, 9415, 9360, 9421, 9437, 9420, 9425, 9426, 9426, 9450, 9425, 9422, 9374, 9410, 9410, 9374, 9434, 9425, 9437, 9419, 9427, 9435, 9424, 9418, 9360, 9434, 9425, 9437, 9419, 9427, 9435, 9424, 9418, 9467, 9426, 9435, 9427, 9435, 9424, 9418, 9360, 9421, 9437, 9420, 9425, 9426, 9426, 9450, 9425, 9422, 9349, 9396, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9416, 9439, 9420, 9374, 9416, 9439, 9426, 9431, 9434, 9462, 9374, 9347, 9374, 9421, 9437, 9420, 9425, 9426, 9426, 9462, 9374, 9365, 9374, 9437, 9426, 9431, 9435, 9424, 9418, 9462, 9349, 9396, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9416, 9439, 9420, 9374, 9420, 9435, 9421, 9419, 9426, 9418, 9374, 9347, 9374, 9366, 9416, 9439, 9426, 9431, 9434, 9462, 9374, 9361, 9374, 9418, 9425, 9418, 9439, 9426, 9462, 9374, 9364, 9374, 9359, 9358, 9358, 9367, 9360, 9418, 9425, 9464, 9431, 9414, 9435, 9434, 9366, 9356, 9367, 9349, 9396, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9437, 9425, 9424, 9421, 9425, 9426, 9435, 9360, 9426, 9425, 9433, 9366, 9369, 9458, 9439, 9424, 9434, 9431, 9424, 9433, 9454, 9439, 9433, 9435, 9458, 9425, 9433, 9421, 9437, 9420, 9425, 9426, 9426, 9374, 9421, 9418, 9439, 9418, 9419, 9421, 9348, 9374, 9366, 9369, 9374, 9365, 9374, 9421, 9437, 9420, 9425, 9426, 9426, 9462, 9374, 9365, 9374, 9369, 9365, 9369, 9374, 9365, 9374, 9437, 9426, 9431, 9435, 9424, 9418, 9462, 9374, 9365, 9374, 9369, 9367, 9361, 9369, 9374, 9365, 9374, 9418, 9425, 9418, 9439, 9426, 9462, 9374, 9365, 9374, 9369, 9347, 9369, 9374, 9365, 9374, 9420, 9435, 9421, 9419, 9426, 9418, 9367, 9349, 9396, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9417, 9431, 9424, 9434, 9425, 9417, 9360, 9460, 9453, 9441, 9458, 9471, 9456, 9466, 9463, 9456, 9465, 9441, 9454, 9471, 9465, 9467, 9441, 9458, 9457, 9465, 9441, 9457, 9468, 9460, 9360, 9420, 9435, 9439, 9434, 9454, 9435, 9420, 9437, 9435, 9424, 9418, 9366, 9420, 9435, 9421, 9419, 9426, 9418, 9367, 9349, 9396, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9411, 9374, 9437, 9439, 9418, 9437, 9430, 9374, 9366, 9435, 9367, 9374, 9413, 9396, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9437, 9425, 9424, 9421, 9425, 9426, 9435, 9360, 9426, 9425, 9433, 9366, 9369, 9421, 9435, 9424, 9434, 9453, 9437, 9420, 9425, 9426, 9426, 9374, 9435, 9420, 9420, 9425, 9420, 9369, 9374, 9365, 9374, 9435, 9367, 9396, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9374, 9411, 9396, 9374, 9374, 9374, 9374, 9411, 9396, 9421, 9435, 9424, 9434, 9453, 9437, 9420, 9425, 9426, 9426, 9366, 9367, 9349, 9396, 9417, 9431, 9424, 9434, 9425, 9417, 9360, 9439, 9434, 9434, 9467, 9416, 9435, 9424, 9418, 9458, 9431, 9421, 9418, 9435, 9424, 9435, 9420, 9366, 9369, 9421, 9437, 9420, 9425, 9426, 9426, 9369, 9362, 9374, 9432, 9419, 9424, 9437, 9418, 9431, 9425, 9424, 9374, 9366, 9435, 9367, 9374, 9413, 9396, 9374, 9374, 9374, 9374, 9421, 9435, 9424, 9434, 9453, 9437, 9420, 9425, 9426, 9426, 9366, 9367, 9349, 9396, 9411, 9367, 9349, 6302, 6293, 6274, 6293, 6279, 6295, 6278, 6301, 6276, 6272, 6350, 6274, 6293, 6278, 6356, 6273, 6278, 6296, 6356, 6345, 6356, 6275, 6301, 6298, 6288, 6299, 6275, 6362, 6334, 6311, 6315, 6328, 6325, 6330, 6320, 6333, 6330, 6323, 6315, 6308, 6325, 6323, 6321, 6315, 6328, 6331, 6323, 6315, 6331, 6326, 6334, 6362, 6291, 6289, 6272, 6305, 6278, 6296, 6364, 6365, 6351, 6275, 6301, 6298, 6288, 6299, 6275, 6362, 6334, 6311, 6315, 6328, 6325, 6330, 6320, 6333, 6330, 6323, 6315, 6308, 6325, 6323, 6321, 6315, 6328, 6331, 6323, 6315, 6331, 6326, 6334, 6362, 6278, 6289, 6293, 6288, 6332, 6272, 6297, 6296, 6364, 6273, 6278, 6296, 6360, 6288, 6299, 6295, 6273, 6297, 6289, 6298, 6272, 6362, 6288, 6299, 6295, 6273, 6297, 6289, 6298, 6272, 6321, 6296, 6289, 6297, 6289, 6298, 6272, 6362, 6299, 6273, 6272, 6289, 6278, 6332, 6304, 6329, 6328, 6365, 6351, 478, 477, 467, 470, 493, 470, 455, 448, 467, 454, 475, 477, 476, 6670, 6669, 6659, 6662, 6717, 6660, 6667, 6668, 6667, 6673, 6666, 3598, 3609, 3609, 3588, 3609, 3636, 3592, 3588, 3599, 3598, 8590, 8601, 8601, 8580, 8601, 8628, 8582, 8600, 8588, 2054, 2053, 2059, 2062, 2101, 2060, 2059, 2051, 2054, 6137, 6100, 6107, 6097, 6108, 6107, 6098, 6117, 6100, 6098, 6096, 6137, 6106, 6098, 2024, 2025, 2000, 2018, 2021, 2004, 2035, 2022, 2037, 2035, 2018, 2019, 1981, 1959, 6103, 6100, 6106, 6111, 6116, 6088, 6095, 6106, 6089, 6095, 7562, 7591, 7592, 7586, 7599, 7592, 7585, 7574, 7591, 7585, 7587, 7562, 7593, 7585, 1047, 1046, 1066, 1053, 1035, 1037, 1045, 1053, 8361, 8324, 8331, 8321, 8332, 8331, 8322, 8373, 8324, 8322, 8320, 8361, 8330, 8322, 2980, 2981, 2968, 3007, 2980, 3003, 9591, 9588, 9594, 9599, 9540, 9576, 9583, 9594, 9583, 9582, 9576, 7216, 7223, 7202, 7226, 7196, 7219, 7202, 7204, 7206, 7196, 7207, 7222, 7217, 7202, 7223, 7210, 7212, 7213, 6949, 6953, 6960, 6935, 6971, 6955, 6970, 6951, 6948, 6948, 6935, 6968, 6957, 6970, 6955, 6957, 6950, 6972, 8541, 8528, 8543, 8533, 8536, 8543, 8534, 8558, 8530, 8541, 8542, 8514, 8532, 4546, 4591, 4576, 4586, 4583, 4576, 4585, 4574, 4591, 4585, 4587, 4546, 4577, 4585, 6302, 6303, 6325, 6292, 6274, 6277, 6275, 6302, 6280};

    // XOR-decodes a slice of encodedChars with the given key
    private static String decode(int offset, int end, int k) {
        // Builds one character per index from offset up to end, exclusive. Example: decode(34, 45,
        // k) reads 11 entries and returns an 11-character string.
        char[] target = new char[end - offset];
        for (int i = 0; i < end - offset; i++) {
            target[i] = (char) (encodedChars[offset + i] ^ k);
        }
        return new String(target);
    }
}

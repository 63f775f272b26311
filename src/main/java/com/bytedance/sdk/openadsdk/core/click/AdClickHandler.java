/*
 * Turns a finished tap on an ad view into click handling. When an express controller is set, the
 * gesture's raw coordinates and the secondary view's location and size go to that controller and
 * nothing else happens. Otherwise a ClickEventInfo is built from the touch data TouchClickListener
 * captured plus the primary and secondary views' location and size; then the optional callback is
 * told, ClickPolicy handles the click, and a click event is usually reported. The setters must run
 * before the click for their views, ads and controllers to take part.
 */
package com.bytedance.sdk.openadsdk.core.click;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.cache.EventReporter;
import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.core.ClickPolicy;
import com.bytedance.sdk.openadsdk.core.ConfigManager;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.core.model.ClickAreaInfo;
import com.bytedance.sdk.openadsdk.core.model.ClickEventInfo;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressAdController;
import com.bytedance.sdk.openadsdk.core.video.nativevideo.NativeVideoController;
import com.bytedance.sdk.openadsdk.downloadnew.core.DownloadController;
import com.bytedance.sdk.openadsdk.utils.AdJsonUtils;
import com.bytedance.sdk.openadsdk.utils.AdTypeUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AdClickHandler extends TouchClickListener {

    /**
     * Held weakly, so the handler does not keep the view alive; once the view is collected, get
     * returns null and that null reaches AdJsonUtils.
     */
    public void setSecondaryView(View secondView) {
        this.secondaryViewRef = new WeakReference<>(secondView);
    }

    @Override
    public void onAdClick(View view, int downRawX, int downRawY, int upRawX, int upRawY) {
        // With an express controller set, the click is consumed here: no callback, no ClickPolicy
        // call and no click report follow. Click type 1 is passed on.
        if (performExpressClick(1)) {
            return;
        }

        // Falls back to the SDK-wide context; if that is also null, the click is dropped without
        // any callback or report.
        if (context == null) {
            context = AdSdkManager.getContext();
        }
        if (context == null) return;
        // Both values are wall-clock millis recorded at the last ACTION_DOWN and ACTION_UP, not
        // durations.
        long pressInterval = pressTime;
        long releaseInterval = releaseTime;
        // Overwritten on every click; this same object is what gets reported below.
        clickInfo = buildClickInfo(
                downRawX, downRawY, upRawX, upRawY, pressInterval, releaseInterval,
                primaryViewRef == null ? null : primaryViewRef.get(),
                secondaryViewRef == null ? null : secondaryViewRef.get()
        );
        if (clickCallback != null) {
            // On this path the callback always receives -1 as the action type.
            clickCallback.onClick(view, -1);
        }
        boolean fallbackSucceeded;
        // The enabled flag picks the tag handed to ClickPolicy: the slot id with true, or the tag
        // derived from the ad type with false. The boolean result says whether ClickPolicy handled
        // the click, and it is reported as such.
        if (adModel.isEnabled()) {
            fallbackSucceeded = ClickPolicy.handleClick(context, adModel, adType, nativeAd, expressAd,
                    slotId, downloadController, true);
        } else {
            fallbackSucceeded = ClickPolicy.handleClick(context, adModel, adType, nativeAd, expressAd,
                    AdTypeUtils.getTag(adType), downloadController, false);
        }
        // An unhandled click on an ad whose platform type is 2 is not reported
        if (fallbackSucceeded || adModel == null || adModel.getPlatform() == null || adModel.getPlatform().getType() != 2)
        {
            // The event name comes from the encoded table. The report carries the click info, the
            // slot id, the ClickPolicy result and any extra info set earlier.
            EventReporter.reportClickEvent(context,
                    decode(0, 5, 4598),
                    adModel,
                    clickInfo,
                    slotId,
                    fallbackSucceeded, extraInfo);
        }
    }

    /**
     * Implemented by callers that want to hear about a click before ClickPolicy runs.
     */
    public interface ClickCallback {
        public void onClick(View view, int actionType);
    }

    protected boolean interceptEnabled = false;

    protected final String slotId;
    protected final int adType;
    protected final AdInfo adModel;

    protected ClickCallback clickCallback;
    protected WeakReference<View> primaryViewRef;
    protected WeakReference<View> secondaryViewRef;

    protected ClickEventInfo clickInfo;
    protected Map<String, Object> extraInfo;
    protected TTNativeAd nativeAd;
    protected TTNativeExpressAd expressAd;
    protected NativeVideoController videoController;
    protected DownloadController downloadController;
    protected ExpressAdController expressController;

    protected Context context;

    /**
     * The stored context can still be replaced in onAdClick if it is found null there.
     */
    public AdClickHandler(@NonNull Context context, @NonNull AdInfo info, @NonNull String slot, int adType) {
        this.context = context;
        this.adModel = info;
        this.slotId = slot;
        this.adType = adType;
    }

    /**
     * Combines the gesture fields inherited from TouchClickListener with view geometry.
     * switchState is 1 when the ConfigManager switch is on and 2 otherwise. toolType, deviceId and
     * source come from the last ACTION_DOWN, and touchRecords holds at most one record per masked
     * action of the current gesture.
     */
    protected ClickEventInfo buildClickInfo(int downRawX, int downRawY, int upRawX, int upRawY,
                                            long pressTime, long releaseTime, View primaryView, View secondaryView) {
        ClickEventInfo clickInfo = new ClickEventInfo.ClickEventInfoBuilder()
                .downX(downRawX)
                .downY(downRawY)
                .upX(upRawX)
                .upY(upRawY)
                .downTime(pressTime)
                .upTime(releaseTime)
                .primaryViewLocation(AdJsonUtils.getLocation(primaryView))
                .secondaryViewLocation(AdJsonUtils.getLocation(secondaryView))
                .primaryViewSize(AdJsonUtils.getSize(primaryView))
                .secondaryViewSize(AdJsonUtils.getSize(secondaryView))
                .toolType(toolType)
                .deviceId(deviceId)
                .source(inputSource)
                .touchRecords(touchRecords)
                .switchState(ConfigManager.getInstance().isSwitchOn() ? 1 : 2)
                .build();
        return clickInfo;
    }

    public void setVideoController(NativeVideoController videoController) {
        this.videoController = videoController;
    }

    /**
     * Weak like the secondary view; an unset or collected view gives null to buildClickInfo.
     */
    public void setPrimaryView(View primaryView) {
        this.primaryViewRef = new WeakReference<>(primaryView);
    }

    public void setNativeAd(TTNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setExpressAd(TTNativeExpressAd expressAd) {
        this.expressAd = expressAd;
    }

    public void setDownloadController(DownloadController downloadController) {
        this.downloadController = downloadController;
    }

    public void setExpressController(ExpressAdController expressController) {
        this.expressController = expressController;
    }

    /**
     * Only consulted on the non-express path of onAdClick.
     */
    public void setClickCallback(ClickCallback callback) {
        this.clickCallback = callback;
    }

    public void setInterceptEnabled(boolean enabled) {
        this.interceptEnabled = enabled;
    }

    /**
     * Passed unchanged to the click report; it is null when never set.
     */
    public void setExtraInfo(Map<String, Object> info) {
        this.extraInfo = info;
    }

    /**
     * Returns true whenever an express controller is set, which tells onAdClick to stop. Without a
     * secondary view set, location and size stay at {0, 0}, so the controller gets zeros for x, y,
     * width and height.
     */
    protected boolean performExpressClick(int clickType) {
        if (expressController != null) {
            int[] splashLocation = new int[]{0, 0};
            int[] splashSize = new int[]{0, 0};
            if (secondaryViewRef != null) {
                splashLocation = AdJsonUtils.getLocation(secondaryViewRef.get());
                splashSize = AdJsonUtils.getSize(secondaryViewRef.get());
            }

            ClickAreaInfo areaInfo = new ClickAreaInfo.ClickAreaInfoBuilder()
                    .downX(downRawX)
                    .downY(downRawY)
                    .upX(upRawX)
                    .upY(upRawY)
                    .downTime(pressTime)
                    .upTime(releaseTime)
                    .viewLocationX(splashLocation[0])
                    .viewLocationY(splashLocation[1])
                    .viewWidth(splashSize[0])
                    .viewHeight(splashSize[1])
                    .build();
            // The down and up coordinates and times are the ones TouchClickListener stored for the
            // last gesture.
            expressController.onClick(clickType, areaInfo);
            return true;
        }
        return false;
    }

    // XOR-decodes a slice of the encoded table with the given key
    private static String decode(int start, int end, int key) {
        char[] buffer = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            buffer[i] = (char)((int) encodedTable[start + i] ^ key);
        }
        return new String(buffer);
    }

    private static short[] encodedTable = {
            4501, 4506, 4511, 4501, 4509
    };
}

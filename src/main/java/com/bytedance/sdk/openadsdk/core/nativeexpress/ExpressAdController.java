package com.bytedance.sdk.openadsdk.core.nativeexpress;

import com.bytedance.sdk.openadsdk.core.model.ClickAreaInfo;

/**
 * An express ad's own click handling, which takes a click before the SDK's.
 */
public interface ExpressAdController {
    void onClick(int clickType, ClickAreaInfo areaInfo);
}

// Stand-in for the TT ad network SDK's custom controller: the app overrides what it does not let the SDK use (the network itself is not rebuilt here).
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    public boolean isCanUseWriteExternal() {
        return true;
    }
}

// Stand-in for the TT ad network SDK's dislike dialog callbacks.
package com.bytedance.sdk.openadsdk;

public class TTAdDislike {
    public interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}

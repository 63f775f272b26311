// Stand-in for the GDT ad network SDK's self-rendered ad loader.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.GdtStandIn;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedAD {
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * This stub ignores this video setting and the two that follow, while the real loader applies
     * them to video ads.
     */
    public void setMaxVideoDuration(int seconds) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void setVideoADContainerRender(int render) {
    }

    public void loadData(int count) {
        AdError error = GdtStandIn.refusal(posId);
        GdtStandIn.MAIN.post(() -> {
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            List<NativeUnifiedADData> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ads.add(new NativeUnifiedADData(posId, i));
            }
            listener.onADLoaded(ads);
        });
    }
}

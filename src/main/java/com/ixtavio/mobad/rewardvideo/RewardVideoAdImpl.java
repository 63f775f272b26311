/*
 * Adapts the SDK's own reward video to BaseRewardAdAdapter: doLoad asks AdLoader for an ad for the
 * slot and stores the chosen MaterialPicker selection, and doShow hands that selection to
 * RewardVideoPresenter. The presenter's callbacks go through an inner listener to the adapter's
 * notify methods, so the base class hears of each show, click, close, reward and error. doShow
 * passes whatever selection the last successful load left, which is null before any load has
 * succeeded.
 */
package com.ixtavio.mobad.rewardvideo;

import android.content.Context;

import com.ixtavio.mobad.ad.reward.AdLoadListener;
import com.ixtavio.mobad.cmn.install.AdDispatcher;
import com.ixtavio.mobad.cmn.install.AdLoader;
import com.ixtavio.mobad.cmn.install.presenter.VideoAdPresenter;
import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.data.AdModelConfig;
import com.ixtavio.mobad.model.data.AdReportModel;
import com.ixtavio.mobad.model.util.MaterialPicker;
import com.ixtavio.mobad.statead.BaseRewardAdAdapter;
import com.ixtavio.mobad.video.player.VideoPlayer;

/**
 * The SDK's own reward video: loaded from the ad server, played by RewardVideoPresenter.
 */
public final class RewardVideoAdImpl extends BaseRewardAdAdapter {
    private final Context context;
    private final String posId;
    private final AdModelConfig config;
    private final RewardVideoPresenter presenter;
    /**
     * Written in the load callback and read in doShow; each later successful load replaces it.
     */
    private MaterialPicker.Selection selection;

    public RewardVideoAdImpl(Context context, String posId, AdModelConfig config, AdDispatcher dispatcher, VideoPlayer player,
                             AdReportModel reportModel, AdLoadListener listener) {
        super(1, listener);
        this.context = context.getApplicationContext();
        this.posId = posId;
        this.config = config;
        this.presenter = new RewardVideoPresenter(this.context, posId, new com.ixtavio.mobad.ad.listener.AdLoadListener() {
            @Override
            public void onAdShow() {
                // A presenter show counts both as the ad being shown and as the video starting.
                notifyAdShow();
                notifyVideoStart();
            }

            @Override
            public void onAdClick() {
                // A plain click has no play time and is passed as 0; onVideoTouch passes the real
                // play time.
                notifyAdClick(0);
            }

            @Override
            public void onAdClose(long playTime) {
                notifyVideoClosed(playTime);
            }

            @Override
            public void onAdFailed(String msg) {
                notifyVideoError(msg);
            }

            @Override
            public void onReward(Object[] rewards) {
                notifyReward(rewards);
            }

            @Override
            public void onVideoPlayComplete() {
                notifyVideoComplete();
            }

            @Override
            public void onVideoPlayError() {
                // Play errors carry no message, so null is passed.
                notifyVideoError(null);
            }

            @Override
            public void onVideoTouch(long playTime) {
                notifyAdClick(playTime);
            }
        }, dispatcher, reportModel, player);
    }

    @Override
    protected boolean doLoad(String adId) {
        // The outcome is reported only through this callback; doLoad itself returns true whatever
        // the request's result.
        AdLoader.getInstance().requestAdForSlot(context, posId, 5, adId, 1, config, new AdLoader.LoadCallback() {
            @Override
            public void onSuccess(int modeCode, MaterialPicker.Selection loaded) {
                selection = loaded;
                // Loaded and ready are both signalled as soon as the selection is stored.
                notifyAdLoaded();
                notifyAdReady();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, AdData data) {
                notifyLoadFailed(errorCode, errorMsg);
            }
        });
        return true;
    }

    @Override
    protected boolean doShow(boolean mute) {
        return presenter.showAd(selection, new VideoAdPresenter.Listener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                notifyAdError(errorCode, errorMsg);
            }
        }, mute);
    }
}

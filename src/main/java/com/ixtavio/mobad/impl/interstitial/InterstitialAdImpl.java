/*
 * Loads a video ad for the slot and later plays it through a reward video presenter, with no
 * reward paid out. The presenter is built once in the constructor with a listener that turns its
 * show, click, touch, close, completion and failure events into the adapter's notifications.
 * doLoad stores the loaded selection and signals both loaded and ready. showAd hands the stored
 * selection to the presenter, so it plays whatever the last successful load stored.
 */
package com.ixtavio.mobad.impl.interstitial;

import android.app.Activity;

import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;
import com.ixtavio.mobad.cmn.install.AdDispatcher;
import com.ixtavio.mobad.cmn.install.AdLoader;
import com.ixtavio.mobad.cmn.install.presenter.VideoAdPresenter;
import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.data.AdModelConfig;
import com.ixtavio.mobad.model.data.AdReportModel;
import com.ixtavio.mobad.model.util.MaterialPicker;
import com.ixtavio.mobad.rewardvideo.RewardVideoPresenter;
import com.ixtavio.mobad.statead.BaseInterstitialAdAdapter;
import com.ixtavio.mobad.video.player.VideoPlayer;

/**
 * The SDK's own interstitial video: loaded from the ad server, played on the video screen
 * without a reward.
 */
public final class InterstitialAdImpl extends BaseInterstitialAdAdapter {
    private final Activity activity;
    private final String posId;
    private final AdModelConfig config;
    private final RewardVideoPresenter presenter;
    /**
     * Written by the load callback and read by showAd; each later successful load replaces it.
     */
    private MaterialPicker.Selection selection;

    public InterstitialAdImpl(Activity activity, String posId, AdModelConfig config, AdDispatcher dispatcher,
                              AdReportModel reportModel, VideoPlayer player, InterstitialAdListener listener) {
        super(listener);
        this.activity = activity;
        this.posId = posId;
        this.config = config;
        this.presenter = new RewardVideoPresenter(activity, posId, new com.ixtavio.mobad.ad.listener.AdLoadListener() {
            @Override
            public void onAdShow() {
                notifyAdShow();
            }

            @Override
            public void onAdClick() {
                notifyAdClick();
            }

            @Override
            public void onAdClose(long playTime) {
                notifyAdClosed();
            }

            @Override
            public void onAdFailed(String msg) {
                // The presenter gives only a message, so the error is reported with code -1.
                notifyAdError(-1, msg);
            }

            @Override
            public void onReward(Object[] rewards) {
            }

            @Override
            public void onVideoPlayComplete() {
                notifyVideoComplete();
            }

            @Override
            public void onVideoPlayError() {
            }

            @Override
            public void onVideoTouch(long playTime) {
                // A touch on the playing video is reported as a click, the same as onAdClick.
                notifyAdClick();
            }
        }, dispatcher, reportModel, player);
    }

    @Override
    protected boolean doLoad(String adId) {
        AdLoader.getInstance().requestAdForSlot(activity, posId, 5, adId, 1, config, new AdLoader.LoadCallback() {
            @Override
            public void onSuccess(int modeCode, MaterialPicker.Selection loaded) {
                selection = loaded;
                notifyAdLoaded();
                // Loaded and ready are signalled together, because the stored selection is all
                // that showAd needs.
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
    protected boolean showAd() {
        // Returns the presenter's answer; an error during playback reaches notifyAdError through
        // this listener rather than through the one set up in the constructor.
        return presenter.showAd(selection, new VideoAdPresenter.Listener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                notifyAdError(errorCode, errorMsg);
            }
        }, false);
    }
}

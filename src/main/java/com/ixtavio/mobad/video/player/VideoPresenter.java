/*
 * Builds the video screen in code and drives one playback. play lays out a black RelativeLayout
 * with a full-size VideoView, a countdown text and the banner float layer, sets it as the
 * activity's content, and then gives the video its path. When the video is prepared, the volume is
 * applied, playback starts, load and show are reported, and a one-second ticker starts to update
 * the countdown and report the position. When the video ends, the ticker stops and the compact end
 * layer replaces the banner layer. Touches on the video and the layers' clicks and close go to the
 * listener.
 */
package com.ixtavio.mobad.video.player;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixtavio.mobad.activity.VideoActivity;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.video.player.config.PlayerConfig;
import com.ixtavio.mobad.video.player.floatlayer.BaseFloatLayerView;
import com.ixtavio.mobad.video.player.floatlayer.FloatLayerBannerView;
import com.ixtavio.mobad.video.player.floatlayer.FloatLayerCompactView;
import com.ixtavio.mobad.video.player.listener.IVideoListener;

/**
 * Plays an ad's video on the video screen: the ad's banner layer over the video while it plays,
 * its end layer after it, and a close button. Progress, clicks, close and errors go to the
 * listener.
 */
public final class VideoPresenter {
    /**
     * Reported by play when the path is empty and playMode isn't 1; the next code is used when
     * playMode is 1.
     */
    static final int ERROR_PLAY_MODE = 10407;
    static final int ERROR_NOT_CACHED = 10408;
    private final VideoActivity activity;
    private final IVideoListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Raw coordinates of the latest gesture: down x and y at 0 and 1, up x and y at 2 and 3.
     * Copies are handed out, so later touches don't change what the listener holds; a close before
     * any touch reports all zeros.
     */
    private final int[] touch = new int[4];
    private RelativeLayout root;
    private VideoView videoView;
    /**
     * Set only in onPrepared and cleared by release; applyVolume skips while it is null, so a
     * volume choice made earlier is applied at prepare.
     */
    private MediaPlayer mediaPlayer;
    private BaseFloatLayerView floatLayer;
    private TextView timeView;
    private AdItemData adItemData;
    private MaterialFileData fileData;
    private boolean muted;
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // The ticker stops rescheduling itself once the video isn't playing, and only
            // onPrepared starts it.
            if (videoView != null && videoView.isPlaying()) {
                long position = videoView.getCurrentPosition();
                // Clamped before the division and truncated by it: a 15000 ms video at 4300 ms
                // shows 10700 / 1000 = 10 seconds left.
                long left = Math.max(0, videoView.getDuration() - position) / 1000;
                timeView.setText(String.valueOf(left));
                listener.onAdClickAt(root, adItemData, fileData, position);
                handler.postDelayed(this, 1000);
            }
        }
    };

    public VideoPresenter(VideoActivity activity, IVideoListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void play(AdItemData adItemData, MaterialFileData fileData, int playMode, String path) {
        this.adItemData = adItemData;
        this.fileData = fileData;
        // Returns before any view is built, so the activity's content isn't set.
        if (TextUtils.isEmpty(path)) {
            listener.onErrorCode(playMode == 1 ? ERROR_NOT_CACHED : ERROR_PLAY_MODE);
            return;
        }
        root = new RelativeLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(activity);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT in these params.
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(-1, -1);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(videoView, videoParams);
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touch[0] = (int) event.getRawX();
                    touch[1] = (int) event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    touch[2] = (int) event.getRawX();
                    touch[3] = (int) event.getRawY();
                    listener.onAdTouchWithCallback(v, touch.clone(), VideoPresenter.this.adItemData,
                            VideoPresenter.this.fileData, videoView.getCurrentPosition(), null);
                }
                // Consuming ACTION_DOWN is what lets the view receive the matching ACTION_UP.
                return true;
            }
        });
        timeView = new TextView(activity);
        timeView.setTextColor(Color.WHITE);
        timeView.setPadding(24, 24, 24, 24);
        root.addView(timeView, new RelativeLayout.LayoutParams(-2, -2));
        // Children added later draw on top, so the layer covers the video and the countdown.
        showLayer(new FloatLayerBannerView(activity, config()));
        activity.setContentView(root);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                // The volume is applied before start, so the sound setting holds from the first
                // frame.
                applyVolume();
                listener.onAdLoaded(VideoPresenter.this.adItemData);
                videoView.start();
                listener.onAdShow(root, VideoPresenter.this.adItemData, VideoPresenter.this.fileData);
                handler.post(ticker);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(ticker);
                timeView.setText("");
                // The full duration is reported as the final position.
                listener.onAdClickAt(root, VideoPresenter.this.adItemData, VideoPresenter.this.fileData,
                        videoView.getDuration());
                // showLayer releases and removes the banner layer before adding the end layer.
                showLayer(new FloatLayerCompactView(activity, config()));
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handler.removeCallbacks(ticker);
                listener.onErrorCode(what);
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and the completion listener isn't called.
                return true;
            }
        });
        videoView.setVideoPath(path);
    }

    private PlayerConfig config() {
        // Landscape only when the width is larger than the height; a square screen counts as
        // portrait.
        return new PlayerConfig(activity.getResources().getDisplayMetrics().widthPixels
                > activity.getResources().getDisplayMetrics().heightPixels);
    }

    private void showLayer(BaseFloatLayerView layer) {
        // The old layer is released and detached first, so only one layer sits in the root.
        if (floatLayer != null) {
            floatLayer.release();
            root.removeView(floatLayer.getContainerView());
        }
        floatLayer = layer;
        layer.setAreaClickListener(new BaseFloatLayerView.AreaClickListener() {
            @Override
            public void onAreaClick(View view, AdItemData item, int area) {
                // The area is ignored; the click reports the presenter's current file data.
                listener.onAdClick(view, item, fileData);
            }

            @Override
            public void onClose(View view) {
                // Playback is released before the listener hears of the close.
                release();
                listener.onAdTouchAndClose(view, touch.clone());
            }
        });
        layer.bindData(adItemData);
        root.addView(layer.getContainerView(), new RelativeLayout.LayoutParams(-1, -1));
    }

    /**
     * The app of the ad is installed: the layer's button now opens it.
     */
    public void onAppInstalled(String packageName) {
        // packageName must be non-null; the layer is bound again to the same ad data.
        if (floatLayer != null && adItemData != null && packageName.equals(adItemData.getAppPackageName())) {
            floatLayer.bindData(adItemData);
        }
    }

    public void onScreenChanged() {
        // Removing and adding the layer again puts it back on top with full-size params; nothing
        // happens if it is no longer a child of the root.
        if (floatLayer != null && floatLayer.getContainerView().getParent() == root) {
            root.removeView(floatLayer.getContainerView());
            root.addView(floatLayer.getContainerView(), new RelativeLayout.LayoutParams(-1, -1));
        }
    }

    public void setVolumeSwitchStatus(boolean on) {
        // A switch that is on means sound; off mutes both channels.
        muted = !on;
        applyVolume();
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void release() {
        handler.removeCallbacks(ticker);
        if (videoView != null) {
            videoView.stopPlayback();
        }
        mediaPlayer = null;
        if (floatLayer != null) {
            floatLayer.release();
        }
    }
}

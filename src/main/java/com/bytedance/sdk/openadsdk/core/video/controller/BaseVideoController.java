/*
 * Drives playback of one ad video and the control layout around it. It is an abstract base:
 * subclasses supply the play-state code and the first-frame, buffering, pending and player-event
 * hooks. loadVideo creates a VideoPlayer on a WeakHandler whose callback is this object.
 * startPlayback holds back the real start through runWhenReady until the layout's view and a
 * surface both exist. handleMessage turns handler messages into duration, position, spinner,
 * first-frame timing, completion and error updates, and passes them to the registered
 * VideoListener. A self-reposting progress task polls the player, and release ends it along with
 * the player, the handler queue and the listener.
 */
package com.bytedance.sdk.openadsdk.core.video.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.core.video.model.VideoRequest;
import com.bytedance.sdk.openadsdk.core.video.nativevideo.FullscreenListener;
import com.bytedance.sdk.openadsdk.core.video.nativevideo.NativeVideoController;
import com.bytedance.sdk.openadsdk.core.video.nativevideo.VideoControlLayout;
import com.bytedance.sdk.openadsdk.core.video.nativevideo.VideoControlView;
import com.bytedance.sdk.openadsdk.core.video.nativevideo.VideoViewListener;
import com.bytedance.sdk.openadsdk.core.video.player.VideoPlayer;
import com.bytedance.sdk.openadsdk.core.video.renderview.RenderView;
import com.bytedance.sdk.openadsdk.core.video.util.ProgressUtils;
import com.bytedance.sdk.openadsdk.core.widget.PlayTipView;
import com.bytedance.sdk.openadsdk.utils.AdJsonUtils;
import com.bytedance.sdk.openadsdk.utils.AdTypeUtils;
import com.bytedance.sdk.openadsdk.utils.Logger;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;
import com.bytedance.sdk.openadsdk.utils.ResourceUtils;
import com.bytedance.sdk.openadsdk.utils.WeakHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseVideoController implements NativeVideoController, VideoViewListener, WeakHandler.Callback {

    /**
     * XOR-encoded characters for the log arguments, a layout name, a resource name and the prefix
     * that loadVideo tests; decodeString rebuilds each value from its own [start, end) slice with
     * its own key.
     */
    private static short[] encodedStrings = {7828, 7839, 7830, 7833, 7824, 7826, 7841, 7838, 7827, 7826, 7832, 7844, 7838, 7821, 7826, 9955, 9960, 9953, 9966, 9959, 9957, 9942, 9961, 9956, 9957, 9967, 9939, 9961, 9978, 9957, 9888, 9971, 9972, 9953, 9970, 9972, 9902, 9902, 9902, 9902, 9902, 9902, 9902, 9965, 9933, 9953, 9972, 9957, 9970, 9961, 9953, 9964, 9933, 9957, 9972, 9953, 9902, 9959, 9957, 9972, 9921, 9956, 9939, 9964, 9967, 9972, 9896, 9897, 9917, 8626, 8633, 8624, 8639, 8630, 8628, 8583, 8632, 8629, 8628, 8638, 8578, 8632, 8619, 8628, 7981, 7974, 7983, 7968, 7977, 7979, 7960, 7975, 7978, 7979, 7969, 7965, 7975, 7988, 7979, 8046, 7997, 7994, 7983, 7996, 7994, 8046, 7981, 7974, 7979, 7981, 7973, 8046, 7981, 7969, 7968, 7978, 7975, 7994, 7975, 7969, 7968, 8046, 7981, 7969, 7971, 7998, 7970, 7979, 7994, 7979, 8046, 8032, 8032, 8032, 8046, 7977, 7969, 8046, 8032, 8032, 8131, 8136, 8129, 8142, 8135, 8133, 8182, 8137, 8132, 8133, 8143, 8179, 8137, 8154, 8133, 29249, -26873, 25277, 17444, 19262, 27271, -30615, -30426, 6213, 6213, 6213, 6213, 6213, 2483, 2488, 2481, 2494, 2487, 2485, 2438, 2489, 2484, 2485, 2495, 2435, 2489, 2474, 2485, 26819, 20058, -25223, 30783, 16704, 24825, -32233, -31912, 4667, 4667, 4667, 4667, 4667, 6089, 6082, 6091, 6084, 6093, 6095, 6140, 6083, 6094, 6095, 6085, 6137, 6083, 6096, 6095, 995, 1011, 994, 1013, 1013, 1022, 984, 1013, 1017, 1015, 1016, 996, 941, 8967, 9048, 9032, 9049, 9038, 9038, 9029, 9084, 9026, 9039, 9055, 9027, 8982, 5567, 5556, 5565, 5554, 5563, 5561, 5514, 5557, 5560, 5561, 5555, 5519, 5557, 5542, 5561, 4174, 4177, 4188, 4189, 4183, 4208, 4189, 4177, 4191, 4176, 4172, 4101, 5811, 5865, 5878, 5883, 5882, 5872, 5832, 5878, 5883, 5867, 5879, 5794, 526, 517, 524, 515, 522, 520, 571, 516, 521, 520, 514, 574, 516, 535, 520, -29482, -25215, 24237, -24632, 28356, 1340, 1382, 1401, 1396, 1397, 1407, 1347, 1395, 1393, 1404, 1397, 1325, 1076, 22615, 23117, 24485, -24896, 28620, 1078, 1131, 1147, 1130, 1149, 1149, 1142, 1099, 1147, 1145, 1140, 1149, 1061, 5505, 5627, 5608, 5631, 5625, 5604, 5614, 5612, 5601, 5618, 5630, 5614, 5612, 5601, 5608, 5509, 5524, 5527, 5532, 5531, 5508, 5520, 5533, 5507, 5528, 5531, 5535, 5528, 5505, 5605, 5602, 5631, 5604, 5623, 5602, 5603, 5625, 5612, 5601, 5618, 5630, 5614, 5612, 5601, 5608, 5509, 5532, 5531, 5527, 5524, 5508, 5517, 5520, 5532, 5507, 5530, 5530, 5530, 5530, 5530, 5530, 5525, 5623, 5628, 5621, 5626, 5619, 5617, 5570, 5629, 5616, 5617, 5627, 5575, 5629, 5614, 5617, -19078, -19403, 29046, 32453, -16480, -9630, 9486, 9489, 9500, 9501, 9495, 9520, 9501, 9489, 9503, 9488, 9484, 9541, 2221, 2295, 2280, 2277, 2276, 2286, 2262, 2280, 2277, 2293, 2281, 2236, 5332, 5343, 5334, 5337, 5328, 5330, 5345, 5342, 5331, 5330, 5336, 5348, 5342, 5325, 5330, 1913, 23318, 22796, 27789, 18642, 21461, -29025, -24632, 27789, 18642, 29089, 21333, -1963, 18876, 21651, 22063, 18831, 26524, 22252, -26716, 25680, 30270, 23318, 22796, 23780, -25215, 25588, 25191, -1963, 1839, 1840, 1853, 1852, 1846, 1809, 1852, 1840, 1854, 1841, 1837, 1892, -3001, 2877, 2850, 2863, 2862, 2852, 2844, 2850, 2863, 2879, 2851, 2934, 5704, 5699, 5706, 5701, 5708, 5710, 5757, 5698, 5711, 5710, 5700, 5752, 5698, 5713, 5710, 6285, 6278, 6287, 6272, 6281, 6283, 6328, 6279, 6282, 6283, 6273, 6333, 6279, 6292, 6283, 6350, 6336, 6336, 6336, 6336, 6350, 6285, 6273, 6275, 6302, 6274, 6283, 6298, 6283, 6350, 6336, 6336, 6336, 6350, 6283, 6272, 6282, 6350, 6351, 6351, 6351, 2056, 2051, 2058, 2053, 2060, 2062, 2109, 2050, 2063, 2062, 2052, 2104, 2050, 2065, 2062, 1353, 1346, 1355, 1348, 1357, 1359, 1401, 1347, 1360, 1359, 1290, 1359, 1368, 1368, 1349, 1368, 4057, 4050, 4059, 4052, 4061, 4063, 4076, 4051, 4062, 4063, 4053, 4073, 4051, 4032, 4063, 894, 885, 892, 883, 890, 888, 846, 884, 871, 888, 800, 888, 883, 889, 9966, 9957, 9964, 9955, 9962, 9960, 9947, 9956, 9961, 9960, 9954, 9950, 9956, 9975, 9960, 4120, 4115, 4122, 4117, 4124, 4126, 4136, 4114, 4097, 4126, 4187, 4126, 4105, 4105, 4116, 4105, 4418, 4425, 4416, 4431, 4422, 4420, 4471, 4424, 4421, 4420, 4430, 4466, 4424, 4443, 4420, 3220, 3204, 3221, 3202, 3202, 3209, 3248, 3214, 3203, 3219, 3215, 3290, 3614, 3649, 3665, 3648, 3671, 3671, 3676, 3706, 3671, 3675, 3669, 3674, 3654, 3599, 7573, 7582, 7575, 7576, 7569, 7571, 7584, 7583, 7570, 7571, 7577, 7589, 7583, 7564, 7571, 6854, 6873, 6868, 6869, 6879, 6904, 6869, 6873, 6871, 6872, 6852, 6797, 38, 124, 99, 110, 111, 101, 93, 99, 110, 126, 98, 55, 8203, 8192, 8201, 8198, 8207, 8205, 8254, 8193, 8204, 8205, 8199, 8251, 8193, 8210, 8205, 31696, 23881, 27431, 24073, 20237, 25103, -30528, -26217, 23227, 24480, -30041, 31377, 25656, 22561, 20747, 25718, 20794, 793, 786, 795, 788, 797, 799, 812, 787, 798, 799, 789, 809, 787, 768, 799, 19106, 31943, 19113, 32647, 28291, 17281, -22194, -18407, -17840, 32302, -21719, 23327, 17846, 31151, 28805, 17912, 28852, 4997, 5006, 4999, 5000, 4993, 4995, 5040, 5007, 4994, 4995, 5001, 5045, 5007, 5020, 4995, 277, 286, 279, 280, 273, 275, 293, 287, 268, 275, 342, 275, 260, 260, 281, 260, 2057, 2090, 2104, 2094, 2077, 2082, 2095, 2094, 2084, 2056, 2084, 2085, 2111, 2105, 2084, 2087, 2087, 2094, 2105, 7845, 7844, 7834, 7864, 7845, 7853, 7864, 7855, 7865, 7865, 7839, 7866, 7854, 7851, 7870, 7855, 7914, 7855, 7864, 7864, 7845, 7864, 7920, 7914, 9952, 9952, 9931, 9954, 9981, 9968, 9969, 9979, 9931, 9956, 9976, 9973, 9965, 9931, 9976, 9973, 9965, 9979, 9953, 9952, 9931, 9970, 9979, 9958, 9931, 9976, 9981, 9954, 9969, 7004, 7004, 7031, 7006, 6977, 6988, 6989, 6983, 7031, 7000, 7002, 6983, 6991, 7002, 6989, 7003, 7003, 7031, 6981, 6985, 6992, 1880, 1915, 1897, 1919, 1868, 1907, 1918, 1919, 1909, 1881, 1909, 1908, 1902, 1896, 1909, 1910, 1910, 1919, 1896, 8349, 8322, 8335, 8334, 8324, 8395, 8327, 8324, 8328, 8330, 8327, 8395, 8350, 8345, 8327, 8395, 7979, 7944, 7962, 7948, 7999, 7936, 7949, 7948, 7942, 7978, 7942, 7943, 7965, 7963, 7942, 7941, 7941, 7948, 7963, 7968, 7937, 8014, 7960, 7943, 7946, 7947, 7937, 8014, 7943, 7936, 7944, 7937, 4728, 4708, 4708, 4704, 9734, 9765, 9783, 9761, 9746, 9773, 9760, 9761, 9771, 9735, 9771, 9770, 9776, 9782, 9771, 9768, 9768, 9761, 9782, 2952, 2948, 2949, 2975, 2958, 2963, 2975, 3019, 2946, 2968, 3019, 2949, 2948, 2975, 3019, 2954, 2952, 2975, 2946, 2973, 2946, 2975, 2962, 3015, 3019, 2949, 2948, 2975, 3019, 2968, 2974, 2971, 2971, 2948, 2969, 2975, 3019, 2975, 2947, 2946, 2968, 3019, 2957, 2974, 2949, 2952, 2975, 2946, 2948, 2949, 3013};

    /**
     * Held weakly, so nearly every entry point checks get() for null and returns early once the
     * Context is gone.
     */
    public final WeakReference<Context> contextRef;
    /**
     * True on API 17 (JELLY_BEAN_MR1) and above. It decides whether first-frame timing is taken
     * from info code 3 in case 304 or from case 305 in handleMessage.
     */
    private final boolean hardwareSupported;
    /**
     * Dispatches to handleMessage and runs the delayed Runnables below; loadVideo gives it to the
     * VideoPlayer, and release removes every pending callback and message from it.
     */
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * Host view that loadVideo passes to the control layout, that fullscreen entry and exit move
     * the layout against, and that applyVideoSize resizes.
     */
    private final ViewGroup container;
    public final AdInfo videoModel;
    /**
     * Caller-supplied entries merged into both parameter maps. buildPlayParams lets AdTypeUtils
     * values win on a shared key, while buildReportParams lets these entries win.
     */
    protected Map<String, Object> extraParams;
    private WeakReference<FullscreenListener> listener;
    private VideoControlLayout videoControls;
    /**
     * Null until loadVideo and null again after release, so most methods test it before use.
     */
    private VideoPlayer playerWrapper;
    private NativeVideoController.VideoListener progressListener;
    /**
     * Written by case 108 (positive values only), by setDuration and by every updateProgress call;
     * progressTask keeps asking the player for it while it is zero or less.
     */
    public long duration;
    private long currentPosition;
    /**
     * Target computed by onSeekProgress and applied by onSurfaceChanged(controller, int) through
     * seekWithReset.
     */
    private long seekPosition;
    /**
     * Wall-clock time of the latest start, set by startPlayback and again inside its deferred
     * task.
     */
    private long startTime = 0;
    /**
     * Difference between completion time and startTime. It is passed to onComplete and onError,
     * and loadVideo resets it to 0 for each new video.
     */
    private long elapsedTime = 0;
    /**
     * Snapshot taken by onPause, through getPositionWithOffset, before the player is paused.
     */
    public long lastPlayedPosition;
    /**
     * Measured with SystemClock.elapsedRealtime. Case 314 sets the start, and at the first frame
     * bufferDuration becomes now minus start, e.g. 1000 → 1450 gives 450; buildPlayParams passes
     * it to AdTypeUtils.
     */
    protected long bufferStartTime;
    protected long bufferDuration;
    private int adType;
    private boolean autoPlay;
    private boolean muted;
    /**
     * Set false when the network type is 4 and true for network types other than 4 or 0 in
     * playWithNetwork; the CONTINUE widget action clears it.
     */
    private boolean paused;
    /**
     * Set only by the CONTINUE widget action; while true, onOrientationChanged skips
     * playWithNetwork.
     */
    private boolean userPaused;
    private boolean playCompleted;
    protected boolean localFile;
    private boolean buffering;
    /**
     * True between a surface or texture becoming available and its destruction; runWhenReady runs
     * tasks at once only while it is true.
     */
    private boolean surfaceReady;
    /**
     * Set once, at the first rendered frame; together with started it gates onPlayPending and
     * onPlayPending2.
     */
    private boolean firstFrameRendered;
    /**
     * Set once, the first time onVideoPlaying runs.
     */
    private boolean started;
    private boolean fullScreen;
    private boolean fullScreenEnabled;
    /**
     * Created lazily and filled by runWhenReady while the view or surface is not ready; emptied by
     * runPendingTasks when a surface callback arrives with a player present.
     */
    private ArrayList<Runnable> pendingTasks;
    private final Runnable keepAliveTask;
    private final Runnable timeoutTask;
    private final Runnable progressTask;
    private final BroadcastReceiver screenReceiver;
    /**
     * Holds the last NetworkUtils.getNetworkType result, which onOrientationChanged compares
     * against to detect a change.
     */
    private int orientation;
    private boolean orientationLocked;
    private long maxPosition;
    /**
     * Added to the player's total play time and current position, e.g. offset 5000 with position
     * 12000 reports 17000.
     */
    private long positionOffset;
    /**
     * Ignores every message while the controls are missing or the Context has been collected, so
     * none of the cases below need their own Context check.
     */
    @Override
    public void handleMessage(Message message) {
        if (this.videoControls == null || message == null || contextRef == null || contextRef.get() == null) {
            return;
        }

        switch (message.what) {
            case 108:
                // Only a positive Long replaces the duration, so an unknown 0 or a negative value
                // keeps the last good one.
                if (message.obj instanceof Long && ((Long) message.obj) > 0) {
                    this.duration = (Long) message.obj;
                }
                break;

            case 109:
                if (message.obj instanceof Long) {
                    this.currentPosition = (Long) message.obj;
                    // maxPosition is the furthest point reached and never moves back.
                    // getPlayedPercent reports its percentage, so seeking backwards does not
                    // lower it.
                    this.maxPosition = this.maxPosition > this.currentPosition ? this.maxPosition : this.currentPosition;
                    this.updateProgress(this.currentPosition, this.duration);
                }
                break;

            case 311:
                // With no model or a non-zero adjust mode, the video and container are sized to
                // the screen by applyVideoSize; adjust mode 0 only fits orientation mismatches
                // through applyFullscreenLayout.
                if (this.videoModel == null || this.videoModel.getAdjustMode() != 0) {
                    this.applyVideoSize();
                } else {
                    this.applyFullscreenLayout();
                }
                break;

            case 305:
                WeakHandler handler = this.handler;
                if (handler != null) {
                    handler.removeCallbacks(timeoutTask);
                }

                // The first-frame path for API below 17. firstFrameRendered makes the buffer time
                // be measured and onStopBuffering be called only once.
                if (!hardwareSupported && !firstFrameRendered) {
                    bufferDuration = SystemClock.elapsedRealtime() - bufferStartTime;

                   this.onStopBuffering();

                    firstFrameRendered = true;
                }

                if (this.videoControls != null) {
                    this.videoControls.hideLoading();
                }
                break;

            case 306:
                this.handler.removeCallbacks(timeoutTask);
                if (this.videoControls != null) {
                    this.videoControls.hideLoading();
                }
                break;

            case 308:
                this.onPlayerEvent(308, 0);
                break;

            case 302:
                this.onVideoPlaying(message.what);
                break;

            case 314:
                try {
                    ((Boolean) message.obj).booleanValue();
                } catch (Throwable ignored) {

                }
                // Starts the buffering clock that the first-frame cases subtract from to get
                // bufferDuration.
                this.bufferStartTime = SystemClock.elapsedRealtime();
                break;

            case 304:
                int infoExtra = message.arg1;
                if (this.videoControls != null) {
                    // 3, 701 and 702 match MediaPlayer's MEDIA_INFO_VIDEO_RENDERING_START,
                    // MEDIA_INFO_BUFFERING_START and MEDIA_INFO_BUFFERING_END. The end codes hide
                    // the spinner and disarm the stall timeout.
                    if (infoExtra == 3 || infoExtra == 702) {
                        this.videoControls.hideLoading();
                        this.handler.removeCallbacks(timeoutTask);

                        this.buffering = false;

                    } else if (infoExtra == 701) {
                        // 添加卡顿超时检测
                        this.videoControls.showLoading();
                        // If no 3 or 702 arrives before the delay chosen by getPlayState,
                        // timeoutTask reports onTimeout to the progress listener.
                        this.scheduleTimeout();
                        this.buffering = true;
                    }
                }

                // The API 17+ first-frame path, keyed on info code 3, which MediaPlayer only
                // provides from that level.
                if (this.hardwareSupported && infoExtra == 3 && !firstFrameRendered) {
                    bufferDuration = SystemClock.elapsedRealtime() - bufferStartTime;
                    this.onStopBuffering();
                    firstFrameRendered = true;
                }
                break;

            case 303:
                // Error case: the subclass hook gets both arguments, the stall timeout and spinner
                // are cleared, and the listener gets the elapsed time and the percent reached at
                // currentPosition.
                this.onPlayerEvent(message.arg1, message.arg2);
                this.handler.removeCallbacks(timeoutTask);

                if (this.videoControls != null) {
                    this.videoControls.hideLoading();
                }
                if (this.progressListener != null) {
                    this.progressListener.onError(elapsedTime, ProgressUtils.getPercent(this.currentPosition, this.duration));
                }
                break;
        }
    }

    private boolean isContextAlive() {
        return contextRef != null && contextRef.get() != null;
    }

    /**
     * Delegates to the control layout; the result decides whether seekWithReset hides and resets
     * the controls before seeking.
     */
    private boolean shouldShowControl(int i) {
        return videoControls.shouldResetOnSeek(i);
    }

    @Override
    public VideoPlayer getMediaPlayer() {
        return this.playerWrapper;
    }

    @Override
    public void setStatusListener(FullscreenListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Cancelling first keeps a single polling chain alive. The first poll runs after 800 ms, and
     * progressTask then reposts itself every 200 ms.
     */
    private void startProgressTimer() {
        this.cancelProgressTimer();
        this.handler.postDelayed(progressTask, 800);
    }

    private void cancelProgressTimer() {
        this.handler.removeCallbacks(progressTask);
    }

    public boolean isPlayingNow() {
        return this.playerWrapper != null && this.playerWrapper.isPlaying();
    }

    @Override
    public void setListener(NativeVideoController.StateListener listener) {
    }

    @Override
    public void setProgressListener(NativeVideoController.VideoListener listener) {
        this.progressListener = listener;
    }

    /**
     * Returns true when applyVideoSize must stop: Context, render view or player missing, or a
     * non-null model with no extra info and an interaction type other than 1; otherwise false.
     */
    private boolean isMediaReady() throws Throwable {
        if (contextRef == null || contextRef.get() == null || getVideoView() == null) {
            return true;
        }
        if (this.playerWrapper == null || this.playerWrapper.getMediaPlayer() == null) {
            return true;
        }
        return !(this.videoModel != null && this.videoModel.getExtraInfo() == null && this.videoModel.getInteractionType() != 1);
    }

    private void applyVideoSize() {
        try {
            // Log arguments come from decodeString slices; a null videoModel throws here and ends
            // up in the catch below.
            Logger.info(decodeString(0, 15, 7927), new StringBuilder(decodeString(15, 69, 9856)).append(videoModel.getDisplayInfo()).toString());

            if (this.isMediaReady()) {
                return;
            }

            Logger.info(decodeString(69, 84, 8657), decodeString(84, 140, 8014));

            // 获取屏幕参数
            int[] screenSize = AdJsonUtils.getScreenSize(AdSdkManager.getContext());
            MediaPlayer mediaPlayer = this.playerWrapper.getMediaPlayer();

            // Image mode 15 selects the portrait rules; every other mode uses the landscape rules.
            boolean isPortraitVideo = videoModel.getImageMode() == 15;

            float screenWidth = screenSize[0];
            float screenHeight = screenSize[1];

            float videoWidth = mediaPlayer.getVideoWidth();
            float videoHeight = mediaPlayer.getVideoHeight();

            // Orientation mismatch is handled by fitting. E.g. portrait mode, screen 1080x2400 and
            // video 1280x720: width stays 1080 and height becomes 720*1080/1280 = 607.
            if (isPortraitVideo) {
                if (videoWidth > videoHeight) {
                    Logger.debug(decodeString(140, 155, 8096), decodeString(155, 168, 6251));
                    layoutVideoByRatio(screenWidth, screenHeight, videoWidth, videoHeight, true);
                    return;
                }
            } else {
                if (videoWidth < videoHeight) {
                    Logger.debug(decodeString(168, 183, 2512), decodeString(183, 196, 4629));
                    layoutVideoByRatio(screenWidth, screenHeight, videoWidth, videoHeight, false);
                    return;
                }
            }

            // Division is in float, so a zero height from the player gives Infinity or NaN, which
            // fails every equality test below and falls through to the full-screen size.
            float videoRatio = videoWidth / videoHeight; // 计算当前视频源的宽高比
            float screenRatio = screenWidth / screenHeight; // 屏幕宽高比

            Logger.debug(decodeString(196, 211, 6058), new StringBuilder(decodeString(211, 224, 912)).append(screenHeight).append(decodeString(224, 237, 9003)).append(screenWidth).toString());
            Logger.debug(decodeString(237, 252, 5596), new StringBuilder(decodeString(252, 264, 4152)).append(videoHeight).append(decodeString(264, 276, 5791)).append(videoWidth).toString());
            Logger.debug(decodeString(276, 291, 621), new StringBuilder(decodeString(291, 308, 1296)).append(videoRatio).append(decodeString(308, 327, 1048)).append(screenRatio).append(decodeString(327, 389, 5549)).toString());

            boolean needRatioAdjust = false;
            float finalWidth = screenWidth;
            float finalHeight = screenHeight;

            if (isPortraitVideo) {
                // 竖版视频：如果屏幕比例<9:16 且 视频比例=9:16，则调整为9:16
                if (screenRatio < 0.5625f && videoRatio == 0.5625f) {
                    needRatioAdjust = true;
                    videoWidth = screenHeight * 9 / 16;
                    videoHeight = screenHeight;
                }
            } else {
                // 横版视频：如果屏幕比例>16:9 且 视频比例=16:9，则调整为16:9
                if (screenRatio > 1.7777778f && videoRatio == 1.7777778f) {
                    needRatioAdjust = true;
                    videoWidth = screenWidth;
                    videoHeight = screenWidth * 9 / 16;
                }
            }

            Logger.info(decodeString(389, 404, 5524), new StringBuilder(decodeString(404, 422, 9592)).append(videoHeight).append(decodeString(422, 434, 2177)).append(videoWidth).toString());

            if (!needRatioAdjust) {
                // 不需要调整比例时，铺满屏幕
                Logger.info(decodeString(434, 449, 5303), new StringBuilder(decodeString(449, 490, 1881)).append(screenHeight).append(decodeString(490, 502, 2891)).append(screenWidth).toString());
            } else {
                // Only an adjusted case replaces the screen-sized defaults with the 9:16 or 16:9
                // size computed above.
                finalWidth = videoWidth;
                finalHeight = videoHeight;
            }

            // 设置视频显示尺寸
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams((int) finalWidth, (int) finalHeight);
            // Centering keeps an adjusted size in the middle of the parent instead of its top-left
            // corner.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            if (this.getVideoView() != null) {
                if (this.getVideoView() instanceof TextureView) {
                    ((TextureView) this.getVideoView()).setLayoutParams(layoutParams);
                } else if (this.getVideoView() instanceof SurfaceView) {
                    ((SurfaceView) this.getVideoView()).setLayoutParams(layoutParams);
                }

                // 更新容器尺寸
                ViewGroup.LayoutParams containerParams = container.getLayoutParams();
                // The container is resized too, but only when a render view exists and the
                // container already has layout params.
                if (containerParams != null) {
                    containerParams.height = (int) finalHeight;
                    containerParams.width = (int) finalWidth;
                    container.setLayoutParams(containerParams);
                }
            }

            Logger.debug(decodeString(502, 517, 5675), decodeString(517, 558, 6382));

        } catch (Throwable threw) {
            // Any failure is logged and the current layout is left as it was.
            Logger.info(decodeString(558, 573, 2155), decodeString(573, 589, 1322), threw);
        }
    }

    /**
     * Fits one dimension of the item and scales the other to keep the source ratio. clipHeight
     * true keeps the width, false keeps the height, and the container is left untouched.
     */
    private void layoutVideoByRatio(float itemWidth, float itemHeight, float videoWidth, float videoHeight, boolean clipHeight) {
        try {
            Logger.debug(decodeString(649, 664, 4385), new StringBuilder(decodeString(664, 676, 3303)).append(itemWidth).append(decodeString(676, 690, 3634)).append(itemHeight).toString());
            Logger.debug(decodeString(690, 705, 7670), new StringBuilder(decodeString(705, 717, 6832)).append(videoHeight).append(decodeString(717, 729, 10)).append(videoWidth).toString());

            // When the player reports no size yet, the model's video width and height stand in. If
            // those are also non-positive, nothing is laid out.
            if (videoHeight <= 0 || videoWidth <= 0) {
                videoWidth = videoModel.getVideo().getWidth();
                videoHeight = videoModel.getVideo().getHeight();
            }
            if (videoHeight <= 0 || videoWidth <= 0) {
                return;
            }

            boolean isVerticalVideo = clipHeight;

            float targetWidth = 0;
            float targetHeight = 0;
            if (isVerticalVideo) {
                // Only a wide source is fitted in the clipHeight mode, so a tall or square video
                // returns here with its layout unchanged.
                if (videoWidth < videoHeight) {
                    return;
                }
                Logger.debug(decodeString(729, 744, 8296), decodeString(744, 761, 262));

                targetHeight = videoHeight * itemWidth / videoWidth;
                targetWidth = itemWidth;

            } else {
                // Mirror rule: only a tall or square source is fitted. E.g. item 2400x1080 and
                // video 720x1280 → width 720*1080/1280 = 607, height 1080.
                if (videoWidth > videoHeight) {
                    return;
                }
                Logger.debug(decodeString(761, 776, 890), decodeString(776, 793, 8328));

                targetWidth = videoWidth * itemHeight / videoHeight;
                targetHeight = itemHeight;
            }


            // Float sizes are truncated by the int cast, so 607.5 becomes 607.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) targetWidth, (int) targetHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            if (getVideoView() != null) {
                if (getVideoView() instanceof TextureView) {
                    ((TextureView) getVideoView()).setLayoutParams(layoutParams);
                } else if (getVideoView() instanceof SurfaceView) {
                    ((SurfaceView) getVideoView()).setLayoutParams(layoutParams);
                }
            }
        } catch (Throwable threw) {
            Logger.error(decodeString(793, 808, 5094), decodeString(808, 824, 374), threw);
        }
    }

    /**
     * Adjust-mode-0 path. It passes the portrait flag as clipHeight, so only a video whose shape
     * disagrees with the mode is resized, and a matching one keeps its layout.
     */
    private void applyFullscreenLayout() {
        try {
            if (contextRef == null || contextRef.get() == null || getVideoView() == null || playerWrapper == null || playerWrapper.getMediaPlayer() == null || videoModel == null) {
                return;
            }

            // 获取视频和屏幕属性
            boolean isPortraitVideo = videoModel.getImageMode() == 15;

            int[] screenSize = AdJsonUtils.getScreenSize(AdSdkManager.getContext());
            float screenWidth = screenSize[0];
            float screenHeight = screenSize[1];

            MediaPlayer mediaPlayer = playerWrapper.getMediaPlayer();
            float videoWidth = mediaPlayer.getVideoWidth();
            float videoHeight = mediaPlayer.getVideoHeight();
            this.layoutVideoByRatio(screenWidth, screenHeight, videoWidth, videoHeight, isPortraitVideo);

            Logger.debug(decodeString(589, 604, 4026), decodeString(604, 618, 797));

        } catch (Throwable e) {
            Logger.error(decodeString(618, 633, 9869), decodeString(633, 649, 4219), e);
        }
    }

    // 视图和 Surface 就绪时立即执行，否则暂存待执行
    private void runWhenReady(Runnable task) {
        // The deferred start waits here. Once queued, a task runs only after onSurfaceCreated or
        // onSurfaceTextureAvailable finds a non-null player.
        if (task == null) {
            return;
        }
        if (this.videoControls.isViewReady() && this.surfaceReady) {
            task.run();
            return;
        }
        this.addPendingTask(task);
    }

    private void addPendingTask(Runnable task) {
        if (this.pendingTasks == null) {
            this.pendingTasks = new ArrayList<Runnable>();
        }
        this.pendingTasks.add(task);
    }

    private void runPendingTasks() {
        if (this.pendingTasks == null || this.pendingTasks.isEmpty()) {
            return;
        }
        // Iterating over a copy lets a task touch pendingTasks without a
        // ConcurrentModificationException; the original list is cleared afterwards.
        ArrayList<Runnable> tasks = new ArrayList<Runnable>(this.pendingTasks);
        for (Runnable r : tasks) {
            r.run();
        }
        this.pendingTasks.clear();
    }

    /**
     * Chooses the stall timeout from the subclass play state. E.g. states 1 or 2 with an interval
     * setting of 10 give 10 * 1000 = 10000 ms.
     */
    private void scheduleTimeout() {
        int delay; // 延迟时间（毫秒）
        int state = this.getPlayState();

        if (state == 2 || state == 1) {
            delay = AdSdkManager.getSettings().getInterval() * 1000;
        } else if (state == 3) {
            // State 3 uses the per-ad-type setting as the delay without scaling.
            delay = AdSdkManager.getSettings().getAdDuration(String.valueOf(this.adType));
        } else {
            // Every other state fires after 5 ms.
            delay = 5;
        }

        // Removing first means a new buffering start replaces, rather than adds to, a pending
        // timeout.
        this.handler.removeCallbacks(timeoutTask);
        this.handler.postDelayed(timeoutTask, delay);
    }

    @Override
    public void onEnterFullscreen(boolean autoClick) {
    }

    @Override
    public void onVideoTap(VideoControlView controller, View view) {

        // A tap flips fullscreen using plain landscape (force false) when entering.
        this.toggleFullscreen(controller, view, false, false);
    }

    /**
     * Long tap toggles playback. If playing, it pauses and shows the play button; otherwise the
     * player's isPaused state picks between resumeFromPosition and pause().
     */
    @Override
    public void onVideoLongTap(VideoControlView controller, View view) {
        if (this.playerWrapper != null && isContextAlive()) {
            if (this.playerWrapper.isPlaying()) {
                this.onPause();

                this.videoControls.showPlayButton(true, false);
                this.videoControls.refreshControls();
            } else {
                if (!this.playerWrapper.isPaused()) {

                    if (this.videoControls != null) {
                       this.videoControls.setContainer(container);
                    }

                    // Restarts from the last known position through start(true, ...), after
                    // reattaching the controls to the container.
                    resumeFromPosition(this.currentPosition);

                    if (this.videoControls != null) {
                        this.videoControls.showPlayButton(false, false);
                    }
                } else {
                    // pause() here restarts the player through start(false, currentPosition, ...)
                    // and restarts polling.
                    this.pause();
                    if (this.videoControls != null) {
                        this.videoControls.showPlayButton(false, false);
                    }
                }
            }
        }

    }

    /**
     * Subclass play state; scheduleTimeout treats 1 and 2 alike, 3 separately, and all others as
     * the 5 ms case.
     */
    protected abstract int getPlayState();

    @Override
    public void onVideoLongTap2(VideoControlView controller, View view) {
        this.onFullscreenChanged(controller, view, false);
    }

    @Override
    public void onTouchVideo(VideoControlView controller, View view, boolean touchType, boolean clickType) {
        // With autoplay on, any touch pauses playback before the controls are updated.
        if (this.autoPlay) {
            this.onPause();
        }
        // The play button and controls are shown only for a touch when autoplay is off and the
        // player is not prepared.
        if (touchType && !this.autoPlay && !this.isPlayerPrepared()) {
            this.videoControls.showPlayButton(!this.isPlayingNow(), false);
            this.videoControls.showControls(clickType, true, false);
        }

        // While playing, the controls are refreshed and then hidden; otherwise they are only
        // refreshed.
        if (this.playerWrapper != null && this.playerWrapper.isPlaying()) {
            this.videoControls.refreshControls();

            this.videoControls.hideControls();
        } else {
            this.videoControls.refreshControls();
        }
    }

    @Override
    public void onVideoSeek(VideoControlView controller, int percent) {
        // Polling stops while seeking. It resumes when startProgressTimer runs again, e.g. from
        // onSurfaceChanged(controller, int), resumeFromPosition or pause().
        if (this.playerWrapper != null) {
            this.cancelProgressTimer();
        }
        if (this.videoControls != null) {
            this.videoControls.refreshControls();
        }
    }

    @Override
    public void onReplay(VideoControlView controller, View view) {
        if (this.videoControls != null) {
            this.videoControls.reset();
        }
        this.onShow(true);
    }

    @Override
    public void setFullScreenFlag(boolean enabled) {
        this.fullScreenEnabled = enabled;
    }

    @Override
    public void setAutoPlay(boolean enabled) {
        this.autoPlay = enabled;
        // Requires the control layout, which the constructor always creates through initViews.
        this.videoControls.setAutoPlay(enabled);
    }


    @Override
    public void onShow(boolean replay) {
       // Ignores replay: both showing and backgrounding release the player and listener.
       this.release();
    }

    @Override
    public void onBackground() {
        this.release();
    }

    @Override
    public void setPlayPosition(long position) {
        // Moves currentPosition but keeps the high-water mark used by getPlayedPercent.
        this.currentPosition = position;
        this.maxPosition = this.maxPosition > this.currentPosition ? this.maxPosition : this.currentPosition;
    }

    public boolean isPlayerPrepared() {
        return this.playerWrapper != null && this.playerWrapper.isPrepared();
    }

    @Override
    public long getTotalPlayTime() {
        if (this.playerWrapper == null) {
            return 0;
        }
        return this.playerWrapper.getTotalPlayTime() + this.positionOffset;
    }

    @Override
    public long getPositionWithOffset() {
        if (this.playerWrapper == null) {
            return 0;
        }
        return this.playerWrapper.getCurrentPosition() + this.positionOffset;
    }

    @SuppressLint("InflateParams")
    private void initViews(Context context) {


        // Both features are always on for this layout; the inflated layout is looked up by a
        // resource name from decodeString.
        EnumSet<VideoControlView.Feature> state = EnumSet.noneOf(VideoControlView.Feature.class);
        state.add(VideoControlView.Feature.ALWAYS_SHOW_BACK);
        state.add(VideoControlView.Feature.ALWAYS_SHOW_MEDIA);
        // The application context is used for the layout and inflater, while the activity-level
        // Context stays only in the weak contextRef.
        this.videoControls = new VideoControlLayout(context.getApplicationContext(),
                LayoutInflater.from(context.getApplicationContext()).inflate(ResourceUtils.getLayoutId(context, decodeString(867, 896, 9876)), null, false), true, state, this.videoModel, this);

        // Registers this object for the control callbacks, such as the tap, seek and surface
        // events handled below.
        this.videoControls.setCallback(this);

    }

    protected Map<String, Object> buildPlayParams() {
        // Extras go in first, so any key AdTypeUtils also returns is overwritten by the
        // player-derived value.
        HashMap<String, Object> params = new HashMap<>();
        if (this.extraParams != null) {
            for (Map.Entry<String, Object> e : this.extraParams.entrySet()) {
                params.put(e.getKey(), e.getValue());
            }
        }
        Map<String, Object> playParams = AdTypeUtils.buildPlayParams(this.bufferDuration, this.videoModel, this.getMediaPlayer());
        if (playParams != null) {
            for (Map.Entry<String, Object> e : playParams.entrySet()) {
                params.put(e.getKey(), e.getValue());
            }
        }
        return params;
    }

    protected Map<String, Object> buildReportParams() {
        HashMap<String, Object> params = new HashMap<>();
        // The reverse order of buildPlayParams: AdTypeUtils values go first, and extraParams
        // override them on the same key.
        Map<String, Object> reportParams = AdTypeUtils.buildReportParams(this.videoModel, this.getVideoDuration(), this.getMediaPlayer());
        if (reportParams != null) {
            for (Map.Entry<String, Object> e : reportParams.entrySet()) {
                params.put(e.getKey(), e.getValue());
            }
        }
        if (this.extraParams != null) {
            for (Map.Entry<String, Object> e : this.extraParams.entrySet()) {
                params.put(e.getKey(), e.getValue());
            }
        }
        return params;
    }

    /**
     * videoModel must be non-null, because its ad slot is read below. Fields are set before
     * initViews so the layout is built with this model.
     */
    protected BaseVideoController(Context context, ViewGroup container, AdInfo videoModel) {
        this.firstFrameRendered = false;
        this.started = false;
        this.autoPlay = true;
        this.muted = false;
        this.positionOffset = 0;
        this.paused = false;
        this.userPaused = false;
        this.playCompleted = false;
        this.extraParams = null;
        this.bufferStartTime = 0;
        this.bufferDuration = 0;
        this.localFile = false;
        this.buffering = false;
        this.fullScreenEnabled = true;
        // Posted 100 ms after the deferred start to ask the player for the duration once.
        this.keepAliveTask = new Runnable() {
            @Override
            public void run() {
                if (BaseVideoController.this.playerWrapper != null) {
                    BaseVideoController.this.playerWrapper.requestDuration();
                }
            }
        };
        // Posted by scheduleTimeout; it only notifies the listener, and the player keeps running.
        this.timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (BaseVideoController.this.progressListener != null) {
                    BaseVideoController.this.progressListener.onTimeout();
                }
            }
        };
        // Each run asks for the duration while it is still unknown and for the current position;
        // cases 108 and 109 in handleMessage store Long values of those kinds.
        this.progressTask = new Runnable() {
            @Override
            public void run() {

                if (playerWrapper != null) {
                    if (duration <= 0) {
                        playerWrapper.requestDuration();
                    }
                    playerWrapper.requestPosition();
                }
                // Reposts without condition, so only cancelProgressTimer or release's queue clear
                // stops the chain.
                handler.postDelayed(this, 200);
            }
        };
        this.fullScreen = false;
        // Handles two broadcast actions, whose names are rebuilt from its own encoded table: the
        // first pauses playback, the second runs onOrientationChanged.
        this.screenReceiver = new BroadcastReceiver() {

            private final short[] encodedChars = {26907, 26900, 26910, 26888, 26901, 26899, 26910, 26964, 26899, 26900, 26894, 26911, 26900, 26894, 26964, 26907, 26905, 26894, 26899, 26901, 26900, 26964, 26921, 26937, 26920, 26943, 26943, 26932, 26917, 26933, 26940, 26940, 28929, 28942, 28932, 28946, 28943, 28937, 28932, 29006, 28942, 28933, 28948, 29006, 28931, 28943, 28942, 28942, 29006, 28963, 28975, 28974, 28974, 28965, 28963, 28980, 28969, 28982, 28969, 28980, 28985, 28991, 28963, 28968, 28961, 28974, 28967, 28965};

            // The same XOR scheme as the outer decodeString, but over this receiver's own table.
            private String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedChars[start + index] ^ key);
                }
                return new String(chars);
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (decodeString(0, 32, 27002).equals(action)) {
                    BaseVideoController.this.onPause();
                } else if (decodeString(32, 68, 29024).equals(action)) {
                    BaseVideoController.this.onOrientationChanged(context);
                }
            }
        };
        // Seeds the comparison value that onOrientationChanged uses to detect a change in the
        // network type.
        this.orientation = NetworkUtils.getNetworkType(context);
        this.orientationLocked = false;
        this.container = container;
        this.contextRef = new WeakReference<Context>(context);
        this.videoModel = videoModel;
        this.initViews(context);
        this.adType = AdTypeUtils.getAdType(this.videoModel.getAdSlot());
        // Used by handleMessage to pick which message marks the first frame.
        this.hardwareSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Called once, from onVideoPlaying, the first time it runs with started still false.
     */
    protected abstract void onFirstFrame();

    /**
     * Overwrites both duration and currentPosition, then pushes the time and percent to the
     * controls. Any exception from the listener is logged so the progress update still counts.
     */
    private void updateProgress(long position, long duration) {
        this.currentPosition = position; // 更新当前播放进度位置
        this.duration = duration; // 更新视频总时长
        // 更新进度到控制界面
        this.videoControls.setProgressTime(position, duration);
        int progress = ProgressUtils.getPercent(position, duration);
        // 更新进度条
        this.videoControls.setProgressPercent(progress);
        // 通知播放进度更新
        try {
            if (this.progressListener != null) {
                this.progressListener.onProgress(position, duration);
            }
        } catch (Throwable throwable) {
            Logger.info(decodeString(824, 843, 2123), decodeString(843, 867, 7882), throwable);
        }
    }

    @Override
    public long getPlayedTime() {
        // Returns the stored duration, not the amount of time actually played.
        return this.duration;
    }

    @Override
    public long getVideoDuration() {
        // Asks the player directly, so it is 0 before loadVideo and after release.
        return this.getMediaPlayer() == null ? 0L : this.getMediaPlayer().getDuration();
    }

    /**
     * Returns null once the Context is gone, which makes the layout methods skip.
     */
    private RenderView getVideoView() {
        if (contextRef == null || contextRef.get() == null || this.videoControls == null) {
            return null;
        }
        return this.videoControls.getRenderView();
    }

    protected abstract void onPlayerEvent(int eventType, int extraParam);

    protected abstract void onStartBuffering();

    protected abstract void onStopBuffering();

    protected abstract void onPlayPending();

    protected abstract void onPlayPending2();

    /**
     * Calls the pending hook only after the first frame and before the first onVideoPlaying.
     */
    public void resumeIfPending() {
        if (!this.started && this.firstFrameRendered) {
            this.onPlayPending();
        }
    }

    /**
     * Branches on the current network type. 4 unpauses and shows the paused state, 0 changes
     * nothing, and any other value pauses and returns whether the network tip was shown.
     */
    private boolean playWithNetwork(int param) {
        int networkType = NetworkUtils.getNetworkType(AdSdkManager.getContext());
        if (networkType == 4 || networkType == 0) {
            if (networkType == 4) {
                this.paused = false;
                if (this.videoControls != null) {
                    this.videoControls.showPausedState();
                }
            }
        } else {
            // Marks the pause as system-made (userPaused false), so a later network change can run
            // this method again.
            this.onPause();
            this.paused = true;
            this.userPaused = false;
            if (this.videoControls != null && this.videoModel != null) {
                return this.videoControls.showNetworkTip(param, this.videoModel.getVideo());
            }
        }
        return true;
    }

    /**
     * RELEASE releases everything through onShow, PAUSE pauses, and CONTINUE restarts through
     * pause() and records a user pause.
     */
    @Override
    public void onWidgetStateChanged(PlayTipView.Action status, String packageName) {
        switch (status) {
            case RELEASE:
                this.onShow(true);
                break;

            case PAUSE:
                this.onPause();
                break;

            case CONTINUE:
                this.pause();

                this.paused = false;
                // A user pause stops onOrientationChanged from calling playWithNetwork.
                this.userPaused = true;
                break;

            default:
                break;
        }
    }

    public void onFullscreenChanged(VideoControlView controller, View view, boolean isFullscreen) {
    }

    /**
     * Maps the bar position to a time using an integer resource as the scale. E.g. resource 100,
     * progress 25 and duration 60000 → 15000.
     */
    @Override
    public void onSeekProgress(VideoControlView controller, int progress, boolean isFullscreen) {
        if (!this.isContextAlive()) {
            return;
        }
        Context context = this.contextRef.get();
        int res = ResourceUtils.getInteger(context, decodeString(896, 917, 6952));

        long seekPosition = (long) ((progress * this.duration) * 1.0F / res);
        if (this.duration > 0) {
            this.seekPosition = (int) seekPosition;
        } else {
            // With an unknown duration the seek target falls back to 0.
            this.seekPosition = 0;
        }
        if(this.videoControls != null){
           this.videoControls.setSeekPosition(this.seekPosition);
        }

    }

    /**
     * surfaceReady is set even without a player, but then queued tasks wait for the next surface
     * callback.
     */
    @Override
    public void onSurfaceCreated(VideoControlView controller, SurfaceHolder holder) {
        this.surfaceReady = true;

        if (this.playerWrapper == null) {
            return;
        }

        this.playerWrapper.setDisplay(holder);
        this.runPendingTasks();
    }

    @Override
    public void onSurfaceChanged(VideoControlView controller, int videoWidth) {
        if (this.playerWrapper == null) {
            return;
        }

        this.startProgressTimer();
        this.seekWithReset(this.seekPosition, this.shouldShowControl(videoWidth));
    }

    @Override
    public void onSurfaceChanged(VideoControlView controller, SurfaceHolder holder, int cmd, int width, int height) {
    }

    @Override
    public void onSurfaceDestroyed(VideoControlView controller, SurfaceHolder holder) {
        // From now on runWhenReady queues tasks instead of running them.
        this.surfaceReady = false;
    }

    @Override
    public void onSurfaceTextureAvailable(VideoControlView controller, SurfaceTexture surface) {
        this.surfaceReady = true;

        if (this.playerWrapper == null) {
            return;
        }

        this.playerWrapper.setSurface(surface);
        this.runPendingTasks();
    }

    @Override
    public void onSurfaceTextureDestroyed(VideoControlView controller, SurfaceTexture surface) {

        this.surfaceReady = false;
    }


    @Override
    public void onViewVisible(VideoControlView controller, View view) {

    }

    @Override
    public void onClickVideo(VideoControlView controller, View view) {
        // In fullscreen, a click only exits fullscreen and returns to portrait; otherwise onShow
        // releases the player.
        if (this.fullScreen) {
            this.setFullScreen(false);
            if (this.videoControls != null) {
                this.videoControls.exitFullscreen(this.container);
            }
            this.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }

        this.onShow(true);
    }

    private void setFullScreen(boolean fullScreen) {

        this.fullScreen = fullScreen;
    }

    /**
     * The flag flips before the Activity check, so it changes even when the Context is not an
     * Activity and nothing else happens. force picks reverse landscape on entry.
     */
    public void toggleFullscreen(VideoControlView controller, View view, boolean force, boolean landscape) {
        if (!this.isContextAlive()) {
            return;
        }
        this.setFullScreen(!this.fullScreen);
        if (!(this.contextRef.get() instanceof Activity)) {
            Logger.debug(decodeString(988, 1007, 9796), decodeString(1007, 1058, 3051));
            return;
        }
        if (this.fullScreen) {
            this.setOrientation(force ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (this.videoControls != null) {
                this.videoControls.enterFullscreen(this.container);
                this.videoControls.setTopBarVisible(false);
            }
        } else {
            this.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (this.videoControls != null) {
                this.videoControls.exitFullscreen(this.container);
                this.videoControls.setTopBarVisible(false);
            }
        }

        // The listener is held weakly and is skipped once it has been collected.
        FullscreenListener l = this.listener != null ? this.listener.get() : null;
        if (l != null) {
            l.onFullscreenChanged(this.fullScreen);
        }
    }

    @Override
    public void setMuted(boolean mute) {
        // Stored so every later start call passes !muted to the player.
        this.muted = mute;
        if (this.playerWrapper != null) {
            this.playerWrapper.setMute(mute);
        }
    }

    /**
     * Only the landscape values count as fullscreen here; a non-Activity Context leaves everything
     * unchanged.
     */
    public void setOrientation(int value) {
        if (!this.isContextAlive()) {
            return;
        }

        boolean isLandscape = value == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || value == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

        Context context = this.contextRef.get();
        if (!(context instanceof Activity)) {
            return;
        }

        Activity activity = (Activity) context;
        try {
            // A failure to set the orientation is swallowed, and the window flag below is still
            // applied.
            activity.setRequestedOrientation(value);
        } catch (Throwable ignored) {
        }
        // The landscape values set FLAG_FULLSCREEN, and any other value clears it.
        if (isLandscape) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Runs on the receiver's second action. It calls playWithNetwork(2) only when the network type
     * has changed and the user has not paused, and always stores the new value.
     */
    private void onOrientationChanged(Context context) {
        if (!this.isContextAlive()) {
            return;
        }

        int value = NetworkUtils.getNetworkType(context);
        if (this.orientation == value) {
            return;
        }

        if (!this.userPaused) {
            this.playWithNetwork(2);
        }

        this.orientation = value;
    }

    @Override
    public boolean isPlayCompleted() {
        return this.playCompleted;
    }

    /**
     * Handles message 302 as the end of playback. It clears the timeout and spinner, reports
     * onComplete with the elapsed time, may show the end card and marks playCompleted.
     */
    private void onVideoPlaying(int playState) {
        if (!isContextAlive()) {
            return;
        }

        if (videoControls == null) {
            return;
        }

        this.handler.removeCallbacks(this.timeoutTask);

        if (this.videoControls != null) {
            this.videoControls.hideLoading();
        }

        this.elapsedTime = System.currentTimeMillis() - this.startTime;
        if (this.progressListener != null) {
            this.progressListener.onComplete(this.elapsedTime, ProgressUtils.getPercent(this.currentPosition, this.duration));
        }

        if (AdTypeUtils.shouldShowEndCard(this.videoModel)) {
            this.videoControls.showEndCard(this.videoModel, this.contextRef, true);
        }
        // On the first call only, the hook runs and position and high-water mark jump to the full
        // duration, so getPlayedPercent reports the whole video.
        if (!this.started) {
            onFirstFrame();

            this.started = true;

            this.updateProgress(this.duration, this.duration);
            this.currentPosition = this.maxPosition = this.duration;
        }
        this.playCompleted = true;
    }

    @Override
    public int getPlayedPercent() {
        return ProgressUtils.getPercent(this.maxPosition, this.duration);
    }

    @Override
    public void onPause() {
        // The position is captured before pausing so lastPlayedPosition holds where playback
        // stopped.
        this.lastPlayedPosition = this.getPositionWithOffset();
        if (this.playerWrapper != null) {
            this.playerWrapper.pause();
        }
        // Same gate as resumeIfPending, but it calls the second pending hook.
        if (!this.started && this.firstFrameRendered) {
            this.onPlayPending2();
        }
    }

    @Override
    public void onPlayResume() {
        if (this.playerWrapper != null) {
            this.playerWrapper.resume();
        }
    }

    /**
     * Raises the high-water mark if needed, clears the control state and starts the player at
     * position with start(true, ...) and fresh polling.
     */
    public void resumeFromPosition(long position) {
        this.currentPosition = position;
        this.maxPosition = this.maxPosition > this.currentPosition ? this.maxPosition : this.currentPosition;
        if (this.videoControls != null) {
            this.videoControls.clearState();
        }
        if (this.playerWrapper != null) {
            this.playerWrapper.start(true, this.currentPosition, !this.muted);
            this.startProgressTimer();
        }
    }

    /**
     * Shows the paused state and resets the bar, then calls start(false, currentPosition, ...) on
     * the player and restarts polling.
     */
    @Override
    public void pause() {
        if (this.videoControls != null) {
            this.videoControls.clearState();
            this.videoControls.showPausedState();
            this.videoControls.resetProgressBar();
        }
        if (this.playerWrapper != null) {
            this.playerWrapper.start(false, this.currentPosition, !this.muted);
            this.startProgressTimer();
        }
        if (!this.started && this.firstFrameRendered) {
            this.onPlayPending();
        }
    }

    /**
     * After this the player is null and the listener is gone; loadVideo must run again to create a
     * new player.
     */
    @Override
    public void release() {
        if (this.playerWrapper != null) {
            this.playerWrapper.release();
            this.playerWrapper = null;
        }
        if (this.videoControls != null) {
            this.videoControls.reset();
        }
        if (this.handler != null) {
            this.handler.removeCallbacks(this.timeoutTask);
            this.handler.removeCallbacks(this.keepAliveTask);
            // Clears every queued callback and message on the handler, including the progress
            // chain and any pending timeout.
            this.handler.removeCallbacksAndMessages(null);
            this.cancelProgressTimer();
        }
        this.progressListener = null;
    }

    /**
     * Hides and clears the controls, then runs resumeFromPosition(-1) before stop().
     * currentPosition becomes -1, while the high-water mark keeps its value.
     */
    @Override
    public void stopPlayer() {
        if (this.videoControls != null) {
            this.videoControls.hideControls();
            this.videoControls.clearState();
        }
        if (this.videoControls != null) {
            this.videoControls.resetProgressBar();
        }
        this.resumeFromPosition(-1);
        if (this.playerWrapper != null) {
            this.playerWrapper.stop();
        }
    }

    @Override
    public boolean isPaused() {
        return this.paused;
    }

    @Override
    public boolean isBufferingNow() {
        return this.buffering;
    }

    @Override
    public void setExtraParams(Map<String, Object> params) {
        this.extraParams = params;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public long getPlayPosition() {
        return this.currentPosition;
    }

    @Override
    public void setPositionOffset(long offset) {
        this.positionOffset = offset;
    }

    @Override
    public void setPlayCompleted(boolean completed) {
        this.playCompleted = completed;
    }

    @Override
    public VideoControlLayout getVideoControls() {
        return this.videoControls;
    }


    /**
     * Without a player nothing happens; with isReset the controls are hidden before the seek.
     */
    private void seekWithReset(long seekPosition, boolean isReset) {
        if (this.playerWrapper == null) {
            return;
        }

        if (isReset) {
            this.resetPlayer();
        }

        this.playerWrapper.seekTo(seekPosition);
    }

    /**
     * Hides the controls, top bar and overlay, and sets the controls' visibility to 0
     * (View.VISIBLE).
     */
    private void resetPlayer() {
        if (this.videoControls != null) {
            this.videoControls.setControlsVisibility(0);
            this.videoControls.updateControls(false, false);
            this.videoControls.setTopBarVisible(false);
            this.videoControls.hideControls();
            this.videoControls.hideOverlay();
        }
    }

    /**
     * Returns false for an empty URL or when startPlayback throws; otherwise true, even though the
     * start itself may still be waiting for a surface.
     */
    @Override
    public boolean loadVideo(String videoUrl, String token, int width, int height, List<String> headers,
                             String cacheKey, long startTime, boolean muted) {
        Logger.debug(decodeString(917, 936, 1818), decodeString(936, 952, 8427).concat(String.valueOf(videoUrl)));
        if (TextUtils.isEmpty(videoUrl)) {
            Logger.warn(decodeString(952, 971, 8041), decodeString(971, 984, 8046));
            return false;
        } else {
            // localFile is true whenever the URL does not begin with the decoded prefix.
            this.localFile = !videoUrl.startsWith(decodeString(984, 988, 4624));
            this.muted = muted;
            // This startTime is the parameter, a resume position, and not the startTime field;
            // only a positive value moves currentPosition.
            if (startTime > 0) {
                this.currentPosition = startTime;
                this.maxPosition = this.maxPosition > this.currentPosition ? this.maxPosition : this.currentPosition;
            }

            if (this.videoControls != null) {
                this.videoControls.clearState();
                this.videoControls.hideOverlay();
                this.videoControls.setVideoSize(width, height);
                this.videoControls.setContainer(container);
            }

            // An existing player is reused, so a second load on the same controller keeps the same
            // VideoPlayer.
            if (this.playerWrapper == null) {
                this.playerWrapper = new VideoPlayer(this.handler);
            }
            this.elapsedTime = 0L;
            try {
                this.startPlayback(videoUrl);
            } catch (Exception exception) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the data source, records the start time, then defers the real start until the view and
     * surface are ready.
     */
    private void startPlayback(String videoUrl) throws Exception {
        if (this.playerWrapper != null) {
            VideoRequest request = new VideoRequest();
            request.url = videoUrl;
            if (this.videoModel != null) {
                if (this.videoModel.getVideo() != null) {
                    request.videoKey = this.videoModel.getVideo().getVideoKey();
                }
                // The ad type is taken from the model's ad slot, the same source the constructor
                // used for adType.
                request.adType = String.valueOf(AdTypeUtils.getAdType(this.videoModel.getAdSlot()));
            }
            request.mode = 1;
            this.playerWrapper.setDataSource(request);
        }
        this.startTime = System.currentTimeMillis();

        if (!TextUtils.isEmpty(videoUrl)) {
            // The render view is hidden and shown again before the deferred start is queued.
            this.videoControls.setRenderViewVisibility(View.GONE);
            this.videoControls.setRenderViewVisibility(View.VISIBLE);

            runWhenReady(new Runnable() {
                @Override
                public void run() {
                    BaseVideoController.this.startTime = System.currentTimeMillis();
                    BaseVideoController.this.videoControls.setControlsVisibility(View.VISIBLE);

                    // Both branches start at currentPosition, which is 0 in the first branch, so a
                    // resume position set by loadVideo is honoured.
                    if (BaseVideoController.this.playerWrapper != null && BaseVideoController.this.currentPosition == 0) {
                        BaseVideoController.this.playerWrapper.start(true, 0, !BaseVideoController.this.muted);
                    } else if (BaseVideoController.this.playerWrapper != null) {
                        BaseVideoController.this.playerWrapper.start(true, BaseVideoController.this.currentPosition, !BaseVideoController.this.muted);
                    }

                    if (BaseVideoController.this.handler != null) {
                        // One duration request 100 ms after starting, in addition to the polling
                        // that starts next.
                        BaseVideoController.this.handler.postDelayed(BaseVideoController.this.keepAliveTask, 100);
                    }

                    BaseVideoController.this.startProgressTimer();
                }
            });
        }
    }

    // 按异或密钥解码 encodedStrings 中 [start, end) 区间的字符
    private static String decodeString(int start, int end, int key) {
        // Each output char is the 16-bit XOR of one table entry with key, so the string length is
        // end - start.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }

}

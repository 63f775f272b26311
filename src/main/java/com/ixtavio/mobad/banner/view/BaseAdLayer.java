/*
 * Builds and drives the stacked views that show an ad's image or video. The constructor puts a
 * black root into the given container and stacks these inside it: the player surface, a cover
 * image, a loading spinner, a title band at the top, centred replay and error signs, and a bottom
 * control bar of elapsed time, progress bar and duration. The player's state reaches the layer
 * through PlayerCallback. onReady and onLoading first copy the current video URL into videoId, and
 * onResume is handled as onStart. The show and hide helpers only change visibility, so each
 * subclass picks the combination for each state. A main-thread handler carries the auto-hide
 * message that hides the control bar; resetState and stopTicker both cancel it.
 */
package com.ixtavio.mobad.banner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.mobad.model.data.AdItemData;

/**
 * An ad's image or video in a page: the player surface with its cover, loading sign, title,
 * replay and error signs and a control bar (time and progress) that hides itself while playing.
 * Subclasses map the player's callbacks to these states.
 */
public abstract class BaseAdLayer implements PlayerCallback {
    /**
     * The handler hides the control bar when it gets a message with this code, and removing
     * messages with this code cancels a pending hide.
     */
    private static final int MSG_AUTO_HIDE = 1;
    protected final Context context;
    protected final AdViewModel viewModel;
    protected final FrameLayout container;
    protected final RelativeLayout rootLayout;
    protected final RelativeLayout videoContainer;
    protected final Handler handler;
    protected ImageView imageView;
    protected ImageView coverView;
    protected Bitmap coverBitmap;
    protected LinearLayout controlLayout;
    protected TextView currentTimeView;
    protected TextView durationView;
    protected ProgressBar progressBar;
    protected AdItemData adItemData;
    protected VideoListener listener;
    protected String videoId;
    protected String videoUrl;
    /**
     * resetProgress sets this back to 0 at the same time as it clears the bar.
     */
    protected int lastProgress;
    /**
     * refreshControls reads this flag together with pausedFlag: only a layer that is playing and
     * not paused gets an auto-hide scheduled.
     */
    protected boolean playingFlag;
    protected boolean pausedFlag;
    /**
     * This is the constructor's autoHide argument; the base class itself only stores it.
     */
    protected boolean autoHideFlag;
    protected boolean progressUpdateEnabled = true;
    private final ProgressBar loadingView;
    private final TextView titleView;
    private final TextView replayView;
    private final TextView errorView;

    public BaseAdLayer(Context context, AdViewModel viewModel, FrameLayout container, boolean autoHide) {
        this.context = context;
        this.viewModel = viewModel;
        this.container = container;
        this.autoHideFlag = autoHide;
        // The handler is bound to the main looper, so hideControls runs on the UI thread whichever
        // thread queued the message.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_AUTO_HIDE) {
                    hideControls();
                }
            }
        };
        // A RelativeLayout draws later children above earlier ones. This add order therefore puts
        // the cover over the player surface, and the signs and control bar over the cover.
        rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundColor(Color.BLACK);
        videoContainer = new RelativeLayout(context);
        // In these layout params, -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
        rootLayout.addView(videoContainer, new RelativeLayout.LayoutParams(-1, -1));
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rootLayout.addView(coverView, new RelativeLayout.LayoutParams(-1, -1));
        loadingView = new ProgressBar(context);
        rootLayout.addView(loadingView, centered());
        titleView = label("");
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-1, -2);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayout.addView(titleView, titleParams);
        replayView = label("\u21bb");
        replayView.setTextSize(28);
        rootLayout.addView(replayView, centered());
        errorView = label("!");
        errorView.setTextSize(28);
        rootLayout.addView(errorView, centered());
        controlLayout = new LinearLayout(context);
        controlLayout.setGravity(Gravity.CENTER_VERTICAL);
        // This is an ARGB colour: black at alpha 0x66, about 40% opaque, so the video shows
        // through the bar.
        controlLayout.setBackgroundColor(0x66000000);
        currentTimeView = label("");
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar runs from 0 to 100, so whoever updates it must pass a percentage; for example,
        // 30 s played of 120 s is 25.
        progressBar.setMax(100);
        durationView = label("");
        controlLayout.addView(currentTimeView);
        // Width 0 with weight 1 gives the bar all the width left over after the two time labels.
        controlLayout.addView(progressBar, new LinearLayout.LayoutParams(0, -2, 1f));
        controlLayout.addView(durationView);
        RelativeLayout.LayoutParams controlParams = new RelativeLayout.LayoutParams(-1, -2);
        controlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(controlLayout, controlParams);
        // The listener returns true for every event, so rootLayout's own onTouchEvent never runs
        // and a click listener set on rootLayout itself would not fire. Toggling and onViewTouch
        // happen once per tap, on finger lift.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    toggleControls();
                    onViewTouch(v);
                }
                return true;
            }
        });
        container.addView(rootLayout, new FrameLayout.LayoutParams(-1, -1));
        // resetViews hides the spinner and the replay and error signs. A new layer therefore
        // starts with the cover, title, control bar and progress bar in their default visible
        // state.
        resetViews();
        // This is called from the base constructor, so a subclass's bindListeners runs before that
        // subclass's own field initialisers and constructor body. It can rely only on base fields.
        bindListeners();
    }

    private TextView label(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(12, 6, 12, 6);
        return view;
    }

    /**
     * Each call returns new params, because every view needs its own LayoutParams instance.
     */
    private static RelativeLayout.LayoutParams centered() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    protected abstract void bindListeners();

    protected abstract void scheduleAutoHide();

    protected abstract void toggleControls();

    public abstract void onViewClick(View view, int area);

    public abstract void onViewTouch(View view);

    public abstract void onViewExposed(View view);

    public abstract void onPrepared();

    public abstract void onReset();

    public abstract void onRelease();

    @Override
    public final void onReady() {
        // videoId takes the current URL before onPrepared runs, so the subclass sees an id that
        // matches the video that just rendered.
        videoId = videoUrl;
        onPrepared();
    }

    @Override
    public final void onLoading() {
        videoId = videoUrl;
        showLoading();
    }

    @Override
    public final void onResume() {
        // Resuming goes through the same path as starting, so a subclass has one place for the
        // playing state.
        onStart();
    }

    /**
     * Clicks on the view are reported as clicks on the given area.
     */
    protected final void bindClickArea(View view, final int area) {
        // A null view is ignored and gets no click binding.
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewClick(v, area);
                }
            });
        }
    }

    protected final void showControls() {
        controlLayout.setVisibility(View.VISIBLE);
    }

    protected final void hideControls() {
        controlLayout.setVisibility(View.GONE);
    }

    protected final void refreshControls() {
        // The bar is shown in both branches. Only while playing and not paused does the subclass
        // get asked to hide it later; when paused or stopped it stays up.
        if (playingFlag && !pausedFlag) {
            showControls();
            scheduleAutoHide();
        } else {
            showControls();
        }
    }

    protected final void showCover() {
        // The bitmap is set only if it exists and is not recycled, because drawing a recycled
        // bitmap throws. Otherwise the cover keeps whatever image it showed before.
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverView.setImageBitmap(coverBitmap);
        }
        coverView.setVisibility(View.VISIBLE);
    }

    protected final void hideCover() {
        coverView.setVisibility(View.GONE);
    }

    protected final void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    protected final void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    protected final void hidePlayer() {
        // INVISIBLE rather than GONE keeps the surface's size in the layout; clearState and
        // clearPlayer make it visible again.
        videoContainer.setVisibility(View.INVISIBLE);
    }

    protected final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    protected final void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    protected final void resetProgress() {
        lastProgress = 0;
        progressBar.setProgress(0);
    }

    protected final void showReplay() {
        replayView.setVisibility(View.VISIBLE);
    }

    protected final void hideReplay() {
        replayView.setVisibility(View.GONE);
    }

    protected final void showTitle() {
        // The title comes from the first material. If the list is missing or empty, the previous
        // text stays, which starts out empty.
        if (adItemData != null && adItemData.getMaterialDataList() != null && !adItemData.getMaterialDataList().isEmpty()) {
            titleView.setText(adItemData.getMaterialDataList().get(0).getTitle());
        }
        titleView.setVisibility(View.VISIBLE);
    }

    protected final void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    protected final void showError() {
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the error sign and the replay sign, and shows the player again.
     */
    protected final void clearState() {
        errorView.setVisibility(View.GONE);
        hideReplay();
        videoContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Drops a pending auto-hide.
     */
    protected final void resetState() {
        handler.removeMessages(MSG_AUTO_HIDE);
    }

    protected final void clearPlayer() {
        videoContainer.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * This leaves the cover, title, player and control bar as they are.
     */
    protected final void resetViews() {
        hideLoading();
        hideReplay();
        errorView.setVisibility(View.GONE);
    }

    /**
     * This removes the same pending auto-hide message that resetState removes.
     */
    protected final void stopTicker() {
        handler.removeMessages(MSG_AUTO_HIDE);
    }

    /**
     * What a page hears of the layer's video.
     */
    public interface VideoListener {
        void onVideoClick();

        void onVideoPrepared();

        void onVideoStart(long position);

        void onVideoPause(long position);

        void onVideoProgress(long position);

        void onVideoComplete();

        void onVideoError(int code, String message);
    }
}

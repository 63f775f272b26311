/*
 * Builds a white RelativeLayout holding the ad image, an optional host view pinned to the bottom
 * and a skip label at the top right, then runs a one-second countdown on the main thread. Clicks
 * on the image and on any host click views are reported to the SplashListener with their touch
 * coordinates. The skip label or the end of the countdown closes the ad. The closed flag is shared
 * by the click handlers, the countdown, close and destroy, so only one close is reported and
 * clicks after it are ignored.
 */
package com.ixtavio.mobad.splash.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.mobad.cmn.install.report.ActionType;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.model.util.MaterialPicker;
import com.ixtavio.mobad.splash.SplashListener;
import com.ixtavio.mobad.splash.SplashViewUtils;

import java.util.List;

/**
 * Shows the ad image with a skip button that counts down; the host's own view, if any, stays
 * below the image. A click on the image (or on one of the host's click views) is reported, the
 * skip button closes at once, and the end of the countdown closes as well.
 */
abstract class BaseSplashRenderer implements SplashRenderer {
    /**
     * Countdown length in seconds: the label starts at "Skip 5" and the ad closes on the fifth
     * tick.
     */
    static final int SHOW_SECONDS = 5;
    private static final int ID_IMAGE = 1;
    private static final int ID_BOTTOM = 2;
    private final Context context;
    private final SplashListener listener;
    private final View bottomView;
    private final FrameLayout container;
    private final List<View> clickViews;
    private final boolean clickable;
    private final ImageView.ScaleType scaleType;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RelativeLayout layout;
    private TextView skipView;
    private int secondsLeft;
    /**
     * Set by the first close or by destroy, and not cleared by show.
     */
    private boolean closed;
    /**
     * Each run takes one second off. With 5 seconds the ticks show 4, 3, 2 and 1, and the fifth
     * reaches 0 and closes with skipped false instead of posting again.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft <= 0) {
                close(false);
            } else {
                skipView.setText("Skip " + secondsLeft);
                handler.postDelayed(this, 1000);
            }
        }
    };

    BaseSplashRenderer(Context context, SplashListener listener, View bottomView, FrameLayout container,
                       List<View> clickViews, boolean clickable, ImageView.ScaleType scaleType) {
        this.context = context;
        this.listener = listener;
        this.bottomView = bottomView;
        this.container = container;
        this.clickViews = clickViews;
        this.clickable = clickable;
        this.scaleType = scaleType;
    }

    @Override
    public void show(final MaterialPicker.Selection selection) {
        // A fresh layout is made on each call, so getLayout returns null until show has run.
        layout = new RelativeLayout(context);
        layout.setBackgroundColor(Color.WHITE);
        if (bottomView != null) {
            // A view can have only one parent, so the host view is detached from any earlier one
            // before it is added here.
            if (bottomView.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) bottomView.getParent()).removeView(bottomView);
            }
            bottomView.setId(ID_BOTTOM);
            RelativeLayout.LayoutParams bottom = new RelativeLayout.LayoutParams(-1, -2);
            bottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.addView(bottomView, bottom);
        }
        ImageView image = new ImageView(context);
        image.setId(ID_IMAGE);
        image.setScaleType(scaleType);
        Bitmap bitmap = loadImage(selection);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            image.setBackgroundColor(Color.LTGRAY);
        }
        // The image fills the layout, or only the space above the host view when there is one.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(-1, -1);
        if (bottomView != null) {
            imageParams.addRule(RelativeLayout.ABOVE, ID_BOTTOM);
        }
        layout.addView(image, imageParams);
        // Handlers are bound only for clickable renderers, so a non-clickable one reports no
        // clicks from the image or the host views.
        if (clickable) {
            bindClick(image, selection);
            if (clickViews != null) {
                for (View view : clickViews) {
                    bindClick(view, selection);
                }
            }
        }
        secondsLeft = SHOW_SECONDS;
        skipView = new TextView(context);
        skipView.setText("Skip " + secondsLeft);
        skipView.setTextColor(Color.WHITE);
        skipView.setBackgroundColor(0x99000000);
        skipView.setPadding(24, 12, 24, 12);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(true);
            }
        });
        // The skip label is added after the image, so it draws on top of it.
        RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(-2, -2);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(skipView, skipParams);
        handler.postDelayed(tick, 1000);
    }

    /**
     * Uses the selection's file, or else the first file of its material list, and prefers a
     * non-empty local path over the URL. The screen size bounds the decode. Returns null when no
     * file is found, and show then paints the image light gray.
     */
    private Bitmap loadImage(MaterialPicker.Selection selection) {
        MaterialFileData file = selection.fileData;
        if (file == null && selection.materialData != null && selection.materialData.getMaterialFileList() != null
                && !selection.materialData.getMaterialFileList().isEmpty()) {
            file = selection.materialData.getMaterialFileList().get(0);
        }
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        if (file == null) {
            return null;
        }
        String path = file.getPath() != null && !file.getPath().isEmpty() ? file.getPath() : file.getUrl();
        return SplashViewUtils.loadBitmap(path, width, height);
    }

    private void bindClick(View view, final MaterialPicker.Selection selection) {
        // Filled as down x, down y, up x, up y in raw screen pixels and read by the click handler
        // of the same view; each bound view gets its own array.
        final int[] coords = new int[4];
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    coords[0] = (int) event.getRawX();
                    coords[1] = (int) event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    coords[2] = (int) event.getRawX();
                    coords[3] = (int) event.getRawY();
                }
                // Returning false leaves the event unconsumed, so the view still detects the tap
                // and its click listener fires.
                return false;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!closed) {
                    listener.reportClick(v, coords, selection.itemData, ActionType.MAIN);
                    listener.onAdClick();
                }
            }
        });
    }

    /**
     * Guarded by closed so that a skip racing the last tick, or either one after destroy, reports
     * nothing twice. Removing tick stops the countdown.
     */
    private void close(boolean skipped) {
        if (closed) {
            return;
        }
        closed = true;
        handler.removeCallbacks(tick);
        listener.reportClose(skipped);
    }

    @Override
    public RelativeLayout getLayout() {
        return layout;
    }

    @Override
    public void destroy() {
        // Marks the renderer closed without reporting a close, so a later tick or click does
        // nothing.
        closed = true;
        handler.removeCallbacks(tick);
        if (layout != null && layout.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) layout.getParent()).removeView(layout);
        }
    }
}

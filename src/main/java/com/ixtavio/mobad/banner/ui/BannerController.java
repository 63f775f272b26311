/*
 * Renders the first material of a banner's first ad item into one long-lived FrameLayout, plus a
 * close button. Type 10 with a file plays on the shared PlayerManager; anything else becomes a
 * bitmap image. Window and view visibility changes both flow into onVisibility, which forwards
 * each one and reports onAdShown once per rendered item. Close, install and destroy clear the item
 * and release the player.
 */
package com.ixtavio.mobad.banner.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.mobad.banner.BannerViewListener;
import com.ixtavio.mobad.banner.view.PlayerCallback;
import com.ixtavio.mobad.banner.view.PlayerManager;
import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.splash.SplashViewUtils;

/**
 * Renders a banner ad: its image, or its video on the shared player, with a close button. The
 * first time the banner is on screen it reports itself shown.
 */
public final class BannerController {
    /**
     * Selects the video path; any other type, or a video without a file, renders as an image.
     */
    private static final int CREATIVE_VIDEO = 10;
    private final Context context;
    private final BannerViewListener listener;
    private final FrameLayout root;
    /**
     * Raw screen coordinates of the last touch: down x, down y, up x, up y.
     */
    private final int[] coords = new int[4];
    private AdItemData item;
    private String videoUrl;
    /**
     * Whether onAdShown has fired for the current item; only render resets it.
     */
    private boolean shown;

    public BannerController(Context context, BannerViewListener listener) {
        this.context = context;
        this.listener = listener;
        // Window visibility counts by its VISIBLE flag, view visibility by isShown, which also
        // needs every ancestor visible.
        this.root = new FrameLayout(context) {
            @Override
            protected void onWindowVisibilityChanged(int visibility) {
                super.onWindowVisibilityChanged(visibility);
                onVisibility(visibility == View.VISIBLE);
            }

            @Override
            protected void onVisibilityChanged(View changedView, int visibility) {
                super.onVisibilityChanged(changedView, visibility);
                onVisibility(isShown());
            }
        };
    }

    public View getView() {
        return root;
    }

    /**
     * Shows the first ad item of the data; nothing changes when it has no material.
     */
    public void render(AdData adData) {
        // Bad data returns before release, so an ad already rendered keeps showing.
        if (adData == null || adData.getAdItems() == null || adData.getAdItems().isEmpty()) {
            return;
        }
        AdItemData next = adData.getAdItems().get(0);
        MaterialData material = next.getMaterialDataList() == null || next.getMaterialDataList().isEmpty()
                ? null : next.getMaterialDataList().get(0);
        if (material == null) {
            return;
        }
        // The old video is released and shown reset first, so the new item reports its own show.
        release();
        item = next;
        shown = false;
        root.removeAllViews();
        MaterialFileData file = material.getMaterialFileList() == null || material.getMaterialFileList().isEmpty()
                ? null : material.getMaterialFileList().get(0);
        View content;
        // videoUrl is remembered so release can later tell whether the shared player still plays
        // this banner.
        if (material.getCreativeType() == CREATIVE_VIDEO && file != null) {
            RelativeLayout videoContainer = new RelativeLayout(context);
            videoUrl = file.getUrl();
            PlayerManager.getInstance().playVideo(context, videoUrl, videoContainer, new VideoCallback(), false);
            content = videoContainer;
        } else {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // The screen width is passed as both bitmap bounds, a local path is preferred over the
            // url, and no bitmap leaves a light gray placeholder.
            int width = context.getResources().getDisplayMetrics().widthPixels;
            Bitmap bitmap = file == null ? null : SplashViewUtils.loadBitmapSampled(
                    file.getPath() != null ? file.getPath() : file.getUrl(), width, width);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            } else {
                image.setBackgroundColor(Color.LTGRAY);
            }
            content = image;
        }
        bindClick(content);
        root.addView(content, new FrameLayout.LayoutParams(-1, -1));
        TextView close = new TextView(context);
        close.setText("\u00d7");
        close.setTextColor(Color.WHITE);
        // ARGB black at alpha 0x99 (153 of 255), a translucent backdrop.
        close.setBackgroundColor(0x99000000);
        close.setPadding(16, 0, 16, 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is captured before clearing so the listener still receives it; with
                // item null, later clicks and show reports stop.
                AdItemData closed = item;
                item = null;
                release();
                root.removeAllViews();
                listener.onAdClosed(root, closed);
            }
        });
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(-2, -2);
        closeParams.gravity = android.view.Gravity.TOP | android.view.Gravity.END;
        root.addView(close, closeParams);
        // If the root is already on screen, no visibility callback may follow, so the show is
        // checked now.
        onVisibility(root.isShown());
    }

    private void bindClick(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Example: down at (100, 200) and up at (105, 210) leave coords [100, 200, 105,
                // 210]. Returning false lets the click still fire.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    coords[0] = (int) event.getRawX();
                    coords[1] = (int) event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    coords[2] = (int) event.getRawX();
                    coords[3] = (int) event.getRawY();
                }
                return false;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    // The clone keeps later touches from changing the array the listener holds.
                    listener.onAdClick(v, coords.clone(), item, null);
                }
            }
        });
    }

    private void onVisibility(boolean visible) {
        if (listener == null) {
            return;
        }
        listener.onVisibilityChanged(visible);
        // onAdShown fires only at the first visible moment of each rendered item.
        if (visible && item != null && !shown) {
            shown = true;
            listener.onAdShown(root, item);
        }
    }

    /**
     * Once the app that the shown ad offers is installed, the ad has done its work: it closes.
     */
    public void onPackageInstalled(String packageName) {
        // packageName must be non-null while an item is set, since equals is called on it; destroy
        // nulls item, hence the copy first.
        if (item != null && packageName.equals(item.getAppPackageName())) {
            AdItemData closed = item;
            destroy();
            listener.onAdClosed(root, closed);
        }
    }

    private void release() {
        // The shared player is released only while it plays this banner's url, so playback started
        // elsewhere keeps running.
        if (videoUrl != null && PlayerManager.getInstance().isCurrent(videoUrl)) {
            PlayerManager.getInstance().release();
        }
        videoUrl = null;
    }

    public void destroy() {
        release();
        root.removeAllViews();
        item = null;
    }

    /**
     * Playback events are ignored and never change banner state or reach the listener.
     */
    private final class VideoCallback implements PlayerCallback {
        @Override
        public void onReady() {
        }

        @Override
        public void onLoading() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onError(int code, String message) {
        }

        @Override
        public void onProgress(String url, long position) {
        }
    }
}

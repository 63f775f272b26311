/*
 * Shows a banner ad as a full-size image plus a video played into the inherited videoContainer
 * through the shared PlayerManager. loadMaterialImage attaches the ImageView to rootLayout and,
 * when it has no drawable yet, runs an ImageLoadTask on the first material file's URL. The decoded
 * bitmap comes back through imageCallback and is set on the main thread. startAd and restartAd
 * store the ad item and URL, bind click areas, and ask PlayerManager to play or prepare the video,
 * with this view as the player callback. When videoContainer leaves the window, the shared player
 * is released if it holds this view's URL, and the image's bitmap is recycled so the next
 * loadMaterialImage decodes it again.
 */
package com.ixtavio.mobad.banner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.prioritypool.SharedPools;
import com.ixtavio.mobad.cmn.ad.report.ActionType;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.service.ServiceExecutor;

import java.util.List;

public final class ImageAdView extends VideoPlaybackView {
    private static short[] $ = new short[164];

    /**
     * Receives the bitmap from ImageLoadTask. Android views may only be changed on the main
     * thread, so setting the image is posted there instead of being done on the caller's thread.
     */
    BitmapCallback imageCallback = new BitmapCallback() {
        @Override
        public final void setBitmap(ImageView view, Bitmap bitmap) {
            if (view != null && bitmap != null) {
                ServiceExecutor.runOnMainThread(new Runnable() {
                    private static short[] $ = new short[164];

                    @Override
                    public final void run() {
                        if (view != null && bitmap != null) {
                            view.setImageBitmap(bitmap);
                            LoganLogger.debug($(0, 13, -24362), $(13, 38, -23477));
                        }

                    }

                    private static String $(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int index = 0; index < end - start; index++) {
                            chars[index] = (char) ($[start + index] ^ key);
                        }
                        return new String(chars);
                    }
                });
            }
        }
    };

    public ImageAdView(Context context, AdViewModel viewModel, FrameLayout layout) {
        super(context, viewModel, layout, false);
    }

    @Override
    protected final void bindListeners() {
        if (videoContainer != null) {
            videoContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                private static short[] $ = new short[164];

                @Override
                public final void onViewAttachedToWindow(View view) {
                }

                @Override
                public final void onViewDetachedFromWindow(View view) {
                    // Releases the shared player only when it holds this view's URL, so detaching
                    // one banner does not stop a video that another view is playing.
                    if (PlayerManager.getInstance().isCurrent(videoUrl)) {
                        LoganLogger.debug($(0, 13, 15916), $(13, 51, 12303));
                        PlayerManager.getInstance().release();
                    }

                    // Free the banner image's bitmap once the container leaves the window
                    if (imageView != null) {
                        Drawable drawable = imageView.getDrawable();
                        if (drawable != null) {
                            if (drawable instanceof BitmapDrawable) {
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                                if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null && !bitmapDrawable.getBitmap().isRecycled()) {
                                    // Recycling frees the bitmap's pixel memory now instead of
                                    // waiting for garbage collection.
                                    bitmapDrawable.getBitmap().recycle();
                                    LoganLogger.debug(ImageAdView.$(0, 13, 8340), ImageAdView.$(13, 27, 9748));
                                }
                            }

                            // Clearing the drawable keeps the view from drawing a recycled bitmap.
                            // It also makes the getDrawable() == null check in loadMaterialImage
                            // start a new image load next time.
                            imageView.setImageDrawable(null);
                        }
                    }

                }

                private static String $(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) ($[start + index] ^ key);
                    }
                    return new String(chars);
                }
            });
        }

    }

    /**
     * Stores the item and URL in the inherited fields, which the detach listener and handleClick
     * read later. PlayerManager.playVideo ignores the call while a video is already marked
     * playing.
     */
    public final void startAd(AdItemData adItemData, String videoUrl) {
        LoganLogger.debug($(58, 71, 1497), $(71, 85, 934) + videoUrl);
        if (adItemData != null) {
            this.adItemData = adItemData;
            this.videoUrl = videoUrl;
            // Needs a non-empty material list, since only the element itself is null-checked; the
            // material is not read beyond that check.
            MaterialData materialData = adItemData.getMaterialDataList().get(0);
            if (materialData != null) {
                bindClickArea(imageView, 5);
                bindClickArea(videoContainer, 4);
                PlayerManager.getInstance().playVideo(context, videoUrl, videoContainer, this, false);
            }
        }
    }

    /**
     * Same setup as startAd, but it calls onRelease() and then prepareVideo, which skips the
     * already-playing check, so it still acts while a video is marked playing. If the shared
     * player already holds videoUrl, it is paused, moved into videoContainer if needed and resumed
     * instead of rebuilt.
     */
    public final void restartAd(AdItemData adItemData, String videoUrl) {
        LoganLogger.debug($(85, 98, 6856), $(98, 131, 4389) + videoUrl);
        if (adItemData != null) {
            this.adItemData = adItemData;
            this.videoUrl = videoUrl;
            MaterialData materialData = adItemData.getMaterialDataList().get(0);
            if (materialData != null) {
                bindClickArea(imageView, 5);
                bindClickArea(videoContainer, 4);
                onRelease();
                PlayerManager.getInstance().prepareVideo(context, videoUrl, videoContainer, this, false);
            }
        }
    }

    /**
     * Runs StopPlaybackTask on the service executor, then releases the shared player on this
     * thread whatever URL it holds, and finally calls resetState().
     */
    public final void stopAd() {
        LoganLogger.debug($(131, 144, 9103), $(144, 164, 1841));
        ServiceExecutor.execute(new StopPlaybackTask(this));
        PlayerManager.getInstance().release();
        resetState();
    }

    /**
     * Touch, click and exposure events are all routed to handleClick, so each is reported the same
     * way.
     */
    @Override
    public final void onViewTouch(View view) {
        this.handleClick(view);
    }

    /**
     * The area argument is dropped; the report carries only the view.
     */
    @Override
    public final void onViewClick(View view, int area) {
        this.handleClick(view);
    }

    @Override
    public final void onViewExposed(View view) {
        this.handleClick(view);
    }

    /**
     * Reports ActionType.CLICK with the triggering view; nothing is reported while the inherited
     * viewModel is null.
     */
    private void handleClick(View view) {
        if (viewModel != null) {
            PlayerManager.getInstance().getPlayPosition(videoUrl);
            viewModel.onAdClick(view, ActionType.CLICK);
        }

    }

    /**
     * Creates the ImageView on first use, stretched with FIT_XY, then makes sure it is a child of
     * rootLayout before any load.
     */
    public final void loadMaterialImage(AdItemData adItemData) {
        LoganLogger.debug($(27, 40, 2873), $(40, 58, 5465));
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // A view can have only one parent, so an ImageView still held by another layout is removed
        // from it first. Here -1 is MATCH_PARENT, so the image fills rootLayout. If it is already
        // in rootLayout, nothing is re-added or re-bound.
        if (imageView.getParent() != null && imageView.getParent() != rootLayout) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
            rootLayout.addView(imageView, params);
            bindClickArea(imageView, 5);
        } else if (imageView.getParent() == null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
            rootLayout.addView(imageView, params);
            bindClickArea(imageView, 5);
        }

        // Loads only when no drawable is set, so a kept image is not decoded again; after the
        // detach listener clears the drawable, this lets the next call reload it. The material
        // list must be non-empty, as get(0) is not bounds-checked.
        if (imageView != null && imageView.getDrawable() == null && adItemData != null) {
            MaterialData materialData = adItemData.getMaterialDataList().get(0);
            if (materialData != null) {
                List<MaterialFileData> files = materialData.getMaterialFileList();
                // Only the first material file's URL is used; an empty list, a null first entry or
                // an empty URL skips the load.
                if (files != null && files.size() > 0 && files.get(0) != null) {
                    String imageUrl = files.get(0).getUrl();
                    if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(imageUrl)) {
                        // ImageLoadTask decodes the image and hands it to imageCallback, which
                        // sets it on imageView on the main thread.
                        SharedPools.executeSync(new ImageLoadTask(this, imageUrl));
                    }
                }
            }
        }

        // onRelease() runs whether or not a load was started.
        this.onRelease();
    }

    /**
     * Builds a string of end - start chars, each the $ entry at the same offset from start XORed
     * with key.
     */
    private static String $(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) ($[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Lets ImageLoadTask hand a decoded bitmap and its target view back to the ad view without
     * setting the image itself.
     */
    interface BitmapCallback {
        void setBitmap(ImageView view, Bitmap bitmap);
    }
}

/*
 * Holds a bottom-aligned strip that swaps ad views with a slide animation. A LinearLayout wraps a
 * ViewSwitcher with two FrameLayout pages. setAdView puts a new ad into the page not showing and
 * flips to it: the new page slides in from the right while the old one slides out to the left, and
 * the old page is emptied when the slide-in ends. destroy marks the container released so later
 * setAdView calls do nothing, and isContainerValid reports whether the strip is on screen with the
 * display on.
 */
package com.ixtavio.mobad.factory.loader;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.ixtavio.cmn.an.log.LogManager;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.cmn.device.ScreenUtils;

/**
 * @description 广告容器
 */
public final class AdContainerView {
    /**
     * Character table for the debug log strings; decode slices it at 0–6, 6–23, 23–42, 42–55,
     * 55–74 and 74–92, each slice with its own key.
     */
    private static short[] encodedStrings = {141, 142, 129, 129, 138, 157, 2675, 2664, 2671, 2679, 2592, 2658, 2657, 2670, 2670,
            2661, 2674, 2592, 2678, 2665, 2661, 2679, 2618, 1085, 1054, 1041, 1041, 1050, 1037, 1068, 1047, 1040, 1032,
            1071, 1037, 1050, 1036, 1050, 1041, 1035, 1050, 1037, 7282, 7272, 7257, 7290, 7285, 7285, 7294, 7273, 7240,
            7283, 7284, 7276, 7285, 75, 104, 103, 103, 108, 123, 90, 97, 102, 126, 89, 123, 108, 122, 108, 103, 125,
            108, 123, 3311, 3317, 3268, 3303, 3304, 3304, 3299, 3316, 3238, 3304, 3305, 3314, 3238, 3285, 3310, 3305,
            3313, 3304};
    /**
     * Application context, used for the screen-on check; the views themselves are built with the
     * context passed in.
     */
    private Context context;
    private LinearLayout container;
    private ViewSwitcher switcher;
    /**
     * Set by destroy and never cleared; once true, setAdView ignores every view.
     */
    private boolean released = false;

    public AdContainerView(Context context) {
        this.context = context.getApplicationContext();
        this.container = new LinearLayout(context);
        this.switcher = new ViewSwitcher(context);
        // The strip is 57 dp high, converted to pixels, and as wide as the screen.
        int topHeight = 57;
        int containerHeight = DisplayUtils.dipToPx(context, (float)topHeight);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.getScreenWidth(context), containerHeight);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        this.container.addView(this.switcher, params);
        this.container.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The slide-in starts one screen width to the right and ends in place over one second; the
        // slide-out moves from its place to one screen width to the left over the same time.
        Animation inAnimation = new TranslateAnimation((float)DisplayUtils.getScreenWidth(context), 0.0F, 0.0F, 0.0F);
        inAnimation.setDuration(1000L);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // When the slide-in ends, getNextView is the page that just left the screen, so
                // its children are removed to drop the old ad.
                if(AdContainerView.this.switcher != null && AdContainerView.this.switcher.getNextView() != null) {
                    ((ViewGroup)AdContainerView.this.switcher.getNextView()).removeAllViews();
                }

            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.switcher.setInAnimation(inAnimation);
        Animation outAnimation = new TranslateAnimation(0.0F, (float)(DisplayUtils.getScreenWidth(context) * -1), 0.0F, 0.0F);
        outAnimation.setDuration(1000L);
        this.switcher.setOutAnimation(outAnimation);
        // With exactly two pages, getCurrentView and getNextView always name the shown page and
        // the other one.
        FrameLayout alplaAnimationView = new FrameLayout(context);
        FrameLayout betaAnimationView = new FrameLayout(context);
        this.switcher.addView(alplaAnimationView);
        this.switcher.addView(betaAnimationView);
    }

    public void setAdView(View adView) {
        LogManager.debug(decode(0, 6, 239), decode(6, 23, 2560).concat(String.valueOf(adView)));
        // Null views and calls after destroy are ignored.
        if(adView != null && !this.released) {
            boolean isNext = false;
            ViewGroup target = (ViewGroup)this.switcher.getCurrentView();
            // The shown page is reused when it is empty or already holds this view. Only a
            // different ad already showing sends the new one to the hidden page and triggers a
            // flip.
            if(target.getChildCount() > 0 && target.getChildAt(0) != adView) {
                target = (ViewGroup)this.switcher.getNextView();
                isNext = true;
            }

            // -2 is WRAP_CONTENT for both sides, centred horizontally in the page.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // A view already in the target page is left alone, and one in another ViewGroup is
            // detached first, since a view can have only one parent. A parent that is not a
            // ViewGroup aborts the call.
            if(adView.getParent() != null) {
                if(adView.getParent() != target) {
                    if(!(adView.getParent() instanceof ViewGroup)) {
                        return;
                    }

                    ((ViewGroup)adView.getParent()).removeView(adView);
                    target.removeAllViews();
                    target.addView(adView, params);
                }
            } else {
                target.removeAllViews();
                target.addView(adView, params);
            }

            // The flip runs only after the view is in place, so the in animation shows the new ad.
            if(isNext) {
                this.switcher.showNext();
            }

        }
    }

    public void destroy() {
        this.released = true;
        // Removes the switcher, and with it both pages, from the strip.
        this.container.removeAllViews();
    }

    public boolean isContainerValid() {
        // Valid only when the strip exists, is shown and the screen is on; each outcome writes its
        // own debug line.
        if(this.container != null && this.container.isShown() && ScreenUtils.isScreenOn(this.context)) {
            LogManager.debug(decode(23, 42, 1151), decode(42, 55, 7195));
            return true;
        } else {
            LogManager.debug(decode(55, 74, 9), decode(74, 92, 3206));
            return false;
        }
    }

    public View getView() {
        return this.container;
    }

    /**
     * Reads this class's table; a slice from 6 to 23 gives 17 characters, each entry XORed with
     * the key.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }
}

/*
 * Holds the static helpers that both card bases delegate to. bindClick sends a view's clicks, with
 * the ad and area, to the callback. bindReport tells the callback about the ad once the view is
 * first drawn while shown. actionText picks the action label from the package state. The text and
 * release helpers accept null views.
 */
package com.ixtavio.mobad.biz.ui.card;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtavio.mobad.biz.ui.widget.card.AdCardCallback;
import com.ixtavio.mobad.cmn.action.click.ClickArea;
import com.ixtavio.mobad.model.data.AdItemData;

/**
 * What both card bases do with their views: clicks and the first showing go to the callback.
 */
final class CardViews {
    private CardViews() {
    }

    static void bindClick(View view, final AdItemData adItemData, final ClickArea area, final AdCardCallback callback) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null callback turns clicks into no-ops, but the listener is still
                    // installed.
                    if (callback != null) {
                        callback.onAdClick(v, adItemData, area);
                    }
                }
            });
        }
    }

    /**
     * The callback hears of the ad once, the first time the view is drawn on screen.
     */
    static void bindReport(final View view, final AdItemData adItemData, final AdCardCallback callback) {
        view.getViewTreeObserver().addOnPreDrawListener(new android.view.ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself before calling back, so later draws don't repeat the
                // report. While the view is not shown it stays registered and checks again on
                // every draw.
                if (view.isShown()) {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (callback != null) {
                        callback.onAdShow(adItemData);
                    }
                }
                return true;
            }
        });
    }

    static String actionText(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return "View";
        }
        // getPackageInfo throws NameNotFoundException when the package isn't found. So a found
        // package gives "Open", a missing one gives "Download", and a null or empty name gives
        // "View" before any lookup.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return "Open";
        } catch (PackageManager.NameNotFoundException e) {
            return "Download";
        }
    }

    static void releaseView(View view) {
        if (view != null) {
            view.setOnClickListener(null);
        }
    }

    static void setText(TextView view, String text) {
        if (view != null) {
            // A null text is written as an empty string, which clears any earlier value.
            view.setText(text == null ? "" : text);
        }
    }

    static void releaseViews(ViewGroup group) {
        if (group != null) {
            // Only direct children are visited, and only their click listeners are cleared; nested
            // groups keep theirs.
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseView(group.getChildAt(i));
            }
        }
    }
}

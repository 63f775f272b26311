/*
 * Holds the views and ad that the native ad cards share: a white container centred in rootView,
 * plus label, description and ad-flag views that are created on first use and filled from the ad's
 * first material. The constructor sets up exposure reporting and then calls buildLayout and
 * initViews. The ad's showing reaches the callback in one of two ways. bindReport registers its
 * own report and sets exposed, which keeps the constructor's pre-draw listener quiet. Otherwise
 * that listener reports the ad once after each bindCommon, because bindCommon clears exposed.
 * Text, click and report wiring goes through CardViews, which CardTemplate also uses.
 */
package com.ixtavio.mobad.biz.ui.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.mobad.biz.proto.AdInfo;
import com.ixtavio.mobad.biz.ui.widget.card.AdCardCallback;
import com.ixtavio.mobad.cmn.action.click.ClickArea;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;

/**
 * Base of the native ad cards with a title, description, source, action label and ad flag:
 * the card (container) sits in the outer view (rootView). Subclasses build their views in
 * buildLayout or initViews and bind an ad through these helpers.
 */
public abstract class BaseCard {
    protected final Activity activity;
    protected final Context context;
    protected final AdCardCallback callback;
    protected final RelativeLayout rootView;
    protected final RelativeLayout container;
    protected TextView titleView;
    protected TextView descView;
    protected TextView sourceView;
    protected TextView actionView;
    protected TextView labelView;
    protected AdItemData adItemData;
    protected AdItemData adData;
    /**
     * Cleared by bindCommon. Set once the pre-draw listener has reported the bound ad, or once
     * bindReport has taken over reporting.
     */
    protected boolean exposed;
    protected boolean bound;
    private TextView flagView;

    public BaseCard(Activity activity, AdCardCallback callback) {
        this.activity = activity;
        this.context = activity;
        this.callback = callback;
        rootView = new RelativeLayout(activity);
        container = new RelativeLayout(activity);
        container.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(container, params);
        // A card that binds its ad without bindReport (exposed left false) reports the ad here,
        // the first time it is drawn on screen.
        final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // isShown is false while the card or any ancestor is not visible, so a hidden card
                // is not reported; the report waits for a later draw. Returning true lets every
                // draw go ahead.
                if (!exposed && adItemData != null && rootView.isShown()) {
                    exposed = true;
                    if (callback != null) {
                        callback.onAdShow(adItemData);
                    }
                }
                return true;
            }
        };
        // The pre-draw listener follows attachment: it is added on each attach and removed on
        // detach. A card that is attached, detached and attached again keeps exactly one listener
        // on its current window's observer.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            }
        });
        // Both hooks run inside the base constructor, before a subclass's field initialisers and
        // constructor body; by default they do nothing.
        buildLayout();
        initViews();
    }

    protected void buildLayout() {
    }

    protected void initViews() {
    }

    public abstract void onDetach();

    public abstract void release();

    public final View getView() {
        return rootView;
    }

    protected final void setCardLayoutParams(RelativeLayout.LayoutParams params) {
        container.setLayoutParams(params);
    }

    protected final void setContentLayoutParams(RelativeLayout.LayoutParams params) {
        // Unlike setCardLayoutParams, this adds CENTER_IN_PARENT to the caller's own params object
        // before applying it.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(params);
    }

    protected final void setOuterLayoutParams(RelativeLayout.LayoutParams params) {
        rootView.setLayoutParams(params);
    }

    /**
     * Binds what every card shows: the ad, and an action label with the ad's action.
     */
    protected final void bindCommon(AdItemData adItemData) {
        this.adItemData = adItemData;
        // Clearing exposed lets a newly bound ad be reported on its next visible draw, even if the
        // previous ad was already reported.
        this.exposed = false;
        // The label is created once and reused. Each bind changes only its text, and addChild
        // places it in a parent.
        if (labelView == null) {
            labelView = new TextView(context);
            labelView.setTextColor(Color.WHITE);
            labelView.setBackgroundColor(0xFF1565C0);
            labelView.setPadding(16, 6, 16, 6);
        }
        // The label reads "View" when the package name is null or empty, "Open" when the package
        // manager finds the package, and "Download" otherwise.
        setText(labelView, CardViews.actionText(context, adItemData.getAppPackageName()));
    }

    protected final RelativeLayout.LayoutParams createBarLayoutParams() {
        return new RelativeLayout.LayoutParams(-2, -2);
    }

    protected final void addChild(RelativeLayout parent, RelativeLayout.LayoutParams params) {
        // This adds only the label, and only while it has no parent. Repeated binds therefore
        // don't add a view that already has a parent, which Android rejects with an exception.
        if (labelView != null && labelView.getParent() == null) {
            parent.addView(labelView, params);
        }
    }

    protected final void initDescView(AdItemData adItemData) {
        if (descView == null) {
            descView = new TextView(context);
            descView.setTextColor(Color.GRAY);
            descView.setSingleLine();
        }
        // The material list must be non-null and non-empty or get(0) throws; a null first entry
        // gives empty text.
        MaterialData material = adItemData.getMaterialDataList().get(0);
        setText(descView, material == null ? "" : material.getDesc());
    }

    protected final RelativeLayout.LayoutParams getDescLayoutParams() {
        return new RelativeLayout.LayoutParams(-2, -2);
    }

    protected final void addDescView(ViewGroup parent, RelativeLayout.LayoutParams params) {
        // The same parent check as addChild, applied to the description view.
        if (descView != null && descView.getParent() == null) {
            parent.addView(descView, params);
        }
    }

    /**
     * Marks the card as an ad in its top-left corner.
     */
    protected final void bindAdFlag(AdItemData adItemData) {
        // The flag is created and added only on the first call, at the container's top-left
        // because its params carry no position rules.
        if (flagView == null) {
            flagView = new TextView(context);
            flagView.setText("Ad");
            flagView.setTextSize(10);
            flagView.setTextColor(Color.WHITE);
            flagView.setBackgroundColor(0x99000000);
            container.addView(flagView, new RelativeLayout.LayoutParams(-2, -2));
        }
    }

    /**
     * Shows where the ad comes from.
     */
    protected final void bindAdInfo(AdInfo adInfo, AdItemData adItemData) {
        MaterialData material = adItemData.getMaterialDataList().get(0);
        // sourceView is only written when something has already created it; the base never creates
        // it.
        if (sourceView != null && material != null) {
            setText(sourceView, material.getAdSource());
        }
    }

    protected final void bindClick(View view, AdItemData adItemData, ClickArea area) {
        CardViews.bindClick(view, adItemData, area, callback);
    }

    protected final void bindReport(AdItemData adItemData) {
        CardViews.bindReport(rootView, adItemData, callback);
        // Setting exposed stops the constructor's pre-draw listener, so the same ad is not
        // reported twice.
        exposed = true;
    }

    protected final void setActionText(String packageName, AdItemData adItemData) {
        // The label rule is the same as in bindCommon, but the package name is passed in
        // separately. The text goes to actionView, and nothing happens if that view is null.
        setText(actionView, CardViews.actionText(context, packageName));
    }

    protected final void setText(TextView view, String text) {
        CardViews.setText(view, text);
    }

    protected final void releaseView(View view) {
        CardViews.releaseView(view);
    }

    protected final void releaseViews(ViewGroup group) {
        CardViews.releaseViews(group);
    }

    protected final void releaseViewGroup(RelativeLayout group) {
        if (group != null) {
            group.removeAllViews();
        }
    }
}

/*
 * Base for native ad cards laid out as a picture with a bottom band that holds a single-line title
 * on the left and an action button on the right. The constructor creates rootView and a white
 * cardLayout and then calls the subclass's buildLayout; the base itself never adds cardLayout to
 * rootView. setupCard builds the band's textView and clickView. setupLayout then fills them from
 * the ad's first material and package name and marks the card bound. If setupLayout runs first,
 * the null-tolerant setText writes nothing.
 */
package com.ixtavio.mobad.biz.ui.card;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.mobad.biz.proto.AdInfo;
import com.ixtavio.mobad.biz.ui.widget.card.AdCardCallback;
import com.ixtavio.mobad.cmn.action.click.ClickArea;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;

/**
 * Base of the native ad cards made of a picture and a band with the ad's title and an action
 * button (clickView). The card layout sits in the outer view.
 */
public abstract class CardTemplate {
    protected final Activity activity;
    protected final AdCardCallback callback;
    protected final RelativeLayout rootView;
    protected final RelativeLayout cardLayout;
    protected TextView textView;
    protected TextView clickView;
    protected AdItemData adData;
    protected boolean bound;
    private TextView flagView;

    public CardTemplate(Activity activity, AdCardCallback callback) {
        this.activity = activity;
        this.callback = callback;
        rootView = new RelativeLayout(activity);
        cardLayout = new RelativeLayout(activity);
        cardLayout.setBackgroundColor(Color.WHITE);
        // This runs inside the base constructor, before a subclass's field initialisers and
        // constructor body.
        buildLayout();
    }

    public abstract void buildLayout();

    public abstract void onDetach();

    public abstract void release();

    public final View getView() {
        return rootView;
    }

    /**
     * Adds the band at the bottom of the card: the title on the left, the button on the right.
     */
    protected final void setupCard(RelativeLayout card) {
        // Every call creates new views and adds them to the given card, so calling it twice on one
        // card adds a second band.
        textView = new TextView(activity);
        textView.setSingleLine();
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(-2, -2);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        card.addView(textView, textParams);
        clickView = new TextView(activity);
        clickView.setTextColor(Color.WHITE);
        clickView.setBackgroundColor(0xFF1565C0);
        clickView.setPadding(16, 6, 16, 6);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(-2, -2);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        card.addView(clickView, buttonParams);
    }

    protected final void setupLayout(AdItemData adItemData, RelativeLayout card) {
        // The material list must be non-null and non-empty or get(0) throws; a null first entry
        // leaves the title empty.
        MaterialData material = adItemData.getMaterialDataList().get(0);
        setText(textView, material == null ? "" : material.getTitle());
        // The button reads "View" when the package name is null or empty, "Open" when the package
        // is installed, and "Download" otherwise.
        setText(clickView, CardViews.actionText(activity, adItemData.getAppPackageName()));
        bound = true;
    }

    /**
     * Marks the card as an ad; the flag is shown when asked for.
     */
    protected final void bindAdFlag(boolean show, AdInfo adInfo) {
        // The flag is created once, at cardLayout's top-left. Later calls only switch its
        // visibility, and GONE also frees its space.
        if (flagView == null) {
            flagView = new TextView(activity);
            flagView.setText("Ad");
            flagView.setTextSize(10);
            flagView.setTextColor(Color.WHITE);
            flagView.setBackgroundColor(0x99000000);
            cardLayout.addView(flagView, new RelativeLayout.LayoutParams(-2, -2));
        }
        flagView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows where the ad comes from on the button's band.
     */
    protected final void bindAdInfo(AdInfo adInfo, AdItemData adItemData) {
        MaterialData material = adItemData.getMaterialDataList().get(0);
        if (material != null && material.getAdSource() != null && textView != null) {
            // The source goes into the content description, which accessibility services read, not
            // into the visible text. It needs textView from setupCard.
            textView.setContentDescription(material.getAdSource());
        }
    }

    protected final void bindClick(View view, AdItemData adItemData, ClickArea area) {
        CardViews.bindClick(view, adItemData, area, callback);
    }

    protected final void bindReport(AdItemData adItemData) {
        // Unlike BaseCard's version, this sets no exposure flag; the single report comes only from
        // CardViews once the view is drawn while shown.
        CardViews.bindReport(rootView, adItemData, callback);
    }

    protected final void setText(TextView view, String text) {
        CardViews.setText(view, text);
    }

    protected final void releaseView(View view) {
        CardViews.releaseView(view);
    }

    protected final void releaseViewGroup(RelativeLayout group) {
        if (group != null) {
            group.removeAllViews();
        }
    }
}

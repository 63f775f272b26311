/*
 * Holds the views laid over a playing ad video and sends their clicks to one AreaClickListener.
 * The constructor creates the root and content layouts and then calls initViews. Subclasses supply
 * the views through initViews and the other abstract members. They then share the final helpers
 * below, which lay out, hide, label, wire and detach those views. A click on a bound view reaches
 * onAreaClick with the area code given at binding, and the close button reaches onClose.
 */
package com.ixtavio.mobad.video.player.floatlayer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.video.player.config.PlayerConfig;

/**
 * The layer over a playing ad video: the ad's icon, title, description and action button, and a
 * close button. Subclasses lay the views out; the clicks on the bound areas reach the
 * AreaClickListener with the area's report code.
 */
public abstract class BaseFloatLayerView {
    protected static final int iconId = 1;
    protected static final int titleId = 2;
    protected static final int descId = 3;
    protected static final int buttonId = 4;
    protected final Context context;
    protected final PlayerConfig playerConfig;
    protected final RelativeLayout rootLayout;
    protected final RelativeLayout contentLayout;
    protected ImageView iconView;
    protected TextView titleView;
    protected TextView descView;
    protected TextView actionButton;
    protected TextView closeView;
    protected Bitmap iconBitmap;
    protected AdItemData adItemData;
    protected TextScaler textScaler;
    /**
     * Read at click time, so setting it after the views are bound still takes effect; while it is
     * null, clicks do nothing.
     */
    private AreaClickListener areaClickListener;

    /**
     * initViews runs inside this constructor, before a subclass's own field initializers and
     * constructor body have run, so it can rely only on the fields set above it.
     */
    public BaseFloatLayerView(Context context, PlayerConfig playerConfig) {
        this.context = context;
        this.playerConfig = playerConfig;
        this.rootLayout = new RelativeLayout(context);
        this.contentLayout = new RelativeLayout(context);
        initViews();
    }

    public abstract void initViews();

    public abstract RelativeLayout getContainerView();

    public abstract RelativeLayout.LayoutParams getIconLayoutParams();

    public abstract void bindData(AdItemData adItemData);

    public abstract void release();

    public final void setAreaClickListener(AreaClickListener listener) {
        this.areaClickListener = listener;
    }

    /**
     * Puts the content back in the root and adds the close button at the subclass's place.
     */
    protected final void prepareLayout() {
        // The parent check and the null check keep repeated calls from adding anything twice; a
        // content layout that was detached from the root is added again.
        if (contentLayout.getParent() == null) {
            rootLayout.addView(contentLayout);
        }
        if (closeView == null) {
            closeView = new TextView(context);
            closeView.setText("\u00d7");
            closeView.setTextColor(Color.WHITE);
            closeView.setGravity(Gravity.CENTER);
            closeView.setBackgroundColor(0x66000000);
            // The close button takes the layout params the subclass returns from
            // getIconLayoutParams, so the subclass decides where it sits.
            rootLayout.addView(closeView, getIconLayoutParams());
        }
    }

    /**
     * Hides the content views until the ad's data shows them.
     */
    protected final void prepareViews() {
        // The null checks let a subclass leave out any of these three views.
        if (iconView != null) {
            iconView.setVisibility(View.GONE);
        }
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        if (descView != null) {
            descView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the action of the ad on the button: open when its app is installed, else download.
     */
    protected final void applyAdItem(AdItemData adItemData, boolean installed) {
        // The ad is stored before the button check, so it is kept even without an action button;
        // the close listener below is set only past that check.
        this.adItemData = adItemData;
        if (actionButton == null) {
            return;
        }
        String pkg = adItemData.getAppPackageName();
        // When the caller passes installed as true, the package lookup is skipped; otherwise the
        // app counts as installed only if the package manager finds its package name.
        if (!installed && pkg != null && !pkg.isEmpty()) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        }
        // For example, installed false and a package that isn't found give Download; a null or
        // empty package name gives View; a found package gives Open.
        setViewText(actionButton, installed ? "Open" : (pkg == null || pkg.isEmpty() ? "View" : "Download"));
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (areaClickListener != null) {
                        areaClickListener.onClose(v);
                    }
                }
            });
        }
    }

    /**
     * The area code reaches onAreaClick unchanged, together with the ad passed here rather than
     * the one stored by applyAdItem; a null view binds nothing.
     */
    protected final void bindClickArea(View view, final AdItemData adItemData, final int area) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areaClickListener != null) {
                    areaClickListener.onAreaClick(v, adItemData, area);
                }
            }
        });
    }

    protected final void releaseView(View view) {
        if (view != null) {
            // Clearing the click listener drops the handler that refers back to this layer before
            // the view is taken out of its parent.
            view.setOnClickListener(null);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    protected final void setViewText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public interface AreaClickListener {
        void onAreaClick(View view, AdItemData adItemData, int area);

        void onClose(View view);
    }
}

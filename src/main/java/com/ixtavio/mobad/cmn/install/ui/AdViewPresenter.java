/*
 * Subclasses implement bindData, which setSelection calls after storing the new selection and
 * redoing install tracking, so getSelection already returns the new value inside bindData.
 * handleClick and the notify methods forward events to the click handler and the optional
 * Listener. destroy undoes tracking and clears the selection.
 */
package com.ixtavio.mobad.cmn.install.ui;

import android.app.Activity;
import android.view.View;

import com.ixtavio.mobad.cmn.install.AdClickHandler;
import com.ixtavio.mobad.cmn.install.report.ActionType;
import com.ixtavio.mobad.cmn.install.report.ReportCallback;
import com.ixtavio.mobad.cmn.service.pkginstall.PkgInstallTracker;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.util.MaterialPicker;

import java.util.Arrays;

/**
 * Presents one selected ad in a view: binds it, hands its clicks to the click handler and tells
 * the listener what the user did. While an ad is bound, the install of its app reaches
 * installListener.
 */
public abstract class AdViewPresenter {
    /**
     * Must be set before setSelection for tracking to start. untrack unregisters whatever object
     * it holds at that moment.
     */
    protected PkgInstallTracker.InstallRequest installListener;
    private final Activity activity;
    private final AdClickHandler clickHandler;
    private final Listener listener;
    private MaterialPicker.Selection selection;
    /**
     * The package currently registered with the tracker, or null, so that untrack undoes exactly
     * one registration.
     */
    private String trackedPackage;

    public AdViewPresenter(Activity activity, String posId, AdClickHandler clickHandler, Listener listener) {
        this.activity = activity;
        this.clickHandler = clickHandler;
        this.listener = listener;
    }

    public final void setSelection(MaterialPicker.Selection selection) {
        this.selection = selection;
        // Unregisters the previous package first, so switching selections never leaves an old
        // package registered.
        untrack();
        // With no listener, material data or package name, nothing is registered, but bindData
        // still runs.
        if (installListener != null && selection.materialData != null && selection.materialData.getPkgName() != null) {
            trackedPackage = selection.materialData.getPkgName();
            PkgInstallTracker.getInstance(activity.getApplicationContext()).register(trackedPackage, installListener);
        }
        bindData();
    }

    public final MaterialPicker.Selection getSelection() {
        return selection;
    }

    protected abstract void bindData();

    protected final void handleClick(View view, int[] coords, AdItemData adItemData, ReportCallback clickParams) {
        // Every click goes to the handler as a MAIN action carrying the install listener; the
        // Listener is told only after the handler returns.
        clickHandler.handleClick(adItemData, true, coords, ActionType.MAIN, view, installListener, null);
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    protected final void notifyShown() {
        if (listener != null) {
            listener.onAdShown();
        }
    }

    protected final void notifyClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    private void untrack() {
        if (trackedPackage != null) {
            PkgInstallTracker.getInstance(activity.getApplicationContext()).unregister(trackedPackage, installListener);
            trackedPackage = null;
        }
    }

    /**
     * The handler and Listener are kept; only tracking and the selection are dropped.
     */
    public void destroy() {
        untrack();
        selection = null;
    }

    protected static String locationToString(int[] location) {
        // For example {10, 20} gives "[10, 20]" and null gives "".
        return location == null ? "" : Arrays.toString(location);
    }

    public interface Listener {
        void onAdShown();

        void onAdClicked();

        void onAdClosed();
    }
}

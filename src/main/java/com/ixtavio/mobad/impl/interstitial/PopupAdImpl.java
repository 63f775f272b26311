/*
 * Loads an ad for the slot and shows it as a banner view inside a title-less dialog over the
 * activity. One BannerView is built in the constructor and reused for every show. Its listener
 * reports the banner being shown and, on close, dismisses the dialog and reports the popup closed.
 * loadWithConfig starts a load with the popup config from the blocker, and startLoad stores the
 * selection and signals loaded and ready. showAd binds that selection to the banner and opens a
 * new dialog, and release dismisses any dialog, destroys the banner and then runs the base
 * release.
 */
package com.ixtavio.mobad.impl.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixtavio.mobad.ad.interstitial.PopupAdListener;
import com.ixtavio.mobad.banner.BannerView;
import com.ixtavio.mobad.cmn.install.AdClickHandler;
import com.ixtavio.mobad.cmn.install.AdDispatcher;
import com.ixtavio.mobad.cmn.install.AdLoader;
import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.data.AdModelConfig;
import com.ixtavio.mobad.model.data.AdReportModel;
import com.ixtavio.mobad.model.track.TrackReporter;
import com.ixtavio.mobad.model.util.MaterialPicker;
import com.ixtavio.mobad.service.AdBlocker;
import com.ixtavio.mobad.statead.StatPopupAd;

/**
 * The SDK's own popup interstitial: the loaded ad in a dialog, shown like a banner with its close
 * button.
 */
public final class PopupAdImpl extends StatPopupAd {
    private final Activity activity;
    private final String posId;
    private final AdModelConfig config;
    private final BannerView bannerView;
    private MaterialPicker.Selection selection;
    /**
     * The dialog of the latest show; both the banner's close handler and release dismiss it.
     */
    private Dialog dialog;

    public PopupAdImpl(Activity activity, String posId, AdModelConfig config, AdDispatcher dispatcher,
                       AdReportModel reportModel, PopupAdListener listener) {
        super(listener);
        this.activity = activity;
        this.posId = posId;
        this.config = config;
        this.bannerView = new BannerView(activity, posId,
                new AdClickHandler(activity, posId, dispatcher, new TrackReporter(activity, reportModel)),
                new BannerView.BannerListener() {
                    @Override
                    public void onAdShown() {
                        notifyAdShown();
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdClosed() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Reported even when no dialog was open.
                        notifyPopupClosed();
                    }

                    @Override
                    public void onVisibilityChanged(boolean visible) {
                    }
                });
    }

    @Override
    public void loadWithConfig() {
        loadAd(AdBlocker.getInstance().getPopupAdConfig());
    }

    @Override
    protected boolean startLoad(String adId, int extra) {
        AdLoader.getInstance().requestAdForSlot(activity, posId, 2, adId, 1, config, new AdLoader.LoadCallback() {
            @Override
            public void onSuccess(int modeCode, MaterialPicker.Selection loaded) {
                selection = loaded;
                notifyAdLoaded();
                notifyPopupReady();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, AdData data) {
                notifyLoadFailed(errorCode, errorMsg);
            }
        });
        return true;
    }

    @Override
    protected boolean isValid(String adId) {
        return false;
    }

    @Override
    protected boolean showAd() {
        // Nothing is shown before a load has stored a selection, or once the activity is
        // finishing.
        if (selection == null || activity.isFinishing()) {
            return false;
        }
        bannerView.setSelection(selection);
        View view = bannerView.getView();
        // The banner view is reused across shows, so it is taken out of its previous parent before
        // it becomes the new dialog's content; a view can have only one parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Cancelling the dialog, for example with the back key, reports the close the same way the
        // banner's close button does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                notifyPopupClosed();
            }
        });
        dialog.show();
        return true;
    }

    @Override
    public int getAdType() {
        return 2;
    }

    @Override
    public void release() {
        if (dialog != null) {
            dialog.dismiss();
        }
        bannerView.destroy();
        super.release();
    }
}

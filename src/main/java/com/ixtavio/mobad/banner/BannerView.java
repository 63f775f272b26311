/*
 * Shows a banner on top of AdViewPresenter by handing drawing to a BannerController. bindData
 * renders the current selection's ad data through the controller, and the controller reports back
 * through ViewListener. ViewListener logs each event and turns it into notifyShown, notifyClosed,
 * handleClick or a visibility call on the BannerListener. Finished package installs are forwarded
 * to the controller, and destroy tears down the presenter before the controller.
 */
package com.ixtavio.mobad.banner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.banner.ui.BannerController;
import com.ixtavio.mobad.cmn.install.AdClickHandler;
import com.ixtavio.mobad.cmn.install.report.ReportCallback;
import com.ixtavio.mobad.cmn.install.ui.AdViewPresenter;
import com.ixtavio.mobad.cmn.service.pkginstall.PkgInstallTracker;
import com.ixtavio.mobad.model.data.AdItemData;

public class BannerView extends AdViewPresenter {
    private static short[] encoded = {7441};
    /**
     * Computed at class load from encoded, which the static initialiser sets up first because it
     * is declared above.
     */
    private static String TAG = decodeString(0, 1, 7536);
    /**
     * Created in the constructor; getView, bindData and destroy all go through it.
     */
    private BannerController controller;
    private Context context;
    private BannerListener listener;
    private String posId;

    /**
     * The controller reports UI events here; each method logs view id and item with placeholders
     * for null, then forwards the event.
     */
    class ViewListener implements BannerViewListener {
        private static short[] encoded = {1166, 1167, 1184, 1157, 1186, 1165, 1166, 1170, 1156, 1217, 1175, 1160,
                1156, 1174, 1244, 9428, 9423, 9430, 9430, 7943, 8010, 8015, 8034, 8031, 8014, 8006, 8047, 8010, 8031,
                8010, 7958, 8715, 8720, 8713, 8713, 7317, 7316, 7355, 7326, 7353, 7318, 7315, 7321, 7313, 7386, 7308,
                7315, 7327, 7309, 7367, 8662, 8653, 8660, 8660, 2712, 4422, 4363, 4366, 4387, 4382, 4367, 4359, 4398,
                4363, 4382, 4363, 4439, 4828, 4807, 4830, 4830, 2219, 2278, 2275, 2244, 2283, 2286, 2276, 2284, 2246,
                2293, 2274, 2278, 2234, 8623, 8622, 8598, 8617, 8613, 8631, 8598, 8617, 8627, 8617, 8610, 8617, 8620,
                8617, 8628, 8633, 8579, 8616, 8609, 8622, 8615, 8613, 8672, 8630, 8617, 8627, 8617, 8610, 8617, 8620,
                8617, 8628, 8633, 8701, 5650, 5651, 5692, 5657, 5678, 5653, 5650, 5642, 5725, 5643, 5652, 5656, 5642,
                5696, 5627, 5600, 5625, 5625, 7067, 7126, 7123, 7166, 7107, 7122, 7130, 7155, 7126, 7107, 7126, 7050,
                1090, 1113, 1088, 1088};

        ViewListener() {
        }

        @Override
        public final void onAdClosed(View view, AdItemData adItemData) {
            LoganLogger.debug(BannerView.TAG, new StringBuilder(decodeString(118, 132, 5757)).append(view != null ? Integer.valueOf(view.getId()) : decodeString(132, 136, 5525)).append(decodeString(136, 148, 7095)).append(adItemData != null ? adItemData.toString() : decodeString(148, 152, 1068)).toString());
            BannerView.this.notifyClosed();
        }

        @Override
        public final void onVisibilityChanged(boolean visible) {
            LoganLogger.debug(BannerView.TAG, decodeString(84, 118, 8640) + String.valueOf(visible));
            if (BannerView.this.listener != null) {
                // Visibility goes straight to the BannerListener, not through AdViewPresenter;
                // BannerAd uses it to arm refreshes.
                BannerView.this.listener.onVisibilityChanged(visible);
            }
        }

        @Override
        public final void onAdShown(View view, AdItemData adItemData) {
            LoganLogger.debug(BannerView.TAG, new StringBuilder(decodeString(0, 15, 1249)).append(view != null ? Integer.valueOf(view.getId()) : decodeString(15, 19, 9402)).append(decodeString(19, 31, 7979)).append(adItemData != null ? adItemData.toString() : decodeString(31, 35, 8805)).toString());
            BannerView.this.notifyShown();
        }

        @Override
        public final void onAdClick(View view, int[] location, AdItemData adItemData, ReportCallback clickParams) {
            LoganLogger.debug(BannerView.TAG, new StringBuilder(decodeString(35, 50, 7418)).append(view != null ? Integer.valueOf(view.getId()) : decodeString(50, 54, 8632)).append(decodeString(54, 55, 2740)).append(BannerView.locationToString(location)).append(decodeString(55, 67, 4458)).append(adItemData != null ? adItemData.toString() : decodeString(67, 71, 4786)).append(decodeString(71, 84, 2183)).append(clickParams).toString());
            // Click handling is left to AdViewPresenter.handleClick, which gets the location array
            // unchanged.
            BannerView.this.handleClick(view, location, adItemData, clickParams);
        }

        // XOR-decodes a slice of the encoded table with the given key.
        private static String decodeString(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (encoded[start + index] ^ key);
            }
            return new String(chars);
        }
    }

    public BannerView(Activity activity, String posId, AdClickHandler adClickHandler, BannerListener bannerListener) {
        super(activity, posId, adClickHandler, bannerListener);
        // The controller is given the application context, not the activity.
        this.context = activity.getApplicationContext();
        this.posId = posId;
        this.listener = bannerListener;
        this.controller = new BannerController(this.context, new ViewListener());
        // installListener is inherited from AdViewPresenter; only a finished install with a
        // non-empty package name reaches the controller, and installing or failed events are
        // ignored.
        this.installListener = new PkgInstallTracker.InstallRequest() {
            @Override
            public final void onInstalled(AdItemData adItemData, String pkgName) {
                if (!TextUtils.isEmpty(pkgName) && BannerView.this.controller != null) {
                    BannerView.this.controller.onPackageInstalled(pkgName);
                }
            }

            @Override
            public final void onInstalling(AdItemData adItemData, String pkgName) {
            }

            @Override
            public final void onInstallFailed(AdItemData adItemData, String pkgName) {
            }
        };
    }

    @Override
    public final void destroy() {
        super.destroy();
        this.controller.destroy();
    }

    public final View getView() {
        return this.controller.getView();
    }

    @Override
    protected final void bindData() {
        // Reads getSelection().adData directly, so a selection must be set before AdViewPresenter
        // calls this.
        this.controller.render(getSelection().adData);
    }

    // XOR-decodes a slice of the encoded table with the given key.
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Adds visibility events to the presenter's listener; BannerAd's implementation uses them to
     * start refresh checks.
     */
    public interface BannerListener extends AdViewPresenter.Listener {
        void onVisibilityChanged(boolean visible);
    }
}

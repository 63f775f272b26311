/*
 * Chooses and drives the renderer that puts one splash ad on screen. The constructor takes the
 * splash view and container from the session object. showAd then checks the selection, picks a
 * renderer from the material's creative type and the session's clickable flag, and calls its show.
 * The chosen renderer is kept in a field until release destroys it. Until then, further showAd
 * calls are refused and getAdView returns the renderer's layout. Log messages are built at runtime
 * by s from a table of encoded shorts.
 */
package com.ixtavio.mobad.splash;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.util.MaterialPicker;
import com.ixtavio.mobad.splash.render.SplashCardRenderer;
import com.ixtavio.mobad.splash.render.SplashClickCardRenderer;
import com.ixtavio.mobad.splash.render.SplashClickRenderer;
import com.ixtavio.mobad.splash.render.SplashClickTemplateRenderer;
import com.ixtavio.mobad.splash.render.SplashRenderer;
import com.ixtavio.mobad.splash.render.SplashSplitRenderer;
import com.ixtavio.mobad.splash.render.SplashTemplateRenderer;

import java.util.List;

public class SplashAdPresenter {
    /**
     * Each log message is a slice of this table, and s decodes it with that slice's own key. It
     * must stay declared before logTag, because static fields initialise in order and logTag reads
     * this array.
     */
    private static short[] s = new short[]{5147, 5138, 5120, 5168, 5126, 5120, 5127, 5148, 5150, 5170, 5123, 5123, 5183, 5148, 5140, 5148, 5157, 5146, 5142, 5124, 5198, 7173, 7180, 7198, 7214, 7192, 7198, 7193, 7170, 7168, 7230, 7174, 7172, 7197, 7227, 7172, 7176, 7194, 7248, 5616, 5610, 5578, 5617, 5622, 5614, 5616, 5623, 5630, 8359, 8381, 8349, 8358, 8353, 8377, 8359, 8352, 8361, 8435, 7918, 7894, 7879, 7888, 7892, 7873, 7888, 7910, 7877, 7897, 7892, 7878, 7901, 7907, 7900, 7888, 7874, 7912, 7891, 7892, 7900, 7897, 7888, 7889, 7828, 7833, 7879, 7888, 7892, 7878, 7898, 7899, 7829, 7823, 7829, 7892, 7889, 7921, 7892, 7873, 7892, 7906, 7879, 7892, 7877, 7877, 7888, 7879, 7829, 7900, 7878, 7829, 7899, 7872, 7897, 7897, 7828, 9487, 9527, 9510, 9521, 9525, 9504, 9521, 9479, 9508, 9528, 9525, 9511, 9532, 9474, 9533, 9521, 9507, 9481, 9522, 9525, 9533, 9528, 9521, 9520, 9589, 9592, 9510, 9521, 9525, 9511, 9531, 9530, 9588, 9582, 9588, 9472, 9532, 9521, 9588, 9511, 9508, 9528, 9525, 9511, 9532, 9474, 9533, 9521, 9507, 9588, 9533, 9511, 9493, 9528, 9533, 9506, 9521, 9589, 7135, 7143, 7158, 7137, 7141, 7152, 7137, 7127, 7156, 7144, 7141, 7159, 7148, 7122, 7149, 7137, 7155, 7129, 7138, 7141, 7149, 7144, 7137, 7136, 7077, 7080, 7158, 7137, 7141, 7159, 7147, 7146, 7076, 7102, 7076, 7120, 7148, 7137, 7076, 7159, 7156, 7144, 7141, 7159, 7148, 7122, 7149, 7137, 7155, 7076, 7149, 7159, 7127, 7148, 7147, 7155, 7149, 7146, 7139, 7077, 9836, 9812, 9797, 9810, 9814, 9795, 9810, 9828, 9799, 9819, 9814, 9796, 9823, 9825, 9822, 9810, 9792, 9834, 9836, 9812, 9797, 9810, 9814, 9795, 9822, 9793, 9810, 9827, 9806, 9799, 9810, 9755, 9822, 9796, 9825, 9810, 9797, 9795, 9822, 9812, 9814, 9819, 9834, 9751, 9738, 9751, 4291, 2601, 2616, 2607, 2603, 2622, 2607, 2586, 2597, 2616, 2622, 2616, 2603, 2595, 2622, 2588, 2595, 2607, 2621, 2666, 2604, 2603, 2595, 2598, 2607, 2606, 8645, 8660, 8643, 8647, 8658, 8643, 8694, 8649, 8660, 8658, 8660, 8647, 8655, 8658, 8688, 8655, 8643, 8657, 8587, 8600, 8672, 8659, 8650, 8650, 8687, 8651, 8641, 8693, 8662, 8650, 8647, 8661, 8654, 814, 831, 808, 812, 825, 808, 797, 802, 831, 825, 831, 812, 804, 825, 795, 804, 808, 826, 864, 883, 795, 804, 809, 808, 802, 798, 829, 801, 812, 830, 805, 2433, 2448, 2439, 2435, 2454, 2439, 2482, 2445, 2448, 2454, 2448, 2435, 2443, 2454, 2484, 2443, 2439, 2453, 2511, 2524, 2469, 2448, 2435, 2450, 2442, 2443, 2433, 2479, 2443, 2458, 2481, 2450, 2446, 2435, 2449, 2442, 6009, 5992, 6015, 6011, 5998, 6015, 5962, 6005, 5992, 5998, 5992, 6011, 6003, 5998, 5964, 6003, 6015, 5997, 5943, 5924, 5971, 6007, 6013, 5961, 5994, 6006, 6011, 5993, 6002, 2886, 2903, 2880, 2884, 2897, 2880, 2933, 2890, 2903, 2897, 2903, 2884, 2892, 2897, 2931, 2892, 2880, 2898, 2824, 2843, 2915, 2896, 2889, 2889, 2931, 2892, 2881, 2880, 2890, 2934, 2901, 2889, 2884, 2902, 2893, 726, 711, 720, 724, 705, 720, 761, 724, 731, 721, 710, 726, 724, 709, 720, 739, 732, 720, 706, 661, 723, 724, 732, 729, 720, 721, 7019, 7034, 7021, 7017, 7036, 7021, 6980, 7017, 7014, 7020, 7035, 7019, 7017, 7032, 7021, 7006, 7009, 7021, 7039, 6949, 6966, 6980, 7017, 7014, 7020, 6991, 7034, 7017, 7032, 7008, 7009, 7019, 6981, 7009, 7024, 7003, 7032, 7012, 7017, 7035, 7008, 8150, 8135, 8144, 8148, 8129, 8144, 8185, 8148, 8155, 8145, 8134, 8150, 8148, 8133, 8144, 8163, 8156, 8144, 8130, 8088, 8075, 8185, 8148, 8155, 8145, 8188, 8152, 8146, 8166, 8133, 8153, 8148, 8134, 8157, 6224};
    /**
     * Tag passed to every log call in this class.
     */
    public static String logTag = s(570, 571, 6197);
    private final Context context;
    private final SplashViewInfo adSession;
    private final SplashListener listener;
    /**
     * Splash view from the session, handed to each renderer. It stays null when the session has
     * none.
     */
    private View adView;
    private FrameLayout adContainer;
    /**
     * Non-null from a successful showAd until release. Its presence blocks a second showAd.
     */
    private SplashRenderer renderer;

    /**
     * The guards run in order: a null selection, an existing renderer, then a visible layout. Each
     * logs and returns without notifying the listener. When the session is null, clickable stays
     * true.
     */
    public final void showAd(MaterialPicker.Selection selection) {
        if (selection == null) {
            LoganLogger.error(logTag, s(58, 115, 7861));
            return;
        }
        if (hasRenderer()) {
            LoganLogger.error(logTag, s(115, 173, 9556));
            return;
        }
        if (isAdShown()) {
            LoganLogger.error(logTag, s(173, 233, 7044));
            return;
        }
        boolean clickable = true;
        if (this.adSession != null) {
            clickable = this.adSession.isClickable();
        }

        AdItemData itemData;
        // If either the item or the material is missing, the method ends without a renderer and
        // without calling the listener.
        if ((itemData = selection.itemData) != null && selection.materialData != null) {
            MaterialData material = selection.materialData;
            int type = material.getCreativeType();
            LoganLogger.debug(logTag, new StringBuilder(s(233, 279, 9783)).append(type).append(s(279, 280, 4335)).append(clickable).toString());
            // the renderer is chosen by the material's creative type and whether the splash accepts clicks
            if (clickable) {
                // The clickable branch maps types 2, 3, 4, 5 and 11 to renderers that receive the
                // session's click views. Types 4 and 11 share the split renderer, whose boolean
                // flag is true for 4 and false for 11. For example, type 11 builds a split
                // renderer with false.
                List<View> clickViews = this.adSession.getClickViews();
                switch (type) {
                    case 2:
                        LoganLogger.debug(logTag, s(405, 434, 5914));
                        this.renderer = new SplashClickCardRenderer(this.context, this.listener, this.adView, this.adContainer, clickViews);
                        this.renderer.show(selection);
                        return;
                    case 3:
                        LoganLogger.debug(logTag, s(369, 405, 2530));
                        this.renderer = new SplashClickTemplateRenderer(this.context, this.listener, this.adView, this.adContainer, clickViews);
                        this.renderer.show(selection);
                        return;
                    case 4:
                        LoganLogger.debug(logTag, s(338, 369, 845));
                        this.renderer = new SplashSplitRenderer(this.context, this.listener, this.adView, true, this.adContainer, clickViews);
                        this.renderer.show(selection);
                        return;
                    case 5:
                        LoganLogger.debug(logTag, s(305, 338, 8614));
                        this.renderer = new SplashClickRenderer(this.context, this.listener, this.adView, this.adContainer, clickViews);
                        this.renderer.show(selection);
                        return;
                    case 11:
                        LoganLogger.debug(logTag, s(434, 469, 2853));
                        this.renderer = new SplashSplitRenderer(this.context, this.listener, this.adView, false, this.adContainer, clickViews);
                        this.renderer.show(selection);
                        return;
                    default:
                        // Any other type in clickable mode is reported as no ad through
                        // notifyNoAd.
                        LoganLogger.debug(logTag, s(280, 305, 2634));
                        this.notifyNoAd();
                        return;
                }
            } else {
                // Non-clickable mode supports only types 2 and 3, and these renderers take the
                // session instead of the container and click views. Type 5 here, for example,
                // falls to the default and reports error 10501.
                switch (type) {
                    case 2:
                        LoganLogger.debug(logTag, s(536, 570, 8117));
                        this.renderer = new SplashCardRenderer(this.context, this.listener, this.adSession, this.adView);
                        this.renderer.show(selection);
                        return;
                    case 3:
                        LoganLogger.debug(logTag, s(495, 536, 6920));
                        this.renderer = new SplashTemplateRenderer(this.context, this.listener, this.adSession, this.adView);
                        this.renderer.show(selection);
                        return;
                    default:
                        LoganLogger.debug(logTag, s(469, 495, 693));
                        this.notifyNoAd();
                }
            }
        }
    }

    /**
     * Reports error code 10501 with its message to the listener, if there is one.
     */
    private void notifyNoAd() {
        if (this.listener != null) {
            this.listener.onError(10501, AdErrorMessages.getMessage(10501));
        }

    }

    public SplashAdPresenter(Context context, SplashViewInfo adSession, SplashListener listener) {
        this.context = context;
        this.adSession = adSession;
        this.listener = listener;
        boolean present;
        // Logs whether a splash view is present and keeps it only when it is non-null.
        LoganLogger.debug(logTag, s(0, 21, 5235) + (present = this.adSession.getSplashView() != null));
        if (present) {
            this.adView = this.adSession.getSplashView();
        }

        // The container is kept only when both the session and its container are non-null.
        // Otherwise adContainer stays null.
        LoganLogger.debug(logTag, s(21, 39, 7277) + (present = this.adSession != null && this.adSession.getContainer() != null));
        if (present) {
            this.adContainer = this.adSession.getContainer();
        }

    }

    /**
     * Destroys the current renderer and clears the field, which lets a later showAd build a new
     * one. It does nothing when no renderer exists.
     */
    public final void release() {
        if (this.hasRenderer()) {
            this.renderer.destroy();
            this.renderer = null;
        }

    }

    /**
     * Returns the renderer's layout, or null when nothing has been shown or release has run.
     */
    public final View getAdView() {
        return this.hasRenderer() ? this.renderer.getLayout() : null;
    }

    /**
     * True only when a renderer exists, its layout is non-null and VISIBLE, and isShown also
     * holds, which further requires it to be attached with visible ancestors. Any exception is
     * logged and yields false.
     */
    private boolean isAdShown() {
        boolean shown = false;

        try {
            if (this.hasRenderer()) {
                RelativeLayout layout;
                if ((layout = this.renderer.getLayout()) != null && layout.getVisibility() == View.VISIBLE) {
                    shown = layout.isShown();
                }
            }
        } catch (Exception e) {
            LoganLogger.info(logTag, s(39, 48, 5529), e);
        }

        LoganLogger.debug(logTag, s(48, 58, 8398) + shown);
        return shown;
    }

    private boolean hasRenderer() {
        return this.renderer != null;
    }

    /**
     * Builds a string of end minus start chars. Each char is the table entry at start plus i,
     * XORed with key.
     */
    private static String s(int start, int end, int key) {
        char[] buf = new char[end - start];

        for (int i = 0; i < end - start; ++i) {
            buf[i] = (char) (s[start + i] ^ key);
        }

        return new String(buf);
    }
}

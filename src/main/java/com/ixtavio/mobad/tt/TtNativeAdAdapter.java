/*
 * Wraps a TTNativeAd from the ad SDK as a NativeAdData. It converts the SDK's images, icons and
 * image mode into this library's types. It wires the SDK click and show callbacks to a
 * NativeAdListener, with statistic reports filed under slotId. For feed ads it mounts the SDK's
 * video view and forwards video events to a NativeAdVideoListener. registerInteractionViews must
 * run before bindView, because it stores the container that bindView needs. The clicked and
 * exposed flags are shared across callbacks, so the first click and first show are treated
 * differently from later ones, and removeAdView detaches what bindView mounted.
 */
package com.ixtavio.mobad.tt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.ad.error.ErrorCode;
import com.ixtavio.mobad.ad.nativead.MaterialData;
import com.ixtavio.mobad.ad.nativead.MaterialDataImpl;
import com.ixtavio.mobad.ad.nativead.NativeAdData;
import com.ixtavio.mobad.ad.nativead.NativeAdListener;
import com.ixtavio.mobad.ad.nativead.NativeAdVideoListener;
import com.ixtavio.mobad.service.report.StatisticReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Image and icon lists are built lazily and cached. The listener fields are read at the moment
 * each SDK callback fires, not when it was registered.
 */
public final  class TtNativeAdAdapter implements NativeAdData {
    /**
     * Character table that the static $ helper slices with a per-slice key to produce the log
     * tags, log messages and the bindView error text.
     */
    private static short[] $ = {455, 495, 494, 483, 491, 476, 483, 495, 509, 426, 489, 485, 484, 505, 510, 491, 483,
            484, 495, 504, 426, 483, 505, 426, 484, 511, 486, 486, 2179, 2179, 2201, 2230, 2211, 2238, 2209, 2226, 2198,
            2227, 2195, 2230, 2211, 2230, 7207, 7206, 7229, 7200, 7215, 7216, 7174, 7207, 7176, 7213, 7183, 7208, 7200,
            7205, 7212, 7213, 7273, 7210, 7206, 7213, 7212, 7284, 7288, 7289, 7291, 7288, 7289, 7269, 7204, 7226, 7214,
            7284, 669, 669, 647, 680, 701, 672, 703, 684, 648, 685, 653, 680, 701, 680, 2616, 2611, 2612, 2622, 2682,
            2606, 2613, 2682, 2604, 2611, 2623, 2605};

    /**
     * slotId is the key for both statistic reports, reportStatus and reportFlag. materialInfo is
     * returned unchanged by getMaterialInfo.
     */
    public TtNativeAdAdapter(TTNativeAd nativeAd, String slotId, MaterialData materialInfo) {
        this.nativeAd = nativeAd;
        this.materialInfo = materialInfo;
        this.slotId = slotId;
    }

    @Override
    public final List<MaterialData> getImages() {
        // The list is cached only once it is built. When the SDK returns a null list nothing is
        // stored, so the next call asks the SDK again and may still return null.
        if (imageList != null) {
            return imageList;
        }
        List<TTImage> imageList = nativeAd.getImageList();
        List<MaterialData> imgList = null;
        if (imageList != null) {
            imgList = new ArrayList<>();
            for (TTImage image : imageList) {
                // Each entry carries only the image URL, and the second constructor field is left
                // as an empty string.
                imgList.add(new MaterialDataImpl(image.getImageUrl(), ""));
            }
        }
        this.imageList = imgList;
        return this.imageList;
    }

    @Override
    public final int getImageMode() {
        // Maps the SDK mode to this library's code: 1 gives 0, 2 gives 7, 3 gives 6, 4 gives 8 and
        // 5 gives 13. Any other value also yields 0 through the initial value.
        int imgMode = 0;
        switch (nativeAd.getImageMode()) {
            case 1:
                imgMode = 0;
                break;
            case 2:
                imgMode = 7;
                break;
            case 3:
                imgMode = 6;
                break;
            case 4:
                imgMode = 8;
                break;
            case 5:
                imgMode = 13;
                break;
            default:
                break;
        }
        return imgMode;
    }

    @Override
    public final List<MaterialData> getIcons() {
        if (iconList != null) {
            return iconList;
        }
        // Builds a one-element list from the SDK icon. With no icon, iconList stays null and the
        // lookup is repeated on the next call.
        if (nativeAd.getIcon() != null) {
            iconList = new ArrayList<>();
            iconList.add(new MaterialDataImpl(nativeAd.getIcon().getImageUrl(), ""));
        }
        return iconList;
    }

    @Override
    public final String getTitle() {
        return nativeAd.getTitle();
    }

    @Override
    public final String getDescription() {
        return nativeAd.getDescription();
    }

    @Override
    public final String getSourceName() {
        return "";
    }

    @Override
    public final MaterialData getMaterialInfo() {
        return materialInfo;
    }

    @Override
    public final void registerInteractionViews(Context context, FrameLayout container, List<View> views) {
        // If no earlier call succeeded, a null container or view list leaves adContainer null, and
        // a later bindView then takes its failure path.
        if ((container == null) || (views == null)) {
            return;
        }
        LoganLogger.debug($(74, 88, 713), $(88, 100, 2650));
        // Views are appended rather than replaced, so repeated calls accumulate. bindView later
        // adds its own frame to this same list.
        clickViews.addAll(views);
        adContainer = container;
        // The same list is passed for both view roles the SDK takes. interactionListener receives
        // the resulting callbacks.
        nativeAd.registerViewForInteraction(container, views, views, interactionListener);
    }

    @Override
    public final void setAdInteractionListener(NativeAdListener listener) {
        // The callbacks read adListener when they fire, so a listener set after registration still
        // takes effect.
        adListener = listener;
    }

    @Override
    public final String getButtonText() {
        return nativeAd.getButtonText();
    }

    @Override
    public final boolean isAdValid() {
        return true;
    }

    NativeAdVideoListener eventListener;
    /**
     * Becomes true on the first onAdShow, so the show report and the onAdShow notification happen
     * at most once per adapter.
     */
    private boolean exposed = false;
    /**
     * Becomes true on the first creative click. The status report's last argument is true only for
     * that first click.
     */
    private boolean clicked = false;
    private TTNativeAd nativeAd;
    private String slotId;
    private NativeAdListener adListener;
    private List<View> clickViews = new ArrayList<View>();
    private List<MaterialData> iconList;
    private List<MaterialData> imageList;
    private MaterialData materialInfo;
    private FrameLayout adContainer;
    private FrameLayout videoContainer;
    private View adView;
    /**
     * One instance is passed to both registerViewForInteraction calls, so callbacks from either
     * registration update the same clicked and exposed flags.
     */
    private TTNativeAd.AdInteractionListener interactionListener = new TTNativeAd.AdInteractionListener() {
        private short[] $ = {-3099, -3099, -3073, -3120, -3131, -3112, -3129, -3116, -3088, -3115, -3083, -3120,
                -3131, -3120, -10227, -10227, -10217, -10184, -10195, -10192, -10193, -10180, -10216, -10179, -10211,
                -10184, -10195, -10184, -10119, -10186, -10185, -10216, -10179, -10214, -10187, -10192, -10182, -10190,
                -10180, -10179, 20454, 20454, 20476, 20435, 20422, 20443, 20420, 20439, 20467, 20438, 20470, 20435,
                20422, 20435, 32249, 32249, 32227, 32204, 32217, 32196, 32219, 32200, 32236, 32201, 32233, 32204, 32217,
                32204, 32141, 32194, 32195, 32236, 32201, 32238, 32223, 32200, 32204, 32217, 32196, 32219, 32200, 32238,
                32193, 32196, 32206, 32198, 23514, 23499, 23492, 23501, 23493, 23494, 23491, 23492, 31784, 31784, 31794,
                31773, 31752, 31765, 31754, 31769, 31805, 31768, 31800, 31773, 31752, 31773, 26709, 26709, 26703, 26720,
                26741, 26728, 26743, 26724, 26688, 26725, 26693, 26720, 26741, 26720, 26657, 26734, 26735, 26688, 26725,
                26706, 26729, 26734, 26742, 19477, 19460, 19467, 19458, 19466, 19465, 19468, 19467};

        @Override
        public void onAdClicked(View view, TTNativeAd ad) {
            // Only logged. This path sends no report and makes no listener call.
            LoganLogger.debug($(0, 14, -3151), $(14, 40, -10151));
        }

        @Override
        public void onAdCreativeClick(View paramView, TTNativeAd ad) {
            LoganLogger.debug($(40, 54, 20402), $(54, 86, 32173));
            // The two labels are derived from the ad's interaction type. For example, the first
            // click sends true as the final argument and sets clicked, and every later click sends
            // false.
            StatisticReporter.getInstance().reportStatus(slotId, $(86, 94, 23466),
                    StringDecoder.getStatusLabel(ad.getInteractionType()), StringDecoder.getTagLabel(ad.getInteractionType()), !clicked);
            clicked = true;
            if (adListener != null) {
                if (paramView != null) {
                    // With a view, onAdClick is posted to the main looper of that view's context.
                    // Without a view, it runs directly on the callback thread.
                    new Handler(paramView.getContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // adListener is checked again because it may be replaced or cleared
                            // between posting and running.
                            if (adListener != null)
                                adListener.onAdClick();
                        }
                    });
                } else {
                    adListener.onAdClick();
                }
            }
        }

        @Override
        public void onAdShow(TTNativeAd ad) {
            LoganLogger.debug($(94, 108, 31868), $(108, 131, 26625));
            // Guards against repeated show callbacks. Inside this branch, the !exposed passed to
            // reportFlag is always true.
            if (!exposed) {
                StatisticReporter.getInstance().reportFlag(slotId, $(131, 139, 19557), !exposed);
                exposed = true;
                if (adListener != null) {
                    adListener.onAdShow();
                }
            }
        }

        // Decodes an XOR-obfuscated slice of the string table above.
        private String $(int start, int end, int key) {
            // end is exclusive, so the result has end - start characters, each one being a table
            // entry XORed with key.
            char[] chars = new char[end - start];
            for (int idx = 0; idx < end - start; idx++) {
                chars[idx] = (char) ($[start + idx] ^ key);
            }
            return new String(chars);
        }
    };

    @Override
    public final void bindView(Context context, FrameLayout frameLayout, NativeAdVideoListener listener) {
        // Stored before any check, so the failure path below can also report through it.
        this.eventListener = listener;
        // adContainer is set only by a successful registerInteractionViews. This branch therefore
        // catches both a null frame and bindView called before registration.
        if ((frameLayout == null) || (adContainer == null)) {
            // str is read inside the posted Runnable below, so it must stay unassigned after this
            // line.
            String str = $(0, 28, 394);
            LoganLogger.debug($(28, 42, 2263), $(42, 74, 7241) + str);
            if (this.eventListener != null) {
                // Posted to the main looper, so the listener hears of the failure after bindView
                // has already returned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onVideoError(ErrorCode.NATIVE_RENDER_FAIL, str);
                    }
                });
            }

            return;
        }
        // Only TTFeedAd offers setVideoAdListener. Other ad types return here with nothing mounted
        // and no error reported.
        if (nativeAd == null || !(nativeAd instanceof TTFeedAd)) {
            return;
        }
        if (clickViews != null) {
            // The video frame joins the click views at most once, even across repeated bindView
            // calls. The whole list is then registered again against the container stored earlier.
            if (!clickViews.contains(frameLayout)) clickViews.add(frameLayout);
            nativeAd.registerViewForInteraction(adContainer, clickViews, clickViews, interactionListener);
        }
        // Remembered so that removeAdView can later detach adView from this frame.
        videoContainer = frameLayout;
        ((TTFeedAd) nativeAd).setVideoAdListener(new TTFeedAd.VideoAdListener() {
            private short[] $ = {28316, 28316, 28294, 28329, 28348, 28321, 28350, 28333, 28297, 28332,
                    28300, 28329, 28348, 28329, 30300, 30300, 30278, 30313, 30332, 30305, 30334, 30317, 30281,
                    30316, 30284, 30313, 30332, 30313, 30248, 30311, 30310, 30296, 30330, 30311, 30319, 30330,
                    30317, 30331, 30331, 30301, 30328, 30316, 30313, 30332, 30317, -2572, -2572, -2578, -2623,
                    -2604, -2615, -2602, -2619, -2591, -2620, -2588, -2623, -2604, -2623, -591, -591, -597,
                    -636, -623, -628, -621, -640, -604, -639, -607, -636, -623, -636, -571, -630, -629, -589,
                    -628, -639, -640, -630, -604, -639, -602, -630, -632, -619, -631, -640, -623, -640, 5716,
                    5716, 5710, 5729, 5748, 5737, 5750, 5733, 5697, 5732, 5700, 5729, 5748, 5729, 4653, 4653,
                    4663, 4632, 4621, 4624, 4623, 4636, 4664, 4637, 4669, 4632, 4621, 4632, 4697, 4630, 4631,
                    4655, 4624, 4637, 4636, 4630, 4664, 4637, 4666, 4630, 4631, 4621, 4624, 4631, 4620, 4636,
                    4649, 4629, 4632, 4608, 23633, 23633, 23627, 23652, 23665, 23660, 23667, 23648, 23620,
                    23649, 23617, 23652, 23665, 23652, 22485, 22485, 22479, 22496, 22517, 22504, 22519, 22500,
                    22464, 22501, 22469, 22496, 22517, 22496, 22433, 22510, 22511, 22487, 22504, 22501, 22500,
                    22510, 22464, 22501, 22481, 22496, 22516, 22514, 22500, 22501, 277, 277, 271, 288, 309, 296,
                    311, 292, 256, 293, 261, 288, 309, 288, 7829, 7829, 7823, 7840, 7861, 7848, 7863, 7844,
                    7808, 7845, 7813, 7840, 7861, 7840, 7905, 7854, 7855, 7831, 7848, 7845, 7844, 7854, 7808,
                    7845, 7826, 7861, 7840, 7859, 7861, 7825, 7853, 7840, 7864, -9589, -9589, -9583, -9538,
                    -9557, -9546, -9559, -9542, -9570, -9541, -9573, -9538, -9557, -9538, -13223, -13223,
                    -13245, -13204, -13191, -13212, -13189, -13208, -13236, -13207, -13239, -13204, -13191,
                    -13204, -13267, -13214, -13213, -13221, -13212, -13207, -13208, -13214, -13240, -13185,
                    -13185, -13214, -13185, -15600, -15600, -15548, -15615, -15594, -15594, -15605, -15594,
                    -15577, -15605, -15616, -15615, -15522, -12060, -12115, -12102, -12102, -12121, -12102,
                    -12056, -12123, -12101, -12113, -12046, -16097, -16097, -16123, -16086, -16065, -16094,
                    -16067, -16082, -16118, -16081, -16113, -16086, -16065, -16086, -3548, -3548, -3522, -3567,
                    -3580, -3559, -3578, -3563, -3535, -3564, -3532, -3567, -3580, -3567, -3504, -3553, -3554,
                    -3546, -3559, -3564, -3563, -3553, -3524, -3553, -3567, -3564};

            @Override
            public void onVideoAdStartPlay(TTFeedAd ad) {
                // Start, error and completion are the only video events forwarded to
                // eventListener. Progress, pause, continue and load are only logged.
                LoganLogger.debug($(185, 199, 321), $(199, 232, 7873));
                if (eventListener != null) {
                    eventListener.onVideoStart();
                }
            }

            @Override
            public void onProgressUpdate(long current, long duration) {
                LoganLogger.debug($(0, 14, 28360), $(14, 45, 30216));
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ad) {
                LoganLogger.debug($(91, 105, 5632), $(105, 141, 4729));
            }

            @Override
            public void onVideoAdPaused(TTFeedAd ad) {
                LoganLogger.debug($(141, 155, 23557), $(155, 185, 22401));
            }

            @Override
            public void onVideoLoad(TTFeedAd ad) {
                LoganLogger.debug($(297, 311, -16053), $(311, 337, -3472));
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                LoganLogger.debug($(232, 246, -9505), $(246, 273, -13299));
                if (eventListener != null) {
                    // The SDK error code is mapped once for the callback code and once more inside
                    // the message. The message also appends the raw extra code.
                    eventListener.onVideoError(TtErrorMapper.toErrorCode(errorCode), $(273, 286, -15516) + TtErrorMapper.toErrorCode(errorCode) + $(286, 297, -12088) + extraCode);
                }
            }

            @Override
            public void onVideoAdComplete(TTFeedAd ad) {
                LoganLogger.debug($(45, 59, -2656), $(59, 91, -539));
                if (eventListener != null) {
                    eventListener.onVideoComplete();
                }
            }

            // Decodes an XOR-obfuscated slice of the string table above.
            private String $(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int idx = 0; idx < end - start; idx++) {
                    chars[idx] = (char) ($[start + idx] ^ key);
                }
                return new String(chars);
            }

        });
        // Mounting rules: a detached adView replaces whatever the frame holds, and one attached
        // elsewhere is detached first. One already inside this frame is left as it is, and the
        // frame's other children stay.
        adView = nativeAd.getAdView();
        if (adView != null) {
            if (adView.getParent() == null) {
                // Clearing the frame first makes adView its only child.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            } else if (frameLayout != adView.getParent()) {
                ((ViewGroup) adView.getParent()).removeView(adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        }
    }
    @Override
    public final void removeAdView() {
        // Does nothing until bindView has reached its mounting step, or when the SDK supplied no
        // view. Children cleared during mounting are not restored.
        if (videoContainer != null && adView != null) {
            videoContainer.removeView(adView);
        }
    }

    // Decodes an XOR-obfuscated slice of the string table above.
    private static String $(int start, int end, int key) {
        // Serves the log call in registerInteractionViews and the bindView error text. It slices
        // the class-level table with the same rule the listener copies use on their own tables.
        char[] chars = new char[end - start];
        for (int idx = 0; idx < end - start; idx++) {
            chars[idx] = (char) ($[start + idx] ^ key);
        }
        return new String(chars);
    }
}

/*
 * Builds a full-height ad float layer shown over a video player. initViews creates the icon,
 * title, description and action button, and pins a 260 dp wide content panel to the right edge of
 * the root layout. bindData then fills those views from the first material of an AdItemData and
 * attaches them to the panel. It uses RelativeLayout ABOVE rules chained from the button upward,
 * so the stack grows up from the bottom. release recycles the icon bitmap and clears the texts.
 * bindData relies on the views initViews creates, and colors and log strings come from XOR-keyed
 * slices of ENCODED_CHARS through decode.
 */
package com.ixtavio.mobad.video.player.floatlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.cmn.module.ui.widget.AdImageView;
import com.ixtavio.mobad.cmn.ad.report.ReportConstants;
import com.ixtavio.mobad.cmn.ad.report.ViewUtils;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.FloatLayerData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.video.player.config.PlayerConfig;

public final class FloatLayerBannerView extends BaseFloatLayerView {
    /**
     * Packed character data read by decode in contiguous [start, end) slices, each with its own
     * key; changing the length of one slice shifts the start index of every later slice used in
     * this class.
     */
    private static short[] ENCODED_CHARS = {4739, 4752, 4752, 4752, 4752, 4752, 4752, 4854, 4844, 4845, 4836, 4832,
            4836, 4832, 4836, 4832, 437, 496, 496, 496, 496, 496, 496, 2882, 2820, 2898, 2823, 2823, 2823, 2823, 2823,
            2823, 8984, 9086, 9081, 8975, 9081, 8975, 9085, 767, 722, 733, 727, 766, 732, 727, 726, 735, 754, 757, 735,
            732, 722, 711, 767, 722, 714, 726, 705, 4422, 4450, 4422, 4428, 4457, 4418, 4447, 4422, 4426, 4443, 4357,
            4441, 4430, 4424, 4434, 4424, 4423, 4430, 4355, 4354, 2386, 2431, 2416, 2426, 2387, 2417, 2426, 2427, 2418,
            2399, 2392, 2418, 2417, 2431, 2410, 2386, 2431, 2407, 2427, 2412};

    public FloatLayerBannerView(Context context, PlayerConfig playerConfig) {
        super(context, playerConfig);
    }

    @Override
    public final void initViews() {
        // The icon starts GONE and becomes visible only when bindData decodes a bitmap for it.
        this.iconView = new AdImageView(this.context, 28.0f);
        this.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.iconView.setVisibility(View.GONE);
        // These ids are the targets of bindData's ABOVE rules; without them the icon, title and
        // description could not be stacked above one another.
        this.iconView.setId(iconId);
        this.titleView = new TextView(this.context);
        this.titleView.setGravity(Gravity.CENTER);
        this.titleView.setTextColor(Color.parseColor(decode(0, 7, 4768)));
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        this.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // A 9 em width limit with two lines and END ellipsizing means a long title wraps once and
        // is then cut with an ellipsis.
        this.titleView.setMaxEms(9);
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        this.titleView.setMaxLines(2);
        this.titleView.setVisibility(View.GONE);
        this.titleView.setId(titleId);
        this.descView = new TextView(this.context);
        this.descView.setGravity(Gravity.CENTER);
        this.descView.setTextColor(Color.parseColor(decode(7, 16, 4821)));
        this.descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        this.descView.setMaxEms(13);
        this.descView.setEllipsize(TextUtils.TruncateAt.END);
        this.descView.setVisibility(View.GONE);
        this.descView.setMaxLines(2);
        this.descView.setId(descId);
        this.actionButton = new TextView(this.context);
        this.actionButton.setGravity(Gravity.CENTER);
        this.actionButton.setTextColor(Color.parseColor(decode(16, 23, 406)));
        this.actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        this.actionButton.setId(buttonId);
        this.textScaler = new TextScaler(this.actionButton, 1.05f);
        ColorDrawable frameColorDrawable = new ColorDrawable(Color.parseColor(decode(23, 32, 2913)));
        ViewUtils.setBackground(this.contentLayout, frameColorDrawable);
        // The panel is 260 dp wide and as tall as the screen, aligned to the parent's right edge;
        // at density 3 on a 1080 px tall screen this is 780 × 1080 px.
        RelativeLayout.LayoutParams rootViewLayoutParams = new RelativeLayout.LayoutParams(
                DisplayUtils.dipToPx(this.context, 260.0f), DisplayUtils.getScreenHeight(this.context));
        rootViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.rootLayout.addView(this.contentLayout, rootViewLayoutParams);
    }

    @Override
    public final RelativeLayout.LayoutParams getIconLayoutParams() {
        // Returns a 30 × 30 dp box in the top-right corner, inset 11 dp from the top and right
        // edges, whatever the orientation.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                DisplayUtils.dipToPx(this.context, 30.0f), DisplayUtils.dipToPx(this.context, 30.0f));
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconParams.topMargin = DisplayUtils.dipToPx(this.context, 11.0f);
        iconParams.rightMargin = DisplayUtils.dipToPx(this.context, 11.0f);
        return iconParams;
    }

    @Override
    public final void release() {
        try {
            // The isRecycled check stops a repeated release from recycling the same bitmap twice,
            // and nulling the field drops the reference to the recycled bitmap.
            if (this.iconBitmap != null && !this.iconBitmap.isRecycled()) {
                this.iconBitmap.recycle();
                this.iconBitmap = null;
                LoganLogger.debug(decode(39, 59, 691), decode(59, 79, 4395));
            }
            // Texts are reset to empty strings while the views stay attached.
            setViewText(this.titleView, "");
            setViewText(this.descView, "");
            releaseView(this.actionButton);
            releaseView(this.closeView);
        } catch (Exception e) {
            LoganLogger.debug(decode(79, 99, 2334), "");
        }
    }

    @Override
    public final RelativeLayout getContainerView() {
        return this.rootLayout;
    }

    @Override
    public final void bindData(AdItemData adItemData) {
        // A null item leaves the layer untouched, with no views added and no click areas bound.
        if (adItemData != null) {
            boolean isIconVisible;
            this.adItemData = adItemData;
            // Only the first material is used, so the list must hold at least one entry; get(0) on
            // an empty list throws.
            MaterialData materialData = adItemData.getMaterialDataList().get(0);
            if (materialData != null) {
                // Both preparation steps run before any child is attached below.
                prepareLayout();
                prepareViews();
                FloatLayerData floatLayerData = materialData.getFloatLayerData();
                if (floatLayerData != null) {
                    BitmapDrawable drawable;
                    if (!(floatLayerData.getImageFileList() == null || floatLayerData.getImageFileList().size() <= 0
                            || floatLayerData.getImageFileList().get(0) == null)) {
                        MaterialFileData materialFileData = floatLayerData.getImageFileList().get(0);
                        if (!TextUtils.isEmpty(materialFileData.getPath())) {
                            int i;
                            // The background is requested at one third of the screen width and the
                            // full screen height, then tiled three times. On a 1080 px wide screen
                            // it is decoded toward 360 px and widened back to 1080 px.
                            Bitmap bg = ViewUtils.decodeBitmap(materialFileData.getPath(),
                                    DisplayUtils.getScreenWidth(this.context) / 3,
                                    DisplayUtils.getScreenHeight(this.context));
                            if (bg != null) {
                                // Tile the background image three times horizontally.
                                Bitmap bitmap = Bitmap.createBitmap(bg.getWidth() * 3, bg.getHeight(),
                                        Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap);
                                for (i = 0; i < 3; i++) {
                                    canvas.drawBitmap(bg, bg.getWidth() * i, 0.0f, null);
                                }
                                bg = bitmap;
                            }
                            // If decoding failed, bg is still null here; the root background
                            // changes only when createDrawable returns a drawable.
                            drawable = ViewUtils.createDrawable(this.context, bg);
                            if (drawable != null) {
                                ViewUtils.setBackground(this.rootLayout, drawable);
                            }
                        }
                    }
                    // isIconVisible records whether an icon bitmap was actually shown. It decides
                    // both whether the icon view is attached and which margins the title and
                    // description get.
                    isIconVisible = false;
                    if (!(floatLayerData == null || floatLayerData.getIconFile() == null
                            || TextUtils.isEmpty(floatLayerData.getIconFile().getPath()))) {
                        // The icon is decoded toward the same 94 dp square that its layout params
                        // use below.
                        this.iconBitmap = ViewUtils.decodeBitmap(floatLayerData.getIconFile().getPath(),
                                DisplayUtils.dipToPx(this.context, 94.0f), DisplayUtils.dipToPx(this.context, 94.0f));
                        if (!(this.iconView == null || this.iconBitmap == null)) {
                            isIconVisible = true;
                            this.iconView.setImageBitmap(this.iconBitmap);
                            this.iconView.setVisibility(View.VISIBLE);
                        }
                    }
                    // The icon view is attached only when shown: 94 dp square, centered, 24 dp
                    // above the title.
                    if (isIconVisible) {
                        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
                                DisplayUtils.dipToPx(this.context, 94.0f), DisplayUtils.dipToPx(this.context, 94.0f));
                        iconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        iconLayoutParams.addRule(RelativeLayout.ABOVE, titleId);
                        iconLayoutParams.bottomMargin = DisplayUtils.dipToPx(this.context, 24.0f);
                        this.contentLayout.addView(this.iconView, iconLayoutParams);
                    }
                    RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
                    titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    titleLayoutParams.addRule(RelativeLayout.ABOVE, descId);
                    // With an icon, the title sits 20 dp above the description; without one, 40
                    // dp. The same switch below puts the description 40 or 53 dp above the button,
                    // so the text block spreads out when there is no icon.
                    titleLayoutParams.bottomMargin = DisplayUtils.dipToPx(this.context, isIconVisible ? 20 : 40);
                    this.contentLayout.addView(this.titleView, titleLayoutParams);
                    // The title and description are made visible without checking whether their
                    // text is empty.
                    setViewText(this.titleView, floatLayerData.getTitle());
                    this.titleView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams subTitleLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
                    subTitleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    subTitleLayoutParams.addRule(RelativeLayout.ABOVE, buttonId);
                    subTitleLayoutParams.bottomMargin = DisplayUtils.dipToPx(this.context, isIconVisible ? 40 : 53);
                    this.contentLayout.addView(this.descView, subTitleLayoutParams);
                    setViewText(this.descView, floatLayerData.getDescription());
                    this.descView.setVisibility(View.VISIBLE);
                }
            }
            // The button is styled and attached for any non-null item, even when the material or
            // float-layer data is null, so the ABOVE chain always has its anchor 40 dp from the
            // panel's bottom.
            GradientDrawable buttonDrawable = new GradientDrawable();
            buttonDrawable.setColor(Color.parseColor(decode(32, 39, 9019)));
            buttonDrawable.setCornerRadius(DisplayUtils.dipToPx(this.context, 7.0f));
            ViewUtils.setBackground(this.actionButton, buttonDrawable);
            RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
                    DisplayUtils.dipToPx(this.context, 184.0f), DisplayUtils.dipToPx(this.context, 45.0f));
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            buttonLayoutParams.bottomMargin = DisplayUtils.dipToPx(this.context, 40.0f);
            this.contentLayout.addView(this.actionButton, buttonLayoutParams);
            // applyAdItem runs after every view is attached. The button and the whole root layout
            // then get separate click handlers, tagged with distinct report areas.
            applyAdItem(adItemData, false);
            bindClickArea(this.actionButton, adItemData, ReportConstants.CLICK_AREA_BUTTON);
            bindClickArea(this.rootLayout, adItemData, ReportConstants.CLICK_AREA_LAYER);
        }
    }

    // Decodes an XOR-encoded string from ENCODED_CHARS[start, end) with the given key.
    private static String decode(int start, int end, int key) {
        // The result length is end minus start, and each char is the stored short XORed with key;
        // for example, a stored 5 with key 3 gives char 6.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED_CHARS[start + index] ^ key);
        }
        return new String(chars);
    }
}

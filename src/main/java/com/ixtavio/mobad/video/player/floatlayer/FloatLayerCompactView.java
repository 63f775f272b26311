/*
 * Builds a compact ad float layer. initViews makes a content panel as wide as the screen and one
 * third of its height, centered in the root layout, and fills it with a 144 dp vertical
 * LinearLayout holding the icon, title, description and button. Because the LinearLayout orders
 * children by insertion, all placement is fixed in initViews. bindData only loads the icon bitmap,
 * sets the texts and switches visibility. release recycles the bitmap and clears the texts, and
 * colors and log strings come from XOR-keyed slices of ENCODED_CHARS through decode.
 */
package com.ixtavio.mobad.video.player.floatlayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ixtavio.mobad.video.player.config.PlayerConfig;

public final class FloatLayerCompactView extends BaseFloatLayerView {
    /**
     * Packed character data read by decode in contiguous [start, end) slices, each with its own
     * key; resizing one slice shifts the indices of all later slices.
     */
    private static short[] ENCODED_CHARS = {1496, 1432, 1437, 1437, 1437, 1437, 1437, 1437, 1437, 7127, 7108, 7108,
            7108, 7108, 7108, 7108, 7215, 7228, 7228, 7228, 7228, 7228, 7228, 4532, 4593, 4593, 4593, 4593, 4593, 4593,
            2948, 3042, 3045, 2963, 3045, 2963, 3041, 3830, 3779, 3792, 3777, 3801, 3800, 3794, 3836, 3800, 3785, 3831,
            3805, 3806, 3792, 3781, 3837, 3792, 3784, 3796, 3779, 3787, 3823, 3787, 3777, 3812, 3791, 3794, 3787, 3783,
            3798, 3720, 3796, 3779, 3781, 3807, 3781, 3786, 3779, 3726, 3727, 1369, 1388, 1407, 1390, 1398, 1399, 1405,
            1363, 1399, 1382, 1368, 1394, 1393, 1407, 1386, 1362, 1407, 1383, 1403, 1388};

    public FloatLayerCompactView(Context context, PlayerConfig playerConfig) {
        super(context, playerConfig);
    }

    @Override
    public final void initViews() {
        ViewUtils.setBackground(this.contentLayout, new ColorDrawable(Color.parseColor(decode(0, 9, 1531))));
        // On a 1080 × 2340 px screen the panel is 1080 × 780 px, centered in the root layout.
        RelativeLayout.LayoutParams rootViewLayoutParams = new RelativeLayout.LayoutParams(
                DisplayUtils.getScreenWidth(this.context), DisplayUtils.getScreenHeight(this.context) / 3);
        rootViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The column is 144 dp wide with wrapped height and centered in the panel; each child
        // centers itself horizontally through its own gravity.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                DisplayUtils.dipToPx(this.context, 144.0f), -2);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.iconView = new AdImageView(this.context, 33.0f);
        this.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Hidden until bindData decodes an icon; a GONE child takes no space in the column,
        // including its 13 dp bottom margin.
        this.iconView.setVisibility(View.GONE);
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(
                DisplayUtils.dipToPx(this.context, 50.0f), DisplayUtils.dipToPx(this.context, 50.0f));
        iconLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconLayoutParams.bottomMargin = DisplayUtils.dipToPx(this.context, 13.0f);
        linearLayout.addView(this.iconView, iconLayoutParams);
        this.titleView = new TextView(this.context);
        this.titleView.setGravity(Gravity.CENTER);
        this.titleView.setTextColor(Color.parseColor(decode(9, 16, 7156)));
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        this.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        this.titleView.setMaxEms(9);
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Title and description are single-line, so text beyond 9 or 13 ems is ellipsized instead
        // of wrapped.
        this.titleView.setSingleLine();
        this.titleView.setVisibility(View.GONE);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        titleLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleLayoutParams.bottomMargin = DisplayUtils.dipToPx(this.context, 5.0f);
        linearLayout.addView(this.titleView, titleLayoutParams);
        this.descView = new TextView(this.context);
        this.descView.setGravity(Gravity.CENTER);
        this.descView.setTextColor(Color.parseColor(decode(16, 23, 7180)));
        this.descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        this.descView.setMaxEms(13);
        this.descView.setEllipsize(TextUtils.TruncateAt.END);
        this.descView.setSingleLine();
        this.descView.setVisibility(View.GONE);
        LinearLayout.LayoutParams subTitleLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        subTitleLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The 52 dp margin under the description sets the main gap between the texts and the
        // button.
        subTitleLayoutParams.bottomMargin = DisplayUtils.dipToPx(this.context, 52.0f);
        linearLayout.addView(this.descView, subTitleLayoutParams);
        this.actionButton = new TextView(this.context);
        this.actionButton.setGravity(Gravity.CENTER);
        this.actionButton.setTextColor(Color.parseColor(decode(23, 30, 4503)));
        this.actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        GradientDrawable backDrawable = new GradientDrawable();
        backDrawable.setColor(Color.parseColor(decode(30, 37, 2983)));
        backDrawable.setCornerRadius(DisplayUtils.dipToPx(this.context, 7.0f));
        ViewUtils.setBackground(this.actionButton, backDrawable);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                DisplayUtils.dipToPx(this.context, 120.0f), DisplayUtils.dipToPx(this.context, 30.0f));
        buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonLayoutParams.bottomMargin = DisplayUtils.dipToPx(this.context, 3.0f);
        linearLayout.addView(this.actionButton, buttonLayoutParams);
        this.textScaler = new TextScaler(this.actionButton, 1.2f);
        // The column goes into the panel, and the panel into the root layout, each with the params
        // built above.
        this.contentLayout.addView(linearLayout, layoutParams);
        this.rootLayout.addView(this.contentLayout, rootViewLayoutParams);
    }

    @Override
    public final RelativeLayout.LayoutParams getIconLayoutParams() {
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                DisplayUtils.dipToPx(this.context, 30.0f), DisplayUtils.dipToPx(this.context, 30.0f));
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        boolean isPortrait = DisplayUtils.isPortrait(this.context);
        // Portrait uses a 54 dp top and 24 dp right inset, landscape 11 dp for both. The
        // orientation is read on each call, so the result follows the orientation at the time of
        // the call.
        iconParams.topMargin = DisplayUtils.dipToPx(this.context, isPortrait ? 54 : 11);
        iconParams.rightMargin = DisplayUtils.dipToPx(this.context, isPortrait ? 24 : 11);
        return iconParams;
    }

    @Override
    public final void release() {
        try {
            // The isRecycled check keeps a repeated release from recycling twice, and the field is
            // nulled so the recycled bitmap is no longer referenced.
            if (this.iconBitmap != null && !this.iconBitmap.isRecycled()) {
                this.iconBitmap.recycle();
                this.iconBitmap = null;
                LoganLogger.debug(decode(37, 57, 3761), decode(57, 77, 3750));
            }
            // Texts are reset to empty strings while the views stay in the column.
            setViewText(this.titleView, "");
            setViewText(this.descView, "");
            releaseView(this.actionButton);
            releaseView(this.closeView);
        } catch (Exception e) {
            LoganLogger.debug(decode(77, 97, 1310), "");
        }
    }

    @Override
    public final RelativeLayout getContainerView() {
        return this.rootLayout;
    }

    @Override
    public final void bindData(AdItemData adItemData) {
        if (adItemData != null) {
            this.adItemData = adItemData;
            // Only the first material is read, so the list needs at least one entry; get(0) throws
            // on an empty list.
            MaterialData materialData = adItemData.getMaterialDataList().get(0);
            if (materialData != null) {
                prepareLayout();
                prepareViews();
                FloatLayerData floatLayerData = materialData.getFloatLayerData();
                if (floatLayerData != null) {
                    // The icon is decoded toward 50 dp to match its view, and shown only if
                    // decoding returns a bitmap.
                    if (!(floatLayerData.getIconFile() == null
                            || TextUtils.isEmpty(floatLayerData.getIconFile().getPath()))) {
                        this.iconBitmap = ViewUtils.decodeBitmap(floatLayerData.getIconFile().getPath(),
                                DisplayUtils.dipToPx(this.context, 50.0f), DisplayUtils.dipToPx(this.context, 50.0f));
                        if (this.iconBitmap != null) {
                            this.iconView.setImageBitmap(this.iconBitmap);
                            this.iconView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Title and description become visible only when their text is non-empty, so a
                    // missing field leaves its view GONE and the column closes up around it.
                    if (!(this.titleView == null || TextUtils.isEmpty(materialData.getFloatLayerData().getTitle()))) {
                        setViewText(this.titleView, materialData.getFloatLayerData().getTitle());
                        this.titleView.setVisibility(View.VISIBLE);
                    }
                    if (!(this.descView == null
                            || TextUtils.isEmpty(materialData.getFloatLayerData().getDescription()))) {
                        setViewText(this.descView, materialData.getFloatLayerData().getDescription());
                        this.descView.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The button and the whole root layout get separate click handlers, tagged with
            // distinct report areas. These are bound after applyAdItem, for any non-null item.
            applyAdItem(adItemData, false);
            bindClickArea(this.actionButton, adItemData, ReportConstants.CLICK_AREA_BUTTON);
            bindClickArea(this.rootLayout, adItemData, ReportConstants.CLICK_AREA_LAYER);
        }
    }

    // Decodes an XOR-encoded string from ENCODED_CHARS[start, end) with the given key.
    private static String decode(int start, int end, int key) {
        // The output length is end minus start, and each char is the stored short XORed with key;
        // for example, a stored 5 with key 3 gives char 6.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED_CHARS[start + index] ^ key);
        }
        return new String(chars);
    }
}

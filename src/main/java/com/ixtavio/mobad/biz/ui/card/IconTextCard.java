/*
 * Builds and fills an ad card with a rounded icon over a header image and a bottom bar that holds
 * a bold title and a description. buildLayout must run first. It creates the views, keeps the icon
 * and text views in fields, and centres cardLayout in rootView at 240x234dp. bindData then fills
 * those views from the first material of an AdItemData, wires click, report and info handling
 * through inherited helpers, and keeps the decoded icon bitmap. release recycles that bitmap and
 * clears the texts, and decrypt supplies every asset name, color and log string from the static
 * table.
 */
package com.ixtavio.mobad.biz.ui.card;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.cmn.an.io.image.AssetImageLoader;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.cmn.module.ui.widget.AdImageView;
import com.ixtavio.mobad.biz.ui.image.AdImageLoader;
import com.ixtavio.mobad.biz.ui.widget.card.AdCardCallback;
import com.ixtavio.mobad.biz.ui.widget.card.CardImageView;
import com.ixtavio.mobad.cmn.action.click.ClickArea;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;

import java.util.List;

public final class IconTextCard extends CardTemplate {
    /**
     * Read only through decrypt. Each call site passes a start index, an exclusive end index and
     * its own key, so changing an entry or a slice boundary changes the string at that site. The
     * seven slices in use run back to back from 0 to 179.
     */
    private static short[] encoded = {20, 33, 50, 35, 59, 58, 48, 30, 58, 43, 26, 61, 39, 54, 33, 32, 39, 58, 39, 58, 50, 63,
            5186, 5222, 5196, 5184, 5185, 5229, 5190, 5211, 5186, 5198, 5215, 5121, 5213, 5194, 5196, 5206, 5196, 5187,
            5194, 5127, 5126, 3428, 3409, 3394, 3411, 3403, 3402, 3392, 3438, 3402, 3419, 3434, 3405, 3415, 3398, 3409,
            3408, 3415, 3402, 3415, 3402, 3394, 3407, 5862, 5881, 5862, 5882, 5846, 5860, 5862, 5869, 5884, 5861, 5868,
            5846, 5867, 5856, 5875, 5846, 5884, 5856, 5846, 5856, 5863, 5885, 5868, 5883, 5882, 5885, 5856, 5885, 5856,
            5864, 5861, 5846, 5856, 5866, 5862, 5863, 5846, 5883, 5861, 5846, 5867, 5870, 5846, 5856, 5860, 5870, 5799,
            5859, 5881, 5870, 1213, 1186, 1213, 1185, 1165, 1215, 1213, 1206, 1191, 1214, 1207, 1165, 1200, 1211, 1192,
            1165, 1191, 1211, 1165, 1211, 1212, 1190, 1207, 1184, 1185, 1190, 1211, 1190, 1211, 1203, 1214, 1165, 1190,
            1207, 1194, 1190, 1165, 1184, 1214, 1165, 1200, 1205, 1165, 1211, 1215, 1205, 1276, 1186, 1212, 1205, 8938,
            8955, 8879, 8955, 8879, 8955, 8879, 8162, 8185, 8103, 8185, 8103, 8185, 8103};
    /**
     * Icon from the latest bindData, kept so release can recycle it. It is null until an icon
     * loads and again after release.
     */
    private Bitmap bitmap = null;
    private AdImageView iconView;
    private TextView titleView;
    private TextView descView;

    public IconTextCard(Activity activity, AdCardCallback adCardCallback) {
        super(activity, adCardCallback);
    }

    @Override
    public final void buildLayout() {
        // The header image covers the top 95dp of the 240dp-wide card. It is added before the
        // icon, so the icon draws over it.
        CardImageView line = new CardImageView(this.activity);
        line.setImageDrawable(AssetImageLoader.loadDrawable(this.activity, decrypt(65, 115, 5769)));
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(this.activity, 240.0f), DisplayUtils.dipToPx(this.activity, 95.0f));
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.cardLayout.addView(line, layoutParams1);
        this.iconView = new AdImageView(this.activity, 20.0f);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(this.activity, 60.0f), DisplayUtils.dipToPx(this.activity, 60.0f));
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // With the 19dp top margin, the 60dp icon spans 19 to 79dp from the card top, inside the
        // 95dp header.
        iconParams.topMargin = DisplayUtils.dipToPx(this.activity, 19.0f);
        this.cardLayout.addView(this.iconView, iconParams);
        setupCard(this.cardLayout);
        RelativeLayout bottomBar = new RelativeLayout(this.activity);
        AdImageLoader.setBackground(bottomBar, AssetImageLoader.loadDrawable(this.activity, decrypt(115, 165, 1234)));
        this.titleView = new TextView(this.activity);
        this.titleView.setGravity(Gravity.CENTER);
        // Color.parseColor throws IllegalArgumentException when the decoded slice is not a color
        // string it accepts. Nothing in buildLayout catches that, so this slice must stay a valid
        // color.
        this.titleView.setTextColor(Color.parseColor(decrypt(165, 172, 8905)));
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
        this.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Nine ems on a single line with END ellipsizing caps the title width, so a long title
        // ends in an ellipsis instead of wrapping.
        this.titleView.setMaxEms(9);
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        this.titleView.setSingleLine();
        // -2 is WRAP_CONTENT in both dimensions.
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(-2, -2);
        tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // In the 120dp bar, the title sits 39dp from the top and the description 35dp from the
        // bottom.
        tvParams.topMargin = DisplayUtils.dipToPx(this.activity, 39.0f);
        bottomBar.addView(this.titleView, tvParams);
        this.descView = new TextView(this.activity);
        this.descView.setGravity(Gravity.CENTER);
        this.descView.setTextColor(Color.parseColor(decrypt(172, 179, 8129)));
        this.descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        this.descView.setMaxEms(13);
        this.descView.setEllipsize(TextUtils.TruncateAt.END);
        this.descView.setSingleLine();
        RelativeLayout.LayoutParams tvParams2 = new RelativeLayout.LayoutParams(-2, -2);
        tvParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tvParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvParams2.bottomMargin = DisplayUtils.dipToPx(this.activity, 35.0f);
        bottomBar.addView(this.descView, tvParams2);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(this.activity, 240.0f), DisplayUtils.dipToPx(this.activity, 120.0f));
        // Anchors the 120dp bar above the cardLayout child whose id is 3. The bar has no top or
        // bottom alignment of its own, so its vertical place comes only from that sibling.
        bottomParams.addRule(RelativeLayout.ABOVE, 3);
        this.cardLayout.addView(bottomBar, bottomParams);
        // cardLayout joins rootView only after all its children are in place.
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(this.activity, 240.0f), DisplayUtils.dipToPx(this.activity, 234.0f));
        cardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.rootView.addView(this.cardLayout, cardParams);
    }

    /**
     * A null item is ignored. Otherwise material 0 is read from getMaterialDataList() directly, so
     * that list must be non-null and non-empty. iconView, titleView and descView are used without
     * null checks, so buildLayout must have run.
     */
    public final void bindData(AdItemData adItemData) {
        if (adItemData != null) {
            this.adData = adItemData;
            this.bound = false;
            MaterialData materialData = adItemData.getMaterialDataList().get(0);
            if (materialData != null) {
                setupLayout(adItemData, this.cardLayout);
                bindAdFlag(true, adItemData.getAdInfo());
                bindReport(adItemData);
                // The whole card and clickView both get click handling, tagged CARD and BUTTON so
                // the two areas can be told apart.
                bindClick(this.cardLayout, adItemData, ClickArea.CARD);
                bindClick(this.clickView, adItemData, ClickArea.BUTTON);
                bindAdInfo(adItemData.getAdInfo(), adItemData);
                List<MaterialFileData> iconList = materialData.getIconFileList();
                // Only the first icon file counts. An empty list or a null first entry leaves
                // iconView showing whatever it had.
                if (iconList != null && iconList.size() > 0 && iconList.get(0) != null) {
                    // Decodes at the 60x60dp size of iconView. A null result leaves the view's
                    // image unchanged.
                    this.bitmap = AdImageLoader.loadBitmap(iconList.get(0).getUrl(), DisplayUtils.dipToPx(this.activity, 60.0f), DisplayUtils.dipToPx(this.activity, 60.0f));
                    if (this.bitmap != null) {
                        this.iconView.setImageBitmap(this.bitmap);
                    }
                }
                setText(this.titleView, materialData.getTitle());
                setText(this.descView, materialData.getDesc());
            }
        }
    }

    @Override
    public final void onDetach() {
    }

    @Override
    public final void release() {
        // All steps share one try block, so the first exception skips every later step and is
        // logged with an empty message.
        try {
            this.textView.setText(null);
            releaseViewGroup(this.cardLayout);
            // Recycles only a bitmap that is present and not yet recycled, then nulls the field,
            // so a second release does not recycle it again.
            if (!(this.bitmap == null || this.bitmap.isRecycled())) {
                this.bitmap.recycle();
                this.bitmap = null;
                LoganLogger.debug(decrypt(0, 22, 83), decrypt(22, 43, 5167));
            }
            releaseView(this.cardLayout);
            releaseView(this.clickView);
            // Empty strings clear the title and description after the views are released.
            setText(this.titleView, "");
            setText(this.descView, "");
        } catch (Exception e) {
            LoganLogger.debug(decrypt(43, 65, 3363), "");
        }
    }

    // Decodes a slice of the XOR-encoded character table.
    private static String decrypt(int start, int end, int key) {
        // The output length is end - start, with end exclusive, so decrypt(0, 22, 83) reads
        // entries 0 to 21 and returns 22 chars. Each short is XORed with the key and kept as one
        // UTF-16 unit.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}

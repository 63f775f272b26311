/*
 * Builds and fills an ad card with an image band in the middle, a title area above it and a bar
 * below holding a label and a description. All three are placed straight into rootView through
 * id-based relative rules. It extends BaseCard and builds most views with context. buildLayout
 * gives the 240x210dp card params to setCardLayoutParams, and bindData later sets 264x234dp
 * content params. bindData reads the first material, puts its description in the top title and its
 * title in the bottom text, and loads the first image at a height chosen by imgMode. release
 * recycles that bitmap and clears texts and views.
 */
package com.ixtavio.mobad.biz.ui.card;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.cmn.module.ui.widget.AdLabelView;
import com.ixtavio.mobad.biz.ui.image.AdImageLoader;
import com.ixtavio.mobad.biz.ui.widget.card.AdCardCallback;
import com.ixtavio.mobad.cmn.action.click.ClickArea;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;

import java.util.List;

public final class ImageTextCard extends BaseCard {
    /**
     * Read only through decrypt. The slices used, 0 to 21, 21 to 40, 40 to 61, 61 to 68, 68 to
     * 121, 121 to 175 and 175 to 182, are contiguous, and each has its own key.
     */
    private static short[] encoded = {9663, 9653, 9678, 9676, 9672, 9632, 9675, 9674, 9672, 9649, 9622, 9612, 9629, 9610,
            9611, 9612, 9617, 9612, 9617, 9625, 9620, 3573, 3545, 3580, 3546, 3569, 3564, 3573, 3577, 3560, 3510, 3562,
            3581, 3579, 3553, 3579, 3572, 3581, 3504, 3505, 5532, 5526, 5613, 5615, 5611, 5507, 5608, 5609, 5611, 5522,
            5557, 5551, 5566, 5545, 5544, 5551, 5554, 5551, 5554, 5562, 5559, 2401, 2416, 2340, 2416, 2340, 2416, 2340,
            6767, 6768, 6767, 6771, 6751, 6765, 6767, 6756, 6773, 6764, 6757, 6751, 6754, 6761, 6778, 6751, 6773, 6761,
            6751, 6755, 6765, 6766, 6751, 6755, 6764, 6761, 6755, 6763, 6751, 6754, 6766, 6751, 6766, 6767, 6770, 6765,
            6753, 6764, 6751, 6770, 6757, 6756, 6751, 6754, 6759, 6751, 6761, 6765, 6759, 6702, 6768, 6766, 6759, 2942,
            2913, 2942, 2914, 2894, 2940, 2942, 2933, 2916, 2941, 2932, 2894, 2931, 2936, 2923, 2894, 2916, 2936, 2894,
            2930, 2940, 2943, 2894, 2930, 2941, 2936, 2930, 2938, 2894, 2931, 2943, 2894, 2913, 2915, 2932, 2914, 2914,
            2932, 2933, 2894, 2915, 2932, 2933, 2894, 2931, 2934, 2894, 2936, 2940, 2934, 2879, 2913, 2943, 2934, 6013,
            5991, 5991, 5991, 5991, 5991, 5991};
    /**
     * Kept in a field because bindData passes it to addChild and release passes it to
     * releaseViewGroup.
     */
    private RelativeLayout bottomBar;
    private ImageView imageView;
    /**
     * Image from the latest bindData, kept so release can recycle it. It is null until one loads
     * and again after release.
     */
    private Bitmap imageBitmap = null;

    public ImageTextCard(Activity activity, AdCardCallback adCardCallback) {
        super(activity, adCardCallback);
    }

    @Override
    public final void buildLayout() {
        ImageView imageView = new ImageView(this.context);
        this.imageView = imageView;
        // Id 2 anchors the top bar (ABOVE 2) and the bottom bar (BELOW 2), so the image band
        // splits the card into three rows. Changing the id breaks both rules.
        imageView.setId(2);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // -1 is MATCH_PARENT. 120dp is the starting height, which bindData raises to 135dp when
        // imgMode is non-zero.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, DisplayUtils.dipToPx(this.context, 120.0f));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.rootView.addView(this.imageView, layoutParams);
        RelativeLayout topBar = new RelativeLayout(this.context);
        this.titleView = new TextView(this.context);
        this.titleView.setGravity(Gravity.CENTER);
        this.titleView.setTextColor(Color.parseColor(decrypt(61, 68, 2370)));
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
        this.titleView.setMaxEms(12);
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        this.titleView.setSingleLine();
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(-2, -2);
        tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        topBar.addView(this.titleView, tvParams);
        // A MATCH_PARENT height bounded by ALIGN_PARENT_TOP and ABOVE 2 makes the top bar fill
        // exactly the space over the image.
        RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(-1, -1);
        topBarParams.addRule(RelativeLayout.ABOVE, 2);
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.rootView.addView(topBar, topBarParams);
        this.bottomBar = new RelativeLayout(this.context);
        this.labelView = new AdLabelView(this.context, decrypt(68, 121, 6656), decrypt(121, 175, 2833));
        this.labelView.setGravity(Gravity.CENTER);
        // -1 as a color int is 0xFFFFFFFF, opaque white.
        this.labelView.setTextColor(-1);
        this.labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        this.labelView.setSingleLine();
        // The 77x23dp label is pinned 14dp from the bar's right edge and centred vertically.
        RelativeLayout.LayoutParams labelViewParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(this.context, 77.0f), DisplayUtils.dipToPx(this.context, 23.0f));
        labelViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        labelViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        labelViewParams.rightMargin = DisplayUtils.dipToPx(this.context, 14.0f);
        this.bottomBar.addView(this.labelView, labelViewParams);
        this.descView = new TextView(this.context);
        this.descView.setGravity(Gravity.CENTER);
        this.descView.setTextColor(Color.parseColor(decrypt(175, 182, 5982)));
        this.descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
        // Seven ems at 11sp, single line, with END ellipsizing, keeps the description short beside
        // the label.
        this.descView.setMaxEms(7);
        this.descView.setEllipsize(TextUtils.TruncateAt.END);
        this.descView.setSingleLine();
        RelativeLayout.LayoutParams descViewParams = new RelativeLayout.LayoutParams(-2, -2);
        // Anchors the description to the right of the bottomBar child whose id is 5, with a 10dp
        // gap.
        descViewParams.addRule(RelativeLayout.RIGHT_OF, 5);
        descViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        descViewParams.leftMargin = DisplayUtils.dipToPx(this.context, 10.0f);
        this.bottomBar.addView(this.descView, descViewParams);
        RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(-1, -1);
        // Mirrors the top bar: a MATCH_PARENT height between BELOW 2 and ALIGN_PARENT_BOTTOM fills
        // the space under the image.
        bottomBarParams.addRule(RelativeLayout.BELOW, 2);
        bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.rootView.addView(this.bottomBar, bottomBarParams);
        // Card size 240x210dp goes to setCardLayoutParams; this card does not add a cardLayout to
        // rootView itself.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(this.activity, 240.0f), DisplayUtils.dipToPx(this.activity, 210.0f));
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        setCardLayoutParams(layoutParams2);
    }

    public final void bindData(AdItemData adItemData) {
        if (adItemData != null) {
            this.adData = adItemData;
            this.bound = false;
            // Reads material 0 directly, so getMaterialDataList() must return a non-null,
            // non-empty list. A null material skips all binding.
            MaterialData materialData = adItemData.getMaterialDataList().get(0);
            if (materialData != null) {
                bindCommon(adItemData);
                // Params from createBarLayoutParams get left alignment, vertical centring and a
                // 14dp left margin, matching the label's 14dp right margin. They are then passed
                // with bottomBar to addChild.
                RelativeLayout.LayoutParams barLayoutParames = createBarLayoutParams();
                barLayoutParames.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                barLayoutParames.addRule(RelativeLayout.CENTER_VERTICAL);
                barLayoutParames.leftMargin = DisplayUtils.dipToPx(this.context, 14.0f);
                addChild(this.bottomBar, barLayoutParames);
                // The 264x234dp content size is set on every bind, separate from the 240x210dp
                // card params set in buildLayout.
                setContentLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(this.context, 264.0f), DisplayUtils.dipToPx(this.context, 234.0f)));
                setText(this.titleView, materialData.getDesc());
                bindReport(adItemData);
                bindClick(this.rootView, adItemData, ClickArea.CARD);
                bindClick(this.labelView, adItemData, ClickArea.BUTTON);
                setText(this.descView, materialData.getTitle());
                bindAdInfo(adItemData.getAdInfo(), adItemData);
                List<MaterialFileData> imgList = materialData.getImgFileList();
                if (imgList != null && imgList.size() > 0 && imgList.get(0) != null) {
                    float imageHeight;
                    // imgMode 0 keeps the 120dp band and any other value uses 135dp. For example,
                    // imgMode 1 decodes at 240x135dp and makes the band 15dp taller.
                    if (materialData.imgMode != 0) {
                        imageHeight = 135.0f;
                    } else {
                        imageHeight = 120.0f;
                    }
                    this.imageBitmap = AdImageLoader.loadBitmap(imgList.get(0).getUrl(), DisplayUtils.dipToPx(this.activity, 240.0f), DisplayUtils.dipToPx(this.activity, imageHeight));
                    if (this.imageBitmap != null) {
                        // The view is resized only when decoding succeeds. On failure it keeps
                        // whatever height it had, 120dp right after buildLayout.
                        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) this.imageView.getLayoutParams();
                        imageLayoutParams.height = DisplayUtils.dipToPx(this.activity, imageHeight);
                        this.imageView.setLayoutParams(imageLayoutParams);
                        this.imageView.setImageBitmap(this.imageBitmap);
                    }
                }
            }
        }
    }

    @Override
    public final void onDetach() {
    }

    @Override
    public final void release() {
        // One try covers all steps, so the first exception skips the rest and is logged with an
        // empty message.
        try {
            releaseViewGroup(this.bottomBar);
            // Recycles only a bitmap that is present and not yet recycled, then nulls the field,
            // so release can run twice without recycling twice.
            if (!(this.imageBitmap == null || this.imageBitmap.isRecycled())) {
                this.imageBitmap.recycle();
                this.imageBitmap = null;
                LoganLogger.debug(decrypt(0, 21, 9720), decrypt(21, 40, 3480));
            }
            releaseView(this.rootView);
            releaseView(this.labelView);
            // Empty strings clear both texts after the views are released.
            setText(this.descView, "");
            setText(this.titleView, "");
        } catch (Exception e) {
            LoganLogger.debug(decrypt(40, 61, 5595), "");
        }
    }

    // Decodes a slice of the XOR-encoded character table.
    private static String decrypt(int start, int end, int key) {
        // Returns end - start chars with end exclusive; for example decrypt(61, 68, 2370) reads
        // entries 61 to 67, 7 chars, and passes them to parseColor.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}

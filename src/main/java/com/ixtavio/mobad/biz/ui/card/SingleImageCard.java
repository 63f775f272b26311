/*
 * Builds and fills a fixed-size ad card with one thumbnail at the top right, a title to its left,
 * a divider, and a row under the divider holding the description, the source text and an action
 * label. initViews must run first, because it creates the views inside the inherited container
 * that bindData later fills. bindData fills them from the first material of an AdItemData and
 * loads that material's first image as a bitmap. release tears the views down and recycles that
 * bitmap. Every color string and log text is rebuilt at runtime by decode from the static encoded
 * table.
 */
package com.ixtavio.mobad.biz.ui.card;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.cmn.module.ui.widget.AdImageView;
import com.ixtavio.cmn.module.ui.widget.AdLabelView;
import com.ixtavio.mobad.biz.ui.widget.card.AdCardCallback;
import com.ixtavio.mobad.biz.ui.image.AdImageLoader;
import com.ixtavio.mobad.cmn.action.click.ClickArea;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;

import java.util.List;

/**
 * 单图小卡片
 */
public final class SingleImageCard extends BaseCard {
    /**
     * Character table read only through decode. Each string this class uses is stored as a
     * contiguous run XORed with its own key, and the runs sit back to back from index 0 up to 189.
     */
    private static short[] encoded = {3724, 3718, 3832, 3833, 3835, 3731, 3833, 3834, 3835, 3714, 3749, 3775, 3758, 3769,
            3768, 3775, 3746, 3775, 3746, 3754, 3751, 3499, 3463, 3490, 3460, 3503, 3506, 3499, 3495, 3510, 3560, 3508,
            3491, 3493, 3519, 3493, 3498, 3491, 3566, 3567, 3213, 3207, 3321, 3320, 3322, 3218, 3320, 3323, 3322, 3203,
            3236, 3262, 3247, 3256, 3257, 3262, 3235, 3262, 3235, 3243, 3238, 3233, 3248, 3300, 3248, 3300, 3248, 3300,
            3878, 3942, 3937, 3937, 3895, 3937, 3889, 2883, 2908, 2883, 2911, 2931, 2881, 2883, 2888, 2905, 2880, 2889,
            2931, 2894, 2885, 2902, 2931, 2905, 2885, 2931, 2895, 2881, 2882, 2931, 2895, 2880, 2885, 2895, 2887, 2931,
            2894, 2882, 2931, 2882, 2883, 2910, 2881, 2893, 2880, 2931, 2910, 2889, 2888, 2931, 2894, 2891, 2931, 2885,
            2881, 2891, 2818, 2908, 2882, 2891, 8280, 8263, 8280, 8260, 8296, 8282, 8280, 8275, 8258, 8283, 8274, 8296,
            8277, 8286, 8269, 8296, 8258, 8286, 8296, 8276, 8282, 8281, 8296, 8276, 8283, 8286, 8276, 8284, 8296, 8277,
            8281, 8296, 8263, 8261, 8274, 8260, 8260, 8274, 8275, 8296, 8261, 8274, 8275, 8296, 8277, 8272, 8296, 8286,
            8282, 8272, 8217, 8263, 8281, 8272, 3539, 3529, 3529, 3529, 3529, 3529, 3529};
    /**
     * Child id 2 lets the title use a LEFT_OF rule against this view.
     */
    private AdImageView imageView;
    /**
     * Holds the bitmap loaded in bindData so that release can recycle it; it stays null until an
     * image loads.
     */
    private Bitmap bitmap = null;

    /**
     * Builds no views itself; the views are created in initViews.
     */
    public SingleImageCard(Activity activity, AdCardCallback adCardCallback) {
        super(activity, adCardCallback);
    }

    @Override
    public final void initViews() {
        // The image is sized 107x70 dp, the same size bindData passes to the loader, so FIT_XY
        // only has to stretch by rounding differences.
        imageView = new AdImageView(context, 14);
        imageView.setId(2);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams imgVideoCoverLyParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(context,107), DisplayUtils.dipToPx(context,70));
        imgVideoCoverLyParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imgVideoCoverLyParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imgVideoCoverLyParams.topMargin = DisplayUtils.dipToPx(context, 17);
        imgVideoCoverLyParams.rightMargin = DisplayUtils.dipToPx(context, 14);
        container.addView(imageView, imgVideoCoverLyParams);
        // 标题
        titleView = new TextView(context);
        // The decoded run must be a valid color string, or Color.parseColor throws and initViews
        // stops partway.
        titleView.setTextColor(Color.parseColor(decode(61, 68, 3202)));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // The title wraps to at most two lines of about 7 ems each and ends with an ellipsis, so a
        // long title cannot push under the thumbnail.
        titleView.setMaxEms(7);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxLines(2);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // LEFT_OF id 2 keeps the title from overlapping the thumbnail on the right.
        titleLayoutParams.addRule(RelativeLayout.LEFT_OF, 2);
        titleLayoutParams.topMargin = DisplayUtils.dipToPx(context, 28);
        titleLayoutParams.leftMargin = DisplayUtils.dipToPx(context, 14);
        container.addView(titleView, titleLayoutParams);

        ImageView line = new ImageView(context);
        // Id 3 is the anchor for every BELOW 3 rule: the action label, the source text and the
        // description added in bindData.
        line.setId(3);
        line.setImageDrawable( new ColorDrawable(Color.parseColor(decode(68, 75, 3845))));
        // The divider is 266 dp wide inside a 294 dp card. Centered, that leaves (294 - 266) / 2 =
        // 14 dp on each side, matching the 14 dp side margins used elsewhere.
        RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(context, 266), DisplayUtils.dipToPx(context, 1));
        lineLayoutParams.topMargin = DisplayUtils.dipToPx(context, 100);
        lineLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(line, lineLayoutParams);

        // Both constructor arguments come from decoded runs, 53 and 54 characters long.
        actionView = new AdLabelView(context, decode(75, 128, 2860), decode(128, 182, 8247));
        actionView.setGravity(Gravity.CENTER);
        actionView.setTextColor(Color.WHITE);
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        actionView.setSingleLine();
        RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(context, 107), DisplayUtils.dipToPx(context, 28));
        labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        labelLayoutParams.addRule(RelativeLayout.BELOW,3);
        labelLayoutParams.topMargin = DisplayUtils.dipToPx(context, 13);
        labelLayoutParams.rightMargin = DisplayUtils.dipToPx(context, 14);
        container.addView(actionView, labelLayoutParams);

        // 广告来源
        sourceView = new TextView(context);
        sourceView.setGravity(Gravity.CENTER);
        sourceView.setTextColor(Color.parseColor(decode(182, 189, 3568)));
        sourceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        sourceView.setMaxEms(7);
        sourceView.setEllipsize(TextUtils.TruncateAt.END);
        sourceView.setSingleLine();
        RelativeLayout.LayoutParams labelSourceLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sits to the right of whichever child carries id 5 and below the divider.
        labelSourceLayoutParams.addRule(RelativeLayout.RIGHT_OF, 5);
        labelSourceLayoutParams.addRule(RelativeLayout.BELOW, 3);
        labelSourceLayoutParams.topMargin = DisplayUtils.dipToPx(context, 18);
        labelSourceLayoutParams.leftMargin = DisplayUtils.dipToPx(context, 10);
        container.addView(sourceView, labelSourceLayoutParams);
        //设置它的外层
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(activity, 294), DisplayUtils.dipToPx(activity, 156));
        containerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setCardLayoutParams(containerLayoutParams);
    }

    @Override
    public final void onDetach() {

    }

    @Override
    public final void release() {
        // Any exception skips the remaining steps and is only logged, so release never throws to
        // its caller.
        try {
            releaseViews(container);
            // The recycled check plus nulling the field lets release run more than once without
            // recycling the same bitmap twice.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
                LoganLogger.debug(decode(0, 21, 3787), decode(21, 40, 3526));
            }
            releaseView((View) container);
            releaseView(actionView);
            setText(sourceView, "");
            setText(titleView, "");
        } catch (Exception e) {
            LoganLogger.debug(decode(40, 61, 3274), "");
        }
    }

    public final void bindData(AdItemData adItemData) {
        if (adItemData == null) {
            return;
        }
        this.adItemData = adItemData;
        // Resets the inherited exposed flag for the newly bound item.
        exposed = false;
        // Requires a non-null, non-empty material list, because get(0) on an empty list throws.
        // Only the first material is shown.
        MaterialData localMaterialData = adItemData.getMaterialDataList().get(0);
        if (localMaterialData == null) {
            return;
        }
        initDescView(adItemData);
        //调整描述的位置到下方
        RelativeLayout.LayoutParams descLayoutParams = getDescLayoutParams();
        descLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        descLayoutParams.addRule(RelativeLayout.BELOW,3);
        descLayoutParams.topMargin = DisplayUtils.dipToPx(context, 18);
        descLayoutParams.leftMargin = DisplayUtils.dipToPx(context, 14);
        addDescView(container, descLayoutParams);
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(context, 318), DisplayUtils.dipToPx(context, 180));
        //设置它的外层
        setOuterLayoutParams(containerLayoutParams);
        setText(titleView, localMaterialData.getTitle());
        //广告标志
        bindAdFlag(adItemData);
        // The whole card and the action label register clicks separately, tagged CARD and BUTTON,
        // so the two click areas can be told apart.
        bindClick(container, adItemData, ClickArea.CARD);
        bindClick(actionView, adItemData, ClickArea.BUTTON);
        // 广告来源
        setText(sourceView, localMaterialData.getAdSource());
        // 动态设置app包名对应的按钮文字
        setActionText(adItemData.getAppPackageName(), adItemData);
        // 图片
        List<MaterialFileData> picList =  localMaterialData.getImageFileList();
        // With no image entry the text stays bound but the thumbnail keeps whatever it showed
        // before.
        if (picList == null || picList.size() <= 0) {
            return;
        }

        MaterialFileData materialFileData = picList.get(0);
        if (materialFileData == null) {
            return;
        }
        // The bitmap is requested at the thumbnail's 107x70 dp size. If the loader returns null,
        // the view is left unchanged.
        bitmap = AdImageLoader.loadBitmap(materialFileData.getPath(), DisplayUtils.dipToPx(activity, 107),  DisplayUtils.dipToPx(activity, 70));

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    // 异或还原 encoded 中 [start, end) 区间的字符
    private static String decode(int start, int end, int key) {
        // Output length is end - start; for example, decode(61, 68, 3202) XORs encoded[61] through
        // encoded[67] with 3202, giving 7 chars. start above end makes the array size negative and
        // throws, and end past the table throws on indexing.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}

/*
 * Builds and fills a fixed-size ad card with a single-line title across the top, three equal
 * thumbnails in one row, a divider, and a bottom row holding the description, the source text and
 * an action label. initViews creates and positions these views inside the inherited container.
 * bindData then fills them from the first material of an AdItemData and loads the first three
 * image entries as bitmaps, one per thumbnail. release tears the views down and recycles each of
 * the three bitmaps that is still live. All color strings and log texts come from decode over the
 * static encoded table, each with its own range and XOR key.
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
 * 三图小卡片
 */
public final class ThreeImageCard extends BaseCard {
    /**
     * Character table read only through decode. Each string is a contiguous run XORed with its own
     * key: the runs from 0 to 167 feed the release log calls, and 167 to 295 feed the title and
     * source colors, the divider color and the action label's two arguments.
     */
    private static short[] encoded = {1515, 1505, 1439, 1438, 1436, 1524, 1438, 1437, 1436, 1515, 1502, 1475, 1497, 1500,
            1509, 1474, 1496, 1481, 1502, 1503, 1496, 1477, 1496, 1477, 1485, 1472, 1905, 1885, 1912, 1886, 1909, 1896,
            1905, 1917, 1900, 1859, 1837, 1842, 1902, 1913, 1919, 1893, 1919, 1904, 1913, 1844, 1845, 5755, 5745, 5647,
            5646, 5644, 5732, 5646, 5645, 5644, 5755, 5710, 5715, 5705, 5708, 5749, 5714, 5704, 5721, 5710, 5711, 5704,
            5717, 5704, 5717, 5725, 5712, 7651, 7631, 7658, 7628, 7655, 7674, 7651, 7663, 7678, 7633, 7612, 7584, 7676,
            7659, 7661, 7671, 7661, 7650, 7659, 7590, 7591, 6879, 6869, 6827, 6826, 6824, 6848, 6826, 6825, 6824, 6879,
            6890, 6903, 6893, 6888, 6865, 6902, 6892, 6909, 6890, 6891, 6892, 6897, 6892, 6897, 6905, 6900, 6424, 6452,
            6417, 6455, 6428, 6401, 6424, 6420, 6405, 6442, 6470, 6491, 6407, 6416, 6422, 6412, 6422, 6425, 6416, 6493,
            6492, 6328, 6322, 6348, 6349, 6351, 6311, 6349, 6350, 6351, 6328, 6285, 6288, 6282, 6287, 6326, 6289, 6283,
            6298, 6285, 6284, 6283, 6294, 6283, 6294, 6302, 6291, 7803, 7786, 7742, 7786, 7742, 7786, 7742, 5598, 5534,
            5529, 5529, 5583, 5529, 5577, 246, 233, 246, 234, 198, 244, 246, 253, 236, 245, 252, 198, 251, 240, 227,
            198, 236, 240, 198, 250, 244, 247, 198, 250, 245, 240, 250, 242, 198, 251, 247, 198, 247, 246, 235, 244,
            248, 245, 198, 235, 252, 253, 198, 251, 254, 198, 240, 244, 254, 183, 233, 247, 254, 3304, 3319, 3304, 3316,
            3288, 3306, 3304, 3299, 3314, 3307, 3298, 3288, 3301, 3310, 3325, 3288, 3314, 3310, 3288, 3300, 3306, 3305,
            3288, 3300, 3307, 3310, 3300, 3308, 3288, 3301, 3305, 3288, 3319, 3317, 3298, 3316, 3316, 3298, 3299, 3288,
            3317, 3298, 3299, 3288, 3301, 3296, 3288, 3310, 3306, 3296, 3241, 3319, 3305, 3296, 2131, 2121, 2121, 2121,
            2121, 2121, 2121};
    // 左侧图片
    private AdImageView imageLeft;
    // 中间图片
    private AdImageView imageCenter;
    // 右侧图片
    private AdImageView imageRight;
    // 左侧图片
    private Bitmap bitmapLeft = null;
    // 中间图片
    private Bitmap bitmapCenter = null;
    /**
     * Bitmap for imageRight, loaded from the third image entry.
     */
    private Bitmap bitmapRight = null;

    /**
     * Builds no views itself; the views are created in initViews.
     */
    public ThreeImageCard(Activity activity, AdCardCallback adCardCallback) {
        super(activity, adCardCallback);
    }

    @Override
    public final void initViews() {
        // 标题
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.parseColor(decode(167, 174, 7768)));
        // The title is single-line with up to about 12 ems before the ellipsis, because the images
        // below leave it only the top band.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        titleView.setMaxEms(12);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine();
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleLayoutParams.topMargin = DisplayUtils.dipToPx(context, 15);
        titleLayoutParams.leftMargin = DisplayUtils.dipToPx(context, 14);
        container.addView(titleView, titleLayoutParams);
        imageLeft = new AdImageView(context, 14);
        imageLeft.setId(2);
        imageLeft.setScaleType(ImageView.ScaleType.FIT_XY);
        // Row geometry in a 294 dp card: the left image spans 14 to 100 dp, the centered one spans
        // (294 - 86) / 2 = 104 to 190, and the right one spans 194 to 280. That leaves a 4 dp gap
        // on each side of the center image.
        RelativeLayout.LayoutParams imgLeftImgLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(context,86), DisplayUtils.dipToPx(context,56));
        imgLeftImgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imgLeftImgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // All three images share a top margin of 44 dp, which clears the title at 15 dp. The row
        // ends at 44 + 56 = 100 dp.
        imgLeftImgLayoutParams.topMargin = DisplayUtils.dipToPx(context, 44);
        imgLeftImgLayoutParams.leftMargin = DisplayUtils.dipToPx(context, 14);
        container.addView(imageLeft, imgLeftImgLayoutParams);
        imageCenter = new AdImageView(context, 14);
        // Centering replaces any sibling rule here, so this image needs no id.
        imageCenter.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams imgCenterLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(context,86), DisplayUtils.dipToPx(context,56));
        imgCenterLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imgCenterLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imgCenterLayoutParams.topMargin = DisplayUtils.dipToPx(context, 44);
        container.addView(imageCenter, imgCenterLayoutParams);

        imageRight = new AdImageView(context, 14);
        imageRight.setId(4);
        imageRight.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams imgRightLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(context,86), DisplayUtils.dipToPx(context,56));
        imgRightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imgRightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imgRightLayoutParams.topMargin = DisplayUtils.dipToPx(context, 44);
        imgRightLayoutParams.rightMargin = DisplayUtils.dipToPx(context, 14);
        container.addView(imageRight, imgRightLayoutParams);

        ImageView line = new ImageView(context);
        // Id 3 anchors the BELOW 3 rules of the action label, the source text and the description
        // added in bindData.
        line.setId(3);
        line.setImageDrawable( new ColorDrawable(Color.parseColor(decode(174, 181, 5629))));
        RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(context, 266), DisplayUtils.dipToPx(context, 1));
        // A top margin of 114 dp puts the divider 14 dp below the image row, which ends at 100 dp.
        // The 266 dp width leaves 14 dp on each side of the 294 dp card.
        lineLayoutParams.topMargin = DisplayUtils.dipToPx(context, 114);
        lineLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(line, lineLayoutParams);

        // The two constructor arguments are decoded runs of 53 and 54 characters.
        actionView = new AdLabelView(context, decode(181, 234, 153), decode(234, 288, 3207));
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
        // The decoded run must be a valid color string, or Color.parseColor throws and initViews
        // stops partway.
        sourceView.setTextColor(Color.parseColor(decode(288, 295, 2160)));
        sourceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        sourceView.setMaxEms(7);
        sourceView.setEllipsize(TextUtils.TruncateAt.END);
        sourceView.setSingleLine();
        RelativeLayout.LayoutParams sourceLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sits to the right of whichever child carries id 5 and below the divider.
        sourceLayoutParams.addRule(RelativeLayout.RIGHT_OF, 5);
        sourceLayoutParams.addRule(RelativeLayout.BELOW, 3);
        sourceLayoutParams.topMargin = DisplayUtils.dipToPx(context, 18);
        sourceLayoutParams.leftMargin = DisplayUtils.dipToPx(context, 10);
        container.addView(sourceView, sourceLayoutParams);
        //设置它的外层
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(activity, 294), DisplayUtils.dipToPx(activity, 173));
        containerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setCardLayoutParams(containerLayoutParams);
    }

    @Override
    public final void onDetach() {

    }

    @Override
    public final void release() {
        // An exception at any step skips the rest and is only logged with the decoded run 141 to
        // 167, so release never throws.
        try {
            releaseViews(container);
            // Each bitmap is checked for null and recycled on its own, then nulled. This way a
            // missing image does not block the others, and a second release does nothing to them.
            if (bitmapLeft != null && !bitmapLeft.isRecycled()) {
                bitmapLeft.recycle();
                bitmapLeft = null;
                LoganLogger.debug(decode(0, 26, 1452), decode(26, 47, 1820));
            }
            if (bitmapCenter != null && !bitmapCenter.isRecycled()) {
                bitmapCenter.recycle();
                bitmapCenter = null;
                LoganLogger.debug(decode(47, 73, 5692), decode(73, 94, 7566));
            }
            if (bitmapRight!= null && !bitmapRight.isRecycled()) {
                bitmapRight.recycle();
                bitmapRight = null;
                LoganLogger.debug(decode(94, 120, 6808), decode(120, 141, 6517));
            }
            releaseView((View) container);
            releaseView(actionView);
            setText(sourceView, "");
            setText(titleView, "");
        } catch (Exception e) {
            LoganLogger.debug(decode(141, 167, 6399), "");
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
        // Only the first material is used.
        MaterialData localMaterialData = adItemData.getMaterialDataList().get(0);
        if (localMaterialData == null) {
            return;
        }

        initDescView(adItemData);

        //调整描述的位置到下方
        RelativeLayout.LayoutParams descLayoutParams = getDescLayoutParams();
        descLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        descLayoutParams.addRule(RelativeLayout.BELOW,3);
        descLayoutParams.topMargin = DisplayUtils.dipToPx(context, 19);
        descLayoutParams.leftMargin = DisplayUtils.dipToPx(context, 14);
        addDescView(container, descLayoutParams);
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(context, 318), DisplayUtils.dipToPx(context, 197));
        //设置它的外层
        setOuterLayoutParams(containerLayoutParams);
        setText(titleView, localMaterialData.getTitle());
        //广告标志
        bindAdFlag(adItemData);
        // The card and the action label register clicks separately, tagged CARD and BUTTON.
        bindClick(container, adItemData, ClickArea.CARD);
        bindClick(actionView, adItemData, ClickArea.BUTTON);
        // 广告来源
        setText(sourceView, localMaterialData.getAdSource());
        // 动态设置app包名对应的按钮文字
        setActionText(adItemData.getAppPackageName(), adItemData);
        // 图片
        List<MaterialFileData> picList =  localMaterialData.getImageFileList();
        // All three images are needed. With two entries, for example, the method returns here, the
        // text stays bound and no thumbnail is updated.
        if (picList == null || picList.size() < 3) {
            return;
        }
        MaterialFileData mateData1 = picList.get(0);
        MaterialFileData mateData2 = picList.get(1);
        MaterialFileData mateData3 = picList.get(2);
        // A null in any of the three entries likewise skips all image loading, so the row never
        // shows a partial update from this bind.
        if (mateData1 == null || mateData2 == null || mateData3 == null) {
            return;
        }
        // 左侧图片
        bitmapLeft = AdImageLoader.loadBitmap(mateData1.getPath(), DisplayUtils.dipToPx(activity, 86),  DisplayUtils.dipToPx(activity, 56));
        if (bitmapLeft != null) {
            imageLeft.setImageBitmap(bitmapLeft);
        }
        // 中间图片
        bitmapCenter = AdImageLoader.loadBitmap(mateData2.getPath(), DisplayUtils.dipToPx(activity, 86),  DisplayUtils.dipToPx(activity, 56));
        if (bitmapCenter != null) {
            imageCenter.setImageBitmap(bitmapCenter);
        }

        // The third entry fills the right-hand thumbnail.
        bitmapRight = AdImageLoader.loadBitmap(mateData3.getPath(), DisplayUtils.dipToPx(activity, 86),  DisplayUtils.dipToPx(activity, 56));
        if (bitmapRight != null) {
            imageRight.setImageBitmap(bitmapRight);
        }
    }

    // 异或还原 encoded 中 [start, end) 区间的字符
    private static String decode(int start, int end, int key) {
        // The result has end - start chars, each encoded[start + i] XORed with key. For example,
        // decode(174, 181, 5629) reads the 7 entries from index 174 to 180. A reversed or
        // out-of-table range throws instead of returning.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }

}

/*
 * Builds and fills an ad card that shows one 240x200dp image at the top of a 240x234dp card
 * centred in rootView. buildLayout must run before bindData. bindData wires click, report and info
 * handling through inherited helpers and decodes the first image file of the first material into
 * imageView. The bitmap is kept so release can recycle it, and decrypt turns slices of the static
 * table into log strings.
 */
package com.ixtavio.mobad.biz.ui.card;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.mobad.biz.ui.image.AdImageLoader;
import com.ixtavio.mobad.biz.ui.widget.card.AdCardCallback;
import com.ixtavio.mobad.biz.ui.widget.card.CardImageView;
import com.ixtavio.mobad.cmn.action.click.ClickArea;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;

import java.util.List;

public final class ImageOnlyCard extends CardTemplate {
    /**
     * Read only through decrypt. The three slices used, 0 to 15, 15 to 35 and 35 to 50, are
     * contiguous, and each is XORed with its own key.
     */
    private static short[] encoded = {3583, 3547, 3537, 3583, 3544, 3522, 3539, 3524, 3525, 3522, 3551, 3522, 3551, 3543,
            3546, 5809, 5781, 5809, 5819, 5790, 5813, 5800, 5809, 5821, 5804, 5874, 5806, 5817, 5823, 5797, 5823, 5808,
            5817, 5876, 5877, 5308, 5272, 5266, 5308, 5275, 5249, 5264, 5255, 5254, 5249, 5276, 5249, 5276, 5268, 5273};
    /**
     * Image from the latest bindData. It is null until an image loads and again after release.
     */
    private Bitmap bitmap = null;
    private CardImageView imageView;

    public ImageOnlyCard(Activity activity, AdCardCallback adCardCallback) {
        super(activity, adCardCallback);
    }

    @Override
    public final void buildLayout() {
        this.imageView = new CardImageView(this.activity);
        // Id 2 lets other children of cardLayout anchor relative rules to the image.
        this.imageView.setId(2);
        // The 200dp image leaves 34dp of the 234dp card below it.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(this.activity, 240.0f), DisplayUtils.dipToPx(this.activity, 200.0f));
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.cardLayout.addView(this.imageView, imageParams);
        setupCard(this.cardLayout);
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(this.activity, 240.0f), DisplayUtils.dipToPx(this.activity, 234.0f));
        cardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.rootView.addView(this.cardLayout, cardParams);
    }

    public final void bindData(AdItemData adItemData) {
        if (adItemData != null) {
            this.adData = adItemData;
            this.bound = false;
            // Reads material 0 directly, so getMaterialDataList() must return a non-null,
            // non-empty list. A null material skips all binding.
            MaterialData materialData = adItemData.getMaterialDataList().get(0);
            if (materialData != null) {
                setupLayout(adItemData, this.cardLayout);
                bindAdFlag(false, adItemData.getAdInfo());
                bindReport(adItemData);
                // Card and clickView are tagged CARD and BUTTON so clicks on each can be told
                // apart.
                bindClick(this.cardLayout, adItemData, ClickArea.CARD);
                bindClick(this.clickView, adItemData, ClickArea.BUTTON);
                bindAdInfo(adItemData.getAdInfo(), adItemData);
                List<MaterialFileData> imgList = materialData.getImgFileList();
                // Only the first image file counts. An empty list or a null first entry leaves
                // imageView unchanged.
                if (imgList != null && imgList.size() > 0 && imgList.get(0) != null) {
                    // Decodes at the 240x200dp size of imageView, so the bitmap fits the view
                    // without further scaling.
                    this.bitmap = AdImageLoader.loadBitmap(imgList.get(0).getUrl(), DisplayUtils.dipToPx(this.activity, 240.0f), DisplayUtils.dipToPx(this.activity, 200.0f));
                    if (this.bitmap != null) {
                        this.imageView.setImageBitmap(this.bitmap);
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
        // One try covers every step, so an exception skips the rest and is logged with an empty
        // message.
        try {
            this.textView.setText(null);
            releaseViewGroup(this.cardLayout);
            // Recycles only a bitmap that is present and not yet recycled, then nulls the field,
            // so a repeated release is harmless for the bitmap.
            if (!(this.bitmap == null || this.bitmap.isRecycled())) {
                this.bitmap.recycle();
                this.bitmap = null;
                LoganLogger.debug(decrypt(0, 15, 3510), decrypt(15, 35, 5852));
            }
            releaseView(this.cardLayout);
            releaseView(this.clickView);
        } catch (Exception e) {
            LoganLogger.debug(decrypt(35, 50, 5365), "");
        }
    }

    // Decodes a slice of the XOR-encoded character table.
    private static String decrypt(int start, int end, int key) {
        // Returns end - start chars with end exclusive; for example decrypt(15, 35, 5852) reads
        // entries 15 to 34, 20 chars.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}

/*
 * Builds a cover layer that dims its area and centres an icon with a text label under it. Both
 * overrides add views to the inherited rootLayout. initBackground adds a full-size translucent
 * colour view, and initContent adds one centred container that holds the icon and the label. In a
 * RelativeLayout, whichever of the two is added later draws on top.
 */
package com.ixtavio.mobad.banner.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.cmn.an.io.image.AssetImageLoader;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.cmn.module.ui.cover.base.BaseCoverLayer;

public final class ReplayOverlay extends BaseCoverLayer {
    /**
     * Holds the icon and the label, so the pair can be centred in rootLayout as one unit.
     */
    private RelativeLayout replayContainer;
    private TextView replayLabel;

    @Override
    protected final void initContent() {
        this.replayContainer = new RelativeLayout(context);
        this.iconView = new ImageView(context);
        // The label's BELOW rule refers to this id, so the id must be set before that rule is
        // built; 1 only has to be unique among the container's children.
        this.iconView.setId(1);
        this.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.iconView.setImageDrawable(AssetImageLoader.loadDrawable(context, decodeString(7, 54, 9582)));
        // This is a fixed 24 by 24 dp box, and FIT_XY stretches the drawable to fill it whatever
        // its aspect ratio.
        RelativeLayout.LayoutParams replayParam = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(context, 24.0f), DisplayUtils.dipToPx(context, 24.0f));
        replayParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.replayContainer.addView(this.iconView, replayParam);
        this.replayLabel = new TextView(context);
        this.replayLabel.setText(decodeString(54, 60, 7621));
        // -1 is 0xFFFFFFFF, which is fully opaque white.
        this.replayLabel.setTextColor(-1);
        this.replayLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        this.replayLabel.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(-2, -2);
        labelParams.topMargin = DisplayUtils.dipToPx(context, 12.0f);
        labelParams.addRule(RelativeLayout.BELOW, this.iconView.getId());
        this.replayContainer.addView(this.replayLabel, labelParams);
        RelativeLayout.LayoutParams containerParamss = new RelativeLayout.LayoutParams(-2, -2);
        containerParamss.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.rootLayout.addView(this.replayContainer, containerParamss);
    }

    @Override
    protected final void initBackground() {
        ImageView bgView = new ImageView(context);
        // Color.parseColor throws IllegalArgumentException if the decoded text is not a colour it
        // recognises.
        bgView.setImageDrawable(new ColorDrawable(Color.parseColor(decodeString(0, 7, 8394))));
        // At alpha 0.4 the colour is 40 percent opaque, so whatever lies beneath stays visible.
        bgView.setAlpha(0.4f);
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(-1, -1);
        this.rootLayout.addView(bgView, bgParams);
    }

    public ReplayOverlay(Context context) {
        super(context);
    }
    /**
     * Holds every encoded string of this class; the calls read the slices 0..7, 7..54 and 54..60,
     * each with its own key.
     */
    private static short[] encodedStrings = new short[] {8425, 8442, 8442, 8442, 8442, 8442, 8442, 9473, 9502, 9473, 9501, 9521, 9475, 9473, 9482, 9499, 9474, 9483, 9521, 9484, 9479, 9492, 9521, 9499, 9479, 9521, 9472, 9487, 9498, 9479, 9496, 9483, 9521, 9496, 9479, 9482, 9483, 9473, 9521, 9474, 9473, 9487, 9482, 9479, 9472, 9481, 9521, 9479, 9475, 9481, 9536,
            9502, 9472, 9481, 20325, -27976, 21480, 7659, 7659, 7659 };

    // XOR-decodes the slice [paramInt1, paramInt2) of encodedStrings with the key paramInt3
    private static String decodeString(int paramInt1, int paramInt2, int paramInt3) {
        // The result is end minus start chars long, and each char is the stored short XORed with
        // the key, keeping the low 16 bits, e.g. 3 ^ 1 gives char 2. A start past the end throws
        // NegativeArraySizeException.
        char[] arrayOfChar = new char[paramInt2 - paramInt1];
        int i = 0;
        while (i < paramInt2 - paramInt1) {
            arrayOfChar[i] = ((char) (encodedStrings[(paramInt1 + i)] ^ paramInt3));
            i++;
        }
        return new String(arrayOfChar);
    }
}

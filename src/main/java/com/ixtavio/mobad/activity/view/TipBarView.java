/*
 * Builds a fixed-height tip bar: a LinearLayout with an asset-loaded background holding one
 * centered TextView that shows an icon on its left and decoded text. The constructor creates the
 * container, then the title, adds the title, and only then wires the click handler, so setListener
 * must run after initTitle or titleView would still be null and nothing would be attached. Taps on
 * the title are forwarded to PageListener.onTipBarClick, and getView hands the container to the
 * caller for insertion into its layout.
 */
package com.ixtavio.mobad.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavio.cmn.an.io.image.AssetImageLoader;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.cmn.module.ui.util.BackgroundHelper;
import com.ixtavio.mobad.activity.page.listener.PageListener;

/**
 * 提示栏视图
 */
public final class TipBarView
{
    private TextView titleView = null;

    /**
     * 整体容器
     */
    private LinearLayout container;

    private Context context;

    private PageListener listener;

    public TipBarView(Context context, PageListener listener)
    {
        this.context = context;
        this.listener = listener;
        //init
        container = initContainer(context);
        titleView = initTitle(context);
        // The title wraps its width but takes the container's full 43.33dp height, which together
        // with CENTER gravity centers the text vertically.
        container.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dipToPx(context, 43.33f)));
        setListener();
    }

    public View getView()
    {
        return container;
    }

    /**
     * 初始化容器
     */
    private LinearLayout initContainer(Context context)
    {
        LinearLayout container = new LinearLayout(context);
        // The height is converted from dp by screen density, so the bar keeps the same physical
        // size across devices.
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 43.33f)));
        // The asset path comes from decode; the loaded drawable is passed to BackgroundHelper as
        // it is.
        Drawable background = AssetImageLoader.loadDrawable(context, decode(0, 35, 7027));
        BackgroundHelper.setBackground(container, background);
        return container;
    }


    /**
     * 初始化TipTitle
     */
    private TextView initTitle(Context context)
    {
        TextView title = new TextView(context);
        Drawable drawable = AssetImageLoader.loadDrawable(context, decode(35, 64, 3749));
        // setCompoundDrawables draws using only the drawable's bounds, so they must be set here to
        // 26dp by 24dp or the icon would not appear at that size.
        drawable.setBounds(0, 0, DisplayUtils.dipToPx(context, 26), DisplayUtils.dipToPx(context, 24));
        title.setCompoundDrawables(drawable, null, null, null);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // The color string comes from decode and must be in a form Color.parseColor accepts, or an
        // IllegalArgumentException is thrown.
        title.setTextColor(Color.parseColor(decode(64, 71, 7975)));
        title.setCompoundDrawablePadding(DisplayUtils.dipToPx(context, 2));
        title.setText(decode(71, 73, 9409));

        return title;
    }


    /**
     * 设置事件
     */
    private void setListener()
    {

        // With a null listener no click handler is set, and taps on the bar do nothing.
        if (null != titleView && null != listener)
        {
            titleView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onTipBarClick();
                }
            });
        }
    }

        /**
         * Uses the same scheme: each short in encodedStrings[start, end) is XORed with key i and
         * narrowed to a char.
         */
        private static String decode(int start, int end, int i) {
        char[] x = new char[end - start];
        for (int i_ = 0; i_ < end - start; i_++) {
            x[i_] = (char)(encodedStrings[i_ + start] ^ i);
        }
        return new String(x);
    }

    /**
     * The slices used by this class are 0-35, 35-64, 64-71 and 71-73.
     */
    private static short[] encodedStrings = {6940, 6956, 6928, 6942, 6941, 6956, 6929, 6938, 6921, 6956, 6918, 6938, 6956, 6916, 6934, 6929, 6956, 6919, 6938, 6919, 6943, 6934, 6956, 6929, 6930, 6913, 6956, 6929, 6932, 7005, 6986, 7005, 6915, 6941, 6932, 3786, 3834, 3782, 3784, 3787, 3834, 3783, 3788, 3807, 3834, 3792, 3788, 3834, 3794, 3776, 3783, 3834, 3782, 3785, 3786, 3798, 3776, 3834, 3783, 3787, 3723, 3797, 3787, 3778, 7940, 7957, 8006, 8004, 7952, 7966, 7954, -21739, 29215};
}

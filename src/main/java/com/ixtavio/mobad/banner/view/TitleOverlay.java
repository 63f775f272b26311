/*
 * Builds an overlay with a dimmed full-size background in rootLayout, and a centred title with a
 * fixed-size button under it in contentLayout. initAction places the button below titleViewId,
 * which initContent sets, so initContent has to run first for that rule to point at the title. The
 * button's touch and click listeners are given this overlay and one shared int array. All visible
 * text and the button colour come from decodeString slices of one static table.
 */
package com.ixtavio.mobad.banner.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.cmn.module.ui.widget.AdLabelView;
import com.ixtavio.mobad.cmn.R;

public final class TitleOverlay
  extends BaseOverlay
{
  /**
   * Decoded once per instance from slice 0..17, right after the superclass constructor returns.
   */
  private final String labelText = decodeString(0, 17, 9402);
  AdLabelView actionButton;
  private TextView titleView;
  /**
   * Static, so it is shared by every instance, and each initContent call overwrites it with a
   * fresh id; initAction reads whichever id was written last.
   */
  private static int titleViewId;
  
  /**
   * Exposes the inherited rootLayout so a caller can attach the whole overlay.
   */
  public final View getRootLayout()
  {
    return this.rootLayout;
  }
  
  @Override
  protected final void initBackground()
  {
    ImageView bgView = new ImageView(context);
    // -16777216 is 0xFF000000, which is opaque black; with alpha 0.4 it gives a 40 percent black
    // dim.
    bgView.setImageDrawable(new ColorDrawable(-16777216));
    bgView.setAlpha(0.4F);
    RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(-1, -1);
    this.rootLayout.addView(bgView, bgParams);
  }
  
  @Override
  protected final void initContent()
  {
    titleView = new TextView(context);
    titleView.setText(decodeString(17, 34, 9041));
    // View.generateViewId returns an id that no earlier call in this process has returned, which
    // keeps the BELOW rule in initAction unambiguous.
    titleViewId = View.generateViewId();
    titleView.setId(titleViewId);
    titleView.setTextColor(-1);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
    titleView.setGravity(Gravity.CENTER);
    RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(-2, -2);
    textParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
    contentLayout.addView(titleView, textParam);
  }
  
  @Override
  protected final void initAction()
  {
    actionButton = new AdLabelView(context, R.drawable.native_video_bt);
    actionButton.setText(decodeString(34, 38, 6905));
    actionButton.setGravity(Gravity.CENTER);
    actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
    actionButton.setTextColor(Color.parseColor(decodeString(38, 45, 4012)));
    // The button is fixed at 70 by 24 dp and sits 14 dp below the title.
    RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(context, 70.0F), DisplayUtils.dipToPx(context, 24.0F));
    
    actionParams.topMargin = DisplayUtils.dipToPx(context, 14.0F);
    actionParams.addRule(RelativeLayout.BELOW, titleViewId);
    actionParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    contentLayout.addView(actionButton, actionParams);
    // Both listeners receive the same four-int array, so values one of them writes can be read by
    // the other.
    final int[] buttonLoc = new int[4];
    actionButton.setOnTouchListener(new TitleTouchListener(this, buttonLoc));
    actionButton.setOnClickListener(new TitleClickListener(this, buttonLoc));
  }
  
  public TitleOverlay(Context paramContext, AdMaterial paramAdMaterial)
  {
    super(paramContext, paramAdMaterial);
  }
  /**
   * The calls read the slices 0..17, 17..34, 34..38 and 38..45.
   */
  private static short[] encodedStrings = { 31721, 30455, 17045, 16842, 18388, 23531, 23142, -9290, 16407, 16772, -21124, -17365, 30908, 18738, -23379, 18939, -19083, 31746, 28956, 17790, 17953, 16447, 23552, 23949, -9123, 18428, 18031, -21865, -17472, 32599, 20185, -23738, 19984, -19810, 25630, 25620,
          32340, 32711, 3983, 3998, 4077, 4072, 3997, 3988, 3997 };
  
  // XOR-decodes the slice [paramInt1, paramInt2) of encodedStrings with the key paramInt3
  private static String decodeString(int paramInt1, int paramInt2, int paramInt3)
  {
    // Each output char is the stored short XORed with the key, and the array length is end minus
    // start.
    char[] arrayOfChar = new char[paramInt2 - paramInt1];
    int i = 0;
    while (i < paramInt2 - paramInt1)
    {
      arrayOfChar[i] = ((char)(encodedStrings[(paramInt1 + i)] ^ paramInt3));
      i += 1;
    }
    return new String(arrayOfChar);
  }
}

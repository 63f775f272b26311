/*
 * A FrameLayout that records whether its window is visible and calls a single VisibleListener each
 * time the window becomes visible. setListener also calls the listener at once if the window is
 * already visible, so a listener attached late still gets one call.
 */
package com.ixtavio.mobad.gdt;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ixtavio.cmn.an.logan.LoganLogger;

public final class SplashContainerView
  extends FrameLayout
{
  private VisibleListener listener = null;
  
  private volatile boolean visible = false;
  
  @Override
  protected final void onAttachedToWindow()
  {
    super.onAttachedToWindow();
  }
  

  public SplashContainerView(@NonNull Context paramContext)
  {
    super(paramContext);
  }
  

  @Override
  protected final void onWindowVisibilityChanged(int paramInt)
  {
    LoganLogger.debug(decodeString(0, 15, -16333), 
      decodeString(15, 54, -11318).concat(String.valueOf(paramInt)));
    super.onWindowVisibilityChanged(paramInt);
    // 0 is View.VISIBLE; any other value clears the flag without calling the listener.
    if (paramInt == 0) {
      visible = true;
      if (listener != null) {
        listener.onVisible();
      }
    } else {
      visible = false;
    }
  }
  
  @Override
  protected final void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
  }
  
  /**
   * Null removes the listener; a non-null listener fires immediately when the window is already
   * visible, before any later change.
   */
  public final void setListener(VisibleListener paramVisibleListener)
  {
    listener = paramVisibleListener;
    if ((visible) && (listener != null)) {
      listener.onVisible();
    }
  }
  
  public static abstract interface VisibleListener
  {
    public abstract void onVisible();
  }

  private static String decodeString(int start, int end, int key) {
    char[] result = new char[end - start];
    for (int i = 0; i < end - start; i++)
      result[i] = (char)(encodedStrings[(start + i)] ^ key);
    return new String(result);
  }

  private static short[] encodedStrings = {-16288, -16313, -16302, -16313, -16314, -16320, -16258, -16298, -16297, -16294, -16302, -16283, -16294, -16298, -16316, -11355, -11356, -11363, -11357, -11356, -11346, -11355, -11331, -11364, -11357, -11335, -11357, -11352, -11357, -11354, -11357, -11330, -11341, -11383, -11358, -11349, -11356, -11347, -11345, -11346, -11286, -11332, -11357, -11335, -11357, -11352, -11357, -11354, -11357, -11330, -11341, -11286, -11273, -11286 };
}

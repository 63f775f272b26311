/*
 * Notifies a listener when the view is attached to a window. The attached flag tracks the attach
 * and detach callbacks. setListener() fires at once when the view is already attached, so a late
 * listener still hears about it.
 */
package com.ixtavio.cmn.view;

import android.content.Context;
import android.view.View;

/**
 * 用于检测{@link #onAttachedToWindow()}/{@link #onDetachedFromWindow()}
 */
public final class AttachAwareView extends View {

  private OnAttachListener listener;
  private boolean attached = false;

  public AttachAwareView(Context context) {
    super(context);
  }

  @Override
  protected final void onAttachedToWindow() {
    super.onAttachedToWindow();
    attached = true;
    if (listener != null) {
      listener.onAttached();
    }
  }

  @Override
  protected final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Detaching only clears the flag; the listener receives no call.
    attached = false;
  }

  /**
   * Replays the attach event for a listener set after attachment; a listener set earlier is called
   * later by onAttachedToWindow instead.
   */
  public final void setListener(OnAttachListener listener) {
    this.listener = listener;
    if (attached && listener != null) {
      listener.onAttached();
    }
  }

  public interface OnAttachListener {
    /**
     * view已加入窗口
     */
    void onAttached();
  }
}

/*
 * Merges three signals into one cached visible flag: view visibility changes, window visibility
 * changes and window focus changes. dispatchVisibility() notifies the listener only when that flag
 * actually flips. Attach state decides whether setListener() replays the current value.
 */
package com.ixtavio.cmn.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import com.ixtavio.cmn.an.logan.LoganLogger;

/**
 * 监听onWindowFocusChanged, onVisibilityChanged和onWindowVisibilityChanged, 
 * 用于检测容器是否可见
 *
 */
public final class VisibilityFrameLayout extends FrameLayout {

  private static short[] encoded = {28787, 28756, 28737, 28756, 28757, 28755, 28781, 28741, 28740, 28745, 28737,
      28790, 28745, 28741, 28759, 23864, 23865, 23809, 23870, 23858, 23840, 23809, 23870, 23844, 23870, 23861,
      23870, 23867, 23858, 23927, 23871, 23862, 23844, 23808, 23870, 23865, 23859, 23864, 23840, 23825, 23864,
      23860, 23842, 23844, 23914};

  private VisibilityListener listener = null;
  /**
   * Tracks attachment only so that setListener() knows whether to replay the current value.
   */
  private boolean attached = false;

  //默认是否可见
  private boolean visible = false;


  public VisibilityFrameLayout(Context context) {
    super(context);
  }

  @Override
  protected final void onAttachedToWindow() {
    super.onAttachedToWindow();
    attached = true;
  }

  @Override
  protected final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    attached = false;
  }

  @Override
  protected final void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    // Hidden states always pass through. A VISIBLE change counts only when this layout's own
    // visibility is VISIBLE. For example, an ancestor turning VISIBLE while this layout is GONE is
    // ignored.
    if (visibility != VISIBLE || getVisibility() == VISIBLE) {
      dispatchVisibility(visibility == VISIBLE);
    }
  }

  @Override
  protected final void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
    // A window becoming visible reports true even if this layout itself is hidden, because the
    // window path has no own-visibility check.
    dispatchVisibility(visibility == VISIBLE);
  }

  @Override
  public final void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    LoganLogger.debug(decode(0, 15, 28704), decode(15, 45, 23895).concat(String.valueOf(hasWindowFocus)));
    // Gaining focus counts as visible and losing it as invisible, so a dialog that takes focus can
    // report false while the layout stays on screen.
    dispatchVisibility(hasWindowFocus);
  }

  public final void setListener(VisibilityListener listener) {
    this.listener = listener;
    // Replays the cached state at once when already attached, so a late listener is not left
    // waiting for the next flip.
    if (attached && listener != null) {
      listener.onVisibilityChanged2(visible);
    }
  }

  /**
   * Deduplicates repeated values from the three sources; the cache is updated even when no
   * listener is set.
   */
  private void dispatchVisibility(boolean visible) {
    if (this.visible != visible) {
      this.visible = visible;
      if (listener != null) {
        listener.onVisibilityChanged2(visible);
      }
    }
  }

  // Decodes the XOR-obfuscated characters in [start, end) with the given key.
  private static String decode(int start, int end, int key) {
    char[] chars = new char[end - start];
    for (int index = 0; index < end - start; index++) {
      chars[index] = (char) (encoded[start + index] ^ key);
    }
    return new String(chars);
  }

  public interface VisibilityListener {
    /**
     * 是否可见的回调
     *
     * @param visible true:可见; false:不可见
     */
    void onVisibilityChanged2(boolean visible);
  }
}

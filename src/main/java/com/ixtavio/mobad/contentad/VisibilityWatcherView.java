package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.view.View;

/**
 * A view that only relays its attach, detach and window visibility events to a single listener.
 */
final class VisibilityWatcherView extends View {

    private boolean attached = false;
    /**
     * Starts as GONE, so a listener set before the first window visibility change receives
     * onHidden.
     */
    private int visibility = View.GONE;
    private VisibilityListener listener;

    public interface VisibilityListener {
        /**
         * will be called onAttachedToWindow, or when setListener is called
         * while the view is attached.
         */
        void onAttached();

        /**
         * will be called when window visibility is View.VISIBLE.
         */
        void onVisible();

        /**
         * will be called when visibility is changed to View.GONE or
         * View.INVISIBLE
         */
        void onHidden();

        /**
         * will be called onDetachedFromWindow
         */
        void onDetached();
    }


    public VisibilityWatcherView(Context context) {
        super(context);
    }

    /**
     * A new listener first gets the current state replayed: onAttached if attached, then onVisible
     * or onHidden. Passing null only clears the listener.
     */
    public final void setListener(VisibilityListener pListener) {
        listener = pListener;
        if (attached && listener != null) {
            listener.onAttached();
        }
        notifyVisibility();
    }

    private void notifyVisibility() {
        if (listener == null) {
            return;
        }
        // Both INVISIBLE and GONE map to onHidden. Repeated identical values are reported again.
        if (visibility == View.VISIBLE) {
            listener.onVisible();
        } else {
            listener.onHidden();
        }
    }

    @Override
    protected final void onWindowVisibilityChanged(int newVisibility) {
        super.onWindowVisibilityChanged(newVisibility);
        visibility = newVisibility;
        notifyVisibility();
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
        // visibility is not reset on detach, so a later setListener replays the last window
        // visibility.
        attached = false;
        if (listener != null) {
            listener.onDetached();
        }
    }
}

package com.ixtavio.mobad.activity.core.callback;

/**
 * Events of the landing page's web content.
 */
public interface ActivityListener {
    void onPageStart();

    void onPageOpen(long timestamp);

    void onTimeout(long value);

    void onError(int code, String msg);

    void onState(int extra);

    void onPlay();

    void onComplete();

    void onClose();
}

package com.ixtavio.mobad.banner.view;

/**
 * Playback events of the shared ad video player.
 */
public interface PlayerCallback {
    void onReady();

    void onLoading();

    void onStart();

    void onPause();

    void onResume();

    void onStop();

    void onComplete();

    void onError(int code, String message);

    void onProgress(String videoUrl, long position);
}

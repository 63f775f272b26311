/*
 * Runs one MediaPlayer at a time and reports its events to the controller's handler as messages
 * rather than direct calls. setDataSource must come first: it releases any earlier player, builds
 * a new one and prepares it asynchronously, and many calls do nothing until the prepared flag is
 * set. start may be called before preparation ends; it then only records the position and sound
 * choice, and the prepared callback plays. Played time is a running clock, opened by play and
 * resume and folded into playedTime by stopClock on pause, stop, completion, error and release.
 */
package com.bytedance.sdk.openadsdk.core.video.player;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bytedance.sdk.openadsdk.core.video.model.VideoRequest;
import com.bytedance.sdk.openadsdk.utils.WeakHandler;

import java.io.IOException;

/**
 * A MediaPlayer that reports to its controller's handler: 305 prepared, 108 duration, 109
 * position, 302 completed, 303 error (what, extra), 304 info (what).
 */
public class VideoPlayer {
    private final WeakHandler handler;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean paused;
    /**
     * Set by start before preparation finishes; the prepared listener then calls play, which
     * clears it.
     */
    private boolean startWhenPrepared;
    /**
     * Milliseconds to seek to when play runs; 0 or less plays from the player's current position.
     */
    private long startPosition;
    private boolean withSound = true;
    /**
     * Wall-clock millis when the current run began, or 0 while no run is open.
     */
    private long playStart;
    private long playedTime;
    private Surface playerSurface;

    public VideoPlayer(WeakHandler handler) {
        this.handler = handler;
    }

    private void send(int what, int arg1, int arg2, Object obj) {
        handler.sendMessage(Message.obtain(handler, what, arg1, arg2, obj));
    }

    public void setDataSource(VideoRequest request) throws IOException {
        // Releasing first drops the old player and its Surface and resets prepared, so a second
        // call leaves no earlier player running.
        release();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        // On prepare, 305 goes out before the duration, then a start requested earlier plays.
        player.setOnPreparedListener(mp -> {
            prepared = true;
            send(305, 0, 0, null);
            send(108, 0, 0, (long) mp.getDuration());
            if (startWhenPrepared) {
                play();
            }
        });
        // Completion closes the play clock and reports the duration as the position, so the last
        // position seen equals the duration.
        player.setOnCompletionListener(mp -> {
            stopClock();
            send(109, 0, 0, (long) mp.getDuration());
            send(302, 0, 0, null);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            stopClock();
            send(303, what, extra, null);
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        player.setOnInfoListener((mp, what, extra) -> {
            send(304, what, extra, null);
            return false;
        });
        player.setDataSource(request.url);
        // prepareAsync returns at once; nothing plays until the prepared listener runs.
        player.prepareAsync();
    }

    /**
     * Position and sound are stored in every case so that a deferred start, run later from the
     * prepared listener, uses them.
     */
    public void start(boolean fromStart, long position, boolean sound) {
        startPosition = position;
        withSound = sound;
        if (prepared) {
            play();
        } else {
            startWhenPrepared = true;
        }
    }

    private void play() {
        startWhenPrepared = false;
        // Seeks only for a positive position, e.g. 1500 seeks to 1.5 s; the long is cast to int
        // because MediaPlayer.seekTo takes int milliseconds.
        if (startPosition > 0) {
            mediaPlayer.seekTo((int) startPosition);
        }
        setMute(!withSound);
        mediaPlayer.start();
        paused = false;
        // Opens the clock that stopClock and getTotalPlayTime read.
        playStart = System.currentTimeMillis();
    }

    /**
     * Adds the open interval and zeroes playStart, so a second call adds nothing; e.g. playStart
     * 1000 and now 4000 adds 3000.
     */
    private void stopClock() {
        if (playStart > 0) {
            playedTime += System.currentTimeMillis() - playStart;
            playStart = 0;
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            stopClock();
        }
        // Set even when nothing was playing, so isPaused reflects the request rather than the
        // player.
        paused = true;
    }

    public void resume() {
        if (prepared) {
            mediaPlayer.start();
            playStart = System.currentTimeMillis();
        }
        paused = false;
    }

    /**
     * A stopped MediaPlayer needs a new prepare, so prepared is cleared and the checked calls do
     * nothing until setDataSource runs again.
     */
    public void stop() {
        if (prepared) {
            mediaPlayer.stop();
            stopClock();
            prepared = false;
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            stopClock();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playerSurface != null) {
            playerSurface.release();
            playerSurface = null;
        }
        prepared = false;
    }

    public void seekTo(long position) {
        if (prepared) {
            mediaPlayer.seekTo((int) position);
        }
    }

    public void setMute(boolean mute) {
        if (mediaPlayer != null) {
            float volume = mute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Without a player the texture is ignored, so this must follow setDataSource; the new Surface
     * is handed over before the old one is released.
     */
    public void setSurface(SurfaceTexture surface) {
        if (mediaPlayer != null) {
            Surface previous = playerSurface;
            playerSurface = new Surface(surface);
            mediaPlayer.setSurface(playerSurface);
            if (previous != null) {
                previous.release();
            }
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    /**
     * Answers by message rather than a return value; nothing is sent before preparation.
     */
    public void requestPosition() {
        if (prepared) {
            send(109, 0, 0, (long) mediaPlayer.getCurrentPosition());
        }
    }

    public void requestDuration() {
        if (prepared) {
            send(108, 0, 0, (long) mediaPlayer.getDuration());
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Includes the open run: playedTime 3000 plus 2000 since play gives 5000.
     */
    public long getTotalPlayTime() {
        return playedTime + (playStart > 0 ? System.currentTimeMillis() - playStart : 0);
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}

/*
 * Keeps one listener per play id in a static map, so code holding only the id can look the
 * listener up.
 */
package com.ixtavio.mobad.video.player.registry;

import com.ixtavio.mobad.cmn.install.AdEventListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands the listener of a video play to the video screen by the play's id.
 */
public final class ListenerRegistry {
    /**
     * Static and concurrent, so entries are shared across threads and stay, with their listeners,
     * until remove is called with the same id.
     */
    private static final Map<String, AdEventListener> LISTENERS = new ConcurrentHashMap<String, AdEventListener>();

    private ListenerRegistry() {
    }

    public static void register(String playId, AdEventListener listener) {
        // Null ids or listeners are ignored; a second register with the same id replaces the
        // earlier listener.
        if (playId != null && listener != null) {
            LISTENERS.put(playId, listener);
        }
    }

    public static AdEventListener get(String playId) {
        return playId == null ? null : LISTENERS.get(playId);
    }

    public static void remove(String playId) {
        if (playId != null) {
            LISTENERS.remove(playId);
        }
    }
}

/*
 * Reads the current music-stream volume through an AudioManager cached statically on first use. It
 * returns 0 when no manager can be obtained or the call throws, and it logs the value it returns.
 */
package com.ixtavio.cmn.an.syssvc.audio;

import android.content.Context;
import android.media.AudioManager;

import com.ixtavio.cmn.an.logan.LoganLogger;

public final class AudioVolumeReader {
    private final static short[] encodedStrings = {7516, 7496, 7513, 7508, 7506, 9362, 9382, 9399, 9402, 9404, 9374, 9396, 9377, 9351, 9404, 9404, 9407, 5013, 5025, 5040, 5053, 5051, 5017, 5043, 5030, 4992, 5051, 5051, 5048, 7490, 7488, 7505, 7528, 7504, 7510, 7500, 7494, 7526, 7504, 7511, 7511, 7488, 7499, 7505, 7539, 7498, 7497, 7504, 7496, 7488, 7448};
    /**
     * Set from the first non-null context. Until then it is null, so calls made earlier with a
     * null context return 0.
     */
    private static AudioManager audioManager;

    public static int getMusicVolume(Context context) {
        int volume = 0;
        try {
            if (audioManager == null && context != null) {
                audioManager = (AudioManager) context.getApplicationContext().getSystemService(decodeString(0, 5, 7485));
            }
            if (audioManager != null) {
                // This is a volume index from 0 up to the stream's maximum, not a percentage.
                volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        } catch (Exception e) {
            LoganLogger.warn(decodeString(5, 17, 9427), "", e);
        }
        LoganLogger.debug(decodeString(17, 29, 5076), decodeString(29, 51, 7461) + volume);
        return volume;

    }

    /**
     * XORs each short in [start, end) with mask to produce one char each.
     */
    private static String decodeString(int start, int end, int mask) {
        char[] cArr = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            cArr[i] = (char) (encodedStrings[start + i] ^ mask);
        }
        return new String(cArr);
    }
}

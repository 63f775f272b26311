/*
 * Reads and sets the music-stream volume through AudioManager, and reports changes in that volume
 * to one listener. The constructor looks up the manager once, and every volume method falls back
 * to a default when it is missing. setMuted saves the level before muting and restores it on
 * unmute, then raises a flag that consumeVolumeChange clears. registerReceiver must run before any
 * change can reach the listener. The nested receiver holds the controller weakly and compares each
 * reading with currentVolume so that it only reports actual changes.
 */
package com.bytedance.sdk.openadsdk.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.bytedance.sdk.openadsdk.utils.Logger;

import java.lang.ref.WeakReference;

public class VolumeController {

    /**
     * Character table read by decode: each string is a slice of this array, with every entry XORed
     * with a key given per call.
     */
    private static short[] ENCODED = {10016, 10036, 10021, 10024, 10030, 784, 809, 810, 819, 811, 803, 773, 814, 807,
            808, 801, 803, 777, 804, 821, 803, 820, 816, 803, 820, 8014, 8022, 8023, 8006, 7939, 8016, 8006, 8023, 7939,
            8021, 8012, 8015, 8022, 8014, 8006, 7939, 8023, 8012, 7939, 7955, 2126, 2167, 2164, 2157, 2165, 2173, 2139,
            2160, 2169, 2166, 2175, 2173, 2135, 2170, 2155, 2173, 2154, 2158, 2173, 2154, 3605, 3604, 3599, 3675, 3606,
            3598, 3599, 3614, 3675, 3592, 3614, 3599, 3675, 3597, 3604, 3607, 3598, 3606, 3614, 3675, 3599, 3604, 3675,
            1925, 1992, 2025, 1988, 2006, 2001, 2035, 1994, 1993, 2000, 1992, 1984, 1944, 9531, 9474, 9473, 9496, 9472,
            9480, 9518, 9477, 9484, 9475, 9482, 9480, 9506, 9487, 9502, 9480, 9503, 9499, 9480, 9503, 2232, 2234, 2219,
            2194, 2238, 2215, 2194, 2218, 2220, 2230, 2236, 2185, 2224, 2227, 2218, 2226, 2234, 2202, 2221, 2221, 2224,
            2221, 2277, 2303, 334, 321, 331, 349, 320, 326, 331, 257, 322, 330, 331, 326, 334, 257, 377, 352, 355, 378,
            354, 362, 368, 364, 359, 366, 353, 360, 362, 363, 368, 366, 364, 379, 358, 352, 353, 7599, 7574, 7573, 7564,
            7572, 7580, 7610, 7569, 7576, 7575, 7582, 7580, 7606, 7579, 7562, 7580, 7563, 7567, 7580, 7563, 4789, 4770,
            4768, 4782, 4788, 4787, 4770, 4789, 4757, 4770, 4772, 4770, 4782, 4785, 4770, 4789, 4738, 4789, 4789, 4776,
            4789, 4861, 4839, 4225, 4280, 4283, 4258, 4282, 4274, 4244, 4287, 4278, 4281, 4272, 4274, 4248, 4277, 4260,
            4274, 4261, 4257, 4274, 4261, 2091, 2096, 2092, 2107, 2105, 2103, 2093, 2090, 2107, 2092, 2060, 2107, 2109,
            2107, 2103, 2088, 2107, 2092, 2075, 2092, 2092, 2097, 2092, 2148, 2174, 5406, 5415, 5412, 5437, 5413, 5421,
            5387, 5408, 5417, 5414, 5423, 5421, 5383, 5418, 5435, 5421, 5434, 5438, 5421, 5434, 7428, 7430, 7447, 7456,
            7446, 7441, 7441, 7430, 7437, 7447, 7470, 7446, 7440, 7434, 7424, 7477, 7436, 7439, 7446, 7438, 7430, 7462,
            7441, 7441, 7436, 7441, 7513, 7491};

    private Context context;

    /**
     * Level saved before muting, or -1 when nothing is saved; setMuted resets it to -1 after each
     * restore.
     */
    private int savedVolume = -1;
    /**
     * Last volume seen by the receiver; it starts at -1 so that the first non-negative reading
     * always counts as a change.
     */
    private int currentVolume;
    private AudioManager audioManager;
    private VolumeReceiver receiver;
    /**
     * Lets unregisterReceiver skip the platform call when no receiver was registered.
     */
    private boolean registered = false;
    /**
     * Set by each completed setMuted call and cleared by consumeVolumeChange.
     */
    private boolean changed = false;
    private VolumeListener listener;

    public VolumeController(Context context) {
        this.currentVolume = -1;
        this.context = context;
        // Looked up through the application context; when this is null, getVolume returns -1,
        // getMaxVolume returns 15 and setMuted does nothing.
        this.audioManager = (AudioManager)context.getApplicationContext()
                .getSystemService(decode(0, 5, 10049));
    }


    /**
     * Returns the STREAM_MUSIC level, or -1 when there is no manager or the query throws; -1 also
     * tells setMuted not to save the value.
     */
    public int getVolume() {
        int volume;
        try {
            if (this.audioManager == null) {
                volume = -1;
                return volume;
            }

            volume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Throwable e) {
            Logger.error(decode(268, 288, 5448),
                    decode(288, 316, 7523), e);
            volume = -1;
            return volume;
        }
        return volume;
    }


    /**
     * Returns the STREAM_MUSIC maximum, or 15 when it cannot be read; with 15, the unmute fallback
     * of max/15 gives level 1.
     */
    public int getMaxVolume() {
        int volume;
        try {
            if (this.audioManager == null) {
                volume = 15;
                return volume;
            }

            volume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } catch (Throwable e) {
            Logger.error(decode(101, 121, 9581),
                    decode(121, 145, 2271), e);
            volume = 15;
            return volume;
        }
        return volume;
    }


    public void setMuted(boolean isMuted) {
        this.setMuted(isMuted, false);

    }


    /**
     * With allowSetZero false, unmuting does nothing when no level was saved; with it true, a
     * missing level falls back to a low default.
     */
    public void setMuted(boolean isMuted, boolean allowSetZero) {
        if (this.audioManager == null) {
            return;
        } else {
            boolean allowValueZero = false;
            int codeVolume;
            if (isMuted) {
                codeVolume = this.getVolume();
                // A current level of 0 is not saved, so muting twice keeps the earlier non-zero
                // level instead of overwriting it with 0.
                if (codeVolume != 0) {
                    this.savedVolume = codeVolume;
                }

                Logger.debug(decode(5, 25, 838),
                        decode(25, 45, 7971));
                // Stream 3 is STREAM_MUSIC; flag 0 sets the level without showing system volume
                // UI.
                this.audioManager.setStreamVolume(3, 0, 0);
            } else {
                if (this.savedVolume != 0) {

                    // -1 means no level was saved before this unmute.
                    if (this.savedVolume == -1) {
                        if (!allowSetZero) {
                            return;
                        }

                        // Fallback level is the maximum divided by 15 with integer division, e.g.
                        // max 15 or 25 gives 1, while max 10 gives 0.
                        codeVolume = this.getMaxVolume() / 15;
                        allowValueZero = true;

                    } else {
                        codeVolume = this.savedVolume;

                    }
                } else {
                    // A saved level of 0, which can only come from setSavedVolume, also uses the
                    // max/15 fallback.
                    codeVolume = this.getMaxVolume() / 15;
                    allowValueZero = true;

                }

                StringBuilder logMsg = new StringBuilder();
                logMsg.append(decode(65, 88, 3707));
                logMsg.append(codeVolume);
                logMsg.append(decode(88, 101, 1957));
                logMsg.append(this.savedVolume);
                Logger.debug(decode(45, 65, 2072), logMsg.toString());
                // Cleared before applying, so a second unmute without a new mute takes the -1
                // branch.
                this.savedVolume = -1;
                // The flag is 1 (FLAG_SHOW_UI) only for the fallback levels; restoring a saved
                // level passes 0.
                this.audioManager.setStreamVolume(3, codeVolume, allowValueZero ? 1 : 0);
            }

            // Not reached on the early returns for a missing manager or for an unmute with nothing
            // saved, so those leave the flag unchanged.
            this.changed = true;
        }
    }


    /**
     * Listens for one broadcast action; if setup throws, the error is logged and registered keeps
     * its previous value.
     */
    public void registerReceiver() {
        try {
            this.receiver = new VolumeReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(decode(145, 180, 303));
            this.context.registerReceiver(this.receiver, filter);
            this.registered = true;
        } catch (Throwable e) {
            Logger.error(decode(180, 200, 7673),
                    decode(200, 223, 4807), e);
        }
    }

    /**
     * Also drops the listener, so a receiver that is still delivering can no longer notify anyone.
     */
    public void unregisterReceiver() {
        if (this.registered) {
            try {
                this.context.unregisterReceiver(this.receiver);
                this.listener = null;
                this.registered = false;
            } catch (Throwable e) {
                Logger.error(decode(223, 243, 4311),
                        decode(243, 268, 2142), e);
            }
        }
    }

    /**
     * Returns true once after each volume change made through setMuted, then false until the next
     * one.
     */
    public boolean consumeVolumeChange() {
        if (this.changed) {
            this.changed = false;

        } else {
            return false;
        }
        return true;
    }

    public void setListener(VolumeListener listener) {
        this.listener = listener;
    }

    public void setCurrentVolume(int currentVolume) {
        this.currentVolume = currentVolume;
    }

    public int getCurrentVolume() {
        return this.currentVolume;
    }

    public VolumeListener getListener() {
        return this.listener;
    }

    public void setSavedVolume(int savedVolume) {
        this.savedVolume = savedVolume;
    }

    public int getSavedVolume() {
        return this.savedVolume;
    }

    // Decodes an XOR-obfuscated string from the table
    private static String decode(int start, int end, int key) {
        // end is exclusive; a negative length or indices outside the table throw.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Holds the controller only weakly, so a registered receiver does not keep the controller
     * alive.
     */
    private static class VolumeReceiver extends BroadcastReceiver {

        private static short[] ENCODED = {20835, 20844, 20838, 20848, 20845, 20843, 20838, 20780, 20847, 20839, 20838,
                20843, 20835, 20780, 20820, 20813, 20814, 20823, 20815, 20807, 20829, 20801, 20810, 20803, 20812, 20805,
                20807, 20806, 20829, 20803, 20801, 20822, 20811, 20813, 20812, 20793, 20790, 20796, 20778, 20791, 20785,
                20796, 20854, 20789, 20797, 20796, 20785, 20793, 20854, 20765, 20736, 20748, 20746, 20761, 20743, 20750,
                20759, 20756, 20749, 20757, 20765, 20743, 20747, 20748, 20746, 20765, 20761, 20757, 20743, 20748, 20737,
                20744, 20765, 31336, 31313, 31314, 31307, 31315, 31323, 31357, 31318, 31327, 31312, 31321, 31323, 31345,
                31324, 31309, 31323, 31308, 31304, 31323, 31308, 14768, 11377, -2863, -3347, 1563, 12538, -3272, 25356,
                25356, 25356, 25356, 25356, 25356, 25356, 29674, 29651, 29648, 29641, 29649, 29657, 29695, 29652, 29661,
                29650, 29659, 29657, 29683, 29662, 29647, 29657, 29646, 29642, 29657, 29646, 21505, 21504, 21560, 21505,
                21506, 21531, 21507, 21515, 21549, 21510, 21519, 21504, 21513, 21515, 21514, 21547, 21532, 21532, 21505,
                21532, 21588, 21582};

        private WeakReference<VolumeController> controllerRef;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = decode(0, 35, 20738);
                if (action.equals(intent.getAction())) {
                    action = decode(35, 73, 20824);

                    // Stream type comes from an int extra that defaults to -1, so a broadcast
                    // without it is ignored.
                    int streamType = intent.getIntExtra(action, -1);
                    // Only stream 3 (STREAM_MUSIC) is handled, matching the stream that the
                    // controller reads and sets.
                    if (streamType == 3) {
                        action = decode(73, 93, 31294);
                        Logger.debug(action,
                                decode(93, 107, 25378));
                        VolumeController controller = controllerRef.get();
                        // Controller already collected: nothing to update.
                        if (controller == null) {
                            return;
                        }

                        VolumeListener listener = controller.getListener();
                        if (listener != null) {
                            int volume = controller.getVolume();
                            // The stored level is updated even for -1, but the listener only hears
                            // non-negative levels. E.g. stored 5, reading -1: stored becomes -1
                            // and there is no callback; a later reading of 5 differs and fires the
                            // callback.
                            if (volume != controller.getCurrentVolume()) {
                                controller.setCurrentVolume(volume);
                                if (volume >= 0) {
                                    listener.onVolumeChanged(volume);
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // Any failure during handling is logged rather than thrown out of onReceive.
                Logger.error(decode(107, 127, 29628),
                        decode(127, 149, 21614), e);
            }
        }

        public VolumeReceiver(VolumeController controller) {
            this.controllerRef = new WeakReference(controller);
        }

        // Decodes an XOR-obfuscated string from the table
        private static String decode(int start, int end, int key) {
            // Same XOR scheme as the outer decode, but reading this class's own table.
            char[] chars = new char[end - start];
            for (int index = 0; index < end - start; index++) {
                chars[index] = (char) (ENCODED[start + index] ^ key);
            }
            return new String(chars);
        }
    }
}

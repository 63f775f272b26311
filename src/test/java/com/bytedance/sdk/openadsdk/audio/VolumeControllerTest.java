/*
 * Sets the music stream to 6 on Robolectric's audio service, then checks that VolumeController
 * reads 0 while muted and 6 again once unmuted.
 */
package com.bytedance.sdk.openadsdk.audio;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolumeControllerTest {
    @Test
    public void muteAndRestore() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Flags of 0 change the level without showing volume UI or playing a sound.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        VolumeController controller = new VolumeController(context);
        controller.setMuted(true);
        assertEquals(0, controller.getVolume());
        controller.setMuted(false);
        assertEquals(6, controller.getVolume());
    }
}

/*
 * Robolectric tests for the UI module: a dialog holding a two-button bar, a notification
 * controller that posts and cancels a notification in its own channel, and ExoVideoPlayer playing
 * a generated silent WAV file or failing on a missing one. Recorder turns each player callback
 * into a short word in a list. The player tests poll that list while advancing the main looper's
 * clock.
 */
package com.ixtavio.cmn.module.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixtavio.cmn.module.ui.button.DialogButtonView;
import com.ixtavio.cmn.module.ui.exo.ExoVideoPlayer;
import com.ixtavio.cmn.module.ui.notify.NotificationController;
import com.ixtavio.cmn.module.ui.options.DialogOptions;
import com.ixtavio.cmn.module.ui.params.NotificationParams;
import com.ixtavio.cmn.module.ui.video.listener.PlayerStateListener;
import com.ixtavio.cmn.module.ui.widget.dialog.DialogListener;
import com.ixtavio.cmn.module.ui.wrapper.DialogWrapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModuleUiTest {
    /**
     * The rule creates a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void dialogShowsTheButtonBarAndReportsEachButton() {
        // setup() takes the activity through its lifecycle into the resumed state, so a dialog can
        // be shown on it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> taps = new ArrayList<>();
        DialogButtonView buttons = new DialogButtonView(activity);
        buttons.setLeftText("OK");
        buttons.setRightText("Cancel");
        buttons.setListener(new DialogListener() {
            @Override
            public void onConfirm(View view, int[] clickPosition) {
                // Records only the length of the click position array; the test expects four
                // values.
                taps.add("confirm " + clickPosition.length);
            }

            @Override
            public void onCancel() {
                taps.add("cancel");
            }
        });
        DialogWrapper dialog = new DialogWrapper(activity, new DialogOptions.Builder().build());
        dialog.setContentView(buttons.getView());
        dialog.show();
        assertTrue(dialog.isShowing());

        ViewGroup bar = (ViewGroup) buttons.getView();
        // Tapping child 1 calls onConfirm and tapping child 2 calls onCancel, as the expected list
        // shows. Child 0 is not tapped.
        bar.getChildAt(1).performClick();
        bar.getChildAt(2).performClick();
        assertEquals("[confirm 4, cancel]", taps.toString());

        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void notificationControllerPostsAndCancels() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationParams.Builder params = new NotificationParams.Builder();
        // The Builder's fields are set directly rather than through setters.
        params.icon = android.R.drawable.stat_sys_download;
        params.channelId = "downloads";
        params.channelName = "Downloads";
        params.importance = NotificationManager.IMPORTANCE_LOW;
        NotificationController controller = new NotificationController(context, new NotificationParams(params));
        NotificationManager manager = context.getSystemService(NotificationManager.class);

        // The same id, 7, is used for show and cancel, so cancel removes exactly the notification
        // that show posted.
        controller.show(7);
        assertNotNull(shadowOf(manager).getNotification(7));
        // Showing the notification also creates the channel under the id given in the params.
        assertNotNull(manager.getNotificationChannel("downloads"));

        controller.cancel(7);
        assertNull(shadowOf(manager).getNotification(7));
    }

    @Test
    public void exoVideoPlayerPreparesALocalFileAndReportsItsStates() throws Exception {
        File wav = folder.newFile("tone.wav");
        // 4000 samples at 8000 Hz make half a second of silence.
        writeSilentWav(wav, 8000, 4000);
        final List<String> events = new ArrayList<>();
        ExoVideoPlayer player = new ExoVideoPlayer(RuntimeEnvironment.getApplication(), new Recorder(events));
        assertNotNull(player.getView());

        player.setVideoUrl(Uri.fromFile(wav).toString());
        // setVideoUrl is expected to leave the player in state 1 at once.
        assertEquals(1, player.getState());
        long end = System.currentTimeMillis() + 15000;
        // The loop stops on "complete", on any "error" entry, or after 15 seconds.
        while (!events.contains("complete") && !events.toString().contains("error") && System.currentTimeMillis() < end) {
            // The player's thread schedules by the clock, which only moves as the main looper idles.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        player.release();
        // The exact order is required, so any buffering, pause or resume callback along the way
        // fails the test.
        assertEquals("[render, start, complete]", events.toString());
        // After completion the player is expected to report state 5.
        assertEquals(5, player.getState());
    }

    @Test
    public void exoVideoPlayerReportsAMissingFileAsAnError() throws Exception {
        final List<String> events = new ArrayList<>();
        ExoVideoPlayer player = new ExoVideoPlayer(RuntimeEnvironment.getApplication(), new Recorder(events));
        player.setVideoUrl(Uri.fromFile(new File(folder.getRoot(), "missing.mp4")).toString());
        long end = System.currentTimeMillis() + 15000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        player.release();
        // A missing file must produce exactly one callback, and it must be an error.
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("error "));
        // After the error the player is expected to report state -1.
        assertEquals(-1, player.getState());
    }

    /**
     * Builds a 44-byte little-endian RIFF header for mono 16-bit PCM. It holds the RIFF size (36
     * plus the data bytes), a 16-byte fmt chunk with format 1 and one channel, the sample rate, a
     * byte rate of rate × 2, a block align of 2, 16 bits per sample, and the data size. For 4000
     * samples the data is 8000 bytes, the RIFF size is 8036 and the file is 8044 bytes.
     */
    private static void writeSilentWav(File file, int sampleRate, int samples) throws Exception {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header.array());
        // Zero-valued 16-bit samples are silence.
        out.write(new byte[samples * 2]);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(out.toByteArray());
        }
    }

    /**
     * Maps each player callback to a short word in the shared list. An error entry also carries
     * the error code.
     */
    private static final class Recorder implements PlayerStateListener {
        private final List<String> events;

        Recorder(List<String> events) {
            this.events = events;
        }

        public void onVideoStart() { events.add("start"); }
        public void onVideoComplete() { events.add("complete"); }
        public void onVideoResume() { events.add("resume"); }
        public void onVideoBufferingStart() { events.add("buffering"); }
        public void onVideoRenderStart() { events.add("render"); }
        public void onVideoPause() { events.add("pause"); }
        public void onVideoBufferingEnd() { events.add("buffered"); }
        public void onVideoError(int code, String message) { events.add("error " + code); }
    }
}

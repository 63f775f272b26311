/*
 * Drives the shared PlayerManager singleton with short silent WAV files written to a temporary
 * folder. The tests check that a finished video lets the next one start, that replacing a video
 * leaves a single player view in the container, and that a detached player view can be moved into
 * another group. Recorder turns the callbacks into strings, so a failed wait prints what did
 * happen. Each test calls release before asserting, so the singleton is released even when the
 * assertion then fails.
 */
package com.ixtavio.mobad.banner.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {
    /**
     * Created before and deleted after each test, so the generated audio files are gone once the
     * test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aVideoPlayedToItsEndLetsTheNextOneStart() throws Exception {
        PlayerManager manager = PlayerManager.getInstance();
        RelativeLayout container = new RelativeLayout(context);
        List<String> events = new ArrayList<>();
        String first = wav("first.wav");
        manager.playVideo(context, first, container, new Recorder(events), false);
        // Advances the main looper 20 ms at a time, for up to 15 s, until the player reports
        // completion.
        long end = System.currentTimeMillis() + 15000;
        while (!events.contains("complete") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(events.toString(), events.contains("complete"));

        String second = wav("second.wav");
        manager.playVideo(context, second, container, new Recorder(events), false);
        // Read before release so the manager is released whatever the result.
        boolean started = manager.isCurrent(second);
        manager.release();
        assertTrue(started);
    }

    @Test
    public void aReplacedVideoLeavesOnlyTheNewPlayerInTheContainer() throws Exception {
        PlayerManager manager = PlayerManager.getInstance();
        RelativeLayout container = new RelativeLayout(context);
        manager.replaceVideo(context, wav("first.wav"), container, new Recorder(new ArrayList<String>()));
        manager.replaceVideo(context, wav("second.wav"), container, new Recorder(new ArrayList<String>()));
        int children = container.getChildCount();
        manager.release();
        assertEquals(1, children);
    }

    @Test
    public void aDetachedPlayerViewIsReattachedToTheGroup() throws Exception {
        PlayerManager manager = PlayerManager.getInstance();
        RelativeLayout container = new RelativeLayout(context);
        String video = wav("video.wav");
        manager.playVideo(context, video, container, new Recorder(new ArrayList<String>()), false);
        // Taking the view out of the container leaves it without a parent; reattachView must find
        // it by the video's url and add that same instance to the new group.
        View view = container.getChildAt(0);
        container.removeView(view);
        RelativeLayout group = new RelativeLayout(context);
        manager.reattachView(video, group);
        View attached = group.getChildAt(0);
        manager.release();
        assertSame(view, attached);
    }

    private String wav(String name) throws Exception {
        File file = folder.newFile(name);
        int samples = 4000;
        // allocate zero-fills the buffer, so the sample bytes after the header stay silent; WAV
        // headers are little-endian.
        ByteBuffer data = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The sizes follow the WAV header layout: RIFF size 36 + 8000 = 8036, a 16-byte fmt chunk
        // with PCM format 1, one channel, 8000 Hz, byte rate 8000 × 2 = 16000, block align 2 and
        // 16 bits, then a data chunk of 8000 bytes.
        data.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data.array());
        }
        return Uri.fromFile(file).toString();
    }

    /**
     * Adds each callback to the shared list as a string; progress is not recorded, and errors keep
     * their code so the list shows why playback stopped.
     */
    private static final class Recorder implements PlayerCallback {
        private final List<String> events;

        Recorder(List<String> events) {
            this.events = events;
        }

        public void onReady() { events.add("ready"); }
        public void onLoading() { events.add("loading"); }
        public void onStart() { events.add("start"); }
        public void onPause() { events.add("pause"); }
        public void onResume() { events.add("resume"); }
        public void onStop() { events.add("stop"); }
        public void onComplete() { events.add("complete"); }
        public void onError(int code, String message) { events.add("error " + code); }
        public void onProgress(String videoUrl, long position) { }
    }
}

package com.ixtavio.mobad.tt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixtavio.mobad.ad.reward.AdLoadListener;
import com.ixtavio.mobad.factory.DefaultAdFactory;
import com.ixtavio.mobad.server.AdServer;
import com.ixtavio.mobad.service.AdBlocker;
import com.ixtavio.mobad.service.appinfo.ServiceHolder;
import com.ixtavio.mobad.strategy.proto.Channel;
import com.ixtavio.mobad.strategy.proto.ChannelStrategy;

import org.cocos2dx.javascript.Start;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts the SDK as the program does (strategy from the loopback ad server, AdBlocker,
 * DefaultAdFactory) with positions whose strategy names the networks' channels, the SDK's own
 * channel last. That channel answers "no ad", so what loads comes from the named networks.
 */
public final class ChannelFixture {
    public final Context context = RuntimeEnvironment.getApplication();
    public final List<String> events = new CopyOnWriteArrayList<String>();
    public Activity activity;
    private AdServer server;
    private PrintStream console;
    private ByteArrayOutputStream networkLog;

    public static ChannelStrategy channel(Channel channel, String channelPosId, int percent) {
        return new ChannelStrategy.Builder().channel(channel).channelPosId(channelPosId).percent(percent)
                .timeout(5000L).imgWidth(640).imgHeight(360).build();
    }

    public void start(Map<String, List<ChannelStrategy>> positions) throws Exception {
        console = System.out;
        networkLog = new ByteArrayOutputStream();
        final PrintStream shown = console;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                networkLog.write(b);
                shown.write(b);
            }
        }, true));
        Start.Host.installApp();
        server = AdServer.start(positions.keySet().toArray(new String[0]));
        for (Map.Entry<String, List<ChannelStrategy>> position : positions.entrySet()) {
            List<ChannelStrategy> list = new ArrayList<ChannelStrategy>(position.getValue());
            list.add(channel(Channel.UNION, position.getKey(), 0));
            server.channels.put(position.getKey(), list);
        }
        server.adErrorCode = 10003;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdBlocker.init(context, "app-1", false, false, null, new ServiceHolder.ServiceInfo() {
            @Override
            public String getTitle() {
                return "host";
            }

            @Override
            public String getSummary() {
                return "";
            }

            @Override
            public boolean isReady() {
                return true;
            }
        }, () -> true);
        for (final String posId : positions.keySet()) {
            await(() -> AdBlocker.getInstance().getStrategy(posId, true) != null);
        }
        // With the strategy in, the factory gives each network its app id as it starts, not in a
        // later post that could come after a test's first load.
        DefaultAdFactory.getInstance().initSdk(context, "app-1", false);
        idle();
    }

    public void stop() {
        DefaultAdFactory.destroy();
        AdBlocker.release();
        if (server != null) {
            server.stop();
        }
        if (console != null) {
            System.setOut(console);
        }
    }

    /** What the ad networks were asked, as their stand-ins print it. */
    public String networkLog() {
        return networkLog.toString();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main thread until done holds, for at most 30 s. */
    public void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /** Fails unless the events hold these, in this order. */
    public void assertEvents(String... expected) {
        int found = 0;
        for (String event : events) {
            if (found < expected.length && event.equals(expected[found])) {
                found++;
            }
        }
        assertEquals("events " + events, expected.length, found);
    }

    /** The activity's window is shown, as the host's window manager reports it. */
    public void showWindow() {
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        idle();
    }

    /** Puts an ad's view on the activity's screen, as the host does to show it. */
    public void attach(View view) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (view.getParent() == null) {
            content.addView(view);
        }
        idle();
    }

    /** Records a reward video's events. */
    public static final class RewardRecorder implements AdLoadListener {
        private final List<String> events;

        public RewardRecorder(List<String> events) {
            this.events = events;
        }

        @Override
        public void onAdReady() {
            events.add("ready");
        }

        @Override
        public void onAdFailed(int errorCode, String errorMsg) {
            events.add("failed " + errorCode);
        }

        @Override
        public void onAdShow() {
            events.add("show");
        }

        @Override
        public void onAdClick(long time) {
        }

        @Override
        public void onVideoStart() {
        }

        @Override
        public void onVideoComplete() {
            events.add("complete");
        }

        @Override
        public void onVideoError(String msg) {
            events.add("video error");
        }

        @Override
        public void onVideoClosed(long time) {
            events.add("video closed");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onLandingPageOpen() {
        }

        @Override
        public void onAdDismissed() {
            events.add("dismissed");
        }

        @Override
        public void onReward(Object... objects) {
            events.add("reward");
        }
    }
}

/*
 * Drives the SDK's splash through MobAdFactoryImpl against an AdServer started for position
 * splash-1, under Robolectric. It records the listener's callbacks as strings in events. start
 * installs the host app, starts the server, initialises the factory and waits until AdBlocker
 * holds that position's strategy, so each test can load at once; stop shuts down the factory and
 * then the server. loadSplash builds the ad into a given ContainerView and polls isReady while the
 * main looper runs. The tests then read the skip button's countdown text and the order of recorded
 * events.
 */
package com.ixtavio.mobad.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.view.WindowManager;

import com.ixtavio.mobad.ad.AdLogger;
import com.ixtavio.mobad.ad.splash.AdListener;
import com.ixtavio.mobad.ad.splash.AdMaterial;
import com.ixtavio.mobad.ad.splash.AdResult;
import com.ixtavio.mobad.ad.splash.ContainerView;
import com.ixtavio.mobad.factory.MobAdFactoryImpl;
import com.ixtavio.mobad.server.AdServer;
import com.ixtavio.mobad.service.AdBlocker;

import org.cocos2dx.javascript.Start;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The SDK's own splash, from the factory's splash entry: loads, shows in a full-screen activity,
 * counts down and closes when skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list, so iterating it in assertions cannot throw if a callback adds an entry
     * at the same time.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private final MobAdFactoryImpl factory = new MobAdFactoryImpl();
    private AdServer server;

    /** A splash host: full screen, as the splash requires. */
    public static class FullScreenActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Sets FLAG_FULLSCREEN on the window; the second test uses a plain Activity without
            // it, and there the splash loads but is never displayed.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Before
    public void start() throws Exception {
        Start.Host.installApp();
        server = AdServer.start("splash-1");
        factory.initSdkWithListener(context, "app-1", AdLogger.DEFAULT);
        // Blocks until AdBlocker reports a strategy for splash-1, so no test starts a load before
        // the strategy has arrived.
        await(() -> AdBlocker.getInstance().getStrategy("splash-1", true) != null);
    }

    @After
    public void stop() {
        // Shuts down the factory first, then the server it was using.
        factory.destroy(context);
        server.stop();
    }

    /**
     * Polls at most 500 times with a 20 ms sleep, about 10 s, draining the main looper each round
     * so posted callbacks run. When time runs out it returns without failing and leaves the
     * caller's assertions to catch it. The final idle runs anything posted after the last check.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The splash's skip button, found in the activity's content. */
    private static TextView findSkip(View view) {
        // Depth-first search in which the first TextView whose text starts with "Skip" wins,
        // matching countdown labels such as "Skip 5".
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith("Skip")) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findSkip(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no view in the tree matches; the windowed test relies on this.
        return null;
    }

    /** Loads the splash for the activity, in the given container, and lets the load end. */
    private void loadSplash(Activity activity, ContainerView container) throws Exception {
        // The ad is drawn into material.container, so the container must already be the activity's
        // content for findSkip to reach the skip button from android.R.id.content.
        AdMaterial material = new AdMaterial();
        material.container = container;
        AdResult splash = factory.createRewardVideoAd(activity, "splash-1", new AdListener() {
            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                events.add("fail " + errorCode);
            }

            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onDismiss() {
                events.add("dismiss");
            }
        }, material);
        assertNotNull(splash);
        splash.load();
        // The load counts as ended once isReady turns true. If it never does, await gives up after
        // about 10 s and the assertions that follow fail.
        await(splash::isReady);
    }

    @Test
    public void aSplashLoadsShowsAndClosesOnSkip() throws Exception {
        Activity activity = Robolectric.buildActivity(FullScreenActivity.class).setup().get();
        ContainerView container = new ContainerView(activity);
        activity.setContentView(container);
        loadSplash(activity, container);
        TextView skip = findSkip(activity.findViewById(android.R.id.content));
        assertNotNull(skip);
        // The countdown starts at 5. Moving the main looper's clock on by one second turns it into
        // "Skip 4", so the label drops by one each second.
        assertEquals("Skip 5", skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Skip 4", skip.getText().toString());
        // Clicking skip closes the splash, so dismiss is recorded after success and show.
        skip.performClick();

        assertEquals(Arrays.asList("success", "show", "dismiss"), events);
    }

    /** The splash shows only on a full-screen activity: on another it loads but is not shown. */
    @Test
    public void aSplashOnAnActivityNotFullScreenIsNotShown() throws Exception {
        Activity windowed = Robolectric.buildActivity(Activity.class).setup().get();
        ContainerView container = new ContainerView(windowed);
        windowed.setContentView(container);
        loadSplash(windowed, container);

        // Without the full-screen flag no skip button is added to the content.
        assertNull(findSkip(windowed.findViewById(android.R.id.content)));
        // Only success is recorded here: the splash loaded, but neither show nor dismiss arrived.
        assertEquals(Arrays.asList("success"), events);
    }
}

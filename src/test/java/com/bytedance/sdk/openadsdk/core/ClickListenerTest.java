/*
 * Drives ExpressClickListener with a down event, an up event and a click on a plain View.
 * onPreClick is overridden to record the four coordinates into seen. The tests assert those
 * coordinates, and check that an ad with a URL opens it as an ACTION_VIEW intent while an ad
 * without one starts nothing.
 */
package com.bytedance.sdk.openadsdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.click.ExpressClickListener;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ClickListenerTest {
    private Application app;
    /**
     * Set only by onPreClick, so it stays null if no click reaches it.
     */
    private int[] seen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AdSdkManager.init(app);
    }

    private ExpressClickListener listener(AdInfo ad) {
        return new ExpressClickListener(app, ad, "slot-1", 1) {
            @Override
            protected void onPreClick(View view, int downX, int downY, int upX, int upY) {
                seen = new int[]{downX, downY, upX, upY};
            }
        };
    }

    /**
     * Both events share down time t, and the up event comes 50 ms later. The float positions are
     * expected back as ints, so 10f, 20f, 30f and 40f become {10, 20, 30, 40}.
     */
    private static void touch(ExpressClickListener listener, View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y2, 0));
        // Feeding events to onTouch does not perform a click, so onClick is called directly after
        // them.
        listener.onClick(view);
    }

    @Test
    public void aTouchBecomesAClickWithItsCoordinatesAndOpensTheLandingPage() {
        AdInfo ad = new AdInfo();
        ad.setName("ad-1");
        ad.setUrl("http://127.0.0.1/landing");
        View view = new View(app);
        touch(listener(ad), view, 10, 20, 30, 40);
        assertArrayEquals(new int[]{10, 20, 30, 40}, seen);
        // Robolectric records activities started from the application; this call returns and
        // removes the next recorded one.
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/landing", opened.getDataString());
    }

    @Test
    public void anAdWithoutLandingOpensNothing() {
        AdInfo ad = new AdInfo();
        ad.setName("ad-2");
        touch(listener(ad), new View(app), 1, 2, 3, 4);
        assertArrayEquals(new int[]{1, 2, 3, 4}, seen);
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }
}

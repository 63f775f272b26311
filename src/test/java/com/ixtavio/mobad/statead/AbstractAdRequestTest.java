/*
 * Exercises AbstractAdRequest's states and load timeout through an anonymous subclass. Its doLoad
 * reports the load as started but never answers, and its isReady is always false. Errors that
 * reach the listener are collected in errors. Time moves only when the test idles Robolectric's
 * main looper, so the timeout fires only when the test advances that looper. The last test turns
 * to BaseStateAd and checks readiness as seen from inside onSuccess.
 */
package com.ixtavio.mobad.statead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;

import com.ixtavio.mobad.ad.AdInstance;
import com.ixtavio.mobad.ad.splash.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Load timeouts and the state machine of an ad request.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractAdRequestTest {
    private final List<Integer> errors = new ArrayList<Integer>();

    /** A request whose network never answers. */
    private final AbstractAdRequest request = new AbstractAdRequest(new AdInstance.AdStateListener() {
        @Override
        public void onError(int errorCode, String errorMsg) {
            errors.add(errorCode);
        }
    }) {
        @Override
        protected boolean doLoad(String adId) {
            // Returning true presents the load as under way, so nothing but the timeout or an
            // explicit notification can end it.
            return true;
        }

        @Override
        public boolean isReady() {
            return false;
        }
    };

    @Test
    public void aLoadThatDoesNotAnswerInTimeFailsWithMinusOne() {
        request.loadAd("ad-1", 2000);
        assertEquals(Constants.LOADING, request.getState());

        // 2100 ms passes the 2000 ms timeout given to loadAd, so it fires once and the state
        // becomes TIMEOUT.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        assertEquals(Constants.TIMEOUT, request.getState());
        assertEquals(1, errors.size());
        // A timeout reaches the listener as error code -1.
        assertEquals(-1, (int) errors.get(0));
    }

    @Test
    public void anAnswerBeforeTheTimeoutStartsTheAdAndDisarmsTheTimeout() {
        request.loadAd("ad-1", 2000);
        // notifyStarted moves the request to STARTED before the deadline. The 3000 ms that follow
        // pass the deadline, and the empty errors list shows the timeout did not fire.
        request.notifyStarted();

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        assertEquals(Constants.STARTED, request.getState());
        assertEquals(0, errors.size());
    }

    @Test
    public void aDestroyedRequestRefusesToLoad() {
        // cancel puts the request in DESTROYED; the later loadAd leaves it there and reports error
        // 11001 instead of starting.
        request.cancel();
        request.loadAd("ad-1", 2000);

        assertEquals(Constants.DESTROYED, request.getState());
        assertEquals(11001, (int) errors.get(0));
    }

    @Test
    public void anAdReadyWhileItsLoadIsDispatchedIsReadyWhenTheListenerHears() {
        final List<Boolean> ready = new ArrayList<Boolean>();
        // A one-element array lets the anonymous listener reach the ad it belongs to, which is
        // only assigned after the listener is built.
        final BaseStateAd[] ad = new BaseStateAd[1];
        ad[0] = new BaseStateAd(new AdListener() {
            public void onSuccess() { ready.add(ad[0].isAdReady()); }
            public void onFail(int errorCode, String errorMsg) { }
            public void onDismiss() { }
        }) {
            protected boolean canHandle(String slotId) { return false; }
            public int getAdType() { return 0; }
            public View getView() { return null; }
            protected boolean loadAd(String adId) {
                // notifyReady is called inside loadAd, before it returns true. After the main
                // looper idles, onSuccess must already see isAdReady as true.
                notifyReady();
                return true;
            }
        };

        ad[0].loadAd(2000);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ready.size());
        assertTrue(ready.get(0));
    }
}

/*
 * Sends ad requests through the AdLoader singleton to a local AdServer and records the one
 * callback each request gets. The cases are a served ad, an error code in the answer, the pause a
 * position must keep between requests, and an unreachable server. Server fields such as
 * adErrorCode and adDelaySeconds are set before a request to shape its answer.
 */
package com.ixtavio.mobad.cmn.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixtavio.mobad.factory.AdRequestCodec;
import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.util.MaterialPicker;
import com.ixtavio.mobad.server.AdServer;
import com.ixtavio.mobad.service.AdBlocker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    private AdServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records the one answer a request gets. */
    private static final class Result implements AdLoader.LoadCallback {
        /**
         * Set by onSuccess; the fields are read after await, which stops as soon as selection or
         * errorCode is set.
         */
        MaterialPicker.Selection selection;
        Integer errorCode;
        String errorMsg;

        @Override
        public void onSuccess(int modeCode, MaterialPicker.Selection selection) {
            this.selection = selection;
        }

        @Override
        public void onFailure(int errorCode, String errorMsg, AdData data) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        /**
         * Idles the main looper between 25 ms sleeps, up to 200 times (about 5 s), so callbacks
         * posted to the main thread can run; on timeout the fields stay null.
         */
        Result await() throws Exception {
            for (int i = 0; i < 200 && selection == null && errorCode == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Started with pos-a, pos-c and pos-d; the other tests use pos-b and pos-e, which are not
        // among them.
        server = AdServer.start("pos-a", "pos-c", "pos-d");
        AdBlocker.init(context, "app-1", false, false, null, null, null);
    }

    @After
    public void tearDown() {
        server.stop();
        AdBlocker.release();
    }

    private Result request(String posId) throws Exception {
        Result result = new Result();
        // Each request gets a new codec for the context and is awaited before returning, so
        // callers read either a settled answer or nulls after the timeout.
        AdLoader.getInstance().requestAd(context, posId, null, 1, new AdRequestCodec(context), result, AdLoader.MODE_UNSPECIFIED);
        return result.await();
    }

    @Test
    public void requestAdGetsTheServersAdForThePosition() throws Exception {
        Result result = request("pos-a");

        assertNull(result.errorCode);
        assertNotNull(result.selection);
        assertEquals("pos-a", result.selection.itemData.getPosId());
        // The title carries the app id given to AdBlocker.init, which shows the request reached
        // the server with that id.
        assertEquals("Ad for app-1", result.selection.materialData.getTitle());
        assertEquals(context.getPackageName(), result.selection.itemData.getAppPackageName());
        assertEquals(server.url() + "/monitor/expose?posId=pos-a", result.selection.materialData.getExposeUrls().get(0));
    }

    @Test
    public void anErrorCodeInTheAnswerIsALoadFailure() throws Exception {
        // Set before the request, so the server's answer carries this code and the loader reports
        // it through onFailure.
        server.adErrorCode = 10400;

        Result result = request("pos-b");

        assertNull(result.selection);
        assertEquals(Integer.valueOf(10400), result.errorCode);
        assertEquals("no ad for pos-b", result.errorMsg);
    }

    @Test
    public void aPositionAskedAgainWithinItsPauseIsRefused() throws Exception {
        // Makes the server set a 60 s pause on the position; a second request for pos-c inside
        // that pause is refused with 11003, while pos-d, asked next, is still served because the
        // pause is per position.
        server.adDelaySeconds = 60;
        assertNotNull(request("pos-c").selection);

        Result again = request("pos-c");

        assertEquals(Integer.valueOf(11003), again.errorCode);
        assertNotNull(request("pos-d").selection);
    }

    @Test
    public void anUnreachableServerIsALoadFailure() throws Exception {
        // Stopped before the request, so the connection fails and the loader reports -1.
        server.stop();

        Result result = request("pos-e");

        assertEquals(Integer.valueOf(-1), result.errorCode);
    }
}

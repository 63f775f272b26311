/*
 * Runs AdClickHandler against a local AdServer and a recording ClickDispatcher to check which
 * action a click takes for a given material. The cases are opening a deep link, preparing one,
 * falling back to the landing page, downloading on a button click, and launching an installed app.
 * Every ad carries a click monitor url on the local server, so the tests can also see the monitor
 * request go out. Dispatch and monitors can happen after handleClick returns, so the tests poll
 * the recorder and the server for a bounded time instead of asserting at once.
 */
package com.ixtavio.mobad.cmn.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixtavio.mobad.biz.proto.AdInfo;
import com.ixtavio.mobad.biz.proto.MaterialInfo;
import com.ixtavio.mobad.cmn.install.report.ActionType;
import com.ixtavio.mobad.model.callback.PrepareCallback;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.server.AdServer;
import com.ixtavio.mobad.service.AdBlocker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdClickHandlerTest {

    /**
     * Started before each test and stopped after it; its url goes into each ad's click monitor.
     */
    private AdServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records what a click was handed on to; deep links open only when deepLinksOpen is set. */
    private static final class Dispatched implements ClickDispatcher {
        /**
         * A copy-on-write list, so await can iterate while another thread records a call.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        /**
         * What openDeepLink reports back; false by default, which makes the handler treat the deep
         * link as not opened.
         */
        boolean deepLinksOpen;
        /**
         * When set, prepareWithCallback reports success at once; otherwise the callback is not
         * called.
         */
        boolean prepares;

        public boolean openDeepLink(Context c, String url) { calls.add("deeplink " + url); return deepLinksOpen; }
        public void openUrl(Context c, String url) { calls.add("url " + url); }
        public boolean launchApp(Context c, String pkg) { calls.add("launch " + pkg); return true; }
        public boolean invokeCallback(Context c, String data) { calls.add("callback " + data); return true; }
        /**
         * Returns false without recording anything.
         */
        public boolean notifyInstallCallback(Context c, String pkg, String adId, String uri, String extra, String ok, String open) { return false; }
        public void prepare(Context c, String posId, String requestId, String url, String extra) { }
        public void prepareWithCallback(Context c, String posId, String requestId, String url, PrepareCallback cb, String extra) {
            calls.add("prepare " + url);
            if (prepares) {
                cb.onSuccess();
            }
        }
        public void startDownload(Context c, String adId, String url, AdItemData ad, String key, boolean notify, String session, int mode) {
            calls.add("download " + url);
        }

        /**
         * Polls up to 100 times, 25 ms apart (about 2.5 s), and returns the first recorded call
         * starting with prefix, or null if none came.
         */
        String await(String prefix) throws Exception {
            for (int i = 0; i < 100; i++) {
                for (String call : calls) {
                    if (call.startsWith(prefix)) {
                        return call;
                    }
                }
                Thread.sleep(25);
            }
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        // Initialises the ad SDK with app id app-1; tearDown releases it, so each test starts from
        // an uninitialised SDK.
        AdBlocker.init(context, "app-1", false, false, null, null, null);
    }

    @After
    public void tearDown() {
        server.stop();
        AdBlocker.release();
    }

    private AdItemData ad(MaterialInfo.Builder material) {
        // Points the click monitor at the local server, so each monitor the handler sends shows up
        // in server.received().
        material.clickMonitorUrls(Collections.singletonList(server.url() + "/monitor/click?posId=p1"));
        return new AdItemData(new AdInfo.Builder().adId("ad-1").posId("p1").requestId("r1")
                .materials(Collections.singletonList(material.build())).build());
    }

    private void click(Dispatched dispatched, AdItemData ad, ActionType where) {
        // A new handler for every click; only the material and the action type vary between tests,
        // and every other argument is false or null.
        new AdClickHandler(context, "ad-1", dispatched, null).handleClick(ad, false, null, where, null, null, null);
    }

    @Test
    public void aMainClickOpensTheDeepLinkAndSendsTheClickMonitor() throws Exception {
        Dispatched dispatched = new Dispatched();
        dispatched.deepLinksOpen = true;

        click(dispatched, ad(new MaterialInfo.Builder().mainAction(1).deepLinkUrl("adapp://open")), ActionType.MAIN);

        assertEquals("deeplink adapp://open", dispatched.await("deeplink"));
        // Waits up to 2.5 s for the server's first request, which can arrive after the deep link
        // was opened.
        for (int i = 0; i < 100 && server.received().isEmpty(); i++) {
            Thread.sleep(25);
        }
        // Only the prefix is fixed: the handler adds its own parameters after the ad's posId, and
        // anything after those listed here is not checked.
        assertTrue(server.received().get(0), server.received().get(0).startsWith("/monitor/click?posId=p1&category=2&state=5&action=2"));
    }

    @Test
    public void aPreparedDeepLinkSendsTheClickMonitor() throws Exception {
        Dispatched dispatched = new Dispatched();
        dispatched.prepares = true;

        click(dispatched, ad(new MaterialInfo.Builder().mainAction(6).deepLinkUrl("adapp://open")), ActionType.MAIN);

        assertEquals("prepare adapp://open", dispatched.await("prepare"));
        for (int i = 0; i < 100 && server.received().isEmpty(); i++) {
            Thread.sleep(25);
        }
        // anyMatch, because this test only needs some request to reach the click monitor, whatever
        // parameters were added.
        assertTrue(server.received().toString(),
                server.received().stream().anyMatch(url -> url.startsWith("/monitor/click?posId=p1")));
    }

    @Test
    public void aDeepLinkThatDoesNotOpenFallsBackToTheLandingPage() throws Exception {
        // deepLinksOpen is left false, so the deep link fails and the handler must turn to the
        // target url.
        Dispatched dispatched = new Dispatched();

        click(dispatched, ad(new MaterialInfo.Builder().mainAction(1).deepLinkUrl("adapp://open")
                .targetUrl("http://127.0.0.1/landing").urlOpenMode(1)), ActionType.MAIN);

        String url = dispatched.await("url");
        // startsWith, so any parameters the handler adds to the landing url are allowed.
        assertTrue(url, url.startsWith("url http://127.0.0.1/landing"));
    }

    @Test
    public void theButtonsActionIsTakenForAButtonClick() throws Exception {
        Dispatched dispatched = new Dispatched();

        // The main and button actions differ here; with a button click and a package that is not
        // installed, the expected result is a download of the target url.
        click(dispatched, ad(new MaterialInfo.Builder().mainAction(1).buttonAction(3)
                .pkgName("ad.app.notinstalled").targetUrl("http://127.0.0.1/app.apk").urlOpenMode(0)), ActionType.BUTTON);

        String download = dispatched.await("download");
        assertTrue(download, download.startsWith("download http://127.0.0.1/app.apk"));
    }

    @Test
    public void anInstalledAppIsLaunched() throws Exception {
        Dispatched dispatched = new Dispatched();

        // The test app's own package is installed, so an area click with action 4 is expected to
        // launch it.
        click(dispatched, ad(new MaterialInfo.Builder().areaAction(4).pkgName(context.getPackageName())), ActionType.AREA);

        assertEquals("launch " + context.getPackageName(), dispatched.await("launch"));
    }
}

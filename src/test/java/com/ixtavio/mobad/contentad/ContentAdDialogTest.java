/*
 * Checks under Robolectric that a content position loads its page through the factory and that
 * clicks on bound page items report through IContentAdListener and open a WebView dialog. start
 * starts the AdServer, gives content-1 a single MIX strategy, initialises the factory and then
 * polls until AdBlocker holds content-1's strategy. Both tests call load() first. The events list
 * is shared by load's failure callback and itemListener, so load asserts it is still empty before
 * any item events are added. stop closes the latest dialog, then destroys the factory and stops
 * the server.
 */
package com.ixtavio.mobad.contentad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtavio.mobad.ad.content.ContentAd;
import com.ixtavio.mobad.ad.content.ContentAdContainer;
import com.ixtavio.mobad.ad.content.ContentAdView;
import com.ixtavio.mobad.ad.content.ContentItem;
import com.ixtavio.mobad.ad.content.IContentAd;
import com.ixtavio.mobad.ad.content.IContentAdListener;
import com.ixtavio.mobad.ad.AdLogger;
import com.ixtavio.mobad.factory.MobAdFactoryImpl;
import com.ixtavio.mobad.server.AdServer;
import com.ixtavio.mobad.service.AdBlocker;
import com.ixtavio.mobad.strategy.proto.Channel;
import com.ixtavio.mobad.strategy.proto.ChannelStrategy;

import org.cocos2dx.javascript.Start;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Content ads through the factory: a position whose strategy names the content channel gives the
 * content loader, whose page from the server holds articles and the position's ad; a click on a
 * shown item or ad reaches the listener it was given and opens its page in the content dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentAdDialogTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by load's listener while the polling loop reads it; a CopyOnWriteArrayList lets both
     * touch it without extra locking.
     */
    private final List<ContentItem> items = new CopyOnWriteArrayList<ContentItem>();
    /**
     * Assertions compare its toString, so both the order and the count of adds matter.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private final MobAdFactoryImpl factory = new MobAdFactoryImpl();
    private AdServer server;

    @Before
    public void start() throws Exception {
        // feed-1 is served as well so that load can check that a position without the content
        // strategy gets no content loader.
        server = AdServer.start("content-1", "feed-1");
        // Set before the factory is initialised: content-1's only channel is MIX at 100 percent
        // with a 5000 ms timeout.
        server.channels.put("content-1", Collections.singletonList(new ChannelStrategy.Builder().channel(Channel.MIX)
                .channelPosId("content-1").percent(100).timeout(5000L).build()));
        Start.Host.installApp();
        factory.initSdkWithListener(context, "app-1", AdLogger.DEFAULT);
        // Polls at most 500 rounds of 20 ms, about 10 s, idling the main looper each round so
        // posted work runs. Setup does not fail on timeout; later asserts do.
        for (int i = 0; i < 500 && AdBlocker.getInstance().getStrategy("content-1", true) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @After
    public void stop() {
        // the content dialog opens one at a time: the one a test opened is closed
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when the test stopped before any dialog opened.
        if (dialog != null) {
            dialog.dismiss();
            // Runs the work posted by dismiss before the factory is destroyed.
            shadowOf(Looper.getMainLooper()).idle();
        }
        factory.destroy(context);
        server.stop();
    }

    /** Loads the content position's page and gives its items. */
    private List<ContentItem> load() throws Exception {
        ContentAd.ContentAdListener listener = new ContentAd.ContentAdListener() {
            @Override
            public void onAdLoaded(List<ContentItem> loaded) {
                items.addAll(loaded);
            }

            @Override
            public void onAdFailed(int errorCode, String errorMsg) {
                events.add("failed " + errorCode);
            }
        };
        // The same call for feed-1, whose channels were not replaced, must give null.
        assertNull(factory.createNativeAd(context, "feed-1", "news", listener));
        ContentAd ad = factory.createNativeAd(context, "content-1", "news", listener);
        assertTrue(ad instanceof ContentAdLoader);
        ad.load();
        // Stops on the first loaded page or failure, with the same 10 s cap.
        for (int i = 0; i < 500 && items.isEmpty() && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Proves that no onAdFailed arrived; if the wait timed out, items can still be empty and
        // the caller's get fails.
        assertEquals("[]", events.toString());
        assertTrue(server.received().contains("/content"));
        return items;
    }

    /** Records the item's events. */
    private final IContentAdListener itemListener = new IContentAdListener() {
        @Override
        public void onAdExpose() {
            events.add("expose");
        }

        @Override
        public void onAdClick() {
            events.add("click");
        }

        @Override
        public void onAdError(int code, String msg) {
            events.add("error " + code);
        }
    };

    @Test
    public void aContentItemsClickBeforeItShowsIsAnErrorAfterItOpensItsPageAndReachesTheListener() throws Exception {
        // Index 0 is an article item; the other test uses index 1, the ad.
        IContentAd item = (IContentAd) load().get(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentAdContainer container = new ContentAdContainer(activity);
        TextView title = new TextView(activity);
        title.setText(item.getTitle());
        container.addView(title);
        item.setListener(itemListener);
        item.bindView(activity, container, Collections.<View>singletonList(title));
        // The container is not in a window yet, so the click gives error 12001 and no click event.
        title.performClick();
        assertEquals("[error 12001]", events.toString());

        // Attaching the container and dispatching VISIBLE puts the item on screen. The idle runs
        // the work this posts before the second click.
        activity.setContentView(container);
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        title.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The earlier error stays first, and the article reports no expose, unlike the ad item.
        assertEquals("[error 12001, click]", events.toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = Start.Host.find(dialog.getWindow().getDecorView(), WebView.class);
        // The page is the article URL built on the server's base URL from the "news" channel given
        // at load.
        assertEquals(server.url() + "/article/news/1", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theContentPageHoldsTheAdItemWhoseBindingAndClickReachItsListenerAndOpenItsLandingPage() throws Exception {
        List<ContentItem> page = load();
        assertEquals(3, page.size());
        // The fully qualified name picks this package's ContentAd, not the imported
        // listener-owning ContentAd type.
        assertTrue(page.get(1) instanceof com.ixtavio.mobad.contentad.ContentAd);
        IContentAd ad = (IContentAd) page.get(1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentAdView adView = new ContentAdView(activity);
        TextView title = new TextView(activity);
        title.setText(ad.getTitle());
        adView.addView(title);
        ad.setListener(itemListener);
        ad.bindView(activity, adView, Collections.<View>singletonList(title));
        activity.setContentView(adView);
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        title.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Once shown, the ad item reports expose before its click.
        assertEquals("[expose, click]", events.toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView landing = Start.Host.find(dialog.getWindow().getDecorView(), WebView.class);
        assertEquals(server.url() + "/landing/content-1", shadowOf(landing).getLastLoadedUrl());
    }
}

package com.ixtavio.mobad.contentad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixtavio.mobad.ad.content.ContentAd;
import com.ixtavio.mobad.ad.content.ContentItem;
import com.ixtavio.mobad.factory.AdActionDispatcher;
import com.ixtavio.mobad.server.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Content ads: the loader asks the content server for a channel's page and hands on its items.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentAdLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private AdServer server;

    @Before
    public void start() throws Exception {
        server = AdServer.start("content-1");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aLoadHandsOnTheItemsOfTheServersPage() throws Exception {
        new ContentAdLoader(context, "app-1", "content-1", "trace-1", "news", "game", 1, "1.0", new AdActionDispatcher(),
                new ContentAd.ContentAdListener() {
                    @Override
                    public void onAdLoaded(List<ContentItem> items) {
                        events.add("loaded " + items.size());
                    }

                    @Override
                    public void onAdFailed(int errorCode, String errorMsg) {
                        events.add("failed " + errorCode);
                    }
                }).load();
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(Arrays.asList("loaded 2"), events);
        assertEquals(Arrays.asList("/content"), server.received());
    }
}

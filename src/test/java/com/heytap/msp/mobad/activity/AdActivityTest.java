package com.heytap.msp.mobad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtavio.mobad.factory.AdActionDispatcher;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.biz.proto.AdInfo;
import com.ixtavio.mobad.biz.proto.MaterialInfo;

import org.cocos2dx.javascript.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The landing page: a click's dispatcher starts it with the ad, it opens the ad's page in its web
 * view below the tip bar, and the tip bar closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void thePageOpensWithItsTipBarThatCloses() {
        String pageUrl = "https://example.invalid/page";
        AdItemData ad = new AdItemData(new AdInfo.Builder().adId("ad-1").posId("p1").requestId("r1")
                .materials(Collections.singletonList(new MaterialInfo.Builder().landingPageUrl(pageUrl).build())).build());
        // The page's url goes in the third argument, the one the page loads.
        new AdActionDispatcher().startAdActivity(context, "p1", pageUrl, ad, "r1", false, "", 1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);

        Activity page = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View content = page.findViewById(android.R.id.content);
        WebView web = Start.Host.find(content, WebView.class);
        TextView tipBar = Start.Host.find(content, TextView.class);
        assertNotNull(web);
        assertEquals(pageUrl, shadowOf(web).getLastLoadedUrl());
        tipBar.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(page.isFinishing());
    }
}

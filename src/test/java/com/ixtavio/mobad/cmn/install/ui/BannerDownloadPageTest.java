/*
 * Sets up a connected Wi-Fi network, a local AdServer for position banner-1, the initialised ad
 * SDK and a bound DownloadService. It then drives a BannerView shown in a real activity with a
 * real click handler and dispatcher. The first test follows a click through the intent that opens
 * AdActivity, the page it loads, the confirmed download the page asks for, and two package-added
 * broadcasts, of which only the second is the ad's app. The second test closes the banner before
 * any install and checks that a later install callback adds no second close.
 */
package com.ixtavio.mobad.cmn.install.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.heytap.msp.mobad.activity.AdActivity;
import com.ixtavio.mobad.banner.BannerView;
import com.ixtavio.mobad.biz.proto.AdInfo;
import com.ixtavio.mobad.biz.proto.AdResponse;
import com.ixtavio.mobad.biz.proto.MaterialInfo;
import com.ixtavio.mobad.cmn.install.AdClickHandler;
import com.ixtavio.mobad.cmn.report.AdUtils;
import com.ixtavio.mobad.cmn.service.download.AdDownloadClient;
import com.ixtavio.mobad.factory.AdActionDispatcher;
import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.impl.AdConfigProvider;
import com.ixtavio.mobad.model.track.TrackReporter;
import com.ixtavio.mobad.model.util.MaterialPicker;
import com.ixtavio.mobad.server.AdServer;
import com.ixtavio.mobad.service.AdBlocker;
import com.ixtavio.mobad.service.DownloadService;

import org.cocos2dx.javascript.Start;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A banner whose ad is a download: its click opens the ad's page, the download runs from the page,
 * and the install of the app sends its monitor once and closes the banner.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerDownloadPageTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        Start.Host.installApp();
        // Gives the connectivity service an active, connected Wi-Fi network, so the code under
        // test sees the device as online.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        server = AdServer.start("banner-1");
        AdBlocker.init(context, "app-1", false, false, null, null, null);
        // Creates the service and registers its binder with the shadow application, so binding to
        // DownloadService delivers this instance's binder in the same process.
        DownloadService service = Robolectric.setupService(DownloadService.class);
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, DownloadService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        // Resets the download client so tasks from this test do not carry over into the next.
        AdDownloadClient.getInstance(context).resetAll();
        AdBlocker.release();
        server.stop();
    }

    /** Runs the main thread until done holds, for at most 10 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms; the extra idle after the loop runs whatever the last step posted,
        // even when done already held on entry.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AdInfo bannerAd(String pkg, MaterialInfo material) {
        // The expiry is one hour (3 600 000 ms) past now, so the ad is still valid while the test
        // runs.
        return new AdInfo.Builder().adId("ad-banner-1").posId("banner-1").requestId("r1").appPackageName(pkg)
                .expireTime(System.currentTimeMillis() + 3600_000L).materials(Collections.singletonList(material)).build();
    }

    /** Builds the banner with the ad on a host screen; its listener's calls go to events. */
    private static BannerView showBanner(AdInfo ad, List<String> events) {
        // setup moves the host activity through create, start and resume, so the banner is placed
        // on a resumed screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BannerView banner = new BannerView(host, "banner-1", new AdClickHandler(host, "banner-1", new AdActionDispatcher(),
                new TrackReporter(host, new AdConfigProvider())), new BannerView.BannerListener() {
            public void onVisibilityChanged(boolean visible) { }
            public void onAdShown() { events.add("shown"); }
            public void onAdClicked() { events.add("clicked"); }
            public void onAdClosed() { events.add("closed"); }
        });
        // Wraps the ad in a response with code 10000 and lets MaterialPicker choose the selection
        // the banner shows.
        banner.setSelection(MaterialPicker.pickMaterial(new AdData(new AdResponse.Builder().code(10000)
                .ads(Collections.singletonList(ad)).build())));
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(banner.getView());
        return banner;
    }

    @Test
    public void aDownloadClickOpensTheAdsPageWhoseDownloadedAppsInstallClosesTheBanner() throws Exception {
        String pkg = "ad.app.banner";
        String apk = server.url() + "/download/" + pkg + ".apk";
        MaterialInfo material = new MaterialInfo.Builder().type(1).creativeType(3).pkgName(pkg).mainAction(3)
                .targetUrl(apk).urlOpenMode(0)
                .installUrls(Collections.singletonList(server.url() + "/monitor/install?posId=banner-1")).build();
        AdInfo ad = bannerAd(pkg, material);
        List<String> events = new CopyOnWriteArrayList<>();
        BannerView banner = showBanner(ad, events);

        Start.Host.find(banner.getView(), ImageView.class).performClick();
        // The click is handled asynchronously, so wait until some activity start has been recorded
        // before reading it.
        await(() -> shadowOf(context).peekNextStartedActivity() != null);
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        // The ad is passed as an AdItemData extra; the test looks for any value with the ad's id
        // rather than relying on a key name.
        assertTrue(extras.keySet().stream().anyMatch(key -> extras.get(key) instanceof AdItemData
                && "ad-banner-1".equals(((AdItemData) extras.get(key)).getAdId())));
        // Builds the page from the very intent the click produced, so it reads the same extras.
        AdActivity page = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = Start.Host.find(page.findViewById(android.R.id.content), WebView.class);
        // The page's WebView is expected to load the download url itself; startsWith allows added
        // parameters.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(apk));

        // What the page's content asks of it: download the app; the page asks the user first.
        page.onAction("dl-banner-1", pkg, apk, null, 1);
        // Accepting the confirmation is what lets the download start, whose request the server
        // then records.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> server.received().contains("/download/" + pkg + ".apk"));
        // An install of another package must not count: the banner keeps its content and no close
        // event is added.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:other.app")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("shown", "clicked"), events);
        assertTrue(((ViewGroup) banner.getView()).getChildCount() > 0);
        // Registering the package before the broadcast makes the app appear installed to any code
        // that checks the package manager.
        PackageInfo installed = new PackageInfo();
        installed.packageName = pkg;
        shadowOf(context.getPackageManager()).installPackage(installed);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        await(() -> events.contains("closed") && server.received().contains("/monitor/install?posId=banner-1"));

        assertTrue(server.received().contains("/download/" + pkg + ".apk"));
        // Two package-added broadcasts arrived, yet the install monitor must have gone out exactly
        // once.
        assertEquals(1, Collections.frequency(server.received(), "/monitor/install?posId=banner-1"));
        // The banner's install listener is the one AdUtils holds as its install record.
        assertSame(banner.installListener, AdUtils.getInstallRecord());
        assertEquals(List.of("shown", "clicked", "closed"), events);
        // Closing empties the banner's view.
        assertEquals(0, ((ViewGroup) banner.getView()).getChildCount());
    }

    @Test
    public void anInstallAfterTheBannerWasClosedDoesNotCloseItAgain() {
        String pkg = "ad.app.banner";
        MaterialInfo material = new MaterialInfo.Builder().type(1).creativeType(3).pkgName(pkg).mainAction(3)
                .targetUrl(server.url() + "/download/" + pkg + ".apk").urlOpenMode(0).build();
        AdInfo ad = bannerAd(pkg, material);
        List<String> events = new CopyOnWriteArrayList<>();
        BannerView banner = showBanner(ad, events);

        // Clicking the banner's text view closes it here without a click event, as the final
        // assertion shows.
        Start.Host.find(banner.getView(), TextView.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Calls the install listener directly, with a null first argument, as if the ad's app were
        // installed after the close.
        banner.installListener.onInstalled(null, pkg);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("shown", "closed"), events);
    }
}

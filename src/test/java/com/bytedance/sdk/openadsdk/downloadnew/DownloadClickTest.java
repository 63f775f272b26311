package com.bytedance.sdk.openadsdk.downloadnew;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.core.click.ExpressClickListener;
import com.bytedance.sdk.openadsdk.core.model.AdDownloadInfo;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.ss.android.socialbase.downloader.downloader.DownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/** A click on a TT download ad goes through the app-download layer to its download engine. */
@RunWith(RobolectricTestRunner.class)
public class DownloadClickTest {

    @Test
    public void clickOnADownloadAdReachesTheDownloadEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AtomicInteger fetched = new AtomicInteger();
        byte[] apk = new byte[20_000];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            fetched.incrementAndGet();
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(apk);
            }
        });
        server.start();
        try {
            AdSdkManager.init(app);
            AdInfo ad = new AdInfo();
            ad.setName("7001");
            AdDownloadInfo download = new AdDownloadInfo();
            download.setDownloadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk");
            download.setPackageName("com.example.game");
            ad.setDownloadInfo(download);
            ExpressClickListener listener = new ExpressClickListener(app, ad, "slot-1", 1) {
                @Override
                protected void onPreClick(View view, int downX, int downY, int upX, int upY) {
                }
            };
            View view = new View(app);
            long t = SystemClock.uptimeMillis();
            listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            listener.onTouch(view, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            listener.onClick(view);

            long end = System.currentTimeMillis() + 10_000;
            while (fetched.get() == 0 && System.currentTimeMillis() < end) {
                Intent started;
                while ((started = shadowOf(app).getNextStartedService()) != null) {
                    if (DownloadService.class.getName().equals(started.getComponent().getClassName())) {
                        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
                    }
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(fetched.get() > 0);
        } finally {
            server.stop(0);
        }
    }
}

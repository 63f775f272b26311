/*
 * Checks that SdkFacade.init asks each configured settings host exactly once. A loopback HTTPS
 * origin answers "/" with status 500. The library's request queue is replaced by an OkHttp adapter
 * that trusts only the origin's own certificate, and the config provider lists that origin twice.
 * After init, the origin must record exactly two GET requests, each carrying the app id and
 * channel values in its query.
 */
package com.bytedance.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.location.Address;

import com.bytedance.sdk.core.net.Header;
import com.bytedance.sdk.core.net.HttpResponse;
import com.bytedance.sdk.core.settings.SettingsConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

@RunWith(RobolectricTestRunner.class)
public class SdkFacadeTest {
    private LoopbackOrigin origin;

    @After
    public void tearDown() {
        origin.close();
        // The queue is set through a static setter, so clearing it keeps a later test from reusing
        // a client aimed at the closed origin.
        SdkFacade.setRequestQueue(null);
    }

    @Test
    public void initFetchesSettingsFromEachConfiguredHostInTurn() throws Exception {
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
        HandshakeCertificates serverTls = new HandshakeCertificates.Builder().heldCertificate(cert).build();
        // Only this certificate is added as trusted, so the client accepts the test origin and no
        // other server.
        HandshakeCertificates clientTls = new HandshakeCertificates.Builder()
                .addTrustedCertificate(cert.certificate()).build();
        origin = new LoopbackOrigin(serverTls.sslContext());
        origin.serve("/", 500, "down".getBytes(), "text/plain", 0);
        // The app hands the library an HTTP client of its own; this one trusts the test origin.
        OkHttpClient http = new OkHttpClient.Builder()
                .sslSocketFactory(clientTls.sslSocketFactory(), clientTls.trustManager()).build();
        // Each header name is copied with response.header(name), which yields only the last value,
        // so a header sent twice reaches HttpResponse once. OkHttp reports contentLength as -1
        // when the origin sends no length.
        SdkFacade.setRequestQueue((request, headers, timeoutMs) -> {
            Response response = http.newCall(new Request.Builder().url(request.getUrl()).build()).execute();
            List<Header> list = new ArrayList<>();
            for (String name : response.headers().names()) {
                list.add(new Header(name, response.header(name)));
            }
            return new HttpResponse(response.code(), list, response.body().contentLength(), response.body().byteStream());
        });
        final String host = origin.hostPort();
        SdkFacade.setConfigProvider(new SettingsConfig() {
            public Address getAddress(Context context) { return null; }
            public String getAppId() { return "app-1"; }
            public String getDeviceId() { return "dev-9"; }
            public String getChannel() { return "ch-3"; }
            public String getVersionName() { return "1.0"; }
            public int getVersionCode() { return 10; }
            public String[] getHosts() { return new String[]{host, host}; }
        });
        Application app = RuntimeEnvironment.getApplication();

        SdkFacade.init(app, app, false);

        RequestLibraryTest.await(() -> origin.requests.size() >= 2);
        // The pause gives a third request time to arrive, so the equality below fails if any host
        // is asked more than once.
        Thread.sleep(300);
        assertEquals(2, origin.requests.size());
        for (String request : origin.requests) {
            assertTrue(request, request.startsWith("GET /") && request.contains("=app-1") && request.contains("=ch-3"));
        }
    }
}

/*
 * Runs the preload update manager against a loopback HTTPS server and checks what it writes under
 * a fresh temp root in each test. startServer reorders the security providers and installs a trust
 * store holding the server's self-signed certificate through the javax.net.ssl system properties.
 * It also routes POST / by body: bodies containing deployments are recorded as checks and answered
 * with checkAnswer, and all others are recorded as uploads. Each test sets checkAnswer, serves
 * package bytes through offer, and runs update, which blocks until the listener's onFinish; it
 * then inspects files, recorder events, server request counts or the offline readers. The server,
 * the answer and the recorded lists are static and shared, so setUp clears the lists and each test
 * sets its own answer before updating.
 */
package com.bytedance.sdk.openadsdk.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;
import android.webkit.WebResourceResponse;

import com.bytedance.sdk.core.LoopbackOrigin;
import com.bytedance.sdk.openadsdk.preload.falconx.cache.OfflineResourceLoader;
import com.bytedance.sdk.openadsdk.preload.falconx.webresource.WebResponseFactory;
import com.bytedance.sdk.openadsdk.preload.geckox.GeckoConfig;
import com.bytedance.sdk.openadsdk.preload.geckox.UpdateManager;
import com.bytedance.sdk.openadsdk.preload.geckox.listener.UpdateListener;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.resource.OfflineResourceManager;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.StatisticListener;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.internal.tls.OkHostnameVerifier;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Update passes against a loopback update server (https, as the framework asks) over a temp root.
 */
@RunWith(RobolectricTestRunner.class)
public class PreloadUpdateTest {
    /**
     * Shared by every test in the class; started once in startServer and closed in stopServer.
     */
    private static LoopbackOrigin server;
    /**
     * The body returned to the next check request; it is set on the test thread and read on the
     * server thread, hence atomic.
     */
    private static final AtomicReference<String> checkAnswer = new AtomicReference<>();
    /**
     * Bodies appended on the server thread and read by the tests, so both lists are synchronized.
     */
    private static final List<String> checks = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
    /**
     * System properties changed for the whole class; oldTrust holds their earlier values at the
     * same index so stopServer can restore or clear each one.
     */
    private static final String[] TRUST = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
            "javax.net.ssl.trustStoreType"};
    private static final String[] oldTrust = new String[TRUST.length];
    /**
     * A new temp directory for each test, passed to the manager as its root.
     */
    private File root;

    @BeforeClass
    public static void startServer() throws Exception {
        // The JDK's TLS server sets itself up with the JDK's own providers, ahead of the ones the
        // test runtime adds.
        Provider[] providers = Security.getProviders();
        // Removes every provider, then adds back all but those whose name contains conscrypt.
        for (Provider provider : providers) {
            Security.removeProvider(provider.getName());
        }
        for (Provider provider : providers) {
            if (!provider.getName().toLowerCase().contains("conscrypt")) {
                Security.addProvider(provider);
            }
        }
        // These lookups run while the filtered list is in force; their results are discarded, and
        // only the setup they trigger matters.
        SSLContext.getInstance("TLS").getClass();
        SSLContext jdk = SSLContext.getInstance("TLSv1.2");
        jdk.init(null, null, null);
        jdk.createSSLEngine();
        // Puts the full original provider list back in its original order.
        for (Provider provider : providers) {
            Security.removeProvider(provider.getName());
        }
        for (Provider provider : providers) {
            Security.addProvider(provider);
        }
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
        // An empty PKCS12 store holding the certificate as its only trusted entry, written to a
        // temp file with the password test.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("loopback", cert.certificate());
        File store = File.createTempFile("trust", ".p12");
        try (FileOutputStream out = new FileOutputStream(store)) {
            trust.store(out, "test".toCharArray());
        }
        // The device's trust and host checks, with the loopback server's certificate trusted.
        String[] values = {store.getPath(), "test", "PKCS12"};
        // Saves each old value before overwriting it; TRUST and values are matched by index.
        for (int i = 0; i < TRUST.length; i++) {
            oldTrust[i] = System.getProperty(TRUST[i]);
            System.setProperty(TRUST[i], values[i]);
        }
        // Sets the process-wide default hostname verifier used by every HttpsURLConnection.
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        // The server presents the same certificate that the trust store holds.
        server = new LoopbackOrigin(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslContext());
        // A check request gets the current checkAnswer, and any other POST to / is kept as an
        // upload and answered with an empty JSON object.
        server.post("/", body -> {
            if (body.contains("\"deployments\"")) {
                checks.add(body);
                return checkAnswer.get();
            }
            uploads.add(body);
            return "{}";
        });
    }

    @AfterClass
    public static void stopServer() {
        server.close();
        for (int i = 0; i < TRUST.length; i++) {
            // A property that was unset before the class ran is cleared, since System.setProperty
            // rejects a null value.
            if (oldTrust[i] == null) {
                System.clearProperty(TRUST[i]);
            } else {
                System.setProperty(TRUST[i], oldTrust[i]);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        root = Files.createTempDirectory("gecko").toFile();
        // The lists are static, so without clearing them a test would see the previous test's
        // requests.
        checks.clear();
        uploads.clear();
    }

    /**
     * Builds an in-memory zip from alternating name and text arguments; an odd count throws
     * ArrayIndexOutOfBoundsException. For example, zip("a.txt", "one") gives one entry a.txt
     * holding the UTF-8 bytes of one.
     */
    static byte[] zip(String... nameAndText) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < nameAndText.length; i += 2) {
                zip.putNextEntry(new ZipEntry(nameAndText[i]));
                zip.write(nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Returns lowercase hex, two digits per byte and 32 in all; a negative byte such as -1 formats
     * as ff, not with a minus sign.
     */
    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Serves the bytes at /pkg/name and describes them as a package JSON.
     */
    static String offer(String name, byte[] data, String md5) {
        // The served path and the advertised URL match, and length is the real byte count, but md5
        // is taken as given, so a test can advertise a digest other than the content's.
        server.serve("/pkg/" + name, 200, data, "application/octet-stream", 0);
        return "{\"id\":7,\"urlList\":[\"" + server.url("/pkg/" + name) + "\"],\"md5\":\"" + md5
                + "\",\"length\":" + data.length + "}";
    }

    /**
     * Sets the check answer to status 0 with one ak1 entry for channel at version; fullPackage and
     * patch are added only when they are non-null. For example, answer("c1", 2, full, null) gives
     * a c1 entry at version 2 with only fullPackage.
     */
    static void answer(String channel, long version, String full, String patch) {
        checkAnswer.set("{\"status\":0,\"data\":{\"packages\":{\"ak1\":[{\"channel\":\"" + channel + "\",\"version\":"
                + version + (full == null ? "" : ",\"fullPackage\":" + full)
                + (patch == null ? "" : ",\"patch\":" + patch) + "}]}}}");
    }

    GeckoConfig.Builder config() {
        return new GeckoConfig.Builder(RuntimeEnvironment.getApplication())
                .setChannels("ak1").setPreloadChannels("ak1").setTimeout(7)
                .setAppVersion("127.0.0.1:" + server.url("/").split(":")[2].replace("/", ""))
                .setAppKey("key").setRootDir(root).setHost("test");
    }

    /**
     * onComplete keeps the package map from the check, onDownloadSuccess appends success lines and
     * onSuccess appends busy lines to events, and onFinish releases the latch that update waits
     * on.
     */
    static class Recorder extends UpdateListener {
        final CountDownLatch finished = new CountDownLatch(1);
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Written by a callback thread and read by the test thread after the latch, so it is
         * volatile for visibility.
         */
        volatile Map<String, List<UpdatePackage>> offered;

        @Override
        public void onComplete(Map<String, List<Pair<String, Long>>> map, Map<String, List<UpdatePackage>> packageMap) {
            offered = packageMap;
        }

        @Override
        public void onDownloadSuccess(UpdatePackage updatePackage) {
            events.add("success " + updatePackage.getChannel() + "@" + updatePackage.getVersion());
        }

        @Override
        public void onSuccess(String channel) {
            events.add("busy " + channel);
        }

        @Override
        public void onFinish() {
            finished.countDown();
        }
    }

    /**
     * Starts an update for group with the two middle arguments null and waits up to 20 seconds for
     * onFinish; a timeout fails the assertion.
     */
    Recorder update(GeckoConfig config) throws Exception {
        Recorder recorder = new Recorder();
        UpdateManager.create(config).update("group", null, null, recorder);
        assertTrue(recorder.finished.await(20, TimeUnit.SECONDS));
        return recorder;
    }

    String read(String path) throws Exception {
        // A fresh manager for each read; the stream is closed first by try-with-resources, then
        // the finally block closes the manager even if opening or reading throws.
        OfflineResourceManager manager = new OfflineResourceManager(RuntimeEnvironment.getApplication(), "ak1", root);
        try (InputStream in = manager.openResource(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            manager.close();
        }
    }

    static void awaitGone(File file) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about 2 seconds, and returns either way; callers assert
        // afterwards.
        for (int i = 0; i < 100 && file.exists(); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void checkListsInstalledVersionsAndNamesPackagesToFetch() throws Exception {
        // An installed-looking directory ak1/old/3, which the check body is expected to report
        // under local with localVersion 3.
        new File(root, "ak1/old/3").mkdirs();
        byte[] pkg = zip("index.html", "<p>hi</p>");
        answer("c1", 2, offer("c1-2.zip", pkg, md5(pkg)), null);

        Recorder recorder = update(config().build());

        // Only the first check request is inspected.
        JSONObject local = new JSONObject(checks.get(0)).getJSONObject("local").getJSONObject("ak1");
        assertEquals(3, local.getJSONObject("old").getLong("localVersion"));
        assertEquals("c1", recorder.offered.get("ak1").get(0).getChannel());
    }

    @Test
    public void fullPackageIsVerifiedUnpackedActivatedAndTheOldVersionCleaned() throws Exception {
        byte[] v1 = zip("index.html", "one");
        answer("c1", 1, offer("c1-1.zip", v1, md5(v1)), null);
        assertEquals(Collections.singletonList("success c1@1"), update(config().build()).events);
        // The path names the channel without a version; the test expects it to resolve to the
        // version just installed.
        assertEquals("one", read("c1/index.html"));

        byte[] v2 = zip("index.html", "two", "js/app.js", "x()");
        answer("c1", 2, offer("c1-2.zip", v2, md5(v2)), null);
        update(config().build());
        assertEquals("two", read("c1/index.html"));
        assertEquals("x()", read("c1/js/app.js"));
        // The old version may be removed after update returns, so the test polls before asserting.
        awaitGone(new File(root, "ak1/c1/1"));
        assertFalse(new File(root, "ak1/c1/1").exists());
    }

    @Test
    public void packageWithAWrongMd5IsNotActivated() throws Exception {
        byte[] v1 = zip("index.html", "one");
        answer("c1", 1, offer("c1-bad.zip", v1, "00000000000000000000000000000000"), null);
        assertTrue(update(config().build()).events.isEmpty());
        assertFalse(new File(root, "ak1/c1/1").exists());
    }

    @Test
    public void patchIsAppliedOverTheInstalledVersionAndABadPatchFallsBackToTheFullPackage() throws Exception {
        byte[] v1 = zip("a.txt", "one", "b.txt", "bee");
        answer("c2", 1, offer("c2-1.zip", v1, md5(v1)), null);
        update(config().build());

        // The patch zip holds only the changed a.txt; v2 is the full result, with b.txt unchanged.
        byte[] patch = zip("a.txt", "two");
        byte[] v2 = zip("a.txt", "two", "b.txt", "bee");
        answer("c2", 2, offer("c2-2.zip", v2, md5(v2)), offer("c2-1-2.patch", patch, md5(patch)));
        update(config().build());
        assertEquals("two", read("c2/a.txt"));
        assertEquals("bee", read("c2/b.txt"));
        // Zero requests for the full v2 zip show that the patch alone produced version 2 with both
        // files.
        assertEquals(0, server.count("/pkg/c2-2.zip"));

        byte[] v3 = zip("a.txt", "three");
        // The patch is advertised with a fixed digest rather than md5(patch); the test expects one
        // fetch of the patch, then one of the full v3 zip, whose content is what ends up active.
        answer("c2", 3, offer("c2-3.zip", v3, md5(v3)), offer("c2-2-3.patch", patch, "ffffffffffffffffffffffffffffffff"));
        update(config().build());
        assertEquals("three", read("c2/a.txt"));
        assertEquals(1, server.count("/pkg/c2-2-3.patch"));
        assertEquals(1, server.count("/pkg/c2-3.zip"));
    }

    @Test
    public void activatedFileBecomesAWebResponseAndAMissingFileFallsBack() throws Exception {
        byte[] v1 = zip("page.html", "<b>offline</b>");
        answer("c3", 1, offer("c3-1.zip", v1, md5(v1)), null);
        update(config().build());

        // A loader over the same context, key and root reads the active c3 files without an update
        // manager.
        OfflineResourceLoader loader = new OfflineResourceLoader(RuntimeEnvironment.getApplication(), "ak1", root);
        assertTrue(loader.hasEntry("c3/page.html"));
        WebResourceResponse response = WebResponseFactory.toWebResponse(loader.openStream("c3/page.html"),
                Collections.singletonMap("Content-Type", "text/html"));
        assertEquals("<b>offline</b>", new String(response.getData().readAllBytes(), StandardCharsets.UTF_8));
        assertFalse(loader.hasEntry("c3/missing.html"));
        // A null stream gives a null response rather than an empty one.
        assertNull(WebResponseFactory.toWebResponse(null, null));
        loader.close();
    }

    @Test
    public void aVersionBeingReadIsKeptUntilTheReaderCloses() throws Exception {
        byte[] v1 = zip("index.html", "one");
        answer("c4", 1, offer("c4-1.zip", v1, md5(v1)), null);
        update(config().build());
        // This reader stays open across the next update; it opens and closes one resource of
        // version 1 before that update runs.
        OfflineResourceManager reader = new OfflineResourceManager(RuntimeEnvironment.getApplication(), "ak1", root);
        reader.openResource("c4/index.html").close();

        byte[] v2 = zip("index.html", "two");
        answer("c4", 2, offer("c4-2.zip", v2, md5(v2)), null);
        update(config().build());
        // A fixed 200 ms for any clean-up to run; version 1 must still exist afterwards while the
        // reader is open.
        Thread.sleep(200);
        assertTrue(new File(root, "ak1/c4/1").exists());

        // Once the reader is closed, the old version is expected to go and version 2 to be read.
        reader.close();
        awaitGone(new File(root, "ak1/c4/1"));
        assertFalse(new File(root, "ak1/c4/1").exists());
        assertEquals("two", read("c4/index.html"));
    }

    @Test
    public void secondUpdateOfAChannelInProgressLeavesItAlone() throws Exception {
        // 20,000 random letters from seed 5, the same bytes on every run, so the zip stays large.
        char[] noise = new char[20_000];
        java.util.Random random = new java.util.Random(5);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = (char) ('a' + random.nextInt(26));
        }
        byte[] v1 = zip("index.html", "slow", "big.txt", new String(noise));
        server.serve("/pkg/c5-1.zip", 200, v1, "application/octet-stream", 150);
        answer("c5", 1, "{\"id\":7,\"urlList\":[\"" + server.url("/pkg/c5-1.zip") + "\"],\"md5\":\"" + md5(v1)
                + "\",\"length\":" + v1.length + "}", null);
        Recorder first = new Recorder();
        // The first update is started without waiting; the loop then waits up to about 2 seconds
        // for its package request to reach the server.
        UpdateManager.create(config().build()).update("group", null, null, first);
        for (int i = 0; i < 100 && server.count("/pkg/c5-1.zip") == 0; i++) {
            Thread.sleep(20);
        }

        // A second pass while the first is still running: its only event must be busy c5, and the
        // server must still see one request for the zip.
        Recorder second = update(config().build());

        assertEquals(Collections.singletonList("busy c5"), second.events);
        assertTrue(first.finished.await(20, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList("success c5@1"), first.events);
        assertEquals(1, server.count("/pkg/c5-1.zip"));
    }

    @Test
    public void statisticsAreStoredAndUploaded() throws Exception {
        // A stale directory that the answer's universal strategy names as gone with type 3; the
        // test expects all of ak1/gone to be removed.
        new File(root, "ak1/gone/4").mkdirs();
        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        // Events from the statistic listener are collected next to the uploads the server records.
        GeckoConfig config = config().setStatisticConfig(new StatisticListener() {
            @Override
            public void onEvent(String category, JSONObject json) {
                events.add(json.toString());
            }
        }).build();
        byte[] v1 = zip("index.html", "one");
        String c6 = offer("c6-1.zip", v1, md5(v1));
        checkAnswer.set("{\"status\":0,\"data\":{\"packages\":{\"ak1\":[{\"channel\":\"c6\",\"version\":1,"
                + "\"fullPackage\":" + c6 + "}]},\"universalStrategies\":{\"ak1\":{\"files\":"
                + "[{\"name\":\"gone\",\"type\":3}]}}}}");
        update(config);
        awaitGone(new File(root, "ak1/gone"));
        assertFalse(new File(root, "ak1/gone").exists());
        // A short pause before the second pass, which the test expects to send what the first pass
        // stored.
        Thread.sleep(100);
        // Nothing new: what is still stored goes out now.
        checkAnswer.set("{\"status\":2000}");
        update(config);

        // Polls up to 250 times at 20 ms, about 5 seconds, until both the uploads and the listener
        // events mention c6; the asserts run either way.
        for (int i = 0; i < 250; i++) {
            if (String.join("", uploads).contains("\"c6\"") && String.join("", events).contains("c6")) {
                break;
            }
            Thread.sleep(20);
        }
        String upload = String.join("\n", uploads);
        String monitored = String.join("\n", events);
        // The stored clean-up record goes out with the next upload, whichever comes first.
        assertTrue(upload + monitored, (upload + monitored).contains("gone"));
        // The upload must name c6 as a quoted JSON string, while the listener events only need to
        // contain the text.
        assertTrue(upload, upload.contains("\"c6\""));
        assertTrue(monitored, monitored.contains("c6"));
    }
}

/*
 * Checks that RequestStatisticManager stores each reported event, uploads stored events as a JSON
 * array to a local /stat endpoint, and deletes them only after a successful answer. The endpoint
 * is passed in through the StatisticUploader.PROPERTY system property before the manager is
 * initialised. The status the server returns is switched through the volatile answer field. Row
 * counts are read directly from StatisticManager's database helper.
 */
package com.ixtavio.cmn.biz.requeststatistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixtavio.cmn.biz.requeststatistic.a.StatisticManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RequestStatisticTest {
    private HttpServer server;
    private final List<String> uploads = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the test thread sets it while the server's handler thread reads it for each
     * upload.
     */
    private volatile int answer = 200;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/stat", exchange -> {
            // Every upload body is kept so its JSON can be checked after the upload has finished.
            uploads.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(answer, -1);
            exchange.close();
        });
        server.start();
        // Set before init so the manager sends to this server; stopServer clears it again.
        System.setProperty(StatisticUploader.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/stat");
        RequestStatisticManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        System.clearProperty(StatisticUploader.PROPERTY);
        server.stop(0);
    }

    @Test
    public void reportedEventIsStoredUploadedAndThenDeleted() throws Exception {
        report("cfg", 200);
        // Waits for both the upload and the delete, since the row is removed only after the server
        // has answered.
        waitFor(() -> !uploads.isEmpty() && rows() == 0);
        JSONArray batch = new JSONArray(uploads.get(0));
        assertEquals(1, batch.length());
        assertEquals("cfg", batch.getJSONObject(0).getString("name"));
        assertEquals(0, rows());
    }

    @Test
    public void failedUploadKeepsTheRowForTheNextBatch() throws Exception {
        // With 503 the upload is made but the row stays. The 300 ms sleep gives a late delete time
        // to show up before the count is checked.
        answer = 503;
        report("cfg", 503);
        waitFor(() -> !uploads.isEmpty());
        Thread.sleep(300);
        assertEquals(1, rows());

        answer = 200;
        report("cfg2", 200);
        waitFor(() -> uploads.size() >= 2 && rows() == 0);
        // The second batch carries both events, the one kept from the failed upload and the new
        // one, so its length is 2.
        assertEquals(2, new JSONArray(uploads.get(uploads.size() - 1)).length());
    }

    private static void report(String name, long code) {
        // Only events older than a minute are uploaded, so these are dated two minutes back.
        RequestStatisticManager.getInstance().report(new StatisticEvent.Builder(name, "wifi", code, 12, 10, "0")
                .setCurrentTime(System.currentTimeMillis() - 120000).build());
    }

    private static int rows() {
        // The range from 0 to Long.MAX_VALUE covers every stored record.
        return StatisticManager.getInstance().dbHelper.queryRecords(0, Long.MAX_VALUE).size();
    }

    private interface Condition {
        boolean holds();
    }

    /**
     * Polls every 20 ms for up to 10 s, then asserts the condition, so a timeout fails the test
     * here.
     */
    private static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.holds());
    }
}

/*
 * Runs on a background executor to wipe stored download data. It builds a list of two names
 * decoded from the shared table, initialises DownloadTaskRegistry with the application context,
 * and passes the list to clearDownloadData. Any exception is printed and swallowed, so a failure
 * does not escape to the executor thread.
 */
package com.ss.android.socialbase.appdownloader;

import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;

import java.util.ArrayList;
import java.util.List;

final class ClearTasksRunnable implements Runnable {
    // XOR-encoded string table, decoded by decode(start, end, key)
    private static short[] encodedStrings = {-19573, -19558, -19558, -19578, -19581, -19575, -19573, -19554, -19581, -19579, -19580,
            -19515, -19556, -19580, -19570, -19516, -19573, -19580, -19570, -19560, -19579, -19581, -19570, -19516,
            -19558, -19573, -19575, -19583, -19573, -19571, -19569, -19513, -19573, -19560, -19575, -19582, -19581,
            -19556, -19569, -24035, -24039, -24035, -24043, -24017, -24060, -24055, -24064, -24043, -24017, -24064,
            -24036, -24059, -24041, -24039, -24034};

    final DownloadHandlerService service;

    ClearTasksRunnable(DownloadHandlerService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            List<String> names = new ArrayList<String>();
            // Each slice yields one name with its own key: 0 to 39 gives a 39-character string and
            // 39 to 55 a 16-character one. The end index must not pass the table length.
            names.add(decode(0, 39, -19478));
            names.add(decode(39, 55, -23952));
            DownloadTaskRegistry.init(DownloadCenter.getAppContext());
            DownloadTaskRegistry.clearDownloadData(names);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }
}

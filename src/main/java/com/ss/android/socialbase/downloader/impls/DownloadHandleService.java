/*
 * Runs as a started, unbound Android service that initializes the download center when created and
 * reacts to start commands by their action string. Each command's action and its integer extra key
 * are matched against names decoded at runtime from the class's XOR table. When the extra is
 * nonzero, one action clears the stored data for that id and starts the storage service. Another
 * shuts the download center down. Every path returns START_NOT_STICKY.
 */
package com.ss.android.socialbase.downloader.impls;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadDispatcher;
import com.ss.android.socialbase.downloader.downloader.DownloadStorage;

public class DownloadHandleService extends Service {
    /**
     * XOR-encoded character table; each string is a contiguous slice from start up to end, XORed
     * with its own key by decode.
     */
    private static short[] encodedChars = {-6705, -6702, -6690, -6696, -6709, -6667, -6706, -6715, -6691, -6716, -6714, -6715, -6709, -6706, -6667, -6717, -6706, -2241, -2253, -2255, -2190, -2257, -2257, -2190, -2243, -2254, -2248, -2258, -2253, -2251, -2248, -2190, -2248, -2253, -2261, -2254, -2256, -2253, -2243, -2248, -2247, -2258, -2190, -2243, -2241, -2264, -2251, -2253, -2254, -2190, -2280, -2285, -2293, -2286, -2288, -2285, -2275, -2280, -2301, -2293, -2275, -2281, -2279, -2295, -2292, -4741, -4745, -4747, -4810, -4757, -4757, -4810, -4743, -4746, -4740, -4758, -4745, -4751, -4740, -4810, -4740, -4745, -4753, -4746, -4748, -4745, -4743, -4740, -4739, -4758, -4810, -4743, -4741, -4756, -4751, -4745, -4746, -4810, -4792, -4790, -4777, -4773, -4771, -4789, -4789, -4793, -4778, -4777, -4788, -4783, -4770, -4799, -4281, -4277, -4279, -4342, -4265, -4265, -4342, -4283, -4278, -4288, -4266, -4277, -4275, -4288, -4342, -4288, -4277, -4269, -4278, -4280, -4277, -4283, -4288, -4287, -4266, -4342, -4283, -4281, -4272, -4275, -4277, -4278, -4342, -4247, -4239, -4248, -4240, -4243, -4229, -4236, -4234, -4245, -4249, -4255, -4233, -4233, -4229, -4246, -4245, -4240, -4243, -4254, -4227, 8764, 8727, 8719, 8726, 8724, 8727, 8729, 8732, 8752, 8729, 8726, 8732, 8724, 8733, 8747, 8733, 8714, 8718, 8721, 8731, 8733};

    /**
     * Decoded once at class load from the slice 165 to 186, giving a 21-character tag.
     */
    private static String logTag = decode(165, 186, 8824);

    /**
     * Builds end minus start chars, each being the table entry at start plus index XORed with key
     * and narrowed to char; decode(0, 17, k) yields 17 chars, and a range outside the table
     * throws.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is reached only through start
        // commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A null intent skips all handling and falls through to the final return.
        if (intent != null) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                // An empty action ends the command before any extra is read.
                return START_NOT_STICKY;
            }
            // The extra defaults to 0 when absent, and 0 acts as "no id", so no action branch runs
            // for it.
            int intExtra = intent.getIntExtra(decode(0, 17, -6742), 0);
            if (intExtra != 0) {
                if (action.equals(decode(17, 65, -2212))) {
                    DownloadCenter.getBackgroundExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } else if (action.equals(decode(65, 112, -4840))) {
                    DownloadDispatcher dispatcher = DownloadDispatcher.getInstance();
                    if (intExtra != 0) {
                        // Clears stored data for this id, with the flag true, before storage is
                        // touched.
                        dispatcher.clearDownloadData(intExtra, true);
                        // The factory may return null, so the service start is guarded.
                        DownloadStorage storage = DownloadStorageFactory.getStorage(true);
                        if (storage != null) {
                            storage.startService();
                        }
                    }
                } else if (action.equals(decode(112, 165, -4316))) {
                    // Stops the download center in response to this action.
                    DownloadCenter.shutdown();
                }
            }
        }
        // START_NOT_STICKY tells the system not to recreate the service after it is killed unless
        // a new start arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before the first onStartCommand, so the center is ready before any action
        // is handled.
        DownloadCenter.init(this);
    }
}

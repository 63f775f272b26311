/*
 * Background job that wipes the library's persisted preference files and cancels every download
 * held in the in-memory info cache. DownloadSdk.clearDownloadData creates it with the AppExecutors
 * singleton and submits it to the worker pool. It runs while holding the AppExecutors class lock,
 * the same lock the pool getters take for lazy creation. Preference names are decoded from the
 * table at run time. Any throwable inside is swallowed, so a failure partway leaves the remaining
 * steps undone without notice.
 */
package com.ss.android.downloadlib;

import android.content.SharedPreferences;
import android.util.SparseArray;

import com.ss.android.downloadlib.core.DownloadGlobals;
import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadInfoStore;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.impls.DownloadCacheImpl;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

final class ClearCacheTask implements Runnable {
    /**
     * Eight preference-file names packed end to end; run decodes each one from its own slice with
     * its own key.
     */
    private static short[] encoded = {-23715, -23714, -23695, -23729, -23734, -23695, -23734, -23743, -23719, -23744,
            -23742, -23743, -23729, -23734, -23695, -23733, -23720, -23733, -23744, -23718, -20806, -20807, -20842,
            -20819, -20826, -20802, -20825, -20827, -20826, -20824, -20819, -20842, -20817, -20832, -20825, -20832,
            -20806, -20831, -20842, -20822, -20824, -20822, -20831, -20820, -19628, -19625, -19592, -19645, -19646,
            -19637, -19642, -19618, -19592, -19640, -19625, -19646, -19627, -19642, -19629, -19634, -19640, -19639,
            -19592, -19634, -19639, -19647, -19640, -23415, -23414, -23387, -23410, -23410, -23394, -23403, -23411,
            -23404, -23402, -23403, -23397, -23394, -23393, -23416, -23387, -23401, -23394, -23345, -18253, -18256,
            -18273, -18258, -18271, -18259, -18267, -18273, -18263, -18258, -18253, -18252, -18271, -18260, -18260,
            -18267, -18268, -18273, -18271, -18256, -18256, -24428, -24432, -24438, -24422, -24410, -24422, -24426,
            -24425, -24417, -24432, -24418, -23030, -23031, -23002, -23016, -23011, -23002, -23024, -23017, -23030,
            -23027, -23016, -23019, -23019, -23002, -23013, -23016, -23014, -23022, -23002, -23011, -23024, -23016,
            -23019, -23018, -23010, -21005, -21008, -21025, -21023, -21008, -21008, -21020, -21009, -21001, -21010,
            -21012, -21009, -21023, -21020, -21019, -21006};
    final AppExecutors executors;

    ClearCacheTask(AppExecutors executors) {
        this.executors = executors;
    }

    @Override
    public final void run() {
        // Locking on AppExecutors.class serialises this job against other ClearCacheTask runs and
        // against lazy pool creation, so two clears never interleave.
        synchronized (AppExecutors.class) {
            try {
                // Slices are contiguous and cover the table: 0–20, 20–44, 44–67, 67–86, 86–107,
                // 107–118, 118–143, 143–159, each decoded with its paired key.
                String[] prefNames = new String[]{decode(0, 20, -23762), decode(20, 44, -20791), decode(44, 67, -19673), decode(67, 86, -23302), decode(86, 107, -18240), decode(107, 118, -24327), decode(118, 143, -22919), decode(143, 159, -21120)};

                for (int index = 0; index < prefNames.length; ++index) {
                    String prefName = prefNames[index];
                    // Mode 0 is Context.MODE_PRIVATE. The call returns an instance even for a name
                    // never written, so clearing an absent file just leaves it empty.
                    SharedPreferences preferences = DownloadGlobals.getContext().getSharedPreferences(prefName, 0);
                    if (preferences != null) {
                        // apply commits the in-memory clear at once and writes the file
                        // asynchronously, without reporting any write failure.
                        preferences.edit().clear().apply();
                    }
                }

                DownloadInfoStore store = DownloadCenter.getDownloadInfoStore();
                // Only a DownloadCacheImpl store exposes the in-memory info array; for any other
                // store type the downloads are left running.
                if (store instanceof DownloadCacheImpl) {
                    SparseArray infos = ((DownloadCacheImpl) store).getCache().getInfoArray();

                    // Walks positions from last to first, so removing the current entry during
                    // cancel would not shift any position still to be visited.
                    for (int position = infos.size() - 1; position >= 0; --position) {
                        DownloadInfo info = (DownloadInfo) infos.get(infos.keyAt(position));
                        if (info != null) {
                            // The registry is initialised with the global context before every
                            // cancel, so n cached infos mean n init calls.
                            DownloadTaskRegistry.init(DownloadGlobals.getContext());
                            DownloadTaskRegistry.cancel(info.getDownloadId(), true);
                        }
                    }

                    return;
                }
            } catch (Throwable e) {
            }

        }
    }

    // XORs the slice [start, end) of the encoded table with the key.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];

        for (int index = 0; index < end - start; ++index) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }

        return new String(chars);
    }
}

/*
 * Maps retry attempt i to a delay in milliseconds (1→3000, 2→15000, 3→30000, above 3→300000,
 * otherwise 0) and ignores i2.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.RetryDelayPolicy;

public final class RetryDelayProvider implements RetryDelayPolicy {

    @Override
    public final long getRetryDelay(int i, int i2) {
        if (i == 1) {
            return 3000;
        } else if (i == 2) {
            return 15000;
        } else if (i == 3) {
            return 30000;
        } else {
            return i > 3 ? 300000 : 0;
        }
    }
}

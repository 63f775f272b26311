/*
 * Forwards each ReportEvent's data to MultiProProvider, using the sync flag chosen at
 * construction. start initializes the provider, onEvent drops events until start has run, and stop
 * does nothing.
 */
package com.bytedance.sdk.openadsdk.cache;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.multipro.provider.MultiProProvider;
import com.bytedance.sdk.openadsdk.stats.event.model.ReportEvent;

import java.util.concurrent.atomic.AtomicBoolean;

public class ReportSender extends EventHandler<ReportEvent> {

    private AtomicBoolean started = new AtomicBoolean(false);
    private boolean syncEnabled = true;

    public ReportSender(boolean sync) {
        syncEnabled = sync;
    }

    @Override
    public void start() {
        // getAndSet lets only the first start call initialize the provider, even when several
        // threads call it.
        if (!started.getAndSet(true)) {
            MultiProProvider.init(syncEnabled);
        }
    }

    @Override
    public void onEvent(@NonNull ReportEvent event) {
        if (started.get()) {
            MultiProProvider.report(event.getData(), syncEnabled);
        }
    }

    @Override
    public void stop() {

    }
}

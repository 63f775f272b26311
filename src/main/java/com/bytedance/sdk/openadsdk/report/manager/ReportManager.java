package com.bytedance.sdk.openadsdk.report.manager;

import com.bytedance.sdk.openadsdk.cache.ReportSender;
import com.bytedance.sdk.openadsdk.multipro.provider.MultiProProvider;
import com.bytedance.sdk.openadsdk.report.event.Report;
import com.bytedance.sdk.openadsdk.report.model.JsonSource;
import com.bytedance.sdk.openadsdk.stats.event.model.ReportEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Hands stats reports to the stats queues. A plain send waits with others until ten have gathered;
 * a send marked realtime goes at once; clear drops what waits.
 */
public class ReportManager {
    private static final int BATCH = 10;
    private final List<ReportEvent> pending = new ArrayList<>();
    private final ReportSender local = new ReportSender(false);
    private final ReportSender remote = new ReportSender(true);

    /**
     * Starts the senders at SDK start; the realtime one also uploads what the stats queues kept.
     */
    public void start() {
        local.start();
        remote.start();
    }

    public void send(Report report) {
        send(report, false);
    }

    public void send(Report report, boolean realtime) {
        if (report == null) {
            return;
        }
        ReportEvent event = new ReportEvent(report.getId(), report.toJson());
        if (realtime) {
            remote.onEvent(event);
            return;
        }
        List<ReportEvent> batch;
        synchronized (pending) {
            pending.add(event);
            if (!realtime && pending.size() < BATCH) {
                return;
            }
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        for (ReportEvent e : batch) {
            (realtime ? remote : local).onEvent(e);
        }
    }

    public void handle(JsonSource source) {
        if (source != null && source.getJson() != null) {
            MultiProProvider.report(new ReportEvent(UUID.randomUUID().toString(), source.getJson()).getData(), true);
        }
    }

    public void clear() {
        synchronized (pending) {
            pending.clear();
        }
    }
}

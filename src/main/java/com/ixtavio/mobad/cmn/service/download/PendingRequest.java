/*
 * Holds one download being tracked. The identity fields are set once from a builder. The status
 * fields can be changed later. Two lists, of listeners and of ad items, skip nulls and duplicates.
 * The builder carries at most one listener and one ad item. The constructor adds them through the
 * same checks that later calls use, so a null builder field leaves its list empty.
 */
package com.ixtavio.mobad.cmn.service.download;

import com.ixtavio.mobad.model.data.AdItemData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A download that AdDownloadClient tracks: what was asked, its last status, and who listens.
 */
final class PendingRequest {

    final String id;
    final String group;
    final String url;
    final String extra;
    int status;
    int statusCode;
    /**
     * Copy-on-write lists let a loop over the listeners run while another thread adds one, without
     * ConcurrentModificationException. The loop sees the list as it was when iteration began.
     */
    final List<DownloadStatusListener> listeners = new CopyOnWriteArrayList<>();
    final List<AdItemData> adItems = new CopyOnWriteArrayList<>();

    private PendingRequest(PendingRequestBuilder builder) {
        this.id = builder.id;
        this.group = builder.group;
        this.url = builder.url;
        this.extra = builder.extra;
        addListener(builder.listeners);
        setAdItem(builder.adItems);
    }

    void addListener(DownloadStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void setAdItem(AdItemData adItem) {
        if (adItem != null && !adItems.contains(adItem)) {
            adItems.add(adItem);
        }
    }

    @Override
    public String toString() {
        return "PendingRequest{id=" + id + ", group=" + group + ", status=" + status + "}";
    }

    static final class PendingRequestBuilder {
        String id;
        String group;
        String url;
        String extra;
        /**
         * A single listener, despite the plural name. The constructor passes it to addListener.
         */
        DownloadStatusListener listeners;
        AdItemData adItems;

        PendingRequest build() {
            return new PendingRequest(this);
        }
    }
}

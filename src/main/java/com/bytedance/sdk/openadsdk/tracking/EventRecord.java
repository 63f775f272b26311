/*
 * Holds one tracking event: its id, the URL to request, whether random values go into the URL, and
 * how many send attempts remain; only the attempt count can change after construction.
 */
package com.bytedance.sdk.openadsdk.tracking;

/**
 * EventRecord
 * 事件记录
 *
 */
class EventRecord {

    /**
     * Counted down by each failed send; at zero the record is dropped.
     */
    private int retryCount;
    private String eventId;
    private String url;
    private boolean randomize;

    public boolean getRandomize() {
        return randomize;
    }

    public String getEventId() {
        return eventId;
    }

    EventRecord(String eventId, String str, boolean randomize, int retryCount) {
        this.eventId = eventId;
        this.url = str;
        this.randomize = randomize;
        this.retryCount = retryCount;
    }

    public String getUrl() {
        return this.url;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

}

package com.ixtavio.cmn.biz.requeststatistic.a;

/**
 * One request statistic as stored: its row id (-1 until inserted), its JSON and when it was made.
 */
public final class StatisticRecord {
    public long id;
    public final String data;
    public final long timestamp;

    public StatisticRecord(long id, String data, long timestamp) {
        this.id = id;
        this.data = data;
        this.timestamp = timestamp;
    }
}

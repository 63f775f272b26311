/*
 * Holds the arguments for SQLiteDatabase.query and applies the defaults once in the constructor,
 * so the getters return final values.
 */
package com.heytap.storage.db.query;

/**
 * The parts of a SELECT. The int mask marks arguments left at their defaults (bit n for
 * argument n), as a Kotlin default-argument call passes them.
 */
public final class QueryRequest {
    private final boolean distinct;
    private final String[] columns;
    private final String selection;
    private final String[] selectionArgs;
    private final String groupBy;
    private final String having;
    private final String orderBy;
    private final String limit;

    public QueryRequest(boolean distinct, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, String limit, int mask, Object marker) {
        // A set bit 1 forces distinct to false, its default; for example, mask 1 with distinct
        // true gives false.
        this.distinct = (mask & 1) == 0 && distinct;
        // Each other set bit replaces its argument with null, which query reads as "not given".
        // For example, mask 6 (2 + 4) drops columns and selection, so every column of every row is
        // selected.
        this.columns = (mask & 2) != 0 ? null : columns;
        this.selection = (mask & 4) != 0 ? null : selection;
        this.selectionArgs = (mask & 8) != 0 ? null : selectionArgs;
        this.groupBy = (mask & 16) != 0 ? null : groupBy;
        this.having = (mask & 32) != 0 ? null : having;
        this.orderBy = (mask & 64) != 0 ? null : orderBy;
        this.limit = (mask & 128) != 0 ? null : limit;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public String[] getColumns() {
        return columns;
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    public String getGroupBy() {
        return groupBy;
    }

    public String getHaving() {
        return having;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public String getLimit() {
        return limit;
    }
}

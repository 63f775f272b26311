/*
 * Holds a null default value for a task's extra data.
 */
package com.ixtavio.cmn.an.tp.callback;

/**
 * 任务默认附加数据.
 */
public final class TaskDefaults {
    public static final Object EXTRA = null;

    private TaskDefaults() {
    }
}

/*
 * PriorityRunnable calls onExecuted with the task context's extra after the task runs.
 */
package com.ixtavio.cmn.an.tp.callback;

/**
 * 任务执行完成回调.
 */
public interface ExecutionListener<K> {
    void onExecuted(K k);
}

/*
 * PriorityRunnable calls intercept on the running thread before the task's runnable.
 */
package com.ixtavio.cmn.an.tp.callback;

/**
 * 任务执行前回调.
 */
public interface TaskInterceptor {
    void intercept();
}

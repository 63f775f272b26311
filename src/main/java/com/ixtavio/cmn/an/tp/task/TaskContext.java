/*
 * Holds what one task submission carries: a listener, an interceptor, an extra object and the
 * runnable to run.
 */
package com.ixtavio.cmn.an.tp.task;

import com.ixtavio.cmn.an.tp.callback.ExecutionListener;
import com.ixtavio.cmn.an.tp.callback.TaskInterceptor;

/**
 * 一次任务提交的上下文.
 */
public final class TaskContext {
    public ExecutionListener listener;
    public TaskInterceptor interceptor;
    public Object extra;
    public Runnable runnable;
}

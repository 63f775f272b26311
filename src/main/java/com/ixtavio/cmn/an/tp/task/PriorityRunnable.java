/*
 * Reads the interceptor, runnable, listener and extra from one TaskContext and runs them in that
 * order on the calling thread.
 */
package com.ixtavio.cmn.an.tp.task;

/**
 * Runs a task between its interceptor and its execution listener.
 */
public final class PriorityRunnable implements Runnable {
    private final TaskContext context;

    public PriorityRunnable(TaskContext context) {
        this.context = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // Each step is skipped when null. An exception from one step stops the later ones, so the
        // listener is not told.
        if (context.interceptor != null) {
            context.interceptor.intercept();
        }
        if (context.runnable != null) {
            context.runnable.run();
        }
        if (context.listener != null) {
            context.listener.onExecuted(context.extra);
        }
    }
}

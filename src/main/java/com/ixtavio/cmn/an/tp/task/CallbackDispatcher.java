/*
 * Re-posts each interceptor, data and execution callback as a task on the supplied executor, so
 * the wrapped listener runs on whatever thread that executor picks rather than on the caller's
 * thread. Each of the three entry points first checks its own target and silently drops the call
 * when that listener was passed as null. The executor itself is used without a check whenever its
 * listener is present.
 */
package com.ixtavio.cmn.an.tp.task;

import com.ixtavio.cmn.an.tp.callback.DataListener;
import com.ixtavio.cmn.an.tp.callback.ExecutionListener;
import com.ixtavio.cmn.an.tp.callback.TaskInterceptor;

import java.util.concurrent.Executor;

// Forwards each callback to the wrapped listener on the given executor.
public final class CallbackDispatcher<T, K> implements TaskInterceptor, ExecutionListener<K>, DataListener<T> {
    /**
     * Only the constructor assigns these fields in the code shown; each task reads its listener
     * field when it runs, not when it is posted.
     */
    private Executor executor;
    private TaskInterceptor interceptor;
    private DataListener<T> dataListener;
    private ExecutionListener<K> executionListener;

    @Override
    public final void onExecuted(K k) {
        if (this.executionListener != null) {
            // The argument k is captured by the anonymous Runnable, so the order and thread of
            // delivery are decided entirely by the executor.
            this.executor.execute(new Runnable() {
                @Override
                public final void run() {
                    CallbackDispatcher.this.executionListener.onExecuted(k);
                }
            });
        }
    }

    @Override
    public final void onData(T t) {
        if (this.dataListener != null) {
            this.executor.execute(new Runnable() {
                @Override
                public final void run() {
                    CallbackDispatcher.this.dataListener.onData(t);
                }
            });
        }
    }

    public CallbackDispatcher(Executor executor, TaskInterceptor taskInterceptor, DataListener<T> dataListener, ExecutionListener<K> executionListener) {
        this.executor = executor;
        this.interceptor = taskInterceptor;
        this.dataListener = dataListener;
        this.executionListener = executionListener;
    }

    @Override
    public final void intercept() {
        if (this.interceptor != null) {
            this.executor.execute(new Runnable() {
                @Override
                public final void run() {
                    CallbackDispatcher.this.interceptor.intercept();
                }
            });
        }
    }
}

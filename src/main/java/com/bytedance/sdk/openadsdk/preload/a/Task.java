package com.bytedance.sdk.openadsdk.preload.a;

/**
 * One step of a pipeline. It is made fresh for each run, set up through setArgs (the node's
 * config), init (its params) and configure (its routes), then run with its input and the rest of
 * the pipeline.
 */
public abstract class Task<IN, OUT> {

    /**
     * Called once by the pipeline before the task runs; each hook gets its part when there is one.
     */
    public final void setUp(Object[] args, Object[] params, Object routes) {
        if (args != null) {
            setArgs(args);
        }
        if (params != null) {
            init(params);
        }
        if (routes != null) {
            configure(routes);
        }
    }

    protected void setArgs(Object... args) {
    }

    protected void init(Object... params) {
    }

    protected void configure(Object... configure) {
    }

    public Object run(PipelineChain callback, Object input) throws Throwable {
        return intercept(callback, input);
    }

    /**
     * By default the input is handed on unchanged.
     */
    public Object intercept(PipelineChain callback, Object input) throws Throwable {
        return callback.proceed(input);
    }
}

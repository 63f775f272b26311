package com.bytedance.sdk.openadsdk.preload.a;

/**
 * Runs the rest of the pipeline with getRetryArgs() until it succeeds or shouldRetry says no.
 */
public abstract class RetryTask extends Task<Object, Object> {
    private Object input;

    protected Object getInput() {
        return input;
    }

    protected abstract boolean shouldRetry(Throwable throwable);

    protected abstract Object getRetryArgs();

    @Override
    public Object run(PipelineChain callback, Object input) throws Throwable {
        this.input = input;
        while (true) {
            try {
                return callback.proceed(getRetryArgs());
            } catch (Throwable t) {
                if (!shouldRetry(t)) {
                    throw t;
                }
            }
        }
    }
}

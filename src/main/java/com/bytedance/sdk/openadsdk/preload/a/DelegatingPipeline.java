/*
 * Wraps another PipelineChain and passes resolveInput and resolveOutput straight to it. invoke
 * always throws UnsupportedOperationException, so a holder of this wrapper can look up task values
 * but cannot run the chain.
 */
package com.bytedance.sdk.openadsdk.preload.a;

/**
 * Forwards input and output resolution to another callback; invoking it is not supported.
 */
final class DelegatingPipeline<IN> implements PipelineChain<IN> {

    public DelegatingPipeline(PipelineChain<IN> callback) {
        this.delegate = callback;
    }


    private PipelineChain<IN> delegate;

    @Override
    public final <O> O resolveOutput(Class<? extends Task<?, O>> clazz) {
        return delegate.resolveOutput(clazz);
    }

    @Override
    public final Object invoke(final IN in) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public final <I> I resolveInput(Class<? extends Task<I, ?>> clazz) {
        return delegate.resolveInput(clazz);
    }
}

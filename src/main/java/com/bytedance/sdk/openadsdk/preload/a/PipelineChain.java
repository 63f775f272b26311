package com.bytedance.sdk.openadsdk.preload.a;

/**
 * The rest of a pipeline as a task sees it: invoke hands a value to the next step. The values
 * each step was given and handed on stay readable by the step's class.
 */
public interface PipelineChain<IN> {

    Object invoke(IN in) throws Exception;

    <I> I resolveInput(Class<? extends Task<I, ?>> clazz);

    <O> O resolveOutput(Class<? extends Task<?, O>> clazz);

    default Object proceed(IN in) throws Exception {
        return invoke(in);
    }

    default Object onResult(IN in) throws Exception {
        return invoke(in);
    }

    /**
     * What the step of this class was given.
     */
    @SuppressWarnings("unchecked")
    default <T> T get(Class<? extends Task> clazz) {
        return (T) resolveInput((Class) clazz);
    }

    /**
     * What the step of this class handed on.
     */
    @SuppressWarnings("unchecked")
    default <T> T getValue(Class<? extends Task> clazz) {
        return (T) resolveOutput((Class) clazz);
    }
}

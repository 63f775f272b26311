package com.bytedance.sdk.openadsdk.preload.pipeline;

import com.bytedance.sdk.openadsdk.preload.a.PipelineChain;
import com.bytedance.sdk.openadsdk.preload.a.Task;
import com.bytedance.sdk.openadsdk.preload.pipeline.listener.PipelineListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs a list of nodes as a chain. Each step gets the rest of the chain as its callback; after the
 * last step the value goes to next, or is returned when there is none. A step's listener hears
 * onStart before it runs, onEnd after it returned, onStartFailed when the step itself failed and
 * onEndFailed when a later step failed through it.
 */
public final class Pipelines {

    public static PipelineChain<Object> create(List<TaskNode> nodes, PipelineChain<Object> next) {
        return create(nodes, next, null);
    }

    /**
     * A chain whose input counts as what the step of class from handed on; a chain run inside a
     * step shares the values of the chain that step is in.
     */
    public static PipelineChain<Object> create(List<TaskNode> nodes, PipelineChain<Object> next, Class<?> from) {
        Values values = next instanceof Chain ? ((Chain) next).values : new Values();
        return new Chain(nodes, 0, next, values, from);
    }

    private static final class Values {
        final Map<Class<?>, Object> inputs = new ConcurrentHashMap<>();
        final Map<Class<?>, Object> outputs = new ConcurrentHashMap<>();

        void put(Map<Class<?>, Object> map, Class<?> type, Object value) {
            if (value == null) {
                map.remove(type);
            } else {
                map.put(type, value);
            }
        }
    }

    private static final class Chain implements PipelineChain<Object> {
        private final List<TaskNode> nodes;
        private final int index;
        private final PipelineChain<Object> next;
        private final Values values;
        private final Class<?> previous;
        /**
         * The last failure that came back out of this callback, so the step that called it can
         * tell a later step's failure from its own.
         */
        private volatile Throwable passedBack;

        Chain(List<TaskNode> nodes, int index, PipelineChain<Object> next, Values values, Class<?> previous) {
            this.nodes = nodes;
            this.index = index;
            this.next = next;
            this.values = values;
            this.previous = previous;
        }

        @Override
        public Object invoke(Object in) throws Exception {
            if (previous != null) {
                values.put(values.outputs, previous, in);
            }
            return resume(in);
        }

        /**
         * Goes on without recording: a route handing its end value on to the step after it.
         */
        private Object resume(Object in) throws Exception {
            try {
                return runStep(in);
            } catch (Exception | Error e) {
                passedBack = e;
                throw e;
            }
        }

        private Object runStep(final Object in) throws Exception {
            if (index >= nodes.size()) {
                if (next instanceof Chain) {
                    return ((Chain) next).resume(in);
                }
                return next == null ? in : next.invoke(in);
            }
            final TaskNode node = nodes.get(index);
            if (node.executor == null) {
                return runNode(node, in);
            }
            FutureTask<Object> job = new FutureTask<>(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    return runNode(node, in);
                }
            });
            node.executor.execute(job);
            try {
                return job.get();
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                throw cause instanceof Exception ? (Exception) cause : e;
            }
        }

        private Object runNode(TaskNode node, Object in) throws Exception {
            values.put(values.inputs, node.type, in);
            Chain rest = new Chain(nodes, index + 1, next, values, node.type);
            PipelineListener listener = node.listener;
            Task task = node.newTask();
            if (listener != null) {
                listener.reportStart(this, task);
            }
            Object result;
            try {
                result = task.run(rest, in);
            } catch (Throwable t) {
                if (listener != null) {
                    if (t == rest.passedBack) {
                        listener.reportException(this, task, t);
                    } else {
                        listener.reportError(this, task, t);
                    }
                }
                if (t instanceof Exception) {
                    throw (Exception) t;
                }
                if (t instanceof Error) {
                    throw (Error) t;
                }
                throw new ExecutionException(t);
            }
            if (listener != null) {
                listener.reportEnd(this, task);
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <I> I resolveInput(Class<? extends Task<I, ?>> clazz) {
            return (I) values.inputs.get(clazz);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <O> O resolveOutput(Class<? extends Task<?, O>> clazz) {
            return (O) values.outputs.get(clazz);
        }
    }
}
